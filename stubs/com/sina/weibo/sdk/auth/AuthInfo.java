// Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served): who asks Weibo to sign in (app key, redirect, scope).
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;

public class AuthInfo {
    private final String appKey;
    private final String redirectUrl;
    private final String scope;
    private final String packageName;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
        this.packageName = context.getPackageName();
    }

    public Bundle getAuthBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("appKey", appKey);
        bundle.putString("redirectUri", redirectUrl);
        bundle.putString("scope", scope);
        bundle.putString("packagename", packageName);
        return bundle;
    }
}
