/*
 * Nested data holder: a list of merchant entries, each with order and event codes, time strings
 * and a list of items carrying a quantity and a double price.
 */
package cn.rallenex.net.model.cart.my_tickets;

import java.util.List;

public class MyTickets {
    public List<MerchantsBean> Merchants;

    public static class MerchantsBean {
        public String MerchantName;
        public String UserMerchantOrderNumber;
        public String EventCode;
        public String OrderPaymentDt;
        public String AppointmentTime;
        public String UsedDt;
        public List<ItemsBean> Items;

        public static class ItemsBean {
            public String ImageUrl;
            public String ProductName;
            public int Qty;
            public double Price;
        }
    }
}
