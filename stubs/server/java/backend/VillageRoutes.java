/*
 * Backend replacement (stubs/server): the village login by SMS code, the hot-chat questions (list,
 * thread, end, like), credit points and the app update check.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class VillageRoutes implements Module {
    /** Questions per page of Hotchat/index. */
    static final int PAGE_SIZE = 3;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
            .withZone(ZoneId.of("Asia/Shanghai"));

    @Override
    public void register(BackendServer server) {
        BackendServer.Handler vercode = (r, s) -> {
            String mobile = r.field("mobile");
            if (!mobile.matches("1\\d{10}")) {
                return Reply.fail("手机号码格式错误");
            }
            // This stub sends no SMS, since newCode only writes the code to the log, although the
            // reply still says the code was sent to the phone.
            s.newCode(mobile, "sms");
            return Reply.envelope(1, "验证码已发送，请注意查收", new JsonArray(), 1);
        };
        server.route("GET", "Sms/getVercode", vercode);
        server.route("POST", "Sms/getVercode", vercode);
        server.route("GET", "Member/smsLogin", VillageRoutes::smsLogin);

        server.route("GET", "Hotchat/index", VillageRoutes::hotchatList);
        server.route("GET", "Hotchat/hotchatDetail", (r, s) -> {
            JsonObject h = s.find("hotchats", "id", r.field("hotchat_id"));
            if (h == null) {
                return Reply.fail("话题不存在");
            }
            JsonArray data = new JsonArray();
            data.add(message(h, h, "1"));
            for (JsonObject m : thread(s, h)) {
                data.add(message(m, h, m.get("role").getAsString()));
            }
            return Reply.ok(data);
        });
        server.route("GET", "Hotchat/closeHotchat", (r, s) -> {
            JsonObject m = s.member(r);
            JsonObject h = s.find("hotchats", "id", r.field("hotchat_id"));
            if (m == null) {
                return Reply.fail("请先登录");
            }
            if (h == null) {
                return Reply.fail("话题不存在");
            }
            if (!h.get("member_id").getAsString().equals(m.get("id").getAsString())) {
                return Reply.fail("只有提问者才能结束话题");
            }
            h.addProperty("is_finish", "1");
            return Reply.envelope(1, "话题已结束", new JsonArray(), 1);
        });
        server.route("POST", "Hotchat/addLike", (r, s) -> {
            JsonObject m = s.member(r);
            JsonObject h = s.find("hotchats", "id", r.field("hotchat_id"));
            if (m == null) {
                return Reply.fail("请先登录");
            }
            if (h == null) {
                return Reply.fail("话题不存在");
            }
            JsonArray likes = h.getAsJsonArray("liked_by");
            if (likes.contains(m.get("id"))) {
                return Reply.fail("您已经点过赞了");
            }
            likes.add(m.get("id").getAsString());
            JsonObject row = new JsonObject();
            row.addProperty("like_count", String.valueOf(likes.size()));
            JsonArray data = new JsonArray();
            data.add(row);
            return Reply.envelope(1, "点赞成功", data, 1);
        });

        server.route("GET", "Integration/addIntegration", (r, s) -> {
            JsonObject m = s.member(r);
            if (m == null) {
                return Reply.fail("请先登录");
            }
            JsonObject rule = s.find("integration_rules", "id", r.field("rule_id"));
            if (rule == null) {
                return Reply.fail("没有该积分规则");
            }
            String today = Store.today();
            if (rule.get("id").getAsString().equals("1")) {
                if (m.has("signin_day") && m.get("signin_day").getAsString().equals(today)) {
                    return Reply.fail("今天已签到");
                }
                m.addProperty("signin_day", today);
            }
            int total = (m.has("integration") ? m.get("integration").getAsInt() : 0) + rule.get("points").getAsInt();
            m.addProperty("integration", String.valueOf(total));
            return Reply.envelope(1, rule.get("name").getAsString() + "，积分+" + rule.get("points").getAsString(),
                    new JsonArray(), 1);
        });

        server.route("POST", "Public/checkUpdate", (r, s) -> {
            JsonObject v = s.find("app_versions", "appkey", r.field("appkey"));
            JsonObject o = new JsonObject();
            boolean newer = v != null && r.field("versionCode").matches("-?\\d+")
                    && v.get("version_code").getAsInt() > Integer.parseInt(r.field("versionCode"));
            o.addProperty("status", newer ? 1 : 0);
            o.addProperty("info", newer ? v.get("info").getAsString() : "已是最新版本");
            o.addProperty("downurls", newer ? "http://" + r.host + "/download/" + v.get("file").getAsString() : "");
            o.add("data", new JsonArray());
            return Reply.json(o);
        });
        server.route("GET", "download/**", (r, s) -> {
            JsonObject v = s.find("app_versions", "file", r.path.substring("download/".length()));
            // In this stub, the download body is only the text "app " plus the version name, sent
            // under the Android package content type rather than as an installable package.
            return v == null ? Reply.text(404, "no such file") : new Reply(200, "application/vnd.android.package-archive",
                    ("app " + v.get("version_name").getAsString()).getBytes(StandardCharsets.UTF_8));
        });
    }

    /** Checks the SMS code, then logs in the villager of the identity number, or the mobile as a visitor. */
    private static Reply smsLogin(Request r, Store s) {
        String mobile = r.field("mobile");
        String code = r.field("vercode");
        if (!s.codeMatches(mobile, "sms", code)) {
            return Reply.fail("验证码错误");
        }
        String idNumber = r.field("identity_card_number");
        String area = r.field("area_id");
        JsonObject m;
        if (!idNumber.isEmpty()) {
            m = null;
            for (JsonElement e : s.table("members")) {
                JsonObject o = e.getAsJsonObject();
                if (o.has("identity_card_number") && o.get("identity_card_number").getAsString().equals(idNumber)
                        && o.get("area_id").getAsString().equals(area)) {
                    m = o;
                }
            }
            if (m == null) {
                return Reply.fail("该村民不存在，请游客登录");
            }
            if (!m.get("mobile").getAsString().equals(mobile)) {
                if (r.field("name").isEmpty()) {
                    return Reply.envelope(-3, "手机号码与登记不符，请输入姓名核实", new JsonArray(), 1);
                }
                if (!r.field("name").equals(m.get("name").getAsString())) {
                    return Reply.fail("姓名与登记不符");
                }
                m.addProperty("mobile", mobile);
            }
        } else {
            m = s.find("members", "mobile", mobile);
            if (m == null) {
                m = new JsonObject();
                m.addProperty("id", s.nextId());
                m.addProperty("mobile", mobile);
                m.addProperty("username", mobile);
                m.addProperty("nickname", "游客" + mobile.substring(7));
                m.addProperty("name", r.field("name"));
                m.addProperty("area_id", area);
                m.addProperty("avatar", "");
                m.addProperty("is_identity", 0);
                m.addProperty("integration", "0");
                s.table("members").add(m);
            }
        }
        s.useCode(mobile, "sms", code);
        JsonObject p = CoreRoutes.profile(m, s.login(m.get("id").getAsString()));
        if (idNumber.isEmpty()) {
            p.addProperty("is_identity", 0);
        }
        JsonArray data = new JsonArray();
        data.add(p);
        return Reply.envelope(1, "登录成功", data, 1);
    }

    /** The area's questions (showPerson "1": the member's own), newest first, one page at p. */
    private static Reply hotchatList(Request r, Store s) {
        JsonObject m = s.member(r);
        boolean mine = r.field("showPerson").equals("1");
        if (mine && m == null) {
            return Reply.fail("请先登录");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : s.table("hotchats")) {
            JsonObject h = e.getAsJsonObject();
            if (h.get("area_id").getAsString().equals(r.field("area_id"))
                    && (!mine || h.get("member_id").getAsString().equals(m.get("id").getAsString()))) {
                rows.add(h);
            }
        }
        rows.sort((a, b) -> Long.compare(b.get("create_time").getAsLong(), a.get("create_time").getAsLong()));
        int page = r.field("p").matches("\\d+") ? Math.max(1, Integer.parseInt(r.field("p"))) : 1;
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) {
            JsonObject h = rows.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("id", h.get("id").getAsString());
            o.addProperty("member_id", h.get("member_id").getAsString());
            o.addProperty("content", h.get("content").getAsString());
            o.addProperty("create_time", h.get("create_time").getAsString());
            o.addProperty("format_create_time", TIME.format(Instant.ofEpochSecond(h.get("create_time").getAsLong())));
            o.add("img", h.get("img"));
            JsonObject reply = null;
            for (JsonObject t : thread(s, h)) {
                if (!t.get("role").getAsString().equals("1")) {
                    reply = t;
                }
            }
            if (reply != null) {
                o.addProperty("reply_content", reply.get("content").getAsString());
                o.addProperty("reply_time", reply.get("create_time").getAsString());
                o.addProperty("format_reply_time", TIME.format(Instant.ofEpochSecond(reply.get("create_time").getAsLong())));
                o.add("reply_img", reply.get("img"));
            }
            JsonArray likes = h.getAsJsonArray("liked_by");
            o.addProperty("like_count", String.valueOf(likes.size()));
            o.addProperty("is_like", m != null && likes.contains(m.get("id")));
            o.addProperty("is_finish", h.get("is_finish").getAsString());
            data.add(o);
        }
        return Reply.envelope(1, data.size() == 0 ? "没有更多数据" : "请求成功", data, page);
    }

    /** The messages after the opening question, oldest first. */
    private static List<JsonObject> thread(Store s, JsonObject h) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.table("hotchat_messages")) {
            if (e.getAsJsonObject().get("hotchat_id").getAsString().equals(h.get("id").getAsString())) {
                list.add(e.getAsJsonObject());
            }
        }
        list.sort((a, b) -> Long.compare(a.get("create_time").getAsLong(), b.get("create_time").getAsLong()));
        return list;
    }

    private static JsonObject message(JsonObject m, JsonObject h, String role) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.get("id").getAsString());
        o.addProperty("role", role);
        o.addProperty("content", m.get("content").getAsString());
        o.add("img", m.get("img"));
        o.addProperty("create_time", m.get("create_time").getAsString());
        o.addProperty("format_create_time", TIME.format(Instant.ofEpochSecond(m.get("create_time").getAsLong())));
        o.addProperty("is_finish", h.get("is_finish").getAsString());
        return o;
    }
}
