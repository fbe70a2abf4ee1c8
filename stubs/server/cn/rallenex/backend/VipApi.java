// Stands in for the backend's VIP application endpoints (seed.json "Vip": status by user id): status, profile check, application.
package cn.rallenex.backend;

import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

public class VipApi {

    static void register(Backend b) {
        Map<Integer, Integer> status = new ConcurrentHashMap<>(b.<Map<Integer, Integer>>seed("Vip", new TypeToken<Map<Integer, Integer>>() {
        }.getType()));
        b.on("/Account/GetVipRequestStatus", req -> Collections.singletonMap("Status", status.getOrDefault(req.user().UserId, 0)));
        b.on("/Account/IsCompletePersonalInfo", req -> Collections.singletonMap("IsCompletePersonalInfo", complete(req.user())));
        b.on("/Account/SubmitVipRequest", req -> {
            User u = req.user();
            int s = status.getOrDefault(u.UserId, 0);
            if (s == 1 || s == 2) {
                throw new Backend.Fail(s == 1 ? "申请正在审核中" : "您已是VIP");
            }
            if (!complete(u)) {
                throw new Backend.Fail("请先完善个人资料");
            }
            String phone = req.param("ReferrerPhone");
            if (phone == null || phone.equals(u.PhoneNumber) || b.users().stream().noneMatch(x -> x.PhoneNumber.equals(phone))) {
                throw new Backend.Fail("推荐人手机号不存在");
            }
            status.put(u.UserId, 1);
            return "";
        });
    }

    /** The profile is complete when real name, gender, birthday and company name are set. */
    static boolean complete(User u) {
        return Stream.of(u.RealName, u.Gender, u.Birthday, u.CompanyName).noneMatch(v -> v == null || v.isEmpty());
    }
}
