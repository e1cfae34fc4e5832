package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the sign-in of the app's gateway and log collector (which can't be had here):
 * /api/token issues a token, AES-encrypted under the app key the app ships (the service GMU
 * config), to a request signed with that key; the services refuse (401) a request whose
 * "Authorization: sign ..." is not the HMAC-SHA256, under a token issued to its device, of
 * "appId=..&appVersion=..&udid=..&timestamp=..". Also the services' request and reply helpers.
 */
abstract class SignedService implements HttpHandler {

    static final String APP_CONFIG = "src/main/assets/gmu/gmu_config/service.json";

    /** Issued tokens: {token, appId, appVersion, udid}. */
    private static final List<String[]> sTokens = new CopyOnWriteArrayList<String[]>();

    /** The reply to a request on path; body is the raw request body. */
    abstract JSONObject serve(HttpExchange ex, String path, byte[] body) throws Exception;

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String reply;
        try {
            reply = serve(ex, ex.getRequestURI().getPath(), ex.getRequestBody().readAllBytes()).toString();
        } catch (SecurityException e) {
            status = 401;
            log("refused " + ex.getRequestURI().getPath() + ": " + e.getMessage());
            reply = "{\"err_no\":401,\"err_info\":\"" + e.getMessage() + "\"}";
        } catch (Exception e) {
            status = 500;
            reply = "{\"err_no\":500,\"err_info\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** POST /api/token {appId, appVersion, udid, platform, timestamp}, signed with the app key. */
    static final HttpHandler TOKEN = new SignedService() {
        @Override
        JSONObject serve(HttpExchange ex, String path, byte[] body) throws Exception {
            JSONObject p = json(body);
            String key = new JSONObject(new String(Files.readAllBytes(Paths.get(APP_CONFIG)), StandardCharsets.UTF_8))
                    .getJSONObject("config").getString("appKey");
            String fields = fields(p.optString("appId"), p.optString("appVersion"), p.optString("udid"),
                    "&platform=" + p.optString("platform"), p.optString("timestamp"));
            if (!hmac(key, fields).equals(signature(ex)))
                throw new SecurityException("bad signature");
            String token = UUID.randomUUID().toString();
            sTokens.add(new String[]{token, p.optString("appId"), p.optString("appVersion"), p.optString("udid")});
            String key16 = key.length() >= 16 ? key.substring(0, 16) : key + "0000000000000000".substring(key.length());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key16.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec("light-2018-light".getBytes(StandardCharsets.UTF_8)));
            String cipherToken = Base64.getEncoder().encodeToString(cipher.doFinal(token.getBytes(StandardCharsets.UTF_8)));
            log("token issued to " + p.optString("udid"));
            return ok(new JSONObject().put("token", cipherToken));
        }
    };

    static String fields(String appId, String appVersion, String udid, String platform, String timestamp) {
        return "appId=" + appId + "&appVersion=" + appVersion + "&udid=" + udid + platform + "&timestamp=" + timestamp;
    }

    static String hmac(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    private static String signature(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("sign ") ? auth.substring(5) : "";
    }

    /** Refuses the request unless it is signed with a token issued to p's udid, over p's fields. */
    static void checkSigned(HttpExchange ex, JSONObject p) throws Exception {
        for (String[] t : sTokens) {
            if (t[3].equals(p.optString("udid")) && hmac(t[0], fields(p.optString("appId"),
                    p.optString("appVersion"), t[3], "", p.optString("timestamp"))).equals(signature(ex)))
                return;
        }
        throw new SecurityException("bad signature");
    }

    /**
     * For a request that sends no fields (the collector's file upload): signed with an issued
     * token over that token's own fields and a timestamp of the last five minutes.
     */
    static void checkSignedRecently(HttpExchange ex) throws Exception {
        long now = System.currentTimeMillis();
        for (String[] t : sTokens) {
            for (int s = -5; s < 300; s++) {
                SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                utc.setTimeZone(TimeZone.getTimeZone("UTC"));
                String time = utc.format(new Date(now - s * 1000L));
                if (hmac(t[0], fields(t[1], t[2], t[3], "", time)).equals(signature(ex)))
                    return;
            }
        }
        throw new SecurityException("bad signature");
    }

    static JSONObject json(byte[] body) throws Exception {
        return new JSONObject(new String(body, StandardCharsets.UTF_8));
    }

    /** The query's fields, URL-decoded. */
    static JSONObject query(HttpExchange ex) throws Exception {
        JSONObject q = new JSONObject();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    /** The multipart part "file": {file name, content}. */
    static Object[] filePart(HttpExchange ex, byte[] body) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "\r\n--" + type.substring(type.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n") + 4;
        Matcher m = Pattern.compile("name=\"file\"; filename=\"([^\"]*)\"").matcher(text.substring(0, start));
        if (!m.find())
            throw new IllegalArgumentException("no file part");
        return new Object[]{m.group(1), Arrays.copyOfRange(body, start, text.indexOf(boundary, start))};
    }

    static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("err_no", 0).put("err_info", "").putOpt("data", data);
    }

    static JSONObject error(int errNo, String info) throws Exception {
        return new JSONObject().put("err_no", errNo).put("err_info", info);
    }

    static void log(String line) {
        System.out.println("[stub server] " + line);
    }
}
