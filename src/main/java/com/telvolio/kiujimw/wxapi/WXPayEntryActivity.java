/*
 * Receives the WeChat SDK's payment callback and passes the result on to the rest of the app as a
 * local broadcast. Both onCreate and onNewIntent hand the launching intent to the SDK handler,
 * which then calls onResp. For a PayResp, onResp sends the error code as a string under "code"
 * with action MainActivity.PAY_ACTION. The activity finishes after each response, so it does not
 * stay on screen.
 */
package com.telvolio.kiujimw.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.telvolio.kiujimw.R;
import com.telvolio.webapp.activity.MainActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付回调activity
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "wxpaydemo";
    IWXAPI mIWXAPI;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        // The API object has to exist before onNewIntent runs, because that method uses it without
        // a null check.
        mIWXAPI = WXAPIFactory.createWXAPI(this, getResources().getString(R.string.wx_app_id), false);
        mIWXAPI.handleIntent( getIntent(), this );
    }

    @Override
    protected void onNewIntent( Intent intent ) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the newest callback intent rather than the one
        // that first created the activity.
        setIntent( intent );
        mIWXAPI.handleIntent( intent, this );
    }

    public void onReq( BaseReq baseReq ) { }

    @Override
    public void onResp( BaseResp baseResp ) {
        if( baseResp instanceof PayResp ) {
            Log.d(TAG, "onResp: errCode = " + baseResp.errCode);
            Intent intent = new Intent(MainActivity.PAY_ACTION);
            // The code is sent as a string (for example, 0 becomes "0"), so receivers read the
            // same "code" extra type as from ALPay, which sends Alipay's resultStatus string.
            intent.putExtra("code", String.valueOf(baseResp.errCode));
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        finish();
    }
}
