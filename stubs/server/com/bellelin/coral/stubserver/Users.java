// Stand-in for the Coral backend: accounts, points, shopping cards, addresses, estates and property notices.
package com.bellelin.coral.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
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
final class Users {
    private static final long CODE_TTL = 10 * 60 * 1000L;

    static void routes(CoralServer sv, final Store st) {
        sv.on("POST", "/users/login", r -> {
            Map<String, Object> u = st.byMobile.get(r.s("mobile"));
            if (u == null) throw biz("该手机号未注册");
            if (!u.get("_pwd").equals(lower(r.s("password")))) throw biz("手势密码错误");
            String today = now().substring(0, 10);
            boolean first = !today.equals(u.get("_lastLogin"));
            u.put("_lastLogin", today);
            if (first) st.addPoints(u, l(points(st, "login")), "USER_LOGIN", "每日登录", null);
            Map<String, Object> v = view(st, u);
            v.put("userLogin", first ? "1" : "");
            r.setCookie = session(st, u);
            return ok("data", v);
        });
        sv.on("POST", "/users/register", r -> {
            String mobile = r.s("mobile"), pwd = lower(r.s("password"));
            if (st.byMobile.containsKey(mobile)) throw biz("该手机号已注册");
            if (!verified(st, "register", mobile)) throw biz("请先完成手机验证");
            if (pwd == null || !pwd.matches("[0-9a-f]{40}") || !pwd.equals(lower(r.s("vpassword")))) throw biz("两次手势密码不一致");
            if (empty(r.s("nickname"))) throw biz("请输入昵称");
            Map<String, Object> inviter = null;
            if (!empty(r.s("invitationCode"))) {
                for (Map<String, Object> x : st.users.values()) if (r.s("invitationCode").equalsIgnoreCase(s(x.get("_inv")))) inviter = x;
                if (inviter == null) throw biz("邀请码无效");
            }
            st.sms.remove("register:" + mobile);
            String id = st.next("");
            Map<String, Object> u = m("userId", id, "mobile", mobile, "username", mobile, "nickname", r.s("nickname"),
                    "gender", r.s("gender") == null ? "男" : r.s("gender"), "headImg", "", "email", "", "realName", "",
                    "inviteUserId", inviter == null ? "" : inviter.get("userId"), "loginErrorNum", "0", "loginErrorTime", "",
                    "rawAddTime", now(), "rawUpdateTime", now(), "registerIp", "", "registerSource", "A",
                    "registerTime", now(), "userStatus", "normal", "userType", "MEMBER", "userCity", "500000",
                    "_pwd", pwd, "_points", 0L, "_inv", "CR" + id, "_lastLogin", now().substring(0, 10));
            st.users.put(id, u);
            st.byMobile.put(mobile, u);
            long pts = l(points(st, "register"));
            st.addPoints(u, pts, "USER_REGISTER", "注册赠送", null);
            if (inviter != null) st.addPoints(inviter, l(points(st, "invite")), "INVITE_USER", "邀请好友注册", id);
            st.message(u, "欢迎加入珊瑚社区，注册赠送的" + pts + "积分已到账，<a href=\"msg_INTEGRAL\">查看积分规则</a>。", "", "");
            Map<String, Object> v = view(st, u);
            v.put("register", "注册成功，赠送" + pts + "积分");
            r.setCookie = session(st, u);
            return ok("data", v);
        });
        sv.on("POST", "/users/logout", r -> {
            r.user();
            st.sessions.remove(r.token);
            return ok();
        });
        sv.on("GET", "/users/usernameExists", r -> {
            Map<String, Object> u = st.byMobile.get(r.s("username"));
            if (u == null) throw biz("该手机号未注册");
            return ok("data", m("mobile", u.get("mobile"), "headImg", u.get("headImg")));
        });
        sv.on("POST", "/captcha/{type}", r -> {
            String type = r.v("type"), mobile = r.s("mobile");
            if (mobile == null || !mobile.matches("1\\d{10}")) throw biz("请输入正确的手机号");
            Map<String, Object> u = st.byMobile.get(mobile);
            if ("register".equals(type) && u != null) throw biz("该手机号已注册").with("headImg", u.get("headImg"));
            if ("forgetPassword".equals(type) && u == null) throw biz("该手机号未注册");
            String code = String.format("%06d", Store.RND.nextInt(1000000));
            st.sms.put(type + ":" + mobile, m("mobile", mobile, "code", code, "_at", System.currentTimeMillis()));
            System.out.println("SMS " + type + " " + mobile + " code " + code);
            return ok("statusMsg", "验证码已发送");
        });
        sv.on("GET", "/captcha/{type}", r -> {
            Map<String, Object> e = st.sms.get(r.v("type") + ":" + r.s("mobile"));
            if (e == null || !e.get("code").equals(r.s("vbf")) || System.currentTimeMillis() - l(e.get("_at")) > CODE_TTL)
                throw biz("验证码错误或已过期");
            e.put("_ok", System.currentTimeMillis());
            return ok();
        });
        sv.on("POST", "/users/reset", r -> {
            Map<String, Object> u = st.byMobile.get(r.s("mobile"));
            if (u == null) throw biz("该手机号未注册");
            if (!verified(st, "forgetPassword", r.s("mobile"))) throw biz("请先完成手机验证");
            setPassword(u, r.s("password"), r.s("vpassword"));
            st.sms.remove("forgetPassword:" + r.s("mobile"));
            return ok("statusMsg", "密码已重置");
        });
        sv.on("GET", "/users/{id}", r -> ok("data", view(st, r.user())));
        sv.on("PATCH", "/users/{id}", r -> {
            Map<String, Object> u = r.user();
            if (r.s("gender") != null) {
                if (!r.s("gender").matches("男|女")) throw biz("性别无效");
                u.put("gender", r.s("gender"));
            }
            if (r.s("nickname") != null) {
                if (r.s("nickname").trim().isEmpty() || r.s("nickname").length() > 20) throw biz("昵称应为1-20个字");
                u.put("nickname", r.s("nickname"));
            }
            u.put("rawUpdateTime", now());
            return ok("data", view(st, u));
        });
        sv.on("POST", "/users/{id}/headImg", r -> {
            Map<String, Object> u = r.user();
            for (Object[] f : r.files)
                if ("pic".equals(f[0])) {
                    String path = "/img/upload/" + st.next("avatar") + ".jpg";
                    st.uploads.put(path, (byte[]) f[2]);
                    if (empty(s(u.get("headImg"))))
                        st.addPoints(u, l(points(st, "headImg")), "USER_UPLOAD_HEAD_IMG", "上传头像", null);
                    u.put("headImg", path);
                    return ok("statusMsg", "头像已更新");
                }
            throw biz("请选择图片");
        });
        sv.on("POST", "/users/{id}/verifyPassword", r -> {
            if (!r.user().get("_pwd").equals(lower(r.s("password")))) throw biz("密码错误");
            return ok();
        });
        sv.on("POST", "/users/{id}/update", r -> {
            Map<String, Object> u = r.user();
            if (!u.get("_pwd").equals(lower(r.s("oldPassword")))) throw biz("原手势密码错误");
            setPassword(u, r.s("password"), r.s("vpassword"));
            return ok("statusMsg", "手势密码修改成功", "data", view(st, u));
        });
        sv.on("GET", "/V3.0.0/user/getInvitationCode", r -> ok("doc", r.user().get("_inv")));

        sv.on("GET", "/users/{id}/points", r -> {
            Map<String, Object> u = r.user();
            String p = String.valueOf(l(u.get("_points")));
            return ok("data", m("points", p, "enablePoints", p, "userId", u.get("userId"),
                    "rawAddTime", u.get("rawAddTime"), "rawUpdateTime", now()));
        });
        sv.on("GET", "/users/{id}/pointsLog", r -> ok("data", r.page(of(st.pointsLog, r.uid()))));
        sv.on("GET", "/shoppingCards/totalAmount", r -> ok("data", String.valueOf(st.cardBalance(r.uid()))));
        sv.on("GET", "/shoppingCards", r -> ok("data", m("shoppingCardTotalAmount", String.valueOf(st.cardBalance(r.uid())),
                "userId", r.uid(), "shoppingCards", r.page(of(st.cards, r.uid())))));
        sv.on("GET", "/shoppingCards/{code}", r -> {
            for (Map<String, Object> c : of(st.cards, r.uid()))
                if (c.get("cardNumber").equals(r.v("code"))) {
                    List<Map<String, Object>> uses = (List<Map<String, Object>>) c.get("_uses");
                    return ok("data", m("cardNumber", c.get("cardNumber"), "cardName", c.get("cardName"),
                            "remainder", c.get("remainder"), "url", c.get("url"), "start", r.s("start"),
                            "total", String.valueOf(uses.size()), "apiShoppingCardUseInfoList", r.page(uses)));
                }
            throw biz("购物卡不存在");
        });
        sv.on("POST", "/shoppingCards", r -> {
            String uid = r.uid();
            Map<String, Object> c = st.cardPool.get(r.s("cardPwd") == null ? "" : r.s("cardPwd").replace(" ", "").toUpperCase());
            if (c == null) throw biz("卡密码错误");
            if (c.containsKey("_bound")) throw biz("该购物卡已被绑定");
            if (now().compareTo(s(c.get("validityTime"))) > 0) throw biz("该购物卡已过期");
            c.put("_bound", uid);
            of(st.cards, uid).add(m("cardNumber", c.get("cardNumber"), "cardName", c.get("cardName"),
                    "remainder", s(c.get("amount")), "url", c.get("url"), "validityTime", c.get("validityTime"),
                    "bindingTime", now(), "_uses", new ArrayList<Map<String, Object>>()));
            st.message(r.user(), "购物卡" + c.get("cardNumber") + "绑定成功，余额" + l(c.get("amount")) / 100.0 + "元，点击查看使用说明。",
                    "URL", "http://m.cardshop.example/activity/shoppingCard/");
            return ok("statusMsg", "购物卡添加成功");
        });

        sv.on("GET", "/users/{id}/deliverAddresses", r -> ok("data", of(st.addresses, r.uid())));
        sv.on("POST", "/users/{id}/deliverAddresses", r -> {
            List<Map<String, Object>> list = of(st.addresses, r.uid());
            if (empty(r.s("consignee")) || empty(r.s("phone")) || empty(r.s("address"))) throw biz("请填写完整的收货信息");
            Map<String, Object> a = m("memberDeliverAddressId", st.next(""), "userId", r.uid(), "isDefault", list.isEmpty() ? "Y" : "N");
            for (String k : ADDRESS) a.put(k, r.s(k) == null ? "" : r.s(k));
            a.put("rowUpdateTime", now());
            list.add(a);
            return ok("data", a);
        });
        sv.on("PATCH", "/users/{uid}/deliverAddresses/{aid}", r -> {
            Map<String, Object> a = find(of(st.addresses, r.uid()), "memberDeliverAddressId", r.v("aid"));
            for (String k : ADDRESS) if (r.s(k) != null) a.put(k, r.s(k));
            if ("Y".equals(r.s("isDefault"))) setDefault(of(st.addresses, r.uid()), a);
            a.put("rowUpdateTime", now());
            return ok();
        });
        sv.on("DELETE", "/users/{uid}/deliverAddresses/{aid}", r -> {
            remove(of(st.addresses, r.uid()), find(of(st.addresses, r.uid()), "memberDeliverAddressId", r.v("aid")));
            return ok("statusMsg", "地址已删除");
        });

        sv.on("GET", "/communities/{memberCommunityId}", r -> ok("data", estate(st, community(st, r.v("memberCommunityId")))));
        sv.on("GET", "/property/company", r -> {
            Map<String, Object> c = community(st, r.s("memberCommunityId"));
            Map<String, Object> co = company(st, c);
            return ok("data", m("memberCommunityId", c.get("memberCommunityId"), "name", co.get("name"),
                    "address", co.get("address"), "phone", co.get("phone"), "introduction", co.get("introduction"),
                    "imgs", co.get("imgs"), "memberPropertyCompanyId", co.get("id"), "memberPropertyCompanyName", co.get("name")),
                    "mobileurl", co.get("imgs"), "url", "");
        });
        sv.on("GET", "/communities/{id}/estates", r -> {
            String b = r.s("buildingName"), u = "无".equals(r.s("unitName")) ? "" : r.s("unitName"), f = r.s("floorName");
            Map<String, Map<String, Object>> rows = new LinkedHashMap<>();
            for (Map<String, Object> room : st.rooms.values()) {
                if (!room.get("memberCommunityId").equals(r.v("id")) || (b != null && !b.equals(room.get("buildingName")))
                        || (u != null && !u.equals(room.get("unitName"))) || (f != null && !f.equals(room.get("floorName")))) continue;
                String key = b == null ? s(room.get("buildingName")) : u == null ? s(room.get("unitName"))
                        : f == null ? s(room.get("floorName")) : s(room.get("memberCommunityEstatesId"));
                if (!rows.containsKey(key)) rows.put(key, room);
            }
            return ok("requestId", "", "data", new ArrayList<>(rows.values()));
        });
        sv.on("POST", "/users/{id}/estateAddresses", r -> {
            Map<String, Object> u = r.user();
            Map<String, Object> c = st.communities.get(r.s("memberCommunityId"));
            if (c == null) throw biz("小区不存在");
            if (empty(r.s("houseOwner"))) throw biz("请填写业主姓名");
            String roomId = empty(r.s("memberCommunityEstatesId")) ? "" : r.s("memberCommunityEstatesId");
            Map<String, Object> room = st.rooms.get(roomId);
            if (!roomId.isEmpty() && (room == null || !room.get("memberCommunityId").equals(c.get("memberCommunityId"))))
                throw biz("房屋不存在");
            List<Map<String, Object>> list = of(st.estates, r.uid());
            for (Map<String, Object> e : list)
                if (e.get("memberCommunityId").equals(c.get("memberCommunityId")) && e.get("memberCommunityEstatesId").equals(roomId))
                    throw biz("该房屋已绑定");
            String id = st.next("");
            Map<String, Object> e = m("memberEstatesId", id, "estatesId", id, "userId", r.uid(), "houseOwner", r.s("houseOwner"),
                    "houseNumber", room != null ? room.get("buildingName") + " " + room.get("unitName") + " " + room.get("floorName")
                            + " " + room.get("residentName") : s(r.s("houseNumber")),
                    "address", empty(r.s("address")) ? c.get("name") : r.s("address"), "memberCommunityId", c.get("memberCommunityId"),
                    "memberCommunityName", c.get("name"), "memberCommunityAddress", c.get("address"),
                    "memberCommunityEstatesId", roomId, "isDefault", list.isEmpty() ? "Y" : "N", "province", c.get("province"),
                    "provinceCode", c.get("provinceCode"), "city", c.get("city"), "cityCode", c.get("cityId"), "county", c.get("county"),
                    "countyCode", c.get("countyCode"), "coordinateX", s(c.get("latitude")), "coordinateY", s(c.get("longitude")),
                    "rawAddTime", now(), "rawUpdateTime", now());
            if (!u.containsKey("_estated")) {
                u.put("_estated", true);
                st.addPoints(u, l(points(st, "estate")), "USER_ADD_ESTATES", "添加房产", id);
            }
            list.add(e);
            return ok("data", myEstate(st, u, e));
        });
        CoralServer.H list = r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> e : of(st.estates, r.uid())) out.add(myEstate(st, r.user(), e));
            return ok("data", out);
        };
        sv.on("GET", "/users/{id}/estateAddresses", list);
        sv.on("GET", "/users/{id}/estateNotices", list);
        sv.on("PATCH", "/users/{uid}/estateAddresses/{aid}", r -> {
            Map<String, Object> e = find(of(st.estates, r.uid()), "memberEstatesId", r.v("aid"));
            if ("Y".equals(r.s("isDefault"))) setDefault(of(st.estates, r.uid()), e);
            return ok();
        });
        sv.on("DELETE", "/users/{uid}/estateAddresses/{aid}", r -> {
            remove(of(st.estates, r.uid()), find(of(st.estates, r.uid()), "memberEstatesId", r.v("aid")));
            return ok("statusMsg", "房产已删除");
        });
        sv.on("PATCH", "/users/{id}/currentCity", r -> {
            if (empty(r.s("currentCityId"))) throw biz("城市无效");
            r.user().put("userCity", r.s("currentCityId"));
            return ok();
        });

        sv.on("GET", "/communities", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            String k = r.s("keyword");
            for (Map<String, Object> c : st.communities.values())
                if ((empty(r.s("cityId")) || r.s("cityId").equals(c.get("cityId")))
                        && (empty(k) || s(c.get("name")).contains(k) || s(c.get("address")).contains(k))) out.add(estate(st, c));
            return ok("data", r.page(out));
        });
        sv.on("GET", "/communities/{id}/notices", r -> {
            Map<String, Object> c = community(st, r.v("id"));
            Map<String, Object> u = r.userOrNull();
            List<Map<String, Object>> all = notices(st, u, r.v("id"));
            int unread = 0;
            for (Map<String, Object> n : all) if ("false".equals(n.get("isReadMsg"))) unread++;
            return ok("data", m("name", c.get("name"), "address", c.get("address"), "propertyCompanyName",
                    company(st, c).get("name"), "count", String.valueOf(all.size()), "isRead", u != null && unread > 0,
                    "content", r.page(all)));
        });
        sv.on("GET", "/notices/{id}", r -> ok("data", notice(st, r.userOrNull(), r.v("id"))));
        sv.on("POST", "/notices/{id}/read", r -> {
            Map<String, Object> u = r.userOrNull(), n = notice(st, u, r.v("id"));
            if (u != null) st.reads.add(u.get("userId") + ":N:" + n.get("memberPropertyNoticeId"));
            return ok();
        });
        sv.on("POST", "/communities/{id}/notices/read", r -> {
            String uid = r.uid();
            for (Map<String, Object> n : notices(st, null, community(st, r.v("id")).get("memberCommunityId").toString()))
                st.reads.add(uid + ":N:" + n.get("memberPropertyNoticeId"));
            return ok();
        });
    }

    private static final String[] ADDRESS = {"consignee", "phone", "address", "province", "provinceId", "city", "cityId", "county", "countyId"};

    private static String lower(String s) {
        return s == null ? null : s.toLowerCase();
    }

    private static Object points(Store st, String k) {
        return ((Map<String, Object>) st.seed.get("points")).get(k);
    }

    private static String session(Store st, Map<String, Object> u) {
        String token = Store.hex(16);
        st.sessions.put(token, s(u.get("userId")));
        return token;
    }

    private static boolean verified(Store st, String type, String mobile) {
        Map<String, Object> e = st.sms.get(type + ":" + mobile);
        return e != null && e.containsKey("_ok") && System.currentTimeMillis() - l(e.get("_ok")) < CODE_TTL;
    }

    private static void setPassword(Map<String, Object> u, String p, String vp) {
        p = lower(p);
        if (p == null || !p.matches("[0-9a-f]{40}")) throw biz("手势密码无效");
        if (!p.equals(lower(vp))) throw biz("两次手势密码不一致");
        u.put("_pwd", p);
        u.put("rawUpdateTime", now());
    }

    static Map<String, Object> view(Store st, Map<String, Object> u) {
        Map<String, Object> v = new LinkedHashMap<>(u);
        List<Map<String, Object>> es = new ArrayList<>();
        for (Map<String, Object> e : of(st.estates, s(u.get("userId")))) {
            es.add(myEstate(st, u, e));
            if ("Y".equals(e.get("isDefault"))) {
                v.put("memberCommunityId", e.get("memberCommunityId"));
                v.put("houseNumber", e.get("houseNumber"));
                v.put("address", e.get("address"));
                v.put("province", e.get("province"));
                v.put("county", e.get("county"));
            }
        }
        v.put("count", String.valueOf(es.size()));
        v.put("point", String.valueOf(l(u.get("_points"))));
        v.put("shoppingCartProductNum", String.valueOf(st.cartCount(s(u.get("userId")))));
        v.put("addresslist", es);
        return v;
    }

    static Map<String, Object> myEstate(Store st, Map<String, Object> u, Map<String, Object> e) {
        Map<String, Object> v = new LinkedHashMap<>(e);
        int n = 0;
        for (Map<String, Object> x : notices(st, u, s(e.get("memberCommunityId")))) if ("false".equals(x.get("isReadMsg"))) n++;
        v.put("notread", String.valueOf(n > 0));
        return v;
    }

    static Map<String, Object> community(Store st, String id) {
        Map<String, Object> c = st.communities.get(id);
        if (c == null) throw biz("小区不存在");
        return c;
    }

    private static Map<String, Object> company(Store st, Map<String, Object> c) {
        for (Map<String, Object> co : st.list("companies")) if (co.get("id").equals(c.get("companyId"))) return co;
        return m();
    }

    static Map<String, Object> estate(Store st, Map<String, Object> c) {
        Map<String, Object> co = company(st, c);
        return m("memberCommunityId", c.get("memberCommunityId"), "name", c.get("name"), "province", c.get("province"),
                "city", c.get("city"), "county", c.get("county"), "address", c.get("address"), "phone", c.get("phone"),
                "introduction", c.get("introduction"), "status", "A", "imgs", c.get("imgs"),
                "memberPropertyCompanyId", co.get("id"), "memberPropertyCompanyName", co.get("name"),
                "memberCommunityAppkeyId", "", "isImportData", c.containsKey("buildings") ? "Y" : "N",
                "rawAddTime", "2015-01-01 00:00:00", "rawUpdateTime", "2015-01-01 00:00:00");
    }

    static List<Map<String, Object>> notices(Store st, Map<String, Object> u, String communityId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> n : st.list("notices"))
            if (n.get("memberCommunityId").equals(communityId)) out.add(noticeView(st, u, n));
        out.sort((a, b) -> s(b.get("rawAddTime")).compareTo(s(a.get("rawAddTime"))));
        return out;
    }

    private static Map<String, Object> notice(Store st, Map<String, Object> u, String id) {
        for (Map<String, Object> n : st.list("notices")) if (n.get("memberPropertyNoticeId").equals(id)) return noticeView(st, u, n);
        throw fail("100009", "该公告已撤回");
    }

    private static Map<String, Object> noticeView(Store st, Map<String, Object> u, Map<String, Object> n) {
        Map<String, Object> v = new LinkedHashMap<>(n);
        v.put("status", "A");
        v.put("isReadMsg", String.valueOf(u != null && st.reads.contains(u.get("userId") + ":N:" + n.get("memberPropertyNoticeId"))));
        v.put("rawUpdateTime", n.get("rawAddTime"));
        return v;
    }

    static Map<String, Object> find(List<Map<String, Object>> list, String key, String id) {
        for (Map<String, Object> x : list) if (x.get(key).equals(id)) return x;
        throw biz("记录不存在");
    }

    private static void setDefault(List<Map<String, Object>> list, Map<String, Object> x) {
        for (Map<String, Object> y : list) y.put("isDefault", y == x ? "Y" : "N");
    }

    private static void remove(List<Map<String, Object>> list, Map<String, Object> x) {
        list.remove(x);
        if ("Y".equals(x.get("isDefault")) && !list.isEmpty()) list.get(0).put("isDefault", "Y");
    }
}
