/*
 * Backend replacement (stubs/server): the main screen's enterprise pages — the unread-notice count,
 * the weather, the private-message list, and the pages those tabs load.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MainPageRoutes implements Module {
    @Override
    public void register(BackendServer server) {
        server.route("GET", "MemberNotice/newNotice", (r, s) -> {
            JsonObject m = s.member(r);
            if (m == null) {
                return Reply.unauthorized();
            }
            int unread = 0;
            for (JsonObject n : EspRoutes.notices(s, m)) {
                if (!"1".equals(n.get("is_read").getAsString())) {
                    unread++;
                }
            }
            return Reply.text(200, unread == 0 ? "" : String.valueOf(unread));
        });
        server.route("GET", "Weather", (r, s) -> {
            JsonObject w = weatherOf(r, s);
            JsonObject o = new JsonObject();
            o.addProperty("icon_url", "http://" + r.host + "/img/weather_" + w.get("icon").getAsString() + ".png");
            o.addProperty("jump_url", "http://portal.example/app/weather?time=" + r.field("time"));
            return Reply.json(o);
        });
        server.route("GET", "app/weather", (r, s) -> page("天气", "<p>" + weatherOf(r, s).get("text").getAsString() + "</p>"));
        server.route("GET", "Chat", (r, s) -> {
            JsonObject m = s.member(r);
            if (m == null) {
                return Reply.unauthorized();
            }
            JsonArray list = new JsonArray();
            SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
            for (JsonElement e : s.table("chats")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("member_id").getAsString().equals(m.get("id").getAsString())) {
                    JsonObject row = c.deepCopy();
                    row.remove("member_id");
                    row.addProperty("avatar", "http://" + r.host + "/img/" + c.get("avatar").getAsString() + ".png");
                    row.addProperty("create_time_format", format.format(new Date(c.get("create_time").getAsLong() * 1000)));
                    list.add(row);
                }
            }
            return Reply.json(list);
        });
        server.route("GET", "app/index", (r, s) -> {
            StringBuilder b = new StringBuilder();
            for (JsonElement e : s.table("areas")) {
                JsonObject a = e.getAsJsonObject();
                if ("4".equals(a.get("level").getAsString())) {
                    b.append("<li>").append(a.get("area_name").getAsString()).append("</li>");
                }
            }
            return page("南庄镇企业服务平台", "<ul>" + b + "</ul>");
        });
        server.route("GET", "app/appeal/index", (r, s) -> page("企业诉求", "<p>诉求列表</p>"));
        server.route("GET", "app/MemberNotice/list", (r, s) -> {
            StringBuilder b = new StringBuilder();
            for (JsonElement e : s.table("member_notices")) {
                b.append("<li>").append(e.getAsJsonObject().get("title").getAsString()).append("</li>");
            }
            return page("消息中心", "<ul>" + b + "</ul>");
        });
        server.route("GET", "app/news/search", (r, s) -> {
            StringBuilder b = new StringBuilder();
            for (JsonElement e : s.table("news")) {
                String title = e.getAsJsonObject().get("title").getAsString();
                if (!r.field("keyword").isEmpty() && title.contains(r.field("keyword"))) {
                    b.append("<li>").append(title).append("</li>");
                }
            }
            return page("搜索", "<ul>" + b + "</ul>");
        });
        server.route("GET", "esp/fricontact", (r, s) -> {
            StringBuilder b = new StringBuilder();
            for (JsonElement e : s.table("chats")) {
                b.append("<li>").append(e.getAsJsonObject().get("title").getAsString()).append("</li>");
            }
            return page("联系人", "<ul>" + b + "</ul>");
        });
        server.route("GET", "esp/onlinemsn", (r, s) -> {
            JsonObject c = s.find("chats", "uuid", r.field("uuid"));
            return c == null ? Reply.text(404, "no such conversation")
                    : page(r.field("headetitle"), "<p>" + c.get("sender").getAsString() + ":" + c.get("content").getAsString() + "</p>");
        });
    }

    /** The weather of the day the request's time (ms) falls on. */
    private static JsonObject weatherOf(Request r, Store s) {
        JsonArray days = s.table("weather");
        long time = r.field("time").matches("\\d+") ? Long.parseLong(r.field("time")) : System.currentTimeMillis();
        return days.get((int) ((time / 86400000L) % days.size())).getAsJsonObject();
    }

    static Reply page(String title, String body) {
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>");
    }
}
