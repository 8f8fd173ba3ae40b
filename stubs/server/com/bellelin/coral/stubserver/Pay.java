// Stand-in for the Coral backend: bills, property fees, payment orders, bank cards and the payment gateway.
package com.bellelin.coral.stubserver;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.bellelin.coral.stubserver.Store.biz;
import static com.bellelin.coral.stubserver.Store.empty;
import static com.bellelin.coral.stubserver.Store.fail;
import static com.bellelin.coral.stubserver.Store.l;
import static com.bellelin.coral.stubserver.Store.m;
import static com.bellelin.coral.stubserver.Store.now;
import static com.bellelin.coral.stubserver.Store.of;
import static com.bellelin.coral.stubserver.Store.ok;
import static com.bellelin.coral.stubserver.Store.s;

@SuppressWarnings("unchecked")
final class Pay {
    static void routes(CoralServer sv, final Store st) {
        sv.on("POST", "/pay/alipay", r -> {
            Map<String, Object> o = unpaid(st, r, r.s("orderId"));
            return ok("data", m("payOrderUrl", r.base() + "/gateway/cashier?tn=" + txn(st, o, "alipay")));
        });
        sv.on("POST", "/orders/{id}/submit", r -> {
            Map<String, Object> o = unpaid(st, r, r.v("id"));
            boolean known = false;
            for (Map<String, Object> t : st.list("payTypes")) known |= t.get("type").equals(r.s("channelId"));
            if (!known) throw biz("不支持的支付方式");
            if ("02".equals(o.get("_kind"))) hours(st);
            if (!empty(r.s("cardNumber"))) {
                o.put("payCardNumber", r.s("cardNumber"));
                rememberCard(st, r.uid(), r.s("cardNumber"));
            }
            return ok("data", m("status", o.get("status"), "unionPayTransNumber", txn(st, o, r.s("channelId"))));
        });
        sv.on("POST", "/gateway/notify", r -> {
            Map<String, Object> t = st.transactions.get(r.s("tn"));
            if (t == null) throw biz("交易不存在");
            Map<String, Object> o = st.orders.get(s(t.get("orderId")));
            if ("fail".equals(r.s("result"))) return ok("statusMsg", "支付失败");
            if (!"W".equals(o.get("status"))) throw biz("订单状态已变更");
            markPaid(st, o);
            return ok("statusMsg", "支付成功");
        });
        sv.on("GET", "/gateway/cashier", r -> {
            Map<String, Object> t = st.transactions.get(r.s("tn"));
            if (t == null) return "<html><body>交易不存在</body></html>";
            return "<html><body><p>订单 " + t.get("orderId") + " 应付 " + l(t.get("amount")) / 100.0 + " 元</p>"
                    + "<form method=\"post\" action=\"/gateway/notify\"><input type=\"hidden\" name=\"tn\" value=\"" + r.s("tn")
                    + "\"/><button name=\"result\" value=\"success\">确认支付</button></form></body></html>";
        });

        sv.on("GET", "/paymentCompanies", r -> {
            r.user();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> b : st.list("bills"))
                if (b.get("paymentType").equals(r.s("paymentType")) && b.get("cityId").equals(r.s("cityId")))
                    out.add(m("companyCode", b.get("companyCode"), "companyName", b.get("companyName")));
            return ok("data", out, "startTime", hoursOf(st, "start"), "endTime", hoursOf(st, "end"));
        });
        sv.on("GET", "/arrearageInfos", r -> {
            Map<String, Object> u = r.user();
            Map<String, Object> b = company(st, r.s("paymentType"), r.s("paymentUnit")), acct = null;
            if (b != null) for (Map<String, Object> a : (List<Map<String, Object>>) b.get("accounts"))
                if (a.get("num").equals(r.s("paymentNum"))) acct = a;
            if (acct == null) throw biz("USER_NOT_EXISTS");
            List<Map<String, Object>> hist = of(st.payHistory, r.uid());
            Map<String, Object> row = null;
            for (Map<String, Object> h : hist)
                if (h.get("cardType").equals(r.s("paymentType")) && h.get("cardUnit").equals(r.s("paymentUnit"))
                        && h.get("cardNum").equals(r.s("paymentNum"))) row = h;
            hist.remove(row);
            hist.add(0, row != null ? row : m("_id", st.next(""), "userId", u.get("userId"), "cardNum", r.s("paymentNum"),
                    "cardType", r.s("paymentType"), "cardUnit", r.s("paymentUnit"), "cardCompany", b.get("companyName"),
                    "cardOwner", acct.get("owner")));
            long bal = l(st.billBalance.get(billKey(r.s("paymentType"), r.s("paymentUnit"), r.s("paymentNum"))));
            if (bal <= 0) throw biz("NOT_EXISTS_ARREARAGE");
            return ok("data", m("userName", acct.get("owner"), "balance", String.valueOf(bal), "serialNumber", st.next("Q"),
                    "status", "00", "queryStatus", "S", "errorCode", "", "errorMessage", "", "message", ""));
        });
        sv.on("GET", "/paymentHistories", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            hours(st);
            for (Map<String, Object> h : of(st.payHistory, r.uid())) if (h.get("cardType").equals(r.s("paymentType"))) out.add(h);
            return ok("data", m("startTime", hoursOf(st, "start"), "endTime", hoursOf(st, "end"), "resultList", out));
        });
        sv.on("DELETE", "/paymentHistories/{id}", r -> {
            if (!of(st.payHistory, r.uid()).removeIf(h -> h.get("_id").equals(r.v("id")))) throw biz("记录不存在");
            return ok();
        });
        sv.on("POST", "/paymentOrders", r -> {
            Map<String, Object> u = r.user();
            Map<String, Object> b = company(st, r.s("paymentType"), r.s("paymentUnit"));
            String key = billKey(r.s("paymentType"), r.s("paymentUnit"), r.s("paymentNum"));
            boolean topUp = "MOBILE_FEE".equals(r.s("paymentType"));
            if (b == null || !topUp && !st.billBalance.containsKey(key)) throw biz("缴费账户不存在");
            long amount = l(r.s("orderamount"));
            if (topUp && (r.s("paymentNum") == null || !r.s("paymentNum").matches("1\\d{10}") || amount != 3000 && amount != 5000 && amount != 10000))
                throw biz("充值号码或金额有误");
            if (!topUp && (amount <= 0 || amount != st.billBalance.get(key))) throw biz("账单金额已变更，请重新查询");
            Map<String, Object> o = paymentOrder(st, u, r.s("paymentType"), amount, amount, 0, 0, b.get("companyName"));
            o.putAll(m("paymentNum", r.s("paymentNum"), "phone", r.s("phone"), "_channel", r.s("channelId")));
            if (!topUp) o.put("_bill", key);
            return ok("data", m("orderId", o.get("orderId"), "isFullDeduction", "N"));
        });
        sv.on("GET", "/propertyCharges", r -> {
            Map<String, Object> room = room(st, r, r.s("memberCommunityEstatesId"));
            List<Map<String, Object>> due = due(st, s(room.get("memberCommunityEstatesId")));
            long total = 0;
            for (Map<String, Object> f : due) total += l(f.get("payFee"));
            return ok("data", m("orderId", "", "ownerName", room.get("ownerName"), "residentName", room.get("buildingName") + " "
                    + room.get("unitName") + " " + room.get("residentName"), "phone", room.get("_phone"), "status", "00",
                    "totalFees", String.valueOf(total), "errorCode", "", "errorMessage", "", "arrearageList", due));
        });
        sv.on("POST", "/paymentOrders/propertyCharges", r -> {
            Map<String, Object> u = r.user();
            Map<String, Object> room = room(st, r, r.s("memberCommunityEstatesId"));
            List<Map<String, Object>> due = due(st, s(room.get("memberCommunityEstatesId"))), chosen = new ArrayList<>();
            if (r.json != null && r.json.has("itemsFeeId"))
                for (JsonElement e : r.json.getAsJsonArray("itemsFeeId"))
                    for (Map<String, Object> f : due) if (f.get("resourceOutFeeId").equals(e.getAsString())) chosen.add(f);
            long sum = 0;
            for (Map<String, Object> f : chosen) sum += l(f.get("payFee"));
            if (chosen.isEmpty() || chosen.size() != r.json.getAsJsonArray("itemsFeeId").size() || sum != l(r.s("orderamount")))
                throw biz("ARREARS_MISMATCH");
            long ex = l(r.s("exchangeAmount")), card = l(r.s("cardAmount")), pay = l(r.s("payAmount"));
            if (ex < 0 || card < 0 || pay < 0 || ex + card + pay != sum) throw biz("支付金额有误");
            if (ex > l(u.get("_points"))) throw biz("积分不足");
            if (card > st.cardBalance(r.uid())) throw biz("购物卡余额不足");
            hours(st);
            Map<String, Object> o = paymentOrder(st, u, "ESTATE_FEE", sum, pay, card, ex, room.get("memberCommunityName") + "物业费");
            List<Map<String, Object>> items = new ArrayList<>();
            for (Map<String, Object> f : chosen) {
                f.put("_order", o.get("orderId"));
                Map<String, Object> it = new java.util.LinkedHashMap<>(f);
                it.putAll(m("orderEstatesItemId", st.next(""), "orderId", o.get("orderId"), "orderItemId", o.get("orderItemId"),
                        "residenceId", room.get("memberCommunityEstatesId"), "rowAddTime", now(), "rowUpdateTime", now()));
                items.add(it);
            }
            o.putAll(m("residentNum", room.get("residentNum"), "paymentNum", room.get("residentNum"), "estatesItems", items,
                    "_channel", r.s("channelId")));
            deduct(st, u, o, ex, card);
            if (pay == 0) markPaid(st, o);
            return ok("data", m("orderId", o.get("orderId"), "isFullDeduction", pay == 0 ? "Y" : "N"));
        });
        sv.on("GET", "/payment/isOpen", r -> {
            String type = r.s("businessType"), city = r.s("cityId");
            boolean open = false;
            if ("ESTATE_FEE".equals(type)) {
                for (Map<String, Object> c : st.communities.values()) open |= c.get("cityId").equals(city);
            } else for (Map<String, Object> b : st.list("bills")) open |= b.get("paymentType").equals(type) && b.get("cityId").equals(city);
            return ok("data", m("businessType", type, "businessSwitch", open ? "Y" : "N",
                    "businessDescription", open ? "" : "您所在的城市暂未开通该缴费业务"));
        });
        sv.on("GET", "/paymentOrders", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> o : Shop.mine(st, r.uid(), "02")) if (Shop.history(o, r.s("isHistory"))) out.add(o);
            return ok("count", String.valueOf(out.size()), "data", r.page(out));
        });
        sv.on("GET", "/paymentOrders/{id}", r -> ok("data", Shop.order(st, r, r.v("id"), "02")));

        sv.on("GET", "/bankCards", r -> ok("data", of(st.bankCards, r.uid())));
        sv.on("POST", "/bankCards/check", r -> ok("data", check(st, r.uid(), r.s("cardNumber"))));
        sv.on("POST", "/bankCards/checkOrder", r -> {
            Map<String, Object> o = unpaid(st, r, r.s("orderId"));
            Map<String, Object> res = check(st, r.uid(), r.s("cardNumber"));
            if ("Y".equals(res.get("isJointCard"))) o.put("payCardNumber", r.s("cardNumber"));
            return ok("data", res);
        });
        sv.on("DELETE", "/bankCards/{id}", r -> {
            if (!of(st.bankCards, r.uid()).removeIf(c -> c.get("id").equals(r.v("id")))) throw biz("银行卡不存在");
            return ok("statusMsg", "银行卡已删除");
        });
    }

    private static String billKey(String type, String unit, String num) {
        return type + "|" + unit + "|" + num;
    }

    private static Map<String, Object> company(Store st, String type, String code) {
        for (Map<String, Object> b : st.list("bills")) if (b.get("paymentType").equals(type) && b.get("companyCode").equals(code)) return b;
        return null;
    }

    private static String hoursOf(Store st, String k) {
        return s(((Map<String, Object>) st.seed.get("payHours")).get(k));
    }

    private static void hours(Store st) {
        String t = now().substring(11), a = hoursOf(st, "start"), b = hoursOf(st, "end");
        if (t.compareTo(a) < 0 || t.compareTo(b) > 0)
            throw fail("100029", "当前不在缴费服务时间内").with("startTime", a).with("endTime", b)
                    .with("data", m("startTime", a, "endTime", b));
    }

    private static Map<String, Object> room(Store st, CoralServer.Req r, String id) {
        boolean bound = false;
        for (Map<String, Object> e : of(st.estates, r.uid())) bound |= e.get("memberCommunityEstatesId").equals(id);
        Map<String, Object> room = st.rooms.get(id);
        if (room == null || !bound) throw biz("请先绑定该房屋");
        if ("N".equals(st.communities.get(s(room.get("memberCommunityId"))).get("propertyPay")))
            throw fail("100030", "该小区暂未开通物业缴费");
        return room;
    }

    private static List<Map<String, Object>> due(Store st, String roomId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> f : of(st.roomFees, roomId)) {
            Map<String, Object> o = st.orders.get(s(f.get("_order")));
            if (!f.containsKey("_paid") && (o == null || !"W".equals(o.get("status")))) out.add(f);
        }
        return out;
    }

    private static Map<String, Object> paymentOrder(Store st, Map<String, Object> u, String type, long amount, long pay,
                                                    long card, long ex, Object name) {
        String id = st.orderId("02");
        Map<String, Object> o = m("orderId", id, "orderType", "02", "status", "W", "paymentType", type, "paymentNum", "",
                "amount", String.valueOf(amount), "allAmount", String.valueOf(amount), "payAmount", String.valueOf(pay),
                "cardAmount", String.valueOf(card), "exchangeAmount", String.valueOf(ex), "residentNum", "",
                "buyerUserId", u.get("userId"), "buyerUserName", u.get("nickname"), "username", u.get("mobile"),
                "phone", u.get("mobile"), "productId", "", "productName", name, "quantity", "1", "orderItemId", id + "01",
                "appraisalStatus", "N", "indexmobileUrl_tumb", "", "indextouchUrl_tumb", "", "rowAddTime", now(),
                "payTime", "", "endTime", "", "orderEndTime", "", "estatesItems", new ArrayList<>(),
                "_kind", "02", "_user", u.get("userId"));
        st.orders.put(id, o);
        return o;
    }

    private static Map<String, Object> unpaid(Store st, CoralServer.Req r, String id) {
        Map<String, Object> o = Shop.order(st, r, id, null);
        if (!"W".equals(o.get("status"))) throw biz("订单状态已变更，无需支付");
        return o;
    }

    private static String txn(Store st, Map<String, Object> o, String channel) {
        String tn = st.orderId("").substring(0, 12) + String.format("%09d", Store.RND.nextInt(1000000000));
        o.put("_channel", channel);
        st.transactions.put(tn, m("orderId", o.get("orderId"), "channel", channel, "amount", o.get("payAmount")));
        return tn;
    }

    /** Completes payment of an unpaid order as the payment platform would; false if the order is unknown or not awaiting payment. */
    static boolean complete(Store st, String orderIdOrTn) {
        Map<String, Object> t = st.transactions.get(orderIdOrTn);
        Map<String, Object> o = st.orders.get(t != null ? s(t.get("orderId")) : orderIdOrTn);
        if (o == null || !"W".equals(o.get("status"))) return false;
        markPaid(st, o);
        return true;
    }

    static void markPaid(Store st, Map<String, Object> o) {
        Map<String, Object> u = st.users.get(s(o.get("_user")));
        o.put("status", "S");
        o.put("payTime", now());
        o.put("orderEndTime", now());
        o.put("endTime", now());
        if (o.containsKey("_bill")) {
            String k = s(o.get("_bill"));
            st.billBalance.put(k, Math.max(0, st.billBalance.get(k) - l(o.get("amount"))));
        }
        for (Map<String, Object> it : (List<Map<String, Object>>) o.getOrDefault("estatesItems", new ArrayList<>()))
            for (Map<String, Object> f : of(st.roomFees, s(it.get("residenceId"))))
                if (f.get("resourceOutFeeId").equals(it.get("resourceOutFeeId"))) {
                    f.put("_paid", true);
                    f.put("paidFee", f.get("payFee"));
                }
        st.addPoints(u, l(o.get("payAmount")) / 100, "PAY_SUCCESS", "支付成功赠送", s(o.get("orderId")));
        st.message(u, "您的订单" + o.get("orderId") + "已支付成功，金额" + l(o.get("payAmount")) / 100.0 + "元。"
                + ("01".equals(o.get("_kind")) ? "<a href=\"msg_GO_01_" + o.get("orderId") + "\">去评价</a>" : ""), "", "");
    }

    static void deduct(Store st, Map<String, Object> u, Map<String, Object> o, long points, long card) {
        if (points > 0) st.addPoints(u, -points, "EXCHANGE_PAY", "积分抵扣", s(o.get("orderId")));
        List<Object[]> uses = new ArrayList<>();
        List<Map<String, Object>> cards = new ArrayList<>(of(st.cards, s(u.get("userId"))));
        cards.sort((a, b) -> s(a.get("validityTime")).compareTo(s(b.get("validityTime"))));
        for (Map<String, Object> c : cards) {
            long take = Math.min(card, l(c.get("remainder")));
            if (take <= 0) continue;
            card -= take;
            cardLog(c, -take, o);
            uses.add(new Object[]{c, take});
        }
        o.put("_cardUses", uses);
    }

    static void refund(Store st, Map<String, Object> u, Map<String, Object> o) {
        long ex = l(o.get("exchangeAmount"));
        if (ex > 0) st.addPoints(u, ex, "ORDER_CLOSE_ADD", "订单取消退还积分", s(o.get("orderId")));
        for (Object[] x : (List<Object[]>) o.getOrDefault("_cardUses", new ArrayList<>())) cardLog((Map<String, Object>) x[0], (Long) x[1], o);
        o.remove("_cardUses");
    }

    private static void cardLog(Map<String, Object> c, long delta, Map<String, Object> o) {
        c.put("remainder", String.valueOf(l(c.get("remainder")) + delta));
        ((List<Map<String, Object>>) c.get("_uses")).add(0, m("cardUseLogId", String.valueOf(System.nanoTime()),
                "useMoney", String.valueOf(Math.abs(delta)), "useType", delta > 0 ? "drawback" : "consume", "useTime", now(),
                "outBizNo", o.get("orderId")));
    }

    private static Map<String, Object> bin(Store st, String number) {
        if (number == null || !number.matches("\\d{16,19}")) throw biz("请输入正确的银行卡号");
        for (Map<String, Object> b : st.list("cardBins")) if (number.startsWith(s(b.get("bin")))) return b;
        return m("bankName", "其他银行", "issAbb", "OTHER", "cardType", "JJ", "joint", "N");
    }

    private static Map<String, Object> check(Store st, String uid, String number) {
        Map<String, Object> b = bin(st, number);
        if ("Y".equals(b.get("joint"))) rememberCard(st, uid, number);
        return m("isJointCard", b.get("joint"), "status", "00");
    }

    static void rememberCard(Store st, String uid, String number) {
        Map<String, Object> b = bin(st, number);
        for (Map<String, Object> c : of(st.bankCards, uid)) if (c.get("cardNumber").equals(number)) return;
        of(st.bankCards, uid).add(m("id", st.next(""), "userId", uid, "bankName", b.get("bankName"), "cardNumber", number,
                "cardType", b.get("cardType"), "issAbb", b.get("issAbb"), "status", "A", "rowAddTime", now(), "rowUpdateTime", now()));
    }
}
