// Stands in for the maker's cloud: sign-in, device binding and the /oapi relay that commands routers
// (HTTPS 127.0.0.1:5080), the old cloud HTTP API (127.0.0.1:60680) and its ZeroMQ socket (127.0.0.1:60655).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.zeromq.ZMQ;

public final class CloudStandIn {
    public static final String KEYSTORE = "stubs/cloud.jks", KEYSTORE_PASSWORD = "standin";
    public static final int HTTPS_PORT = 5080, HTTP_PORT = 60680, ZMQ_PORT = 60655;

    private static final class Account { String pw, email; boolean active; int id; }
    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static final Map<String, String> tokens = new HashMap<>();        // token -> user
    private static final Map<String, String> bindings = new LinkedHashMap<>(); // serial -> user
    private static final Map<String, Boolean> online = new HashMap<>();
    private static final List<String> activationMails = new ArrayList<>(), resetMails = new ArrayList<>();
    private static int nextId = 1;
    private static boolean started;

    private CloudStandIn() {}

    public static void main(String[] args) {
        start();
        System.out.println("cloud stand-in on 127.0.0.1:" + HTTPS_PORT + " (https), :" + HTTP_PORT + ", zmq :" + ZMQ_PORT);
    }

    public static synchronized void start() {
        if (started) return;
        try {
            KeyStore ks = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(keystore())) { ks.load(in, KEYSTORE_PASSWORD.toCharArray()); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS"); // the first provider's: SunJSSE fails its setup under a Conscrypt put first (Robolectric)
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", x -> {
                String path = x.getRequestURI().getPath(), body = read(x);
                send(x, path.equals("/oapi") ? oapi(query(x).get("devid"), body) : web(path, parse(body, false), query(x)));
            });
            https.start();
            // plain socket: it reads the old cloud's request targets (/api/services/dev/X?k='v'&...) as they come
            ServerSocket http = new ServerSocket(HTTP_PORT, 50, InetAddress.getByName("127.0.0.1"));
            daemon("cloud-http", () -> { while (true) try (Socket s = http.accept()) { oldHttp(s); } catch (Exception ignored) { } });
            ZMQ.Socket rep = ZMQ.context(1).socket(ZMQ.REP);
            rep.bind("tcp://127.0.0.1:" + ZMQ_PORT);
            daemon("cloud-zmq", () -> {
                while (true) {
                    byte[] m = rep.recv(0);
                    if (m == null) continue;
                    String out;
                    try { out = zmq(new String(m, StandardCharsets.UTF_8)); } catch (RuntimeException e) { out = "{\"code\":1005}"; }
                    rep.send(out.getBytes(StandardCharsets.UTF_8), 0);
                }
            });
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("cloud stand-in", e);
        }
    }

    /** Forgets accounts, tokens, bindings, online flags and mails (the servers keep running). */
    public static synchronized void reset() {
        accounts.clear(); tokens.clear(); bindings.clear(); online.clear();
        activationMails.clear(); resetMails.clear(); nextId = 1;
    }

    // ---- API for tests (passwords in plain text; stored MD5-hashed as the app sends them) ----
    public static synchronized void addAccount(String user, String password, String email, boolean activated) {
        Account a = new Account();
        a.pw = md5(password); a.email = email; a.active = activated; a.id = nextId++;
        accounts.put(user, a);
    }
    public static synchronized boolean isActivated(String user) { Account a = accounts.get(user); return a != null && a.active; }
    /** Binds serial to user (null unbinds). */
    public static synchronized void bind(String serial, String user) { if (user == null) bindings.remove(serial); else bindings.put(serial, user); }
    public static synchronized String boundTo(String serial) { return bindings.get(serial); }
    /** Adds a device or sets its online flag. Unset: the router stand-in's serial is online, others offline. */
    public static synchronized void setOnline(String serial, boolean on) { online.put(serial, on); }
    public static synchronized boolean isOnline(String serial) {
        Boolean b = online.get(serial);
        return b != null ? b : serial != null && serial.equals(routerSerial());
    }
    /** Addresses the activation mails were sent to, in order. */
    public static synchronized List<String> activationMails() { return new ArrayList<>(activationMails); }
    /** Addresses the password reset mails were sent to, in order. */
    public static synchronized List<String> resetMails() { return new ArrayList<>(resetMails); }

    static String routerSerial() { return RouterStandIn.serial; }

    // ---- /web/auth/*, /web/device/* ----
    private static synchronized JsonObject web(String path, Map<String, String> f, Map<String, String> q) {
        String user = f.get("username"), pw = f.get("password"), dev = f.get("devid");
        Account a = user == null ? null : accounts.get(user);
        switch (path) {
            case "/web/auth/register":
                if (empty(user) || empty(pw)) return r(1004, "用户名或密码不能为空");
                if (a != null) return r(1, "用户名已存在");
                String email = f.get("email");
                if (empty(email)) return r(1004, "邮箱不能为空");
                for (Account o : accounts.values()) if (email.equalsIgnoreCase(o.email)) return r(1, "该邮箱已被注册");
                a = new Account();
                a.pw = pw; a.email = email; a.id = nextId++;
                accounts.put(user, a);
                String sn = q.get("devid");
                if (!empty(sn) && !"null".equals(sn) && !bindings.containsKey(sn)) bindings.put(sn, user);
                return r(0, "注册成功，请登录并激活账号");
            case "/web/auth/login":
                if (user == null && f.containsKey("token")) { tokens.remove(f.get("token")); return r(0, "已退出登录"); }
                if (a == null || !a.pw.equals(pw)) return r(1, "用户名不存在或密码错误");
                if (!a.active) return r(2, "账号未激活，请先激活账号");
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, user);
                JsonObject o = r(0, "登录成功");
                o.addProperty("token", token);
                o.addProperty("uid", String.valueOf(a.id));
                o.addProperty("client_secret", md5(token + f.get("client_id")));
                return o;
            case "/web/auth/send_resetmail":
                for (Account o2 : accounts.values())
                    if (o2.email != null && o2.email.equalsIgnoreCase(f.get("email"))) { resetMails.add(o2.email); return r(0, "密码重置邮件已发送"); }
                return r(1, "该邮箱未注册");
            case "/web/auth/send_activate_mail":
                if (a == null || !a.pw.equals(pw)) return r(1, "用户名不存在或密码错误");
                a.active = true;
                activationMails.add(a.email);
                return r(0, "激活邮件已发送");
        }
        String owner = tokens.get(f.get("token"));
        if (owner == null) return r(1000, "认证失败，请重新登录");
        switch (path) {
            case "/web/device/bind_list":
                JsonObject o = r(0, "执行ok");
                com.google.gson.JsonArray list = new com.google.gson.JsonArray();
                for (Map.Entry<String, String> e : bindings.entrySet())
                    if (owner.equals(e.getValue())) {
                        JsonObject d = new JsonObject();
                        d.addProperty("serialNumber", e.getKey());
                        d.addProperty("online", isOnline(e.getKey()) ? "1" : "0");
                        list.add(d);
                    }
                o.add("dev_list", list);
                return o;
            case "/web/device/bind_dev":
                if (empty(dev)) return r(1004, "设备序列号不能为空");
                if (bindings.containsKey(dev) && !owner.equals(bindings.get(dev))) return r(1, "设备已被其他用户绑定");
                bindings.put(dev, owner);
                return r(0, "绑定成功");
            case "/web/device/unbind_dev":
                if (!owner.equals(bindings.get(dev))) return r(1, "该设备未绑定到此账号");
                bindings.remove(dev);
                return r(0, "解绑成功");
        }
        return r(1004, "未知接口");
    }

    // ---- /oapi: {"token","client_type","client_id","timestamp","method","params"} ----
    private static JsonObject oapi(String devid, String body) {
        JsonObject req;
        try { req = JsonParser.parseString(body).getAsJsonObject(); } catch (RuntimeException e) { return r(1005, "数据格式非json"); }
        synchronized (CloudStandIn.class) {
            String owner = tokens.get(str(req.get("token")));
            if (owner == null) return r(1000, "认证失败，请重新登录");
            if (!owner.equals(bindings.get(devid))) return r(1002, "没有权限，设备未绑定到此账号");
            if (!isOnline(devid)) return r(1006, "设备不在线");
        }
        try { return command(devid, str(req.get("method")), req.get("params")); }
        catch (RuntimeException e) { return r(1006, "设备接口调用失败(不在线、接口忙、响应超时)"); }
    }

    private static final Map<String, String[]> PATHS = new HashMap<>();
    static {
        PATHS.put("wifi_config", new String[] {"/api/ntwk/getwlanconf", "/api/ntwk/setwlanconf"});
        PATHS.put("wifi_power", new String[] {"/api/ntwk/getrfpower", "/api/ntwk/setrfpower"});
        PATHS.put("wifi_wlsch", new String[] {"/api/ntwk/getwifiwlsch", "/api/ntwk/setwifiwlsch"});
        PATHS.put("wanBandWidth", new String[] {"/api/ntwk/getWanBandWidth", "/api/ntwk/setWanBandWidth"});
        PATHS.put("blsch", new String[] {"/api/system/getLcdblsch", "/api/system/setLcdblsch"});
        PATHS.put("guest_wifi", new String[] {"/api/ntwk/getwlguest", "/api/ntwk/setwlguest"});
    }
    private static final Pattern API = Pattern.compile("api_(?:ntwk|system)_(get|set)_(\\w+)");

    /** Performs method on the device: relays it to the router stand-in; {code,msg,app_data}. */
    private static JsonObject command(String devid, String method, JsonElement params) {
        if (!devid.equals(routerSerial())) return r(1006, "设备接口调用失败(不在线、接口忙、响应超时)");
        if (method == null) return r(1004, "参数缺失或不合法");
        JsonObject p = params != null && params.isJsonObject() ? params.getAsJsonObject() : new JsonObject();
        switch (method) {
            case "api_system_reboot": case "api_system_reset":
                JsonObject cmd = new JsonObject();
                cmd.addProperty("action", method.substring(11));
                return post("/api/system/cmd", cmd, new JsonObject());
            case "api_user_client": return get("/api/ntwk/getNetworkInfo");
            case "api_user_conf_cli": return post("/api/ntwk/setNetworkInfo", p, p);
        }
        Matcher m = API.matcher(method);
        String[] path = m.matches() ? PATHS.get(m.group(2)) : null;
        if (path == null) return r(1004, "未知命令: " + method);
        if (m.group(1).equals("get")) return get(path[0]);
        JsonObject set = post(path[1], p, null);
        return set.get("code").getAsInt() != 0 ? set : get(path[0]);   // app_data: the settings read back
    }

    private static JsonObject get(String path) {
        JsonElement e = JsonParser.parseString(RouterStandIn.call("GET", path, ""));
        if (e.isJsonObject() && e.getAsJsonObject().has("code")) return fail(e.getAsJsonObject());
        JsonObject o = r(0, "执行ok");
        o.add("app_data", e);
        return o;
    }

    private static JsonObject post(String path, JsonObject body, JsonObject data) {
        JsonObject e = JsonParser.parseString(RouterStandIn.call("POST", path, body.toString())).getAsJsonObject();
        if (e.has("code") && e.get("code").getAsInt() != 0) return fail(e);
        JsonObject o = r(0, "执行ok");
        if (data != null) o.add("app_data", data);
        return o;
    }

    private static JsonObject fail(JsonObject router) {
        int c = router.get("code").getAsInt();
        return r(c == 0 ? 1006 : c, router.has("msg") ? str(router.get("msg")) : "设备接口调用失败");
    }

    // ---- ZeroMQ: {"type","cmd","devid","times","data"} -> {"code":int} ----
    private static String zmq(String msg) {
        JsonObject q = JsonParser.parseString(msg).getAsJsonObject();
        String dev = str(q.get("devid"));
        if (dev == null || !isOnline(dev)) return "{\"code\":1006}";
        return "{\"code\":" + command(dev, str(q.get("cmd")), q.get("data")).get("code").getAsInt() + "}";
    }

    // ---- old cloud HTTP: /api/services/dev/<name>?k='v'&... ----
    private static synchronized String old(String name, Map<String, String> q) {
        String user = q.get("username"), sn = q.get("sn");
        Account a = user == null ? null : accounts.get(user);
        boolean ok = a != null && q.get("password") != null && (a.pw.equals(q.get("password")) || a.pw.equals(md5(q.get("password"))));
        JsonObject body = new JsonObject(), o = new JsonObject();
        body.add(name + "Response", o);
        switch (name) {
            case "getInfo":
                if (!ok) { o.addProperty("return", "1"); break; }
                StringBuilder sb = new StringBuilder();
                int i = 1;
                for (Map.Entry<String, String> e : bindings.entrySet())
                    if (user.equals(e.getValue()))
                        sb.append("{id:").append(i++).append(",userid:").append(user).append(",serialNumber:")
                          .append(e.getKey()).append(",isOnline:").append(isOnline(e.getKey()) ? 1 : 0).append('}');
                o.addProperty("return", sb.toString());
                break;
            case "Updateuserid":
                int c = !ok ? 3 : empty(sn) ? 4 : bindings.containsKey(sn) && !user.equals(bindings.get(sn)) ? 2 : 0;
                if (c == 0) bindings.put(sn, user);
                o.addProperty("return", c);
                break;
            case "Deleteuserid":
                c = !ok ? 3 : !user.equals(bindings.get(sn)) ? 2 : 0;
                if (c == 0) bindings.remove(sn);
                o.addProperty("return", c);
                break;
            case "Getusername":
                if (bindings.containsKey(sn)) o.addProperty("return", bindings.get(sn));
                else { JsonObject nil = new JsonObject(); nil.addProperty("@nil", "true"); o.add("return", nil); }
                break;
            case "Updatep":   // new password, plain; answers 1 (no "0" anywhere) unless sn is bound to user
                if (a == null || empty(q.get("password")) || !user.equals(bindings.get(sn))) o.addProperty("return", 1);
                else { a.pw = md5(q.get("password")); o.addProperty("return", 0); }
                break;
            default:
                o.addProperty("return", -1);
        }
        return body.toString();
    }

    private static void oldHttp(Socket s) throws java.io.IOException {
        s.setSoTimeout(5000);
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
        String line = in.readLine();
        if (line == null) return;
        for (String h = line; h != null && !h.isEmpty(); ) h = in.readLine();
        String target = line.split(" ")[1];
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        byte[] b = old(path.substring(path.lastIndexOf('/') + 1), parse(q < 0 ? null : target.substring(q + 1), true))
                .getBytes(StandardCharsets.UTF_8);
        OutputStream out = s.getOutputStream();
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: " + b.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(b);
        out.flush();
    }

    // ---- helpers ----
    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    static File keystore() {
        File f = new File(KEYSTORE);
        if (f.exists()) return f;
        try {   // target/test-classes -> project root
            File root = new File(CloudStandIn.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; root != null; root = root.getParentFile()) if (new File(root, KEYSTORE).exists()) return new File(root, KEYSTORE);
        } catch (Exception ignored) { }
        return f;
    }

    private static JsonObject r(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    private static boolean empty(String s) { return s == null || s.isEmpty(); }

    private static String str(JsonElement e) { return e == null || e.isJsonNull() ? null : e.getAsString(); }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static String read(HttpExchange x) throws java.io.IOException {
        try (InputStream in = x.getRequestBody()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }

    static void send(HttpExchange x, Object body) throws java.io.IOException {
        byte[] b = body.toString().getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.sendResponseHeaders(200, b.length);
        try (OutputStream out = x.getResponseBody()) { out.write(b); }
    }

    static Map<String, String> query(HttpExchange x) { return parse(x.getRequestURI().getRawQuery(), true); }

    /** Decodes k=v&... (UTF-8); quoted drops the single quotes the old cloud wraps values in. */
    static Map<String, String> parse(String s, boolean quoted) {
        Map<String, String> m = new HashMap<>();
        if (s == null) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i < 0) continue;
            String v = URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8);
            if (quoted && v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) v = v.substring(1, v.length() - 1);
            m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), v);
        }
        return m;
    }
}
