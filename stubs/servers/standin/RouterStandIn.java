/*
 * Serves an in-memory imitation of the router's pages and JSON API, either over the JDK HTTP
 * server or through call(); both go through the synchronized handle(), which reads and changes
 * static state shared by the whole JVM, while reset() and factory() put that state back.
 */
package standin;

// Stand-in for the home Wi-Fi router (a device these machines lack): its HTTP API on the phone's
// gateway, http://127.0.0.1:80. All state is in memory; the USB disk is a folder (partitions = subfolders).

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RouterStandIn {
    public static final String DEFAULT_PASSWORD = "admin1234"; // WizardActivity.java:257 tells the user so after a skip
    public static final String DEFAULT_SERIAL = "RT0000000001";
    public static volatile boolean setUp, loggedIn;
    public static volatile String password, serial;
    public static volatile File usbRoot;

    private static final Gson G = new GsonBuilder().disableHtmlEscaping().create();
    private static final String GUIDE = "/pub/guide/guide.html", WIZ = "/wizard/guide.html", LOGIN = "/pub/login/login.html";
    private static JsonObject wan, wifi, power, sched, lcd, band, guest;
    private static List<JsonObject> terms;
    private static JsonArray scan;
    private static File ownUsb;
    private static HttpServer server;

    private record Reply(int status, String type, byte[] body, String location) {}

    static {
        reset();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> rm(ownUsb)));
    }

    private RouterStandIn() {}

    /** Starts the HTTP server once per JVM (daemon threads); later calls do nothing. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            s.createContext("/", RouterStandIn::serve);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "router-standin");
                t.setDaemon(true);
                return t;
            }));
            Thread t = new Thread(s::start); // the dispatcher thread inherits daemon status
            t.setDaemon(true);
            t.start();
            t.join();
            server = s;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("router stand-in cannot listen on 127.0.0.1:80", e);
        }
    }

    /** Back to a new router: defaults, not set up, logged out, a fresh USB folder. */
    public static synchronized void reset() {
        if (ownUsb != null && ownUsb.equals(usbRoot)) rm(ownUsb);
        serial = DEFAULT_SERIAL;
        factory();
        try {
            ownUsb = usbRoot = Files.createTempDirectory("router-usb").toFile();
            new File(usbRoot, "sda1/docs").mkdirs();
            Files.writeString(new File(usbRoot, "sda1/readme.txt").toPath(), "USB disk\n");
            Files.writeString(new File(usbRoot, "sda1/docs/notes.txt").toPath(), "notes\n");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("router stand-in on http://127.0.0.1:80, USB folder " + usbRoot);
        Thread.currentThread().join();
    }

    /** What the HTTP endpoint answers for this request, without the session check (for the cloud's relay). */
    public static String call(String method, String pathAndQuery, String body) {
        Reply r = handle(method, pathAndQuery, body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8), false);
        return new String(r.body, StandardCharsets.UTF_8);
    }

    private static void factory() { // factory settings; the serial and the USB disk stay
        setUp = false;
        loggedIn = false;
        password = DEFAULT_PASSWORD;
        String ssid = "Router_" + serial.substring(Math.max(0, serial.length() - 4));
        wan = o("type", 1, "opMode", 0, "ipaddr", "", "netmask", "", "gateway", "", "dnsMode", 0, "dns1", "0.0.0.0",
                "dns2", "0.0.0.0", "fixedIpMtuSize", 1500, "dhcpMtuSize", 1500, "pppMtuSize", 1492, "pppoeName", "",
                "pppoePass", "", "macCloneEnabled", 0, "cloneMac", "");
        wifi = o("config2g", o("enabled", true, "ssid", ssid, "channel", 0, "enctype", 0, "key", ""),
                "config5g", o("enabled", true, "ssid", ssid + "_5G", "channel", 0, "enctype", 0, "key", ""));
        power = o("PowerMode", 0, "opMode", 1);
        sched = o("enabled", 0, "startTime", "1:0", "endTime", "6:0");
        lcd = o("mode", 0, "blctrl", 1, "fhour", 22, "fmin", 0, "thour", 7, "tmin", 0);
        band = o("auto", 1, "bandWidth", 0);
        guest = o("enabled", 0, "onekeyEnable", 0, "enctype", 0, "ssid", ssid + "_Guest", "password", "");
        terms = new ArrayList<>(List.of(
                term("192.168.9.100", "AC:F7:F3:10:00:01", "Xiaomi", "我的手机", 1, 0, 5400, 1, 0, 100),
                term("192.168.9.101", "F0:DB:E2:10:00:02", "Apple", "iPad", 0, 1, 7200, 1, 1, 50),
                term("192.168.9.102", "00:E0:4C:10:00:03", "other", "书房电脑", 0, 2, 86400, 1, 0, 100),
                term("192.168.9.104", "00:9A:CD:10:00:04", "Huawei", "", 0, 0, 0, 0, 0, 100),
                term("192.168.9.105", "5C:0A:5B:10:00:05", "Samsung", "客厅平板", 0, 1, 600, 2, 0, 100)));
        scan = new JsonArray();
        scan.add(ap(1, "C8:E7:D8:20:00:01", "Neighbor_Home", "WPA-PSK/WPA2-PSK", 6, 82));
        scan.add(ap(2, "C8:E7:D8:20:00:02", "Cafe_Free", "no", 11, 61));
        scan.add(ap(4, "C8:E7:D8:20:00:04", "Office_WEP", "WEP", 1, 45));
        scan.add(ap(5, "C8:E7:D8:20:00:05", "Shop_WPA2", "WPA2-PSK", 9, 30));
    }

    private static JsonObject term(String ip, String mac, String type, String comment, int local, int conn,
                                   int up, int status, int limit, int per) {
        return o("ipAddr", ip, "macAddr", mac, "devType", type, "comment", comment, "local", local, "connectType", conn,
                "upTime", up, "status", status, "limitEnable", limit, "speedPer", per);
    }

    private static JsonObject ap(int id, String bssid, String ssid, String enc, int ch, int signal) {
        return o("selectId", id, "wlan", 0, "bssid", bssid, "ssid", ssid, "encrypt", enc, "wpaAuth", 2,
                "wpaTkipAes", 2, "wpa2TkipAes", 2, "channel", ch, "signal", signal);
    }

    private static void serve(HttpExchange x) throws IOException {
        try {
            byte[] in = x.getRequestBody().readAllBytes();
            String q = x.getRequestURI().getRawQuery();
            Reply r = handle(x.getRequestMethod(), x.getRequestURI().getRawPath() + (q == null ? "" : "?" + q), in, true);
            if (r.location != null) x.getResponseHeaders().set("Location", r.location);
            x.getResponseHeaders().set("Content-Type", r.type);
            x.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
            if (r.body.length > 0) x.getResponseBody().write(r.body);
        } finally {
            x.close();
        }
    }

    private static synchronized Reply handle(String method, String pq, byte[] raw, boolean http) {
        int qi = pq.indexOf('?');
        String path = dec(qi < 0 ? pq : pq.substring(0, qi)), q = qi < 0 ? "" : pq.substring(qi + 1);
        boolean post = "POST".equalsIgnoreCase(method);
        switch (path) { // pages: until set up, the final URL holds both guide paths the callers look for
            case "/": return redirect(setUp ? LOGIN : GUIDE);
            case GUIDE: return redirect(setUp ? LOGIN : WIZ + "?from=" + GUIDE);
            case WIZ: return setUp ? redirect(LOGIN) : page("WIRELESS ROUTER", "设置向导");
            case LOGIN: return page("WIRELESS Healther ROUTER", "登录");
            default:
        }
        if (!path.startsWith("/api/") && !path.startsWith("/boafrm/")) return usbFile(path);
        boolean settings = path.startsWith("/api/ntwk/") || path.startsWith("/api/app/")
                || path.equals("/api/system/cmd") || path.endsWith("Lcdblsch");
        if (http && settings && !setUp) return err(post, -2); // a router not set up wants its wizard first
        if (http && settings && !loggedIn) return err(post, -3);
        try {
            JsonObject b = path.startsWith("/boafrm/") ? null : body(raw);
            switch (path) {
                case "/api/system/sysinfo": return json(setUp ? o("sn", serial) : o("code", -2));
                case "/api/system/login": {
                    boolean good = password.equals(str(b, "password")) && (!b.has("username") || "admin".equals(str(b, "username")));
                    if (good) loggedIn = true;
                    return good ? ok() : err(true, 3);
                }
                case "/api/system/logout": loggedIn = false; return ok();
                case "/api/system/cmd":
                    switch (str(b, "action")) {
                        // A reboot here only ends the login and answers at once, with no restart
                        // and no time offline as a real router would have.
                        case "reboot": loggedIn = false; return ok();
                        case "reset": factory(); return ok();
                        case "initall": return ok();
                        default: return err(true, 1);
                    }
                case "/api/system/getLcdblsch": return json(lcd);
                case "/api/system/setLcdblsch": merge(lcd, b); return ok();
                case "/api/wizard/wizard": return wizard(b);
                case "/api/wizard/diag":
                    return "wifi".equals(param(q, "action")) ? json(o("wifiSsid", c("config2g").get("ssid"))) : err(post, 1);
                case "/api/wizard/getRepeater": return json(o("wlan", scan));
                case "/api/wizard/setRepeater":
                    for (JsonElement e : scan)
                        if (e.getAsJsonObject().get("bssid").getAsString().equalsIgnoreCase(str(b, "bssid"))) {
                            wan.addProperty("opMode", 2);
                            return ok();
                        }
                    return err(true, 3, "请重新扫描"); // not in the scan: the app says "请重新刷新"
                case "/api/ntwk/getNetworkInfo": {
                    JsonArray a = new JsonArray();
                    for (int i = 0; i < terms.size(); i++) {
                        JsonObject u = o("id", i); // the app addresses a terminal by its list position
                        terms.get(i).entrySet().forEach(e -> u.add(e.getKey(), e.getValue()));
                        a.add(u);
                    }
                    return json(o("user", a));
                }
                case "/api/ntwk/setNetworkInfo": return terminal(b);
                case "/api/ntwk/getWantcpipInfo": return json(wan);
                case "/api/ntwk/setWantcpipInfo": // a cloned MAC sent without ':' is kept as the pages show it
                    merge(wan, b);
                    String mac = str(wan, "cloneMac");
                    if (mac.matches("\\p{XDigit}{12}")) wan.addProperty("cloneMac", mac.replaceAll("(..)(?!$)", "$1:"));
                    return ok();
                case "/api/ntwk/getwlanconf": return json(wifi);
                case "/api/ntwk/setwlanconf":
                    for (String k : new String[]{"config2g", "config5g"})
                        if (b.has(k)) merge(c(k), b.getAsJsonObject(k));
                    return ok();
                case "/api/ntwk/getrfpower": return json(power);
                case "/api/ntwk/setrfpower": merge(power, b); return ok();
                case "/api/ntwk/getwifiwlsch": return json(sched);
                case "/api/ntwk/setwifiwlsch": merge(sched, b); return ok();
                case "/api/ntwk/getWanBandWidth": return json(band);
                case "/api/ntwk/setWanBandWidth":
                    band.addProperty("bandWidth", num(b.get("bandWidth")));
                    band.addProperty("auto", b.has("auto") ? num(b.get("auto")) : band.get("bandWidth").getAsLong() == 0 ? 1 : 0);
                    return ok();
                case "/api/ntwk/getwlguest": return json(guest);
                case "/api/ntwk/setwlguest": merge(guest, b); return ok();
                case "/api/app/disk_info": {
                    File[] parts = usbRoot == null ? null : usbRoot.listFiles(File::isDirectory);
                    if (parts == null || parts.length == 0) return err(false, 5);
                    Arrays.sort(parts);
                    JsonArray a = new JsonArray();
                    for (File p : parts) a.add(o("partName", p.getName(), "totalSize", p.getTotalSpace(), "left", p.getUsableSpace()));
                    return json(o("partLists", a));
                }
                case "/api/app/file_list": {
                    File d = usb(param(q, "path"));
                    File[] fs = d == null ? null : d.listFiles();
                    if (fs == null) return err(false, 3);
                    Arrays.sort(fs, Comparator.comparing((File f) -> !f.isDirectory()).thenComparing(File::getName));
                    JsonArray a = new JsonArray();
                    for (File f : fs) a.add(o("Name", f.getName(), "Type", f.isDirectory() ? 0 : 1, "Size", f.isDirectory() ? 0 : f.length()));
                    return json(o("FileList", a));
                }
                case "/api/app/file": {
                    if (!"delete".equals(param(q, "action"))) return err(true, 1);
                    File f = usb(str(b, "Path") + "/" + str(b, "Name"));
                    if (f == null || !f.exists() || depth(f) < 2) return err(true, 6);
                    rm(f);
                    return ok();
                }
                case "/boafrm/formusbdisk_uploadfile": return upload(usb(param(q, "dest_dir")), raw);
                default: return new Reply(404, "application/json; charset=utf-8", bytes(o("code", -1)), null);
            }
        } catch (RuntimeException | IOException e) {
            return err(post, 1);
        }
    }

    private static Reply wizard(JsonObject b) {
        if (num(b.get("jumpWizard")) == 0) {
            if (b.has("wan")) merge(wan, b.getAsJsonObject("wan"));
            if (b.has("wlan")) {
                JsonObject w = b.getAsJsonObject("wlan");
                String ssid = str(w, "ssid"), key = str(w, "key"), pass = str(w, "newPass");
                if (ssid == null || ssid.isEmpty()) return err(true, 1);
                for (String k : new String[]{"config2g", "config5g"}) {
                    JsonObject cf = c(k);
                    cf.addProperty("enabled", true);
                    cf.addProperty("ssid", k.equals("config5g") ? ssid + "_5G" : ssid);
                    cf.addProperty("key", key == null ? "" : key);
                    cf.addProperty("enctype", key == null || key.isEmpty() ? 0 : 6);
                }
                if (w.has("samekey") && num(w.get("samekey")) == 1 && key != null && !key.isEmpty()) password = key;
                else if (pass != null && !pass.isEmpty()) password = pass;
                boolean on = w.has("cltDisabled") && num(w.get("cltDisabled")) == 0;
                guest.addProperty("enabled", on ? 1 : 0);
                if (on && str(w, "cltSsid") != null && !str(w, "cltSsid").isEmpty()) guest.addProperty("ssid", str(w, "cltSsid"));
            }
        }
        setUp = true; // jumpWizard 1 skips: the router counts as set up with the settings it has
        return ok();
    }

    private static Reply terminal(JsonObject b) { // DirectPostTermParamBean: id, action, value, bandWidthPer
        int id = (int) num(b.get("id")), action = (int) num(b.get("action"));
        if (id < 0 || id >= terms.size()) return err(true, 1);
        JsonObject t = terms.get(id);
        switch (action) {
            case 0 -> { // only an offline terminal can be deleted
                if (t.get("status").getAsInt() != 0) return err(true, 1);
                terms.remove(id);
            }
            case 1 -> { // 1 allow, 2 block
                long v = num(b.get("value"));
                if (v != 1 && v != 2) return err(true, 1);
                t.addProperty("status", v);
            }
            case 2 -> t.addProperty("limitEnable", num(b.get("value")) == 0 ? 0 : 1);
            case 3 -> t.addProperty("speedPer", Math.max(0, Math.min(100, num(b.get("bandWidthPer")))));
            case 4 -> t.addProperty("comment", b.get("value").getAsString());
            default -> { return err(true, 1); }
        }
        return ok();
    }

    private static Reply upload(File dir, byte[] b) throws IOException { // multipart/form-data, one file part
        if (dir == null || !dir.isDirectory() || depth(dir) < 1) return err(true, 6);
        int eol = find(b, "\r\n".getBytes(), 0);
        if (eol < 0) return err(true, 1);
        byte[] delim = ("\r\n" + new String(b, 0, eol, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1);
        for (int start = eol + 2; ; ) {
            int he = find(b, "\r\n\r\n".getBytes(), start), end = he < 0 ? -1 : find(b, delim, he + 4);
            if (end < 0) return err(true, 1);
            Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(new String(b, start, he - start, StandardCharsets.UTF_8));
            if (m.find()) {
                String name = m.group(1).replaceAll(".*[/\\\\]", "");
                if (name.isEmpty() || name.equals("..") || name.equals(".")) return err(true, 1);
                Files.write(new File(dir, name).toPath(), Arrays.copyOfRange(b, he + 4, end));
                return ok();
            }
            start = end + delim.length + 2;
        }
    }

    private static Reply usbFile(String path) {
        File f = usb(path);
        if (f == null || !f.isFile() || depth(f) < 2) return new Reply(404, "text/plain", "not found".getBytes(), null);
        try {
            return new Reply(200, "application/octet-stream", Files.readAllBytes(f.toPath()), null);
        } catch (IOException e) {
            return new Reply(500, "text/plain", new byte[0], null);
        }
    }

    /** A path under the USB folder ("/sda1/dir/x"), or null outside it or with no USB folder. */
    private static File usb(String p) {
        if (usbRoot == null || p == null) return null;
        Path root = usbRoot.toPath().toAbsolutePath().normalize(), f = root.resolve(p.replaceAll("^[/\\\\]+", "")).normalize();
        return f.startsWith(root) ? f.toFile() : null;
    }

    private static int depth(File f) { // 1 = a partition, 2 and more = inside one
        Path root = usbRoot.toPath().toAbsolutePath().normalize(), p = f.toPath().toAbsolutePath().normalize();
        return p.startsWith(root) ? p.getNameCount() - root.getNameCount() : -1;
    }

    private static void rm(File f) {
        File[] kids = f == null ? null : f.listFiles();
        if (kids != null) for (File k : kids) rm(k);
        if (f != null) f.delete();
    }

    private static int find(byte[] b, byte[] n, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - n.length; i++) {
            for (int j = 0; j < n.length; j++) if (b[i + j] != n[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Copies the known keys of src into target, keeping each key's JSON type (boolean, number, string). */
    private static void merge(JsonObject target, JsonObject src) {
        for (Map.Entry<String, JsonElement> e : src.entrySet()) {
            JsonElement old = target.get(e.getKey()), v = e.getValue();
            if (old == null || !old.isJsonPrimitive() || !v.isJsonPrimitive()) continue;
            JsonPrimitive was = old.getAsJsonPrimitive(), p = v.getAsJsonPrimitive();
            target.add(e.getKey(), was.isBoolean() ? new JsonPrimitive(p.isBoolean() ? p.getAsBoolean()
                    : p.isNumber() ? p.getAsDouble() != 0 : "true".equalsIgnoreCase(p.getAsString()) || "1".equals(p.getAsString()))
                    : was.isNumber() ? new JsonPrimitive(num(p)) : new JsonPrimitive(p.getAsString()));
        }
    }

    private static long num(JsonElement e) {
        JsonPrimitive p = e.getAsJsonPrimitive();
        return p.isBoolean() ? (p.getAsBoolean() ? 1 : 0) : p.getAsBigDecimal().longValue();
    }

    private static JsonObject c(String band) {
        return wifi.getAsJsonObject(band);
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject body(byte[] raw) {
        String s = new String(raw, StandardCharsets.UTF_8).trim();
        return s.isEmpty() ? new JsonObject() : JsonParser.parseString(s).getAsJsonObject();
    }

    private static String param(String q, String k) { // the app sends one parameter, unencoded: take the rest
        int i = ("&" + q).indexOf("&" + k + "=");
        return i < 0 ? null : dec(q.substring(i + k.length() + 1));
    }

    private static String dec(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            j.add((String) kv[i], kv[i + 1] instanceof JsonElement e ? e : G.toJsonTree(kv[i + 1]));
        return j;
    }

    private static byte[] bytes(JsonElement e) {
        return G.toJson(e).getBytes(StandardCharsets.UTF_8);
    }

    private static Reply json(JsonElement e) {
        return new Reply(200, "application/json; charset=utf-8", bytes(e), null);
    }

    private static Reply ok() {
        return json(o("code", 0, "msg", "ok"));
    }

    private static Reply err(boolean post, int code) {
        return err(post, code, switch (code) {
            case -3 -> "登录超时，请重新登录";
            case -2 -> "路由器尚未设置";
            case 3 -> "密码错误";
            case 5 -> "没有USB设备";
            case 6 -> "路径不存在";
            default -> "参数错误";
        });
    }

    private static Reply err(boolean post, int code, String msg) { // POST replies need "msg" (DirectPostRetBean.from)
        return json(post ? o("code", code, "msg", msg) : o("code", code));
    }

    private static Reply redirect(String to) {
        return new Reply(302, "text/html; charset=utf-8", new byte[0], to);
    }

    private static Reply page(String title, String text) {
        return new Reply(200, "text/html; charset=utf-8", ("<html><head><title>" + title + "</title></head><body>"
                + text + "</body></html>").getBytes(StandardCharsets.UTF_8), null);
    }
}
