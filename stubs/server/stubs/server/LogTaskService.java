package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the gateway's log task service (string lightApiServer), which can't be had here.
 * Holds the log tasks posted to /stub/log_task ({appId, userId, taskId, startTime, endTime});
 * get_log_task answers the open ones of the asking app and user; save_log_list/<taskId> keeps the
 * task's file list and closes the task; upload_log/<fileId> keeps the zip under the task whose
 * list names that file. Everything in memory, every app request signed.
 */
public class LogTaskService extends SignedService {

    static final List<JSONObject> OPEN_TASKS = new CopyOnWriteArrayList<JSONObject>();
    /** File lists by task id. */
    public static final Map<Long, JSONObject> LISTS = new ConcurrentHashMap<Long, JSONObject>();
    /** Uploaded zips by task id, then file name. */
    public static final Map<Long, Map<String, byte[]>> ZIPS = new ConcurrentHashMap<Long, Map<String, byte[]>>();

    @Override
    JSONObject serve(HttpExchange ex, String path, byte[] body) throws Exception {
        String last = path.substring(path.lastIndexOf('/') + 1);
        if (path.equals("/stub/log_task")) {
            OPEN_TASKS.add(json(body));
            log("log tasks: held " + json(body));
            return ok(null);
        }
        if (path.endsWith("/get_log_task")) {
            JSONObject q = query(ex);
            checkSigned(ex, q);
            JSONArray tasks = new JSONArray();
            for (JSONObject t : OPEN_TASKS) {
                if (t.optString("appId").equals(q.optString("appId")) && t.optString("userId").equals(q.optString("userId")))
                    tasks.put(t);
            }
            log("log tasks: " + tasks.length() + " open for " + q.optString("appId") + "/" + q.optString("userId"));
            return ok(tasks);
        }
        if (path.contains("/save_log_list/")) {
            JSONObject list = json(body);
            checkSigned(ex, list);
            for (JSONObject t : OPEN_TASKS) {
                if (t.optString("taskId").equals(last)) {
                    OPEN_TASKS.remove(t);
                    LISTS.put(Long.parseLong(last), list);
                    log("log tasks: file list of task " + last + " " + list.optJSONArray("appLogFiles"));
                    return ok(null);
                }
            }
            return error(1, "no open task " + last);
        }
        JSONObject q = query(ex);
        checkSigned(ex, q);
        for (Map.Entry<Long, JSONObject> list : LISTS.entrySet()) {
            JSONArray files = list.getValue().getJSONArray("appLogFiles");
            for (int i = 0; i < files.length(); i++) {
                if (files.getJSONObject(i).optString("id").equals(last)) {
                    ZIPS.computeIfAbsent(list.getKey(), k -> new ConcurrentHashMap<String, byte[]>())
                            .put(files.getJSONObject(i).getString("name"), (byte[]) filePart(ex, body)[1]);
                    log("log tasks: task " + list.getKey() + " got " + files.getJSONObject(i).getString("name"));
                    return ok(null);
                }
            }
        }
        return error(1, "no listed file " + last);
    }
}
