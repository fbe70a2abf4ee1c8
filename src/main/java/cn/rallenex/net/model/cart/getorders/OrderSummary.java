/*
 * Four order counts held as plain public integers, defaulting to zero.
 */
package cn.rallenex.net.model.cart.getorders;

public class OrderSummary {
    public int UnPaidCount;
    public int WaitingOutboundCount;
    public int WaitingReceiveProductCount;
    public int RefundingCount;
}
