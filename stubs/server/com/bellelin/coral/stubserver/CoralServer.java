// Stand-in for the Coral backend (api.server.example) and the dianping business search the app calls.
package com.bellelin.coral.stubserver;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class CoralServer {
    interface H {
        Object handle(Req r) throws Exception;
    }

    static final class Fail extends RuntimeException {
        final Map<String, Object> body;

        Fail(String code, String msg) {
            super(msg);
            body = Store.m("statusCode", code, "statusMsg", msg);
        }

        Fail with(String k, Object v) {
            body.put(k, v);
            return this;
        }
    }

    final Store store = new Store();
    private final List<Object[]> routes = new ArrayList<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);

    public CoralServer(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress(port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        Users.routes(this, store);
        Shop.routes(this, store);
        Pay.routes(this, store);
        Info.routes(this, store);
    }

    public void start() {
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The verification code last sent to this phone (any type), or null. */
    public String lastSmsCode(String phone) {
        synchronized (store) {
            Map<String, Object> last = null;
            for (Map<String, Object> e : store.sms.values())
                if (phone.equals(e.get("mobile")) && (last == null || Store.l(e.get("_at")) >= Store.l(last.get("_at"))))
                    last = e;
            return last == null ? null : (String) last.get("code");
        }
    }

    /** Completes payment of an order awaiting payment (order id or transaction number), as the payment platform would. */
    public boolean completePayment(String orderIdOrTn) {
        synchronized (store) {
            return Pay.complete(store, orderIdOrTn);
        }
    }

    /** Awards the shake prize (trophy id) to the next shake of this mobile's user, as the game's operator does. */
    public boolean awardShakePrize(String mobile, String trophyId) {
        synchronized (store) {
            Map<String, Object> u = store.byMobile.get(mobile);
            if (u != null) u.put("_award", trophyId);
            return u != null;
        }
    }

    /** Publishes the merchant's answer to a consultation; returns the push (type 9) sent to the asker's app, or null. */
    public String answerConsultation(String consultationId, String merchant, String answer) {
        synchronized (store) {
            return Shop.answer(store, consultationId, merchant, answer);
        }
    }

    /** The payment platform's notice of a paid tn, posted to the server at endpoint and waited for (billing stand-ins). */
    public static void notifyPaid(String endpoint, String tn) {
        Thread t = new Thread(() -> {
            try {
                java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(endpoint + "/gateway/notify").openConnection();
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                try (java.io.OutputStream o = c.getOutputStream()) {
                    o.write(("tn=" + java.net.URLEncoder.encode(tn, "UTF-8") + "&result=success").getBytes("UTF-8"));
                }
                c.getResponseCode();
            } catch (Exception ignored) {
            }
        });
        t.start();
        try {
            // Waits for the server's reply, so the order is already paid when the app gets its
            // result, whereas UnionPay sends its notice from its own servers, apart from the app's
            // flow.
            t.join();
        } catch (InterruptedException ignored) {
        }
    }

    /** Publishes the back office's answer to a waiting question, as the community service centre does. */
    public boolean answerQuestion(String questionId, String organization, String answer) {
        synchronized (store) {
            return Info.answer(store, questionId, organization, answer);
        }
    }

    /** Finishes a service order that is not yet done or closed, as the community service centre does when its work is over. */
    public boolean finishServiceOrder(String orderId) {
        synchronized (store) {
            Map<String, Object> o = store.orders.get(orderId);
            if (o == null || !"03".equals(o.get("_kind")) || Store.s(o.get("status")).matches("[DE]")) return false;
            o.put("status", "D");
            o.put("orderEndTime", Store.now());
            return true;
        }
    }

    /** Sets the daily pay hours (HH:mm:ss), as the payment operator does; bills are queried and paid only within them. */
    @SuppressWarnings("unchecked")
    public void setPayHours(String start, String end) {
        synchronized (store) {
            Map<String, Object> h = (Map<String, Object>) store.seed.get("payHours");
            h.put("start", start);
            h.put("end", end);
        }
    }

    /** Publishes a release, as the operator would; builds below minBuildNumber must update. */
    @SuppressWarnings("unchecked")
    public void publishVersion(String buildNumber, String minBuildNumber) {
        synchronized (store) {
            Map<String, Object> v = (Map<String, Object>) store.seed.get("version");
            v.put("buildNumber", buildNumber);
            v.put("minBuildNumber", minBuildNumber);
        }
    }

    void on(String method, String pattern, H h) {
        routes.add(new Object[]{method, pattern.split("/"), h});
    }

    private void serve(HttpExchange ex) throws IOException {
        Object out;
        int status = 200;
        try {
            Req r = new Req(store, ex);
            if (r.path.startsWith("/img/")) {
                byte[] b;
                synchronized (store) {
                    b = store.uploads.get(r.path);
                }
                send(ex, 200, "image/png", b != null ? b : placeholder(r.path));
                return;
            }
            if (r.path.equals("/download/coral.apk")) {
                send(ex, 200, "application/vnd.android.package-archive", ("CORAL-APK " + Store.s(
                        ((Map<?, ?>) store.seed.get("version")).get("buildNumber"))).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object[] hit = match(r);
            if (hit == null) {
                status = 404;
                out = Store.m("statusCode", "100404", "statusMsg", "接口不存在");
            } else {
                synchronized (store) {
                    out = ((H) hit[0]).handle(r);
                }
            }
            if (out instanceof String) {
                send(ex, 200, "text/html; charset=UTF-8", ((String) out).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (r.setCookie != null) ex.getResponseHeaders().add("Set-Cookie", Store.COOKIE + "=" + r.setCookie + "; Path=/; HttpOnly");
        } catch (Fail f) {
            out = f.body;
        } catch (Exception e) {
            e.printStackTrace();
            out = Store.m("statusCode", "100001", "statusMsg", "系统繁忙，请稍后再试");
        }
        ex.getResponseHeaders().add("Cache-Control", "no-store");
        send(ex, status, "application/json; charset=UTF-8", new GsonBuilder().disableHtmlEscaping().create().toJson(clean(out)).getBytes(StandardCharsets.UTF_8));
    }

    private Object[] match(Req r) {
        String[] ps = r.path.split("/");
        Object[] best = null;
        int bestScore = -1;
        for (Object[] rt : routes) {
            String[] segs = (String[]) rt[1];
            if (!rt[0].equals(r.method) || segs.length != ps.length) continue;
            Map<String, String> vars = new HashMap<>();
            int score = 0;
            boolean ok = true;
            for (int i = 0; i < segs.length && ok; i++) {
                if (segs[i].startsWith("{")) vars.put(segs[i].substring(1, segs[i].length() - 1), ps[i]);
                else if (segs[i].equals(ps[i])) score++;
                else ok = false;
            }
            if (ok && score > bestScore) {
                bestScore = score;
                best = new Object[]{rt[2], vars};
            }
        }
        if (best != null) r.vars.putAll((Map<String, String>) best[1]);
        return best;
    }

    @SuppressWarnings("unchecked")
    private static Object clean(Object o) {
        if (o instanceof Map) {
            Map<String, Object> r = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet())
                if (!e.getKey().startsWith("_") || e.getKey().equals("_id")) r.put(e.getKey(), clean(e.getValue()));
            return r;
        }
        if (o instanceof List) {
            List<Object> r = new ArrayList<>();
            for (Object x : (List<Object>) o) r.add(clean(x));
            return r;
        }
        return o;
    }

    private static byte[] placeholder(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int c = new Color(path.hashCode() | 0x808080).getRGB();
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, c);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bo);
        return bo.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        OutputStream os = ex.getResponseBody();
        os.write(b);
        os.close();
    }

    static final class Req {
        final Store st;
        final String method, path, host;
        final Map<String, String> p = new HashMap<>(), vars = new HashMap<>();
        final List<Object[]> files = new ArrayList<>();
        JsonObject json;
        String token, setCookie;

        Req(Store st, HttpExchange ex) throws IOException {
            this.st = st;
            method = ex.getRequestMethod().toUpperCase();
            path = ex.getRequestURI().getPath();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h != null ? h : "127.0.0.1:" + ex.getLocalAddress().getPort();
            form(ex.getRequestURI().getRawQuery());
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
            byte[] body = bo.toByteArray();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            ct = ct == null ? "" : ct.toLowerCase();
            if (ct.startsWith("application/x-www-form-urlencoded")) form(new String(body, StandardCharsets.UTF_8));
            else if (ct.startsWith("multipart/")) multipart(body, ex.getRequestHeaders().getFirst("Content-Type"));
            else if (body.length > 0 && ct.contains("json")) {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (e.isJsonObject()) {
                    json = e.getAsJsonObject();
                    for (Map.Entry<String, JsonElement> f : json.entrySet())
                        if (f.getValue().isJsonPrimitive()) p.put(f.getKey(), f.getValue().getAsString());
                }
            }
            String c = ex.getRequestHeaders().getFirst("Cookie");
            if (c != null) for (String part : c.split(";"))
                if (part.trim().startsWith(Store.COOKIE + "=")) token = part.trim().substring(Store.COOKIE.length() + 1);
        }

        private void form(String raw) throws IOException {
            if (raw == null || raw.isEmpty()) return;
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }

        private void multipart(byte[] body, String ct) {
            String boundary = "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
                int he = part.indexOf("\r\n\r\n");
                if (he < 0) continue;
                String head = part.substring(0, he);
                String data = part.substring(he + 4);
                if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
                String name = attr(head, "name"), file = attr(head, "filename");
                byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
                if (file != null) files.add(new Object[]{name, file, bytes});
                else if (name != null) p.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }

        private static String attr(String head, String key) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        String s(String k) {
            return p.get(k);
        }

        String v(String k) {
            return vars.get(k);
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(p.get(k).trim());
            } catch (Exception e) {
                return def;
            }
        }

        String base() {
            return "http://" + host;
        }

        Map<String, Object> userOrNull() {
            String id = token == null ? null : st.sessions.get(token);
            return id == null ? null : st.users.get(id);
        }

        Map<String, Object> user() {
            Map<String, Object> u = userOrNull();
            String pid = vars.containsKey("uid") ? vars.get("uid") : vars.get("id");
            if (u == null || (path.startsWith("/users/") && pid != null && !pid.equals(u.get("userId"))))
                throw Store.fail("100021", "登录已失效，请重新登录");
            return u;
        }

        String uid() {
            return (String) user().get("userId");
        }

        <T> List<T> page(List<T> l) {
            int start = Math.max(0, i("start", 0)), count = Math.max(0, i("count", 10));
            return new ArrayList<>(l.subList(Math.min(start, l.size()), (int) Math.min(l.size(), (long) start + count)));
        }
    }

    public static void main(String[] args) {
        CoralServer s = new CoralServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.start();
        System.out.println("Coral stub server on http://127.0.0.1:" + s.getPort() + "/");
    }
}
