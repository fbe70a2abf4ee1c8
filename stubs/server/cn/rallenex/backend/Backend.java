// Stands in for the app's backend server (the /mobile/api HTTP API): an in-memory server on
// 127.0.0.1 seeded from stubs/server/seed.json, answering {"Status","ErrorMessage","Data"}.
package cn.rallenex.backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {
    public static final String API = "/mobile/api";

    /** Thrown by a handler: answered as {"Status":"failed","ErrorMessage":message}. */
    public static class Fail extends RuntimeException {
        public Fail(String message) {
            super(message);
        }
    }

    /** Returns the Data of the answer (a byte[] is sent as it is). */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    public final Gson gson = new Gson();
    private final JsonObject seed;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Map<Integer, User> users = new ConcurrentHashMap<>();
    private final File files;
    private HttpServer server;

    public Backend() {
        try (Reader r = seedReader()) {
            seed = gson.fromJson(r, JsonObject.class);
            files = Files.createTempDirectory("backend-files").toFile();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        for (User u : this.<List<User>>seed("Users", new TypeToken<List<User>>() {
        }.getType())) {
            users.put(u.UserId, u);
        }
        AccountApi.register(this);
        MoneyApi.register(this);
        MainApi.register(this);
        ContactApi.register(this);
        PayApi.register(this);
        MallApi.register(this);
        CartApi.register(this);
        ProfileApi.register(this);
        MyApi.register(this);
        RegisterApi.register(this);
        VipApi.register(this);
        StarMallApi.register(this);
        OrderApi.register(this);
    }

    private static Reader seedReader() throws IOException {
        InputStream in = Backend.class.getResourceAsStream("/seed.json");
        return new InputStreamReader(in != null ? in : Files.newInputStream(new File("stubs/server/seed.json").toPath()),
                StandardCharsets.UTF_8);
    }

    public Backend start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        // seeded pictures name a path of this server
        users.values().stream().filter(u -> u.ImageUrl.startsWith("/")).forEach(u -> u.ImageUrl = url() + u.ImageUrl);
        return this;
    }

    public String url() {
        return host() + API;
    }

    private String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** path as RequestUrl builds it after the base URL, e.g. "/Account/Login". */
    public void on(String path, Handler handler) {
        handlers.put(path, handler);
    }

    /** The section of seed.json, or null. */
    public <T> T seed(String section, Type type) {
        return gson.fromJson(seed.get(section), type);
    }

    public User user(int userId) {
        return users.get(userId);
    }

    public Collection<User> users() {
        return users.values();
    }

    /** Adds a user under the next free UserId. */
    public User addUser(User user) {
        synchronized (users) {
            user.UserId = users.keySet().stream().max(Integer::compare).orElse(0) + 1;
            users.put(user.UserId, user);
        }
        return user;
    }

    public class Req {
        public final String path;
        private final Map<String, String> params = new HashMap<>();
        private final Map<String, String> uploads = new HashMap<>();

        Req(String path) {
            this.path = path;
        }

        public String param(String name) {
            return params.get(name);
        }

        public int intParam(String name) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? 0 : Integer.parseInt(v);
        }

        public double doubleParam(String name) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
        }

        public boolean boolParam(String name) {
            return Boolean.parseBoolean(params.get(name));
        }

        /** The http URL of the uploaded file part, or null. */
        public String upload(String name) {
            return uploads.get(name);
        }

        /** The user named by UserId + Token. */
        public User user() {
            User u = users.get(intParam("UserId"));
            if (u == null || u.Token == null || !u.Token.equals(param("Token"))) {
                throw new Fail("登录已失效，请重新登录");
            }
            return u;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                File f = new File(files, path.substring(7));
                send(ex, f.isFile() ? 200 : 404, URLConnection.guessContentTypeFromName(f.getName()),
                        f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0]);
                return;
            }
            Handler handler = path.startsWith(API) ? handlers.get(path.substring(API.length())) : null;
            if (handler == null) {
                send(ex, 404, "text/plain", path.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req req = new Req(path.substring(API.length()));
            parse(ex, req);
            Map<String, Object> answer = new HashMap<>();
            try {
                Object data = handler.handle(req);
                if (data instanceof byte[]) {
                    String type = URLConnection.guessContentTypeFromName(path);
                    if (type == null) {
                        type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream((byte[]) data));
                    }
                    send(ex, 200, "text/html".equals(type) ? "text/html; charset=utf-8" : type, (byte[]) data);
                    return;
                }
                answer.put("Status", "ok");
                answer.put("ErrorMessage", "");
                answer.put("Data", data);
            } catch (Fail f) {
                answer.put("Status", "failed");
                answer.put("ErrorMessage", f.getMessage());
            }
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void parse(HttpExchange ex, Req req) throws IOException {
        putForm(req, ex.getRequestURI().getRawQuery());
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        InputStream in = ex.getRequestBody();
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (!type.startsWith("multipart/form-data")) {
            putForm(req, new String(buf.toByteArray(), StandardCharsets.UTF_8));
            return;
        }
        // Multipart: the body is read as ISO-8859-1 so that each char stands for one byte.
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String body = new String(buf.toByteArray(), StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("name=\"([^\"]*)\"");
        Pattern fileName = Pattern.compile("filename=\"([^\"]*)\"");
        for (String part : body.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher n = name.matcher(headers);
            if (!n.find()) {
                continue;
            }
            Matcher fn = fileName.matcher(headers);
            if (fn.find()) {
                String stored = UUID.randomUUID() + fn.group(1).replaceAll("^.*?(\\.\\w+)?$", "$1");
                Files.write(new File(files, stored).toPath(), content);
                req.uploads.put(n.group(1), host() + "/files/" + stored);
            } else {
                req.params.put(n.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    private static void putForm(Req req, String form) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            req.params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
