package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the gateway's deploy service (string lightApiServer), which can't be had here. It
 * answers from the folder the system property "deploy.dir" names (read at each request; none:
 * nothing held), whose deploy.json holds {"releases": [{curVersion, versionDesc, upgradeMode,
 * file}], "packages": [{type, version, network, virtualDomain, h5AppId, file}]}; each file lies in
 * that folder. POST /as/v1/build/version gives the newest release, POST /as/v1/build/apppkg the
 * package list (both signed requests), each entry with the url of its file in place of the name;
 * GET /as/v1/build/file/NAME serves the file.
 */
public class DeployService extends SignedService {

    static final String FILES = "/as/v1/build/file/";

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!path.startsWith(FILES)) {
            super.handle(ex);
            return;
        }
        String dir = System.getProperty("deploy.dir");
        File file = new File(dir == null ? "" : dir, path.substring(FILES.length()));
        boolean found = dir != null && file.isFile() && file.getParentFile().equals(new File(dir));
        log("deploy: " + (found ? "sends " : "has no ") + file.getName());
        byte[] out = found ? Files.readAllBytes(file.toPath()) : new byte[0];
        ex.sendResponseHeaders(found ? 200 : 404, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    @Override
    JSONObject serve(HttpExchange ex, String path, byte[] body) throws Exception {
        checkSigned(ex, json(body));
        String dir = System.getProperty("deploy.dir");
        JSONObject held = dir == null ? new JSONObject()
                : new JSONObject(new String(Files.readAllBytes(new File(dir, "deploy.json").toPath()), StandardCharsets.UTF_8));
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + FILES;
        boolean releases = path.endsWith("/version");
        JSONArray list = held.optJSONArray(releases ? "releases" : "packages");
        JSONArray answer = new JSONArray();
        JSONObject newest = new JSONObject();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject entry = new JSONObject(list.getJSONObject(i).toString());
            entry.put("url", base + entry.remove("file"));
            answer.put(entry);
            if (releases && (newest.length() == 0 || newer(entry.getString("curVersion"), newest.getString("curVersion"))))
                newest = entry;
        }
        if (releases) {
            log("deploy: newest release " + newest.optString("curVersion", "(none)"));
            return ok(newest);
        }
        log("deploy: " + answer.length() + " packages");
        return ok(answer);
    }

    /** True when dotted version a is above b, part by part as numbers. */
    private static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? Long.parseLong(x[i]) : 0, q = i < y.length ? Long.parseLong(y[i]) : 0;
            if (p != q)
                return p > q;
        }
        return false;
    }
}
