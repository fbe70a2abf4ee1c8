// Stand-in for the Alipay SDK pay task (com.alipay.sdk.app.PayTask). Billing stand-in: never pays, every payment
// answers "cancelled by the user" (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
