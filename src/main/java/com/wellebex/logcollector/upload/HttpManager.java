/*
 * Two synchronous POST helpers for the log collector share one setup and one reader. open sets the
 * method, timeouts and headers, and the caller then writes a JSON or multipart body. readResult
 * turns the answer into a JSONObject. Both helpers catch exceptions and return null, and both
 * disconnect in finally whatever happened.
 */
package com.wellebex.logcollector.upload;

import android.content.Context;
import android.os.Handler;

import com.wellebex.logcollector.capture.LogFileStorage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Synchronous HTTP calls of the log collector; run them off the main thread.
 */
public class HttpManager {
    private static final int TIMEOUT = 30 * 1000;
    private static final String LINE_END = "\r\n";

    /**
     * Caller headers are applied after the accept default, so an accept in the map replaces it;
     * the Content-Type that callers set afterwards overrides one given in headers.
     */
    private static HttpURLConnection open(String url, Map<String, String> headers) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setRequestProperty("accept", "application/json");
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet())
                conn.setRequestProperty(e.getKey(), e.getValue());
        }
        return conn;
    }

    /** A 2xx/3xx body parsed as JSON; otherwise {"err_no":code,"err_info":message}. */
    private static JSONObject readResult(HttpURLConnection conn) throws Exception {
        int code = conn.getResponseCode();
        // Error statuses are answered without reading a body, so the caller gets a JSON error
        // object rather than null; a 500, for example, gives err_no 500 with the server's reason
        // text.
        if (code >= 400) {
            return new JSONObject().put("err_no", code).put("err_info", conn.getResponseMessage());
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            // A body that is not a JSON object throws JSONException here, which both callers turn
            // into null.
            return new JSONObject(out.toString("UTF-8"));
        }
    }

    /**
     * POSTs params as a JSON body with the given headers and returns the JSON answer, or null on
     * a network error or a non-JSON answer. A non-null handler also receives the answer as msg.obj.
     */
    public static JSONObject sendPost(Context c, String url, Map<String, String> headers, JSONObject params, Handler handler) {
        JSONObject result = null;
        HttpURLConnection conn = null;
        try {
            conn = open(url, headers);
            conn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(params.toString().getBytes("UTF-8"));
            }
            result = readResult(conn);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
        // The handler is told even on failure, with what 0 and obj null.
        if (handler != null)
            handler.obtainMessage(0, result).sendToTarget();
        return result;
    }

    /**
     * Uploads logs/<fileName> as the multipart part "file" and returns the JSON answer, or null
     * when the file is missing or the request fails.
     */
    public static JSONObject upload(Context c, String fileName, Map<String, String> headers, String url) {
        // getLogFile resolves the bare name in the logs folder and returns null when it is not a
        // regular file, so nothing is sent.
        File file = LogFileStorage.getInstance(c).getLogFile(fileName);
        if (file == null)
            return null;
        // A random UUID serves as the multipart boundary, so it does not collide with the fixed
        // part headers.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = null;
        try {
            conn = open(url, headers);
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            // Try-with-resources closes the file and the request body before readResult asks for
            // the response.
            try (OutputStream out = conn.getOutputStream(); InputStream in = new FileInputStream(file)) {
                out.write(("--" + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END
                        + "Content-Type: application/octet-stream; charset=UTF-8" + LINE_END + LINE_END).getBytes("UTF-8"));
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
                // The closing delimiter is CRLF ending the file part, then --boundary-- marking
                // the last part.
                out.write((LINE_END + "--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
            }
            return readResult(conn);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
