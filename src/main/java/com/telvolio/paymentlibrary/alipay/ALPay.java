/*
 * Runs an Alipay payment on a background thread and reports the SDK's resultStatus under the
 * "code" extra. It uses the same MainActivity.PAY_ACTION local broadcast as WeChat results, so one
 * receiver handles both.
 */
package com.telvolio.paymentlibrary.alipay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alipay.sdk.app.PayTask;
import com.telvolio.paymentlibrary.BasePay;
import com.telvolio.webapp.activity.MainActivity;

import java.util.Map;

/**
 * 支付宝支付：结果通过 MainActivity.PAY_ACTION 本地广播返回
 */
public class ALPay extends BasePay {

    public void pay(final Context context, final String orderInfo) {
        // payV2 returns its result map only when the payment flow ends, so the call runs off the
        // caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The context must be an Activity, otherwise this cast throws ClassCastException
                // inside the thread.
                PayTask payTask = new PayTask((Activity) context);
                Map<String, String> result = payTask.payV2(orderInfo, true);
                // If the map has no "resultStatus" entry, the broadcast carries a null code.
                String resultStatus = result.get("resultStatus");

                Intent intent = new Intent(MainActivity.PAY_ACTION);
                intent.putExtra("code", resultStatus);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }).start();
    }
}
