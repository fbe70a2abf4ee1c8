/*
 * A product's details: id, name, price, image, selectable properties, detail text and a stylesheet
 * URL used when showing it.
 */
package cn.rallenex.bean;

import java.io.Serializable;
import java.util.List;

public class Product implements Serializable {
    private int ProductId;
    private String ProductName;
    private double ProductPrice;
    private String ImageUrl;
    private List<Property> Properties;
    private String ProductDetail;
    private String BaseCssUrl;

    public int getProductId() {
        return ProductId;
    }

    public String getProductName() {
        return ProductName;
    }

    public double getProductPrice() {
        return ProductPrice;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public List<Property> getProperties() {
        return Properties;
    }

    public String getProductDetail() {
        return ProductDetail;
    }

    public String getBaseCssUrl() {
        return BaseCssUrl;
    }

    /**
     * One property a buyer can choose, with its name and its allowed option strings. A Cart line
     * instead holds plain name-and-value pairs as ProductPropertySelected.
     */
    public static class Property implements Serializable {
        public String Name;
        public List<String> Options;
    }
}
