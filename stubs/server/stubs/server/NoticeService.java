package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the notice service at PATH. It holds one notice document
 * {"app_id", "light_appid", "platform", "version_id" (each optional), "data": {id, mode, title,
 * content, href}}: read at start from the file the system property "notice.file" names, and
 * replaced by POSTing such a JSON object to PATH. The app's form POST (app_id, light_appid,
 * platform, version_id) is answered {"data": ...} when it gives all four and each matches the one
 * the document names; 403 when not, 204 when no notice is held.
 */
class NoticeService implements HttpHandler {

    static final String PATH = "/data/flatservice/nativeapp/notice.json";

    private static final String[] KEYS = {"app_id", "light_appid", "platform", "version_id"};

    private JSONObject mNotice;

    NoticeService(String file) {
        try {
            if (file != null) {
                mNotice = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalArgumentException("notice.file " + file + ": " + e.getMessage(), e);
        }
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        int code = 200;
        String reply = "";
        try {
            if (body.startsWith("{")) {
                mNotice = new JSONObject(body);
                reply = mNotice.toString();
            } else if (!matches(body)) {
                code = 403;
            } else if (mNotice == null || !mNotice.has("data")) {
                code = 204;
            } else {
                reply = new JSONObject().put("data", mNotice.get("data")).toString();
            }
        } catch (JSONException e) {
            code = 400;
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** True when the form gives every key, each equal to the held document's value, if it has one. */
    private boolean matches(String form) {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        for (String key : KEYS) {
            String value = params.get(key);
            String wanted = mNotice == null ? null : mNotice.optString(key, null);
            if (value == null || value.isEmpty() || (wanted != null && !wanted.equals(value))) {
                return false;
            }
        }
        return true;
    }
}
