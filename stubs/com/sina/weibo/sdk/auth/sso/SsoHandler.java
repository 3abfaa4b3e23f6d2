// Stand-in for the Weibo SDK's SsoHandler (com.sina.weibo.sdk, not served). The Weibo app is present but declines:
// authorize answers onCancel() through the given WeiboAuthListener on the main thread, unless a test's own call to
// answerWith(...) makes the next sign-in succeed with the values it gives.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    private static Bundle answer;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    /**
     * 仅供测试：下一次 authorize 成功，返回给定的 uid、access_token、refresh_token 和 expires_in（秒）；之后恢复为“取消”。
     */
    public static synchronized void answerWith(String uid, String accessToken, String refreshToken, String expiresIn) {
        answer = new Bundle();
        answer.putString("uid", uid);
        answer.putString("access_token", accessToken);
        answer.putString("refresh_token", refreshToken);
        answer.putString("expires_in", expiresIn);
    }

    private static synchronized Bundle takeAnswer() {
        Bundle values = answer;
        answer = null;
        return values;
    }

    public void authorize(final WeiboAuthListener listener) {
        final Bundle values = takeAnswer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (values != null) {
                    listener.onComplete(values);
                } else {
                    listener.onCancel();
                }
            }
        });
    }

    /**
     * Weibo 的应答直接交给 authorize 的监听器，没有经由 onActivityResult 的待处理请求。
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
