// Stand-in for the vendor's HTTP API used by the app's Retrofit ApiService.
// In-memory state, seeded from a JSON file (see seed.json). Every answer is
// computed from the held state. Run: java server.ApiStubServer <port> <seed.json>
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.*;

/**
 * Shared state is the seed's user list and the token map. Each method that reads or changes them
 * is synchronized on this server, so requests from the four pool threads take turns.
 */
public class ApiStubServer {
    /**
     * Fields absent from the seed keep the initial values below, because Gson builds User through
     * its no-argument constructor. A vipState of 1 is permanent, 2 lasts until vipEnd, and any
     * other value is unpaid.
     */
    static class User {
        int userId, usageCounts, vipState;
        long usageTime;
        String name, password, updateTime, vipEnd, code, usedCode, brand = "", avatar = "", gender = "";
    }

    static class Seed {
        List<User> users = new ArrayList<>();
        /**
         * Returned by every VIP state answer, with two fields added.
         */
        JsonObject plans = new JsonObject();
    }

    /**
     * Without HTML escaping, characters such as = and < stay literal in the JSON instead of
     * becoming Unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * 32 symbols, with no I, O, 0 or 1; six draws give 32^6, about 1.07 billion, codes.
     */
    private static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    /**
     * Maps each token to its user. Nothing removes an entry, so each token issued stays valid
     * until the server stops, and every login adds another.
     */
    private final Map<String, User> tokens = new HashMap<>();
    private final Random random = new Random();
    private Seed seed;
    private HttpServer http;
    private ExecutorService executor;

    public static ApiStubServer start(int port, String seedPath) throws IOException {
        ApiStubServer s = new ApiStubServer();
        s.seed = GSON.fromJson(Files.readString(Path.of(seedPath), StandardCharsets.UTF_8), Seed.class);
        // Binds to loopback only; port 0 lets the system choose a free port, which port() reports.
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.executor = Executors.newFixedThreadPool(4);
        s.http.setExecutor(s.executor);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        // stop(0) closes at once without waiting for open exchanges, and shutdownNow interrupts
        // the workers.
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        ApiStubServer s = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("listening on http://127.0.0.1:" + s.port() + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, Object> res;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
            // Query and form body are merged; the body is added second, so it wins when both give
            // a key.
            params.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            if (path.equals("/user/login")) {
                res = login(params.get("username"), params.get("password"), params.get("brand"));
            } else if (!List.of("/user/invite", "/vip/state", "/usage/sort").contains(path)) {
                res = msg(404, "接口不存在");
            } else {
                // A missing or unknown token header gives 401.
                User u = userFor(ex.getRequestHeaders().getFirst("token"));
                if (u == null) res = msg(401, "登录已失效，请重新登录");
                else if (path.equals("/user/invite")) res = invite(u, params.get("code"));
                else if (path.equals("/vip/state")) res = vipState(u);
                else res = usageSort(u, params.get("count"));
            }
        } catch (RuntimeException e) {
            // Runtime failures, such as a bad percent escape in a parameter or an unparseable
            // vipEnd, answer code 500; an IOException from reading the body escapes instead.
            res = msg(500, "服务器错误");
        }
        byte[] body = GSON.toJson(res).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // Every answer sent uses status 200, so success or failure is carried by the JSON code
        // field. The exact length fixes the body size, and closing the stream ends the exchange.
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Splits on & and cuts each pair at its first =. A pair without = gets an empty value,
     * repeated keys keep the last, and + decodes to a space: "a=1&b&a=2" gives a=2 and b empty.
     */
    private static Map<String, String> parse(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /**
     * Takes alternating key and value arguments; the LinkedHashMap keeps them in call order, which
     * becomes the field order of the JSON.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> msg(int code, String message) {
        return map("code", code, "message", message);
    }

    private synchronized User userFor(String token) {
        return token == null ? null : tokens.get(token);
    }

    /**
     * An empty or missing name or password is refused. An unknown name registers a new user, and a
     * known one needs the exact stored password. Names match case-sensitively, and with duplicates
     * in the seed the last match wins. Every success issues a fresh token.
     */
    private synchronized Map<String, Object> login(String name, String password, String brand) {
        if (name == null || name.isEmpty() || password == null || password.isEmpty())
            return msg(400, "用户名和密码不能为空");
        User user = null;
        for (User u : seed.users) if (name.equals(u.name)) user = u;
        boolean first = user == null;
        if (first) {
            user = new User();
            // One past the highest id: ids 3 and 7 give 8, and an empty list gives 1.
            user.userId = seed.users.stream().mapToInt(u -> u.userId).max().orElse(0) + 1;
            user.name = name;
            user.password = password;
            // The brand is stored only when registering; later logins ignore it.
            if (brand != null) user.brand = brand;
            user.updateTime = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            user.code = newInviteCode();
            seed.users.add(user);
        } else if (!password.equals(user.password)) {
            return msg(401, "密码错误");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return map("code", 200, "message", "登录成功", "data", map("userId", user.userId, "token", token,
                "username", user.name, "code", user.code, "avatar", user.avatar, "gender", user.gender,
                "first", first ? 1 : 0));
    }

    /**
     * Draws six symbols and retries until no user holds the code, compared ignoring case; it runs
     * only under login's lock.
     */
    private String newInviteCode() {
        while (true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
            String c = sb.toString();
            if (seed.users.stream().noneMatch(u -> c.equalsIgnoreCase(u.code))) return c;
        }
    }

    /**
     * The checks run in order: empty code, a code already used, the caller's own code, then a
     * search. Only the caller's usedCode changes, set to the owner's stored spelling of the code;
     * the owner's record is untouched.
     */
    private synchronized Map<String, Object> invite(User me, String code) {
        if (code == null || code.isEmpty()) return msg(400, "请输入邀请码");
        if (me.usedCode != null) return msg(400, "您已经使用过邀请码");
        if (code.equalsIgnoreCase(me.code)) return msg(400, "不能使用自己的邀请码");
        for (User u : seed.users) {
            if (code.equalsIgnoreCase(u.code)) {
                me.usedCode = u.code;
                return msg(200, "邀请码使用成功");
            }
        }
        return msg(400, "邀请码不存在");
    }

    private synchronized Map<String, Object> vipState(User me) {
        String left;
        int state = me.vipState;
        if (me.vipState == 1) left = "永久VIP";
        else if (me.vipState == 2) {
            // Whole days from today to vipEnd: an end of today gives 0 days left, and yesterday
            // gives -1, which counts as expired. A missing vipEnd is expired too.
            long days = me.vipEnd == null ? -1 : ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(me.vipEnd));
            if (days < 0) {
                left = "VIP已过期";
                state = 0; // an expired plan answers unpaid
            } else left = "VIP剩余" + days + "天";
        } else left = "开通VIP";
        // A deep copy, so adding the two fields never alters the seed's plans for later calls.
        JsonObject d = seed.plans.deepCopy();
        d.addProperty("vipState", state);
        d.addProperty("vipTimeLeft", left);
        return map("code", 200, "message", "ok", "date", d);
    }

    private synchronized Map<String, Object> usageSort(User me, String count) {
        List<User> sorted = new ArrayList<>(seed.users);
        // Most usage comes first; equal usage falls back to the lower userId first.
        sorted.sort(Comparator.comparingLong((User u) -> -u.usageTime).thenComparingInt(u -> u.userId));
        // count must be one to six digits, otherwise 10 is used, and it is capped at the number of
        // users: with 4 users, "abc" gives 4 rows and "0" gives none.
        int n = Math.min(count != null && count.matches("\\d{1,6}") ? Integer.parseInt(count) : 10, sorted.size());
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            User u = sorted.get(i);
            rows.add(map("number", i + 1, "userName", u.name, "avatar", u.avatar, "brand", u.brand,
                    "gender", u.gender, "usageTime", u.usageTime, "usageCounts", u.usageCounts,
                    "updateTime", u.updateTime, "vipState", u.vipState));
        }
        // The share of users with strictly less usage, truncated: 3 below among 7 gives 300 / 7 =
        // 42. The caller's rank is found by object identity. The list is never empty, because the
        // caller, taken from the token map, is one of the seed's users.
        long less = sorted.stream().filter(u -> u.usageTime < me.usageTime).count();
        return map("code", 200, "message", "ok", "data", map("number", sorted.indexOf(me) + 1,
                "moreThanPercent", (int) (less * 100 / sorted.size()), "usageSort", rows));
    }
}
