package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the crash log collector (string applogColloctor), which can't be had here: keeps in
 * memory the launch records (save_applaunch_info), the uploaded stack traces (file/upload/txt,
 * answered with the reference of the stored file) and the crash records naming one
 * (save_applog_info), each from a signed request.
 */
public class LogCollectorService extends SignedService {

    public static final List<JSONObject> LAUNCHES = new CopyOnWriteArrayList<JSONObject>();
    /** Stack traces by reference. */
    public static final Map<String, String> TRACES = new ConcurrentHashMap<String, String>();
    public static final List<JSONObject> CRASHES = new CopyOnWriteArrayList<JSONObject>();

    @Override
    JSONObject serve(HttpExchange ex, String path, byte[] body) throws Exception {
        if (path.endsWith("/file/upload/txt")) {
            checkSignedRecently(ex);
            Object[] file = filePart(ex, body);
            String ref = "crash/" + (TRACES.size() + 1) + "/" + file[0];
            TRACES.put(ref, new String((byte[]) file[1], StandardCharsets.UTF_8));
            log("log collector: stack trace " + ref);
            return ok(ref);
        }
        JSONObject p = json(body);
        checkSigned(ex, p);
        if (path.endsWith("/save_applaunch_info")) {
            LAUNCHES.add(p);
            log("log collector: launch " + p.optString("startTime") + " of " + p.optString("udid"));
        } else if (TRACES.containsKey(p.optString("crashFile"))) {
            CRASHES.add(p);
            log("log collector: crash " + p.optString("crashTime") + " of " + p.optString("udid"));
        } else {
            return error(1, "unknown crashFile");
        }
        return ok(null);
    }
}
