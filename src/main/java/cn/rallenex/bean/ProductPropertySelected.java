/*
 * One chosen property of a cart line as a name-and-value pair. Both fields are public and set by
 * the constructor.
 */
package cn.rallenex.bean;

import java.io.Serializable;

public class ProductPropertySelected implements Serializable {
    public String Name;
    public String Value;

    public ProductPropertySelected(String name, String value) {
        Name = name;
        Value = value;
    }
}
