// Stands in for the backend's "my" endpoints: the order counts of the my tab (from the user's orders), the user's
// tickets (unused / used), album images (upload, list, delete) and statements (gold coins, account transactions,
// withdrawals; other areas add lines with record()).
package cn.rallenex.backend;

import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntFunction;
import java.util.stream.Collectors;

public class MyApi {
    private static final Map<Backend, MyApi> APIS = Collections.synchronizedMap(new WeakHashMap<>());

    /** The Status of each of the user's orders (1 unpaid, 2 waiting outbound, 3 waiting receipt, 4 refunding); the
     * orders area sets it. */
    public volatile IntFunction<List<Integer>> orderStatuses = userId -> Collections.emptyList();

    public static class Ticket {
        public int UserId;
        public boolean Used;
        public JsonArray Merchants;
    }

    public static class Image {
        public int ImageId;
        public int UserId;
        public String ImageUrl;
    }

    /** Kind: GoldCoins, Transaction or Withdraw. */
    public static class Statement {
        public int UserId;
        public String Kind;
        public double Amount;
        public String Description;
        public String CreatedDt;
    }

    public final List<Ticket> tickets = new CopyOnWriteArrayList<>();
    public final List<Image> images = new CopyOnWriteArrayList<>();
    private final List<Statement> statements = new CopyOnWriteArrayList<>();

    public static MyApi of(Backend b) {
        return APIS.get(b);
    }

    /** Adds a statement line of the user, dated now. */
    public void record(int userId, String kind, double amount, String description) {
        Statement s = new Statement();
        s.UserId = userId;
        s.Kind = kind;
        s.Amount = amount;
        s.Description = description;
        s.CreatedDt = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        statements.add(s);
    }

    static void register(Backend b) {
        MyApi api = new MyApi();
        APIS.put(b, api);
        api.statements.addAll(b.<List<Statement>>seed("Statements", new TypeToken<List<Statement>>() {
        }.getType()));
        api.tickets.addAll(b.<List<Ticket>>seed("Tickets", new TypeToken<List<Ticket>>() {
        }.getType()));
        AtomicInteger imageIds = new AtomicInteger();

        b.on("/Cart/GetOrderSummary", req -> {
            List<Integer> statuses = api.orderStatuses.apply(req.user().UserId);
            Map<String, Integer> summary = new HashMap<>();
            String[] names = {"UnPaidCount", "WaitingOutboundCount", "WaitingReceiveProductCount", "RefundingCount"};
            for (int i = 0; i < names.length; i++) {
                summary.put(names[i], Collections.frequency(statuses, i + 1));
            }
            return summary;
        });
        b.on("/Cart/GetMyTickets", req -> {
            int userId = req.user().UserId;
            boolean used = req.intParam("TicketType") == 2;
            return api.tickets.stream().filter(t -> t.UserId == userId && t.Used == used)
                    .map(t -> Collections.singletonMap("Merchants", t.Merchants)).collect(Collectors.toList());
        });
        b.on("/Album/GetAllImages", req -> {
            int userId = req.user().UserId;
            return api.images.stream().filter(i -> i.UserId == userId).collect(Collectors.toList());
        });
        b.on("/Album/UploadImage", req -> {
            Image image = new Image();
            image.UserId = req.user().UserId;
            image.ImageUrl = req.upload("Image");
            if (image.ImageUrl == null) {
                throw new Backend.Fail("请选择图片");
            }
            image.ImageId = imageIds.incrementAndGet();
            api.images.add(image);
            return image;
        });
        b.on("/Album/DeleteImage", req -> {
            int userId = req.user().UserId;
            if (!api.images.removeIf(i -> i.UserId == userId && i.ImageId == req.intParam("ImageId"))) {
                throw new Backend.Fail("图片不存在");
            }
            return null;
        });
        String[][] endpoints = {{"/Account/GetMyGoldCoinsStatements", "GoldCoins"}, {"/Account/GetMyAccountTransactions", "Transaction"},
                {"/Account/GetMyAccountWithdrawTransactions", "Withdraw"}};
        for (String[] endpoint : endpoints) {
            b.on(endpoint[0], req -> {
                int userId = req.user().UserId;
                List<Statement> lines = api.statements.stream().filter(s -> s.UserId == userId && s.Kind.equals(endpoint[1]))
                        .collect(Collectors.toCollection(ArrayList::new));
                Collections.reverse(lines);
                return lines;
            });
        }
    }
}
