// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served). The WeChat app is present but declines: every
// request is answered with ERR_USER_CANCEL, unless a test's own call to answerWith(...) sets the next answer.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public final class WXAPIFactory {
    private static int answerErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
    private static String answerCode;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXAppStandIn(context);
    }

    /**
     * 仅供测试：下一次请求（登录、分享或支付）以 errCode 应答，登录时带上授权码 code；之后恢复为“用户取消”。
     */
    public static synchronized void answerWith(int errCode, String code) {
        answerErrCode = errCode;
        answerCode = code;
    }

    static synchronized void fillAnswer(BaseResp resp) {
        resp.errCode = answerErrCode;
        if (resp instanceof SendAuth.Resp) {
            ((SendAuth.Resp) resp).code = answerCode;
        }
        answerErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        answerCode = null;
    }
}
