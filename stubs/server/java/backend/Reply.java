/*
 * Backend replacement (stubs/server): an HTTP answer — status, content type and body.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

public class Reply {
    public final int code;
    public final String type;
    public final byte[] body;

    public Reply(int code, String type, byte[] body) {
        this.code = code;
        this.type = type;
        this.body = body;
    }

    public static Reply json(JsonElement e) {
        return json(200, e);
    }

    public static Reply json(int code, JsonElement e) {
        return new Reply(code, "application/json; charset=utf-8", new Gson().toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply text(int code, String text) {
        return new Reply(code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply html(String html) {
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply unauthorized() {
        return text(401, "请先登录");
    }

    /** The {status, info, p, count, listRows, data} envelope. */
    public static Reply envelope(int status, String info, JsonArray data, int p) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("info", info);
        o.addProperty("p", p);
        o.addProperty("count", data.size());
        o.addProperty("listRows", data.size());
        o.add("data", data);
        return json(o);
    }

    public static Reply ok(JsonArray data) {
        return envelope(1, "请求成功", data, 1);
    }

    public static Reply fail(String info) {
        return envelope(0, info, new JsonArray(), 1);
    }
}
