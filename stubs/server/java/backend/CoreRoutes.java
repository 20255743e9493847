/*
 * Backend replacement (stubs/server): the area tree, the village profile, and the images and
 * uploads that replies and the app's own sample data link to.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class CoreRoutes implements Module {
    @Override
    public void register(BackendServer server) {
        server.route("GET", "Area/getAllArea", (r, s) -> {
            JsonArray data = new JsonArray();
            for (JsonElement e : s.table("areas")) {
                JsonObject a = new JsonObject();
                for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                    a.addProperty(f.getKey(), f.getValue().getAsString());
                }
                data.add(a);
            }
            return Reply.ok(data);
        });
        BackendServer.Handler profile = (r, s) -> {
            JsonObject m = s.member(r);
            if (m == null) {
                return Reply.fail("请先登录");
            }
            JsonArray data = new JsonArray();
            data.add(profile(m, r.token()));
            return Reply.ok(data);
        };
        server.route("POST", "Member/getProfile", profile);
        server.route("GET", "Member/getProfile", profile);
        // Every path under img/ and include/, and msn.jpg and send.jpg, gets a generated 16x16 PNG
        // of one colour taken from the path's hash, sent as image/png even for the .jpg names,
        // rather than the stored picture a real image host would send.
        BackendServer.Handler image = (r, s) -> new Reply(200, "image/png", png(r.path));
        server.route("GET", "img/**", image);
        server.route("GET", "msn.jpg", image);
        server.route("GET", "send.jpg", image);
        server.route("GET", "include/**", image);
        server.route("GET", "uploads/**", (r, s) -> {
            byte[] data = s.uploads.get(r.path.substring("uploads/".length()).replaceAll("!\\d+x\\d+$", ""));
            return data == null ? Reply.text(404, "no such upload") : new Reply(200, "application/octet-stream", data);
        });
    }

    /** The village profile row: every field as text, is_identity and is_signin as numbers. */
    public static JsonObject profile(JsonObject m, String token) {
        JsonObject p = new JsonObject();
        for (Map.Entry<String, JsonElement> f : m.entrySet()) {
            if (f.getValue().isJsonPrimitive() && !f.getKey().equals("password")) {
                p.addProperty(f.getKey(), f.getValue().getAsString());
            }
        }
        p.addProperty("member_id", m.get("id").getAsString());
        p.addProperty("token", token);
        p.addProperty("is_identity", m.has("is_identity") ? m.get("is_identity").getAsInt() : 0);
        p.addProperty("is_signin", m.has("signin_day") && m.get("signin_day").getAsString()
                .equals(Store.today()) ? 1 : 0);
        if (!p.has("party_role_mask")) {
            p.addProperty("party_role_mask", "0");
        }
        return p;
    }

    /** A small solid PNG whose colour comes from the image's name. */
    static byte[] png(String name) throws Exception {
        int rgb = name.hashCode() & 0xffffff;
        int size = 16;
        byte[] row = new byte[1 + size * 3];
        for (int i = 0; i < size; i++) {
            row[1 + i * 3] = (byte) (rgb >> 16);
            row[2 + i * 3] = (byte) (rgb >> 8);
            row[3 + i * 3] = (byte) rgb;
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int i = 0; i < size; i++) {
            raw.write(row);
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        byte[] buf = new byte[4096];
        int n = d.deflate(buf);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", java.util.Arrays.copyOf(buf, n));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        out.write(new byte[]{(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
