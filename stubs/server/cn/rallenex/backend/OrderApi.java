// Stands in for the backend's order endpoints: delivery addresses per user, orders made from the selected cart rows,
// payment by balance (with the payment password) and gold coins (1 coin for 1 yuan), order lists and details.
// WeChat, Alipay and the web payment page are billing stand-ins: they never pay, the order stays unpaid.
package cn.rallenex.backend;

import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public class OrderApi {
    private static final Map<Backend, OrderApi> APIS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final String[] STATES = {"", "待付款", "待发货", "待收货", "售后中", "已完成"};

    public static class Address {
        public int Id;
        public int UserId;
        public String Name;
        public String PhoneNumber;
        public String Address;
    }

    /** Status: 1 unpaid, 2 waiting shipment, 3 waiting receipt, 4 after-sales, 5 finished. */
    public static class Order {
        public int OrderId;
        public int UserId;
        public int Status;
        public int PaymentMethod;
        public boolean UseGlodCoinsInd;
        public int DeliveryMethod;
        public String AppointmentTime;
        public String Notes;
        public Address Address;
        public List<Map<String, Object>> Items;
    }

    public final List<Address> addresses = new CopyOnWriteArrayList<>();
    public final List<Order> orders = new CopyOnWriteArrayList<>();
    private Backend b;

    public static OrderApi of(Backend b) {
        return APIS.get(b);
    }

    static void register(Backend b) {
        OrderApi api = new OrderApi();
        api.b = b;
        APIS.put(b, api);
        api.addresses.addAll(b.<List<Address>>seed("Addresses", new TypeToken<List<Address>>() {
        }.getType()));
        api.orders.addAll(b.<List<Order>>seed("Orders", new TypeToken<List<Order>>() {
        }.getType()));
        AtomicInteger ids = new AtomicInteger(api.orders.stream().mapToInt(o -> o.OrderId).max().orElse(0));
        MyApi.of(b).orderStatuses = userId -> api.orders.stream().filter(o -> o.UserId == userId)
                .map(o -> o.Status).collect(Collectors.toList());
        b.on("/Common/GetDeliveryAddresses", req -> {
            int userId = req.user().UserId;
            return api.addresses.stream().filter(a -> a.UserId == userId).collect(Collectors.toList());
        });
        b.on("/Cart/CreateOrder", req -> {
            User u = req.user();
            Order o = new Order();
            o.UserId = u.UserId;
            o.Status = 1;
            o.DeliveryMethod = req.intParam("DeliveryMethod");
            o.AppointmentTime = req.param("AppointmentTime");
            o.Notes = req.param("Notes");
            o.Address = api.addresses.stream().filter(a -> a.UserId == u.UserId && a.Id == req.intParam("AddressId"))
                    .findFirst().orElse(null);
            if (o.DeliveryMethod == 0 && o.Address == null) {
                throw new Backend.Fail("请选择收货地址");
            }
            o.Items = CartApi.of(b).rows(u.UserId).stream().filter(r -> (boolean) r.get("Selected"))
                    .collect(Collectors.toList());
            if (o.Items.isEmpty()) {
                throw new Backend.Fail("请选择要结算的商品");
            }
            o.OrderId = ids.incrementAndGet();
            Map<String, Object> paid = api.pay(req, u, o);
            CartApi.of(b).remove(u.UserId, o.Items.stream().map(r -> (Integer) r.get("CartItemId")).collect(Collectors.toList()));
            api.orders.add(o);
            return paid;
        });
        b.on("/Cart/SubmitOrder", req -> {
            User u = req.user();
            Order o = api.order(req);
            if (o.Status != 1) {
                throw new Backend.Fail("订单已支付");
            }
            return api.pay(req, u, o);
        });
        b.on("/Cart/GetOrders", req -> {
            User u = req.user();
            int viewType = req.intParam("ViewType");
            return api.orders.stream().filter(o -> o.UserId == u.UserId && (viewType == 0 || o.Status == viewType))
                    .map(o -> api.view(u, o)).collect(Collectors.toList());
        });
        b.on("/Cart/GetOrderDetailInfo", req -> api.view(req.user(), api.order(req)));
        b.on("/Payment/OrderPay", req -> ("<html><head><meta charset=\"utf-8\"><meta http-equiv=\"refresh\" content=\"2;url="
                + b.url() + "/Payment/Failed\"></head><body><p>本环境不能付款，即将返回</p></body></html>")
                .getBytes(StandardCharsets.UTF_8));
    }

    private Order order(Backend.Req req) {
        int userId = req.user().UserId;
        return orders.stream().filter(o -> o.UserId == userId && o.OrderId == req.intParam("OrderId")).findFirst()
                .orElseThrow(() -> new Backend.Fail("订单不存在"));
    }

    private static double total(Order o) {
        return o.Items.stream().mapToDouble(r -> ((Number) r.get("Price")).doubleValue() * ((Number) r.get("Qty")).intValue()).sum();
    }

    /** The order as the app's Order bean reads it. */
    private Map<String, Object> view(User u, Order o) {
        Map<String, Object> m = new HashMap<>();
        m.put("OrderId", o.OrderId);
        m.put("Status", o.Status);
        m.put("StatusString", STATES[o.Status]);
        m.put("PaymentMethod", o.PaymentMethod);
        m.put("UseGlodCoinsInd", o.UseGlodCoinsInd);
        m.put("Address", o.Address);
        m.put("Notes", o.Notes);
        m.put("Items", o.Items);
        m.put("Malls", CartApi.malls(o.Items));
        m.put("TotalGlodCoins", u.GoldCoins);
        m.put("GlodCoinsAmount", Math.min(u.GoldCoins, total(o)));
        return m;
    }

    /** Pays the order with the request's method: coins and balance at once, the other methods never. */
    private Map<String, Object> pay(Backend.Req req, User u, Order o) {
        o.PaymentMethod = req.intParam("PaymentMethod");
        o.UseGlodCoinsInd = req.boolParam("UseGlodCoinsInd");
        double total = total(o);
        double coins = o.UseGlodCoinsInd ? Math.min(u.GoldCoins, total) : 0;
        double rest = Math.round((total - coins) * 100) / 100.0;
        Map<String, Object> m = view(u, o);
        if (rest > 0 && o.PaymentMethod == 2) {
            m.put("PaymentUrl", b.url() + "/Payment/OrderPay?OrderId=" + o.OrderId);
        } else if (rest > 0 && o.PaymentMethod == 3) {
            // Only appid and prepayid are sent. A WeChat Pay app request also needs partnerid,
            // noncestr, timestamp, package and sign, as CreateChargeOrder builds them, so no
            // payment can start from this map and the order keeps Status 1.
            Map<String, String> wechat = new HashMap<>();
            wechat.put("appid", "wx-stand-in");
            wechat.put("prepayid", "order-" + o.OrderId);
            m.put("WechatPaymentData", wechat);
        } else if (rest > 0 && o.PaymentMethod == 4) {
            // OrderInfo is the bare text order-N, while the Alipay app SDK expects a signed order
            // string of key=value pairs. This answer therefore never leads to a payment, and pay
            // returns without moving the order past Status 1.
            m.put("AlipayPaymentData", Collections.singletonMap("OrderInfo", "order-" + o.OrderId));
        } else if (rest > 0 && o.PaymentMethod != 1) {
            throw new Backend.Fail("请选择支付方式");
        } else {
            synchronized (u) {
                if (u.PaymentPassword.isEmpty()) {
                    throw new Backend.Fail("请先设置支付密码");
                } else if (!u.PaymentPassword.equals(req.param("PaymentPassword"))) {
                    throw new Backend.Fail("支付密码错误");
                } else if (u.AvailableAmount < rest) {
                    throw new Backend.Fail("余额不足");
                }
                u.AvailableAmount = Math.round((u.AvailableAmount - rest) * 100) / 100.0;
                u.GoldCoins -= (int) Math.ceil(coins);
            }
            if (rest > 0) {
                MyApi.of(b).record(u.UserId, "Transaction", -rest, "订单" + o.OrderId + "支付");
            }
            if (coins > 0) {
                MyApi.of(b).record(u.UserId, "GoldCoins", -Math.ceil(coins), "订单" + o.OrderId + "金币抵扣");
            }
            o.Status = 2;
            m = view(u, o);
            m.put("CompletedPaymentInd", true);
        }
        return m;
    }
}
