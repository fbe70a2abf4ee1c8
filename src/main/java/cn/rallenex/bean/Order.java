/*
 * An order across its life: a numeric status with display text, the payment method, whether gold
 * coins are used, the delivery address, notes, a password, and payment data for the chosen
 * channel. Items appear twice, as a flat list of Cart lines and grouped by mall and merchant
 * through OrderMall. Only id, status, method, coin flag, address, notes and password have setters.
 * Payment data, coin totals and item lists are read-only here. Every type it refers to is
 * Serializable as well, so a whole Order can be put into an Intent.
 */
package cn.rallenex.bean;

import java.io.Serializable;
import java.util.List;

public class Order implements Serializable {
    private int OrderId;
    private int Status;
    private String StatusString;
    private int PaymentMethod;
    private boolean UseGlodCoinsInd;
    private DeliveryAddress Address;
    private String Notes;
    private String Password;
    private boolean CompletedPaymentInd;
    private String PaymentUrl;
    private WechatPayment WechatPaymentData;
    private AlipayPayment AlipayPaymentData;
    /**
     * Coin value as a double, next to TotalGlodCoins as a whole count. The two are filled
     * separately, and nothing here keeps them consistent.
     */
    private double GlodCoinsAmount;
    private int TotalGlodCoins;
    private List<OrderMall> Malls;
    private List<Cart> Items;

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

    public void setPaymentMethod(int paymentMethod) {
        PaymentMethod = paymentMethod;
    }

    public boolean isUseGlodCoinsInd() {
        return UseGlodCoinsInd;
    }

    public void setUseGlodCoinsInd(boolean useGlodCoinsInd) {
        UseGlodCoinsInd = useGlodCoinsInd;
    }

    public DeliveryAddress getAddress() {
        return Address;
    }

    public void setAddress(DeliveryAddress address) {
        Address = address;
    }

    public String getNotes() {
        return Notes;
    }

    public void setNotes(String notes) {
        Notes = notes;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public boolean getCompletedPaymentInd() {
        return CompletedPaymentInd;
    }

    public String getPaymentUrl() {
        return PaymentUrl;
    }

    public WechatPayment getWechatPaymentData() {
        return WechatPaymentData;
    }

    public AlipayPayment getAlipayPaymentData() {
        return AlipayPaymentData;
    }

    public double getGlodCoinsAmount() {
        return GlodCoinsAmount;
    }

    public int getTotalGlodCoins() {
        return TotalGlodCoins;
    }

    public List<OrderMall> getMalls() {
        return Malls;
    }

    public List<Cart> getItems() {
        return Items;
    }
}
