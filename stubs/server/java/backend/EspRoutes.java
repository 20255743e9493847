/*
 * Backend replacement (stubs/server): the enterprise (ESP) account and its screens — ESP login, register
 * and password reset with SMS codes, enterprise certification, enterprise members and invitations,
 * real-name reports, business posts and the member notices.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EspRoutes implements Module {
    private static final String MOBILE = "^1\\d{10}$";

    @Override
    public void register(BackendServer server) {
        server.route("PUT", "Member", (r, s) -> {
            JsonObject m = s.find("members", "mobile", r.value("mobile"));
            if (m == null || !m.has("password") || !m.get("password").getAsString().equals(r.value("password"))) {
                return Reply.text(401, "用户名或密码错误");
            }
            return Reply.json(loginInfo(s, m, s.login(m.get("id").getAsString())));
        });
        server.route("POST", "Member", (r, s) -> {
            synchronized (s) {
                return registerOrReset(r, s);
            }
        });
        server.route("DELETE", "Member", (r, s) -> {
            if (s.member(r) == null) {
                return Reply.unauthorized();
            }
            s.logout(r.token());
            return Reply.json(new JsonObject());
        });
        server.route("POST", "Vercode", (r, s) -> {
            String mobile = r.field("mobile");
            if (!mobile.matches(MOBILE)) {
                return Reply.text(400, "手机号码格式错误");
            }
            boolean known = s.find("members", "mobile", mobile) != null;
            if ("1".equals(r.field("type")) && known) {
                return Reply.text(409, "该手机号已注册");
            }
            if ("2".equals(r.field("type")) && !known) {
                return Reply.text(404, "该手机号未注册");
            }
            if (!"1".equals(r.field("type")) && !"2".equals(r.field("type"))) {
                return Reply.text(400, "验证码类型错误");
            }
            s.newCode(mobile, purpose(r.field("type")));
            return Reply.json(new JsonObject());
        });
        enterprise(server);
        memberSetting(server);
        server.route("POST", "Shimingjubao", (r, s) -> {
            JsonObject m = s.member(r);
            if (m == null) {
                return Reply.unauthorized();
            }
            if (r.field("accused").trim().isEmpty() || r.field("content").trim().isEmpty()) {
                return Reply.text(400, "请填写被举报对象和举报内容");
            }
            JsonObject report = new JsonObject();
            report.addProperty("id", s.nextId());
            report.addProperty("member_id", m.get("id").getAsString());
            report.addProperty("accused", r.field("accused"));
            report.addProperty("content", r.field("content"));
            report.addProperty("create_time", String.valueOf(System.currentTimeMillis() / 1000));
            synchronized (s) {
                s.table("reports").add(report);
            }
            return Reply.json(report);
        });
        server.route("GET", "Category", (r, s) -> {
            if (s.member(r) == null) {
                return Reply.unauthorized();
            }
            JsonObject types = new JsonObject();
            List<JsonObject> rows = categories(s, r.field("module"), r.field("item"));
            for (int i = 0; i < rows.size(); i++) {
                types.addProperty(String.valueOf(i), rows.get(i).get("name").getAsString());
            }
            return Reply.json(types);
        });
        server.route("POST", "CorpCircle", (r, s) -> {
            JsonObject m = s.member(r);
            if (m == null) {
                return Reply.unauthorized();
            }
            List<JsonObject> cats = categories(s, "10", "Microblog");
            int cat = r.field("cat_id").matches("\\d+") ? Integer.parseInt(r.field("cat_id")) : -1;
            List<Request.Upload> images = r.files.containsKey("image[]") ? r.files.get("image[]") : new ArrayList<>();
            if (cat < 0 || cat >= cats.size() || r.field("content").trim().isEmpty()) {
                return Reply.text(400, "请选择类型并填写内容");
            }
            if (images.size() > 6) {
                return Reply.text(400, "最多上传六张图片");
            }
            JsonObject post = new JsonObject();
            post.addProperty("id", s.nextId());
            post.addProperty("member_id", m.get("id").getAsString());
            post.addProperty("cat_id", String.valueOf(cat));
            post.addProperty("category", cats.get(cat).get("name").getAsString());
            post.addProperty("content", r.field("content"));
            JsonArray urls = new JsonArray();
            for (Request.Upload image : images) {
                urls.add(s.upload(r.host, image));
            }
            post.add("images", urls);
            synchronized (s) {
                s.table("corp_posts").add(post);
            }
            return Reply.json(post);
        });
        server.route("GET", "MemberNotice", (r, s) -> {
            JsonObject m = s.member(r);
            if (m == null) {
                return Reply.unauthorized();
            }
            int page = r.field("page").matches("\\d+") ? Math.max(1, Integer.parseInt(r.field("page"))) : 1;
            int length = r.field("length").matches("\\d+") ? Math.max(1, Integer.parseInt(r.field("length"))) : 20;
            List<JsonObject> mine = notices(s, m);
            mine.sort((a, b) -> Long.compare(b.get("create_time").getAsLong(), a.get("create_time").getAsLong()));
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * length; i < Math.min(mine.size(), page * length); i++) {
                JsonObject n = new JsonObject();
                for (String k : new String[]{"id", "title", "type", "create_time", "is_read"}) {
                    n.addProperty(k, mine.get(i).get(k).getAsString());
                }
                list.add(n);
            }
            return Reply.json(list);
        });
    }

    /** Vocation and Enterprise, on enterprise.example. */
    private void enterprise(BackendServer server) {
        server.route("GET", "Vocation", (r, s) -> {
            if (s.member(r) == null) {
                return Reply.unauthorized();
            }
            JsonObject types = new JsonObject();
            for (JsonElement e : s.table("vocations")) {
                types.addProperty(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject().get("name").getAsString());
            }
            return Reply.json(types);
        });
        BackendServer.Handler read = (r, s) -> {
            if (s.member(r) == null) {
                return Reply.unauthorized();
            }
            JsonObject e = r.id == null ? null : s.find("enterprises", "id", r.id);
            return Reply.json(e == null ? new JsonObject() : enterpriseView(s, e));
        };
        server.route("GET", "Enterprise", read);
        server.route("GET", "Enterprise/*", read);
        server.route("POST", "Enterprise", (r, s) -> {
            JsonObject m = s.member(r);
            if (m == null) {
                return Reply.unauthorized();
            }
            for (String k : new String[]{"name", "phone", "csr", "address", "description"}) {
                if (r.field(k).trim().isEmpty()) {
                    return Reply.text(400, "请将资料填写齐全");
                }
            }
            if (s.find("vocations", "id", r.field("type_id")) == null) {
                return Reply.text(400, "请选择所属行业");
            }
            if (!r.files.containsKey("certificate") || !r.files.containsKey("icon")) {
                return Reply.text(400, "请上传营业执照和企业标志");
            }
            synchronized (s) {
                if (s.find("esp_members", "member_id", m.get("id").getAsString()) != null) {
                    return Reply.text(409, "已加入企业，不能重复认证");
                }
                JsonObject e = new JsonObject();
                e.addProperty("id", s.nextId());
                for (String k : new String[]{"name", "phone", "csr", "type_id", "address", "description", "area_id"}) {
                    e.addProperty(k, r.field(k));
                }
                e.addProperty("status", "2");
                JsonArray certificate = new JsonArray();
                certificate.add(s.upload(r.host, r.files.get("certificate").get(0)));
                e.add("certificate", certificate);
                e.addProperty("ent_logo", s.upload(r.host, r.files.get("icon").get(0)));
                s.table("enterprises").add(e);
                s.table("esp_members").add(membership(m, e.get("id").getAsString(), "1"));
                JsonObject reply = new JsonObject();
                reply.addProperty("ent_id", e.get("id").getAsString());
                return Reply.json(reply);
            }
        });
        server.route("DELETE", "Enterprise/*", (r, s) -> {
            JsonObject m = s.member(r);
            if (m == null) {
                return Reply.unauthorized();
            }
            synchronized (s) {
                JsonObject e = s.find("enterprises", "id", r.id);
                JsonObject own = s.find("esp_members", "member_id", m.get("id").getAsString());
                if (e == null) {
                    return Reply.text(404, "没有该企业");
                }
                if (own == null || !own.get("ent_id").getAsString().equals(r.id) || !"1".equals(own.get("is_admin").getAsString())) {
                    return Reply.text(403, "只有企业管理员可以撤销认证");
                }
                s.table("enterprises").remove(e);
                removeAll(s, "esp_members", "ent_id", r.id);
                removeAll(s, "esp_invitations", "ent_id", r.id);
                return Reply.json(new JsonObject());
            }
        });
    }

    /** MemberSetting/*: the enterprise's members and the viewer's invitations (https). */
    private void memberSetting(BackendServer server) {
        server.route("GET", "MemberSetting/mask", (r, s) -> {
            JsonObject m = s.member(r);
            if (m == null) {
                return Reply.unauthorized();
            }
            JsonObject own = s.find("esp_members", "member_id", m.get("id").getAsString());
            JsonObject mask = new JsonObject();
            mask.addProperty("phone", m.get("mobile").getAsString());
            mask.addProperty("admin", own == null ? "0" : own.get("is_admin").getAsString());
            return Reply.json(mask);
        });
        server.route("GET", "MemberSetting/member", (r, s) -> {
            JsonObject m = s.member(r);
            if (m == null) {
                return Reply.unauthorized();
            }
            JsonObject own = s.find("esp_members", "member_id", m.get("id").getAsString());
            if (own == null || !own.get("ent_id").getAsString().equals(r.field("ent"))) {
                return Reply.text(403, "不是该企业的成员");
            }
            JsonArray rows = new JsonArray();
            for (JsonElement e : s.table("esp_members")) {
                JsonObject ms = e.getAsJsonObject();
                if (ms.get("ent_id").getAsString().equals(r.field("ent"))) {
                    JsonObject row = new JsonObject();
                    row.addProperty("id", ms.get("member_id").getAsString());
                    row.addProperty("phone", s.find("members", "id", ms.get("member_id").getAsString()).get("mobile").getAsString());
                    row.addProperty("is_admin", ms.get("is_admin").getAsString());
                    row.addProperty("nickname", ms.get("nickname").getAsString());
                    rows.add(row);
                }
            }
            return Reply.json(rows);
        });
        server.route("POST", "MemberSetting/member", (r, s) -> {
            JsonObject m = s.member(r);
            if (m == null) {
                return Reply.unauthorized();
            }
            synchronized (s) {
                JsonObject own = s.find("esp_members", "member_id", m.get("id").getAsString());
                if (own == null || !"1".equals(own.get("is_admin").getAsString())) {
                    return Reply.text(403, "只有管理员可以邀请成员");
                }
                String ent = own.get("ent_id").getAsString();
                JsonObject invitee = s.find("members", "mobile", r.field("phone"));
                if (invitee == null) {
                    return Reply.text(404, "该手机号未注册");
                }
                JsonObject theirs = s.find("esp_members", "member_id", invitee.get("id").getAsString());
                if (theirs != null && theirs.get("ent_id").getAsString().equals(ent)) {
                    return Reply.text(409, "该用户已是企业成员");
                }
                if (invitation(s, ent, r.field("phone")) != null) {
                    return Reply.text(409, "已向该用户发出邀请");
                }
                JsonObject inv = new JsonObject();
                inv.addProperty("ent_id", ent);
                inv.addProperty("mobile", r.field("phone"));
                s.table("esp_invitations").add(inv);
                return Reply.json(inv);
            }
        });
        server.route("PUT", "MemberSetting/member", (r, s) -> {
            JsonObject m = s.member(r);
            if (m == null) {
                return Reply.unauthorized();
            }
            synchronized (s) {
                JsonObject target = s.find("esp_members", "member_id", r.value("id"));
                if (target == null || !mayChange(s, m, target)) {
                    return Reply.text(403, "无权修改该成员");
                }
                if (r.value("nickname").trim().isEmpty()) {
                    return Reply.text(400, "名片不能为空");
                }
                target.addProperty("nickname", r.value("nickname").trim());
                return Reply.json(target);
            }
        });
        server.route("DELETE", "MemberSetting/member/*", (r, s) -> {
            JsonObject m = s.member(r);
            if (m == null) {
                return Reply.unauthorized();
            }
            synchronized (s) {
                JsonObject target = s.find("esp_members", "member_id", r.id);
                if (target == null || !mayChange(s, m, target)) {
                    return Reply.text(403, "无权删除该成员");
                }
                s.table("esp_members").remove(target);
                return Reply.json(new JsonObject());
            }
        });
        server.route("GET", "MemberSetting/enterprise", (r, s) -> {
            JsonObject m = s.member(r);
            if (m == null) {
                return Reply.unauthorized();
            }
            JsonArray rows = new JsonArray();
            for (JsonElement e : s.table("esp_invitations")) {
                JsonObject inv = e.getAsJsonObject();
                JsonObject ent = s.find("enterprises", "id", inv.get("ent_id").getAsString());
                if (ent != null && inv.get("mobile").getAsString().equals(m.get("mobile").getAsString())) {
                    JsonObject row = new JsonObject();
                    row.addProperty("id", ent.get("id").getAsString());
                    row.addProperty("name", ent.get("name").getAsString());
                    rows.add(row);
                }
            }
            return Reply.json(rows);
        });
        server.route("PUT", "MemberSetting/enterprise", (r, s) -> {
            JsonObject m = s.member(r);
            if (m == null) {
                return Reply.unauthorized();
            }
            synchronized (s) {
                JsonObject inv = invitation(s, r.value("ent"), m.get("mobile").getAsString());
                if (inv == null) {
                    return Reply.text(404, "没有该邀请");
                }
                removeAll(s, "esp_members", "member_id", m.get("id").getAsString());
                s.table("esp_members").add(membership(m, r.value("ent"), "0"));
                s.table("esp_invitations").remove(inv);
                return Reply.json(loginInfo(s, m, r.token()));
            }
        });
        server.route("DELETE", "MemberSetting/enterprise/*", (r, s) -> {
            JsonObject m = s.member(r);
            if (m == null) {
                return Reply.unauthorized();
            }
            synchronized (s) {
                JsonObject inv = invitation(s, r.id, m.get("mobile").getAsString());
                if (inv == null) {
                    return Reply.text(404, "没有该邀请");
                }
                s.table("esp_invitations").remove(inv);
                return Reply.json(new JsonObject());
            }
        });
    }

    /** POST Member: register (with surname and gender) or reset the password, both with an SMS code. */
    private static Reply registerOrReset(Request r, Store s) {
        boolean register = r.fields.containsKey("surname");
        String mobile = r.field("mobile");
        JsonObject m = s.find("members", "mobile", mobile);
        if (!mobile.matches(MOBILE)) {
            return Reply.text(400, "手机号码格式错误");
        }
        if (r.field("password").isEmpty()) {
            return Reply.text(400, "未输入密码");
        }
        if (register && m != null) {
            return Reply.text(409, "该手机号已注册");
        }
        if (!register && m == null) {
            return Reply.text(404, "该手机号未注册");
        }
        if (register && (r.field("surname").trim().isEmpty() || !r.field("gender").matches("[12]"))) {
            return Reply.text(400, "请填写姓名和性别");
        }
        if (!s.useCode(mobile, purpose(register ? "1" : "2"), r.field("vercode"))) {
            return Reply.text(400, "验证码错误或已过期");
        }
        if (register) {
            m = new JsonObject();
            m.addProperty("id", s.nextId());
            m.addProperty("mobile", mobile);
            m.addProperty("username", mobile);
            m.addProperty("nickname", r.field("surname").trim());
            m.addProperty("name", r.field("surname").trim());
            m.addProperty("gender", r.field("gender"));
            m.addProperty("area_id", "");
            m.addProperty("avatar", "");
            m.addProperty("is_identity", 0);
            m.addProperty("party_role_mask", "0");
            m.addProperty("integration", "0");
            s.table("members").add(m);
        }
        m.addProperty("password", r.field("password"));
        JsonObject reply = new JsonObject();
        reply.addProperty("id", m.get("id").getAsString());
        return Reply.json(reply);
    }

    /** The SMS code purpose of a Vercode type: 1 register, 2 reset. */
    private static String purpose(String type) {
        return "1".equals(type) ? "register" : "reset";
    }

    /** The ESP login reply, kept by the app as loginInfo. */
    private static JsonObject loginInfo(Store s, JsonObject m, String token) {
        JsonObject own = s.find("esp_members", "member_id", m.get("id").getAsString());
        JsonObject ent = own == null ? null : s.find("enterprises", "id", own.get("ent_id").getAsString());
        JsonObject info = new JsonObject();
        info.addProperty("id", m.get("id").getAsString());
        info.addProperty("token", token);
        info.addProperty("mobile", m.get("mobile").getAsString());
        info.addProperty("nickname", m.get("mobile").getAsString());
        info.addProperty("name", m.has("name") ? m.get("name").getAsString() : "");
        info.addProperty("ent_id", ent == null ? "" : ent.get("id").getAsString());
        info.addProperty("ent_status", ent == null ? "0" : ent.get("status").getAsString());
        info.addProperty("is_admin", own == null ? "0" : own.get("is_admin").getAsString());
        return info;
    }

    private static JsonObject enterpriseView(Store s, JsonObject e) {
        JsonObject v = new JsonObject();
        for (Map.Entry<String, JsonElement> f : e.entrySet()) {
            v.add(f.getKey(), f.getValue());
        }
        JsonObject vocation = s.find("vocations", "id", e.get("type_id").getAsString());
        v.addProperty("vovation", vocation == null ? "" : vocation.get("name").getAsString());
        return v;
    }

    private static JsonObject membership(JsonObject m, String entId, String admin) {
        JsonObject ms = new JsonObject();
        ms.addProperty("member_id", m.get("id").getAsString());
        ms.addProperty("ent_id", entId);
        ms.addProperty("is_admin", admin);
        ms.addProperty("nickname", m.has("name") ? m.get("name").getAsString() : m.get("mobile").getAsString());
        return ms;
    }

    /** The viewer may change a member row: their own, or any row of the enterprise they administer. */
    private static boolean mayChange(Store s, JsonObject viewer, JsonObject target) {
        if (target.get("member_id").getAsString().equals(viewer.get("id").getAsString())) {
            return true;
        }
        JsonObject own = s.find("esp_members", "member_id", viewer.get("id").getAsString());
        return own != null && "1".equals(own.get("is_admin").getAsString())
                && own.get("ent_id").getAsString().equals(target.get("ent_id").getAsString());
    }

    private static JsonObject invitation(Store s, String entId, String mobile) {
        for (JsonElement e : s.table("esp_invitations")) {
            JsonObject inv = e.getAsJsonObject();
            if (inv.get("ent_id").getAsString().equals(entId) && inv.get("mobile").getAsString().equals(mobile)) {
                return inv;
            }
        }
        return null;
    }

    /** The notices the member gets: those sent to them and those sent to everyone (no member_id). */
    static List<JsonObject> notices(Store s, JsonObject m) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : s.table("member_notices")) {
            String to = e.getAsJsonObject().get("member_id").getAsString();
            if (to.isEmpty() || to.equals(m.get("id").getAsString())) {
                mine.add(e.getAsJsonObject());
            }
        }
        return mine;
    }

    private static List<JsonObject> categories(Store s, String module, String item) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : s.table("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("module").getAsString().equals(module) && c.get("item").getAsString().equals(item)) {
                rows.add(c);
            }
        }
        return rows;
    }

    private static void removeAll(Store s, String table, String key, String value) {
        JsonArray rows = s.table(table);
        for (int i = rows.size() - 1; i >= 0; i--) {
            JsonObject o = rows.get(i).getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(value)) {
                rows.remove(i);
            }
        }
    }
}
