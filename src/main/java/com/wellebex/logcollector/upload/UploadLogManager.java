/*
 * Runs one upload pass at a time on a dedicated HandlerThread. A pass posts each queued launch
 * time, then for each saved crash uploads its stack trace file and posts its JSON record with the
 * server's file reference. Every request is signed. A token is first requested with a signature
 * keyed by the app key, then decrypted, cached in lightToken and used to sign later calls.
 * handleMessage fills the shared identity fields and the userData strings that the signing methods
 * read, so those methods depend on a pass having reached that point. isRunning keeps a second pass
 * from being queued while one is in progress.
 */
package com.wellebex.logcollector.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.wellebex.logcollector.LogCollector;
import com.wellebex.logcollector.R;
import com.wellebex.logcollector.capture.LogFileStorage;
import com.wellebex.logcollector.utils.CollectorParams;
import com.wellebex.logcollector.utils.Utility;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传日志管理类
 */

public class UploadLogManager {
    private static UploadLogManager sInstance;
    private Context mContext;
    private static volatile MyLogColloctorHandler mHandler;
    private static final String TAG = UploadLogManager.class.getName();
    //保存app启动时间
    private static final String URL_APPLOG_SAVE_APPLAUNCH_INFO = "/cs/v1/applog/save_applaunch_info";
    //保存app日志
    private static final String URL_APPLOG_SAVE_APPLOG_INFO = "/cs/v1/applog/save_applog_info";
    //上传日志文件
    private static final String URL_APPLOG_FILE_UPLOAD = "/cs/v1/applog/file/upload/txt";
    //获取token
    private static final String URL_API_TOKEN = "/api/token";
    /**
     * Started once in the constructor and reused by every upload pass.
     */
    private HandlerThread mHandlerThread;
    private volatile Looper mLooper;

    private String appKey;
    private String UDID;
    //应用信息
    private String AppID;
    private String FWVersion;
    private String AppVersion;
    private JSONObject jsonObject;
    /**
     * True from the moment a pass is queued until the finally block at the end of handleMessage
     * clears it.
     */
    private volatile boolean isRunning = false;
    private String userData;
    private String userDataApi;
    private String mBrand;
    private String Platform;
    private String SysInfo;
    //Model：手机型号
    private String Model;
    private String AppName;
    private String BuildNo;

    private UploadLogManager(Context c) {
        mContext = c.getApplicationContext();
        mHandlerThread = new HandlerThread(TAG + ":HandlerThread");
        mHandlerThread.start();
    }


    /**
     * 单例
     */
    public static synchronized UploadLogManager getInstance(Context c) {
        // Synchronized so that concurrent first calls build only one instance, and with it only
        // one background thread.
        if (sInstance == null)
            sInstance = new UploadLogManager(c);
        return sInstance;
    }

    /**
     * 上传日志文件
     */
    public void uploadLogFile() {
        // getLooper waits until the background thread has created its looper, so a handler built
        // on it runs handleMessage on that thread.
        mLooper = mHandlerThread.getLooper();
        mHandler = new MyLogColloctorHandler(mLooper);
        // A pass already running or queued makes this call a no-op; the empty message only
        // triggers handleMessage, which ignores its contents.
        if (mHandlerThread != null && !isRunning) {
            isRunning = true;
            mHandler.sendMessage(mHandler.obtainMessage());
        }
    }

    /**
     * 上传文件
     */
    public JSONObject uploadFileWithToken(Context context, String fileName, String serverUrl, String subUrl) throws JSONException {
        JSONObject result = null;
        // lightToken is cached across calls. When it is empty a token is fetched first, and if it
        // is still empty afterwards, null is returned and nothing is uploaded.
        if (TextUtils.isEmpty(lightToken)) {
            getToken(serverUrl);
            if (!TextUtils.isEmpty(lightToken)) {
                JSONObject tempParams = new JSONObject();
                tempParams.put("appId", this.AppID);
                tempParams.put("appVersion", this.AppVersion);
                tempParams.put("udid", this.UDID);
                tempParams.put("platform", "android");
                tempParams.put("timestamp", Utility.getTimeStamp());
                Map<String, String> requestPropertyMap = new HashMap<>();
                // The signature covers userDataApi plus the timestamp and is keyed by lightToken.
                // userDataApi is built in handleMessage, so a pass must reach that point first.
                // Example: "appId=A&appVersion=1.0&udid=U&timestamp=" followed by the timestamp.
                requestPropertyMap.put("Authorization", String.format("sign %s", Utility.sign(userDataApi + tempParams.optString("timestamp"), lightToken)));
                result = HttpManager.upload(context, fileName, requestPropertyMap, serverUrl + subUrl);
            }
        } else {
            // With a cached token, the request is signed the same way and no new token request is
            // made.
            JSONObject tempParams = new JSONObject();
            tempParams.put("appId", this.AppID);
            tempParams.put("appVersion", this.AppVersion);
            tempParams.put("udid", this.UDID);
            tempParams.put("platform", "android");
            tempParams.put("timestamp", Utility.getTimeStamp());
            Map<String, String> requestPropertyMap = new HashMap<>();
            requestPropertyMap.put("Authorization", String.format("sign %s", Utility.sign(userDataApi + tempParams.optString("timestamp"), lightToken)));
            result = HttpManager.upload(context, fileName, requestPropertyMap, serverUrl + subUrl);
        }
        return result;
    }

    /**
     * token
     */
    private String lightToken;

    /**
     * 发送请求
     */
    public JSONObject sendPostWithToken(Context context, String serverUrl, String subUrl, JSONObject params, Handler handler) throws JSONException {
        // Returns null when no token can be obtained; otherwise it returns the server's JSON reply
        // from HttpManager.sendPost.
        JSONObject result = null;
        if (TextUtils.isEmpty(lightToken)) {
            getToken(serverUrl);
            if (!TextUtils.isEmpty(lightToken)) {
                // The params are copied through their JSON text, so adding appId, appVersion,
                // udid, platform and timestamp leaves the caller's object unchanged; handleMessage
                // reuses its object for each launch time.
                JSONObject tempParams = new JSONObject(params.toString());
                tempParams.put("appId", this.AppID);
                tempParams.put("appVersion", this.AppVersion);
                tempParams.put("udid", this.UDID);
                tempParams.put("platform", "android");
                tempParams.put("timestamp", Utility.getTimeStamp());
                Map<String, String> requestPropertyMap = new HashMap<>();
                requestPropertyMap.put("Authorization", String.format("sign %s", Utility.sign(userDataApi + tempParams.optString("timestamp"), lightToken)));
                result = HttpManager.sendPost(context, serverUrl + subUrl, requestPropertyMap, tempParams, null);
            }
        } else {
            JSONObject tempParams = new JSONObject(params.toString());
            tempParams.put("appId", this.AppID);
            tempParams.put("appVersion", this.AppVersion);
            tempParams.put("udid", this.UDID);
            tempParams.put("platform", "android");
            tempParams.put("timestamp", Utility.getTimeStamp());
            Map<String, String> requestPropertyMap = new HashMap<>();
            requestPropertyMap.put("Authorization", String.format("sign %s", Utility.sign(userDataApi + tempParams.optString("timestamp"), lightToken)));
            result = HttpManager.sendPost(context, serverUrl + subUrl, requestPropertyMap, tempParams, null);
        }
        return result;
    }

    /**
     * 获取Token
     */
    private void getToken(String serverUrl) throws JSONException {
        //生成token
        JSONObject reqParam = new JSONObject();
        reqParam.put("appId", this.AppID);
        reqParam.put("appVersion", this.AppVersion);
        reqParam.put("udid", this.UDID);
        reqParam.put("platform", "android");
        reqParam.put("timestamp", Utility.getTimeStamp());
        Map<String, String> requestPropertyMap = new HashMap<>();
        // The token request is signed over userData, which includes the platform field, plus the
        // timestamp, keyed by appKey. API calls instead sign userDataApi keyed by the token.
        requestPropertyMap.put("Authorization", String.format("sign %s", Utility.sign(userData + reqParam.optString("timestamp"), appKey)));
        JSONObject tokenResult = HttpManager.sendPost(mContext, serverUrl + URL_API_TOKEN, requestPropertyMap, reqParam, null);
        // A reply without a "data" object leaves lightToken unchanged.
        if (tokenResult != null && tokenResult.optJSONObject("data") != null) {
            String cipherttoken = tokenResult.optJSONObject("data").optString("token");
            String password = "0000000000000000";
            // The decryption key is exactly 16 characters: either the first 16 of appKey, or
            // appKey padded with the tail of the fixed 16-character string. For example, a
            // 10-character appKey takes the last 6 characters of that string.
            int lenth = appKey.length();
            if (lenth >= 16) {
                password = appKey.substring(0, 16);
            } else {
                password = appKey + password.substring(lenth);
            }
            Log.d("UploadLogManager", "getToken,length=" + password.length());
            lightToken = Utility.decrypt(cipherttoken, password);
            Log.d("UploadLogManager", "getToken token received");
        }
    }

    /**
     * 后台线程处理上传日志请求
     */
    private final class MyLogColloctorHandler extends Handler {
        public MyLogColloctorHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Identity fields are refreshed on every pass, so the signing methods called later in
            // this pass see current values.
            AppID = mContext.getPackageName();
            AppVersion = Utility.getVersionName(mContext);
            BuildNo = Utility.getVersionCode(mContext);
            Model = Utility.getSystemModel();
            mBrand = Utility.getBrand();
            Platform = "android";
            SysInfo = Utility.getSystemVersion();
            //sdk key
            appKey = Utility.getAppKey(mContext);
            try {
                // If this lookup throws, UDID keeps its value from the previous pass, or null on
                // the first pass.
                UDID = CollectorParams.getHSUDID(mContext).getString("UDID");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            AppName = Utility.getAppName(mContext);
            try {
                // Reads the public static field version by reflection. The argument to get is
                // ignored for a static field, and any failure leaves FWVersion empty.
                Class versionClass = Class.forName("com.wellebex.gmubase.manager.ModuleVersion");
                Field versionField = versionClass.getField("version");
                FWVersion = (String) versionField.get(versionClass);  //FW版本信息
            } catch (ClassNotFoundException e) {
                FWVersion = "";
                e.printStackTrace();
            } catch (Exception e) {
                FWVersion = "";
                e.printStackTrace();
            }
            // Entries in LogCollector's map take precedence over the detected UDID and FWVersion.
            if (LogCollector.getMap().containsKey("UDID")) {
                UDID = LogCollector.getMap().get("UDID");
            }
            if (LogCollector.getMap().containsKey("FWVersion")) {
                FWVersion = LogCollector.getMap().get("FWVersion");
            }
            jsonObject = new JSONObject();
            try {
                jsonObject.put("buildNo", Integer.parseInt(BuildNo));
                jsonObject.put("appName", AppName);
                jsonObject.put("model", Model);
                jsonObject.put("sysInfo", SysInfo);
                jsonObject.put("fwVersion", FWVersion);
                // Both strings end with "&timestamp=" so the signing code can append the timestamp
                // it sends. userData adds the platform and is used only for the token request.
                userData = "appId=" + AppID + "&appVersion=" + AppVersion + "&udid=" + UDID + "&platform=android" + "&timestamp=";
                userDataApi = "appId=" + AppID + "&appVersion=" + AppVersion + "&udid=" + UDID + "&timestamp=";

                //发送start_time
                SharedPreferences sp = mContext.getSharedPreferences("gmu", Context.MODE_PRIVATE);
                // A copy of every launch time recorded by LogCollector.init that the server has
                // not yet accepted.
                Set<String> tempStartTime = new HashSet<String>(sp.getStringSet("tempStartTime", new HashSet<String>()));
                Iterator<String> it = tempStartTime.iterator();
                while (it.hasNext()) {
                    String startTime = it.next();
                    // The same jsonObject is reused, with its startTime replaced for each entry.
                    jsonObject.put("startTime", startTime);
                    JSONObject appLaunchResult = sendPostWithToken(mContext, mContext.getResources().getString(R.string.applogColloctor), URL_APPLOG_SAVE_APPLAUNCH_INFO, jsonObject, null);
                    // Only an err_no of 0 removes the entry; a missing reply or any other err_no
                    // keeps it for the next pass.
                    if (appLaunchResult != null && appLaunchResult.optInt("err_no", -1) == 0) {
                        // 删除
                        it.remove();
                    }
                }
                SharedPreferences.Editor editor = sp.edit();
                // Writing the trimmed set back keeps the unsent times queued.
                editor.putStringSet("tempStartTime", tempStartTime);
                editor.apply();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                LogFileStorage lf = LogFileStorage.getInstance(mContext);
                // Each .log file (JSON record) has a .txt file with the same base name holding the
                // stack trace; for example, "123.log" pairs with "123.txt". The .txt is uploaded
                // first. Then the .log record, with crashFile set to the returned "data", is
                // posted. Both are deleted only when that post also succeeds.
                if (lf.FileList(mContext.getFilesDir().getAbsolutePath() + "/logs/", "log") != null) {
                    // The list is taken before the loop starts, so files written during the pass
                    // wait for the next one.
                    int size = LogFileStorage.getInstance(mContext).FileList(mContext.getFilesDir().getAbsolutePath() + "/logs/", "log").size();
                    ArrayList<String> fileNames = LogFileStorage.getInstance(mContext).FileList(mContext.getFilesDir().getAbsolutePath() + "/logs/", "log");
                    for (int i = 0; i < size; i++) {
                        // 读取文件名
                        String filename = fileNames.get(i);
                        // When getLogFile returns null for this .txt name, the matching .log is
                        // skipped and stays on disk.
                        filename = filename.substring(0, filename.lastIndexOf(".")) + ".txt";
                        // 读取log文件
                        if (LogFileStorage.getInstance(mContext).getLogFile(filename) == null) {
                            // 日志文件不存在
                            isRunning = false;
                        } else {
                            // 上传文件
                            JSONObject result = uploadFileWithToken(mContext, filename, mContext.getResources().getString(R.string.applogColloctor), URL_APPLOG_FILE_UPLOAD);
                            // 上传数据
                            if (result != null && result.optInt("err_no", -1) == 0) {
                                // fileNames.get(i) is still the .log name, since only the local
                                // filename was changed to .txt.
                                String logContent = LogFileStorage.getInstance(mContext).fileRead(fileNames.get(i));
                                JSONObject obj = new JSONObject(logContent);
                                // If the reply has no "data" key, getString throws and the outer
                                // catch ends the rest of the loop.
                                obj.put("crashFile", result.getString("data"));
                                Log.d("crashFile", result.toString());
                                JSONObject logResult = sendPostWithToken(mContext, mContext.getResources().getString(R.string.applogColloctor), URL_APPLOG_SAVE_APPLOG_INFO, obj, null);
                                if (logResult != null && logResult.optInt("err_no", -1) == 0) {
                                    // 删除log文件
                                    LogFileStorage.getInstance(mContext).deleteUploadLogFile(filename);
                                    LogFileStorage.getInstance(mContext).deleteUploadLogFile(fileNames.get(i));
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception ends the file loop for this pass; files not yet deleted are tried
                // again on the next pass.
                e.printStackTrace();
            } finally {
                // Clearing the flag here lets the next uploadLogFile call queue a new pass.
                isRunning = false;
            }
        }
    }
}
