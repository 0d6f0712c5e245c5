/*
 * Stand-in for the rewards API server, which can't be had here: a small working server on 127.0.0.1
 * that keeps users, tokens, gold, check-ins, task tokens and bind state, and the data channel's
 * values. Tests and the start command run it.
 */
package rewards;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RewardsServer {
    private static final int[] CHECK_IN_COINS = {8, 13, 18, 23, 28, 33, 38};
    private static final Set<Integer> TASKS = Set.of(2, 3, 4, 6);
    private static final int TASK6_DAILY_LIMIT = 10;

    private static class User {
        long id;
        String device;
        String token = UUID.randomUUID().toString();
        String name;
        String avatar = "";
        long gold;
        Map<LocalDate, Long> earned = new HashMap<>();
        int days;
        LocalDate lastCheckIn;
        Set<Integer> done = new HashSet<>();
        Map<LocalDate, Integer> task6 = new HashMap<>();
        Map<Integer, Set<String>> pending = new HashMap<>();
        boolean phoneBound, wechatBound, nameBound;
        int banned;
    }

    private final Gson gson = new Gson();
    private final List<User> users = new ArrayList<>();
    private final Map<String, Integer> locks = new HashMap<>();
    private final Map<String, String> data = new HashMap<>();
    private Set<String> omitted = Set.of();
    private long seq;
    private HttpServer http;
    private ExecutorService pool;

    public RewardsServer() {
        data.put("5d4bcc29e4b038b9c860dbfe",
                "{\"mission_center_reward_slot\":{\"switch\":true,\"interval\":0},"
                        + "\"daily_sign_inter_slot\":{\"switch\":true,\"interval\":0}}");
    }

    public static RewardsServer start() {
        RewardsServer s = new RewardsServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind", e);
        }
        s.pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "rewards-server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public synchronized void lock(String device, int code) {
        locks.put(device, code);
    }

    public synchronized void ban(String token, int code) {
        User u = byToken(token);
        if (u != null) u.banned = code;
    }

    public synchronized void setData(String key, String json) {
        data.put(key, json);
    }

    /** For tests: login answers leave out these parts of the account, e.g. "gold" or "checkIn". */
    public synchronized void omit(String... parts) {
        omitted = Set.of(parts);
    }

    private void handle(HttpExchange ex) throws IOException {
        JsonObject out;
        try {
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            String path = ex.getRequestURI().getPath();
            path = path.startsWith("/api/") ? path.substring(5) : "\u0000";
            while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
            String device = header(ex, "device");
            String token = header(ex, "token");
            synchronized (this) {
                out = route(path, device, token, p);
            }
        } catch (RuntimeException e) {
            out = answer(500, null);
        }
        byte[] body = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static String header(HttpExchange ex, String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static String message(int code) {
        return switch (code) {
            case 200 -> "ok";
            case 1 -> "bad device id";
            case 3 -> "emulator not allowed";
            case 4 -> "virtual space not allowed";
            case 404 -> "not found";
            case 1005 -> "token expired";
            case 4001 -> "bind failed";
            case 6001, 6002 -> "account banned";
            case 7001 -> "limit";
            case 7002 -> "illegal request";
            default -> "error";
        };
    }

    private static JsonObject answer(int code, JsonElement data) {
        JsonObject msg = new JsonObject();
        msg.addProperty("code", code);
        msg.addProperty("msg", message(code));
        JsonObject o = new JsonObject();
        o.add("message", msg);
        if (data != null) o.add("data", data);
        return o;
    }

    private JsonObject route(String path, String device, String token, Map<String, String> p) {
        if (path.startsWith("data/")) {
            String v = data.get(path.substring(5));
            return v == null ? answer(404, null) : answer(200, JsonParser.parseString(v));
        }
        return switch (path) {
            case "user/register" -> register(device, p.getOrDefault("imei", ""));
            case "user/login" -> login(token);
            case "user/bind_status" -> bindStatus(token);
            case "user/bind_mobile" -> bindMobile(token, p);
            case "task/token" -> taskToken(token, p.get("task"));
            case "task/finish" -> taskFinish(token, p.get("task"), p.getOrDefault("token", ""));
            default -> answer(404, null);
        };
    }

    private JsonObject register(String device, String imei) {
        Integer lock = locks.get(device);
        if (lock != null) return answer(lock, null);
        if (!imei.isEmpty() && !imei.matches("\\d{15}")) return answer(1, null);
        User u = null;
        for (User x : users) if (x.device.equals(device)) u = x;
        if (u == null) {
            u = new User();
            u.id = ++seq;
            u.device = device;
            u.name = "User" + u.id;
            users.add(u);
        }
        return answer(200, info(u));
    }

    private JsonObject login(String token) {
        User u = byToken(token);
        if (u == null) return answer(1005, null);
        Integer lock = locks.get(u.device);
        if (lock != null) return answer(lock, null);
        if (u.banned != 0) return answer(u.banned, null);
        JsonObject d = info(u);
        omitted.forEach(d::remove);
        return answer(200, d);
    }

    private JsonObject bindStatus(String token) {
        User u = byToken(token);
        return u == null ? answer(1005, null) : answer(200, binds(u));
    }

    private JsonObject bindMobile(String token, Map<String, String> p) {
        User u = byToken(token);
        if (u == null) return answer(1005, null);
        if (u.banned != 0) return answer(6002, null);
        if (p.getOrDefault("accessToken", "").isEmpty()) return answer(4001, null);
        u.phoneBound = true;
        return answer(200, binds(u));
    }

    private JsonObject taskToken(String token, String taskText) {
        User u = byToken(token);
        if (u == null) return answer(1005, null);
        Integer task = parseTask(taskText);
        if (u.banned != 0 || task == null) return answer(7002, null);
        if (limited(u, task)) return answer(7001, null);
        String t = UUID.randomUUID().toString();
        u.pending.computeIfAbsent(task, k -> new HashSet<>()).add(t);
        JsonObject r = new JsonObject();
        r.addProperty("token", t);
        JsonObject o = answer(200, null);
        o.add("result", r);
        return o;
    }

    private JsonObject taskFinish(String token, String taskText, String sent) {
        User u = byToken(token);
        if (u == null) return answer(1005, null);
        Integer task = parseTask(taskText);
        Set<String> issued = task == null ? null : u.pending.get(task);
        if (issued == null || !issued.removeIf(t -> sha256(t).equals(sent))) return answer(7002, null);
        if (limited(u, task)) return answer(7001, null);
        LocalDate today = LocalDate.now();
        long coins;
        if (task == 2) {
            u.days = today.minusDays(1).equals(u.lastCheckIn) && u.days < 7 ? u.days + 1 : 1;
            u.lastCheckIn = today;
            coins = CHECK_IN_COINS[u.days - 1];
        } else if (task == 6) {
            u.task6.merge(today, 1, Integer::sum);
            coins = 50;
        } else {
            u.done.add(task);
            coins = 100;
        }
        u.gold += coins;
        u.earned.merge(today, coins, Long::sum);
        JsonObject d = new JsonObject();
        d.addProperty("coin", coins);
        return answer(200, d);
    }

    /** Today's check-in signed, a one-time task done, or task 6's daily limit reached. */
    private static boolean limited(User u, int task) {
        LocalDate today = LocalDate.now();
        return task == 2 ? today.equals(u.lastCheckIn)
                : task == 6 ? u.task6.getOrDefault(today, 0) >= TASK6_DAILY_LIMIT
                : u.done.contains(task);
    }

    private User byToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (User u : users) if (u.token.equals(token)) return u;
        return null;
    }

    private static Integer parseTask(String s) {
        try {
            int t = Integer.parseInt(s == null ? "" : s.trim());
            return TASKS.contains(t) ? t : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String sha256(String s) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(h);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject binds(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("phoneBound", u.phoneBound);
        o.addProperty("wechatBound", u.wechatBound);
        o.addProperty("nameBound", u.nameBound);
        return o;
    }

    private static JsonObject info(User u) {
        LocalDate today = LocalDate.now();
        JsonObject gold = new JsonObject();
        gold.addProperty("total", u.gold);
        gold.addProperty("today", u.earned.getOrDefault(today, 0L));
        gold.addProperty("yesterday", u.earned.getOrDefault(today.minusDays(1), 0L));
        boolean signedToday = today.equals(u.lastCheckIn);
        boolean alive = signedToday || today.minusDays(1).equals(u.lastCheckIn);
        JsonObject checkIn = new JsonObject();
        checkIn.addProperty("days", alive ? u.days : 0);
        checkIn.addProperty("signedToday", signedToday);
        JsonObject o = new JsonObject();
        o.addProperty("name", u.name);
        o.addProperty("token", u.token);
        o.addProperty("avatar", u.avatar);
        o.addProperty("rate", 10000);
        o.add("gold", gold);
        o.add("checkIn", checkIn);
        return o;
    }
}
