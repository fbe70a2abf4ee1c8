/*
 * Result of a recharge: the order id, a charge URL and payment data per channel, WeChat or Alipay.
 * Any of these may be null when the source leaves it out.
 */
package cn.rallenex.bean;

public class ChargeOrder {
    private int OrderId;
    private String ChargeUrl;
    private WechatPayment WechatPaymentData;
    private AlipayPayment AlipayPaymentData;

    public int getOrderId() {
        return OrderId;
    }

    public String getChargeUrl() {
        return ChargeUrl;
    }

    public WechatPayment getWechatPaymentData() {
        return WechatPaymentData;
    }

    public AlipayPayment getAlipayPaymentData() {
        return AlipayPaymentData;
    }
}
