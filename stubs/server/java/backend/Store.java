/*
 * Backend replacement (stubs/server): the records every host shares, loaded from the JSON file named
 * at start, with the login tokens, verification codes and uploads kept beside them.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class Store {
    private final String recordsPath;
    public JsonObject records;
    /** token → member id */
    public final Map<String, String> tokens = new HashMap<>();
    /** "mobile/purpose" → {code, expiry ms} */
    public final Map<String, long[]> codes = new HashMap<>();
    public final Map<String, byte[]> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int sequence = 1000;

    public Store(String recordsPath) throws IOException {
        this.recordsPath = recordsPath;
        reset();
    }

    public synchronized void reset() throws IOException {
        records = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(recordsPath)), StandardCharsets.UTF_8))
                .getAsJsonObject();
        tokens.clear();
        codes.clear();
        uploads.clear();
    }

    public JsonArray table(String name) {
        if (!records.has(name)) {
            records.add(name, new JsonArray());
        }
        return records.getAsJsonArray(name);
    }

    public JsonObject find(String table, String key, String value) {
        for (JsonElement e : table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** The date a sign-in counts for: today where the service runs (Asia/Shanghai). */
    public static String today() {
        return java.time.LocalDate.now(java.time.ZoneId.of("Asia/Shanghai")).toString();
    }

    public synchronized String nextId() {
        return String.valueOf(++sequence);
    }

    /** A fresh random token bound to the member. */
    public synchronized String login(String memberId) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, memberId);
        return token;
    }

    public synchronized void logout(String token) {
        tokens.remove(token);
    }

    /** The member the request's token belongs to, or null. */
    public JsonObject member(Request r) {
        String id = tokens.get(r.token());
        return id == null ? null : find("members", "id", id);
    }

    /** A new 6-digit code for the mobile and purpose, valid ten minutes; written to the log in place of an SMS. */
    public synchronized String newCode(String mobile, String purpose) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile + "/" + purpose, new long[]{Long.parseLong(code), System.currentTimeMillis() + 600000});
        System.out.println("[backend] SMS to " + mobile + " (" + purpose + "): " + code);
        return code;
    }

    /** True when the code matches the one sent and has not expired; it stays usable. */
    public synchronized boolean codeMatches(String mobile, String purpose, String code) {
        long[] c = codes.get(mobile + "/" + purpose);
        return c != null && c[1] >= System.currentTimeMillis() && code != null && code.matches("\\d{6}")
                && Long.parseLong(code) == c[0];
    }

    /** True when the code matches; a matching code is used up. */
    public synchronized boolean useCode(String mobile, String purpose, String code) {
        if (!codeMatches(mobile, purpose, code)) {
            return false;
        }
        codes.remove(mobile + "/" + purpose);
        return true;
    }

    public synchronized String lastCode(String mobile, String purpose) {
        long[] c = codes.get(mobile + "/" + purpose);
        return c == null ? null : String.format("%06d", c[0]);
    }

    /** Keeps an upload and returns its absolute URL. */
    public synchronized String upload(String host, Request.Upload file) {
        String key = nextId() + "/" + file.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(key, file.data);
        return "http://" + host + "/uploads/" + key;
    }
}
