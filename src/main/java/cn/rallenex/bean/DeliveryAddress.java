/*
 * A delivery address: recipient name, phone number and address text split over three fields. Being
 * Serializable, it can ride inside Order and SelectCart.
 */
package cn.rallenex.bean;

import java.io.Serializable;

public class DeliveryAddress implements Serializable {
    /**
     * Defaults to 0 when not filled, and setId is the only way the client can change it.
     */
    private int Id;
    private String Name;
    private String PhoneNumber;
    private String Address;
    private String Address1;
    private String Address2;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public String getAddress() {
        return Address;
    }

    public String getAddress1() {
        return Address1;
    }

    public String getAddress2() {
        return Address2;
    }
}
