/*
 * Backend replacement (stubs/server): one HTTP request as the handlers see it — method, host, path
 * below /index.php/Api/, query and form fields, uploaded files, JSON body and headers.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Request {
    public final String method;
    public final String host;
    public final String scheme;
    /** The path below /index.php/Api/ (or the whole path for pages), without repeated or end slashes. */
    public final String path;
    public final Map<String, String> fields = new LinkedHashMap<>();
    public final Map<String, List<Upload>> files = new LinkedHashMap<>();
    public final byte[] body;
    public JsonElement json;
    /** The last path segment when the route matched on the segments before it. */
    public String id;
    private final HttpExchange exchange;

    public static class Upload {
        public final String fileName;
        public final byte[] data;

        Upload(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    Request(HttpExchange ex, String scheme) throws IOException {
        exchange = ex;
        this.scheme = scheme;
        method = ex.getRequestMethod().toUpperCase();
        String h = ex.getRequestHeaders().getFirst("Host");
        host = h == null ? "" : h.replaceAll(":\\d+$", "");
        String p = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
        int api = p.indexOf("/index.php/Api/");
        p = api >= 0 ? p.substring(api + "/index.php/Api/".length()) : p.replaceFirst("^/", "");
        path = p.replaceAll("/$", "");
        parseForm(ex.getRequestURI().getRawQuery());
        body = readAll(ex.getRequestBody());
        String type = header("Content-Type");
        type = type == null ? "" : type.toLowerCase();
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        } else if (type.startsWith("multipart/form-data")) {
            parseMultipart(type.substring(type.indexOf("boundary=") + 9));
        } else if (type.contains("json") && body.length > 0) {
            json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        }
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    public String field(String name) {
        String v = fields.get(name);
        return v == null ? "" : v;
    }

    /** A field of the JSON body, or of the form. */
    public String value(String name) {
        if (json != null && json.isJsonObject() && json.getAsJsonObject().has(name)) {
            return json.getAsJsonObject().get(name).getAsString();
        }
        return field(name);
    }

    /** The token: header "token" (any case), then field "token". */
    public String token() {
        String t = header("token");
        return t != null && !t.isEmpty() ? t : field("token");
    }

    private void parseForm(String raw) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                fields.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                fields.put(k, v);
            }
        }
    }

    private void parseMultipart(String boundary) {
        byte[] sep = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length + 2;
            int next = indexOf(body, sep, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (fileName != null) {
                files.computeIfAbsent(name, k -> new ArrayList<>()).add(new Upload(fileName, data));
            } else if (name != null) {
                fields.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
