/*
 * Static client for the app's form-POST API. Each public method builds its fields with params,
 * picks a Gson target type with rsp or list, and passes both to the generic post. That post adds
 * the session fields and sends through the shared AsyncHttpClient. The body of each answer is
 * parsed and given to the caller's finished, and the handler's failure path goes to onFailure.
 * init must run once before any request, and the session values are read again for every call.
 */
package cn.rallenex.network;

import android.content.Context;
import android.text.TextUtils;

import cn.rallenex.bean.AccountInfoData;
import cn.rallenex.bean.AddressBaseInfo;
import cn.rallenex.bean.BankCard;
import cn.rallenex.bean.Cart;
import cn.rallenex.bean.ChargeOrder;
import cn.rallenex.bean.Contact;
import cn.rallenex.bean.GeneralListRsp;
import cn.rallenex.bean.GeneralRsp;
import cn.rallenex.bean.ImageData;
import cn.rallenex.bean.LoginRspData;
import cn.rallenex.bean.Order;
import cn.rallenex.bean.Product;
import cn.rallenex.bean.ProductCategory;
import cn.rallenex.bean.SelectCart;
import cn.rallenex.db.MySharedPrefs;
import cn.rallenex.rmt.MainApplication;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Form POSTs on android-async-http. Every request carries DeviceId, UserId and Token; the answer
 * {"Status", "ErrorMessage", "Data"} is parsed with Gson and handed to the callback.
 */
public class HttpClientUtils {
    /**
     * Shared by every parse and by addProductToCart's encoding; a Gson instance can be reused
     * across calls and threads.
     */
    private static final Gson gson = new Gson();
    /**
     * Null until init, and every request goes through it, so a call made before init throws a
     * NullPointerException.
     */
    private static AsyncHttpClient client;

    public static void init(Context context) {
        client = new AsyncHttpClient();
        // setTimeout takes milliseconds, so 30 * 1000 gives 30 seconds.
        client.setTimeout(30 * 1000);
    }

    public static void login(String account, String password, HttpFinishedCallBack<GeneralRsp<LoginRspData>> callBack) {
        // rsp(LoginRspData.class) stands for GeneralRsp<LoginRspData>, so Gson builds Data as a
        // LoginRspData.
        post(RequestUrl.getLoginUrl(), params("Account", account, "Password", password), rsp(LoginRspData.class), callBack);
    }

    public static void getAccountInfo(HttpFinishedCallBack<GeneralRsp<AccountInfoData>> callBack) {
        // params() starts empty, so the only fields sent are the session ones post adds.
        post(RequestUrl.getAccountInfoUrl(), params(), rsp(AccountInfoData.class), callBack);
    }

    public static void getAddrBaseInfo(HttpFinishedCallBack<GeneralRsp<AddressBaseInfo>> callBack) {
        post(RequestUrl.getAddressBaseInfoUrl(), params(), rsp(AddressBaseInfo.class), callBack);
    }

    public static void getAppVersion(HttpFinishedCallBack<GeneralRsp<String>> callBack) {
        // rsp(String.class) still parses the envelope and reads Data as a string, unlike the bare
        // String.class of changePassword, which skips parsing.
        post(RequestUrl.getAppVersionUrl(), params(), rsp(String.class), callBack);
    }

    /** parentContacts: the comma-joined ids of the chain that leads to the wanted level ("" for level 1). */
    public static void getContacts(int level, String parentContacts, HttpFinishedCallBack<GeneralListRsp<Contact>> callBack) {
        // level goes as decimal text; parentContacts is sent as given, even when empty, and left
        // out only if null.
        post(RequestUrl.getContactsUrl(), params("Level", level, "ParentContacts", parentContacts), list(Contact.class), callBack);
    }

    public static void getBanners(HttpFinishedCallBack<GeneralListRsp<ImageData>> callBack) {
        post(RequestUrl.getBannersUrl(), params(), list(ImageData.class), callBack);
    }

    /** Hands the answer's JSON text to the callback as it came. */
    public static void changePassword(String oldPwd, String newPwd, HttpFinishedCallBack<String> callBack) {
        // Passing String.class rather than a type from rsp is what makes post skip Gson.
        post(RequestUrl.getChangePasswordUrl(), params("OldPassword", oldPwd, "NewPassword", newPwd), String.class, callBack);
    }

    public static void changePayPwd(String oldPwd, String newPwd, HttpFinishedCallBack<GeneralRsp> callBack) {
        // Raw GeneralRsp.class gives Gson no type argument for Data, matching the callback's raw
        // type.
        post(RequestUrl.getChangePayPwdUrl(), params("OldPassword", oldPwd, "NewPassword", newPwd), GeneralRsp.class, callBack);
    }

    public static void removCartItems(Context context, List<Integer> cartItemIds, int cartId, HttpFinishedCallBack<GeneralRsp> callBack) {
        // TextUtils.join turns the ids into one comma-separated field, e.g. [3, 7] becomes "3,7"
        // and an empty list an empty string.
        post(RequestUrl.getRemovCartItemUrl(), params("CartId", cartId, "CartItemIds", TextUtils.join(",", cartItemIds)),
                GeneralRsp.class, callBack);
    }

    public static void editCartItemSelectStatus(Context context, List<Integer> cartItemIds, int cartId, boolean selected,
                                                HttpFinishedCallBack<GeneralRsp> callBack) {
        // Same id joining as removCartItems; Selected goes as "true" or "false" through
        // String.valueOf.
        post(RequestUrl.getEditCartItemSelectStatusUrl(),
                params("CartId", cartId, "CartItemIds", TextUtils.join(",", cartItemIds), "Selected", selected),
                GeneralRsp.class, callBack);
    }

    public static void editCartItemNum(int cartId, int cartItemId, int qty, HttpFinishedCallBack<GeneralRsp> callBack) {
        // The item is named by both cart and item id; qty is sent as given, with no check here.
        post(RequestUrl.getEditCartItemNumUrl(), params("CartId", cartId, "CartItemId", cartItemId, "Qty", qty),
                GeneralRsp.class, callBack);
    }

    public static void editCartItemAllSelectStatus(int cartId, boolean selected, HttpFinishedCallBack<GeneralRsp> callBack) {
        // Sends just the cart id and the flag, without any item ids.
        post(RequestUrl.getEditAllCartItemSelectStatusUrl(), params("CartId", cartId, "Selected", selected),
                GeneralRsp.class, callBack);
    }

    /** The selected cart items as an order to settle. */
    public static void getSelectCart(HttpFinishedCallBack<GeneralRsp<SelectCart>> callBack) {
        // No fields of its own; Data is parsed as one SelectCart.
        post(RequestUrl.getRegistrationSummaryUrl(), params(), rsp(SelectCart.class), callBack);
    }

    public static void getCartInfo(HttpFinishedCallBack<GeneralListRsp<Cart>> callBack) {
        post(RequestUrl.getCartInfoUrl(), params(), list(Cart.class), callBack);
    }

    public static void getCategory(HttpFinishedCallBack<GeneralListRsp<ProductCategory>> callBack) {
        post(RequestUrl.getCategoryUrl(), params(), list(ProductCategory.class), callBack);
    }

    /** page is 1-based, 10 products a page. */
    public static void searchProduct(int merchantId, String category, String keyword, boolean startMallInd, int page,
                                     HttpFinishedCallBack<GeneralListRsp<Product>> callBack) {
        // PageSize is fixed at 10, so page n covers results (n-1)*10+1 to n*10, e.g. page 3 covers
        // 21 to 30. A null category or keyword is left out of the form.
        post(RequestUrl.getSearchProductUrl(), params("MerchantId", merchantId, "Category", category, "Keyword", keyword,
                "StarMallInd", startMallInd, "PageIndex", page, "PageSize", 10), list(Product.class), callBack);
    }

    public static void getProductDetail(int productId, HttpFinishedCallBack<GeneralRsp<Product>> callBack) {
        // productId is sent as decimal text; Data is parsed as one Product.
        post(RequestUrl.getProductDetailUrl(), params("ProductId", productId), rsp(Product.class), callBack);
    }

    public static void continuePay(Order order, HttpFinishedCallBack<GeneralRsp<Order>> callBack) {
        // Resends the fields from orderParams, the same set createOrder starts from.
        post(RequestUrl.getContinuePayUrl(), orderParams(order), rsp(Order.class), callBack);
    }

    public static void createOrder(Order order, int deliveryMethod, String appointmentTime, HttpFinishedCallBack<GeneralRsp<Order>> callBack) {
        RequestParams params = orderParams(order);
        // These two puts bypass params, so deliveryMethod is turned into text by hand here.
        params.put("DeliveryMethod", String.valueOf(deliveryMethod));
        params.put("AppointmentTime", appointmentTime);
        post(RequestUrl.getCreateOrderUrl(), params, rsp(Order.class), callBack);
    }

    public static void cash(int bankCardId, double amount, String payPwd, HttpFinishedCallBack<GeneralRsp> callBack) {
        // amount goes through String.valueOf, so a double of 100 is sent as "100.0".
        post(RequestUrl.getCashUrl(), params("UserBankCardId", bankCardId, "Amount", amount, "PaymentPassword", payPwd),
                GeneralRsp.class, callBack);
    }

    public static void getUserBankCards(HttpFinishedCallBack<GeneralListRsp<BankCard>> callBack) {
        post(RequestUrl.getUserBankCardsUrl(), params(), list(BankCard.class), callBack);
    }

    public static void createChargeOrder(double amount, int paymentTerminal, int paymentMethod,
                                         HttpFinishedCallBack<GeneralRsp<ChargeOrder>> callBack) {
        // All three go as decimal text: 50.5, 1 and 2 become Amount=50.5, PaymentTerminal=1,
        // PaymentMethod=2.
        post(RequestUrl.getCreateChargeOrderUrl(),
                params("Amount", amount, "PaymentTerminal", paymentTerminal, "PaymentMethod", paymentMethod),
                rsp(ChargeOrder.class), callBack);
    }

    /** Uploads the image file as the multipart part "Image". */
    public static void updateAvatar(String imagePath, HttpFinishedCallBack<GeneralRsp<ImageData>> callBack) {
        RequestParams params = params();
        try {
            // RequestParams.put(String, File) throws FileNotFoundException when the file does not
            // exist, so the error is caught before anything is sent.
            params.put("Image", new File(imagePath));
        } catch (FileNotFoundException e) {
            // Runs synchronously on the caller's thread, before updateAvatar returns, unlike the
            // asynchronous callbacks of a sent request.
            callBack.onFailure();
            return;
        }
        post(RequestUrl.getUpdateAvatarUrl(), params, rsp(ImageData.class), callBack);
    }

    /** Hands the answer's Status ("ok" or "failed") to the callback. */
    public static void getAgreeChatReduceGoldCoins(HttpFinishedCallBack<String> callBack) {
        // Uses its own handler instead of the generic post so only the Status value reaches the
        // callback.
        post(RequestUrl.getAgreeChatReduceGoldCoinsUrl(), params(), new MResponse() {
            @Override
            public void onValidate(String body) {
                // Raw GeneralRsp is enough since only getStatus is read; a body Gson can't parse
                // throws here.
                callBack.finished(gson.fromJson(body, GeneralRsp.class).getStatus());
            }

            @Override
            public void onFailure() {
                callBack.onFailure();
            }
        });
    }

    public static void getCustomerServiceContacts(HttpFinishedCallBack<GeneralListRsp<Contact>> callBack) {
        // Same list envelope of Contact as getContacts, but with no level fields.
        post(RequestUrl.getCustomerServiceContactsUrl(), params(), list(Contact.class), callBack);
    }

    private static RequestParams orderParams(Order order) {
        // AddressId is null when the order has no address, and params then drops it; a null Notes
        // or password is dropped likewise, and UseGlodCoinsInd goes as "true" or "false".
        return params("OrderId", order.getOrderId(), "PaymentMethod", order.getPaymentMethod(),
                "UseGlodCoinsInd", order.isUseGlodCoinsInd(),
                "AddressId", order.getAddress() == null ? null : order.getAddress().getId(),
                "Notes", order.getNotes(), "PaymentPassword", order.getPassword());
    }

    /** Name/value pairs; null values are left out. */
    private static RequestParams params(Object... nameValues) {
        // Arguments come in name, value order with an even count; an odd count reads past the end
        // and throws ArrayIndexOutOfBoundsException, and a name that isn't a String throws
        // ClassCastException.
        RequestParams params = new RequestParams();
        for (int i = 0; i < nameValues.length; i += 2) {
            if (nameValues[i + 1] != null) {
                // String.valueOf makes every value text: 10 gives "10", true gives "true", 12.5
                // gives "12.5". Example: params("A", 1, "B", null) holds only A=1.
                params.put((String) nameValues[i], String.valueOf(nameValues[i + 1]));
            }
        }
        return params;
    }

    private static Type rsp(Type data) {
        // A Class carries no type argument, so this builds the runtime type GeneralRsp<data> for
        // Gson to fill Data with.
        return TypeToken.getParameterized(GeneralRsp.class, data).getType();
    }

    private static Type list(Type data) {
        // Same construction as rsp, with GeneralListRsp as the outer type.
        return TypeToken.getParameterized(GeneralListRsp.class, data).getType();
    }

    /** Parses the answer as type (String: the text as it came) and calls callBack.finished with it. */
    private static <T> void post(String url, RequestParams params, Type type, HttpFinishedCallBack<T> callBack) {
        // The casts are unchecked, so a type that doesn't match the callback's T fails only where
        // the caller uses the result.
        post(url, params, new MResponse() {
            @Override
            @SuppressWarnings("unchecked")
            public void onValidate(String body) {
                // The check compares with the exact String.class object, so rsp(String.class)
                // still parses. A body that isn't valid JSON for type makes fromJson throw here
                // rather than reach onFailure.
                callBack.finished(type == String.class ? (T) body : (T) gson.fromJson(body, type));
            }

            @Override
            public void onFailure() {
                callBack.onFailure();
            }
        });
    }

    private static void post(String url, RequestParams params, MResponse response) {
        // Session fields go in last and are read on each call, so a new user id or token applies
        // from the next request, and they replace any caller field of the same name.
        params.put("DeviceId", MainApplication.getUniqueDeviceId());
        params.put("UserId", String.valueOf(MySharedPrefs.getUserId()));
        params.put("Token", MySharedPrefs.getToken());
        // AsyncHttpClient sends in the background, so this returns before either callback runs.
        client.post(url, params, response);
    }

    /** Adds one of the product; properties: property name to the checked value (null: the first options). */
    public static void addProductToCart(int productId, java.util.HashMap<String, String> properties, HttpFinishedCallBack<GeneralRsp> callBack) {
        // properties goes as one JSON field, e.g. a map of Color to Red becomes
        // Properties={"Color":"Red"}; null leaves the field out.
        post(RequestUrl.getAddProductUrl(), params("ProductId", productId, "Properties", properties == null ? null : gson.toJson(properties)),
                GeneralRsp.class, callBack);
    }

    public static void getCartTotalQty(HttpFinishedCallBack<GeneralRsp<Integer>> callBack) {
        post(RequestUrl.getCartTotalQtyUrl(), params(), rsp(Integer.class), callBack);
    }

    public static void getBanks(HttpFinishedCallBack<GeneralListRsp<String>> callBack) {
        // Data of the list envelope is read as strings.
        post(RequestUrl.getBanksUrl(), params(), list(String.class), callBack);
    }

    public static void bindBankCard(String bankName, String cardNo, String holder, HttpFinishedCallBack<GeneralRsp> callBack) {
        // Each card field is dropped from the form if null, like any params value.
        post(RequestUrl.getAddBankCardUrl(), params("BankName", bankName, "CardNo", cardNo, "CardHolder", holder),
                GeneralRsp.class, callBack);
    }

    public static void getShareLink(HttpFinishedCallBack<GeneralRsp<String>> callBack) {
        post(RequestUrl.getShareLinkUrl(), params(), rsp(String.class), callBack);
    }

    /** Posts each field name (NickName, ...) with its value. */
    public static void batchUpdateUserInfo(java.util.Map<String, String> fields, HttpFinishedCallBack<GeneralRsp> callBack) {
        // The form comes straight from the map, bypassing params, so each entry becomes one field;
        // post still adds the session fields.
        post(RequestUrl.getBatchUpdateUserInfoUrl(), new RequestParams(fields), GeneralRsp.class, callBack);
    }

    public static void getMyGoldCoinsStatements(HttpFinishedCallBack<GeneralListRsp<cn.rallenex.bean.Statement>> callBack) {
        // This and the next two requests share the Statement type and differ only by URL.
        post(RequestUrl.getMyGoldCoinsStatementsUrl(), params(), list(cn.rallenex.bean.Statement.class), callBack);
    }

    public static void getMyAccountTransactions(HttpFinishedCallBack<GeneralListRsp<cn.rallenex.bean.Statement>> callBack) {
        post(RequestUrl.getTradeRecordUrl(), params(), list(cn.rallenex.bean.Statement.class), callBack);
    }

    public static void getMyAccountWithdrawTransactions(HttpFinishedCallBack<GeneralListRsp<cn.rallenex.bean.Statement>> callBack) {
        post(RequestUrl.getBackAccountUrl(), params(), list(cn.rallenex.bean.Statement.class), callBack);
    }

    public static void getAlbumImages(HttpFinishedCallBack<GeneralListRsp<cn.rallenex.bean.AlbumImage>> callBack) {
        post(RequestUrl.getAlbumImagesUrl(), params(), list(cn.rallenex.bean.AlbumImage.class), callBack);
    }

    /** Uploads the image file as the multipart part "Image". */
    public static void uploadAlbumImage(String imagePath, HttpFinishedCallBack<GeneralRsp<cn.rallenex.bean.AlbumImage>> callBack) {
        RequestParams params = params();
        try {
            // Same missing-file handling as updateAvatar: onFailure runs before this method
            // returns and no request goes out.
            params.put("Image", new File(imagePath));
        } catch (FileNotFoundException e) {
            callBack.onFailure();
            return;
        }
        post(RequestUrl.getUpLoadAlbumUrl(), params, rsp(cn.rallenex.bean.AlbumImage.class), callBack);
    }

    public static void deleteAlbumImage(int imageId, HttpFinishedCallBack<GeneralRsp> callBack) {
        post(RequestUrl.getDeleteImageUrl(), params("ImageId", imageId), GeneralRsp.class, callBack);
    }

    public static void sendCreateValiCode(String phone, HttpFinishedCallBack<GeneralRsp> callBack) {
        post(RequestUrl.getCreateValiCodeUrl(), params("PhoneNumber", phone), GeneralRsp.class, callBack);
    }

    public static void checkCreateValiCode(String phone, String code, HttpFinishedCallBack<GeneralRsp> callBack) {
        post(RequestUrl.getCheckCreateValiCodeUrl(), params("PhoneNumber", phone, "ValidationCode", code), GeneralRsp.class, callBack);
    }

    public static void createAccount(String phone, String code, String password, HttpFinishedCallBack<GeneralRsp> callBack) {
        // Sends phone and code again with the password, so all three arrive in one form,
        // independent of the earlier check call.
        post(RequestUrl.getCreateAccountUrl(), params("PhoneNumber", phone, "ValidationCode", code, "Password", password),
                GeneralRsp.class, callBack);
    }

    public static void sendForgetPwdValiCode(String phone, HttpFinishedCallBack<GeneralRsp> callBack) {
        post(RequestUrl.getForgetPwdValiCodeUrl(), params("PhoneNumber", phone), GeneralRsp.class, callBack);
    }

    public static void checkForgetValiCode(String phone, String code, HttpFinishedCallBack<GeneralRsp> callBack) {
        post(RequestUrl.getCheckForgetValiCodeUrl(), params("PhoneNumber", phone, "ValidationCode", code), GeneralRsp.class, callBack);
    }

    public static void resetPassword(String phone, String code, String password, HttpFinishedCallBack<GeneralRsp> callBack) {
        // Same three fields as createAccount, posted to the reset URL.
        post(RequestUrl.getResetPasswordUrl(), params("PhoneNumber", phone, "ValidationCode", code, "Password", password),
                GeneralRsp.class, callBack);
    }

    /** The code goes to the signed-in user's phone. */
    public static void sendSetPayPwdValiCode(HttpFinishedCallBack<GeneralRsp> callBack) {
        post(RequestUrl.getSetPayPwdValiCodeUrl(), params(), GeneralRsp.class, callBack);
    }

    public static void sendResetPayPwdValiCode(HttpFinishedCallBack<GeneralRsp> callBack) {
        // Same empty form as sendSetPayPwdValiCode; only the URL differs.
        post(RequestUrl.getResetPayPwdValiCodeUrl(), params(), GeneralRsp.class, callBack);
    }

    public static void setPayPwd(String code, String payPwd, HttpFinishedCallBack<GeneralRsp> callBack) {
        post(RequestUrl.getSetPayPwdUrl(), params("ValidationCode", code, "PaymentPassword", payPwd), GeneralRsp.class, callBack);
    }

    public static void resetPayPwd(String code, String payPwd, HttpFinishedCallBack<GeneralRsp> callBack) {
        // Same fields as setPayPwd; only the URL differs.
        post(RequestUrl.getResetPayPwdUrl(), params("ValidationCode", code, "PaymentPassword", payPwd), GeneralRsp.class, callBack);
    }

    public static void sendFeedback(String content, HttpFinishedCallBack<GeneralRsp> callBack) {
        // content goes as given; a null content is left out of the form.
        post(RequestUrl.sendFeedbackUrl(), params("Content", content), GeneralRsp.class, callBack);
    }

    public static void getDeliveryAddresses(HttpFinishedCallBack<GeneralListRsp<cn.rallenex.bean.DeliveryAddress>> callBack) {
        // Data of the list envelope is read as DeliveryAddress.
        post(RequestUrl.getDeliveryAddressUrl(), params(), list(cn.rallenex.bean.DeliveryAddress.class), callBack);
    }

    /** viewType: 0 all, 1 unpaid, 2 waiting shipment, 3 waiting receipt, 4 after-sales. */
    public static void getOrders(int viewType, HttpFinishedCallBack<GeneralListRsp<Order>> callBack) {
        // viewType is sent as decimal text with no range check here.
        post(RequestUrl.getOrdersUrl(), params("ViewType", viewType), list(Order.class), callBack);
    }

    public static void getOrderDetail(int orderId, HttpFinishedCallBack<GeneralRsp<Order>> callBack) {
        // orderId is sent as decimal text; Data is parsed as one Order.
        post(RequestUrl.getOrderDetailUrl(), params("OrderId", orderId), rsp(Order.class), callBack);
    }
}
