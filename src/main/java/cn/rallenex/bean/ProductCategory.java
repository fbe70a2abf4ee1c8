/*
 * A product category known only by its name; it carries no id.
 */
package cn.rallenex.bean;

public class ProductCategory {
    private String Name;

    public String getName() {
        return Name;
    }
}
