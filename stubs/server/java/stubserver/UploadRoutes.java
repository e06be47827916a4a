package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.InputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for Qiniu's storage: the school server's upload token call (getUploadToken), Qiniu's
 * form upload (POST / as multipart with token, key and file, answered with {"key":..,"hash":..})
 * and the download of the stored files (GET /files/KEY), the uploaded ones and the seed's. Each
 * upload is listed under "uploads".
 */
public class UploadRoutes {

    static final String ACCESS_KEY = "stub-access-key";
    static final String SECRET_KEY = "stub-secret-key";
    static final String BUCKET = "babyschool";

    static void register(StubServer s) {
        Map<String, byte[]> files = new HashMap<>();
        s.route("getUploadToken", r -> {
            JsonObject policy = new JsonObject();
            policy.addProperty("scope", BUCKET);
            policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
            if ("Y".equals(r.str("temporary")))
                policy.addProperty("deleteAfterDays", 31);
            String encoded = base64(policy.toString().getBytes(StandardCharsets.UTF_8));
            return StubServer.ok(ACCESS_KEY + ":" + sign(encoded) + ":" + encoded);
        });
        s.http().createContext("/", ex -> {
            Map<String, String> types = new HashMap<>();
            Map<String, byte[]> parts = "POST".equals(ex.getRequestMethod())
                    ? parts(StubServer.readAll(ex.getRequestBody()), ex.getRequestHeaders().getFirst("Content-Type"), types) : new HashMap<>();
            JsonObject policy = policy(parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : "");
            JsonObject answer = new JsonObject();
            int status = 200;
            if (!parts.containsKey("file")) {
                status = 400;
                answer.addProperty("error", "no file");
            } else if (policy == null) {
                status = 401;
                answer.addProperty("error", "bad token");
            } else {
                // The policy's scope is never compared with the upload here. Qiniu takes a file
                // only into the bucket the scope names, and, for a bucket:key scope, only under
                // that key.
                synchronized (s) {
                    byte[] file = parts.get("file");
                    // Qiniu answers with its own etag as the hash, and uses it as the key when
                    // none is sent: a URL-safe Base64 string, not a hex digest. This stub gives
                    // the hex SHA-1 of the whole file in both places.
                    String hash = sha1(file);
                    String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : hash;
                    // This stub replaces a file under a key already taken, whatever its content.
                    // Qiniu, under a scope that names only the bucket (as getUploadToken's tokens
                    // do), refuses a different file under an existing key.
                    files.put(key, file);
                    JsonObject upload = new JsonObject();
                    upload.addProperty("key", key);
                    upload.addProperty("hash", hash);
                    upload.addProperty("mimeType", types.get("file"));
                    upload.addProperty("size", file.length);
                    // deleteAfterDays is only recorded, and this stub never removes the file.
                    // Qiniu deletes the file that many days after the upload.
                    upload.add("deleteAfterDays", policy.get("deleteAfterDays"));
                    s.list("uploads").add(upload);
                    answer.addProperty("key", key);
                    answer.addProperty("hash", hash);
                }
            }
            ex.getResponseHeaders().set("X-Reqid", "stub-" + System.nanoTime());
            StubServer.send(ex, status, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json");
        });
        s.http().createContext("/files/", ex -> {
            String key = ex.getRequestURI().getPath().substring("/files/".length());
            byte[] file;
            JsonObject upload;
            synchronized (s) {
                file = files.get(key);
                upload = s.find("uploads", "key", key);
            }
            if (file != null)
                StubServer.send(ex, 200, file, upload.get("mimeType").isJsonNull() ? "application/octet-stream" : upload.get("mimeType").getAsString());
            else {
                // a file that the seed names is served from the placeholders under data/files/
                try (InputStream in = UploadRoutes.class.getResourceAsStream("/files/" + key)) {
                    if (in == null)
                        StubServer.send(ex, 404, new byte[0], "text/plain");
                    else
                        StubServer.send(ex, 200, StubServer.readAll(in), URLConnection.guessContentTypeFromName(key));
                }
            }
        });
    }

    /** The put policy of a token that this stand-in signed and that has not expired, or null. */
    private static JsonObject policy(String token) {
        String[] p = token.split(":");
        try {
            if (p.length != 3 || !p[0].equals(ACCESS_KEY) || !p[1].equals(sign(p[2])))
                return null;
            JsonObject policy = new JsonParser().parse(new String(Base64.getUrlDecoder().decode(p[2]), StandardCharsets.UTF_8)).getAsJsonObject();
            return policy.get("deadline").getAsLong() * 1000 > System.currentTimeMillis() ? policy : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static String sign(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return base64(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    private static String base64(byte[] bytes) {
        return Base64.getUrlEncoder().encodeToString(bytes);
    }

    private static String sha1(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes))
                sb.append(String.format("%02x", b));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /** The fields of a multipart/form-data body by name; each part's content type goes into types. */
    static Map<String, byte[]> parts(byte[] raw, String contentType, Map<String, String> types) {
        Map<String, byte[]> parts = new HashMap<>();
        if (contentType == null || !contentType.contains("boundary="))
            return parts;
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
        String body = new String(raw, StandardCharsets.ISO_8859_1);
        for (int start = body.indexOf(boundary); start >= 0; ) {
            int next = body.indexOf(boundary, start + boundary.length());
            if (next < 0)
                break;
            String part = body.substring(start + boundary.length(), next);
            int split = part.indexOf("\r\n\r\n");
            if (split > 0) {
                String head = part.substring(0, split);
                int n = head.indexOf("name=\"");
                String name = head.substring(n + 6, head.indexOf('"', n + 6));
                String content = part.substring(split + 4, part.length() - 2);
                parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                for (String line : head.split("\r\n"))
                    if (line.toLowerCase().startsWith("content-type:"))
                        types.put(name, line.substring(13).trim());
            }
            start = next;
        }
        return parts;
    }
}
