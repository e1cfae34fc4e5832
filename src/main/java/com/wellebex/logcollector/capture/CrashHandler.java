/*
 * Installs itself as the process-wide uncaught-exception handler and, on a crash, writes two
 * records through LogFileStorage: a JSON object of device, app, user and time details, and the
 * plain stack trace text. Fixed details are read once in the constructor. Per-crash ones such as
 * crash time, UDID and IMEI are read in fomatCrashInfo, where entries in LogCollector's map
 * override UDID, FWVersion, UserName and UserID. The JSON leaves crashFile empty; UploadLogManager
 * fills it after uploading the trace.
 */
package com.wellebex.logcollector.capture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.wellebex.logcollector.LogCollector;
import com.wellebex.logcollector.utils.Utility;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异常捕获类
 */

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler sInstance;
    private static final String TAG = CrashHandler.class.getName();
    /**
     * The handler that was installed before init, kept so it can be called when handleException
     * reports that nothing was saved.
     */
    private Thread.UncaughtExceptionHandler mDefaultCrashHandler;
    private Context mContext;
    private static final String CHARSET = "UTF-8";
    /**
     * 用户id
     */
    private String UserID;
    /**
     * 用户昵称
     */
    private String UserName;
    /**
     * 运行平台
     */
    private String Platform;
    /**
     * 构建版本
     */
    private String BuildNo;
    /**
     * 应用启动时间
     */
    private String startTime;
    /**
     * 崩溃时间
     */
    private String CrashTime;
    /**
     * 应用名称
     */
    private String AppName;
    /**
     * Model
     */
    private String Model;
    /**
     * 系统品牌
     */
    private String Brand;
    /**
     * 系统信息
     */
    private String SysInfo;
    /**
     * 应用版本
     */
    private String AppVersion;
    /**
     * 包名
     */
    private String AppID;
    /**
     * FW版本信息
     */
    private String FWVersion;
    /**
     * 业务方自定义UDID
     */
    private String UDID;
    /**
     * IMEI
     */
    private String IMEI;
    /**
     * Components
     */
    private JSONArray Components;
    /**
     * 渠道ID
     */
    private String Channel;
    /**
     * CPU
     */
    private String CPU;
    /**
     * 传给server的日志数据
     */
    private JSONObject jsonObject;

    private CrashHandler(Context c) {
        // Holding the application context keeps this long-lived singleton from referencing the
        // caller's Activity or other short-lived context.
        mContext = c.getApplicationContext();
        SharedPreferences sp = mContext.getSharedPreferences("gmu",
                Context.MODE_PRIVATE);
        SharedPreferences hybridConfig = mContext
                .getSharedPreferences("hybrid-config", Context.MODE_PRIVATE);
        UserName = hybridConfig.getString("user.nickname", "");
        UserID = hybridConfig.getString("user.uid", "");
        Platform = "android";
        BuildNo = Utility.getVersionCode(mContext);
        // startTime is read only here. LogCollector.init writes it with apply just before creating
        // this handler, and apply updates the in-memory preferences at once, so this read sees the
        // current launch.
        startTime = sp.getString("startTime", "");
        Model = Utility.getSystemModel();
        Brand = Utility.getBrand();
        SysInfo = Utility.getSystemVersion();
        AppVersion = Utility.getVersionName(mContext);
        AppID = mContext.getPackageName();
        CPU = Utility.getCpuName();
        Channel = Utility.getMetaDataByKey(mContext, "MARKET_ID");// META-KEY:MARKET_ID
    }

    /**
     * 单例
     */

    public static CrashHandler getInstance(Context c) {
        // Returns null for a null context; the first non-null context builds the singleton and
        // later contexts are ignored.
        if (c == null) return null;
        if (sInstance == null)
            sInstance = new CrashHandler(c);
        return sInstance;
    }

    /**
     * 设置异常处理器
     */
    public void init() {
        if (mContext != null) {
            // The handler is installed only when Utility.hasPermission returns true; otherwise
            // crashes go to whatever handler was already set.
            boolean hasPermission = Utility.hasPermission(mContext);
            if (hasPermission) {
                mDefaultCrashHandler = Thread
                        .getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler(this);
            }
        }
    }


    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        try {
            ex.printStackTrace();
            // For any non-null throwable, handleException saves the records and returns true, so
            // the process is killed with exit status 10 rather than handed to the earlier handler.
            if (!handleException(ex) && mDefaultCrashHandler != null) {
                mDefaultCrashHandler.uncaughtException(t, ex);
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(10);
            }
        } catch (Exception e) {
            // A failure while saving ends the process the same way, so the crashed process is not
            // left running.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }

    private boolean handleException(Throwable ex) {
        if (ex == null)
            return false;
        // fomatCrashInfo must run first because it sets CrashTime, which both saves below receive,
        // so the JSON record and the stack trace text carry the same time value.
        JSONObject crashInfo = fomatCrashInfo(ex);
        LogFileStorage.getInstance(mContext).saveLogFile2Internal(CrashTime, crashInfo);
        StringWriter info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        ex.printStackTrace(printWriter);
        String dump = info.toString();
        printWriter.close();
        LogFileStorage.getInstance(mContext).saveLogFile(CrashTime, dump);
        return true;
    }

    /**
     * 格式化日志
     */
    @SuppressLint("MissingPermission")
    private JSONObject fomatCrashInfo(Throwable ex) {
        jsonObject = new JSONObject();
        CrashTime = "" + System.currentTimeMillis();
        AppName = Utility.getAppName(mContext);
        Components = Utility.getComponents(mContext);
        UDID = Utility.getUDID(mContext);
        FWVersion = Utility.getFWVersion();
        IMEI = Utility.getIMEI(mContext);
        // 处理用户传进来的
        if (LogCollector.getMap().containsKey("UDID")) {
            UDID = LogCollector.getMap().get("UDID");
        }
        if (LogCollector.getMap().containsKey("FWVersion")) {
            FWVersion = LogCollector.getMap().get("FWVersion");
        }
        if (LogCollector.getMap().containsKey("UserName")) {
            UserName = LogCollector.getMap().get("UserName");
        }
        if (LogCollector.getMap().containsKey("UserID")) {
            UserID = LogCollector.getMap().get("UserID");
        }

        try {
            // Numbers go in as JSON numbers. If BuildNo, startTime or CrashTime is not numeric,
            // for example an empty startTime when none was stored, parsing throws and the catch
            // below logs it. The returned object then holds only the fields put before that point.
            jsonObject.put("buildNo", Integer.parseInt(BuildNo));
            jsonObject.put("appName", AppName);
            jsonObject.put("model", Model);
            jsonObject.put("brand", Brand);
            jsonObject.put("sysInfo", SysInfo);
            jsonObject.put("startTime", Long.parseLong(startTime));
            jsonObject.put("crashTime", Long.parseLong(CrashTime));
            jsonObject.put("appVersion", AppVersion);
            jsonObject.put("appId", AppID);
            jsonObject.put("fwVersion", FWVersion);
            jsonObject.put("components", Components);
            jsonObject.put("udid", UDID);
            jsonObject.put("cpu", CPU);
            jsonObject.put("imei", IMEI);
            jsonObject.put("channel", Channel);
            jsonObject.put("platform", Platform);
            // An empty or null name is stored as "" so the key is always present, since org.json's
            // put removes the key when given a null value.
            if (TextUtils.isEmpty(UserName)) {
                jsonObject.put("userName", "");
            } else {
                jsonObject.put("userName", UserName);
            }
            if (TextUtils.isEmpty(UserID)) {
                jsonObject.put("userId", "");
            } else {
                jsonObject.put("userId", UserID);
            }
            // A placeholder that the upload pass replaces with the "data" value returned for the
            // stack trace file.
            jsonObject.put("crashFile", "");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

}
