// Stand-in for the Coral backend: catalogue, activities, shake game, cart, product and service orders.
package com.bellelin.coral.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.bellelin.coral.stubserver.Store.biz;
import static com.bellelin.coral.stubserver.Store.d;
import static com.bellelin.coral.stubserver.Store.empty;
import static com.bellelin.coral.stubserver.Store.fmt;
import static com.bellelin.coral.stubserver.Store.l;
import static com.bellelin.coral.stubserver.Store.m;
import static com.bellelin.coral.stubserver.Store.now;
import static com.bellelin.coral.stubserver.Store.of;
import static com.bellelin.coral.stubserver.Store.ok;
import static com.bellelin.coral.stubserver.Store.s;

@SuppressWarnings("unchecked")
final class Shop {
    static void routes(CoralServer sv, final Store st) {
        sv.on("GET", "/product/categories", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : st.list("productClasses"))
                if (c.get("productTypeParentsCode").equals(r.s("productTypeParentsCode"))) {
                    Map<String, Object> v = new LinkedHashMap<>(c);
                    v.putAll(m("oldProductTypeCode", "", "productClassTouchUrl", c.get("productClassAppUrl"),
                            "rawAddTime", "2015-01-01 00:00:00", "rawUpdateTime", "2015-01-01 00:00:00"));
                    out.add(v);
                }
            return ok("data", out);
        });
        sv.on("GET", "/products", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            String code = r.s("productTypeCode"), act = r.s("activitiesId");
            for (Map<String, Object> p : catalogue(st, r.s("cityId")))
                if ((empty(code) || s(p.get("productTypeCode")).startsWith(code))
                        && (empty(act) || find(st, act, s(p.get("productId")), null) != null)) out.add(item(st, p, r.s("cityId")));
            sort(out, r.s("type"), r.s("sort"));
            return ok("data", m("content", r.page(out)));
        });
        sv.on("GET", "/products/{productId}", r -> {
            Map<String, Object> p = product(st, r.v("productId"));
            p.put("lookNumber", String.valueOf(l(p.get("lookNumber")) + 1));
            return ok("data", detail(st, p, r.s("activitiesId")));
        });
        sv.on("GET", "/products/{id}/specifications", r -> ok("data", detail(st, product(st, r.v("id")), r.s("activitiesId"))));
        sv.on("GET", "/products/{id}/comments", r -> {
            int[] n = new int[3];
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> a : st.appraisals)
                if (a.get("productId").equals(r.v("id"))) {
                    n["GOOD".equals(a.get("appraisalStatus")) ? 0 : "MIDDLE".equals(a.get("appraisalStatus")) ? 1 : 2]++;
                    if (empty(r.s("appraisalStatus")) || r.s("appraisalStatus").equals(a.get("appraisalStatus"))) out.add(0, a);
                }
            return ok("requestId", "", "data", m("goodNum", n[0], "middleNum", n[1], "badNum", n[2], "appraisalList", r.page(out)));
        });
        sv.on("GET", "/products/recommendation", r -> {
            String type = r.s("recommendType"), pt = r.s("productType");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> p : catalogue(st, r.s("cityId"))) {
                boolean tagged = ((List<String>) p.get("tags")).contains(type);
                if (("recommend".equals(type) || "new".equals(type)) && !tagged) continue;
                if (!empty(pt) && !"interested".equals(pt) && !s(p.get("productTypeCode")).startsWith(pt)) continue;
                Map<String, Object> v = item(st, p, r.s("cityId"));
                v.putAll(m("tradePrice", p.get("tradePrice"), "lookNumber", p.get("lookNumber"), "recommendAccount", "",
                        "orderByClause", "", "limitClause", ""));
                out.add(v);
            }
            if ("hot".equals(type)) sort(out, "sales", "desc");
            if ("interested".equals(type)) out.sort((a, b) -> Long.compare(l(b.get("lookNumber")), l(a.get("lookNumber"))));
            return ok("data", out.subList(0, Math.min(10, out.size())));
        });
        sv.on("GET", "/products/search", r -> {
            String k = r.s("keyword") == null ? "" : r.s("keyword").trim();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> p : catalogue(st, r.s("cityId")))
                if (k.isEmpty() || (p.get("productName") + " " + p.get("productSubtitle") + " " + p.get("keyword") + " "
                        + typeName(st, s(p.get("productTypeCode")))).contains(k)) out.add(item(st, p, r.s("cityId")));
            sort(out, "sale".equals(r.s("type")) ? "sales" : r.s("type"), r.s("sort"));
            return ok("requestId", "", "data", m("content", r.page(out)));
        });
        sv.on("GET", "/productConsultations", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : st.consultations)
                if (c.get("_productId").equals(r.s("productId")) && (empty(r.s("userId")) || r.s("userId").equals(c.get("userId"))))
                    out.add(0, c);
            return ok("data", r.page(out));
        });
        sv.on("POST", "/productConsultations", r -> {
            Map<String, Object> u = r.user();
            product(st, r.s("productId"));
            if (empty(r.s("comment"))) throw biz("请输入咨询内容");
            st.consultations.add(m("orderMessageBoardId", st.next(""), "userId", u.get("userId"), "username", u.get("nickname"),
                    "headImg", u.get("headImg"), "comment", r.s("comment"), "rowAddTime", now(), "replyUserName", "",
                    "replyComment", "", "replyTime", "", "_productId", r.s("productId")));
            return ok("statusMsg", "咨询已提交");
        });
        sv.on("GET", "/activities/goodGroup", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            String merchant = "";
            for (Map<String, Object> a : st.list("activities"))
                if ("ht".equals(a.get("activitiesType")) && city(a, r.s("cityId")) && !"has_ended".equals(state(st, a))) {
                    merchant = s(a.get("merchantId"));
                    for (Map<String, Object> it : items(a)) out.add(reason(st, a, it, r.userOrNull()));
                }
            return ok("data", m("productAcitvitiesInfoList", out, "merchantId", merchant));
        });
        sv.on("GET", "/activities/eightPM", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            String merchant = "";
            for (Map<String, Object> a : st.list("activities"))
                if ((empty(r.s("activitiesType")) || r.s("activitiesType").equals(a.get("activitiesType")))
                        && city(a, r.s("cityId")) && !"has_ended".equals(state(st, a))) {
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (Map<String, Object> it : items(a)) list.add(reason(st, a, it, r.userOrNull()));
                    if (list.isEmpty()) continue;
                    merchant = s(a.get("merchantId"));
                    Map<String, Object> v = new LinkedHashMap<>(list.get(0));
                    v.put("productActivitiesCommodityList", list);
                    out.add(v);
                }
            out.sort(Comparator.comparing(x -> s(((Map<String, Object>) x.get("productActivities")).get("activitiesStartTime"))));
            return ok("data", m("activitiesCommodityResultList", out, "merchantId", merchant));
        });
        sv.on("GET", "/game/shakeCount", r -> ok("data", shake(st, r.uid())));
        sv.on("GET", "/game/shakeResults", r -> {
            Map<String, Object> u = r.user();
            Map<String, Object> n = shake(st, r.uid());
            if (l(n.get("userNumber")) >= l(n.get("allNumber"))) throw biz("今天的摇奖次数已用完，明天再来吧");
            st.counters.put(shakeKey(r.uid()), l(n.get("userNumber")) + 1);
            List<Map<String, Object>> prizes = (List<Map<String, Object>>) ((Map<String, Object>) st.seed.get("shake")).get("prizes");
            long total = 0, pick;
            for (Map<String, Object> p : prizes) total += l(p.get("weight"));
            pick = (long) (Store.RND.nextDouble() * total);
            Map<String, Object> prize = prizes.get(prizes.size() - 1);
            for (Map<String, Object> p : prizes) if ((pick -= l(p.get("weight"))) < 0) {
                prize = p;
                break;
            }
            Object award = u.remove("_award");
            for (Map<String, Object> p : prizes) if (p.get("trophyId").equals(award)) prize = p;
            String winner = st.next("W");
            if ("POINTS".equals(prize.get("trophyType")))
                st.addPoints(u, l(prize.get("points")), "SHAKE_POINTS_ADD", "摇一摇中奖", winner);
            Map<String, Object> data = shake(st, r.uid());
            data.putAll(m("trophyType", prize.get("trophyType"), "trophyId", prize.get("trophyId"), "winnerId", winner,
                    "winnerPoints", s(prize.get("points"))));
            if (prize.containsKey("productId")) {
                Map<String, Object> p = st.products.get(s(prize.get("productId"))), sku = sku(p, s(prize.get("skuCode")));
                long trade = l(p.get("tradePrice")), skuTrade = l(sku.get("sellingPrice")) * 80 / 100;
                long unit = "ALL_ACTUAL".equals(prize.get("trophyType")) ? trade + skuTrade : l(prize.get("price"));
                data.putAll(m("productId", p.get("productId"), "skuCode", sku.get("skuCode"), "productName", p.get("productName"),
                        "productUrl", p.get("img"), "productPrice", p.get("productPrice"), "marketPrice", p.get("marketPrice"),
                        "sellingPrice", String.valueOf(unit), "tradePrice", String.valueOf(trade),
                        "groupTradeSellingPrice", String.valueOf(skuTrade), "groupReferencePrice", sku.get("sellingPrice"),
                        "limitSellingNumber", prize.get("limit")));
                ((Map<String, Object>) u.computeIfAbsent("_wins", k -> new java.util.HashMap<>())).put(winner, m("trophyId",
                        prize.get("trophyId"), "productId", p.get("productId"), "skuCode", sku.get("skuCode"), "unit", unit, "limit", prize.get("limit")));
            }
            return ok("data", data);
        });
        sv.on("GET", "/pay/type", r -> {
            r.user();
            return ok("data", st.list("payTypes"));
        });
        sv.on("GET", "/distributionRange", r -> {
            r.user();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> x : st.list("distribution")) if (x.get("merchantId").equals(r.s("merchantId"))) out.add(x);
            return ok("data", out);
        });

        sv.on("POST", "/shoppingCarts/increment", r -> cartAdd(st, r, false));
        sv.on("POST", "/shoppingCarts/total", r -> cartAdd(st, r, true));
        sv.on("GET", "/shoppingCarts", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : of(st.carts, r.uid())) out.add(0, cartView(st, c));
            return ok("data", out);
        });
        sv.on("DELETE", "/shoppingCarts", r -> {
            List<String> ids = java.util.Arrays.asList((r.s("shoppingCartId") == null ? "" : r.s("shoppingCartId")).split(","));
            of(st.carts, r.uid()).removeIf(c -> ids.contains(s(c.get("shoppingCartId"))));
            return ok("data", m("shoppingCartProductNum", String.valueOf(st.cartCount(r.uid()))));
        });
        sv.on("GET", "/shoppingCarts/purchasedProducts", r -> {
            Map<String, Map<String, Object>> out = new LinkedHashMap<>();
            for (Map<String, Object> o : mine(st, r.uid(), "01"))
                if ("S".equals(o.get("status")))
                    for (Map<String, Object> it : (List<Map<String, Object>>) o.get("arrAPPProductOrderItem")) {
                        Map<String, Object> p = st.products.get(s(it.get("productId")));
                        String key = it.get("productId") + "|" + it.get("skuCode");
                        if (p == null || out.containsKey(key)) continue;
                        Map<String, Object> sku = sku(p, s(it.get("skuCode")));
                        Map<String, Object>[] live = live(st, s(p.get("productId")), s(o.get("orderCityName")));
                        Map<String, Object> v = item(st, p, s(o.get("orderCityName")));
                        v.putAll(m("orderId", o.get("orderId"), "productPrice", String.valueOf(unit(p, sku)),
                                "referencePrice", p.get("marketPrice"), "sellingPrice", sku == null ? "0" : sku.get("sellingPrice"),
                                "skuCode", it.get("skuCode"), "groupName", it.get("skuCodeName"),
                                "groupInfo", sku == null ? "" : sku.get("groupInfo"), "buyNumber", it.get("quantity"),
                                "mobileUrl", p.get("img")));
                        if (live == null || !live[1].get("skuCode").equals(it.get("skuCode")))
                            for (String k : new String[]{"activitiesId", "activitiesPrice", "activitiesProductName", "activitiesType"}) v.put(k, "");
                        out.put(key, v);
                    }
            return ok("data", new ArrayList<>(out.values()).subList(Math.min(r.i("start", 0), out.size()),
                    Math.min(out.size(), r.i("start", 0) + r.i("count", 10))));
        });
        sv.on("POST", "/productOrders", r -> placeOrder(st, r));

        sv.on("GET", "/productOrders", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> o : mine(st, r.uid(), "01"))
                if (history(o, r.s("isHistory"))) {
                    List<Map<String, Object>> its = (List<Map<String, Object>>) o.get("arrAPPProductOrderItem");
                    out.add(m("orderId", o.get("orderId"), "status", o.get("status"), "payAmount", o.get("payAmount"),
                            "sumNumber", o.get("sumNumber"), "productId", its.get(0).get("productId"),
                            "productName", its.get(0).get("productName"), "appraisalStatus", o.get("appraisalStatus"),
                            "rowAddTime", o.get("rowAddTime"), "arrAPPProductOrderItem", its));
                }
            return ok("data", r.page(out));
        });
        sv.on("GET", "/productOrders/{id}", r -> ok("data", order(st, r, r.v("id"), "01")));
        sv.on("PATCH", "/orders", r -> {
            Map<String, Object> o = order(st, r, r.s("orderId"), null);
            if (!"W".equals(o.get("status"))) throw biz("订单状态已变更，请刷新");
            if (!empty(r.s("channelId"))) o.put("_channel", r.s("channelId"));
            if (!empty(r.s("deliveryAddress")))
                for (String k : new String[]{"deliveryAddress", "province", "provinceId", "city", "cityId", "county", "countyId", "orderCityName"})
                    if (r.s(k) != null) o.put(k, r.s(k));
            if (!empty(r.s("consignee"))) o.put("buyerUserName", r.s("consignee"));
            if (!empty(r.s("consigneePhone"))) o.put("phone", r.s("consigneePhone"));
            if (!empty(r.s("cardNumber"))) o.put("payCardNumber", r.s("cardNumber"));
            if (!empty(r.s("payAmount"))) {
                long base = l(o.get("_goods")) - l(o.get("exchangeAmount")) - l(o.get("shoppingCardAmount")), pay = l(r.s("payAmount"));
                if (pay != base && pay != base + 500) throw biz("订单金额有误");
                o.put("payAmount", String.valueOf(pay));
                o.put("allAmount", String.valueOf(l(o.get("_goods")) + pay - base));
                if (!empty(r.s("payCardAmount"))) o.put("payCardAmount", r.s("payCardAmount"));
            }
            return ok("doc", m("orderId", o.get("orderId")), "productList", new ArrayList<>());
        });
        sv.on("POST", "/orders/{id}/cancel", r -> {
            Map<String, Object> o = order(st, r, r.v("id"), null), u = r.user();
            String stt = s(o.get("status"));
            if (o.get("_kind").equals("03") ? !stt.matches("[AB]") : !"W".equals(stt)) throw biz("当前订单状态不能取消");
            o.put("status", o.get("_kind").equals("03") ? "E" : "F");
            o.put("orderEndTime", now());
            if (o.get("_kind").equals("01")) move(st, s(u.get("userId")), (List<Map<String, Object>>) o.get("arrAPPProductOrderItem"), -1);
            Pay.refund(st, u, o);
            return ok("statusMsg", "订单已取消");
        });
        sv.on("DELETE", "/orders/{id}", r -> {
            Map<String, Object> o = order(st, r, r.v("id"), null);
            if (!s(o.get("status")).matches("[SFDE]")) throw biz("进行中的订单不能删除");
            o.put("_deleted", true);
            return ok("statusMsg", "订单已删除");
        });
        sv.on("POST", "/shoppingCarts/orderProduct", r -> {
            Map<String, Object> o = order(st, r, r.s("orderId"), "01");
            List<Map<String, Object>> content = new ArrayList<>();
            for (Map<String, Object> it : (List<Map<String, Object>>) o.get("arrAPPProductOrderItem")) {
                Map<String, Object> p = st.products.get(s(it.get("productId")));
                Map<String, Object> sku = p == null ? null : sku(p, s(it.get("skuCode")));
                if (p == null || !"up".equals(p.get("productStatus")) || sku == null || l(sku.get("stock")) <= 0) continue;
                Map<String, Object> line = addLine(st, r.uid(), p, sku, null, Math.min(l(it.get("quantity")), l(sku.get("stock"))),
                        s(o.get("orderCityName")), false);
                content.add(m("result", "Y", "orderShoppingCartEntity", m("orderId", o.get("orderId"), "userId", r.uid(),
                        "productId", p.get("productId"), "shoppingCartId", line.get("shoppingCartId"))));
            }
            if (content.isEmpty()) throw biz("订单中的商品已下架或售罄");
            return ok("data", m("shoppingCartNum", st.cartCount(r.uid()), "content", content));
        });
        sv.on("GET", "/invoiceCategories", r -> {
            r.user();
            return ok("data", st.list("invoiceCategories"));
        });
        sv.on("GET", "/orders/userInvoices", r -> ok("data", of(st.invoiceHeads, r.uid())));
        sv.on("GET", "/activities/quota", r -> {
            Map<String, Object>[] ai = find(st, r.s("activitiesId"), null, r.s("skuCode"));
            if (ai == null) throw biz("活动不存在");
            return ok("data", java.util.Collections.singletonList(m("productId", ai[1].get("productId"),
                    "activitiesId", ai[0].get("activitiesId"), "skuCode", ai[1].get("skuCode"),
                    "activitiesPreferentialNumber", s(ai[1].get("limit")),
                    "userBuyNumber", String.valueOf(l(st.counters.get("act:" + r.uid() + ":" + ai[1].get("id")))))));
        });

        sv.on("POST", "/products/{id}/comments", r -> {
            Map<String, Object> u = r.user();
            if (empty(r.s("appraisalStatus")) || !r.s("appraisalStatus").matches("GOOD|MIDDLE|BAD")) throw biz("请选择评价");
            for (Map<String, Object> o : mine(st, r.uid(), null))
                for (Map<String, Object> it : evalItems(o)) {
                    if (!it.get("orderItemId").equals(r.s("orderItemId")) || !it.get("productId").equals(r.v("id"))) continue;
                    if (!s(o.get("status")).matches("[SD]")) throw biz("订单完成后才能评价");
                    if ("Y".equals(it.get("productAppraisalStatus"))) throw biz("该商品已评价");
                    it.put("productAppraisalStatus", "Y");
                    if (!o.get("_kind").equals("01")) o.put("productAppraisalStatus", "Y");
                    boolean all = true;
                    for (Map<String, Object> x : evalItems(o)) all &= "Y".equals(x.get("productAppraisalStatus"));
                    if (all) o.put("appraisalStatus", "Y");
                    st.appraisals.add(m("orderAppraisalId", st.next(""), "orderId", o.get("orderId"), "orderItemId", it.get("orderItemId"),
                            "productId", it.get("productId"), "productName", it.get("productName"), "skuName", it.get("skuCodeName"),
                            "userName", u.get("nickname"), "headImg", u.get("headImg"), "appraisalStatus", r.s("appraisalStatus"),
                            "description", r.s("description") == null ? "" : r.s("description"), "appraisalTime", now(),
                            "comment", "", "replyUserName", "", "rowAddTime", now()));
                    st.addPoints(u, l(((Map<String, Object>) st.seed.get("points")).get("appraise")), "APPRAISAL_ORDER", "评价订单", s(o.get("orderId")));
                    return ok("statusMsg", "评价成功，感谢您的反馈");
                }
            throw biz("订单商品不存在");
        });
        sv.on("GET", "/users/{id}/comments", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> o : mine(st, r.uid(), null))
                if (o.get("_kind").equals("01") ? "S".equals(o.get("status")) : "D".equals(o.get("status")))
                    out.add(m("orderId", o.get("orderId"), "orderType", o.get("_kind"), "status", o.get("status"),
                            "appraisalStatus", o.get("appraisalStatus"), "orderEndTime", o.get("orderEndTime"),
                            "rowAddTime", o.get("rowAddTime"), "arrAPPProductOrderItem", evalItems(o)));
            return ok("count", String.valueOf(out.size()), "data", r.page(out));
        });

        sv.on("POST", "/serviceOrders", r -> {
            Map<String, Object> u = r.user();
            String type = r.s("serviceType") == null ? null : r.s("serviceType").replaceFirst("^0+(?=.)", "");
            Map<String, Object> names = (Map<String, Object>) st.seed.get("serviceTypes");
            if (type == null || !names.containsKey(type)) throw biz("请选择服务类型");
            if (empty(r.s("userProblem")) && r.files.isEmpty()) throw biz("请描述问题或上传图片");
            String id = st.orderId("03" + String.format("%02d", Integer.parseInt(type))), t = now();
            List<Map<String, Object>> imgs = new ArrayList<>();
            for (Object[] f : r.files) {
                String path = "/img/upload/" + id + "_" + imgs.size() + ".jpg";
                st.uploads.put(path, (byte[]) f[2]);
                imgs.add(m("orderId", id, "imageAddress", path, "rowAddTime", t, "rowUpdateTime", t));
            }
            Map<String, Object> o = m("orderId", id, "serviceType", type, "status", "A", "productId", "SV" + type,
                    "orderItemId", id + "01", "productAppraisalStatus", "N", "appraisalStatus", "N", "rowAddTime", t,
                    "orderEndTime", "", "productName", names.get(type), "servicePerson", "",
                    "buyerUserName", empty(r.s("householdName")) ? u.get("nickname") : r.s("householdName"),
                    "phone", u.get("mobile"), "userProblem", r.s("userProblem") == null ? "" : r.s("userProblem"),
                    "deliveryAddress", r.s("deliveryAddress"), "memberCommunityId", r.s("memberCommunityId"),
                    "orderCityName", r.s("orderCityName"), "_kind", "03", "_user", u.get("userId"), "_images", imgs,
                    "_msgs", new ArrayList<Map<String, Object>>());
            st.orders.put(id, o);
            if (!empty(r.s("userProblem"))) say(st, o, u, "MEMBER", r.s("userProblem"));
            say(st, o, u, "SEATS", "您的" + names.get(type) + "服务申请已受理，客服将尽快与您联系。");
            return ok("data", m("result", id));
        });
        sv.on("GET", "/serviceOrders", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> o : mine(st, r.uid(), "03"))
                if (history(o, r.s("isHistory")))
                    out.add(m("orderId", o.get("orderId"), "serviceType", o.get("serviceType"), "status", o.get("status"),
                            "productId", o.get("productId"), "orderItemId", o.get("orderItemId"),
                            "productAppraisalStatus", o.get("productAppraisalStatus"), "rowAddTime", o.get("rowAddTime"),
                            "orderEndTime", o.get("orderEndTime")));
            return ok("data", r.page(out));
        });
        sv.on("GET", "/serviceOrders/{id}", r -> {
            Map<String, Object> o = new LinkedHashMap<>(order(st, r, r.v("id"), "03"));
            o.put("orderType", "03");
            o.put("type", o.get("serviceType"));
            o.put("arrImage", o.get("_images"));
            return ok("data", java.util.Collections.singletonList(o));
        });
        sv.on("GET", "/messageBoards", r -> {
            Map<String, Object> o = order(st, r, r.s("orderId"), "03");
            String stt = s(o.get("status"));
            return ok("data", m("serviceName", o.get("productName"), "buyerUserName", o.get("buyerUserName"),
                    "userProblem", o.get("userProblem"), "deliveryAddress", o.get("deliveryAddress"),
                    "status", "D".equals(stt) ? "S" : "E".equals(stt) ? "F" : stt, "rawAddTime", o.get("rowAddTime"),
                    "orderServiceImagelist", o.get("_images"), "orderMessageBoardList", o.get("_msgs")));
        });
        sv.on("POST", "/messageBoards", r -> {
            Map<String, Object> o = order(st, r, r.s("orderId"), "03");
            if (empty(r.s("comment"))) throw biz("请输入留言内容");
            if (s(o.get("status")).matches("[DE]")) throw biz("订单已结束，不能再留言");
            say(st, o, r.user(), "MEMBER", r.s("comment"));
            return ok();
        });
        sv.on("GET", "/messageBoards/new", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> o : mine(st, r.uid(), "03")) {
                List<Map<String, Object>> msgs = (List<Map<String, Object>>) o.get("_msgs");
                if (o.containsKey("_hidden") || msgs.isEmpty()) continue;
                Map<String, Object> last = msgs.get(msgs.size() - 1);
                out.add(m("orderId", o.get("orderId"), "messageBoard", last.get("comment"), "productName", o.get("productName"),
                        "rowAddTime", last.get("rowAddTime")));
            }
            out.sort((a, b) -> s(b.get("rowAddTime")).compareTo(s(a.get("rowAddTime"))));
            return ok("data", r.page(out));
        });
        sv.on("GET", "/V3.0.0/order/deleteOrderNewMsgBoardV3_0_0", r -> {
            order(st, r, r.s("orderId"), "03").put("_hidden", true);
            return ok();
        });
    }

    static String answer(Store st, String id, String merchant, String text) {
        for (Map<String, Object> c : st.consultations)
            if (c.get("orderMessageBoardId").equals(id) && empty(s(c.get("replyUserName")))) {
                c.putAll(m("replyUserName", merchant, "replyComment", text, "replyTime", now()));
                return new com.google.gson.Gson().toJson(m("n_moarge", 9, "n_productId", c.get("_productId"),
                        "n_merchantId", st.products.get(s(c.get("_productId"))).get("merchantId"), "n_message", text));
            }
        return null;
    }

    static List<Map<String, Object>> catalogue(Store st, String city) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : st.products.values())
            if ("up".equals(p.get("productStatus")) && (empty(city) || ((List<String>) p.get("cities")).contains(city))) out.add(p);
        return out;
    }

    static Map<String, Object> product(Store st, String id) {
        Map<String, Object> p = id == null ? null : st.products.get(id);
        if (p == null) throw biz("商品不存在");
        return p;
    }

    static Map<String, Object> sku(Map<String, Object> p, String code) {
        List<Map<String, Object>> skus = (List<Map<String, Object>>) p.get("skus");
        for (Map<String, Object> x : skus) if (x.get("skuCode").equals(code)) return x;
        return empty(code) && skus.size() == 1 ? skus.get(0) : null;
    }

    static long unit(Map<String, Object> p, Map<String, Object> sku) {
        return l(p.get("productPrice")) + (sku == null ? 0 : l(sku.get("sellingPrice")));
    }

    private static long stock(Map<String, Object> p) {
        long n = 0;
        for (Map<String, Object> x : (List<Map<String, Object>>) p.get("skus")) n += l(x.get("stock"));
        return n;
    }

    private static String typeName(Store st, String code) {
        for (Map<String, Object> c : st.list("productClasses")) if (c.get("productTypeCode").equals(code)) return s(c.get("productTypeName"));
        return "";
    }

    static long at(Store st, Map<String, Object> a, String k) {
        return st.t0 + (long) (d(a.get(k)) * 3600000L);
    }

    static String state(Store st, Map<String, Object> a) {
        long now = System.currentTimeMillis();
        return now < at(st, a, "startHours") ? "not_start" : now >= at(st, a, "endHours") ? "has_ended" : "has_begun";
    }

    private static boolean city(Map<String, Object> a, String city) {
        return empty(city) || city.equals(a.get("cityId"));
    }

    private static List<Map<String, Object>> items(Map<String, Object> a) {
        return (List<Map<String, Object>>) a.get("items");
    }

    static Map<String, Object>[] find(Store st, String actId, String productId, String skuCode) {
        if (empty(actId)) return null;
        for (Map<String, Object> a : st.list("activities"))
            if (a.get("activitiesId").equals(actId))
                for (Map<String, Object> it : items(a))
                    if ((productId == null || it.get("productId").equals(productId)) && (empty(skuCode) || it.get("skuCode").equals(skuCode)))
                        return new Map[]{a, it};
        return null;
    }

    static Map<String, Object>[] live(Store st, String productId, String city) {
        for (Map<String, Object> a : st.list("activities"))
            if (city(a, city) && "has_begun".equals(state(st, a)))
                for (Map<String, Object> it : items(a)) if (it.get("productId").equals(productId)) return new Map[]{a, it};
        return null;
    }

    static Map<String, Object> item(Store st, Map<String, Object> p, String city) {
        Map<String, Object>[] ai = live(st, s(p.get("productId")), city);
        return m("productId", p.get("productId"), "productName", p.get("productName"), "productSubtitle", p.get("productSubtitle"),
                "productPrice", p.get("productPrice"), "marketPrice", p.get("marketPrice"), "cardPrice", p.get("cardPrice"),
                "activitiesId", ai == null ? "" : ai[0].get("activitiesId"), "activitiesPrice", ai == null ? "" : ai[1].get("price"),
                "activitiesProductName", ai == null ? "" : p.get("productName"), "activitiesType", ai == null ? "" : ai[0].get("activitiesType"),
                "label", p.get("label"), "keyword", p.get("keyword"), "productStatus", p.get("productStatus"),
                "stock", String.valueOf(stock(p)), "monthlySales", p.get("monthlySales"), "cityId", city,
                "cityName", st.cityName(city), "productTypeCode", p.get("productTypeCode"),
                "productTypeName", typeName(st, s(p.get("productTypeCode"))), "indexmobileUrl_tumb", p.get("img"),
                "indextouchUrl_tumb", p.get("img"), "rowAddTime", p.get("rowAddTime"), "rowUpdateTime", p.get("rowAddTime"));
    }

    private static void sort(List<Map<String, Object>> l, String type, String dir) {
        Comparator<Map<String, Object>> c = null;
        if ("sales".equals(type)) c = Comparator.comparingLong(x -> l(x.get("monthlySales")));
        if ("price".equals(type)) c = Comparator.comparingLong(x -> l(empty(s(x.get("activitiesId"))) ? x.get("productPrice") : x.get("activitiesPrice")));
        if (c != null) l.sort("desc".equals(dir) ? c.reversed() : c);
    }

    static Map<String, Object> detail(Store st, Map<String, Object> p, String actId) {
        Map<String, Object>[] ai = find(st, actId, s(p.get("productId")), null);
        Map<String, Object> a = ai == null ? m() : ai[0];
        String state = ai == null ? "" : state(st, a);
        long now = System.currentTimeMillis();
        List<Map<String, Object>> specs = new ArrayList<>(), skus = new ArrayList<>();
        for (Map<String, Object> sp : (List<Map<String, Object>>) p.get("specs"))
            specs.add(m("specificationsId", sp.get("id"), "productId", p.get("productId"), "specificationsName", sp.get("name"),
                    "ifImage", sp.get("ifImage"), "specificationsAttributeName", sp.get("attrs"),
                    "rawAddTime", p.get("rowAddTime"), "rawUpdateTime", p.get("rowAddTime")));
        for (Map<String, Object> k : (List<Map<String, Object>>) p.get("skus"))
            skus.add(m("skuCode", k.get("skuCode"), "groupInfo", k.get("groupInfo"), "groupName", k.get("groupName"),
                    "stock", s(k.get("stock")), "specificationsNumber", s(k.get("stock")), "defaultPlatformNumber", "0",
                    "sellingPrice", k.get("sellingPrice"), "rawAddTime", p.get("rowAddTime"), "rawUpdateTime", p.get("rowAddTime")));
        int appraised = 0;
        int good = 0;
        for (Map<String, Object> x : st.appraisals)
            if (x.get("productId").equals(p.get("productId"))) {
                appraised++;
                if ("GOOD".equals(x.get("appraisalStatus"))) good++;
            }
        List<Object> one = java.util.Collections.singletonList(p.get("img"));
        return m("productId", p.get("productId"), "productName", p.get("productName"), "productTypeId", p.get("productTypeCode"),
                "productTypeCode", p.get("productTypeCode"), "productTypeName", typeName(st, s(p.get("productTypeCode"))),
                "productStatus", p.get("productStatus"), "productPrice", ai == null ? p.get("productPrice") : ai[1].get("price"),
                "marketPrice", p.get("marketPrice"), "productDiscount", "", "productAvg", appraised == 0 ? "" : String.valueOf(good * 100 / appraised),
                "label", p.get("label"), "keyword", p.get("keyword"),
                "stock", String.valueOf(stock(p)), "monthlySales", p.get("monthlySales"), "lookNumber", p.get("lookNumber"),
                "appraiseNumber", String.valueOf(appraised), "merchantId", p.get("merchantId"), "orderType", "01",
                "ifAddShoppingCart", "Y", "ifPlatformActivities", ai != null && l(ai[1].get("limit")) >= 0 ? "Y" : "N",
                "activitiesId", ai == null ? "" : a.get("activitiesId"), "activitiesName", a.get("activitiesName"),
                "activitiesType", a.get("activitiesType"), "activitiesState", state,
                "activitiesStartTime", ai == null ? "" : fmt(at(st, a, "startHours")),
                "activitiesProductPrice", ai == null ? "" : ai[1].get("price"),
                "remainTime", ai == null ? "" : String.valueOf(Math.max(0, ("not_start".equals(state) ? at(st, a, "startHours") : at(st, a, "endHours")) - now) / 1000),
                "indexmobileUrl", p.get("imgs"), "mobileurl", p.get("imgs"), "mobileUrl_tumb", one,
                "indexmobileUrl_tumb", p.get("img"), "indextouchUrl_tumb", p.get("img"),
                "productSpecificationsList", specs, "productSpecificationsGroupList", skus);
    }

    private static Map<String, Object> reason(Store st, Map<String, Object> a, Map<String, Object> it, Map<String, Object> u) {
        Map<String, Object> p = st.products.get(s(it.get("productId"))), sku = sku(p, s(it.get("skuCode")));
        long now = System.currentTimeMillis(), start = at(st, a, "startHours"), end = at(st, a, "endHours");
        String state = state(st, a), remain = String.valueOf(Math.max(0, end - now) / 1000), toBegin = String.valueOf(Math.max(0, start - now) / 1000);
        Map<String, Object> pa = m("activitiesId", a.get("activitiesId"), "activitiesName", a.get("activitiesName"),
                "activitiesType", a.get("activitiesType"), "activitiesState", state, "activitiesStartTime", fmt(start),
                "activitiesEndTime", fmt(end), "activitiesCityId", a.get("cityId"), "activitiesCityName", "",
                "activitiesPropaganda", a.get("propaganda"), "remainTime", remain, "toBeginTime", toBegin,
                "ifAddShoppingCart", "Y", "rawAddTime", fmt(st.t0), "rawUpdateTime", fmt(st.t0));
        return m("id", it.get("id"), "productId", p.get("productId"), "skuCode", it.get("skuCode"),
                "skuCodePrice", String.valueOf(unit(p, sku)), "groupName", sku.get("groupName"), "groupInfo", sku.get("groupInfo"),
                "activitiesProductName", p.get("productName"), "activitiesProductPrice", it.get("price"),
                "activitiesMarketPrice", p.get("marketPrice"), "activitiesAllNumber", s(it.get("all")),
                "activitiesBuyNumber", String.valueOf(l(it.get("_bought"))),
                "userBuyNumber", String.valueOf(u == null ? 0 : l(st.counters.get("act:" + u.get("userId") + ":" + it.get("id")))),
                "productStartTime", fmt(start), "productEndTime", fmt(end), "ifAddShoppingCart", "Y", "remainTime", remain,
                "toBeginTime", toBegin, "monthlySales", p.get("monthlySales"), "productTypeCode", p.get("productTypeCode"),
                "indexmobileUrl_tumb", p.get("img"), "indextouchUrl_tumb", p.get("img"), "activitiesId", a.get("activitiesId"),
                "activitiesPreferentialNumber", s(it.get("limit")), "activitiesProductState", state, "productActivities", pa);
    }

    private static String shakeKey(String uid) {
        return "shake:" + uid + ":" + now().substring(0, 10);
    }

    private static Map<String, Object> shake(Store st, String uid) {
        return m("allNumber", s(((Map<String, Object>) st.seed.get("shake")).get("perDay")),
                "userNumber", String.valueOf(l(st.counters.get(shakeKey(uid)))));
    }

    private static Object cartAdd(Store st, CoralServer.Req r, boolean absolute) {
        String uid = r.uid();
        Map<String, Object> p = product(st, r.s("productId"));
        if (!"up".equals(p.get("productStatus"))) throw biz("该商品已下架");
        Map<String, Object> sku = sku(p, r.s("specificationsCode"));
        if (sku == null) throw biz("请选择商品规格");
        long q = l(r.s("productQuantity"));
        if (q <= 0) throw biz("购买数量无效");
        Map<String, Object> old = null;
        if (absolute) {
            for (Map<String, Object> c : of(st.carts, uid)) if (c.get("shoppingCartId").equals(r.s("shoppingCartId"))) old = c;
            if (old == null) throw biz("购物车商品不存在");
        }
        String act = absolute ? s(old.get("activitiesId")) : r.s("activitiesId");
        if (!empty(act)) {
            Map<String, Object>[] ai = find(st, act, s(p.get("productId")), s(sku.get("skuCode")));
            if (ai == null) throw biz("该商品不在活动中");
            String state = state(st, ai[0]);
            if (!"has_begun".equals(state)) throw biz("not_start".equals(state) ? "活动尚未开始" : "活动已结束");
            long have = q;
            for (Map<String, Object> c : of(st.carts, uid))
                if (c != old && act.equals(c.get("activitiesId")) && c.get("specificationsCode").equals(sku.get("skuCode")))
                    have += l(c.get("productQuantity"));
            long limit = l(ai[1].get("limit"));
            if (limit >= 0 && have + l(st.counters.get("act:" + uid + ":" + ai[1].get("id"))) > limit) throw biz("超过活动限购数量");
            if (have > l(ai[1].get("all")) - l(ai[1].get("_bought"))) throw biz("活动商品库存不足");
        }
        List<Map<String, Object>> cart = of(st.carts, uid);
        int at = cart.indexOf(old);
        if (absolute) cart.remove(old);
        List<Map<String, Object>> before = new ArrayList<>(cart);
        Map<String, Object> line;
        try {
            line = addLine(st, uid, p, sku, act, q, r.s("cityId"), true);
        } catch (CoralServer.Fail f) {
            if (absolute) cart.add(at, old);
            throw f;
        }
        if (absolute && !before.contains(line) && cart.remove(line)) {
            line.putAll(m("shoppingCartId", old.get("shoppingCartId"), "rowAddTime", old.get("rowAddTime")));
            cart.add(at, line);
        }
        return ok("data", m("shoppingCartId", line.get("shoppingCartId"), "shoppingCartNum", String.valueOf(st.cartCount(uid))));
    }

    private static Map<String, Object> addLine(Store st, String uid, Map<String, Object> p, Map<String, Object> sku, String act,
                                               long q, String city, boolean check) {
        act = act == null ? "" : act;
        Map<String, Object> line = null;
        for (Map<String, Object> c : of(st.carts, uid))
            if (c.get("productId").equals(p.get("productId")) && c.get("specificationsCode").equals(sku.get("skuCode"))
                    && c.get("activitiesId").equals(act)) line = c;
        long total = q + (line == null ? 0 : l(line.get("productQuantity")));
        if (check && total > l(sku.get("stock"))) throw biz("库存不足");
        if (line == null) of(st.carts, uid).add(line = m("shoppingCartId", st.next(""), "userId", uid, "productId", p.get("productId"),
                "specificationsCode", sku.get("skuCode"), "activitiesId", act, "cityId", city == null ? "" : city, "rowAddTime", now()));
        line.put("productQuantity", String.valueOf(check ? total : Math.min(total, l(sku.get("stock")))));
        return line;
    }

    private static Map<String, Object> cartView(Store st, Map<String, Object> c) {
        Map<String, Object> p = st.products.get(s(c.get("productId"))), sku = sku(p, s(c.get("specificationsCode")));
        Map<String, Object>[] ai = find(st, s(c.get("activitiesId")), s(p.get("productId")), s(c.get("specificationsCode")));
        Map<String, Object> v = new LinkedHashMap<>(c);
        v.putAll(m("productName", p.get("productName"), "productPrice", String.valueOf(unit(p, sku)),
                "productSellPrice", p.get("productPrice"), "mobileUrl", p.get("img"), "merchantId", p.get("merchantId"),
                "productStatus", p.get("productStatus"), "productSpecificationsGroupName", sku == null ? "" : sku.get("groupName"),
                "skuStauts", sku == null ? "N" : "Y", "stock", sku == null ? "0" : s(sku.get("stock")),
                "isActivities", ai == null ? "N" : "Y", "ifPlatformActivities", ai != null && l(ai[1].get("limit")) >= 0 ? "Y" : "N",
                "activitiesType", ai == null ? "" : ai[0].get("activitiesType"), "activitiesStauts", ai == null ? "" : state(st, ai[0]),
                "activitiesPrice", ai == null ? "" : ai[1].get("price"), "start", "0", "count", "100"));
        return v;
    }

    private static String js(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Object placeOrder(Store st, CoralServer.Req r) {
        Map<String, Object> u = r.user();
        String uid = r.uid(), city = r.s("orderCityName");
        JsonArray prods = r.json == null ? null : r.json.getAsJsonArray("products");
        if (prods == null || prods.size() == 0) throw biz("请选择要购买的商品");
        String problem = null;
        long goods = 0, sum = 0;
        List<Map<String, Object>> models = new ArrayList<>(), items = new ArrayList<>();
        List<String> carts = new ArrayList<>();
        Map<String, Object> win = !"shake".equals(r.s("type")) ? null
                : ((Map<String, Map<String, Object>>) u.getOrDefault("_wins", m())).get(r.s("winnerId"));
        if ("shake".equals(r.s("type")) && (win == null || win.containsKey("_used") || !win.get("trophyId").equals(r.s("trophyId"))))
            throw biz("奖品已失效");
        for (JsonElement e : prods) {
            JsonObject j = e.getAsJsonObject();
            Map<String, Object> p = st.products.get(js(j, "productId"));
            Map<String, Object> sku = p == null ? null : sku(p, js(j, "productSpecificationsCode"));
            long q = l(js(j, "quantity"));
            if (p == null || sku == null || q <= 0) throw biz("商品信息有误");
            Map<String, Object>[] ai = find(st, js(j, "activitiesId"), s(p.get("productId")), s(sku.get("skuCode")));
            boolean won = win != null && win.get("productId").equals(p.get("productId")) && win.get("skuCode").equals(sku.get("skuCode"))
                    && (empty(s(win.get("limit"))) || q <= l(win.get("limit")));
            long unit = won ? l(win.get("unit")) : ai == null ? unit(p, sku) : l(ai[1].get("price")), userBought = ai == null ? 0 : l(st.counters.get("act:" + uid + ":" + ai[1].get("id")));
            String state = ai == null ? "" : state(st, ai[0]);
            if (problem == null) {
                if (!"up".equals(p.get("productStatus"))) problem = "COMMODITY_SOLD_OUT";
                else if (l(sku.get("stock")) < q) problem = "COMMODITY_STOCK_SELL_OUT";
                else if (!empty(js(j, "activitiesId")) && ai == null) problem = "PRODUCT_ACTIVITIES_END";
                else if ("not_start".equals(state)) problem = "PRODUCT_ACTIVITIES_NOT_START";
                else if ("has_ended".equals(state)) problem = "PRODUCT_ACTIVITIES_END";
                else if (ai != null && l(ai[1].get("limit")) >= 0 && userBought + q > l(ai[1].get("limit"))) problem = "SELL_NUMBER_GT_PREFERENTIAL_NUMBER";
                else if (ai != null && l(ai[1].get("all")) - l(ai[1].get("_bought")) < q) problem = "SELL_NUMBER_GT_PREFERENTIAL_STOCK";
            }
            goods += unit * q;
            sum += q;
            Map<String, Object> it = item(st, p, city);
            it.putAll(m("productPrice", String.valueOf(unit(p, sku)), "stock", s(sku.get("stock")), "quantity", String.valueOf(q),
                    "skuCode", sku.get("skuCode"), "skuCodeName", sku.get("groupName"), "shoppingCartId", js(j, "shoppingCartId"),
                    "activities", ai == null ? m() : m("id", ai[1].get("id"), "activitiesId", ai[0].get("activitiesId"),
                            "productId", p.get("productId"), "skuCode", sku.get("skuCode"), "groupName", sku.get("groupName"),
                            "activitiesProductName", p.get("productName"), "activitiesProductPrice", ai[1].get("price"),
                            "activitiesStatus", state, "stock", s(sku.get("stock")), "quantity", String.valueOf(q),
                            "activitiesAllNumber", s(ai[1].get("all")), "activitiesBuyNumber", String.valueOf(l(ai[1].get("_bought"))),
                            "activitiesPreferentialNumber", s(ai[1].get("limit")), "activitiesRecordUserNum", String.valueOf(userBought))));
            models.add(it);
            items.add(m("orderItemId", st.next(""), "productId", p.get("productId"), "productName", p.get("productName"),
                    "skuCode", sku.get("skuCode"), "skuCodeName", sku.get("groupName"), "quantity", String.valueOf(q),
                    "amount", String.valueOf(unit), "activitiesId", ai == null ? "" : ai[0].get("activitiesId"),
                    "activitiesType", ai == null ? "" : ai[0].get("activitiesType"), "productAppraisalStatus", "N",
                    "url", p.get("img"), "indexmobileUrl_tumb", p.get("img"), "indextouchUrl_tumb", p.get("img")));
            if (js(j, "shoppingCartId") != null) carts.add(js(j, "shoppingCartId"));
        }
        if (problem != null) throw biz(problem).with("data", m("productList", models));
        long pointsUsed = "Y".equals(r.s("points")) ? Math.min(l(u.get("_points")), goods) : 0;
        long cardUsed = l(r.s("shoppingCardAmount"));
        if (cardUsed < 0 || cardUsed > st.cardBalance(uid)) throw biz("购物卡余额不足");
        if (pointsUsed + cardUsed > goods) throw biz("抵扣金额超过商品总额");
        long base = goods - pointsUsed - cardUsed, pay = l(r.s("payAmount"));
        if (pay != base && pay != base + 500) throw biz("COMMODITY_PRICE_CHANGE").with("data", m("productList", models));
        if (!empty(r.s("cardNumber"))) Pay.rememberCard(st, uid, r.s("cardNumber"));
        String id = st.orderId("01");
        move(st, uid, items, 1);
        for (String cart : carts) of(st.carts, uid).removeIf(c -> c.get("shoppingCartId").equals(cart));
        Map<String, Object> inv = null;
        if (!empty(r.s("invoiceHead"))) {
            String typeName = "";
            for (Map<String, Object> c : st.list("invoiceCategories")) if (c.get("invoiceType").equals(r.s("invoiceType"))) typeName = s(c.get("invoiceName"));
            List<Map<String, Object>> heads = of(st.invoiceHeads, uid);
            heads.removeIf(h -> h.get("invoiceHead").equals(r.s("invoiceHead")) && h.get("invoiceType").equals(r.s("invoiceType")));
            heads.add(0, m("invoiceType", r.s("invoiceType"), "invoiceTypeName", typeName, "invoiceHead", r.s("invoiceHead")));
            inv = m("invoiceId", st.next(""), "invoiceHead", r.s("invoiceHead"), "invoiceName", typeName, "invoiceType", r.s("invoiceType"),
                    "invoiceSerial", "", "invoiceAmount", String.valueOf(pay), "invoiceSource", "A", "isprint", "N", "canprint", "N",
                    "ticketingTime", "", "userId", uid, "rowAddTime", now(), "rowUpdateTime", now());
        }
        StringBuilder names = new StringBuilder();
        for (Map<String, Object> it : items) names.append(names.length() > 0 ? "," : "").append(it.get("productName"));
        Map<String, Object> o = m("orderId", id, "status", "W", "buyerUserId", uid, "buyerUserName", r.s("buyerUserName"),
                "phone", r.s("phone"), "deliveryAddress", r.s("deliveryAddress"), "province", r.s("province"),
                "provinceId", r.s("provinceId"), "city", r.s("city"), "cityId", r.s("cityId"), "county", r.s("county"),
                "countyId", r.s("countyId"), "orderCityName", city, "deliveryStatus", "N", "remark", r.s("remark"),
                "orderSource", r.s("orderSource"), "allAmount", String.valueOf(goods + pay - base), "payAmount", String.valueOf(pay),
                "exchangeAmount", String.valueOf(pointsUsed), "shoppingCardAmount", String.valueOf(cardUsed),
                "payCardNumber", s(r.s("cardNumber")), "payCardAmount", empty(r.s("cardNumber")) ? "" : String.valueOf(pay),
                "sumNumber", String.valueOf(sum), "productList", names.toString(), "rowAddTime", now(), "payTime", "",
                "orderEndTime", "", "invoice", inv, "arrAPPProductOrderItem", items, "appraisalStatus", "N",
                "_kind", "01", "_user", uid, "_goods", goods, "_channel", r.s("channelId"));
        o.putAll(m("type", r.s("type"), "shakeId", r.s("shakeId"), "trophyId", r.s("trophyId"), "winnerId", r.s("winnerId")));
        if (win != null) win.put("_used", true);
        st.orders.put(id, o);
        Pay.deduct(st, u, o, pointsUsed, cardUsed);
        if (pay == 0) Pay.markPaid(st, o);
        else st.message(u, "您的订单" + id + "已提交，请尽快<a href=\"msg_PAYNOW_" + id + "\">立即付款</a>。", "", "");
        return ok("data", m("orderId", id, "orderStatus", pay == 0 ? "A" : "W",
                "shoppingCartProductNum", String.valueOf(st.cartCount(uid)), "productList", models));
    }

    private static void move(Store st, String uid, List<Map<String, Object>> items, int sign) {
        for (Map<String, Object> it : items) {
            Map<String, Object> p = st.products.get(s(it.get("productId"))), sku = sku(p, s(it.get("skuCode")));
            long q = sign * l(it.get("quantity"));
            sku.put("stock", String.valueOf(l(sku.get("stock")) - q));
            p.put("monthlySales", String.valueOf(l(p.get("monthlySales")) + q));
            Map<String, Object>[] ai = find(st, s(it.get("activitiesId")), s(it.get("productId")), s(it.get("skuCode")));
            if (ai != null) {
                ai[1].put("_bought", l(ai[1].get("_bought")) + q);
                st.counters.merge("act:" + uid + ":" + ai[1].get("id"), q, Long::sum);
            }
        }
    }

    static List<Map<String, Object>> mine(Store st, String uid, String kind) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> o : st.orders.values())
            if (uid.equals(o.get("_user")) && !o.containsKey("_deleted") && (kind == null || kind.equals(o.get("_kind")))) out.add(0, o);
        return out;
    }

    static Map<String, Object> order(Store st, CoralServer.Req r, String id, String kind) {
        Map<String, Object> o = id == null ? null : st.orders.get(id);
        if (o == null || !r.uid().equals(o.get("_user")) || o.containsKey("_deleted") || (kind != null && !kind.equals(o.get("_kind"))))
            throw biz("订单不存在");
        return o;
    }

    static boolean history(Map<String, Object> o, String isHistory) {
        boolean done = s(o.get("status")).matches("[SFDE]");
        return "true".equals(isHistory) ? done : "false".equals(isHistory) ? !done : true;
    }

    private static List<Map<String, Object>> evalItems(Map<String, Object> o) {
        if (o.get("_kind").equals("01")) return (List<Map<String, Object>>) o.get("arrAPPProductOrderItem");
        if (!o.get("_kind").equals("03")) return new ArrayList<>();
        Map<String, Object> it = m("orderItemId", o.get("orderItemId"), "productId", o.get("productId"), "productName", o.get("productName"),
                "skuCode", "", "skuCodeName", "", "quantity", "1", "amount", "0", "productAppraisalStatus", o.get("productAppraisalStatus"),
                "indexmobileUrl_tumb", "", "indextouchUrl_tumb", "");
        return new ArrayList<>(java.util.Collections.singletonList(it));
    }

    private static void say(Store st, Map<String, Object> o, Map<String, Object> u, String type, String text) {
        o.remove("_hidden");
        ((List<Map<String, Object>>) o.get("_msgs")).add(m("orderMessageBoardId", st.next(""), "orderId", o.get("orderId"),
                "userId", "MEMBER".equals(type) ? u.get("userId") : "", "username", "MEMBER".equals(type) ? u.get("nickname") : "客服",
                "userType", type, "comment", text, "phone", "MEMBER".equals(type) ? u.get("mobile") : "", "orderType", "03",
                "productName", o.get("productName"), "rowAddTime", now(), "rowUpdateTime", now()));
    }
}
