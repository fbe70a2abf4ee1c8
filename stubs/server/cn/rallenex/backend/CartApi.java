// Stands in for the backend's cart endpoints: one cart per user (its CartId is the user id) holding rows of a
// product with the chosen property values, a quantity and a selected flag; add, quantity, selection, removal, the
// total quantity, and the registration summary (the selected rows to settle, grouped by mall and merchant, with the
// user's gold coins and what they can pay, 1 coin for 1 yuan).
package cn.rallenex.backend;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public class CartApi {
    private static final Map<Backend, CartApi> APIS = Collections.synchronizedMap(new WeakHashMap<>());

    public static class Row {
        public int CartItemId;
        public int UserId;
        public int ProductId;
        public int Qty;
        public boolean Selected;
        public List<Map<String, String>> Properties;
    }

    private final List<Row> rows = new CopyOnWriteArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();
    private MallApi mall;
    private Backend b;

    public static CartApi of(Backend b) {
        return APIS.get(b);
    }

    static void register(Backend b) {
        CartApi api = new CartApi();
        api.mall = MallApi.of(b);
        api.b = b;
        APIS.put(b, api);
        b.on("/Cart/AddProduct", req -> {
            MallApi.Product p = api.mall.product(req.intParam("ProductId"));
            Map<String, String> chosen = req.param("Properties") == null ? Collections.emptyMap()
                    : b.gson.fromJson(req.param("Properties"), new TypeToken<Map<String, String>>() {
            }.getType());
            List<Map<String, String>> properties = new ArrayList<>();
            for (MallApi.Property property : p.Properties) {
                String value = chosen.getOrDefault(property.Name, property.Options.get(0));
                if (!property.Options.contains(value)) {
                    throw new Backend.Fail("请选择" + property.Name);
                }
                Map<String, String> pv = new LinkedHashMap<>();
                pv.put("Name", property.Name);
                pv.put("Value", value);
                properties.add(pv);
            }
            int userId = req.user().UserId;
            synchronized (api.rows) {
                Row row = api.rows.stream().filter(r -> r.UserId == userId && r.ProductId == p.ProductId
                        && r.Properties.equals(properties)).findFirst().orElse(null);
                if (row != null) {
                    row.Qty++;
                    return null;
                }
                row = new Row();
                row.CartItemId = api.ids.incrementAndGet();
                row.UserId = userId;
                row.ProductId = p.ProductId;
                row.Qty = 1;
                row.Selected = true;
                row.Properties = properties;
                api.rows.add(row);
            }
            return null;
        });
        b.on("/Cart/GetCartInfo", req -> api.rows(req.user().UserId));
        b.on("/Cart/GetTotalQty", req -> api.own(req, false).stream().mapToInt(r -> r.Qty).sum());
        b.on("/Cart/ChangeQty", req -> {
            if (req.intParam("Qty") < 1) {
                throw new Backend.Fail("商品数量不能小于1");
            }
            api.rows(req, "" + req.intParam("CartItemId")).forEach(r -> r.Qty = req.intParam("Qty"));
            return null;
        });
        b.on("/Cart/UpdateCartItemSelectedStatus", req -> {
            api.rows(req, req.param("CartItemIds")).forEach(r -> r.Selected = req.boolParam("Selected"));
            return null;
        });
        b.on("/Cart/UpdateAllCartItemSelectedStatus", req -> {
            api.own(req, true).forEach(r -> r.Selected = req.boolParam("Selected"));
            return null;
        });
        b.on("/Cart/RemoveCartItem", req -> {
            api.rows.removeAll(api.rows(req, req.param("CartItemIds")));
            return null;
        });
        b.on("/Cart/GetRegistrationSummary", req -> {
            User u = req.user();
            List<Map<String, Object>> items = api.rows(u.UserId).stream().filter(r -> (boolean) r.get("Selected"))
                    .collect(Collectors.toList());
            if (items.isEmpty()) {
                throw new Backend.Fail("请选择要结算的商品");
            }
            double total = items.stream().mapToDouble(r -> (double) r.get("Price") * (int) r.get("Qty")).sum();
            Map<String, Object> m = new HashMap<>();
            m.put("OrderId", 0);
            m.put("Status", -1);
            m.put("StatusString", "待提交");
            m.put("TotalGlodCoins", u.GoldCoins);
            m.put("GlodCoinsAmount", Math.min(u.GoldCoins, total));
            m.put("CartItems", items);
            m.put("Malls", malls(items));
            return m;
        });
    }

    /** The user's rows; checkCart: the request's CartId must be the user's cart. */
    private List<Row> own(Backend.Req req, boolean checkCart) {
        int userId = req.user().UserId;
        if (checkCart && req.intParam("CartId") != userId) {
            throw new Backend.Fail("购物车不存在");
        }
        return rows.stream().filter(r -> r.UserId == userId).collect(Collectors.toList());
    }

    /** The user's rows named by the comma-joined CartItemIds. */
    private List<Row> rows(Backend.Req req, String cartItemIds) {
        List<String> ids = Arrays.asList(String.valueOf(cartItemIds).split(","));
        return own(req, true).stream().filter(r -> ids.contains("" + r.CartItemId)).collect(Collectors.toList());
    }

    /** The user's rows as the app's Cart bean reads them, grouped by mall, then merchant. */
    public List<Map<String, Object>> rows(int userId) {
        return rows.stream().filter(r -> r.UserId == userId).map(r -> {
            MallApi.Product p = mall.product(r.ProductId);
            MallApi.Merchant merchant = mall.merchant(p);
            Map<String, Object> m = new HashMap<>();
            m.put("CartId", userId);
            m.put("CartItemId", r.CartItemId);
            m.put("MallId", merchant.MallId);
            m.put("MallName", mall.mall(merchant).MallName);
            m.put("MerchantId", merchant.MerchantId);
            m.put("MerchantName", merchant.MerchantName);
            m.put("ProductId", p.ProductId);
            m.put("ProductName", p.ProductName);
            m.put("ProductDescription", p.ProductName);
            m.put("ImageUrl", MallApi.image(b, "p" + p.ProductId));
            m.put("Price", p.ProductPrice);
            m.put("Qty", r.Qty);
            m.put("Selected", r.Selected);
            m.put("Properties", r.Properties);
            return m;
        }).sorted(Comparator.comparing((Map<String, Object> m) -> (int) m.get("MallId"))
                .thenComparing(m -> (int) m.get("MerchantId"))).collect(Collectors.toList());
    }

    /** Removes the user's rows with these CartItemIds (the rows an order was made from). */
    public void remove(int userId, Collection<Integer> cartItemIds) {
        rows.removeIf(r -> r.UserId == userId && cartItemIds.contains(r.CartItemId));
    }

    /** Cart rows grouped as the app's OrderMall / OrderMerchant beans read them. */
    public static List<Map<String, Object>> malls(List<Map<String, Object>> items) {
        Map<Object, Map<Object, List<Map<String, Object>>>> byMall = new LinkedHashMap<>();
        for (Map<String, Object> item : items) {
            byMall.computeIfAbsent(item.get("MallName"), k -> new LinkedHashMap<>())
                    .computeIfAbsent(item.get("MerchantName"), k -> new ArrayList<>()).add(item);
        }
        List<Map<String, Object>> malls = new ArrayList<>();
        byMall.forEach((mallName, merchants) -> {
            List<Map<String, Object>> ms = new ArrayList<>();
            merchants.forEach((merchantName, list) -> {
                Map<String, Object> merchant = new HashMap<>();
                merchant.put("MerchantName", merchantName);
                merchant.put("Items", list);
                ms.add(merchant);
            });
            Map<String, Object> mall = new HashMap<>();
            mall.put("MallName", mallName);
            mall.put("Merchants", ms);
            malls.add(mall);
        });
        return malls;
    }
}
