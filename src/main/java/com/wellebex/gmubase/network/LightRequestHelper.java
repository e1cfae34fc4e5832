/*
 * Sends signed HTTP requests to a configured API server through one shared helper, fetching an
 * access token before the first token-signed call. Each public entry (JSON POST, GET with a query
 * string, multipart file upload) copies the caller's params and adds appId, appVersion, udid and a
 * UTC timestamp. When no token is held yet, the entry first calls getToken with a tokenThen
 * wrapper, which stores the decrypted token and then replays the original call. Network work runs
 * in AsyncTask.doInBackground, and LightRequestCallback.onResult is called from onPostExecute.
 * Server URLs, signing prefixes, the app key and the token live in static fields shared by every
 * caller, and errors reported to a callback arrive as a JSON object with err_no and err_info.
 */
package com.wellebex.gmubase.network;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import com.wellebex.URLWrapper.URLWrapper;
import com.wellebex.gmubase.R;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.ServiceManager;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.hybrid.manager.HybridCore;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get it through getInstance, then call init with an Activity so the signing prefixes use that
 * context's device id and the token URL is looked up; without init, TOKEN_SERVERURL stays empty
 * and getToken falls back to SERVERURL plus /api/token.
 */
public class LightRequestHelper {

    /**
     * Created on the first getInstance call and reused after that; every field below is static, so
     * all callers share one token and one set of URLs.
     */
    private static LightRequestHelper mInstance = null;

    /**
     * Replaced by the lightApiServer string resource in the constructor; every function-name
     * overload builds its URL as SERVERURL + function.
     */
    private static String SERVERURL = "http://api.sample-gateway.example";

    /**
     * Key handed to ServiceManager.getUrl in init to find the token endpoint.
     */
    private static final String GETTOKEN_URL = "authgw";

    /**
     * Token endpoint, empty until init or getToken(URL, …) sets it; while it is empty, getToken
     * posts to SERVERURL + "/api/token" instead.
     */
    private static String TOKEN_SERVERURL = "";
    /**
     * Decrypted access token, null until the first good token answer. Each public request tests it
     * with TextUtils.isEmpty and fetches a token first when it is missing. It is also the HMAC key
     * for every request whose path does not contain /api/token.
     */
    private static String LIGHT_TOKEN = null;

    /**
     * Signed string prefix for the token request; the request's own timestamp value is appended to
     * it before signing.
     */
    private static String USERDATA = null;
    /**
     * Same prefix without platform=android. It is signed with the token for every non-token call,
     * again with the timestamp appended.
     */
    private static String USERDATA_API = null;
    /**
     * versionName cache filled by getAppVersionNumber.
     */
    private static String APP_VERSION = null;
    /**
     * HMAC key for the token request, and the source of the AES key that decrypts the token.
     */
    private static String APP_KEY = null;

    /**
     * The first getInstance call runs this constructor, so HybridCore's context must already be
     * available at that point.
     */
    private LightRequestHelper() {
        // Built with the context-free device id; init rebuilds both prefixes from an Activity.
        USERDATA = "appId=" + AppConfig.getAppId() + "&appVersion=" + getAppVersionNumber() +
                "&udid=" + AppConfig.getDeviceID() + "&platform=android&timestamp=";
        USERDATA_API = "appId=" + AppConfig.getAppId() + "&appVersion=" + getAppVersionNumber() +
                "&udid=" + AppConfig.getDeviceID() + "&timestamp=";
        APP_KEY = SharedPreferencesManager.getStringPreferenceSaveValue("light_appkey");
        // The key is looked up in this order: the saved light_appkey preference, then
        // config.appKey in the service GMU config, then app_key in the main GMU config. A key
        // found in either config is written back under light_appkey, the same preference read
        // first.
        if (TextUtils.isEmpty(APP_KEY)) {
            JSONObject serviceGmu = GmuManager.getInstance().loadGmuConfig("service");
            // Each check guards the next one: only a non-null config object whose appKey is
            // present and non-empty is accepted.
            if(serviceGmu != null && serviceGmu.has("config") && serviceGmu.optJSONObject("config") != null && serviceGmu.optJSONObject("config").has("appKey") && !TextUtils.isEmpty(serviceGmu.optJSONObject("config").optString("appKey"))){
                APP_KEY = serviceGmu.optJSONObject("config").optString("appKey");
                SharedPreferencesManager.setPreferenceValue("light_appkey", APP_KEY);
            } else {
                // 兼容从主GMU配置中读取app_key
                if(GmuManager.getInstance().getMainGmuConfig().getConfig()!=null && GmuManager.getInstance().getMainGmuConfig().getConfig().has("app_key")){
                    APP_KEY = GmuManager.getInstance().getMainGmuConfig().getConfig().optString("app_key");
                    SharedPreferencesManager.setPreferenceValue("light_appkey", APP_KEY);
                }
            }
        }

        // Runs last, so the resource value overrides the field's initial base URL.
        SERVERURL = HybridCore.getInstance().getContext().getResources().getString(R.string.lightApiServer);
    }

    /**
     * A null context leaves all fields as the constructor set them.
     */
    public void init(Activity context) {
        if (context != null) {
            USERDATA = "appId=" + AppConfig.getAppId() + "&appVersion=" + getAppVersionNumber() +
                    "&udid=" + AppConfig.getDeviceID(context) + "&platform=android&timestamp=";
            USERDATA_API = "appId=" + AppConfig.getAppId() + "&appVersion=" + getAppVersionNumber() +
                    "&udid=" + AppConfig.getDeviceID(context) + "&timestamp=";
            // Overwrites any URL set earlier through getToken(URL, …).
            TOKEN_SERVERURL = ServiceManager.getInstance().getUrl(GETTOKEN_URL, context);
        }
    }

    /**
     * Lazy creation with no locking; the instance is built on the first call.
     */
    public static LightRequestHelper getInstance() {
        if (mInstance == null) {
            mInstance = new LightRequestHelper();
        }
        return mInstance;
    }

    /**
     * A non-null URL replaces TOKEN_SERVERURL for this fetch and for every later token fetch too.
     */
    public void getToken(final URL providedUrl, final LightRequestCallback callback) {
        if(providedUrl != null){
            TOKEN_SERVERURL = providedUrl.toString();
        }
        getToken(callback);
    }

    /**
     * Builds the token body and posts it through requestUnCheck, which skips the token check. The
     * answer goes straight to callback, so the request paths wrap callback with tokenThen to keep
     * the token.
     */
    public void getToken(final LightRequestCallback callback) {
        JSONObject reqparams = new JSONObject();
        try {
            reqparams.put("appId", AppConfig.getAppId());
            reqparams.put("appVersion", getAppVersionNumber());
            reqparams.put("udid", AppConfig.getDeviceUUID());
            reqparams.put("platform", "android");
            // This timestamp is sent in the body and also appended to USERDATA before signing.
            reqparams.put("timestamp", getTimeStamp());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            URL url = null;
            // For example, with TOKEN_SERVERURL empty and SERVERURL set to a base host, the
            // request goes to that host's /api/token path, which requestUnCheck then signs with
            // the app key.
            if(!TextUtils.isEmpty(TOKEN_SERVERURL)){
                url = new URL(TOKEN_SERVERURL);
            } else {
                url = new URL(SERVERURL + "/api/token");
            }
            requestUnCheck(url, reqparams, callback);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            JSONObject result = new JSONObject();
            try {
                result.put("err_no", "-1");
                result.put("err_info", e.getMessage());
            } catch (JSONException e1) {
                e1.printStackTrace();
                callback.onResult(null);
            }
            callback.onResult(result);
        }
    }

    /*GET方式*/
    public void requestGet(final URL url, JSONObject params, final LightRequestCallback callback) {

        // A null URL is answered synchronously on the caller's thread, before any token work
        // starts.
        if (url == null) {
            JSONObject result = new JSONObject();
            try {
                result.put("err_no", "-1");
                result.put("err_info", "url is null!");
                callback.onResult(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
                callback.onResult(null);
            }
            return;
        }

        // The params are copied through toString and new JSONObject, so adding the common fields
        // leaves the caller's object unchanged.
        if (params == null) {
            params = new JSONObject();
        }
        JSONObject reqparams = null;
        try {
            reqparams = new JSONObject(params.toString());
            reqparams.put("appId", AppConfig.getAppId());
            reqparams.put("appVersion", getAppVersionNumber());
            reqparams.put("udid", AppConfig.getDeviceUUID());
            reqparams.put("timestamp", getTimeStamp());

            // Without a token, the GET waits behind a token fetch. Once tokenThen stores the
            // token, doGetRequest runs with these already-built params, so their timestamp is the
            // one taken before the token round trip.
            if (TextUtils.isEmpty(LIGHT_TOKEN)) {
                final JSONObject finalReqparams = reqparams;
                getToken(tokenThen(() -> doGetRequest(url, callback, finalReqparams), callback));
            } else {
                doGetRequest(url, callback, reqparams);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the GET on an AsyncTask. The three execute arguments reach doInBackground as
     * params[0..2] in the same order: the URL string ending in '?', the callback, and the params.
     */
    private void doGetRequest(URL url, final LightRequestCallback callback, JSONObject reqparams) {
        if (url == null) {
            JSONObject result = new JSONObject();
            try {
                result.put("err_no", "-1");
                result.put("err_info", "url is null!");
                callback.onResult(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
                callback.onResult(null);
            }
            return;
        }
        if (reqparams == null) {
            reqparams = new JSONObject();
        }
        // The trailing '?' lets the loop below append key=value& pairs directly.
        final String requesturl = url.toString() + "?";
        new AsyncTask<Object, Void, TaskResult>() {
            @Override
            protected TaskResult doInBackground(Object... params) {

                String url = (String) params[0];
                LightRequestCallback callback = (LightRequestCallback) params[1];
                JSONObject reqParam = (JSONObject) params[2];
                TaskResult result = new TaskResult();
                // With no connection, the callback gets err_no -1 and no socket is opened.
                if (!NetworkManager.getInstance().isNetworkConnected()) {
                    return errorResult(callback, "network is not connected!");
                }
                HttpURLConnection httpURLConnection = null;
                try {
                    if (reqParam != null) {
                        Iterator<String> it = reqParam.keys();
                        while (it.hasNext()) {
                            // 获得key
                            String key = it.next();
                            String value = reqParam.optString(key);
                            // Keys and values are URL-encoded as UTF-8, and optString turns
                            // numbers or nested objects into text.
                            url += (URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8") + "&");
                        }
                    }
                    // Drops the final '&', so base?appId=a&udid=b& becomes base?appId=a&udid=b.
                    // The only caller, requestGet, always adds four fields, so at least one '&' is
                    // present.
                    url = url.substring(0, url.lastIndexOf("&"));

                    URLWrapper urlWrapper = new URLWrapper(url);

                    Map<String, String> requestPropertyMap = new HashMap<String, String>();
                    requestPropertyMap.put("Charset", "UTF-8");
                    // The signature covers USERDATA_API plus the same timestamp sent in the query,
                    // keyed by the token, and the header reads "sign " followed by the Base64 MAC.
                    requestPropertyMap.put("Authorization", String.format("sign %s", sign(USERDATA_API + reqParam.optString("timestamp"), LIGHT_TOKEN)));
                    httpURLConnection = urlWrapper.openConnection("GET",
                            5000, null, requestPropertyMap,
                            null, true, null,
                            null, null);
                    httpURLConnection.connect();
                    // Only 200 and 201 are read as a body here; any other status goes to the else
                    // branch.
                    if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK ||
                            httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_CREATED) {
                        InputStream inputStream = httpURLConnection.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                        StringBuffer buffer = new StringBuffer();
                        String line = null;
                        // readLine drops line breaks, so the body is joined into one string before
                        // JSON parsing.
                        while ((line = reader.readLine()) != null) {
                            buffer.append(line);
                        }

                        try {
                            JSONObject jresult = new JSONObject(buffer.toString());
                            result.result = jresult;
                            result.callback = callback;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            result = errorResult(callback, "response is not json!");
                        }
                        inputStream.close();
                    } else {
                        // A non-success status is delivered as a normal result: err_no holds the
                        // HTTP code and err_info holds the status message.
                        JSONObject jresult = new JSONObject();
                        try {
                            jresult.put("err_no", httpURLConnection.getResponseCode());
                            jresult.put("err_info", httpURLConnection.getResponseMessage());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        result.result = jresult;
                        result.callback = callback;
                    }
                } catch (UnsupportedEncodingException e) {
                    result = errorResult(callback, "UnsupportedEncodingException!");
                    e.printStackTrace();
                } catch (IOException e) {
                    result = errorResult(callback, "IOException!");
                    e.printStackTrace();
                } finally {
                    // Disconnects on success and on every caught failure.
                    if (httpURLConnection != null)
                        httpURLConnection.disconnect();
                }
                return result;
            }

            @Override
            protected void onPostExecute(TaskResult result) {
                super.onPostExecute(result);
                if (result == null || (result.callback == null)) {
                    return;
                }
                result.callback.onResult(result.result);
            }
        }.execute(requesturl, callback, reqparams);


    }

    /**
     * function is appended to SERVERURL with no separator, so any slash between them has to come
     * from function.
     */
    public void requestGet(String function, JSONObject params, final LightRequestCallback callback) {
        if (params == null) {
            params = new JSONObject();
        }

        try {
            URL url = new URL(SERVERURL + function);
            requestGet(url, params, callback);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            JSONObject result = new JSONObject();
            try {
                result.put("err_no", "-1");
                result.put("err_info", "request " + function + " error:" + e.getMessage());
                callback.onResult(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
                callback.onResult(null);
            }
        }
    }


    /**
     * Checks the URL first, then the token. With no token it fetches one and re-enters upload with
     * the original arguments, which then takes the signed path. The common fields are added only
     * after the token check, so that retry adds them once.
     */
    public void upload(final URL url, final String filepath, JSONObject params, final LightRequestCallback callback) {
        if (url == null) {
            JSONObject result = new JSONObject();
            try {
                result.put("err_no", "-1");
                result.put("err_info", "url is null!");
                callback.onResult(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
                callback.onResult(null);
            }
            return;
        }

        // The trailing '?' lets the parameter loop append key=value& pairs directly.
        final String requesturl = url.toString() + "?";
        if (params == null) {
            params = new JSONObject();
        }

        // 上传同样用token签名，尚无token时先获取
        if (TextUtils.isEmpty(LIGHT_TOKEN)) {
            final JSONObject finalParams = params;
            getToken(tokenThen(() -> upload(url, filepath, finalParams, callback), callback));
            return;
        }

        JSONObject reqparams = null;
        try {
            // Copies the params, so the caller's object is left unchanged.
            reqparams = new JSONObject(params.toString());
            reqparams.put("appId", AppConfig.getAppId());
            reqparams.put("appVersion", getAppVersionNumber());
            reqparams.put("udid", AppConfig.getDeviceUUID());
            reqparams.put("timestamp", getTimeStamp());
            final JSONObject finalReqparams = reqparams;
            new AsyncTask<Object, Void, TaskResult>() {
                @Override
                protected TaskResult doInBackground(Object... params) {
                    String url = (String) params[0];
                    LightRequestCallback callback = (LightRequestCallback) params[1];
                    JSONObject reqParam = (JSONObject) params[2];
                    TaskResult result = new TaskResult();

                    // A new random boundary for each upload, so it is unlikely to appear inside
                    // the file bytes.
                    final String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
                    final String PREFIX = "--";
                    final String LINE_END = "\r\n";


                    try {
                        if (reqParam != null) {
                            Iterator<String> it = reqParam.keys();
                            while (it.hasNext()) {
                                // 获得key
                                String key = it.next();
                                String value = reqParam.optString(key);
                                // Parameters travel in the query string, not as form parts; the
                                // body carries only the file.
                                url += (URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8") + "&");
                            }
                        }
                        // Drops the final '&', as in the GET path: x?a=1&b=2& becomes x?a=1&b=2.
                        url = url.substring(0, url.lastIndexOf("&"));

                        URL api = new URL(url);

                        HttpURLConnection conn = (HttpURLConnection) api.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setDoInput(true);
                        conn.setUseCaches(false);
                        // Uploads allow 30 seconds to connect and 30 seconds to read.
                        conn.setReadTimeout(30 * 1000);
                        conn.setConnectTimeout(30 * 1000);
                        conn.setRequestProperty("accept", "application/json");
                        conn.setRequestProperty("Charset", "UTF-8");
                        conn.setRequestProperty("connection", "keep-alive"); // 保持连接
                        // The boundary declared here must match the one written around the file
                        // part below.
                        conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + BOUNDARY); // 设定传送内容类型是可变的多部件类型media type
                        // Signed the same way as the GET: USERDATA_API plus the query timestamp,
                        // keyed by the token.
                        conn.setRequestProperty("Authorization", String.format("sign %s", sign(USERDATA_API + reqParam.optString("timestamp"), LIGHT_TOKEN)));


                        // Returns before the output stream is opened, so no body is written.
                        if (filepath == null) {
                            return result;
                        }

                        File file = new File(filepath);
                        /**
                         * 当文件路径不为空，把文件包装并且上传
                         */
                        DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                        // Part header layout: "--", the boundary and CRLF, then the disposition
                        // and type lines, then a blank line before the raw bytes.
                        StringBuffer sb = new StringBuffer();
                        sb.append(PREFIX);
                        sb.append(BOUNDARY);
                        sb.append(LINE_END);
                        /**
                         * name为表单字段名"file"，filename是文件的名字，包含后缀名
                         */
                        sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END);
                        sb.append("Content-Type: application/octet-stream; charset=UTF-8" + LINE_END);
                        sb.append(LINE_END);
                        dos.write(sb.toString().getBytes());
                        InputStream is = new FileInputStream(file);
                        // Copies the file in 1024-byte chunks, and the finally block closes the
                        // file even if a read or write fails.
                        byte[] bytes = new byte[1024];
                        int len = 0;
                        try {
                            while ((len = is.read(bytes)) != -1) {
                                dos.write(bytes, 0, len);
                            }
                        } finally {
                            is.close();
                        }
                        // Ends the part with CRLF, then writes the closing delimiter "--", the
                        // boundary and "--" before the final CRLF.
                        dos.write(LINE_END.getBytes());
                        byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
                        dos.write(end_data);
                        dos.flush();

                        // getResponseCode completes the request and reads the status; only 200 and
                        // 201 are parsed as JSON.
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK ||
                                conn.getResponseCode() == HttpURLConnection.HTTP_CREATED) {
                            /**
                             * 当响应成功，获取响应的流
                             */
                            InputStream inputStream = conn.getInputStream();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(
                                    inputStream, "UTF-8"));
                            StringBuffer buffer = new StringBuffer();
                            String line = null;
                            while ((line = reader.readLine()) != null) {
                                buffer.append(line);
                            }

                            try {
                                JSONObject jresult = new JSONObject(buffer.toString());
                                result.result = jresult;
                                result.callback = callback;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                result = errorResult(callback, "response is not json!");
                            }

                            inputStream.close();
                        } else {
                            JSONObject jresult = new JSONObject();
                            try {
                                jresult.put("err_no", conn.getResponseCode());
                                jresult.put("err_info", conn.getResponseMessage());
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            result.result = jresult;
                            result.callback = callback;
                            return result;
                        }
                    } catch (MalformedURLException e) {
                        result = null;
                        e.printStackTrace();
                    } catch (ProtocolException e) {
                        result = null;
                        e.printStackTrace();
                    } catch (IOException e) {
                        result = errorResult(callback, "IOException!");
                        e.printStackTrace();
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(TaskResult result) {
                    super.onPostExecute(result);
                    if (result == null || (result.callback == null)) {
                        return;
                    }
                    result.callback.onResult(result.result);
                }
            }.execute(requesturl, callback, finalReqparams);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Builds the URL as SERVERURL + function and reports a malformed result to the callback as
     * err_no "-1".
     */
    public void upload(String function, String filepath, JSONObject params, final LightRequestCallback callback) {
        if (params == null) {
            params = new JSONObject();
        }
        try {
            URL url = new URL(SERVERURL + function);
            upload(url, filepath, params, callback);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            JSONObject result = new JSONObject();
            try {
                result.put("err_no", "-1");
                result.put("err_info", "upload error:" + e.getMessage());
                callback.onResult(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
                callback.onResult(null);
            }
        }
    }

    /**
     * Same flow as requestGet, but the params are sent as a JSON POST body through requestUnCheck.
     */
    public void request(URL url, JSONObject params, final LightRequestCallback callback) {
        JSONObject reqparams = null;
        if (params == null) {
            params = new JSONObject();
        }


        try {
            reqparams = new JSONObject(params.toString());
            reqparams.put("appId", AppConfig.getAppId());
            reqparams.put("appVersion", getAppVersionNumber());
            reqparams.put("udid", AppConfig.getDeviceUUID());
            reqparams.put("timestamp", getTimeStamp());

            // With no token, the POST waits behind a token fetch, and tokenThen replays it with
            // these params.
            if (TextUtils.isEmpty(LIGHT_TOKEN)) {
                final JSONObject finalReqparams = reqparams;
                getToken(tokenThen(() -> requestUnCheck(url, finalReqparams, callback), callback));
            } else {
                requestUnCheck(url, reqparams, callback);
            }
        } catch (JSONException e) {
            // If adding the fields fails, the callback receives null.
            e.printStackTrace();
            callback.onResult(null);
        }
    }

    /**
     * Builds the URL as SERVERURL + function. A malformed URL is answered synchronously, with the
     * function name in err_info.
     */
    public void request(String function, JSONObject params, final LightRequestCallback callback) {

        if (params == null) {
            params = new JSONObject();
        }
        try {
            URL url = new URL(SERVERURL + function);
            request(url, params, callback);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            JSONObject result = new JSONObject();
            try {
                result.put("err_no", "-1");
                result.put("err_info", "request " + function + " error:" + e.getMessage());
                callback.onResult(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
                callback.onResult(null);
            }
        }

    }

    /**
     * Posts params as JSON without looking at LIGHT_TOKEN. getToken sends its request here, and so
     * does request once a token is held.
     */
    private void requestUnCheck(final URL url, JSONObject params, final LightRequestCallback callback) {
        if (url == null) {
            JSONObject result = new JSONObject();
            try {
                result.put("err_no", "-1");
                result.put("err_info", "url is null!");
                callback.onResult(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
                callback.onResult(null);
            }
            return;
        }

        // Both callers pass a built JSONObject, so params is non-null here.
        LogUtils.d("LightRequest", "url=" + url.toString() + ",params=" + params.toString());
        new AsyncTask<Object, Void, TaskResult>() {
            @Override
            protected TaskResult doInBackground(Object... params) {
                URL urlc = (URL) params[0];
                LightRequestCallback callback = (LightRequestCallback) params[1];
                JSONObject reqParam = (JSONObject) params[2];
                TaskResult result = new TaskResult();
                if (!NetworkManager.getInstance().isNetworkConnected()) {
                    return errorResult(callback, "network is not connected!");
                }
                HttpURLConnection httpURLConnection = null;

                try {
                    // The URL object is passed as params[0] and used unchanged; unlike the GET
                    // path, no query string is added.
                    httpURLConnection = (HttpURLConnection) urlc.openConnection();
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.setUseCaches(false);
                    httpURLConnection.setReadTimeout(30 * 1000);
                    httpURLConnection.setConnectTimeout(30 * 1000);
                    httpURLConnection.setRequestProperty("Content-Type", "application/json");
                    httpURLConnection.setRequestProperty("accept", "application/json");

                    // 获取token的请求用APP_KEY签名，其余请求用token签名
                    if (urlc.getPath().contains("/api/token")) {
                        httpURLConnection.setRequestProperty("Authorization", String.format("sign %s", sign(USERDATA + reqParam.optString("timestamp"), APP_KEY)));
                    } else {
                        httpURLConnection.setRequestProperty("Authorization", String.format("sign %s", sign(USERDATA_API + reqParam.optString("timestamp"), LIGHT_TOKEN)));
                    }

                    // The JSON body is written after connect on the same connection, and
                    // getResponseCode then sends it.
                    httpURLConnection.connect();

                    if (reqParam != null) {
                        PrintWriter out = new PrintWriter(httpURLConnection.getOutputStream());
                        // The body is written as the JSON text of reqParam.
                        String tmp = new String(reqParam.toString().getBytes(), "UTF-8");
                        out.write(tmp);
                        out.flush();
                        out.close();
                    }
                    // Every status except 404 and 400 is read as a body here. For other codes of
                    // 400 or more, getInputStream throws an IOException, which is reported as
                    // "IOException!".
                    if (httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_NOT_FOUND &&
                            httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_BAD_REQUEST) {
                        InputStream inputStream = httpURLConnection.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(
                                inputStream, "UTF-8"));
                        StringBuffer buffer = new StringBuffer();
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            buffer.append(line);
                        }

                        try {
                            JSONObject jresult = new JSONObject(buffer.toString());
                            result.result = jresult;
                            result.callback = callback;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            result = errorResult(callback, "response is not json!");
                        }

                        inputStream.close();
                    } else {
                        JSONObject jresult = new JSONObject();
                        try {
                            jresult.put("err_no", httpURLConnection.getResponseCode());
                            jresult.put("err_info", httpURLConnection.getResponseMessage());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        result.result = jresult;
                        result.callback = callback;
                    }
                } catch (UnsupportedEncodingException e) {
                    JSONObject jresult = new JSONObject();
                    try {
                        jresult.put("err_no", -1);
                        jresult.put("err_info", "UnsupportedEncodingException!");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    result.result = jresult;
                    result.callback = callback;
                    e.printStackTrace();
                } catch (IOException e) {
                    JSONObject jresult = new JSONObject();
                    try {
                        jresult.put("err_no", -1);
                        jresult.put("err_info", "IOException!");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    result.result = jresult;
                    result.callback = callback;
                    e.printStackTrace();
                } catch (Exception e) {
                    JSONObject jresult = new JSONObject();
                    try {
                        jresult.put("err_no", -1);
                        jresult.put("err_info", "Unknow exception!");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    result.result = jresult;
                    result.callback = callback;
                    e.printStackTrace();
                } finally {
                    if (httpURLConnection != null)
                        httpURLConnection.disconnect();
                }
                return result;
            }

            @Override
            protected void onPostExecute(TaskResult result) {
                super.onPostExecute(result);
                // Skips delivery when there is no result or no callback.
                if (result == null || result.callback == null) {
                    return;
                }
                result.callback.onResult(result.result);
                // Logs only after the callback has run; result.result is set on every path that
                // reaches here with a callback.
                LogUtils.d("LightRequest", "response=" + result.result.toString());
            }
        }.execute(url, callback, params);
    }

    /** A token answer's callback: keeps the decrypted token and runs retry, or hands a failed answer to callback. */
    private LightRequestCallback tokenThen(final Runnable retry, final LightRequestCallback callback) {
        return new LightRequestCallback() {
            @Override
            public void onResult(JSONObject response) {
                // A token answer counts as good when it has a data object. The decrypted token
                // goes into the shared static field before retry runs, so the replayed call and
                // later calls sign with it, and the original callback does not see the token
                // answer itself.
                if (response != null && response.optJSONObject("data") != null) {
                    LIGHT_TOKEN = decryptToken(response);
                    retry.run();
                } else {
                    callback.onResult(response);
                }
            }
        };
    }

    /** The token of a token answer, decrypted with the app key's first 16 characters (padded with '0'). */
    private String decryptToken(JSONObject response) {
        // data.token holds Base64 text, which decrypt turns back into the plain token.
        String cipherToken = response.optJSONObject("data").optString("token");
        String password = "0000000000000000";
        // For example, a 10-character key keeps all 10 characters plus the last six '0' of the
        // pad, giving 16 characters. A 20-character key is cut to its first 16.
        int length = APP_KEY.length();
        if (length >= 16) {
            password = APP_KEY.substring(0, 16);
        } else {
            password = APP_KEY + password.substring(length);
        }
        return decrypt(cipherToken, password);
    }

    /**
     * Decodes Base64 without line wrapping, then runs AES in CBC mode with PKCS5 padding. The key
     * is the UTF-8 bytes of sKey and the IV comes from a fixed constant string. Any failure is
     * printed and null is returned.
     */
    private String decrypt(String sSrc, String sKey){
        String str = null;
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(sKey.getBytes("utf-8"),"AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec("light-2018-light".getBytes("utf-8"));
            cipher.init(Cipher.DECRYPT_MODE, skeySpec,iv);
            byte[] result = cipher.doFinal(Base64.decode(sSrc,Base64.NO_WRAP));
            str= new String(result,"utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Returns the HMAC-SHA256 of data's UTF-8 bytes, keyed by key's UTF-8 bytes, as Base64 without
     * line wrapping. If the MAC cannot be built, it returns an empty string.
     */
    private String sign(String data,String key) {
        String result = "";

        try {
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret_key = new SecretKeySpec(key.getBytes("utf-8"), "HmacSHA256");
            sha256_HMAC.init(secret_key);
            result = Base64.encodeToString(sha256_HMAC.doFinal(data.getBytes("utf-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads versionName from the package manager only while the cache is empty; later calls return
     * the stored value.
     */
    private String getAppVersionNumber() {
        if (TextUtils.isEmpty(APP_VERSION)) {
            PackageManager packageManager = HybridCore.getInstance().getContext().getPackageManager();
            PackageInfo packInfo = null;
            try {
                packInfo = packageManager.getPackageInfo(HybridCore.getInstance().getContext().getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            APP_VERSION = packInfo.versionName;
        }
        return APP_VERSION;
    }

    /**
     * Gives the current time in UTC to the second, in yyyy-MM-dd'T'HH:mm:ss form with a literal Z.
     * A new formatter is made on each call.
     */
    private String getTimeStamp() {
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(d);
    }

    /** An answer {err_no: -1, err_info} for the request's callback. */
    private TaskResult errorResult(LightRequestCallback callback, String info) {
        // The puts are chained because each put returns the same JSONObject.
        TaskResult result = new TaskResult();
        try {
            result.result = new JSONObject().put("err_no", -1).put("err_info", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Attaching the callback lets onPostExecute deliver this error.
        result.callback = callback;
        return result;
    }

    /**
     * Carries the parsed answer and its callback from doInBackground to onPostExecute. When either
     * the instance or its callback is null, nothing is delivered.
     */
    private class TaskResult {
        public JSONObject result;
        public LightRequestCallback callback;
    }
}
