// Stand-in for the Weibo SDK's WeiboShareSDK (com.sina.weibo.sdk, not served). The Weibo app is present but declines:
// a share is answered with errCode 1 (cancelled) the way Weibo answers, by starting the sending activity again with
// the response in the Intent (so it reaches onNewIntent -> handleWeiboResponse), unless a test's own call to
// answerWith(...) sets the next answer. The web share (sendRequest with AuthInfo) answers through its WeiboAuthListener.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public final class WeiboShareSDK {
    static final String EXTRA_ERRCODE = "weibo_resp_errcode";
    static final String EXTRA_TRANSACTION = "weibo_resp_transaction";

    private static int answerErrCode = 1;

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new WeiboApp();
    }

    /**
     * 仅供测试：下一次分享以 errCode 应答（0 成功，1 取消，2 失败）；之后恢复为“取消”。
     */
    public static synchronized void answerWith(int errCode) {
        answerErrCode = errCode;
    }

    private static synchronized int takeAnswer() {
        int errCode = answerErrCode;
        answerErrCode = 1;
        return errCode;
    }

    private static final class WeiboApp implements IWeiboShareAPI {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public boolean registerApp() {
            return true;
        }

        @Override
        public boolean isWeiboAppInstalled() {
            return true;
        }

        @Override
        public boolean sendRequest(final Activity activity, BaseRequest request) {
            final Intent intent = new Intent(activity, activity.getClass());
            intent.putExtra(EXTRA_ERRCODE, takeAnswer());
            intent.putExtra(EXTRA_TRANSACTION, request.transaction);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    activity.startActivity(intent);
                }
            });
            return true;
        }

        @Override
        public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, final String token,
                                   final WeiboAuthListener listener) {
            final int errCode = takeAnswer();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (errCode == 0) {
                        Bundle values = new Bundle();
                        values.putString("access_token", token);
                        listener.onComplete(values);
                    } else if (errCode == 2) {
                        listener.onWeiboException(new WeiboException("分享失败"));
                    } else {
                        listener.onCancel();
                    }
                }
            });
            return true;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || !intent.hasExtra(EXTRA_ERRCODE)) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = intent.getIntExtra(EXTRA_ERRCODE, 1);
            response.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResponse(response);
            return true;
        }
    }
}
