// Stands in for the backend's contact endpoints: the contacts graph between seeded users (seed.json "Contacts"), a
// contact's level being its distance from the signed-in user and its ParentContacts the comma-joined ids of its
// neighbours one level closer (for level 2: the mutual level-1 friends); the customer-service contacts; and the
// user's consent to gold coins being deducted in chats.
package cn.rallenex.backend;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class ContactApi {
    private static final Map<Backend, ContactApi> APIS = Collections.synchronizedMap(new WeakHashMap<>());

    /** Friendship edges, spokesperson user ids and customer-service user ids, as seeded. */
    public List<int[]> Friends;
    public List<Integer> Spokespersons;
    public List<Integer> Service;

    public static ContactApi of(Backend b) {
        return APIS.get(b);
    }

    static void register(Backend b) {
        ContactApi api = b.seed("Contacts", ContactApi.class);
        APIS.put(b, api);
        b.on("/Contact/GetMyContact", req -> api.contacts(b, req.user().UserId, req.intParam("Level"), req.param("ParentContacts")));
        b.on("/Contact/GetCustomerServiceContacts", req -> {
            req.user();
            List<Map<String, Object>> out = new ArrayList<>();
            for (int id : api.Service) {
                out.add(api.contact(b.user(id), 0, ""));
            }
            return out;
        });
        b.on("/Account/AgreeChatReduceGoldCoins", req -> {
            req.user().AllowChatReduceGoldCoins = true;
            return null;
        });
    }

    /** The user's contacts at level, only those among parentContacts when it names any. */
    synchronized List<Map<String, Object>> contacts(Backend b, int me, int level, String parentContacts) {
        Map<Integer, Set<Integer>> graph = new HashMap<>();
        for (int[] e : Friends) {
            graph.computeIfAbsent(e[0], k -> new HashSet<>()).add(e[1]);
            graph.computeIfAbsent(e[1], k -> new HashSet<>()).add(e[0]);
        }
        Map<Integer, Integer> dist = new LinkedHashMap<>();
        dist.put(me, 0);
        ArrayDeque<Integer> queue = new ArrayDeque<>(dist.keySet());
        while (!queue.isEmpty()) {
            int u = queue.poll();
            for (int v : graph.getOrDefault(u, Collections.emptySet())) {
                if (dist.putIfAbsent(v, dist.get(u) + 1) == null) {
                    queue.add(v);
                }
            }
        }
        List<String> among = parentContacts == null || parentContacts.isEmpty() ? null : Arrays.asList(parentContacts.split(","));
        List<Map<String, Object>> out = new ArrayList<>();
        dist.forEach((id, d) -> {
            if (d != level || level < 1 || among != null && !among.contains(String.valueOf(id))) {
                return;
            }
            List<String> parents = new ArrayList<>();
            for (int v : graph.get(id)) {
                if (level > 1 && dist.get(v) == level - 1) {
                    parents.add(String.valueOf(v));
                }
            }
            Collections.sort(parents);
            out.add(contact(b.user(id), level, String.join(",", parents)));
        });
        return out;
    }

    private Map<String, Object> contact(User u, int level, String parentContacts) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("UserId", u.UserId);
        c.put("NickName", u.NickName);
        c.put("ImageUrl", u.ImageUrl);
        c.put("ProfessionDescription", u.ProfessionDescription);
        c.put("Level", level);
        c.put("ParentContacts", parentContacts);
        c.put("SpokespersonInd", Spokespersons.contains(u.UserId));
        return c;
    }
}
