// Stand-in for the WeChat app behind the old WeChat SDK (not served): it answers each request the way WeChat does, by
// starting <package>.wxapi.WXEntryActivity (sign-in, share) or <package>.wxapi.WXPayEntryActivity (pay) with the
// response in the Intent's extras; handleIntent decodes them for the IWXAPIEventHandler.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * Plays the WeChat app. sendReq fills the matching response from WXAPIFactory's queued answer,
 * then starts the app's wxapi entry activity with it. handleIntent rebuilds that response for the
 * handler.
 */
final class WXAppStandIn implements IWXAPI {
    static final String EXTRA_COMMAND_TYPE = "wx_command_type";

    private final Context context;

    WXAppStandIn(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        // Always true in this stub. The WeChat SDK checks whether the WeChat app is actually
        // installed.
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        final BaseResp resp;
        final String entry;
        if (req instanceof SendAuth.Req) {
            SendAuth.Resp authResp = new SendAuth.Resp();
            authResp.state = ((SendAuth.Req) req).state;
            resp = authResp;
            entry = "WXEntryActivity";
        } else if (req instanceof SendMessageToWX.Req) {
            resp = new SendMessageToWX.Resp();
            entry = "WXEntryActivity";
        } else if (req instanceof PayReq) {
            resp = new PayResp();
            entry = "WXPayEntryActivity";
        } else {
            return false;
        }
        resp.transaction = req.transaction;
        WXAPIFactory.fillAnswer(resp);
        final Bundle extras = new Bundle();
        extras.putInt(EXTRA_COMMAND_TYPE, resp.getType());
        resp.toBundle(extras);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi." + entry);
                intent.putExtras(extras);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
            }
        });
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_COMMAND_TYPE)) {
            return false;
        }
        BaseResp resp;
        switch (intent.getIntExtra(EXTRA_COMMAND_TYPE, 0)) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                resp = new SendAuth.Resp();
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                resp = new SendMessageToWX.Resp();
                break;
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                resp = new PayResp();
                break;
            default:
                return false;
        }
        resp.fromBundle(intent.getExtras());
        handler.onResp(resp);
        return true;
    }
}
