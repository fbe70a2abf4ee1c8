/*
 * Lets a view receive a loaded OrderSummary to show, through one callback.
 */
package cn.rallenex.mynew;

import cn.rallenex.net.model.cart.getorders.OrderSummary;

public interface IMyNewView {

    void updateOrderSummary(OrderSummary os);
}
