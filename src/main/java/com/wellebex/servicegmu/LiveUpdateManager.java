/*
 * Runs a live app-update check. checkLiveUpdateVersion gathers app, device and user details into a
 * JSON body and posts it to the version service. The request callback hands the reply to a
 * Handler, so parsing and dialogs run on the Handler's thread. onLiveUpdateVersionResponse unpacks
 * the data object, and doUpdate compares the server's curVersion with the installed version and
 * acts on upgradeMode. Outcomes go to the registered ILiveUpdateCallback as OK, UPDATE_FAILED or
 * DONT_UPDATE, and the preference keys light_appid, curversion and updateType carry state from one
 * check to the next.
 */
package com.wellebex.servicegmu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.wellebex.gmubase.Interface.ILiveUpdateManager;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.ServiceManager;
import com.wellebex.gmubase.manager.UserManager;
import com.wellebex.gmubase.network.LightRequestCallback;
import com.wellebex.gmubase.network.LightRequestHelper;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.gmubase.utils.UpdateUtil;
import com.wellebex.liveupdate.ILiveUpdateCallback;
import com.wellebex.onlineupdate.CustomLoadDialog;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

/**
 * Used as one shared instance through getInstance. It keeps the callback and the last Activity
 * between a check and its asynchronous reply.
 */
public class LiveUpdateManager implements ILiveUpdateManager {
    private static LiveUpdateManager mInstance;
    /**
     * Built together with the instance, so it posts to the Looper of the thread that first calls
     * getInstance.
     */
    private final MyHandler mHandler = new MyHandler(this);
    private ILiveUpdateCallback mLiveUpdateCallback ;

    /**
     * The bizAppId sent to the server. It is refilled on each check, first from the light_appid
     * preference and then from config when that is empty.
     */
    private String BIZAPPID = "";

    /**
     * Held weakly so a pending request does not keep the Activity alive. The reply paths read it
     * back with get(), which gives null once the Activity has been collected.
     */
    private WeakReference<Activity> mActivityRef;

    private static final String TAG = LiveUpdateManager.class.getSimpleName();
    /**
     * Service key looked up in ServiceManager. When it resolves to an address, "/version" is
     * appended to it in place of the relative baseURL.
     */
    private static final String LIVEUPDATE_URL = "deploygw";
    public static final int UPDATE_FAILED=1;//更新失败
    public static final int OK = 0;//更新成功
    public static final int DONT_UPDATE = 2;//不更新

    /**
     * Synchronized so two threads cannot both see null and each build an instance.
     */
    public static synchronized LiveUpdateManager getInstance() {
        if (mInstance == null) {
            mInstance = new LiveUpdateManager();
        }
        return mInstance;
    }

    // 一些必须的参数
    @Override
    public void checkLiveUpdateVersion(Activity activity) {

        // Without a callback the result would have nowhere to go. The check is skipped, and the
        // Activity reference from the previous check is kept.
        if (mLiveUpdateCallback == null) {
            LogUtils.e(TAG, "Please set the callback.");
            return;
        } else {
            mActivityRef = new WeakReference<Activity>(activity);
        }

        String app_id = AppConfig.getAppId();
        String baseURL = "/as/v1/build/version";
        BIZAPPID = SharedPreferencesManager.getStringPreferenceSaveValue("light_appid");
        // Lookup order is the stored preference, then bizAppId in the service GMU's config object,
        // then light_appid in the main GMU config. A value found in config is written back to the
        // preference so later checks skip this lookup. If nothing is found, BIZAPPID keeps
        // whatever the preference returned.
        if (TextUtils.isEmpty(BIZAPPID)) {
            GmuConfig mainconfig = GmuManager.getInstance().getMainGmuConfig();
            JSONObject serviceGmu  = GmuManager.getInstance().loadGmuConfig("service");
            // Each condition guards against a missing key or a non-object value. An empty bizAppId
            // string falls through to the main config.
            if (serviceGmu != null && serviceGmu.has("config") && serviceGmu.optJSONObject("config") != null && serviceGmu.optJSONObject("config").has("bizAppId") && !TextUtils.isEmpty(serviceGmu.optJSONObject("config").optString("bizAppId"))) {
                JSONObject config =  serviceGmu.optJSONObject("config");
                BIZAPPID = config.optString("bizAppId");
                SharedPreferencesManager.setPreferenceValue("light_appid", BIZAPPID);
            } else if (mainconfig != null && mainconfig.getConfig() != null && mainconfig.getConfig().has("light_appid")) {
                BIZAPPID = mainconfig.getConfig().optString("light_appid");
                SharedPreferencesManager.setPreferenceValue("light_appid", BIZAPPID);
            }
        }
        String appVersion = AppConfig.getAppVersionNumber(mActivityRef.get());
        // Sent as breakout, true when BaseTool reports the device as rooted.
        boolean breakout = BaseTool.isDeviceRoot();
        // Any connection that is not Wi-Fi is reported as "wwan".
        String network = NetworkManager.getInstance().isWifi(mActivityRef.get())?"wifi":"wwan";
        String userId = UserManager.getUid();
        String userName = UserManager.getNickname();
        String model = BaseTool.getDeviceBrand();
        String sysInfo = AppConfig.getSysVersionInfo();
        try {
            JSONObject params = new JSONObject();
            params.put("appId",app_id);
            params.put("platform","android");
            params.put("bizAppId",BIZAPPID);
            params.put("appVersion",appVersion);
            params.put("breakout",breakout);
            params.put("network",network);
            params.put("userId",userId);
            params.put("userName",userName);
            params.put("model",model);
            params.put("sysInfo",sysInfo);
            params.put("fwVersion", GmuManager.getInstance().getGMUVersion());

            // The helper is initialised with the current Activity before every request.
            LightRequestHelper.getInstance().init(mActivityRef.get());
            String url = ServiceManager.getInstance().getUrl(LIVEUPDATE_URL, mActivityRef.get());
            // With no configured deploygw address the helper posts to the relative path. Otherwise
            // it posts to the configured address with "/version" appended. Both use the same
            // callback.
            if (TextUtils.isEmpty(url)) {
                LightRequestHelper.getInstance().request(baseURL, params, mRequstCallback);
            } else {
                try {
                    // A malformed configured address ends the check as UPDATE_FAILED, and the
                    // relative path is not tried instead.
                    LightRequestHelper.getInstance().request(new URL(url + "/version"), params, mRequstCallback);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    if (mLiveUpdateCallback != null) {
                        mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
                    }
                }
            }
        } catch (Exception e) {
            // A JSONException or any other error while building the body or starting the request
            // ends the check as UPDATE_FAILED.
            Log.e(TAG, e.getMessage(), e.getCause());
            if (mLiveUpdateCallback != null) {
                mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
            }
        }
    }

    @Override
    public void setLiveUpdateCallback(ILiveUpdateCallback liveUpdateCallback) {
        mLiveUpdateCallback = liveUpdateCallback;
    }
    /**
     * Runs on whatever thread the helper delivers results on. The result, null or not, is queued
     * on mHandler, so all reply handling happens on the Handler's thread.
     */
    private LightRequestCallback mRequstCallback = new LightRequestCallback() {
        @Override
        public void onResult(JSONObject result) {
            Message msg = mHandler.obtainMessage();
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Static and holding the manager weakly, so queued messages do not keep the manager reachable.
     * If the manager has been collected, the message is dropped.
     */
    static class MyHandler extends Handler {
        WeakReference<LiveUpdateManager> mWeakReference;
        private MyHandler(LiveUpdateManager manager) {
            mWeakReference = new WeakReference<LiveUpdateManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            LiveUpdateManager manager = mWeakReference.get();
            if (manager != null) {
                LogUtils.d(TAG,"checkLiveUpdate handleMessage resp");
                // instanceof is already false for null, so a null or non-JSON reply takes the else
                // branch and fails the check.
                if (msg.obj != null && msg.obj instanceof JSONObject) {
                    JSONObject retObj =  (JSONObject) msg.obj;
                    if (retObj == null) {
                        if (manager.mLiveUpdateCallback != null) {
                            manager.mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
                        }
                    } else {
                        manager.onLiveUpdateVersionResponse(retObj);
                    }
                } else {
                    LogUtils.e(TAG,"checkOfflinePackVersion handleMessage error");
                    manager.mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
                }
            }
            return;
        }
    }

    private void onLiveUpdateVersionResponse(JSONObject result) {
        if (result != null) {
            try {
                // A reply must carry a non-empty data object. A missing key, a non-object value
                // (optJSONObject gives null) or an empty object counts as UPDATE_FAILED. The whole
                // reply is logged afterwards in every case.
                if (result.has("data")) {
                    JSONObject data = result.optJSONObject("data");
                    if (data == null || data == JSONObject.NULL || data.length() == 0) {
                        LogUtils.i(TAG, "onLiveUpdateVersionResponse result:", result.toString());
                        if (mLiveUpdateCallback != null) {
                            mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
                        }
                    }else{
                        doUpdate(data);
                    }
                }else{
                    if (mLiveUpdateCallback != null) {
                        mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
                    }
                }
                LogUtils.e(TAG, result.toString());
            } catch (Exception e) {
                // Exceptions thrown from doUpdate are only logged, and the callback gets no result
                // on this path.
                LogUtils.e(TAG, e.getMessage(), e.getCause());
            }
        } else {
            if (mLiveUpdateCallback != null) {
                mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
            }
        }
    }

    /**
     * Does nothing until a check has stored an Activity reference.
     */
    private void doUpdate(JSONObject data) {
        if (data != null && mActivityRef != null) {
            final String url = data.optString("url");
            String curVersion = data.optString("curVersion");
            // The previously offered version is read before curVersion overwrites it. Mode 1 needs
            // this to tell whether this exact version was already offered.
            String lastVersion = SharedPreferencesManager.getStringPreferenceSaveValue("curversion");
            SharedPreferencesManager.setPreferenceValue("curversion", curVersion);
            String versionDesc = data.optString("versionDesc");
            // A reply without upgradeMode clears the stored updateType and reports DONT_UPDATE.
            if(data.has("upgradeMode")){
                int upgradeMode = data.optInt("upgradeMode");
                String appVersion = AppConfig.getAppVersionNumber(mActivityRef.get());

                //线上版本比本地低或者版本号形式错误
                long result = BaseTool.compareVersion(curVersion, appVersion);
                //cVersion>appVersion return 1
                if (result != 1) {
                    // Any comparison result other than 1 stops here. A result of -2 maps to
                    // UPDATE_FAILED, and every other value maps to DONT_UPDATE.
                    if (mLiveUpdateCallback != null) {
                        mLiveUpdateCallback.onLiveUpdateResult(result == -2 ? UPDATE_FAILED : DONT_UPDATE);
                    }
                    return;
                }

                // Mode 1 offers the optional dialog once per version, mode 2 offers it on every
                // check, mode 3 forces the update, and any other value reports DONT_UPDATE.
                switch (upgradeMode) {
                    // Take a stored updateType of "once" with lastVersion "2.1.0" and a server
                    // curVersion of "2.1.0": the dialog is skipped and OK is reported. If the type
                    // or the version differs, control falls through into case 2 with no break.
                    case 1:
                        //一次
                        if (SharedPreferencesManager.getStringPreferenceSaveValue("updateType").equals("once") && curVersion.equals(lastVersion)) {
                            if (mLiveUpdateCallback != null) {
                                mLiveUpdateCallback.onLiveUpdateResult(OK);
                            }
                            return;
                        }
                    // Shared by modes 1 and 2. The updateType written here records which mode
                    // offered the dialog, and the once check above reads it on the next run.
                    case 2:
                        //可选
                        if (upgradeMode != 1) {
                            SharedPreferencesManager.setPreferenceValue("updateType", "no-force");
                        } else {
                            SharedPreferencesManager.setPreferenceValue("updateType", "once");
                        }

                        // Both buttons report OK. Declining leaves the app running, and accepting
                        // checks permissions and starts the download. If permissions are refused,
                        // a toast is shown, the Activity finishes and the process exits.
                        OnlineUpdateNotificationHelper.confirm(mActivityRef.get(), "发现新版本", "更新介绍：\n" + versionDesc, "立即更新", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    GmuManager.getInstance().checkPermissions(mActivityRef.get(), new GmuManager.PermissionCheckCallback() {
                                        @Override
                                        public void receivePermissionCheckResult(boolean granted) {
                                            if (granted) {
                                                openDownloadPage(url);
                                                if (mLiveUpdateCallback != null) {
                                                    mLiveUpdateCallback.onLiveUpdateResult(OK);
                                                }
                                            } else {
                                                Toast.makeText(mActivityRef.get(), "获取必要权限失败,退出应用!", Toast.LENGTH_LONG).show();
                                                mActivityRef.get().finish();
                                                System.exit(0);
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    // A failure to start the permission check turns the accepted
                                    // offer into UPDATE_FAILED.
                                    e.printStackTrace();
                                    if (mLiveUpdateCallback != null) {
                                        mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
                                    }
                                }

                            }
                        }, "暂不更新", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (mLiveUpdateCallback != null) {
                                    mLiveUpdateCallback.onLiveUpdateResult(OK);
                                }
                            }
                        });
                        break;
                    // Mode 3 shows an alert with a single handler that starts the download. No
                    // result goes to the callback on this path, so the caller is not released. A
                    // permission refusal exits the process.
                    case 3:
                        //强制
                        SharedPreferencesManager.setPreferenceValue("updateType", "force");

                        OnlineUpdateNotificationHelper.alert(mActivityRef.get(), "更新介绍：\n" + versionDesc, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    GmuManager.getInstance().checkPermissions(mActivityRef.get(), new GmuManager.PermissionCheckCallback() {
                                        @Override
                                        public void receivePermissionCheckResult(boolean granted) {
                                            if (granted) {
                                                openDownloadPage(url);
                                                // The loading dialog, built from the
                                                // hlsc_logindialog layout, is shown only after the
                                                // download or view intent has started.
                                                CustomLoadDialog.show(mActivityRef.get(), "下载中...", false, null, R.layout.hlsc_logindialog);
                                            } else {
                                                Toast.makeText(mActivityRef.get(), "获取必要权限失败,退出应用!", Toast.LENGTH_LONG).show();
                                                mActivityRef.get().finish();
                                                System.exit(0);
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    // Errors here are only printed, and the alert path gives the
                                    // callback no result.
                                    e.printStackTrace();
                                }
                            }
                        }, "当前版本过低", "立即更新");
                        break;
                    default:
                        if (mLiveUpdateCallback != null) {
                            mLiveUpdateCallback.onLiveUpdateResult(DONT_UPDATE);
                        }
                        break;

                }
            }else{
                SharedPreferencesManager.setPreferenceValue("updateType", "");
                if (mLiveUpdateCallback != null) {
                    mLiveUpdateCallback.onLiveUpdateResult(DONT_UPDATE);
                }
            }

        }
    }

    /**
     * Empty URLs are ignored. A path ending in ".apk" is downloaded in-app under its last path
     * segment, so "/files/app-2.1.apk" is saved as "app-2.1.apk". Any other address is opened with
     * an ACTION_VIEW intent from the stored Activity.
     */
    private void openDownloadPage(String downLoadUrl) {
        if (!TextUtils.isEmpty(downLoadUrl)) {
            Uri uri = Uri.parse(downLoadUrl);
            String urlPath = uri.getPath();
            if (urlPath.endsWith(".apk")) {
                String apkName = urlPath.substring(urlPath.lastIndexOf("/") + 1);// 获取apk名字
                UpdateUtil.getInstance().download(mActivityRef.get(), downLoadUrl,apkName);
            } else {
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(downLoadUrl));
                mActivityRef.get().startActivity(it);
            }
        }
    }

    private int versionnameToInt(String version) {
        int result = 0;
        try {
            String[] nums = version.split(".");
            if(nums==null)return result;
            int len = nums.length;
            if(len==4){
                version = version.substring(0,version.lastIndexOf("."));
                len = 3;
            }
            int totallen = version.length()-len-1;
            for (int i = 0,index = totallen; i < len; i++) {
                String item = nums[i];
                int itemi =0;
                if(!TextUtils.isEmpty(item)){
                    itemi = Integer.valueOf(item);
                }
                index = index-item.length();
                for(int j=0;j<index;j++){
                    itemi = itemi*10;
                }
                result = result+itemi;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
