/*
 * Each public method names an endpoint path, a result type and any extra fields. Most hand these
 * to postAs, which puts DeviceId, UserId and Token first. Every method ends in post, which builds
 * the form, runs the call and decodes the answer. Nothing is sent until an Observable is
 * subscribed, and each new subscription sends the request again.
 */
package cn.rallenex.net;

import cn.rallenex.net.model.SectionNameOptions;
import cn.rallenex.net.model.account.IsCompletePersonalInfo;
import cn.rallenex.net.model.account.QueryOrderPaymentStatus;
import cn.rallenex.net.model.account.VipStatus;
import cn.rallenex.net.model.MerchantInfo;
import cn.rallenex.net.model.mall.spokesperson.MallSpokespersonInfo;
import cn.rallenex.net.model.cart.getorders.OrderSummary;
import cn.rallenex.network.RequestUrl;
import cn.rallenex.rmt.AppConfig;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Form POSTs over OkHttp; each Observable emits the answer's Data on Schedulers.io(), or fails
 * with ApiException when the answer's Status is "failed".
 */
public class NetServices {
    /**
     * One Gson instance parses every answer; Gson is thread-safe, so calls running at once on io
     * threads can share it.
     */
    private static final Gson gson = new Gson();

    /**
     * Carries a failure reported by the backend; post always sets code to "failed". NetSubscriber
     * passes it on to onError(code, msg).
     */
    public static class ApiException extends RuntimeException {
        public final String code;

        public ApiException(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static Observable<VipStatus> getVipReqestStatus(String deviceId, int userId, String token) {
        return postAs(AppConfig.baseUrl + "/Account/GetVipRequestStatus", VipStatus.class, deviceId, userId, token);
    }

    public static Observable<IsCompletePersonalInfo> isCompletePersonalInfo(String deviceId, int userId, String token) {
        return postAs(AppConfig.baseUrl + "/Account/IsCompletePersonalInfo", IsCompletePersonalInfo.class, deviceId, userId, token);
    }

    public static Observable<String> submitVipReqest(String deviceId, int userId, String token, String referrerPhone) {
        return postAs(AppConfig.baseUrl + "/Account/SubmitVipRequest", String.class, deviceId, userId, token,
                "ReferrerPhone", referrerPhone);
    }

    public static Observable<OrderSummary> getOrderSummary(String deviceId, int userId, String token) {
        return postAs(AppConfig.baseUrl + "/Cart/GetOrderSummary", OrderSummary.class, deviceId, userId, token);
    }

    /**
     * Calls post directly because it sends no UserId or Token, only DeviceId and SectionCode. Its
     * URL comes from RequestUrl rather than AppConfig.baseUrl.
     */
    public static Observable<List<SectionNameOptions>> getSectionNameOptions(String deviceId, int sectionCode) {
        return post(RequestUrl.getSectionNameOptionsUrl(), new TypeToken<List<SectionNameOptions>>() {
        }.getType(), "DeviceId", deviceId, "SectionCode", sectionCode);
    }

    public static Observable<String> updateUserInfo(String deviceId, int userId, String token, String fieldName, String value) {
        return postAs(RequestUrl.updateUserInfoUrl(), String.class, deviceId, userId, token,
                "FieldName", fieldName, "Value", value);
    }

    /** Posts the user's common params (DeviceId, UserId, Token) followed by the name/value pairs in more. */
    private static <T> Observable<T> postAs(String url, Type type, String deviceId, int userId, String token, Object... more) {
        // params alternates names and values: the six common entries come first, then more as
        // given. For example, getMyTickets puts "TicketType", 1 at indexes 6 and 7. more must hold
        // whole name/value pairs.
        Object[] params = new Object[6 + more.length];
        System.arraycopy(new Object[]{"DeviceId", deviceId, "UserId", userId, "Token", token}, 0, params, 0, 6);
        System.arraycopy(more, 0, params, 6, more.length);
        return post(url, type, params);
    }

    private static <T> Observable<T> post(String url, Type type, Object... params) {
        // fromCallable waits until subscription to make the blocking call, and
        // subscribeOn(Schedulers.io()) keeps it off the caller's thread. Any exception thrown
        // inside, whether ApiException or an IOException from the call, reaches the subscriber's
        // onError.
        return Observable.<T>fromCallable(() -> {
            FormBody.Builder form = new FormBody.Builder();
            for (int i = 0; i < params.length; i += 2) {
                // Values become strings through String.valueOf, and a null value is sent as an
                // empty field. For example, a null latitude in getMerchants posts Latitude=""
                // rather than "null".
                form.add((String) params[i], params[i + 1] == null ? "" : String.valueOf(params[i + 1]));
            }
            Request request = new Request.Builder().url(url).post(form.build()).build();
            // execute() blocks the io thread until the whole answer body has been read as a
            // string.
            String body = OkHttpClientFactory.getInstance().getHttpClient().newCall(request).execute().body().string();
            JsonObject json = gson.fromJson(body, JsonObject.class);
            // Only a Status of exactly "failed" counts as an error; any other Status is treated as
            // success and its Data is decoded.
            if ("failed".equals(json.get("Status").getAsString())) {
                throw new ApiException("failed", json.get("ErrorMessage").getAsString());
            }
            // Data is decoded into the requested type, which may be a generic list type from a
            // TypeToken; a null Data gives a null item.
            return gson.fromJson(json.get("Data"), type);
        }).subscribeOn(Schedulers.io());
    }

    public static Observable<QueryOrderPaymentStatus> queryOrderPaymentStatus(String deviceId, int userId, String token, int orderId, int orderType) {
        return postAs(AppConfig.baseUrl + "/Account/QueryOrderPaymentStatus", QueryOrderPaymentStatus.class, deviceId, userId, token,
                "OrderId", orderId, "OrderType", orderType);
    }

    /** ticketType 1: unused, 2: used. */
    public static Observable<List<cn.rallenex.net.model.cart.my_tickets.MyTickets>> getMyTickets(String deviceId, int userId, String token, int ticketType) {
        // The anonymous TypeToken subclass keeps the List element type at run time, so Gson builds
        // MyTickets objects rather than maps.
        return postAs(AppConfig.baseUrl + "/Cart/GetMyTickets", new TypeToken<List<cn.rallenex.net.model.cart.my_tickets.MyTickets>>() {
        }.getType(), deviceId, userId, token, "TicketType", ticketType);
    }

    /** Star-mall merchants, 10 a page (pageIndex 1-based), nearest first when a location is given (else null). */
    public static Observable<List<MerchantInfo>> getMerchants(String deviceId, int userId, String token, int mallId, int merchantType,
                                                              String searchWord, Double latitude, Double longitude, int pageIndex) {
        // PageSize is always sent as 10. Latitude and Longitude are boxed so they can be null when
        // no location is known.
        return postAs(AppConfig.baseUrl + "/Mall/GetMerchants", new TypeToken<List<MerchantInfo>>() {
        }.getType(), deviceId, userId, token, "MallId", mallId, "MerchantType", merchantType, "SearchWord", searchWord,
                "Latitude", latitude, "Longitude", longitude, "PageIndex", pageIndex, "PageSize", 10);
    }

    /** The spokesperson the user bound in this mall, or null. */
    public static Observable<MallSpokespersonInfo> getMallSpokesperson(String deviceId, int userId, String token, int mallId) {
        return postAs(AppConfig.baseUrl + "/Mall/GetMallSpokesperson", MallSpokespersonInfo.class, deviceId, userId, token, "MallId", mallId);
    }

    public static Observable<List<MallSpokespersonInfo>> getMallSpokespersons(String deviceId, int userId, String token, int mallId) {
        return postAs(AppConfig.baseUrl + "/Mall/GetMallSpokespersons", new TypeToken<List<MallSpokespersonInfo>>() {
        }.getType(), deviceId, userId, token, "MallId", mallId);
    }

    public static Observable<MallSpokespersonInfo> getSpokespersonInfo(String deviceId, int userId, String token, int spokespersonId) {
        return postAs(AppConfig.baseUrl + "/Mall/GetSpokespersonInfo", MallSpokespersonInfo.class, deviceId, userId, token,
                "SpokespersonId", spokespersonId);
    }

    public static Observable<String> bindMallSpokesperson(String deviceId, int userId, String token, int mallId, int spokespersonId) {
        return postAs(AppConfig.baseUrl + "/Mall/BindMallSpokesperson", String.class, deviceId, userId, token,
                "MallId", mallId, "SpokespersonId", spokespersonId);
    }
}
