// Stand-in for Alipay's client PayTask (com.alipay.sdk, a billing service that cannot be had). Alipay is present but
// declines: payV2 returns resultStatus "6001" (the user cancelled), unless a test's own call to answerWith(...) sets
// the status of the next payment (e.g. "9000" paid).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static final String CANCELLED = "6001";
    private static String answerStatus = CANCELLED;

    public PayTask(Activity activity) {
    }

    /**
     * 仅供测试：下一次 payV2 返回给定的 resultStatus（如 "9000" 支付成功）；之后恢复为 "6001" 用户取消。
     */
    public static synchronized void answerWith(String resultStatus) {
        answerStatus = resultStatus;
    }

    private static synchronized String takeAnswer() {
        String status = answerStatus;
        answerStatus = CANCELLED;
        return status;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status = takeAnswer();
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "9000".equals(status) ? "支付成功" : CANCELLED.equals(status) ? "用户中途取消" : "");
        return result;
    }
}
