// Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served): the id maker for shared objects.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public final class Utility {
    private Utility() {
    }

    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
