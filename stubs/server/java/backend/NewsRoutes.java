/*
 * Backend replacement (stubs/server): the news stack — categories, news lists, detail and search,
 * favourites (per account) and their list, push list, list background, opinion lists, posting a
 * hot-chat question or a follow-up (tables of VillageRoutes), and the documents the news link to.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class NewsRoutes implements Module {
    /** Rows per page of the news and opinion lists. */
    static final int PAGE = 6;
    private static final String[] LIST_KEYS = {"id", "title", "cover", "description", "type", "create_time"};

    @Override
    public void register(BackendServer server) {
        server.route("POST", "NewsCategory/index", (r, s) -> {
            String pid = r.field("pid").isEmpty() ? "0" : r.field("pid");
            int rows = r.field("listRows").isEmpty() ? 100 : Integer.parseInt(r.field("listRows"));
            List<JsonObject> cats = select(s, "news_categories", c -> inArea(c, r) && text(c, "pid").equals(pid));
            JsonArray data = new JsonArray();
            cats.subList(0, Math.min(rows, cats.size())).forEach(data::add);
            return Reply.envelope(1, "请求成功", data, 1);
        });
        server.route("POST", "News/getNewsList", (r, s) -> {
            String cat = r.field("newscat_id");
            return page(r, select(s, "news", n -> inArea(n, r) && (cat.isEmpty() || inCategory(s, n, cat))));
        });
        server.route("POST", "News/newsDetail", (r, s) -> {
            JsonObject n = s.find("news", "id", r.field("news_id"));
            if (n == null) {
                return Reply.fail("该新闻不存在");
            }
            JsonArray data = new JsonArray();
            data.add(n);
            return Reply.ok(data);
        });
        server.route("GET", "News/newsSearch", (r, s) -> {
            String keyword = r.field("keyword");
            JsonArray data = new JsonArray();
            for (JsonObject n : select(s, "news", n -> inArea(n, r) && !keyword.isEmpty() && text(n, "title").contains(keyword))) {
                data.add(listRow(n));
            }
            return Reply.ok(data);
        });
        server.route("POST", "NewsCollect/index", (r, s) -> {
            JsonObject m = s.member(r);
            if (m == null) {
                return Reply.fail("请先登录");
            }
            String id = text(m, "id");
            return page(r, select(s, "news", n -> isFavourite(s, id, text(n, "id"))));
        });
        server.route("POST", "Push/index", (r, s) -> page(r, select(s, "news", n -> inArea(n, r) && "1".equals(text(n, "push")))));
        server.route("POST", "NewsBackgroundSetting/index", (r, s) -> {
            JsonArray data = new JsonArray();
            select(s, "news_backgrounds", b -> inArea(b, r)).forEach(data::add);
            return Reply.ok(data);
        });
        server.route("POST", "OpinionCollect/getOpinionList", (r, s) ->
                page(r, select(s, "opinions", o -> inArea(o, r) && text(o, "cat_id").equals(r.field("cat_id")))));
        server.route("POST", "Hotchat/addHotchat", (r, s) -> {
            JsonObject m = s.member(r);
            if (m == null) {
                return Reply.fail("请先登录");
            }
            if (r.field("content").trim().isEmpty()) {
                return Reply.fail("请输入文字内容");
            }
            String thread = r.field("hotchat_id");
            if (!thread.isEmpty() && s.find("hotchats", "id", thread) == null) {
                return Reply.fail("话题不存在");
            }
            JsonArray img = new JsonArray();
            for (Request.Upload u : r.files.getOrDefault("img[]", new ArrayList<>())) {
                img.add(s.upload(r.host, u));
            }
            JsonObject h = new JsonObject();
            h.addProperty("id", s.nextId());
            if (thread.isEmpty()) {
                h.addProperty("member_id", text(m, "id"));
                h.addProperty("area_id", r.field("area_id"));
                h.addProperty("is_finish", "0");
                h.add("liked_by", new JsonArray());
            } else {
                h.addProperty("hotchat_id", thread);
                h.addProperty("role", "1");
            }
            h.addProperty("content", r.field("content"));
            h.add("img", img);
            h.addProperty("create_time", System.currentTimeMillis() / 1000);
            s.table(thread.isEmpty() ? "hotchats" : "hotchat_messages").add(h);
            JsonArray data = new JsonArray();
            data.add(h);
            return Reply.ok(data);
        });
        BackendServer.Handler favourite = (r, s) -> {
            JsonObject m = s.member(r);
            boolean put = "PUT".equals(r.method);
            if (m == null) {
                return put ? Reply.unauthorized() : Reply.text(200, "");
            }
            String member = text(m, "id");
            boolean fav = isFavourite(s, member, r.id);
            if (put) {
                if (fav) {
                    JsonArray kept = new JsonArray();
                    for (JsonElement f : s.table("favorites")) {
                        if (!(text(f.getAsJsonObject(), "member_id").equals(member) && text(f.getAsJsonObject(), "news_id").equals(r.id))) {
                            kept.add(f);
                        }
                    }
                    s.records.add("favorites", kept);
                } else {
                    JsonObject f = favourite(member, r.id);
                    f.addProperty("module", r.value("module"));
                    s.table("favorites").add(f);
                }
                fav = !fav;
            }
            JsonObject o = new JsonObject();
            o.addProperty("isFav", fav ? "1" : "0");
            return Reply.json(o);
        };
        server.route("GET", "Favorite/*", favourite);
        server.route("PUT", "Favorite/*", favourite);
        server.route("GET", "files/**", (r, s) -> {
            JsonObject d = s.find("documents", "name", r.path.substring("files/".length()));
            if (d == null) {
                return Reply.text(404, "no such file");
            }
            String head = d.get("name").getAsString().endsWith(".pdf") ? "%PDF-1.4\n" : "";
            return new Reply(200, "application/octet-stream", (head + text(d, "text") + "\n").getBytes(StandardCharsets.UTF_8));
        });
    }

    static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static List<JsonObject> select(Store s, String table, Predicate<JsonObject> keep) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : s.table(table)) {
            if (keep.test(e.getAsJsonObject())) {
                rows.add(e.getAsJsonObject());
            }
        }
        return rows;
    }

    /** The row belongs to the request's area (every Model request carries area_id). */
    static boolean inArea(JsonObject row, Request r) {
        return text(row, "area_id").equals(r.field("area_id"));
    }

    /** The news is in the category or one of its sub-categories. */
    static boolean inCategory(Store s, JsonObject news, String cat) {
        for (String c = text(news, "newscat_id"); !c.isEmpty() && !c.equals("0"); ) {
            if (c.equals(cat)) {
                return true;
            }
            JsonObject row = s.find("news_categories", "id", c);
            c = row == null ? "" : text(row, "pid");
        }
        return false;
    }

    static JsonObject favourite(String member, String news) {
        JsonObject f = new JsonObject();
        f.addProperty("member_id", member);
        f.addProperty("news_id", news);
        return f;
    }

    static boolean isFavourite(Store s, String member, String news) {
        return !select(s, "favorites", f -> text(f, "member_id").equals(member) && text(f, "news_id").equals(news)).isEmpty();
    }

    static JsonObject listRow(JsonObject n) {
        JsonObject row = new JsonObject();
        for (String k : LIST_KEYS) {
            row.addProperty(k, text(n, k));
        }
        return row;
    }

    /** Page p (from 1) of the rows, newest first, echoing p. */
    static Reply page(Request r, List<JsonObject> rows) {
        int p = r.field("p").isEmpty() ? 1 : Math.max(1, Integer.parseInt(r.field("p")));
        rows.sort((a, b) -> Long.compare(Long.parseLong(text(b, "create_time")), Long.parseLong(text(a, "create_time"))));
        JsonArray data = new JsonArray();
        for (int i = (p - 1) * PAGE; i < Math.min(rows.size(), p * PAGE); i++) {
            data.add(listRow(rows.get(i)));
        }
        return Reply.envelope(1, "请求成功", data, p);
    }
}
