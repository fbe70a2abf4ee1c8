// Stands in for the backend's star-mall endpoints (seed.json "Mall"): the merchants of a mall by type and name,
// paged, nearest first with their distance from the given point; the mall's spokespersons and the user's bound one.
package cn.rallenex.backend;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class StarMallApi {

    static class Merchant {
        int MerchantId, MallId, Type;
        String MerchantName, Address;
        double Lat, Lng;
    }

    static class Mall {
        int MallId;
        List<Integer> Spokespersons;
    }

    List<Merchant> Merchants;
    List<Mall> Malls;

    static void register(Backend b) {
        StarMallApi api = b.seed("Mall", StarMallApi.class);
        Map<String, Integer> bound = new ConcurrentHashMap<>();
        b.on("/Mall/GetMerchants", req -> {
            req.user();
            String word = req.param("SearchWord") == null ? "" : req.param("SearchWord");
            boolean located = req.param("Latitude") != null && !req.param("Latitude").isEmpty();
            double lat = req.doubleParam("Latitude"), lng = req.doubleParam("Longitude");
            int type = req.intParam("MerchantType"), size = req.intParam("PageSize");
            return api.Merchants.stream()
                    .filter(m -> m.MallId == req.intParam("MallId") && (type == 0 || m.Type == type) && m.MerchantName.contains(word))
                    .sorted(Comparator.comparingDouble(m -> located ? meters(lat, lng, m) : m.MerchantId))
                    .skip((long) (req.intParam("PageIndex") - 1) * size).limit(size)
                    .map(m -> {
                        Map<String, Object> j = new HashMap<>();
                        j.put("MerchantId", m.MerchantId);
                        j.put("MerchantName", m.MerchantName);
                        j.put("Address", m.Address);
                        j.put("ImageUrl", MallApi.image(b, "m" + m.MerchantId));
                        double d = meters(lat, lng, m);
                        j.put("Distance", !located ? "" : d < 1000 ? Math.round(d) + "m" : String.format("%.1fkm", d / 1000));
                        return j;
                    }).collect(Collectors.toList());
        });
        b.on("/Mall/GetMallSpokespersons", req -> {
            req.user();
            return api.mall(req).Spokespersons.stream().map(id -> info(b, b.user(id))).collect(Collectors.toList());
        });
        b.on("/Mall/GetSpokespersonInfo", req -> info(b, b.user(req.intParam("SpokespersonId"))));
        b.on("/Mall/GetMallSpokesperson", req -> {
            Integer id = bound.get(req.user().UserId + "/" + req.intParam("MallId"));
            return id == null ? null : info(b, b.user(id));
        });
        b.on("/Mall/BindMallSpokesperson", req -> {
            int id = req.intParam("SpokespersonId");
            if (!api.mall(req).Spokespersons.contains(id)) {
                throw new Backend.Fail("该代言人不属于此商城");
            }
            bound.put(req.user().UserId + "/" + req.intParam("MallId"), id);
            return "";
        });
    }

    private Mall mall(Backend.Req req) {
        return Malls.stream().filter(m -> m.MallId == req.intParam("MallId") && m.Spokespersons != null).findFirst()
                .orElseThrow(() -> new Backend.Fail("商城不存在"));
    }

    private static Map<String, Object> info(Backend b, User u) {
        if (u == null) {
            throw new Backend.Fail("代言人不存在");
        }
        Map<String, Object> j = new HashMap<>();
        j.put("SpokespersonId", u.UserId);
        j.put("NickName", u.NickName);
        j.put("ImageUrl", u.ImageUrl.isEmpty() ? MallApi.image(b, "u" + u.UserId) : u.ImageUrl);
        j.put("Introduction", u.ProfessionDescription);
        return j;
    }

    /** Great-circle distance in meters. */
    private static double meters(double lat, double lng, Merchant m) {
        double p1 = Math.toRadians(lat), p2 = Math.toRadians(m.Lat);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(m.Lng - lng) / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(a));
    }
}
