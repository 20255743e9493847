/*
 * Backend replacement (stubs/server): the personal centre (app share text, credit rules page, village
 * logout), the village pages of the main screen (news, notices, public services, party file, mailbox) and
 * the help pages of About.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class PersonalRoutes implements Module {
    @Override
    public void register(BackendServer server) {
        server.route("GET", "AppShare/index", (r, s) -> {
            if (s.member(r) == null) {
                return Reply.fail("请先登录");
            }
            JsonObject share = s.find("app_shares", "area_id", r.field("area_id"));
            share = share != null ? share : s.find("app_shares", "area_id", "0");
            JsonObject row = new JsonObject();
            row.addProperty("title", share.get("title").getAsString());
            row.addProperty("description", share.get("description").getAsString());
            row.addProperty("url", "http://download.example/yimentong");
            JsonArray data = new JsonArray();
            data.add(row);
            return Reply.ok(data);
        });
        server.route("GET", "yimentong", (r, s) -> MainPageRoutes.page("一门通APP下载", "<p>一门通 Android 版</p>"));
        server.route("GET", "Integration/rulePage", (r, s) -> {
            StringBuilder b = new StringBuilder();
            for (JsonElement e : s.table("integration_rules")) {
                JsonObject rule = e.getAsJsonObject();
                b.append("<li>").append(rule.get("name").getAsString()).append(" +").append(rule.get("points").getAsString())
                        .append("</li>");
            }
            return MainPageRoutes.page("贡献值规则", "<ul>" + b + "</ul>");
        });
        server.route("GET", "Member/logout", (r, s) -> {
            if (s.member(r) == null) {
                return Reply.fail("请先登录");
            }
            s.logout(r.token());
            return Reply.ok(new JsonArray());
        });
        // In this stub, each of these three village pages has a fixed placeholder body, and only
        // the title changes with the area.
        server.route("GET", "HomepageWebview/index", (r, s) -> MainPageRoutes.page(areaName(r, s) + "村务", "<p>村务新闻</p>"));
        server.route("GET", "HomepageWebview/notification", (r, s) -> MainPageRoutes.page(areaName(r, s) + "通知公告", "<p>通知公告</p>"));
        server.route("GET", "PublicServiceWebview/helpmate", (r, s) -> MainPageRoutes.page(areaName(r, s) + "公共服务", "<p>办事指南</p>"));
        BackendServer.Handler help = (r, s) -> {
            JsonObject h = s.find("help_pages", "path", r.path);
            return h == null ? Reply.text(404, "no such help page") : MainPageRoutes.page(h.get("title").getAsString(), h.get("body").getAsString());
        };
        server.route("GET", "forum/view/*", help);
        server.route("GET", "request/guest", help);
        server.route("GET", "PartyMember/partymember", (r, s) -> {
            JsonObject m = s.member(r);
            return m == null ? Reply.unauthorized() : MainPageRoutes.page("我的档案", "<p>" + m.get("name").getAsString() + "</p>");
        });
        server.route("GET", "Secretary/mailbox", (r, s) -> {
            JsonObject m = s.member(r);
            return m == null ? Reply.unauthorized() : MainPageRoutes.page(areaName(r, s) + "书记信箱", "<p>" + m.get("name").getAsString() + "</p>");
        });
    }

    private static String areaName(Request r, Store s) {
        JsonObject a = s.find("areas", "id", r.field("area_id"));
        return a == null ? "" : a.get("area_name").getAsString();
    }
}
