/*
 * The selected cart lines with their order details: order id, status and its text, payment method,
 * gold-coin value and count, delivery address, and the lines both grouped through OrderMall and
 * flat as CartItems. Compared with Order it has no payment data, notes or password, and only order
 * id and status can be set.
 */
package cn.rallenex.bean;

import java.io.Serializable;
import java.util.List;

public class SelectCart implements Serializable {
    private int OrderId;
    private int Status;
    private String StatusString;
    private int PaymentMethod;
    private double GlodCoinsAmount;
    private int TotalGlodCoins;
    private DeliveryAddress Address;
    private List<OrderMall> Malls;
    private List<Cart> CartItems;

    public int getOrderId() {
        return OrderId;
    }

    public void setOrderId(int orderId) {
        OrderId = orderId;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public String getStatusString() {
        return StatusString;
    }

    public int getPaymentMethod() {
        return PaymentMethod;
    }

    public double getGlodCoinsAmount() {
        return GlodCoinsAmount;
    }

    public int getTotalGlodCoins() {
        return TotalGlodCoins;
    }

    public DeliveryAddress getAddress() {
        return Address;
    }

    public List<OrderMall> getMalls() {
        return Malls;
    }

    public List<Cart> getCartItems() {
        return CartItems;
    }
}
