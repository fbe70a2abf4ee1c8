package cn.rallenex.bean;

import java.io.Serializable;
import java.util.List;

/** The products of an order grouped by mall, then by merchant. */
public class OrderMall implements Serializable {
    private String MallName;
    private List<OrderMerchant> Merchants;

    public String getMallName() {
        return MallName;
    }

    public List<OrderMerchant> getMerchants() {
        return Merchants;
    }
}
