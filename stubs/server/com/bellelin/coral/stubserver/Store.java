// Stand-in for the Coral backend: in-memory state of the replacement server and its seed data.
package com.bellelin.coral.stubserver;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

@SuppressWarnings("unchecked")
final class Store {
    static final String COOKIE = "CORALSID";
    static final SecureRandom RND = new SecureRandom();

    final Map<String, Object> seed;
    final Map<String, Map<String, Object>> users = new HashMap<>(), byMobile = new HashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, Map<String, Object>> sms = new HashMap<>();
    final Map<String, List<Map<String, Object>>> pointsLog = new HashMap<>(), addresses = new HashMap<>(),
            estates = new HashMap<>(), cards = new HashMap<>(), carts = new HashMap<>(), messages = new HashMap<>(),
            payHistory = new HashMap<>(), bankCards = new HashMap<>(), invoiceHeads = new HashMap<>();
    final Map<String, Map<String, Object>> rooms = new LinkedHashMap<>(), products = new LinkedHashMap<>(),
            orders = new LinkedHashMap<>(), communities = new LinkedHashMap<>(), cardPool = new HashMap<>(),
            questions = new LinkedHashMap<>(), transactions = new HashMap<>();
    final Map<String, List<Map<String, Object>>> roomFees = new HashMap<>();
    final Map<String, Long> counters = new HashMap<>(), billBalance = new HashMap<>();
    final Set<String> reads = new HashSet<>();
    final List<Map<String, Object>> appraisals = new ArrayList<>(), consultations = new ArrayList<>();
    final Map<String, Map<String, String>> votes = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final long t0 = System.currentTimeMillis();
    private long seq = 1000;

    Store() {
        seed = new Gson().fromJson(new InputStreamReader(Store.class.getResourceAsStream("seed.json"),
                StandardCharsets.UTF_8), Map.class);
        List<Map<String, Object>> classes = new ArrayList<>();
        Map<String, Integer> sort = new HashMap<>();
        for (List<String> c : (List<List<String>>) seed.get("productClasses"))
            classes.add(m("productTypeCode", c.get(0), "productTypeName", c.get(1), "productTypeParentsCode", c.get(2),
                    "productTypeSort", String.valueOf(sort.merge(c.get(2), 1, Integer::sum)),
                    "productClassAppUrl", "/img/cat/" + c.get(0) + ".png", "productTypeDescription", c.get(1)));
        seed.put("productClasses", classes);
        List<String> cities = new ArrayList<>();
        for (Map<String, Object> c : list("cities")) cities.add(s(c.get("code")));
        for (Map<String, Object> p : list("products")) {
            String id = s(p.get("productId"));
            long price = l(p.get("productPrice"));
            p.putAll(m("cardPrice", String.valueOf(price * 95 / 100), "tradePrice", String.valueOf(price * 80 / 100),
                    "merchantId", "M01", "lookNumber", "0", "rowAddTime", "2024-03-01 09:00:00", "cities", cities,
                    "img", "/img/p/" + id + ".jpg", "imgs", java.util.Arrays.asList("/img/p/" + id + "_1.jpg", "/img/p/" + id + "_2.jpg")));
            p.putIfAbsent("label", "");
            p.putIfAbsent("tags", new ArrayList<>());
            products.put(id, p);
        }
        for (Map<String, Object> a : list("ads")) {
            String pic = "/img/ad/" + a.get("channelNum") + "_" + a.get("sequence");
            a.putAll(m("contentType", "IMG", "contentCity", "*", "channePicUrl", pic + ".jpg", "url", pic + "_s.jpg", "subtitle", ""));
        }
        for (Map<String, Object> t : list("adTemplates")) {
            List<Map<String, Object>> items = new ArrayList<>();
            for (String pid : (List<String>) t.remove("products"))
                items.add(m("templateContentId", t.get("channelNum") + "_" + items.size(), "templateId", t.get("channelNum"),
                        "sequence", items.size() + 1, "productId", pid, "productName", products.get(pid).get("productName"),
                        "productSubtitle", products.get(pid).get("productSubtitle"), "redirectType", "DETAIL", "redirectPath", pid,
                        "templateImg", "/img/tpl/" + t.get("channelNum") + "_" + items.size() + ".jpg", "toBeginTime", "0",
                        "remainTime", "0", "rawAddTime", "2024-03-01 09:00:00", "rowUpdateTime", "2024-03-01 09:00:00"));
            t.putAll(m("sequence", "1", "contentName", "专区", "contentCity", "*", "templateId", t.get("channelNum"),
                    "channelTemplateContentList", items));
        }
        for (Map<String, Object> c : list("shoppingCards")) cardPool.put(s(c.get("cardPwd")), c);
        for (Map<String, Object> a : list("appraisals")) appraisals.add(new LinkedHashMap<>(a));
        long now = System.currentTimeMillis();
        for (Map<String, Object> c : list("communities")) {
            String cid = s(c.get("memberCommunityId"));
            communities.put(cid, c);
            int n = 0;
            for (Map<String, Object> b : (List<Map<String, Object>>) c.getOrDefault("buildings", new ArrayList<>())) {
                List<String> units = (List<String>) b.get("units");
                if (units.isEmpty()) units = java.util.Collections.singletonList("");
                for (String unit : units)
                    for (int f = 1; f <= l(b.get("floors")); f++)
                        for (int k = 1; k <= l(b.get("perFloor")); k++) {
                            String id = cid + String.format("%04d", ++n), res = f + String.format("%02d", k);
                            List<String> owners = (List<String>) seed.get("owners");
                            Map<String, Object> room = m("memberCommunityEstatesId", id, "memberCommunityId", cid,
                                    "memberCommunityName", c.get("name"), "projectNum", cid, "projectName", c.get("name"),
                                    "buildingNum", b.get("name"), "buildingName", b.get("name"), "unitNum", unit,
                                    "unitName", unit, "floor", String.valueOf(f), "floorName", f + "层",
                                    "ownerNum", "O" + id, "ownerName", owners.get(n % owners.size()),
                                    "residentNum", id, "residentName", res, "rawAddTime", "2015-01-01 00:00:00",
                                    "rawUpdateTime", "2015-01-01 00:00:00", "_phone", "1390000" + id.substring(id.length() - 4));
                            rooms.put(id, room);
                            List<Map<String, Object>> fees = new ArrayList<>();
                            for (int mo = 3; mo >= 1; mo--) {
                                java.util.Calendar cal = java.util.Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
                                cal.setTimeInMillis(now);
                                cal.set(java.util.Calendar.DAY_OF_MONTH, 1);
                                cal.add(java.util.Calendar.MONTH, -mo);
                                String st = new SimpleDateFormat("yyyy-MM").format(cal.getTime());
                                cal.add(java.util.Calendar.MONTH, 1);
                                cal.add(java.util.Calendar.DAY_OF_MONTH, -1);
                                String en = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
                                for (Map<String, Object> it : list("feeItems"))
                                    fees.add(m("resourceOutFeeId", id + "-" + st + "-" + it.get("code"),
                                            "resourceOutFeeName", it.get("name"), "feeUsage", it.get("usage"),
                                            "univalence", it.get("univalence"), "payFee", it.get("payFee"), "paidFee", "0",
                                            "startTime", st + "-01 00:00:00", "endTime", en + " 23:59:59"));
                            }
                            roomFees.put(id, fees);
                        }
            }
        }
        for (Map<String, Object> b : list("bills"))
            for (Map<String, Object> a : (List<Map<String, Object>>) b.get("accounts"))
                billBalance.put(b.get("paymentType") + "|" + b.get("companyCode") + "|" + a.get("num"), l(a.get("balance")));
    }

    List<Map<String, Object>> list(String key) {
        Object o = seed.get(key);
        return o == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) o;
    }

    synchronized String next(String prefix) {
        return prefix + (++seq);
    }

    String orderId(String kind) {
        SimpleDateFormat f = new SimpleDateFormat("yyMMddHHmmss");
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return kind + f.format(new Date()) + next("");
    }

    static <T> List<T> of(Map<String, List<T>> map, String key) {
        List<T> l = map.get(key);
        if (l == null) map.put(key, l = new ArrayList<>());
        return l;
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> r = m("statusCode", "000000", "statusMsg", "操作成功");
        r.putAll(m(kv));
        return r;
    }

    static CoralServer.Fail fail(String code, String msg) {
        return new CoralServer.Fail(code, msg);
    }

    static CoralServer.Fail biz(String msg) {
        return new CoralServer.Fail("100024", msg);
    }

    static String fmt(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return f.format(new Date(ms));
    }

    static String now() {
        return fmt(System.currentTimeMillis());
    }

    static String s(Object o) {
        if (o instanceof Double && ((Double) o) == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
        return o == null ? null : o.toString();
    }

    static long l(Object o) {
        try {
            return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(s(o).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static double d(Object o) {
        try {
            return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(s(o));
        } catch (Exception e) {
            return 0;
        }
    }

    static boolean empty(String s) {
        return s == null || s.length() == 0;
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    String cityName(String code) {
        for (Map<String, Object> c : list("cities")) if (c.get("code").equals(code)) return s(c.get("name"));
        return "";
    }

    void addPoints(Map<String, Object> u, long delta, String source, String content, String bizNo) {
        if (delta == 0) return;
        long bal = l(u.get("_points")) + delta;
        u.put("_points", bal);
        of(pointsLog, s(u.get("userId"))).add(0, m("memberPointsLogId", next(""), "userId", u.get("userId"),
                "points", String.valueOf(Math.abs(delta)), "pointsBalance", String.valueOf(bal),
                "pointsDirection", delta > 0 ? "ADD" : "SUB", "pointsContent", content, "source", source,
                "outBizNo", bizNo == null ? "" : bizNo, "rawAddTime", now(), "rawUpdateTime", now()));
    }

    void message(Map<String, Object> u, String text, String redirectType, String address) {
        of(messages, s(u.get("userId"))).add(0, m("memberMessageId", next(""), "userId", u.get("userId"),
                "phone", u.get("mobile"), "message", text, "serialNumber", next("MSG"), "redirectType", redirectType,
                "redirectAddress", address, "rawAddTime", now(), "rawUpdateTime", now()));
    }

    int cartCount(String userId) {
        int n = 0;
        for (Map<String, Object> c : of(carts, userId)) n += l(c.get("productQuantity"));
        return n;
    }

    long cardBalance(String userId) {
        long n = 0;
        for (Map<String, Object> c : of(cards, userId)) n += l(c.get("remainder"));
        return n;
    }
}
