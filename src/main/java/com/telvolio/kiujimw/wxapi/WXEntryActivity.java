/*
 * Receives the results the WeChat SDK sends back after a login-authorization or share request,
 * shows a short toast for the outcome, posts it as a plain String on the default EventBus, and
 * then closes itself. onCreate builds and registers the API handle with the WX_APP_ID string and
 * passes it the launching intent. onNewIntent does the same for an intent delivered to an existing
 * instance, so the SDK can call onResp either way. Subscribers tell results apart only by the
 * posted String: an authorization code (possibly empty) or the literals shareSuccess and
 * shareLose.
 */
package com.telvolio.kiujimw.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.telvolio.kiujimw.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * 微信登陆回调activity
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "wxlogindemo";
    /**
     * Created in onCreate; onNewIntent relies on it already being set.
     */
    IWXAPI mIWXAPI;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        mIWXAPI = WXAPIFactory.createWXAPI(this, getResources().getString(R.string.WX_APP_ID), false);
        mIWXAPI.registerApp( getResources().getString(R.string.WX_APP_ID) );
        mIWXAPI.handleIntent( getIntent(), this );
    }

    @Override
    protected void onNewIntent( Intent intent ) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent so later getIntent calls, such as the log in
        // onResp, read this response's extras rather than the first launch's.
        setIntent( intent );
        mIWXAPI.handleIntent( intent, this );
    }


    /**
     * Requests coming from the SDK are ignored; only responses are acted on.
     */
    public void onReq( BaseReq baseReq ) { }
    @Override
    public void onResp( BaseResp baseResp ) {
        if( baseResp instanceof SendAuth.Resp ) {
            Log.d(TAG, "onResp: " + getIntent().getExtras().get("_wxapi_sendauth_resp_url"));
            // code stays empty when the response carries none, so a response without a code still
            // posts a non-null String.
            String code = "";
            if (((SendAuth.Resp)baseResp).code!=null){
                code = ((SendAuth.Resp)baseResp).code;
            }
            Log.d(TAG, "onResp: code = " + code);
            // The toast is only feedback; the code is posted for every error code, so subscribers
            // must treat an empty string as no authorization.
            switch ( baseResp.errCode ) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    Toast.makeText( this, "授权被拒绝",Toast.LENGTH_SHORT).show();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Toast.makeText( this, "取消登录",Toast.LENGTH_SHORT).show();
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    Toast.makeText( this, "授权成功",Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText( this, "返回",Toast.LENGTH_SHORT).show();
                    break;
            }
            EventBus.getDefault().post(code);
        } else if( baseResp instanceof SendMessageToWX.Resp ) {
            // Only denied and cancelled post shareLose; any other non-OK error shows the generic
            // toast and posts nothing.
            switch ( baseResp.errCode ) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    Toast.makeText( this, "分享失败",Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post("shareLose");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Toast.makeText( this, "取消分享",Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post("shareLose");
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    Toast.makeText( this, "分享成功",Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post("shareSuccess");
                    break;
                default:
                    Toast.makeText( this, "返回",Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        // Runs for every response, including types neither branch matched, so the activity closes
        // after handling any response.
        finish();
    }
}
