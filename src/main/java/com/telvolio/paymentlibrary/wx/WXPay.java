/*
 * Builds a WeChat PayReq from a JSON string of payment fields and sends it through the WeChat SDK.
 * The outcome does not come back as a return value; it arrives later in WXPayEntryActivity.
 */
package com.telvolio.paymentlibrary.wx;

import android.content.Context;

import com.telvolio.paymentlibrary.BasePay;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付：支付结果由 wxapi.WXPayEntryActivity 接收
 */
public class WXPay extends BasePay {

    public void pay(Context context, String appId, String payData) throws JSONException {
        // A missing key among appid, partnerid, prepayid, noncestr, timestamp, package or sign
        // throws JSONException before anything is sent.
        JSONObject json = new JSONObject(payData);
        PayReq req = new PayReq();
        req.appId = json.getString("appid");
        req.partnerId = json.getString("partnerid");
        req.prepayId = json.getString("prepayid");
        req.nonceStr = json.getString("noncestr");
        req.timeStamp = json.getString("timestamp");
        req.packageValue = json.getString("package");
        req.sign = json.getString("sign");

        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, false);
        // The app is registered with the appId argument before the request is sent; the request's
        // own appId comes from the JSON.
        api.registerApp(appId);
        api.sendReq(req);
    }
}
