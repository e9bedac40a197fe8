// Stand-in for the app's back-end server (com.evdanix.tool_core.net.AppApi, torsano.WauthApi): JDK only,
// in-memory state loaded from seed.tsv, bound to 127.0.0.1.
// Run: java stubs/backend/BackendStandIn.java [port 8090] [seed stubs/backend/seed.tsv]; tests: start(0, seed).
// Verify codes: 6 random digits per phone+scene, printed to stdout, valid 5 min, used once; a new one for the
// same pair only after 60 s. GET stub/last-code (or lastCode()) reads the last one sent.
// Any static/... path (the seeded users' picUrl) answers with avatar.png, the one image beside the seed.
// WeChat codes: wxCode "wx-<openId>" names that openId ("wx-openid-2" -> "openid-2"); any other wxCode is the
// openId itself. An openId without a seed row is free, nickname "微信用户".
// One-key tokens: Base64 of "onekey:<phone>" (what the carrier stand-in makes).
// account/password/verify is a plain stand-in: the app RSA-encrypts mobile and password with a public key whose
// private half nobody has, so nothing can be checked; it answers the user of the logged-in token, and
// 4 "密码错误" to an unknown or logged-out token.
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BackendStandIn {
    private static final long CODE_LIFE = 5 * 60_000L;
    private static final long RESEND_GAP = 60_000L;
    /** Endpoints that need a known token (else 401 "请先登录"). */
    private static final Set<String> LOGIN = Set.of("account/logout", "account/cancel", "account/sid",
            "account/user-info", "account/wechat/state", "account/wechat/bind", "account/wechat/rebind",
            "account/auth-login/confirm", "points/sign-info", "points/balance", "points/coupons",
            "qbank/home-counts", "qbank/list", "unlock/state");

    static final class User {
        int id;
        String mobile, password, nickname, picUrl = "", sid;
    }

    record Code(String code, long at) {}

    static final class Fail extends RuntimeException {
        final int code;
        final Object data;

        Fail(int code, String message, Object data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    private final HttpServer server;
    private final Path avatar;
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Set<String>> devices = new HashMap<>();
    private final Map<String, Integer> wxOwner = new HashMap<>(); // openId -> user id, 0 = free
    private final Map<String, String> wxNick = new HashMap<>();
    private final Map<Integer, String[]> points = new HashMap<>();
    // user-linked rows keep the seed layout: [kind, userId, ...]
    private final List<String[]> coupons = new ArrayList<>();
    private final List<String[]> qbank = new ArrayList<>();
    private final List<String[]> grants = new ArrayList<>();
    private final List<String[]> banners = new ArrayList<>();
    private final List<String[]> notices = new ArrayList<>();
    private final List<String[]> feedback = new ArrayList<>();
    private final Map<String, String> config = new LinkedHashMap<>();
    private final Map<Integer, Boolean> unlocked = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>(); // usable codes, phone#scene
    private final Map<String, Code> sent = new HashMap<>();  // last code sent, phone#scene
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, ByteArrayOutputStream> logs = new HashMap<>();
    private int nextUserId = 1;
    private long skew; // added to the wall clock by advance()

    private BackendStandIn(int port, Path seed) throws IOException {
        if (seed != null) load(seed);
        avatar = seed == null ? null : seed.resolveSibling("avatar.png");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        BackendStandIn backend = start(port, Path.of(args.length > 1 ? args[1] : "stubs/backend/seed.tsv"));
        System.out.println("BackendStandIn on http://127.0.0.1:" + backend.port() + "/");
    }

    /** Starts a server on 127.0.0.1 (port 0 = a free port) with the seed's rows (null = none). */
    public static BackendStandIn start(int port, Path seed) throws IOException {
        BackendStandIn backend = new BackendStandIn(port, seed);
        backend.server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Moves the stand-in's clock (codes' life and resend gap) on, as a test moves the app's clock. */
    public synchronized void advance(long ms) {
        skew += ms;
    }

    private long now() {
        return System.currentTimeMillis() + skew;
    }

    /** The last code sent to that phone for that scene, or null. */
    public synchronized String lastCode(String phone, int scene) {
        Code c = sent.get(phone + "#" + scene);
        return c == null ? null : c.code();
    }

    /** The auth-login keys that user confirmed, in order. */
    public synchronized List<String> grants(int userId) {
        return owned(grants, userId).stream().map(r -> r[2]).toList();
    }

    /** Everything sent to log/upload so far, as text. */
    public synchronized String uploadedLogs() {
        StringBuilder all = new StringBuilder();
        for (ByteArrayOutputStream log : logs.values()) all.append(log.toString(StandardCharsets.UTF_8));
        return all.toString();
    }

    private void load(Path seed) throws IOException {
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) row(line);
        }
    }

    /** Tests: adds seed rows to the running state (points, config and unlock rows replace the old one). */
    public synchronized void seed(String... rows) throws IOException {
        for (String line : rows) row(line);
    }

    private void row(String line) throws IOException {
        String[] r = line.split("\t", -1);
        switch (r[0]) {
            case "user" -> {
                User u = new User();
                u.id = Integer.parseInt(r[1]);
                u.mobile = r[2];
                u.password = dash(r[3]) ? null : r[3];
                u.nickname = r[4];
                u.picUrl = dash(r[5]) ? "" : r[5];
                u.sid = dash(r[6]) ? null : r[6];
                users.put(u.id, u);
                nextUserId = Math.max(nextUserId, u.id + 1);
            }
            case "device" -> devices.computeIfAbsent(Integer.parseInt(r[1]), k -> new HashSet<>()).add(r[2]);
            case "wechat" -> {
                wxOwner.put(r[1], Integer.parseInt(r[2]));
                wxNick.put(r[1], r[3]);
            }
            case "points" -> points.put(Integer.parseInt(r[1]), r);
            case "coupon" -> coupons.add(r);
            case "qbank" -> qbank.add(r);
            case "config" -> config.put(r[1], r[2]);
            case "banner" -> banners.add(r);
            case "notice" -> notices.add(r);
            case "unlock" -> unlocked.put(Integer.parseInt(r[1]), Boolean.parseBoolean(r[2]));
            default -> throw new IOException("unknown seed row: " + line);
        }
    }

    private static boolean dash(String s) {
        return s.isEmpty() || s.equals("-");
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8), p);
        }
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        if (path.startsWith("static/") && avatar != null) {
            send(ex, 200, "image/png", Files.readAllBytes(avatar));
            return;
        }
        int status = 200;
        String out;
        try {
            out = reply(0, "", route(path, p, header(ex, "token"), header(ex, "deviceId"), body));
        } catch (Fail f) {
            if (f.code == 404) status = 404;
            out = reply(f.code, f.getMessage(), f.data);
        } catch (RuntimeException e) {
            out = reply(400, "参数错误", null);
        }
        send(ex, status, "application/json; charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String header(HttpExchange ex, String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    private static void parse(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private synchronized Object route(String path, Map<String, String> p, String token, String device, byte[] body) {
        Integer uid = tokens.get(token);
        User me = uid == null ? null : users.get(uid);
        if (LOGIN.contains(path) && me == null) throw new Fail(401, "请先登录", null);
        String phone = p.getOrDefault("phone", "");
        switch (path) {
            case "account/code/send":
                if (!phone.matches("1\\d{10}")) throw new Fail(2, "手机号格式错误", null);
                int scene = num(p, "scene", 11);
                Code last = sent.get(phone + "#" + scene);
                if (last != null && now() - last.at() < RESEND_GAP) {
                    throw new Fail(1, "发送过于频繁，请稍后再试", null);
                }
                issue(phone, scene, num(p, "type", 1) == 2 ? "voice" : "SMS");
                return Map.of();
            case "account/login/code": {
                check(phone, 11, p.get("code"));
                User u = byMobile(phone);
                return login(u == null ? newUser(phone) : u, device, true);
            }
            case "account/login/password": {
                User u = byMobile(phone);
                if (u == null || u.password == null || !u.password.equals(p.get("password"))) {
                    throw new Fail(4, "账号或密码错误", null);
                }
                return login(u, device, true);
            }
            case "account/login/device": {
                check(phone, 12, p.get("code"));
                User u = byMobile(phone);
                if (u == null) throw new Fail(3, "验证码错误", null);
                return login(u, device, false);
            }
            case "account/login/onekey": {
                String m = oneKeyPhone(p.get("token"));
                User u = byMobile(m);
                return login(u == null ? newUser(m) : u, device, false);
            }
            case "account/password/verify":
                if (me == null) throw new Fail(4, "密码错误", null);
                return user(me, token);
            case "account/password/reset": {
                check(phone, 13, p.get("code"));
                User u = byMobile(phone);
                if (u == null) throw new Fail(6, "该手机号未注册", null);
                u.password = p.get("password");
                return Map.of();
            }
            case "account/logout":
                tokens.remove(token);
                return Map.of();
            case "account/cancel":
                delete(me.id);
                return Map.of();
            case "account/sid":
                return obj("sid", sid(me));
            case "account/user-info":
                return user(me, token);
            case "account/wechat/state": {
                String openId = openIdOf(me.id);
                return obj("bound", openId != null, "nickName", openId == null ? null : wxNick.get(openId));
            }
            case "account/wechat/bind": {
                String openId = openId(p.get("wxCode"));
                int owner = wxOwner.getOrDefault(openId, 0);
                if (owner != 0 && owner != me.id) {
                    return obj("result", "taken", "otherNickName", users.get(owner).nickname,
                            "wxNickName", wxNick.getOrDefault(openId, "微信用户"));
                }
                bind(openId, me.id);
                return obj("result", "bound");
            }
            case "account/wechat/rebind":
                bind(openId(p.get("wxCode")), me.id);
                return user(me, token);
            case "account/auth-login/confirm":
                grants.add(new String[]{"grant", String.valueOf(me.id), p.getOrDefault("authKey", "")});
                return Map.of();
            case "points/sign-info": {
                String[] r = pointsOf(me.id);
                return obj("signState", dash(r[3]) ? 0 : Integer.parseInt(r[3]),
                        "integral", Integer.parseInt(r[2]), "canReSignaMonthNum", Integer.parseInt(r[4]));
            }
            case "points/balance": {
                String[] r = pointsOf(me.id);
                return obj("amount", Float.parseFloat(r[5]), "getState", Integer.parseInt(r[6]),
                        "lastMonthAmount", Float.parseFloat(r[7]));
            }
            case "points/coupons": {
                long since = Long.parseLong(p.getOrDefault("since", "0"));
                List<Object> list = new ArrayList<>();
                boolean hasNew = false;
                for (String[] r : owned(coupons, me.id)) {
                    list.add(obj("id", Long.parseLong(r[2]), "title", r[3]));
                    hasNew |= Long.parseLong(r[4]) > since;
                }
                return obj("count", list.size(), "hasNew", hasNew, "list", list);
            }
            case "qbank/home-counts": {
                String module = p.getOrDefault("moduleId", "");
                return obj("errorTotalNum", items(me.id, module, "wrong").size(),
                        "collectTotalNum", items(me.id, module, "collect").size(),
                        "recordCount", items(me.id, module, "record").size());
            }
            case "qbank/list":
                return items(me.id, p.getOrDefault("mId", ""), p.getOrDefault("kind", ""));
            case "config/online":
                return config;
            case "posters/banner": {
                List<Object> list = new ArrayList<>();
                for (String[] r : banners) {
                    if (r[1].equals(p.get("type"))) list.add(obj("image", dash(r[2]) ? "" : r[2], "title", r[3], "link", r[4]));
                }
                return list;
            }
            case "posters/notices": {
                List<String[]> sorted = new ArrayList<>(notices);
                sorted.sort(Comparator.comparingLong((String[] r) -> Long.parseLong(r[3])).reversed());
                List<Object> list = new ArrayList<>();
                for (String[] r : sorted) list.add(obj("id", Long.parseLong(r[1]), "title", r[2]));
                return list;
            }
            case "unlock/state":
                return obj("unlocked", unlocked.getOrDefault(me.id, false));
            case "feedback": {
                String content = p.getOrDefault("content", "").trim();
                if (content.isEmpty()) throw new Fail(5, "反馈内容不能为空", null);
                feedback.add(new String[]{"feedback", uid == null ? "0" : uid.toString(), content, p.getOrDefault("contact", "")});
                return Map.of();
            }
            case "log/upload":
                logs.computeIfAbsent(device, k -> new ByteArrayOutputStream()).writeBytes(body);
                return obj("bytes", body.length);
            case "stub/last-code":
                return obj("code", lastCode(phone, num(p, "scene", 11)));
            default:
                throw new Fail(404, "接口不存在", null);
        }
    }

    private static int num(Map<String, String> p, String key, int fallback) {
        String v = p.get(key);
        return v == null || v.isEmpty() ? fallback : Integer.parseInt(v);
    }

    private void issue(String phone, int scene, String how) {
        Code c = new Code(String.format("%06d", random.nextInt(1_000_000)), now());
        codes.put(phone + "#" + scene, c);
        sent.put(phone + "#" + scene, c);
        System.out.println("[code] " + phone + " scene " + scene + " " + how + ": " + c.code());
    }

    /** Accepts the usable code of that pair once, within 5 min; else 3 "验证码错误". */
    private void check(String phone, int scene, String code) {
        Code c = codes.get(phone + "#" + scene);
        if (c == null || now() - c.at() > CODE_LIFE || !c.code().equals(code)) {
            throw new Fail(3, "验证码错误", null);
        }
        codes.remove(phone + "#" + scene);
    }

    /** Device rule: a user with known devices logging in from another one gets −4 and a scene-12 code. */
    private Object login(User u, String device, boolean deviceRule) {
        Set<String> known = devices.computeIfAbsent(u.id, k -> new HashSet<>());
        if (deviceRule && !known.isEmpty() && !known.contains(device)) {
            issue(u.mobile, 12, "SMS");
            throw new Fail(-4, "新设备登录，请验证手机号", obj("mobile", u.mobile));
        }
        if (!device.isEmpty()) known.add(device);
        String token = String.format("%016x%016x", random.nextLong(), random.nextLong());
        tokens.put(token, u.id);
        return user(u, token);
    }

    private User byMobile(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    private User newUser(String mobile) {
        User u = new User();
        u.id = nextUserId++;
        u.mobile = mobile;
        u.nickname = "学员" + mobile.substring(Math.max(0, mobile.length() - 4));
        users.put(u.id, u);
        return u;
    }

    private static String oneKeyPhone(String token) {
        try {
            String plain = new String(Base64.getDecoder().decode(token == null ? "" : token), StandardCharsets.UTF_8);
            if (plain.matches("onekey:1\\d{10}")) return plain.substring(7);
        } catch (IllegalArgumentException ignored) {
            // not Base64: falls through to the failure below
        }
        throw new Fail(6, "一键登录失败，请使用其他方式登录", null);
    }

    private void delete(int id) {
        users.remove(id);
        devices.remove(id);
        points.remove(id);
        unlocked.remove(id);
        wxOwner.replaceAll((k, v) -> v == id ? 0 : v);
        String key = String.valueOf(id);
        coupons.removeIf(r -> r[1].equals(key));
        qbank.removeIf(r -> r[1].equals(key));
        grants.removeIf(r -> r[1].equals(key));
        tokens.values().removeIf(v -> v == id);
    }

    private static String openId(String wxCode) {
        if (wxCode == null || wxCode.isEmpty()) throw new Fail(8, "微信授权失败", null);
        return wxCode.startsWith("wx-") ? wxCode.substring(3) : wxCode;
    }

    private String openIdOf(int id) {
        for (Map.Entry<String, Integer> e : wxOwner.entrySet()) if (e.getValue() == id) return e.getKey();
        return null;
    }

    /** Moves the openId to the user; the user's previous WeChat becomes free. */
    private void bind(String openId, int id) {
        wxOwner.replaceAll((k, v) -> v == id ? 0 : v);
        wxOwner.put(openId, id);
        wxNick.putIfAbsent(openId, "微信用户");
    }

    private String[] pointsOf(int id) {
        return points.getOrDefault(id, new String[]{"points", String.valueOf(id), "0", "-", "0", "0", "0", "0"});
    }

    private static List<String[]> owned(List<String[]> rows, int id) {
        List<String[]> out = new ArrayList<>();
        for (String[] r : rows) if (r[1].equals(String.valueOf(id))) out.add(r);
        return out;
    }

    private List<Object> items(int id, String module, String kind) {
        List<Object> out = new ArrayList<>();
        for (String[] r : owned(qbank, id)) {
            if (r[2].equals(module) && r[3].equals(kind)) out.add(obj("id", Long.parseLong(r[4]), "title", r[5]));
        }
        return out;
    }

    private static String sid(User u) {
        return u.sid != null ? u.sid : "S" + u.id;
    }

    /** UserInfoEntity: id, mobile, username, picUrl, token, sid. */
    private static Map<String, Object> user(User u, String token) {
        return obj("id", u.id, "mobile", u.mobile, "username", u.nickname, "picUrl", u.picUrl, "token", token, "sid", sid(u));
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String reply(int code, String message, Object data) {
        return "{\"code\":" + code + ",\"message\":" + json(message) + ",\"data\":" + json(data) + "}";
    }

    /** Tiny JSON writer: null, strings, numbers, booleans, maps and collections. */
    static String json(Object v) {
        if (v == null) return "null";
        if (v instanceof Number || v instanceof Boolean) return String.valueOf(v);
        StringBuilder sb = new StringBuilder();
        if (v instanceof Map<?, ?> m) {
            sb.append('{');
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (sb.length() > 1) sb.append(',');
                sb.append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (v instanceof Collection<?> c) {
            sb.append('[');
            for (Object o : c) {
                if (sb.length() > 1) sb.append(',');
                sb.append(json(o));
            }
            return sb.append(']').toString();
        }
        sb.append('"');
        for (char ch : v.toString().toCharArray()) {
            switch (ch) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                default -> sb.append(ch < 0x20 ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
            }
        }
        return sb.append('"').toString();
    }
}
