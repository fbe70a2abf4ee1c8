/*
 * Middle level of an order's grouping: one merchant's name and its Cart lines, collected in a list
 * by OrderMall.
 */
package cn.rallenex.bean;

import java.io.Serializable;
import java.util.List;

public class OrderMerchant implements Serializable {
    private String MerchantName;
    private List<Cart> Items;

    public String getMerchantName() {
        return MerchantName;
    }

    public List<Cart> getItems() {
        return Items;
    }
}
