/*
 * Receives, in one call, the payment status the server reports after a pay attempt.
 */
package cn.rallenex.common.pay;

import cn.rallenex.net.model.account.QueryOrderPaymentStatus;

public interface PayCallback {
    void onPayFinished(QueryOrderPaymentStatus status);
}
