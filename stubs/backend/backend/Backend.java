// Stand-in for the app's backend (api.adassistant.example, api.adhelper.example,
// api.mediaplatform.example), used by the tests and the start command.
// Keeps all data in memory; serves HTTP on port 80 and HTTPS on port 443.
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {
    static final String PREFIX = "/mediaAide/v1/";
    static final String FILES = "http://api.mediaplatform.example/files/";
    static final List<String> AUTHED = List.of("task/getTasknum", "task/getTaskListWait",
            "task/getTaskListIng", "task/getTaskListEd", "task/setStaffStatus", "task/getTaskDetail",
            "task/getDisplayPlan", "task/getFails", "picture/submitError", "picture/submitPatrolImage",
            "picture/deleteFile", "Task/fastPosition", "picture/upload");
    static final List<String> FAILS = List.of("画面损坏", "屏幕黑屏", "无法进入", "广告位被遮挡");
    static final Set<Integer> OFFLINE = Set.of(5082);
    // The two plans every display carries: id prefix, order_id, order_name, type_name, require, file, material_type.
    static final String[][] PLANS = {{"A", "1", "春季促销", "品牌", "近景/远景（带报头）", "material.png", "image"},
            {"B", "2", "新品发布", "视频", "全景", "material.mp4", "video"}};
    // Stand-in for a video: just an MP4 "ftyp" box, not a playable clip.
    static final byte[] MP4 = "\0\0\0\u0018ftypisom\0\0\u0002\0isommp41".getBytes(ISO_8859_1);
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Object LOCK = new Object();

    static HttpServer http;
    static HttpsServer https;
    static ExecutorService pool;

    static List<User> users;
    static Map<Integer, Task> tasks;
    static Map<String, Integer> tokens;
    static Map<String, byte[]> files;
    static int versionCode;
    static String versionName;
    static int seq;

    static class User {
        int id;
        String login, password = "123456", name, phone, job = "巡检员", company = "贝罗沃传媒", watermark = "贝罗沃巡检";
    }

    static class Task {
        int id;
        String name, type, alloc, exec, media;
        List<Point> points = new ArrayList<>();
        Map<Integer, Integer> staff = new HashMap<>();
    }

    static class Point {
        Task task;
        int id, displayId, status, userId;
        String name, reason, address;
        List<Plan> plans = new ArrayList<>();
    }

    static class Plan {
        String taskId;
        String[] def;
        List<String[]> images = new ArrayList<>();
    }

    public static synchronized void start() {
        if (http != null) return;
        synchronized (LOCK) {
            if (users == null) seed();
        }
        try {
            pool = Executors.newCachedThreadPool();
            http = HttpServer.create(new InetSocketAddress(80), 0);
            https = HttpsServer.create(new InetSocketAddress(443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            for (HttpServer s : List.of(http, https)) {
                s.createContext("/", Backend::handle);
                s.setExecutor(pool);
                s.start();
            }
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("backend could not start", e);
        }
    }

    public static synchronized void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        if (pool != null) pool.shutdownNow();
        http = null;
        https = null;
        pool = null;
    }

    public static synchronized void reset() {
        synchronized (LOCK) {
            seed();
        }
    }

    public static String login(String username) {
        synchronized (LOCK) {
            if (users == null) seed();
            User u = user(username);
            if (u == null) throw new IllegalArgumentException("no such user: " + username);
            return newToken(u);
        }
    }

    public static void setVersion(int code, String name) {
        synchronized (LOCK) {
            if (users == null) seed();
            versionCode = code;
            versionName = name;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        synchronized (LOCK) {
            for (User u : users) {
                System.out.println("user " + u.login + " / " + u.password + " (" + u.name + ")");
            }
        }
        System.out.println("backend listening on port 80 (http) and 443 (https)");
        Thread.currentThread().join();
    }

    static void seed() {
        users = List.of(user(1, "zhangsan", "张三", "13800000001"), user(2, "lisi", "李四", "13800000002"));
        tasks = new TreeMap<>();
        for (int i = 101; i <= 110; i++) {
            Task t = new Task();
            t.id = i;
            t.name = "阳光小区" + (i - 100) + "期";
            t.type = "巡检";
            long alloc = 1765000000L + (i - 100) * 86400L;
            t.alloc = String.valueOf(alloc);
            t.exec = String.valueOf(alloc + 3 * 86400L);
            t.media = "电梯广告屏";
            for (int k = 1; k <= 3; k++) {
                Point p = new Point();
                p.task = t;
                p.id = i * 10 + k;
                p.displayId = 5000 + p.id - 1000;
                p.name = t.name + " " + k + "号电梯";
                p.userId = k < 3 ? 1 : 2;
                p.status = i == 110 || p.id == 1081 ? 1 : 0;
                for (String[] def : PLANS) {
                    Plan pl = new Plan();
                    pl.taskId = def[0] + p.id;
                    pl.def = def;
                    p.plans.add(pl);
                }
                t.points.add(p);
            }
            t.staff.put(1, i <= 107 ? 0 : i <= 109 ? 1 : 2);
            t.staff.put(2, i <= 109 ? 1 : 2);
            tasks.put(i, t);
        }
        tokens = new HashMap<>();
        files = new HashMap<>();
        files.put("material.png", png());
        files.put("material.mp4", MP4);
        versionCode = 1;
        versionName = "1.0";
        seq = 0;
    }

    static User user(int id, String login, String name, String phone) {
        User u = new User();
        u.id = id;
        u.login = login;
        u.name = name;
        u.phone = phone;
        return u;
    }

    static byte[] png() {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, 0x3366CC);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    static SSLContext sslContext() throws Exception {
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "stubs/backend.p12"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---- HTTP ----

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/files/")) {
                String name = path.substring("/files/".length());
                byte[] data;
                synchronized (LOCK) {
                    data = files.get(name);
                }
                send(ex, data == null ? 404 : 200, data == null ? null : contentType(name), data);
                return;
            }
            if (!path.startsWith(PREFIX)) {
                send(ex, 404, null, null);
                return;
            }
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || !type.startsWith("multipart/")) parseForm(new String(body, UTF_8), params);
            Object out;
            try {
                synchronized (LOCK) {
                    out = dispatch(path.substring(PREFIX.length()), params,
                            ex.getRequestHeaders().getFirst("Authorization"), type, body);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(ex, 500, null, null);
                return;
            }
            if (out == null) {
                send(ex, 404, null, null);
            } else {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data == null || data.length == 0 ? -1 : data.length);
        if (data != null) ex.getResponseBody().write(data);
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    static void parseForm(String s, Map<String, String> params) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq);
            String v = eq < 0 ? "" : kv.substring(eq + 1);
            params.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
        }
    }

    static Object dispatch(String ep, Map<String, String> p, String token, String type, byte[] body) {
        if (ep.equals("login/login")) {
            User u = user(p.get("username"));
            if (u == null || !u.password.equals(p.get("password"))) return res(400, "用户名或密码错误");
            Map<String, Object> r = res(200, "登录成功");
            r.put("data", map("user_id", String.valueOf(u.id), "username", u.name, "phone", u.phone,
                    "job", u.job, "company", u.company, "token", newToken(u), "watermark", u.watermark));
            return r;
        }
        if (ep.equals("version/getVersion")) {
            return ok(map("version_code", versionCode, "version_name", versionName,
                    "url", "http://api.adassistant.example/files/app-" + versionName + ".apk"));
        }
        if (!AUTHED.contains(ep)) return null;
        Integer uid = token == null ? null : tokens.get(token);
        if (uid == null) return res(401, "登录已过期，请重新登录");
        switch (ep) {
            case "task/getTasknum": {
                int[] n = new int[3];
                for (Task t : tasks.values()) {
                    Integer s = t.staff.get(uid);
                    if (s != null) n[s]++;
                }
                return ok(map("wait", n[0], "ing", n[1], "ed", n[2]));
            }
            case "task/getTaskListWait":
                return taskList(uid, 0, p);
            case "task/getTaskListIng":
                return taskList(uid, 1, p);
            case "task/getTaskListEd":
                return taskList(uid, 2, p);
            case "task/setStaffStatus": {
                Task t = task(p.get("task_compound_id"));
                if (t == null) return res(400, "任务不存在");
                if (!Integer.valueOf(0).equals(t.staff.get(uid))) return res(400, "任务不是待接收状态");
                t.staff.put(uid, 1);
                return res(200, "接收成功");
            }
            case "task/getTaskDetail": {
                Task t = task(p.get("task_compound_id"));
                if (t == null) return res(400, "任务不存在");
                List<Object> us = new ArrayList<>();
                for (int id : usersOf(t)) {
                    User u = users.get(id - 1);
                    us.add(map("username", u.name, "phone", u.phone));
                }
                List<Object> pts = new ArrayList<>();
                for (Point pt : t.points) {
                    pts.add(map("task_display_id", pt.id, "display_id", pt.displayId, "display_name", pt.name,
                            "status", pt.status, "user_id", pt.userId));
                }
                return ok(map("compound_name", t.name, "allocation_time", t.alloc, "execute_time", t.exec,
                        "media_name", t.media, "point_count", t.points.size(), "users_num", us.size(),
                        "finish_count", finished(t), "users", us, "point_task_info", pts));
            }
            case "task/getDisplayPlan": {
                Point pt = point(x -> String.valueOf(x.displayId).equals(p.get("display_id")));
                if (pt == null) return res(400, "无此点位");
                List<Object> plans = new ArrayList<>();
                for (Plan pl : pt.plans) {
                    List<Object> imgs = new ArrayList<>();
                    for (String[] img : pl.images) imgs.add(map("id", img[0], "url", img[1]));
                    String[] d = pl.def;
                    plans.add(map("task_id", pl.taskId, "order_id", d[1], "order_name", d[2], "type_name", d[3],
                            "display_id", String.valueOf(pt.displayId), "require", d[4], "material", FILES + d[5],
                            "material_type", d[6], "image", imgs));
                }
                return ok(plans);
            }
            case "task/getFails": {
                List<Object> fails = new ArrayList<>();
                for (String f : FAILS) fails.add(map("value", f));
                return ok(fails);
            }
            case "picture/submitError": {
                Point pt = point(x -> String.valueOf(x.id).equals(p.get("task_display_id")));
                if (pt == null) return res(400, "点位不存在");
                pt.status = p.containsKey("status") ? Integer.parseInt(p.get("status").trim()) : 2;
                pt.reason = p.get("reason");
                recompute(pt.task, uid);
                return res(200, "提交成功");
            }
            case "picture/submitPatrolImage":
                return submitImages(p, uid);
            case "picture/deleteFile": {
                String id = p.get("picture_id");
                for (Task t : tasks.values()) for (Point pt : t.points) for (Plan pl : pt.plans)
                    if (pl.images.removeIf(img -> img[0].equals(id))) return res(200, "删除成功");
                return res(404, "图片不存在");
            }
            case "Task/fastPosition": {
                Point pt = point(x -> String.valueOf(x.displayId).equals(p.get("display_id")));
                if (pt == null) return res(404, "无此屏幕");
                if (OFFLINE.contains(pt.displayId)) return res(201, "屏幕离线");
                return res(200, "推送成功");
            }
            default:
                return upload(type, body);
        }
    }

    static Object taskList(int uid, int status, Map<String, String> p) {
        int page = 1;
        try {
            page = Integer.parseInt(p.get("start").trim());
        } catch (RuntimeException e) {
            // missing or not a number: first page
        }
        List<Object> all = new ArrayList<>();
        for (Task t : tasks.values()) {
            if (Integer.valueOf(status).equals(t.staff.get(uid))) {
                all.add(map("user_id", uid, "task_compound_id", t.id, "compound_name", t.name, "type", t.type,
                        "allocation_time", t.alloc, "execute_time", t.exec, "media_name", t.media,
                        "users_num", usersOf(t).size(), "status", status, "point_count", t.points.size(),
                        "finish_count", finished(t), "buliding_id", t.id));
            }
        }
        int from = Math.max(0, (page - 1) * 5);
        return ok(from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + 5)));
    }

    static Object submitImages(Map<String, String> p, int uid) {
        Point pt = point(x -> String.valueOf(x.id).equals(p.get("task_display_id")));
        if (pt == null) return res(400, "点位不存在");
        Map<Plan, List<String[]>> updates = new LinkedHashMap<>();
        try {
            for (JsonElement e : JsonParser.parseString(p.get("images")).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                String taskId = o.get("task_id").getAsString();
                Plan plan = null;
                for (Plan pl : pt.plans) if (pl.taskId.equals(taskId)) plan = pl;
                if (plan == null) return res(400, "无此计划: " + taskId);
                List<String[]> imgs = new ArrayList<>();
                for (JsonElement ie : o.getAsJsonArray("image")) {
                    JsonObject io = ie.getAsJsonObject();
                    JsonElement id = io.get("image_id");
                    String s = id == null || id.isJsonNull() ? null : id.getAsString();
                    imgs.add(new String[] {s == null || s.isEmpty() ? null : s, io.get("url").getAsString()});
                }
                updates.put(plan, imgs);
            }
        } catch (RuntimeException e) {
            return res(400, "图片参数错误");
        }
        for (Map.Entry<Plan, List<String[]>> e : updates.entrySet()) {
            for (String[] img : e.getValue()) if (img[0] == null) img[0] = "img-" + (++seq);
            e.getKey().images = e.getValue();
        }
        pt.status = 1;
        pt.address = p.get("address");
        recompute(pt.task, uid);
        return res(200, "上传成功");
    }

    static Object upload(String type, byte[] body) {
        if (type == null || !type.contains("boundary=")) return res(400, "没有文件");
        String b = type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim();
        if (b.startsWith("\"")) b = b.substring(1, b.length() - 1);
        String delim = "--" + b;
        String s = new String(body, ISO_8859_1);
        Pattern fileName = Pattern.compile("filename=\"([^\"]*)\"");
        Pattern fileField = Pattern.compile("(^|[;\\s])name=\"file\"");
        int i = s.indexOf(delim);
        while (i >= 0) {
            int start = i + delim.length();
            int next = s.indexOf(delim, start);
            if (next < 0) break;
            String part = s.substring(start, next);
            int h = part.indexOf("\r\n\r\n");
            if (h >= 0) {
                String headers = new String(part.substring(0, h).getBytes(ISO_8859_1), UTF_8);
                if (fileField.matcher(headers).find()) {
                    Matcher m = fileName.matcher(headers);
                    String fn = m.find() ? m.group(1) : "";
                    int end = part.endsWith("\r\n") ? part.length() - 2 : part.length();
                    int dot = fn.lastIndexOf('.');
                    String name = "photo-" + (++seq) + (dot >= 0 ? fn.substring(dot) : "");
                    files.put(name, part.substring(h + 4, end).getBytes(ISO_8859_1));
                    return ok(map("url", FILES + name));
                }
            }
            i = next;
        }
        return res(400, "没有文件");
    }

    // ---- data helpers (called with LOCK held) ----

    static User user(String login) {
        for (User u : users) if (u.login.equals(login)) return u;
        return null;
    }

    static String newToken(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.id);
        return t;
    }

    static Task task(String id) {
        try {
            return tasks.get(Integer.parseInt(id.trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static Point point(Predicate<Point> test) {
        for (Task t : tasks.values()) for (Point p : t.points) if (test.test(p)) return p;
        return null;
    }

    static Set<Integer> usersOf(Task t) {
        Set<Integer> ids = new TreeSet<>();
        for (Point p : t.points) ids.add(p.userId);
        return ids;
    }

    static int finished(Task t) {
        int n = 0;
        for (Point p : t.points) if (p.status == 1) n++;
        return n;
    }

    // Staff status becomes finished once every point of the user in the task is done or failed.
    static void recompute(Task t, int uid) {
        for (Point p : t.points) if (p.userId == uid && p.status == 0) return;
        t.staff.put(uid, 2);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> res(int code, String msg) {
        return map("code", code, "msg", msg);
    }

    static Map<String, Object> ok(Object data) {
        Map<String, Object> m = res(200, "ok");
        m.put("data", data);
        return m;
    }
}
