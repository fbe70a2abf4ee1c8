/*
 * Carries one order-info string; being Serializable, it can sit inside the Serializable Order.
 */
package cn.rallenex.bean;

import java.io.Serializable;

public class AlipayPayment implements Serializable {
    public String OrderInfo;
}
