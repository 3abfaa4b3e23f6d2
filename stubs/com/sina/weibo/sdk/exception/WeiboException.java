// Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served): an error reported to a WeiboAuthListener.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
