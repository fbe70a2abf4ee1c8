// Stands in for the backend's main-screen endpoints: the address base info (tree with a Version), the published
// app version and its APK file, the user's share link and the batch update of the user's profile fields.
package cn.rallenex.backend;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class MainApi {
    private static final Map<Backend, MainApi> APIS = Collections.synchronizedMap(new WeakHashMap<>());
    /** User fields that BatchUpdateUserInfo leaves alone (Token comes with every request). */
    private static final List<String> FIXED = Arrays.asList("Token", "Password", "PaymentPassword",
            "EaseMobPassword", "PhoneNumber", "RmtId");

    /** The published app version and the address tree, from seed.json's "Main" section. */
    public volatile String appVersion;
    public volatile JsonObject addressBaseInfo;

    public static MainApi of(Backend b) {
        return APIS.get(b);
    }

    static void register(Backend b) {
        JsonObject seed = b.seed("Main", JsonObject.class);
        MainApi api = new MainApi();
        api.appVersion = seed.get("AppVersion").getAsString();
        api.addressBaseInfo = seed.getAsJsonObject("AddressBaseInfo");
        APIS.put(b, api);
        b.on("/Common/GetAddressBaseInfo", req -> api.addressBaseInfo);
        b.on("/Common/GetAppVersion", req -> api.appVersion);
        // The APK file of the published version (a placeholder file: no real package is built here).
        b.on("/Common/DownloadApk", req -> ("rmt.apk " + api.appVersion).getBytes(StandardCharsets.UTF_8));
        b.on("/Account/GetShareLink", req -> b.url().replace(Backend.API, "") + "/share?RmtId=" + req.user().RmtId);
        b.on("/Account/BatchUpdateUserInfo", req -> {
            User u = req.user();
            for (Field f : User.class.getFields()) {
                if (f.getType() == String.class && !FIXED.contains(f.getName()) && req.param(f.getName()) != null) {
                    f.set(u, req.param(f.getName()));
                }
            }
            return null;
        });
    }
}
