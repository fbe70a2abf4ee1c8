// Stands in for the backend's account endpoints: login and the signed-in user's account info.
package cn.rallenex.backend;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AccountApi {

    static void register(Backend b) {
        b.on("/Account/Login", req -> {
            User u = b.users().stream()
                    .filter(x -> x.PhoneNumber.equals(req.param("Account")) && x.Password.equals(req.param("Password")))
                    .findFirst().orElseThrow(() -> new Backend.Fail("账号或密码错误"));
            u.Token = UUID.randomUUID().toString();
            Map<String, Object> data = new HashMap<>();
            data.put("UserId", u.UserId);
            data.put("Token", u.Token);
            data.put("NickName", u.NickName);
            data.put("RmtId", u.RmtId);
            data.put("ImageUrl", u.ImageUrl);
            data.put("EaseMobPassword", u.EaseMobPassword);
            return data;
        });
        b.on("/Account/GetMyAccountInfo", req -> {
            User u = req.user();
            JsonObject info = b.gson.toJsonTree(u).getAsJsonObject();
            for (String secret : new String[]{"Password", "PaymentPassword", "Token", "EaseMobPassword"}) {
                info.remove(secret);
            }
            info.addProperty("AlreadySetPaymentPasswordInd", !u.PaymentPassword.isEmpty());
            return info;
        });
    }
}
