// Stands in for the app update server (update.example:6080): checkUpdate by package name, and the
// APK files it was given under /Public/upload/app/<file>.
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public final class UpdateStandIn {
    public static final int PORT = 6080;
    private static final String FILES = "/Public/upload/app/";

    private static final class App { int id, code; String name; File apk; }
    private static final Map<String, App> apps = new HashMap<>();
    private static int nextId = 1;
    private static boolean started;

    private UpdateStandIn() {}

    public static void main(String[] args) {
        start();
        System.out.println("update stand-in on 127.0.0.1:" + PORT);
    }

    public static synchronized void start() {
        if (started) return;
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            s.createContext("/app/Index/checkUpdate", x -> {
                String pack = CloudStandIn.parse(CloudStandIn.read(x), false).get("packName");
                JsonObject o = new JsonObject();
                synchronized (UpdateStandIn.class) {
                    App a = pack == null ? null : apps.get(pack);
                    o.addProperty("id", a == null ? "0" : String.valueOf(a.id));
                    if (a != null) {
                        o.addProperty("avercode", String.valueOf(a.code));
                        o.addProperty("avername", a.name);
                        o.addProperty("averfilename", a.apk.getName());
                    }
                }
                CloudStandIn.send(x, o);
            });
            s.createContext(FILES, x -> {
                String name = x.getRequestURI().getPath().substring(FILES.length());
                File f = null;
                synchronized (UpdateStandIn.class) {
                    for (App a : apps.values()) if (a.apk.getName().equals(name)) f = a.apk;
                }
                if (f == null || !f.isFile()) { x.sendResponseHeaders(404, -1); x.close(); return; }
                x.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                x.sendResponseHeaders(200, f.length());
                try (OutputStream out = x.getResponseBody()) { Files.copy(f.toPath(), out); }
            });
            s.start();
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("update stand-in", e);
        }
    }

    /** Forgets the apps (the server keeps running). */
    public static synchronized void reset() { apps.clear(); nextId = 1; }

    /** Holds apk as the current version of packageName, replacing any earlier one. */
    public static synchronized void put(String packageName, int versionCode, String versionName, File apk) {
        App a = new App();
        a.id = nextId++; a.code = versionCode; a.name = versionName; a.apk = apk;
        apps.put(packageName, a);
    }
}
