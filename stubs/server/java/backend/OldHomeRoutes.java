/*
 * Backend replacement (stubs/server): the old home screen and old login — home sections, the
 * latest push, the home background, push login, service statistics and the third-party login (the
 * SMS code and login, and the update check, are VillageRoutes').
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

public class OldHomeRoutes implements Module {
    @Override
    public void register(BackendServer server) {
        server.route("POST", "Section/index", (r, s) -> {
            JsonArray data = new JsonArray();
            for (JsonElement e : s.table("sections")) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("area_id").getAsString().equals(r.field("area_id"))) {
                    data.add(o);
                }
            }
            return Reply.ok(data);
        });
        server.route("POST", "Push/loudspeaker", (r, s) -> {
            JsonObject latest = null;
            for (JsonElement e : s.table("pushes")) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("area_id").getAsString().equals(r.field("area_id")) && (latest == null
                        || o.get("create_time").getAsLong() > latest.get("create_time").getAsLong())) {
                    latest = o;
                }
            }
            JsonArray data = new JsonArray();
            if (latest != null) {
                data.add(latest);
            }
            return Reply.ok(data);
        });
        server.route("POST", "Pictures/getHomeBg", (r, s) -> {
            // The area's picture whose width is nearest the screen's.
            int width = number(r.field("width"));
            JsonObject best = null;
            for (JsonElement e : s.table("home_backgrounds")) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("area_id").getAsString().equals(r.field("area_id")) && (best == null
                        || Math.abs(o.get("width").getAsInt() - width) < Math.abs(best.get("width").getAsInt() - width))) {
                    best = o;
                }
            }
            JsonArray data = new JsonArray();
            if (best != null) {
                JsonObject row = new JsonObject();
                row.addProperty("savename", best.get("savename").getAsString());
                row.addProperty("image", "http://" + r.host + "/img/" + best.get("savename").getAsString());
                data.add(row);
            }
            return Reply.ok(data);
        });
        server.route("POST", "Public/pushLogin", (r, s) -> {
            if (r.field("device_id").isEmpty() || r.field("devicetoken").isEmpty()) {
                return Reply.fail("缺少设备信息");
            }
            JsonObject d = s.find("push_devices", "device_id", r.field("device_id"));
            if (d == null) {
                d = new JsonObject();
                s.table("push_devices").add(d);
            }
            for (String k : new String[]{"device_id", "devicetoken", "device_model", "os_version", "app_version",
                    "networktype", "area_id"}) {
                d.addProperty(k, r.field(k));
            }
            JsonArray data = new JsonArray();
            data.add(d);
            return Reply.ok(data);
        });
        server.route("POST", "PublicServiceStatistics/index", (r, s) -> {
            String kind = r.field("public_service_kind");
            if (kind.isEmpty()) {
                return Reply.fail("缺少服务类型");
            }
            JsonObject c = s.find("service_statistics", "kind", kind);
            if (c == null) {
                c = new JsonObject();
                c.addProperty("kind", kind);
                c.addProperty("count", 0);
                s.table("service_statistics").add(c);
            }
            c.addProperty("count", c.get("count").getAsInt() + 1);
            JsonArray data = new JsonArray();
            data.add(c);
            return Reply.ok(data);
        });
        server.route("POST", "Member/thirdpartyLogin", (r, s) -> {
            JsonObject info = com.google.gson.JsonParser.parseString(r.field("thirdparty_member_info").isEmpty()
                    ? "{}" : r.field("thirdparty_member_info")).getAsJsonObject();
            String platform = info.has("platform") ? info.get("platform").getAsString() : "";
            String uid = info.has("uid") ? info.get("uid").getAsString() : "";
            if (platform.isEmpty() || uid.isEmpty()) {
                return Reply.fail("第三方账号信息不完整");
            }
            JsonObject m;
            synchronized (s) {
                JsonObject bound = null;
                for (JsonElement e : s.table("thirdparty_accounts")) {
                    JsonObject o = e.getAsJsonObject();
                    if (o.get("platform").getAsString().equals(platform) && o.get("uid").getAsString().equals(uid)) {
                        bound = o;
                    }
                }
                if (bound == null) {
                    // A first sign-in with this account makes a visitor account for it.
                    m = new JsonObject();
                    m.addProperty("id", s.nextId());
                    m.addProperty("mobile", "");
                    m.addProperty("username", platform + "_" + uid);
                    m.addProperty("nickname", info.has("username") ? info.get("username").getAsString() : uid);
                    m.addProperty("area_id", r.field("area_id"));
                    m.addProperty("avatar", "");
                    m.addProperty("is_identity", 0);
                    s.table("members").add(m);
                    bound = new JsonObject();
                    bound.addProperty("platform", platform);
                    bound.addProperty("uid", uid);
                    bound.addProperty("member_id", m.get("id").getAsString());
                    s.table("thirdparty_accounts").add(bound);
                } else {
                    m = s.find("members", "id", bound.get("member_id").getAsString());
                }
            }
            JsonArray data = new JsonArray();
            data.add(CoreRoutes.profile(m, s.login(m.get("id").getAsString())));
            return Reply.ok(data);
        });
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
