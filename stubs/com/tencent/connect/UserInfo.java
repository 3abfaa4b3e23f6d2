// Stand-in for the QQ SDK's UserInfo (com.tencent.connect, not served). QQ declines: getUserInfo answers onCancel()
// through the given IUiListener on the main thread, unless a test's own call to answerWith(...) gives the next
// user info (answered with "ret" 0 added).
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private static JSONObject answer;

    public UserInfo(Context context, QQToken token) {
    }

    /**
     * 仅供测试：下一次 getUserInfo 返回给定的用户信息（nickname、gender、figureurl_qq_2、city 等）；之后恢复为“取消”。
     */
    public static synchronized void answerWith(JSONObject userInfo) {
        try {
            answer = new JSONObject(userInfo.toString());
            answer.put("ret", 0);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static synchronized JSONObject takeAnswer() {
        JSONObject info = answer;
        answer = null;
        return info;
    }

    public void getUserInfo(final IUiListener listener) {
        final JSONObject info = takeAnswer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (info != null) {
                    listener.onComplete(info);
                } else {
                    listener.onCancel();
                }
            }
        });
    }
}
