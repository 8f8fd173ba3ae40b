// Stand-in for the Coral backend (message center, government affairs, ads, version check) and the dianping business search.
package com.bellelin.coral.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.bellelin.coral.stubserver.Store.biz;
import static com.bellelin.coral.stubserver.Store.d;
import static com.bellelin.coral.stubserver.Store.empty;
import static com.bellelin.coral.stubserver.Store.fail;
import static com.bellelin.coral.stubserver.Store.l;
import static com.bellelin.coral.stubserver.Store.m;
import static com.bellelin.coral.stubserver.Store.now;
import static com.bellelin.coral.stubserver.Store.of;
import static com.bellelin.coral.stubserver.Store.ok;
import static com.bellelin.coral.stubserver.Store.s;

@SuppressWarnings("unchecked")
final class Info {
    static void routes(CoralServer sv, final Store st) {
        sv.on("GET", "/users/{id}/messages", r -> ok("data", r.page(of(st.messages, r.uid()))));
        sv.on("DELETE", "/users/{id}/messages", r -> {
            of(st.messages, r.uid()).clear();
            return ok("statusMsg", "消息已清空");
        });

        sv.on("GET", "/government/getAllGovernmentMessageByuserId", r -> ok("doc", r.page(govMessages(st, r.user()))));
        sv.on("GET", "/government/getGovermentForIsRead", r -> {
            Map<String, Object> u = r.userOrNull();
            boolean msg = false, question = false, poll = false;
            if (u != null) {
                for (Map<String, Object> g : govMessages(st, u)) msg |= "false".equals(g.get("isReadMsg"));
                for (Map<String, Object> q : st.questions.values())
                    question |= u.get("userId").equals(q.get("_user")) && "false".equals(q.get("isReadMsg"));
                for (Map<String, Object> p : polls(st, u)) poll |= "N".equals(p.get("voteState")) && "N".equals(p.get("ifVote"));
            }
            return ok("doc", m("govMsg", msg, "question", question, "governmentPoll", poll));
        });
        sv.on("GET", "/government/getGovernmentMessageBymessageId", r -> {
            for (Map<String, Object> g : st.list("govMessages"))
                if (g.get("messageId").equals(r.s("messageId"))) return ok("doc", gov(st, r.userOrNull(), g, null));
            throw fail("100009", "该消息已撤回");
        });
        sv.on("GET", "/V3.0.0/government/userReadGovernmentMessage", r -> {
            st.reads.add(r.uid() + ":G:" + r.s("IsreadMsgId") + ":" + r.s("mumberCommunityId"));
            return ok();
        });
        sv.on("GET", "/V3.0.0/government/getQuestionType", r -> ok("doc", st.list("questionTypes")));
        sv.on("POST", "/V3.0.0/government/addQuestion", r -> {
            Map<String, Object> u = r.user();
            if (empty(r.s("questionTitle")) || empty(r.s("questionDescribe"))) throw biz("请填写问题标题和描述");
            boolean type = false;
            for (Map<String, Object> t : st.list("questionTypes")) type |= t.get("questionTypeId").equals(r.s("questionTypeId"));
            if (!type) throw biz("请选择问题类型");
            String id = st.next("");
            st.questions.put(id, m("id", id, "questionTitle", r.s("questionTitle"), "questionDescribe", r.s("questionDescribe"),
                    "questionTypeId", r.s("questionTypeId"), "questionState", "waiting", "username", u.get("nickname"),
                    "isReadMsg", "true", "answerInfo", "", "handleOrganizationName", "", "publishTime", "", "rejectInfo", "",
                    "rejectOrganizationName", "", "rejectTime", "", "issatisfied", "", "appraiseTime", "",
                    "rowAddTime", now(), "rowUpdateTime", now(), "_user", u.get("userId")));
            return ok("statusMsg", "问题已提交");
        });
        sv.on("GET", "/V3.0.0/government/getUserQuestionInfo", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> q : st.questions.values()) if (r.uid().equals(q.get("_user"))) out.add(0, q);
            return ok("doc", out);
        });
        sv.on("GET", "/V3.0.0/government/getQuestionInfo", r -> {
            Map<String, Object> q = question(st, r);
            q.put("isReadMsg", "true");
            return ok("doc", q);
        });
        sv.on("POST", "/V3.0.0/government/updateSatisfiedById", r -> {
            Map<String, Object> q = question(st, r);
            if (!"answerPublish".equals(q.get("questionState"))) throw biz("问题尚未答复，暂不能评价");
            if (!empty(s(q.get("issatisfied")))) throw biz("您已评价过该答复");
            if (r.s("isSatisfied") == null || !r.s("isSatisfied").matches("[YN]")) throw biz("请选择是否满意");
            q.put("issatisfied", r.s("isSatisfied"));
            q.put("appraiseTime", now());
            return ok("statusMsg", "评价成功");
        });
        sv.on("GET", "/government/getOvernmentPollBasicInfo", r -> ok("doc", vote(st, r.user(), poll(st, r.s("basicInfoId")))));
        sv.on("GET", "/government/getgOvernmentPollBasicInfoViewAll", r -> ok("doc", r.page(polls(st, r.user()))));
        sv.on("POST", "/government/overnmentPollBasicInfoVote", r -> {
            Map<String, Object> u = r.user();
            JsonObject j;
            try {
                j = JsonParser.parseString(r.s("pollVote")).getAsJsonObject();
            } catch (Exception e) {
                throw biz("投票数据有误");
            }
            Map<String, Object> p = poll(st, j.has("basicInfoId") ? j.get("basicInfoId").getAsString() : null);
            Map<String, Object> v = vote(st, u, p);
            if ("Y".equals(v.get("voteState"))) throw biz("投票已结束");
            if ("Y".equals(v.get("ifVote"))) throw biz("您已参与过本次投票");
            Set<String> chosen = new LinkedHashSet<>();
            for (JsonElement e : j.getAsJsonArray("votes")) {
                JsonObject x = e.getAsJsonObject();
                chosen.add(x.get("questionId").getAsString() + ":" + x.get("optionId").getAsString());
            }
            for (Map<String, Object> q : (List<Map<String, Object>>) p.get("questions")) {
                int n = 0;
                for (Map<String, Object> o : (List<Map<String, Object>>) q.get("options"))
                    if (chosen.remove(q.get("id") + ":" + o.get("optionId"))) n++;
                if (n == 0 || (n > 1 && !"Y".equals(q.get("ifMultipleChoice")))) throw biz("请按要求完成每一道题");
            }
            if (!chosen.isEmpty()) throw biz("投票选项无效");
            Set<String> all = new LinkedHashSet<>();
            for (JsonElement e : j.getAsJsonArray("votes"))
                all.add(e.getAsJsonObject().get("questionId").getAsString() + ":" + e.getAsJsonObject().get("optionId").getAsString());
            st.votes.computeIfAbsent(s(p.get("id")), k -> new HashMap<>()).put(s(u.get("userId")), String.join(",", all));
            return ok("statusMsg", "投票成功，感谢您的参与");
        });

        sv.on("GET", "/ads/channels", r -> ok("data", ads(st, "ads", r)));
        sv.on("GET", "/ads/channelTemplates", r -> ok("data", ads(st, "adTemplates", r)));

        sv.on("GET", "/app/version", r -> {
            Map<String, Object> v = (Map<String, Object>) st.seed.get("version");
            long have = l(r.s("buildNumber"));
            String code = have < l(v.get("minBuildNumber")) ? "000000" : have < l(v.get("buildNumber")) ? "000001" : "000002";
            return m("statusCode", code, "statusMsg", "000002".equals(code) ? "当前已是最新版本" : "发现新版本",
                    "doc", m("buildNumber", s(v.get("buildNumber")), "extVersion", v.get("extVersion"),
                            "updateComment", v.get("updateComment"), "uploadUrl", r.base() + "/download/coral.apk"));
        });

        sv.on("GET", "/v1/business/find_businesses", r -> {
            double lat = d(r.s("latitude")), lng = d(r.s("longitude")), radius = r.s("radius") == null ? 1000 : d(r.s("radius"));
            String cat = r.s("category");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> b : st.list("stores")) {
                long dist = Math.round(distance(lat, lng, d(b.get("latitude")), d(b.get("longitude"))));
                if (dist > radius || !(empty(cat) || ((List<String>) b.get("categories")).contains(cat))) continue;
                out.add(m("name", b.get("name"), "photo_url", r.base() + b.get("photo"), "address", b.get("address"),
                        "distance", String.valueOf(dist), "latitude", s(b.get("latitude")), "longitude", s(b.get("longitude")),
                        "telephone", b.get("telephone"), "review_list_url", r.base() + "/stores/" + b.get("id") + "/reviews",
                        "photo_list_url", r.base() + "/stores/" + b.get("id") + "/photos"));
            }
            out.sort((a, b) -> Long.compare(l(a.get("distance")), l(b.get("distance"))));
            int limit = Math.max(1, r.i("limit", 20)), from = Math.max(0, r.i("page", 1) - 1) * limit;
            List<Map<String, Object>> page = out.subList(Math.min(from, out.size()), Math.min(out.size(), from + limit));
            return m("status", "OK", "total_count", out.size(), "count", page.size(), "businesses", page);
        });
        sv.on("GET", "/stores/{id}/{what}", r -> {
            for (Map<String, Object> b : st.list("stores"))
                if (b.get("id").equals(r.v("id")))
                    return "<html><body><h3>" + b.get("name") + "</h3><p>" + b.get("address") + "</p>"
                            + ("photos".equals(r.v("what")) ? "<img src=\"" + b.get("photo") + "\"/>" : "<p>" + b.get("review") + "</p>")
                            + "</body></html>";
            return "<html><body>商户不存在</body></html>";
        });
    }

    private static double distance(double a1, double o1, double a2, double o2) {
        double r = Math.PI / 180, x = Math.sin((a2 - a1) * r / 2), y = Math.sin((o2 - o1) * r / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(x * x + Math.cos(a1 * r) * Math.cos(a2 * r) * y * y));
    }

    private static Set<String> communities(Store st, Map<String, Object> u) {
        Set<String> ids = new LinkedHashSet<>();
        for (Map<String, Object> e : of(st.estates, s(u.get("userId")))) ids.add(s(e.get("memberCommunityId")));
        return ids;
    }

    private static List<Map<String, Object>> govMessages(Store st, Map<String, Object> u) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String c : communities(st, u))
            for (Map<String, Object> g : st.list("govMessages"))
                if (((List<String>) g.get("communities")).contains(c)) out.add(gov(st, u, g, c));
        out.sort((a, b) -> s(b.get("publishTime")).compareTo(s(a.get("publishTime"))));
        return out;
    }

    private static Map<String, Object> gov(Store st, Map<String, Object> u, Map<String, Object> g, String c) {
        Map<String, Object> v = new LinkedHashMap<>(g);
        v.remove("communities");
        Map<String, Object> com = c == null ? null : st.communities.get(c);
        v.putAll(m("memberCommunityId", c == null ? "" : c, "memberCommunityName", com == null ? "" : com.get("name"),
                "isReadMsg", String.valueOf(u != null && st.reads.contains(u.get("userId") + ":G:" + g.get("messageId") + ":" + c)),
                "rawAddTime", g.get("publishTime"), "rawUpdateTime", g.get("publishTime"), "accountId", ""));
        return v;
    }

    static boolean answer(Store st, String id, String organization, String text) {
        Map<String, Object> q = st.questions.get(id);
        if (q == null || !"waiting".equals(q.get("questionState"))) return false;
        q.putAll(m("questionState", "answerPublish", "answerInfo", text, "handleOrganizationName", organization,
                "publishTime", now(), "rowUpdateTime", now(), "isReadMsg", "false"));
        return true;
    }

    private static Map<String, Object> question(Store st, CoralServer.Req r) {
        Map<String, Object> q = st.questions.get(r.s("id"));
        if (q == null || !r.uid().equals(q.get("_user"))) throw biz("问题不存在");
        return q;
    }

    private static Map<String, Object> poll(Store st, String id) {
        for (Map<String, Object> p : st.list("polls")) if (p.get("id").equals(id)) return p;
        throw fail("30004", "该投票已下线");
    }

    private static List<Map<String, Object>> polls(Store st, Map<String, Object> u) {
        Set<String> mine = communities(st, u);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : st.list("polls")) {
            boolean seen = false;
            for (String c : (List<String>) p.get("communities")) seen |= "*".equals(c) || mine.contains(c);
            if (seen) out.add(vote(st, u, p));
        }
        return out;
    }

    private static Map<String, Object> vote(Store st, Map<String, Object> u, Map<String, Object> p) {
        Map<String, String> ballots = st.votes.getOrDefault(s(p.get("id")), new HashMap<>());
        String my = ballots.get(s(u.get("userId")));
        boolean ended = System.currentTimeMillis() > st.t0 + (long) (d(p.get("endHours")) * 3600000L);
        Map<String, Integer> counts = new HashMap<>();
        for (String b : ballots.values()) for (String x : b.split(",")) counts.merge(x, 1, Integer::sum);
        List<Map<String, Object>> qs = new ArrayList<>();
        for (Map<String, Object> q : (List<Map<String, Object>>) p.get("questions")) {
            List<Map<String, Object>> os = new ArrayList<>();
            for (Map<String, Object> o : (List<Map<String, Object>>) q.get("options")) {
                String key = q.get("id") + ":" + o.get("optionId");
                boolean mineOpt = my != null && java.util.Arrays.asList(my.split(",")).contains(key);
                os.add(m("optionId", o.get("optionId"), "option", o.get("option"), "ifVote", mineOpt ? "Y" : "N",
                        "optionInfo", o.get("optionInfo") + (my != null || ended ? "（" + counts.getOrDefault(key, 0) + "票）" : "")));
            }
            qs.add(m("id", q.get("id"), "question", q.get("question"), "ifMultipleChoice", q.get("ifMultipleChoice"), "options", os));
        }
        String publish = Store.fmt(st.t0 - 86400000L);
        return m("id", p.get("id"), "title", p.get("title"), "content", p.get("content"), "amount", String.valueOf(ballots.size()),
                "voteState", ended ? "Y" : "N", "ifVote", my != null ? "Y" : "N",
                "endTime", Store.fmt(st.t0 + (long) (d(p.get("endHours")) * 3600000L)), "publishTime", publish,
                "publishScope", "", "publishStatus", "Y", "publisherName", p.get("publisherOrganization"),
                "publisherOrganization", p.get("publisherOrganization"), "memberCommunityName", "", "accountId", "",
                "rawAddTime", publish, "rawUpdateTime", publish, "question", qs);
    }

    private static List<Map<String, Object>> ads(Store st, String key, CoralServer.Req r) {
        String city = empty(r.s("cityId")) ? "500000" : r.s("cityId"), ch = r.s("channelNum") == null ? "" : r.s("channelNum");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : st.list(key))
            if (s(a.get("channelNum")).startsWith(ch) && ("*".equals(a.get("contentCity")) || city.equals(a.get("contentCity")))) {
                Map<String, Object> v = new LinkedHashMap<>(a);
                v.putIfAbsent("channelTemplateContentList", new ArrayList<>());
                v.put("contentCity", city);
                if ("jhs".equals(v.get("redirectType")))
                    for (Map<String, Object> act : st.list("activities"))
                        if ("ht".equals(act.get("activitiesType")) && city.equals(act.get("cityId"))) {
                            long now = System.currentTimeMillis();
                            v.put("toBeginTime", String.valueOf(Math.max(0, Shop.at(st, act, "startHours") - now) / 1000));
                            v.put("remainTime", String.valueOf(Math.max(0, Shop.at(st, act, "endHours") - now) / 1000));
                        }
                out.add(v);
            }
        return out;
    }
}
