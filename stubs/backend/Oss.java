// Part of the backend replacement (see Backend): stands in for the object storage (Aliyun OSS) that the app's OSS SDK
// uploads to. PutObject and GetObject in path style, /bucket/key, on the backend's own port; the app's OssUploader
// reaches it through StringConstants.OSS_ENDPOINT and OSS_BUCKET (-Dapp.oss_endpoint, -Dapp.oss_bucket). The
// signature that the SDK sends is not checked.
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import backend.Backend.Req;

final class Oss {

    /** The bucket, the same setting the app reads. */
    static final String BUCKET = System.getProperty("app.oss_bucket", "objects");

    /** Objects by path (bucket/key): content type and bytes. */
    private static final Map<String, Object[]> objects = new HashMap<>();

    static final class Result {
        final int code;
        final byte[] body;
        final String type;
        final Map<String, String> headers = new HashMap<>();

        Result(int code, byte[] body, String type) {
            this.code = code;
            this.body = body;
            this.type = type;
        }
    }

    private Oss() {
    }

    /** The URL that the app loads an object from: its key on this server, or a URL as it is. */
    static String url(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        return key.startsWith("http://") || key.startsWith("https://") ? key : prefix() + key;
    }

    /** The start of every object URL. */
    static String prefix() {
        return Backend.baseUrl() + BUCKET + "/";
    }

    static boolean isObject(Req r) {
        synchronized (objects) {
            return (r.isGet() || r.method.equals("HEAD")) && objects.containsKey(r.path);
        }
    }

    static Result handle(Req r) {
        String requestId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        Result result;
        synchronized (objects) {
            if (r.method.equals("PUT")) {
                if (!r.path.contains("/")) {
                    result = error(400, "InvalidObjectName", requestId);
                } else {
                    objects.put(r.path, new Object[]{r.contentType == null ? "application/octet-stream" : r.contentType,
                            r.body});
                    result = new Result(200, new byte[0], "text/plain");
                    result.headers.put("ETag", "\"" + md5(r.body) + "\"");
                }
            } else {
                Object[] o = objects.get(r.path);
                result = new Result(200, r.method.equals("HEAD") ? new byte[0] : (byte[]) o[1], (String) o[0]);
                result.headers.put("ETag", "\"" + md5((byte[]) o[1]) + "\"");
            }
        }
        result.headers.put("x-oss-request-id", requestId);
        return result;
    }

    static void reset() {
        synchronized (objects) {
            objects.clear();
        }
    }

    private static Result error(int code, String error, String requestId) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + error + "</Code><Message>" + error
                + "</Message><RequestId>" + requestId + "</RequestId><HostId>127.0.0.1</HostId></Error>";
        return new Result(code, xml.getBytes(StandardCharsets.UTF_8), "application/xml");
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
