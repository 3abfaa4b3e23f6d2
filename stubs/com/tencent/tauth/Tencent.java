// Stand-in for the QQ SDK's Tencent (com.tencent.tauth, not served). The QQ app is present but declines: login and
// shareToQQ answer onCancel() through the given IUiListener on the main thread, unless a test's own call to
// answerLoginWith(...) / answerShareOk() makes the next one succeed.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers login and shareToQQ from one-shot queued answers, posted to the listener on the main
 * thread. The token setters only store values in the QQToken.
 */
public class Tencent {
    private static Map<String, Object> loginAnswer;
    private static boolean shareAnswerOk;

    private final QQToken qqToken = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * 仅供测试：下一次 login 成功，返回给定的 openid、access_token 和 expires_in；之后恢复为“取消”。
     */
    public static synchronized void answerLoginWith(String openId, String accessToken, String expiresIn) {
        loginAnswer = new HashMap<String, Object>();
        loginAnswer.put("ret", 0);
        loginAnswer.put("openid", openId);
        loginAnswer.put("access_token", accessToken);
        loginAnswer.put("expires_in", expiresIn);
    }

    /**
     * 仅供测试：下一次 shareToQQ 成功（ret 0）；之后恢复为“取消”。
     */
    public static synchronized void answerShareOk() {
        shareAnswerOk = true;
    }

    private static synchronized Map<String, Object> takeLoginAnswer() {
        Map<String, Object> answer = loginAnswer;
        loginAnswer = null;
        return answer;
    }

    private static synchronized boolean takeShareAnswer() {
        boolean ok = shareAnswerOk;
        shareAnswerOk = false;
        return ok;
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final Map<String, Object> answer = takeLoginAnswer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answer != null) {
                    listener.onComplete(new JSONObject(answer));
                } else {
                    listener.onCancel();
                }
            }
        });
        return 0;
    }

    public void setOpenId(String openId) {
        qqToken.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        qqToken.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return qqToken;
    }

    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        final boolean ok = takeShareAnswer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    Map<String, Object> answer = new HashMap<String, Object>();
                    answer.put("ret", 0);
                    listener.onComplete(new JSONObject(answer));
                } else {
                    listener.onCancel();
                }
            }
        });
    }

    /**
     * QQ 的应答都直接交给请求时的 IUiListener，没有经由 onActivityResult 的待处理请求。
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        // Always false in this stub, and nothing reaches the listener. In the QQ SDK this call
        // hands a pending login or share result from onActivityResult to the listener.
        return false;
    }
}
