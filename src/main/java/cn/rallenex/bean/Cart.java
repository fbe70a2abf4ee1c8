/*
 * One cart line: the mall and merchant selling the product, its name, description, picture, unit
 * price, quantity and chosen properties, plus whether the line is ticked. Only quantity and the
 * selected flag have setters, so those are the two values the client can change on a line. It is
 * Serializable, as ProductPropertySelected also is, so a Cart can travel inside the Serializable
 * Order and OrderMerchant.
 */
package cn.rallenex.bean;

import java.io.Serializable;
import java.util.List;

public class Cart implements Serializable {
    private int CartId;
    private int CartItemId;
    private int MallId;
    private String MallName;
    private int MerchantId;
    private String MerchantName;
    private String ProductName;
    private String ProductDescription;
    private String ImageUrl;
    private double Price;
    private int Qty;
    private boolean Selected;
    private List<ProductPropertySelected> Properties;

    public int getCartId() {
        return CartId;
    }

    public int getCartItemId() {
        return CartItemId;
    }

    public int getMallId() {
        return MallId;
    }

    public String getMallName() {
        return MallName;
    }

    public int getMerchantId() {
        return MerchantId;
    }

    public String getMerchantName() {
        return MerchantName;
    }

    public String getProductName() {
        return ProductName;
    }

    public String getProductDescription() {
        return ProductDescription;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public double getPrice() {
        return Price;
    }

    public int getQty() {
        return Qty;
    }

    public void setQty(int qty) {
        Qty = qty;
    }

    public boolean isSelected() {
        return Selected;
    }

    public void setSelected(boolean selected) {
        Selected = selected;
    }

    public List<ProductPropertySelected> getProperties() {
        return Properties;
    }
}
