// Stands in for the backend's payment status query, asked after an Alipay payment: a shop order (OrderType 2) answers
// whether it is paid (past the unpaid state, in OrderApi's store); a charge order (OrderType 1) is never paid in this
// stand-in (its payment ways are billing stand-ins), so it answers unpaid.
package cn.rallenex.backend;

import java.util.Collections;

public class PayApi {

    static void register(Backend b) {
        b.on("/Account/QueryOrderPaymentStatus", req -> {
            int userId = req.user().UserId;
            int orderId = req.intParam("OrderId");
            boolean paid = req.intParam("OrderType") == 2 && OrderApi.of(b).orders.stream()
                    .anyMatch(o -> o.OrderId == orderId && o.UserId == userId && o.Status >= 2);
            return Collections.singletonMap("Success", paid);
        });
    }
}
