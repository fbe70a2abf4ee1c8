// Stands in for the backend's money endpoints: charge orders, banks, bank cards and withdrawals. The Yibao web
// payment page is a billing stand-in: it never pays, it sends the browser to Payment/Failed (the order stays unpaid).
package cn.rallenex.backend;

import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public class MoneyApi {

    /** A bound bank card; the app sees UserBankCardId, BankName and CardLastFourNo. */
    public static class Card {
        public int UserBankCardId;
        public int UserId;
        public String BankName;
        public String CardNo;
        public String CardHolder;

        String lastFour() {
            return CardNo.substring(CardNo.length() - 4);
        }
    }

    static void register(Backend b) {
        List<String> banks = b.seed("Banks", new TypeToken<List<String>>() {
        }.getType());
        List<Card> cards = new CopyOnWriteArrayList<>(b.<List<Card>>seed("BankCards", new TypeToken<List<Card>>() {
        }.getType()));
        AtomicInteger cardIds = new AtomicInteger(cards.stream().mapToInt(c -> c.UserBankCardId).max().orElse(0));
        Map<Integer, Double> charges = new ConcurrentHashMap<>();
        AtomicInteger orderIds = new AtomicInteger();

        b.on("/Common/GetBanks", req -> banks);
        b.on("/Account/GetUserBankCards", req -> {
            int userId = req.user().UserId;
            return cards.stream().filter(c -> c.UserId == userId).map(c -> {
                Map<String, Object> m = new HashMap<>();
                m.put("UserBankCardId", c.UserBankCardId);
                m.put("BankName", c.BankName);
                m.put("CardLastFourNo", c.lastFour());
                return m;
            }).collect(Collectors.toList());
        });
        b.on("/Account/BindBankCard", req -> {
            Card c = new Card();
            c.UserId = req.user().UserId;
            c.BankName = req.param("BankName");
            c.CardNo = String.valueOf(req.param("CardNo"));
            c.CardHolder = String.valueOf(req.param("CardHolder")).trim();
            if (!banks.contains(c.BankName)) {
                throw new Backend.Fail("请选择银行");
            } else if (!c.CardNo.matches("\\d{12,19}")) {
                throw new Backend.Fail("请输入正确的银行卡号");
            } else if (c.CardHolder.isEmpty()) {
                throw new Backend.Fail("请输入持卡人姓名");
            }
            c.UserBankCardId = cardIds.incrementAndGet();
            cards.add(c);
            return null;
        });
        b.on("/Account/WithdrawRequest", req -> {
            User u = req.user();
            double amount = req.doubleParam("Amount");
            Card card = cards.stream().filter(c -> c.UserId == u.UserId && c.UserBankCardId == req.intParam("UserBankCardId"))
                    .findFirst().orElseThrow(() -> new Backend.Fail("请选择银行卡"));
            synchronized (u) {
                if (u.PaymentPassword.isEmpty() || !u.PaymentPassword.equals(req.param("PaymentPassword"))) {
                    throw new Backend.Fail("支付密码错误");
                } else if (amount <= 0) {
                    throw new Backend.Fail("提现金额必须大于0");
                } else if (amount > u.AvailableAmount) {
                    throw new Backend.Fail("可用余额不足");
                }
                u.AvailableAmount = Math.round((u.AvailableAmount - amount) * 100) / 100.0;
            }
            MyApi.of(b).record(u.UserId, "Withdraw", -amount,
                    "提现到" + card.BankName + "（" + card.lastFour() + "）");
            return null;
        });
        b.on("/Account/CreateChargeOrder", req -> {
            req.user();
            double amount = req.doubleParam("Amount");
            if (amount <= 0 || amount >= 100000) {
                throw new Backend.Fail("充值金额不正确");
            }
            int orderId = orderIds.incrementAndGet();
            Map<String, Object> data = new HashMap<>();
            data.put("OrderId", orderId);
            if (req.intParam("PaymentMethod") == 2) {
                data.put("ChargeUrl", b.url() + "/Payment/Yibao?OrderId=" + orderId);
            } else if (req.intParam("PaymentMethod") == 3) {
                Map<String, String> wechat = new HashMap<>();
                wechat.put("appid", "wx-stand-in");
                wechat.put("partnerid", "stand-in");
                wechat.put("prepayid", "prepay-" + orderId);
                wechat.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
                wechat.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                wechat.put("package", "Sign=WXPay");
                // The sign is the hex hash code of this map's other six entries, not a WeChat Pay
                // signature. WeChat Pay signs the sorted parameters with the merchant key using
                // MD5 or HMAC-SHA256, so these values cannot start a payment.
                wechat.put("sign", Integer.toHexString(wechat.hashCode()));
                data.put("WechatPaymentData", wechat);
            } else {
                throw new Backend.Fail("不支持的支付方式");
            }
            charges.put(orderId, amount);
            return data;
        });
        b.on("/Payment/Yibao", req -> {
            Double amount = charges.get(req.intParam("OrderId"));
            if (amount == null) {
                throw new Backend.Fail("订单不存在");
            }
            String failed = b.url() + "/Payment/Failed?OrderId=" + req.intParam("OrderId");
            return ("<html><head><meta charset=\"utf-8\"><meta http-equiv=\"refresh\" content=\"2;url=" + failed + "\"></head>"
                    + "<body><h3>易宝支付</h3><p>充值金额：￥" + String.format("%.2f", amount) + "</p>"
                    + "<p>本环境不能付款，即将返回</p></body></html>").getBytes(StandardCharsets.UTF_8);
        });
    }
}
