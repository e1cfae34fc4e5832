/*
 * Hosts a Weex page inside a GMU fragment. It picks a start address from the fragment's input
 * parameters and decides whether to fetch the JavaScript bundle over HTTP, use a downloaded or
 * offline-package copy, or read a local file or asset. It then renders the bundle in a
 * WXSDKInstance inside mContainer and forwards fragment lifecycle calls to that instance. geturl
 * fills mUri, mBundleUrl and mConfigMap, whose "inputParam" and "bundleUrl" entries become the
 * render options, so it must run before initUIAndData and either loader; onCreateContentView keeps
 * that order. JavaScript drives the four header buttons through the set, add and remove button
 * methods, and a click goes first to a URL held in the button's tag, then to a stored JSCallback,
 * then to the base class. A broadcast receiver, a hot-refresh handler, a screenshot listener and
 * an app background/foreground listener feed further reloads and global events into the same
 * instance.
 */
package com.wellebex.jsnative;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.Interface.IAPPStateListener;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.ImageTool;
import com.wellebex.gmubase.utils.ScreenShotListenManager;
import com.wellebex.gmubase.widget.BadgeRedView;
import com.wellebex.gmubase.widget.GMUBaseFragment;
import com.wellebex.gmubase.widget.NavigationFragment;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.h5update.H5ResourceUpdateSessionManager;
import com.wellebex.hybrid.manager.HybridCore;
import com.wellebex.hybrid.manager.PageManager;
import com.wellebex.jsnative.https.HotRefreshManager;
import com.wellebex.jsnative.https.WXHttpManager;
import com.wellebex.jsnative.https.WXHttpTask;
import com.wellebex.jsnative.https.WXRequestListener;
import com.wellebex.offlinepackmanager.H5OfflinePackManager;
import com.wellebex.plugin.ClassManager;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.RenderContainer;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.appfram.navigator.IActivityNavBarSetter;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.ui.component.NestedContainer;
import com.taobao.weex.utils.WXFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The three interfaces are served as follows: the render callbacks (onViewCreated,
 * onRenderSuccess, onException) attach the page and report its outcome, Handler.Callback receives
 * hot-refresh messages through mWXHandler, and the nested-instance hook is registered on every
 * instance but applies no setup.
 */
public class CommonJsNativeFragment extends GMUBaseFragment implements IWXRenderListener, Handler.Callback, WXSDKInstance.NestedInstanceInterceptor {

    private static final String TAG = "CommonJsNativeFragment";
    /**
     * Screen density, used to turn dp sizes into pixels for the error page; with density 3.0, for
     * example, the 20dp message padding becomes 60 pixels.
     */
    float dp;

    /**
     * Options map passed to every render call; the code stores two keys here, "inputParam" (a
     * fastjson object of page parameters) and "bundleUrl" (the address the page was loaded from).
     */
    private HashMap mConfigMap = new HashMap();

    /**
     * The content container found in the inflated layout; onDestroy sets it to null, which is why
     * the error-page and retry paths check it before use.
     */
    private ViewGroup mContainer;
    /**
     * The current Weex instance; a service load always replaces it and a local reload with
     * reload=true replaces it, so the lifecycle forwarders check it for null rather than assume
     * one exists.
     */
    private WXSDKInstance mInstance;

    public Uri mUri;
    /**
     * Created in initUIAndData on the fragment's thread; startHotRefresh posts through it and
     * handleMessage receives what arrives.
     */
    private Handler mWXHandler;
    /**
     * Set once a render succeeds; onException shows the full error page only while this is false,
     * so a later non-fatal error does not cover a page that already rendered.
     */
    private boolean mIsFirstSuccess;

    /**
     * Starts as white; initUIAndData may replace it from the page or main GMU style, and every new
     * RenderContainer, instance and mContainer takes this color.
     */
    private int viewGroupBackgroundColor=Color.WHITE;

    private Boolean observeScreenShot = false;   //是否监控截屏，默认关闭
    private ScreenShotListenManager mScreenShotListenManager=null;
    /**
     * Request to reload the page the next time it becomes visible; set by the logout broadcast
     * (when the config allows it) or by onVisible for a preloaded canvas page, and always cleared
     * by reloadIfNeeded.
     */
    private  Boolean needrefresh=false;
    private  boolean isPreLoad=false;
    /**
     * True when the loaded bundle text contains "GCanvasModule"; together with isPreLoad it makes
     * onVisible force a single reload.
     */
    private  boolean hasCanvas=false;

    /**
     * Scratch badge options copied from the json argument of addLeftButton or addRightButton; both
     * methods reset them to empty strings at the end so the next call without json gets the
     * default red badge.
     */
    private String pointtype;
    private String badge;
    private String backgroundColor;
    private String callbackUrl=null;
    /**
     * Read from the fragment arguments; when true, and more than two pages are open, the back key
     * needs two presses and then ends the process (see onResume).
     */
    private Boolean mCanNotBack=false;

    /**
     * Explicit bundle address from the "bundleUrl" input parameter; when present it takes the
     * place of startPage as mUri.
     */
    public String mBundleUrl;

    /**
     * Four badge slots, indexed 0 for right button 1, 1 for right button 2, 2 for left button 1
     * and 3 for left button 2; onInVisible hides every non-null slot.
     */
    private BadgeRedView[] mRedPointView;
    private BroadcastReceiver mReceiver;
    private static final int INIT_SUCCESS = 286401075;
    private boolean isFirstOnResume = true;
    /**
     * Scheme of a development page address; onCreateContentView rewrites it to http, fetches the
     * page and opens the hot-refresh socket.
     */
    public static final String WXPAGE = "wxpage";
    /**
     * Static reference to the activity showing this page; onDestroy clears it only if it still
     * points at this fragment's activity, so destroying an older page does not clear a newer one.
     */
    public static Activity wxPageActivityInstance;

    /**
     * Click callbacks for the four header buttons, invoked with keep-alive on every click;
     * removing or blanking a button sets its callback back to null.
     */
    private JSCallback mRight1ButtonCallback;
    private JSCallback mRight2ButtonCallback;
    private JSCallback mLeft1ButtonCallback;
    private JSCallback mLeft2ButtonCallback;

    /**
     * Called on rotation because the activity handles the configuration change itself rather than
     * being recreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // When the landscape input parameter was set (geturl then fills
        // screenOrientationFromJSAPI) and the device is now landscape, the page is loaded again so
        // it lays out at the new width: http(s) pages are fetched again, others are re-rendered
        // with a new instance.
        if (screenOrientationFromJSAPI != null && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏

            if (mUri != null) {
                if (TextUtils.equals(mUri.getScheme(), "http") || TextUtils.equals(mUri.getScheme(), "https")) {
                    loadWXfromService(mUri.toString());
                } else {
                    loadWXfromLocal(true);
                }
            }
        } else {
            // Otherwise only the window flags follow the orientation: portrait leaves fullscreen
            // and landscape enters it; any other orientation value changes nothing.
            switch (newConfig.orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    break;
            }
        }
    }

    @Override
    protected void onInitPage() {
        super.onInitPage();
        // Density is needed here because createErrorPage can run before onCreateContentView sets
        // it again.
        dp =getResources().getDisplayMetrics().density;
    }

    @Override
    protected View onCreateContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View wrappedView = View.inflate(getActivity(), R.layout.activity_wxpage, null);
        // Recorded before any load so code outside the fragment can reach the page's activity
        // while it lives.
        wxPageActivityInstance = getActivity();
        // WXSDKEngine keeps one engine-wide setter, so each page view that is created installs its
        // own NavigatorAdapter over the previous one.
        WXSDKEngine.setActivityNavBarSetter(new NavigatorAdapter());
        // getArguments must be non-null here, since the boolean is read without a check.
        mCanNotBack = getArguments().getBoolean("mCanNotBack");
        mRedPointView = new BadgeRedView[4];
        // After geturl, mUri holds bundleUrl if given, else startPage, else the fixed default
        // template address.
        geturl();
        if (mUri == null) {
            Toast.makeText(getActivity(), "the uri is empty!", Toast.LENGTH_SHORT).show();
            wrappedView = null;
        } else {
            // Must come before any loader: both loaders write into mContainer, and startHotRefresh
            // posts through mWXHandler.
            initUIAndData(wrappedView);
            isPreLoad = isPreLoad();
            // The fixed default address, which geturl assigns when no page was given, is never
            // loaded; an error page is shown and the view returned early, so mInstance, the
            // receiver and the app-state listener are never set up for it.
            if ("http://h5.m.taobao.com?_wx_tpl=http://g.tbcdn.cn/weex/weex-tc/0.1.2/build/TC__Home.js".equals(mUri.toString())){
                dp =getResources().getDisplayMetrics().density;
                LinearLayout errPage = (LinearLayout) createErrorPage();
                if (mContainer != null) {
                    mContainer.addView(errPage);
                    return wrappedView;
                }
            }
            if (WXPAGE.equals(mUri.getScheme())) {
                mUri = mUri.buildUpon().scheme("http").build();
                loadWXfromService(mUri.toString());
                startHotRefresh();

            } else if (TextUtils.equals("http", mUri.getScheme()) || TextUtils.equals("https", mUri.getScheme())) {
                // A remote page with a downloaded copy is shown from that copy; otherwise it is
                // fetched and hot refresh is started.
                String url = mUri.toString();
                String localUrl = getLocalUrl(url);
                if (localUrl == null) {
                    loadWXfromService(url);
                    startHotRefresh();
                } else {
                    mUri = Uri.parse("file://" + localUrl + getUrlExtraParam(url));
                    loadWXfromLocal(false);
                }
            }
            else if (mUri.toString().contains("vhost.light.com")) {
                try {
                    String url = mUri.toString();
                    // The offline-package manager answers with a two-entry list, an action then an
                    // address; a null list or an unknown action returns the view without creating
                    // an instance.
                    List<Object> list = H5OfflinePackManager.getInstance().getMatchedUrlFromLocalFiles(url);
                    if (list == null) {
                        return wrappedView;
                    }

                    // "useLocal" renders the package's local file; "download" fetches the given
                    // address remotely, and that address, not mUri, becomes the bundleUrl option.
                    if ("useLocal".equalsIgnoreCase((String) list.get(0))) {
                        mUri = Uri.parse((String)list.get(1));
                        loadWXfromLocal(false);
                    } else if ("download".equalsIgnoreCase((String) list.get(0))) {
                        loadWXfromService((String)list.get(1));
                        startHotRefresh();
                    }else {
                        return wrappedView;
                    }
                } catch (Exception e) {
                    // Any failure in the offline lookup is printed and construction continues to
                    // the lifecycle hooks below.
                    e.printStackTrace();
                }
            }else {
                // Any other scheme, or a bare relative path, is resolved against several local
                // locations inside loadWXfromLocal.
                loadWXfromLocal(false);
            }

            // Both loaders create mInstance before doing any posted or network work, so by this
            // point the instance exists in every branch that reached here without an exception.
            mInstance.onActivityCreate();
            registerBroadcastReceiver();
            setAPPStateListener();
            loadGmuConfig();
        }
        return wrappedView;
    }

    private void loadGmuConfig() {
        // observeScreenShot changes only when the page config is present; without a config it
        // keeps its false default.
        if (mGmuConfig != null && mGmuConfig.getConfig() != null) {
            if (mGmuConfig.getConfig().optBoolean("observeScreenShot", false)) {
                observeScreenShot = true;
            } else {
                observeScreenShot = false;
            }
        }
    }

    private String getLocalUrl(String url) {
        String jsUrl = url.split("\\.js")[0] + ".js";
        String widgetID = H5ResourceUpdateSessionManager.getInstance().getWidgetIDFromMatchedURI(jsUrl);
        // An empty widget id means the address is not a managed resource, so null is returned and
        // no update is started.
        if (!TextUtils.isEmpty(widgetID)) {
            String matchedUrlFromLoaclFiles = H5ResourceUpdateSessionManager.getInstance()
                    .getMatchedUrlFromLoaclFiles(widgetID, jsUrl);
            if (!TextUtils.isEmpty(matchedUrlFromLoaclFiles)) {
                // The update task for the widget is started whether or not a local copy was found;
                // the copy, if any, is used for this load.
                H5ResourceUpdateSessionManager.getInstance().startH5ResourceUpdateTask(widgetID);
                return matchedUrlFromLoaclFiles;
            }
            H5ResourceUpdateSessionManager.getInstance().startH5ResourceUpdateTask(widgetID);
        }
        return null;
    }

    private String getUrlExtraParam(String url) {
        String extraParams = "";
        if (url.contains("?") || url.contains("#")) {
            int firstHtmlTagPosition = url.indexOf(".js");
            if (firstHtmlTagPosition != -1) {
                extraParams = url.substring(firstHtmlTagPosition + 3, url.length());
            }
        }
        return extraParams;
    }

    private void parseUrl(String url) {
        // Copies query parameters into the stored "inputParam" map, overwriting keys already
        // present; it relies on geturl having stored that map, and otherwise the handler below
        // ends the parsing.
        if (!TextUtils.isEmpty(url)) {
            try {
                int start = url.indexOf("?");
                int end;
                if (url.indexOf("#") < 0) {
                    end = url.length();
                } else {
                    end = url.indexOf("#");
                }
                // The query runs from the first "?" to the first "#" (or the end of the string);
                // if "#" comes before "?", end is not greater than start and nothing is parsed.
                if (start >= 0 && end > start) { //先通过？找，再找#
                    String queryString = url.substring(start + 1, end);
                    JSONObject inputParam = (JSONObject) mConfigMap.get("inputParam");
                    if (!TextUtils.isEmpty(queryString)) {
                        String[] arr = queryString.split("&");
                        for (String element : arr) {
                            // The limit of 2 keeps any later "=" inside the value. Example:
                            // "?x=1&y=a%20b&z" puts x="1", y="a b" and z=""; a repeated key keeps
                            // its last value.
                            String[] ps = element.split("=", 2);
                            if (ps.length > 1) {
                                // Only values are decoded, using the platform default charset, so
                                // "+" becomes a space; keys are stored as written.
                                inputParam.put(ps[0], URLDecoder.decode(ps[1]));
                            }else {
                                inputParam.put(ps[0], "");

                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onCreateNestInstance(WXSDKInstance childView, NestedContainer container) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The JsNative manager is set up with the application context before the base class's
        // onCreate runs.
        JsNativeManager.getInstance().init(getActivity().getApplication());
        super.onCreate(savedInstanceState);
    }

    public void geturl() {

        String url = null;
        String bundleUrl = null;
        if (mInputParam!=null){
            try {
                if (mInputParam.has("startPage")){
                    url = mInputParam.getString("startPage");
                }
                // Only sets the orientation request; the actual reload on rotation happens in
                // onConfigurationChanged.
                if (mInputParam.has("landscape") && mInputParam.getBoolean("landscape")) {
                    screenOrientationFromJSAPI = "landscape_right";
                }
               if (mInputParam.has("bundleUrl")){
                    bundleUrl = mInputParam.getString("bundleUrl");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The org.json input is copied as text into a fastjson object, which is the form the
            // render options carry.
            JSONObject inputParam = JSON.parseObject(mInputParam.toString());
            // Pages that send "stocktype" also get the same value under "codeType":
            // {"stocktype":"A"} gains "codeType":"A".
            if (inputParam.containsKey("stocktype")){
                inputParam.put("codeType",inputParam.getString("stocktype"));
            }
            mConfigMap.put("inputParam",inputParam);

        }
        if (url != null) {
            mUri = Uri.parse(url);
        }
        if (mUri == null && bundleUrl == null) {
        }
        if (bundleUrl != null) {
            mBundleUrl = bundleUrl;
        } else {
            mBundleUrl = null;
        }
        // Fallback when neither startPage nor bundleUrl was given; onCreateContentView,
        // reloadIfNeeded, the receiver and the retry button all recognise this exact address and
        // never load it.
        if (mUri == null &&mBundleUrl == null) {
            mUri = Uri.parse("http://h5.m.taobao.com?_wx_tpl=http://g.tbcdn.cn/weex/weex-tc/0.1.2/build/TC__Home.js");
        }

        // bundleUrl wins over startPage: with startPage "a.js" and bundleUrl "b.js", mUri becomes
        // "b.js".
        if (mBundleUrl != null) {
            mConfigMap.put("bundleUrl", mBundleUrl);
            mUri = Uri.parse(mBundleUrl);
        } else if (mUri != null) {
            mConfigMap.put("bundleUrl", mUri.toString());
        }

        // Query parameters in the chosen address overwrite values of the same name from the input
        // parameters.
        parseUrl(mUri.toString());

        JSONObject params=(JSONObject)mConfigMap.get("inputParam");
        // Only the first matching rule applies, checked in this order: navBarType, then a hidden
        // header or status-bar-only request, then navigationBarShow.
        try {
            // With navBarType present, onVisible leaves header visibility and immersive mode alone
            // and only the type is stored.
            if (params.containsKey("navBarType")){
                if (mGmuConfig.getNavigationBar()==null){
                    mGmuConfig.setValue("navigationbar",new org.json.JSONObject());
                }
                int navBarType = params.getInteger("navBarType");
                mGmuConfig.getNavigationBar().put("navBarType",navBarType);
            } else if ((params.containsKey("headHidden") && params.getBoolean("headHidden")) || (params.containsKey("statusBarOnly") && params.getBoolean("statusBarOnly")) || (mGmuConfig.getInputParams()!=null && mGmuConfig.getInputParams().has("statusBarOnly") && mGmuConfig.getInputParams().getBoolean("statusBarOnly"))){
                if (mGmuConfig.getNavigationBar()!=null){
                    mGmuConfig.getNavigationBar().put("show",false);
                    mGmuConfig.getNavigationBar().put("immersiveMode",false);
                }else{
                    org.json.JSONObject navigationBar=new org.json.JSONObject();
                    navigationBar.put("show",false);
                    navigationBar.put("immersiveMode",false);
                    mGmuConfig.setValue("navigationbar",navigationBar);
                }
            }//沉浸模式
            else if (params.containsKey("navigationBarShow")){//该参数控制头部、沉浸模式是否开启

                if (mGmuConfig.getNavigationBar()==null){
                    mGmuConfig.setValue("navigationbar",new org.json.JSONObject());
                }
                boolean isShow = params.getBoolean("navigationBarShow");
                // true shows the bar; false hides it and turns immersive mode on, so the page
                // draws under the status bar.
                if (isShow){
                    mGmuConfig.getNavigationBar().put("show",true);
                }else{
                    mGmuConfig.getNavigationBar().put("show",false);
                    mGmuConfig.getNavigationBar().put("immersiveMode",true);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    private void loadWXfromLocal(boolean reload) {
        // With reload=false an existing instance is reused for the new render; with reload=true it
        // is destroyed first so the page starts over.
        if (reload && mInstance != null) {
            mInstance.destroy();
            mInstance = null;
        }
        if (mInstance == null) {
            // The render container is not added to mContainer here; onViewCreated attaches the
            // rendered view when it arrives without a parent.
            RenderContainer renderContainer = new RenderContainer(getActivity());
            renderContainer.setBackgroundColor(viewGroupBackgroundColor);
            mContainer.setBackgroundColor(viewGroupBackgroundColor);

            mInstance = new WXSDKInstance(getActivity());
            mInstance.setRenderContainer(renderContainer);
            mInstance.setBackgroudColor(viewGroupBackgroundColor);
            mInstance.registerRenderListener(this);
            mInstance.setNestedInstanceInterceptor(this);
            mInstance.setTrackComponent(true);

        }

        // The render is posted to the container's message queue so it runs after view creation
        // returns; getActivity is read again when the runnable runs.
        mContainer.post(new Runnable() {
            @Override
            public void run() {

                Activity ctx = getActivity();
                Rect outRect = new Rect();
                ctx.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);


                // Query and fragment are stripped only when found past index 0: "pages/a.js?x=1#h"
                // becomes "pages/a.js".
                String path = "";
                String uri = mUri.toString();
                if(uri.indexOf("?")>0){
                    uri = uri.substring(0,uri.indexOf("?"));
                }
                if(uri.indexOf("#")>0){
                    uri = uri.substring(0,uri.indexOf("#"));
                }
                if (uri.indexOf("file://") >= 0) {
                    path = assembleFilePath(mUri);

                } else {

                    // Lookup order for other addresses: the text as a file path, then
                    // <filesDir>/lightIn/App/Resource/www/<uri>, then <filesDir>/data/<uri>; if
                    // none exists, "pages/a.js" becomes the asset path "www/pages/a.js".
                    try {
                        boolean isExist = false;

                        File cacheFile = new File(uri);
                        isExist = cacheFile.exists();
                        if (isExist) {
                            path =uri;
                        } else {
                            File lightViewFile = new File(HybridCore.getInstance().getContext().getFilesDir().getAbsoluteFile().getPath() + "/lightIn/App/Resource/www/" + uri);
                            isExist = lightViewFile.exists();
                            if (isExist) {
                                path = HybridCore.getInstance().getContext().getFilesDir().getAbsoluteFile().getPath() + "/lightIn/App/Resource/www/" + uri;

                            } else {
                                path = HybridCore.getInstance().getContext().getFilesDir().getAbsoluteFile().getPath() + "/data/" + uri;
                                File localfile = new File(path);
                                isExist = localfile.exists();
                                if (isExist) {

                                } else {
                                    path = "www/" + uri;

                                }
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The bundleUrl option keeps the full mUri with its query, while the instance's
                // bundle URL gets the resolved file or asset path.
                mConfigMap.put("bundleUrl", mUri.toString());
                mInstance.setBundleUrl(path);
                String content = WXFileUtils.loadFileOrAsset(path, getActivity());
                // Marks pages that use the canvas module so onVisible can reload a preloaded one
                // on its first showing.
                if (content!=null &&content.contains("GCanvasModule")){
                    hasCanvas=true;
                }

                // Renders under the page name "CommonJsNativeFragment" with mConfigMap as options
                // and asynchronous append rendering.
                mInstance.render("CommonJsNativeFragment", content, mConfigMap, null, WXRenderStrategy.APPEND_ASYNC);
            }
        });
    }

    private String assembleFilePath(Uri uri) {
        // Returns "" for a missing address or path; otherwise drops the first "/": "/data/x/a.js"
        // becomes "data/x/a.js".
        if (uri == null || uri.getPath() == null) {
            return "";
        }
        return uri.getPath().replaceFirst("/", "");
    }

    private void initUIAndData(View view) {
        mContainer = (ViewGroup) view.findViewById(R.id.container);
        // The page's own style color wins; Integer.MIN_VALUE is the "not set" value, and only then
        // is the main GMU's content background used, with white if that is not set either.
        if (mGmuConfig!=null&&mGmuConfig.getStyleColor("backgroundColor") != Integer.MIN_VALUE){
            viewGroupBackgroundColor=mGmuConfig.getStyleColor("backgroundColor");
        } else {
            GmuConfig mainGmuConfig = GmuManager.getInstance().getMainGmuConfig();
            if (mainGmuConfig != null) {
                int bgcolor = mainGmuConfig.getStyleColor("content", "backgroundColor");
                viewGroupBackgroundColor = bgcolor == Integer.MIN_VALUE ? Color.WHITE : bgcolor;
            }
        }
        mWXHandler = new Handler(this);
        // The hot-refresh manager gets this page's handler; the hot-refresh codes handled in
        // handleMessage come back through it.
        HotRefreshManager.getInstance().setHandler(mWXHandler);
        addOnListener();
    }

    private void loadWXfromService(String url) {
        // Every remote load starts a new instance; the old one is destroyed and the container
        // cleared, so any error page or earlier view goes away.
        if (mInstance != null) {
            mInstance.destroy();
        }
        RenderContainer renderContainer = new RenderContainer(getActivity());
        renderContainer.setBackgroundColor(viewGroupBackgroundColor);
        mContainer.setBackgroundColor(viewGroupBackgroundColor);
        mContainer.removeAllViews();
        // Unlike the local path, the render container is attached at once, so onViewCreated finds
        // the rendered view already parented.
        mContainer.addView(renderContainer);

        mInstance = new WXSDKInstance(getActivity());
        mInstance.setRenderContainer(renderContainer);
        mInstance.setBackgroudColor(viewGroupBackgroundColor);
        mInstance.registerRenderListener(this);
        mInstance.setNestedInstanceInterceptor(this);
        mInstance.setBundleUrl(url);
        mInstance.setTrackComponent(true);

        WXHttpTask httpTask = new WXHttpTask();
        httpTask.url = url;
        httpTask.requestListener = new WXRequestListener() {
            @Override
            public void onSuccess(WXHttpTask task) {
                try {
                    // The fetched address is stored as the bundleUrl option, which matters for the
                    // offline "download" case where it differs from mUri.
                    mConfigMap.put("bundleUrl", url);
                    // The response body is decoded as UTF-8; the catch only satisfies the checked
                    // exception, as every Java runtime supports that charset.
                    String contentjs= new String(task.response.data, "utf-8");
                    if (contentjs !=null &&contentjs.contains("GCanvasModule")){
                        hasCanvas=true;
                    }

                    // Renders into whatever mInstance holds when the response arrives.
                    mInstance.render("CommonJsNativeFragment", contentjs, mConfigMap, null, WXRenderStrategy.APPEND_ASYNC);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(WXHttpTask task) {
                // On a failed request the error page is added on top of the empty render
                // container; its button can retry the load.
                LinearLayout errPage = (LinearLayout) createErrorPage();
                if (mContainer != null) {
                    mContainer.addView(errPage);
                }
            }
        };
        WXHttpManager.getInstance().sendRequest(httpTask);
    }

    private View createErrorPage() {
        // Builds a centered vertical layout with a failure message and a bordered "refresh" text
        // button; it returns null when the fragment is no longer attached to an activity.
        LinearLayout errPage;
        if (getActivity() == null) {
            errPage = null;
        } else {

            errPage = new LinearLayout(getActivity());
            errPage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            errPage.setGravity(Gravity.CENTER);
            errPage.setOrientation(LinearLayout.VERTICAL);
            TextView err= new TextView(getActivity());
            TextView button= new TextView(getActivity());
            // The message asks the user to check the network and try again.
            err.setText("页面加载失败，请检查你的\n网络环境重试");
            err.setGravity(Gravity.CENTER);
            err.setPadding(0, 0, 0,(int)(dp*20));
            button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            button.setText("刷新");
            // 20dp by 5dp padding; at density 2.0 that is 40 pixels left and right and 10 top and
            // bottom.
            button.setPadding((int) (dp*20), (int) (dp*5),(int)(dp*20), (int) (dp*5));
            button.setTextColor(0xFF97D9FC);
            button.setGravity(Gravity.CENTER);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retrying the fixed default address does nothing, as that page is never
                    // loaded.
                    if ("http://h5.m.taobao.com?_wx_tpl=http://g.tbcdn.cn/weex/weex-tc/0.1.2/build/TC__Home.js".equals(mUri.toString())){

                    }else{
                        if (mContainer!=null) {
                            mContainer.removeAllViews();
                        }
                        // Retry is chosen by the instance's bundle URL, not by mUri: an http(s)
                        // bundle is fetched again, anything else (a resolved local path) is
                        // re-rendered with a new instance.
                        if (mInstance.getBundleUrl().startsWith("http://")||mInstance.getBundleUrl().startsWith("https://")) {
                            loadWXfromService(mInstance.getBundleUrl());
                        } else {
                            loadWXfromLocal(true);
                        }

                    }



                }
            });
            GradientDrawable border=new GradientDrawable();
            // 2-pixel border in the button's text color with corners rounded by 1dp.
            border.setStroke(2,0xFF97D9FC);
            border.setCornerRadius(1*dp);
            // Clears any background resource before the border drawable is set.
            button.setBackgroundResource(0);
            button.setBackgroundDrawable(border);
            errPage.addView(err);
            errPage.addView(button);
        }
        return errPage;
    }

    private void startHotRefresh() {
        try {
            String host = new URL(mUri.toString()).getHost();
            String wsUrl = "ws://" + host + ":8082";
            // Sent as message 273 through mWXHandler so the connection starts from handleMessage
            // on the handler's thread in a later pass of its loop.
            mWXHandler.obtainMessage(273, 0, 0, wsUrl).sendToTarget();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    private void addOnListener() {

    }

    @Override
    public void onResume() {
        super.onResume();

        // When the soft keyboard closes, focus goes back to the root view, because the back-key
        // listener below only receives keys while that view has focus.
        SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(
                getActivity().getWindow().getDecorView());
        softKeyboardStateHelper.addSoftKeyboardStateListener(
                new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
                    @Override
                    public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                    }

                    @Override
                    public void onSoftKeyboardClosed() {
                        getView().setFocusableInTouchMode(true);
                        getView().requestFocus();
                    }
                });

        // The root view takes focus now for the same reason, so back presses reach the listener
        // from the first resume.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
                // Only a back-key press on a page opened with mCanNotBack and more than two pages
                // open is consumed; everything else returns false so normal back handling runs.
                boolean handled = true;
                if (event.getAction() == android.view.KeyEvent.ACTION_DOWN ) {
                    if (keyCode == android.view.KeyEvent.KEYCODE_BACK && mCanNotBack &&
                            HybridCore.getInstance().getPageManager().getPageCount() > 2) {
                        // The first press shows "press again to exit" and opens a 2-second window;
                        // a background thread sets the counter back to 0 when it ends.
                        if (mBackKeyPressedTimes == 0) {
                            Toast.makeText(getActivity(), "再按一次退出程序 ", Toast.LENGTH_SHORT).show();
                            mBackKeyPressedTimes = 1;
                            new Thread() {
                                public void run() {
                                    try {
                                        Thread.sleep(2000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    } finally {
                                        mBackKeyPressedTimes = 0;
                                    }
                                }

                            }.start();
                        } else {
                            // 关闭推送服务
                            if (GmuManager.getInstance().getPushManager() != null &&
                                    !GmuManager.getInstance().getPushManager().isStop()) {
                                GmuManager.getInstance().getPushManager().stopPushService();
                                mCheckPushStatusHandler.sendEmptyMessage(1);
                            } else {
                                PageManager.getInstance().clearAllPages();
                                System.exit(0);
                            }

                        }
                    } else {
                        handled = false;
                    }
                } else {
                    handled = false;
                }
                return handled;
            }
        });

        // The instance, if any, is resumed after the key handling is in place.
        if (mInstance != null) {
            mInstance.onActivityResume();
        }
    }
    /**
     * Polls the push manager: every message, whatever its code, checks again 200 ms later until
     * the service is gone or stopped, then clears all pages and ends the process.
     */
    Handler mCheckPushStatusHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (GmuManager.getInstance().getPushManager() != null &&
                    !GmuManager.getInstance().getPushManager().isStop()) {
                mCheckPushStatusHandler.sendEmptyMessageDelayed(1, 200);
            }else{
                PageManager.getInstance().clearAllPages();
                System.exit(0);
            }
        }
    };
    /**
     * 0 outside the two-second window after a first back press, 1 inside it.
     */
    private int mBackKeyPressedTimes = 0;
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The instance is told of destruction before the container reference is dropped.
        if (mInstance != null) {
            mInstance.onActivityDestroy();
        }

        mContainer = null;
        // The socket disconnect runs on its own thread so it is kept off the fragment's thread;
        // any failure is printed and ignored.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HotRefreshManager.getInstance().disConnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
        // Safe to call when no receiver was registered, because unregisterBroadcastReceiver checks
        // for null.
        unregisterBroadcastReceiver();
        if (wxPageActivityInstance==getActivity()){
        wxPageActivityInstance=null;}
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mInstance != null) {
            // Forwarded so Weex modules that asked for permissions get the result.
            mInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mInstance != null) {
            // Forwarded so Weex modules that started an activity receive its result.
            mInstance.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // 273 carries the socket address built by startHotRefresh; a refresh message fetches mUri
        // again over the network; a connect error shows a toast.
        switch (msg.what) {
            case 273:
                String wsUrl = msg.obj.toString();
                HotRefreshManager.getInstance().connect(wsUrl);
                break;
            case HotRefreshManager.HOT_REFRESH_REFRESH:
                loadWXfromService(mUri.toString());
                break;
            case HotRefreshManager.HOT_REFRESH_CONNECT_ERROR:
                Toast.makeText(getActivity(), "hot refresh connect error!", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run too; the Handler created in
        // initUIAndData adds nothing to it.
        return false;
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        // A view from a remote load already sits in the attached render container, so only an
        // unparented view (the local path) is added, avoiding a second parent.
        if (view.getParent() == null) {
            mContainer.addView(view);
        }
        mContainer.requestLayout();
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        mIsFirstSuccess=true;
        // Sends the "LIGHTVIEV_PREVIEW_COMPLETE" local broadcast so listeners know the page
        // finished loading.
        Intent complete=new Intent();
        complete.setAction("LIGHTVIEV_PREVIEW_COMPLETE");
        LocalBroadcastManager.getInstance(mInstance.getContext()).sendBroadcast(complete);
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        // The same completion broadcast is sent on failure, so anything waiting for the page stops
        // waiting either way.
        Intent complete=new Intent();
        complete.setAction("LIGHTVIEV_PREVIEW_COMPLETE");
        LocalBroadcastManager.getInstance(mInstance.getContext()).sendBroadcast(complete);
        // The "-2013" code produces no message, toast or error page.
        if (!"-2013".equals(errCode)) {
            // A code of the form type|code is split at the first "|": "1|404" gives type "1" and
            // code "404", shown in a dialog; any other type gives a toast.
            if (!TextUtils.isEmpty(errCode) && errCode.contains("|")){
                String code = errCode.split("\\|")[1];
                String codeType = errCode.substring(0, errCode.indexOf("|"));
                if (TextUtils.equals("1", codeType)) {
                    String errMsg = "codeType:" + codeType + "\n errCode:" + code + "\n ErrorInfo:" + msg;
                    degradeAlert(errMsg);
                } else {
                    Toast.makeText(getActivity(), "errCode:" + errCode + " Render ERROR:" + msg, Toast.LENGTH_SHORT).show();
                }
            }else if(mIsFirstSuccess==false){
                LinearLayout errPage = (LinearLayout) createErrorPage();
                if (mContainer != null) {
                    mContainer.addView(errPage);
                }
            }

        }
    }

    private void degradeAlert(String errMsg) {
        // Plain dialog with an OK button that only closes it.
        new AlertDialog.Builder(getActivity())
                .setTitle("Downgrade success")
                .setMessage(errMsg)
                .setPositiveButton("OK", null)
                .show();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mInstance != null) {
            // Forwarded to the instance when one exists.
            mInstance.onActivityPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mInstance != null) {
            // Forwarded to the instance when one exists.
            mInstance.onActivityStop();
        }

    }

    @Override
    public void onVisible() {
        super.onVisible();
        // A preloaded page that uses the canvas module is reloaded once when first shown; clearing
        // both flags keeps it to a single reload.
        if(isPreLoad&&hasCanvas){
            needrefresh=true;
            isPreLoad=false;
            hasCanvas=false;
        }
        reloadIfNeeded();
        // Applies the navigation-bar settings that geturl stored; a stored navBarType skips both
        // the header and immersive handling, and a non-PageBaseActivity host makes the cast fail
        // into the catch below.
        if (mGmuConfig != null && mGmuConfig.getNavigationBar() != null) {
            try {
                if(mGmuConfig.getNavigationBar().has("navBarType")){
                }else{
                    if(mGmuConfig.getNavigationBar().has("show")){
                        if (mGmuConfig.getNavigationBar().getBoolean("show")) {
                            if (getHeader() != null) {
                                getHeader().setVisibility(View.VISIBLE);
                            }
                            ((PageBaseActivity) getActivity()).getBaseLayout().getfillEmptyPostionView().setVisibility(View.VISIBLE);
                        } else {
                            if (getHeader() != null) {
                                getHeader().setVisibility(View.GONE);
                            }
                            ((PageBaseActivity) getActivity()).getBaseLayout().getfillEmptyPostionView().setVisibility(View.GONE);
                        }
                    }

                    if(mGmuConfig.getNavigationBar().has("immersiveMode")){
                        if (mGmuConfig.getNavigationBar().getBoolean("immersiveMode")) {
                            ((PageBaseActivity) getActivity()).setImmersiveMode(true);
                        } else {
                            ((PageBaseActivity) getActivity()).setImmersiveMode(false);
                        }
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Each time the page becomes visible with an instance, a new screenshot listener is
        // created when the config asked for it; onInVisible stops and drops it.
        if (mInstance != null) {
            mInstance.onViewAppear();

            if (observeScreenShot) {
                mScreenShotListenManager = ScreenShotListenManager.newInstance(getActivity());
                mScreenShotListenManager.setListener(new ScreenShotListenManager.OnScreenShotListener() {
                    @Override
                    public void onShot(String imagePath) {
                        // Captures the current activity screen rather than reading imagePath,
                        // encodes it as base64 and recycles the bitmap before firing
                        // "onScreenShot" with the key "screenShot".
                        Bitmap source = ImageTool.getScreenShot(getActivity());
                        String base64img = ImageTool.compressImageBase64(source);

                        try {
                            if(source != null){
                                source.recycle();
                            }
                            HashMap<String, Object> data = new HashMap<>();
                            data.put("screenShot", base64img);
                            mInstance.fireGlobalEventCallback("onScreenShot", data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                //开始监听
                mScreenShotListenManager.startListen();

            }
        }

    }

    @Override
    public void onInVisible() {
        // Besides pausing the instance's view, every badge is hidden, and any screenshot listener
        // is stopped and released.
        super.onInVisible();
        if (mInstance != null) {
            mInstance.onViewDisappear();
        }
        if(mRedPointView[0]!=null){
            mRedPointView[0].setVisibility(View.GONE);
        }
        if(mRedPointView[1]!=null){
            mRedPointView[1].setVisibility(View.GONE);
        }
        if(mRedPointView[2]!=null){
            mRedPointView[2].setVisibility(View.GONE);
        }
        if(mRedPointView[3]!=null){
            mRedPointView[3].setVisibility(View.GONE);
        }
        if (observeScreenShot) {
            //停止监听
            mScreenShotListenManager.stopListen();
            mScreenShotListenManager = null;
        }
    }

    private void registerBroadcastReceiver() {
        // Listens for a debug refresh, a logout and a login success; registered once from
        // onCreateContentView and removed in onDestroy.
        mReceiver = new RefreshBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("DEBUG_INSTANCE_REFRESH");
        filter.addAction("ONLOGINOUT");
        filter.addAction("ONLOGINSUCCESS");
        // only this app's own broadcasts reach the page (the permission is the app's, signature-level)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mReceiver, filter, getActivity().getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    private void unregisterBroadcastReceiver() {
        // The null check covers pages that returned early from view creation and never registered
        // the receiver.
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
        mReceiver = null;
    }

    /**
     * 登录成功的回调
     */
    private void onLoginSuccess() {
        // Finishes the login page after a login and tells the page underneath it; the arguments
        // bundle must be non-null.
        Bundle bundle = getArguments();
        Object targetPage = null;
        // Searches downward from the page just below the top for the nearest fragment, or the
        // nearest activity other than the current one. With pages [A, B, Login] the count is 3, so
        // the search starts at B.
        for (int i = PageManager.getInstance().getPageCount() - 2; i >= 0; i--) {
            Object page = PageManager.getInstance().getPageAt(i);
            if (page instanceof Fragment) {
                targetPage = page;
                break;
            } else if (page instanceof Activity && page != PageManager.getInstance().getCurrentActivity()) {
                targetPage = page;
                break;
            }
        }
        // With a target GMU in the arguments, its extra params are parsed from text (an empty
        // object if missing or invalid) and marked "isFromLoginWebPage".
        String targetGmuName = bundle.getString("targetGmuName");
        if (!TextUtils.isEmpty(targetGmuName)) {
            String targetPageId = bundle.getString("targetPageId");
            Bundle targetArguments = bundle.getBundle("targetArguments");
            org.json.JSONObject targetExtraParams = null;
            String targetExtraParamsStr = bundle.getString("targetExtraParams");
            if (!TextUtils.isEmpty(targetExtraParamsStr)) {
                try {
                    targetExtraParams = new org.json.JSONObject(targetExtraParamsStr);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (targetExtraParams == null) {
                targetExtraParams = new org.json.JSONObject();
            }

            try {
                targetExtraParams.put("isFromLoginWebPage", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The target is opened only when at most two pages are open; deeper stacks just return
            // to the page found below and notify it.
            if (PageManager.getInstance().getPageCount() <= 2) {
                GmuManager.getInstance().openGmu(getActivity(), targetGmuName, targetPageId, targetExtraParams, targetArguments);
            }
            getActivity().finish();
            // The page below receives "onLoginSuccess" directly when it is a NavigationFragment,
            // through its GMUActivity when it is another fragment, or itself when it is a
            // GMUActivity.
            if (targetPage instanceof Fragment) {
                if (targetPage instanceof NavigationFragment) {
                    ((NavigationFragment) targetPage).onMessage("onLoginSuccess", null);
                } else if (((Fragment) targetPage).getActivity() instanceof GMUActivity) {
                    ((GMUActivity) ((Fragment) targetPage).getActivity()).onMessage("onLoginSuccess", null);
                }
            } else {
                if (targetPage instanceof GMUActivity) {
                    ((GMUActivity) targetPage).onMessage("onLoginSuccess", null);
                }
            }
        } else if (callbackUrl == null && targetPage != null) {
            getActivity().finish();
        }
    }


    private void reloadIfNeeded() {
        // Remote pages are fetched again and local ones re-rendered with a new instance; the
        // default address is never reloaded, and the flag is cleared in every case.
        if (needrefresh && mUri != null) {
            if ("http://h5.m.taobao.com?_wx_tpl=http://g.tbcdn.cn/weex/weex-tc/0.1.2/build/TC__Home.js".equals(mUri.toString())){
                needrefresh=false;
                return;
            }
            if (TextUtils.equals(mUri.getScheme(), "http") || TextUtils.equals(mUri.getScheme(), "https")) {
                loadWXfromService(mUri.toString());
            } else {
                loadWXfromLocal(true);
            }
        }
        needrefresh=false;

    }

    private boolean handleButtonAction(String actionString) {
        boolean handled = true;
        if (!TextUtils.isEmpty(actionString)) {
            if (actionString.startsWith("http://") || actionString.startsWith("https://")) {
                if (actionString.indexOf(".js") > -1) {
                    GmuManager.getInstance().openGmu(getActivity(), "gmu://jsnative?startPage=" + actionString,
                            null,
                            null);
                } else {
                    GmuManager.getInstance().openGmu(getActivity(), "gmu://web?startPage=" + actionString,
                            null,
                            null);
                }
            } else if (actionString.startsWith("gmu://")) {
                GmuManager.getInstance().openGmu(getActivity(), actionString,
                        null,
                        null);
            } else {
                handled = false;
            }
        } else {
            handled = false;
        }
        return handled;
    }

    private boolean handleButtonJsCallback(JSCallback callback) {
        // Sends {"data":{"result":"success","status":"click"}} to the page; built with org.json
        // and converted as text to fastjson, the form JSCallback is given.
        boolean handled;
        if (callback!=null){
            org.json.JSONObject resultObject = new org.json.JSONObject();
            org.json.JSONObject data = new org.json.JSONObject();
            try {
                resultObject.put("result","success");
                resultObject.put("status","click");
                data.put("data", resultObject);
                JSONObject fastData = JSON.parseObject(data.toString());
                callback.invokeAndKeepAlive(fastData);//页面可调用多次
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Returns true whenever a callback exists, even if building the payload failed, so the
            // base-class click handling does not run.
            handled = true;
        }else {
            handled = false;
        }
        return handled;
    }

    @Override
    public void onRight1ButtonClicked(View view) {
        String actionString = (String) view.getTag();
        if (!handleButtonAction(actionString)) {
            if (!handleButtonJsCallback(mRight1ButtonCallback)){
                super.onRight1ButtonClicked(view);
            }
        }
    }

    @Override
    public void onRight2ButtonClicked(View view) {
        String actionString = (String) view.getTag();
        if (!handleButtonAction(actionString)) {
            if (!handleButtonJsCallback(mRight2ButtonCallback)){
                super.onRight2ButtonClicked(view);
            }
        }
    }
    @Override
    public void onLeft1ButtonClicked(View view) {
        String actionString = (String) view.getTag();
        if (!handleButtonAction(actionString)) {
            if (!handleButtonJsCallback(mLeft1ButtonCallback)){
                super.onLeft1ButtonClicked(view);
            }
        }
    }
    @Override
    public void onLeft2ButtonClicked(View view) {
        String actionString = (String) view.getTag();
        if (!handleButtonAction(actionString)) {
            if (!handleButtonJsCallback(mLeft2ButtonCallback)){
                super.onLeft2ButtonClicked(view);
            }
        }
    }
    public void setLeftButtonCallback(JSONObject params, JSCallback callback) {
        // Controls left button 1 from a JS call; params set to null hides it and drops its
        // callback. INVISIBLE keeps its space, so a later addLeftButton sees it as not GONE and
        // uses left button 2.
        if (getHeader() != null) {
            if (params == null) {
                getHeader().getLeftBtn1().setVisibility(View.INVISIBLE);
                getHeader().getLeftBtn1().setText(null);
                mLeft1ButtonCallback = null;
                getHeader().getLeftBtn1().setBackgroundDrawable(null);
            } else {
                try {
                    // The fastjson params are copied through text into org.json, the form the GMU
                    // config stores.
                    org.json.JSONObject parm = new org.json.JSONObject(params.toJSONString());
                    String icon = parm.optString("icon");
                    String title = parm.optString("title");
                    // An icon takes precedence over a title; an icon name without http(s), such as
                    // "back", is read as "gmu/gmu_icon/back.png" from the GMU file path when one
                    // is set, otherwise from the app's assets.
                    if (!TextUtils.isEmpty(icon)) {
                        mLeft1ButtonCallback = callback;
                        getHeader().getLeftBtn1().setVisibility(View.VISIBLE);
                        try {
                            if (icon.startsWith("http://") || icon.startsWith("https://")) {
                                // A remote icon is downloaded on a background thread and set on
                                // left button 1 when it arrives.
                                requestImageFromService(icon, true);
                            } else {
                                InputStream input;
                                if (TextUtils.isEmpty(GmuManager.getInstance().getGmuFilePath())){
                                    input = getActivity().getApplicationContext()
                                            .getAssets()
                                            .open(String.format("gmu/gmu_icon/%s.png", icon));
                                }else{
                                    input = new FileInputStream(GmuManager.getInstance().getGmuFilePath()+"/"+
                                            String.format("gmu/gmu_icon/%s.png", icon));
                                }
                                Drawable img = new BitmapDrawable(BitmapFactory.decodeStream(input));
                                input.close();
                                getHeader().getLeftBtn1().setBackgroundDrawable(img);
                            }
                            // The button definition is saved as "left_item" of the navigation bar,
                            // but only when the icon loaded without an IOException.
                            mGmuConfig.setStringValue("navigationbar", "left_item", parm);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (!TextUtils.isEmpty(title)) {
                        mLeft1ButtonCallback = callback;
                        getHeader().getLeftBtn1().setVisibility(View.VISIBLE);
                        getHeader().getLeftBtn1().setText(title);
                        mGmuConfig.setStringValue("navigationbar", "left_item", parm);
                    } else {
                        getHeader().getLeftBtn1().setVisibility(View.INVISIBLE);
                        getHeader().getLeftBtn1().setText(null);
                        mLeft1ButtonCallback = null;
                        getHeader().getLeftBtn1().setBackgroundDrawable(null);
                        mGmuConfig.setStringValue("navigationbar", "left_item", null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            getHeader().getLeftBtn1().requestLayout();
        }
    }
    public void setRight2ButtonCallback(JSONObject params, JSCallback callback) {
        // Same rules as setLeftButtonCallback, applied to right button 2 and saved as
        // "right_item2".
        if (getHeader() != null) {
            if (params == null) {
                getHeader().getRightBtn2().setVisibility(View.INVISIBLE);
                getHeader().getRightBtn2().setText(null);
                mRight2ButtonCallback = null;
                getHeader().getRightBtn2().setBackgroundDrawable(null);
            } else {
                try {
                    org.json.JSONObject parm = new org.json.JSONObject(params.toJSONString());
                    String icon = parm.optString("icon");
                    String title = parm.optString("title");
                    if (!TextUtils.isEmpty(icon)) {
                        mRight2ButtonCallback = callback;
                        getHeader().getRightBtn2().setVisibility(View.VISIBLE);
                        try {
                            if (icon.startsWith("http://") || icon.startsWith("https://")) {
                                // The remote icon is later set on right button 2, matching
                                // isLeft=false.
                                requestImageFromService(icon, false);
                            } else {
                                InputStream input;
                                if (TextUtils.isEmpty(GmuManager.getInstance().getGmuFilePath())){
                                    input = getActivity().getApplicationContext().getAssets()
                                            .open(String.format("gmu/gmu_icon/%s.png", icon));
                                }else{
                                    input = new FileInputStream(GmuManager.getInstance().getGmuFilePath()+"/"+
                                            String.format("gmu/gmu_icon/%s.png", icon));
                                }
                                Drawable img = new BitmapDrawable(BitmapFactory.decodeStream(input));
                                input.close();
                                getHeader().getRightBtn2().setBackgroundDrawable(img);
                            }
                            mGmuConfig.setStringValue("navigationbar", "right_item2", parm);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (!TextUtils.isEmpty(title)) {
                        mRight2ButtonCallback = callback;
                        getHeader().getRightBtn2().setVisibility(View.VISIBLE);
                        getHeader().getRightBtn2().setText(title);
                        mGmuConfig.setStringValue("navigationbar", "right_item2", parm);
                    } else {
                        getHeader().getRightBtn2().setVisibility(View.INVISIBLE);
                        getHeader().getRightBtn2().setText(null);
                        mRight2ButtonCallback = null;
                        getHeader().getRightBtn2().setBackgroundDrawable(null);
                        mGmuConfig.setStringValue("navigationbar", "right_item2", null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            getHeader().getRightBtn2().requestLayout();
        }
    }
    public void addLeftButton(org.json.JSONObject json, String tag, String title, Bitmap bitmap, String actionString, JSCallback callback) {
        // Adds a left button holding a bitmap or title; left button 1 is used while it is GONE,
        // otherwise left button 2, so a further call overwrites left button 2.
        if (title != null || bitmap != null) {
            if (getHeader() != null) {

                if (json != null) {
                    pointtype = json.optString("type");
                    badge = json.optString("badge");
                    backgroundColor = json.optString("backgroundColor");
                }
                // A bitmap replaces any text and a title replaces any background, so the button
                // shows only one of them.
                if (getHeader().getLeftBtn1().getVisibility() == View.GONE) {
                    mLeft1ButtonCallback = callback;
                    getHeader().getLeftBtn1().setVisibility(View.VISIBLE);
                    if (bitmap != null) {
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
                        getHeader().getLeftBtn1().setBackgroundDrawable(bitmapDrawable);
                        getHeader().getLeftBtn1().setText(null);
                    } else if (title != null) {
                        getHeader().getLeftBtn1().setText(title);
                        getHeader().getLeftBtn1().setBackgroundDrawable(null);
                    }
                    // A non-empty tag both marks the button for a badge and is stored as its tag,
                    // which handleButtonAction later reads as a click address; without a tag,
                    // actionString is stored instead.
                    if (!TextUtils.isEmpty(tag)) {
                        getHeader().getLeftBtn1().setTag(tag);
                        // A new badge is made only when the slot is empty or its badge is hidden,
                        // so adding again over a visible badge keeps the first one.
                        if (mRedPointView[2] == null || mRedPointView[2].getVisibility() != View.VISIBLE) {
                            mRedPointView[2] = new BadgeRedView(getActivity());
                            // Default badge: a 6dp dot with corner radius 3, in backgroundColor or
                            // red; backgroundColor must be a string Color.parseColor accepts, such
                            // as "#00ff00".
                            mRedPointView[2].setHeight((int) (6 * getResources().getDisplayMetrics().density));
                            mRedPointView[2].setWidth((int) (6 * getResources().getDisplayMetrics().density));
                            if (!TextUtils.isEmpty(backgroundColor)) {
                                mRedPointView[2].setBackground(3, Color.parseColor(backgroundColor));
                            } else {
                                mRedPointView[2].setBackground(3, Color.parseColor("#ff0000"));
                            }
                            // Shows badge as text only for type "num" with a non-empty badge;
                            // every other case uses "1".
                            if (TextUtils.isEmpty(badge) || TextUtils.isEmpty(pointtype) || !pointtype.equals("num")) {
                                mRedPointView[2].setText("1");
                            } else {
                                mRedPointView[2].setText(badge);
                            }

                            if (!TextUtils.isEmpty(pointtype)) {
                                // Type "num" with badge "5" and no color gives a red 10dp pill (20
                                // pixels at density 2) with white text "5".
                                if (pointtype.equals("num")) {
                                    if (!TextUtils.isEmpty(backgroundColor)) {
                                        mRedPointView[2].setBackground(10, Color.parseColor(backgroundColor));
                                    } else {
                                        mRedPointView[2].setBackground(10, Color.parseColor("#ff0000"));
                                    }
                                    mRedPointView[2].setTextColor(Color.parseColor("#ffffff"));

                                    mRedPointView[2].setTextSize(5);
                                    mRedPointView[2].setHeight((int) (10 * getResources().getDisplayMetrics().density));
                                    mRedPointView[2].setWidth((int) (10 * getResources().getDisplayMetrics().density));

                                } else if (pointtype.equals("dot")) {
                                    if (!TextUtils.isEmpty(backgroundColor)) {
                                        mRedPointView[2].setTextColor(Color.parseColor(backgroundColor));
                                    } else {
                                        mRedPointView[2].setTextColor(Color.parseColor("#ff0000"));
                                    }

                                }
                            } else {
                                mRedPointView[2].setTextColor(Color.parseColor("#ff0000"));
                            }

                            mRedPointView[2].setVisibility(View.VISIBLE);
                            mRedPointView[2].setTargetView(getHeader().getLeftBtn1());
                        }

                    } else {
                        getHeader().getLeftBtn1().setTag(actionString);
                    }

                    getHeader().getLeftBtn1().requestLayout();
                } else {
                    mLeft2ButtonCallback = callback;
                    getHeader().getLeftBtn2().setVisibility(View.VISIBLE);
                    if (bitmap != null) {

                        BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);

                        getHeader().getLeftBtn2().setBackgroundDrawable(bitmapDrawable);
                        getHeader().getLeftBtn2().setText(null);
                    } else if (title != null) {

                        getHeader().getLeftBtn2().setText(title);
                        getHeader().getLeftBtn2().setBackgroundDrawable(null);
                    }

                    if (!TextUtils.isEmpty(tag)) {
                        getHeader().getLeftBtn2().setTag(tag);

                        if (mRedPointView[3] == null || mRedPointView[3].getVisibility() != View.VISIBLE) {
                            mRedPointView[3] = new BadgeRedView(getActivity());
                            mRedPointView[3].setHeight((int) (6 * getResources().getDisplayMetrics().density));
                            mRedPointView[3].setWidth((int) (6 * getResources().getDisplayMetrics().density));
                            if (!TextUtils.isEmpty(backgroundColor)) {
                                mRedPointView[3].setBackground(3, Color.parseColor(backgroundColor));
                            } else {
                                mRedPointView[3].setBackground(3, Color.parseColor("#ff0000"));
                            }
                            if (TextUtils.isEmpty(badge) || TextUtils.isEmpty(pointtype) || !pointtype.equals("num")) {
                                mRedPointView[3].setText("1");
                            } else {
                                mRedPointView[3].setText(badge);
                            }

                            if (!TextUtils.isEmpty(pointtype)) {
                                if (pointtype.equals("num")) {
                                    if (!TextUtils.isEmpty(backgroundColor)) {
                                        mRedPointView[3].setBackground(10, Color.parseColor(backgroundColor));
                                    } else {
                                        mRedPointView[3].setBackground(10, Color.parseColor("#ff0000"));
                                    }
                                    mRedPointView[3].setTextColor(Color.parseColor("#ffffff"));

                                    mRedPointView[3].setTextSize(5);
                                    mRedPointView[3].setHeight((int) (10 * getResources().getDisplayMetrics().density));
                                    mRedPointView[3].setWidth((int) (10 * getResources().getDisplayMetrics().density));

                                } else if (pointtype.equals("dot")) {
                                    if (!TextUtils.isEmpty(backgroundColor)) {
                                        mRedPointView[3].setTextColor(Color.parseColor(backgroundColor));
                                    } else {
                                        mRedPointView[3].setTextColor(Color.parseColor("#ff0000"));
                                    }

                                }
                            } else {
                                mRedPointView[3].setTextColor(Color.parseColor("#ff0000"));
                            }

                            mRedPointView[3].setVisibility(View.VISIBLE);
                            mRedPointView[3].setTargetView(getHeader().getLeftBtn2());
                        }
                    } else {
                        getHeader().getLeftBtn2().setTag(actionString);

                    }


                    getHeader().getLeftBtn2().requestLayout();
                }
                // The scratch badge fields are reset so the next call without json does not
                // inherit these settings.
                pointtype = "";
                badge = "";
                backgroundColor = "";
            }
        }
    }
    public void removeLeftButton() {
        // Removes in reverse order of adding: left button 2 if visible, otherwise left button 1.
        if (getHeader() != null) {
            if (getHeader().getLeftBtn2().getVisibility() == View.VISIBLE) {
                getHeader().getLeftBtn2().setVisibility(View.GONE);
                getHeader().getLeftBtn2().setText(null);
                getHeader().getLeftBtn2().setBackgroundDrawable(null);
                mLeft2ButtonCallback = null;
                getHeader().getRightBtn2().requestLayout();
            } else {
                String tag = (String) getHeader().getLeftBtn1().getTag();
                // Left button 1 stays when it has neither a tag nor a callback, i.e. nothing added
                // through these methods.
                if (tag == null && mLeft1ButtonCallback==null) {
                    return;
                }
                getHeader().getLeftBtn1().setVisibility(View.GONE);
                getHeader().getLeftBtn1().setText(null);
                getHeader().getLeftBtn1().setBackgroundDrawable(null);
                mLeft1ButtonCallback = null;
                getHeader().getRightBtn1().requestLayout();
            }
        }
    }

    public void addRightButton(org.json.JSONObject json, String tag, String title, Bitmap bitmap, String actionString, JSCallback callback) {
        // Same as addLeftButton for the right side (slots 0 and 1), except that a call with
        // neither title nor bitmap still shows the button with whatever text or background it
        // already had.
        if (getHeader() != null) {
            if (json != null) {
                pointtype = json.optString("type");
                badge = json.optString("badge");
                backgroundColor = json.optString("backgroundColor");
            }
            // Right button 1 is filled while GONE; once it is visible, every further call goes to
            // right button 2.
            if (getHeader().getRightBtn1().getVisibility() == View.GONE) {
                mRight1ButtonCallback = callback;
                getHeader().getRightBtn1().setVisibility(View.VISIBLE);
                if (bitmap != null) {
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
                    getHeader().getRightBtn1().setBackgroundDrawable(bitmapDrawable);
                    getHeader().getRightBtn1().setText(null);
                } else if (title != null) {
                    getHeader().getRightBtn1().setText(title);
                    getHeader().getRightBtn1().setBackgroundDrawable(null);
                }
                if (!TextUtils.isEmpty(tag)) {
                    getHeader().getRightBtn1().setTag(tag);
                    if (mRedPointView[0] == null || mRedPointView[0].getVisibility() != View.VISIBLE) {
                        mRedPointView[0] = new BadgeRedView(getActivity());
                        mRedPointView[0].setHeight((int) (6 * getResources().getDisplayMetrics().density));
                        mRedPointView[0].setWidth((int) (6 * getResources().getDisplayMetrics().density));
                        if (!TextUtils.isEmpty(backgroundColor)) {
                            mRedPointView[0].setBackground(3, Color.parseColor(backgroundColor));
                        } else {
                            mRedPointView[0].setBackground(3, Color.parseColor("#ff0000"));
                        }
                        if (TextUtils.isEmpty(badge) || TextUtils.isEmpty(pointtype) || !pointtype.equals("num")) {
                            mRedPointView[0].setText("1");
                        } else {
                            mRedPointView[0].setText(badge);
                        }
                        if (!TextUtils.isEmpty(pointtype)) {
                            if (pointtype.equals("num")) {
                                if (!TextUtils.isEmpty(backgroundColor)) {
                                    mRedPointView[0].setBackground(10, Color.parseColor(backgroundColor));
                                } else {
                                    mRedPointView[0].setBackground(10, Color.parseColor("#ff0000"));
                                }
                                mRedPointView[0].setTextColor(Color.parseColor("#ffffff"));

                                mRedPointView[0].setTextSize(5);
                                mRedPointView[0].setHeight((int) (10 * getResources().getDisplayMetrics().density));
                                mRedPointView[0].setWidth((int) (10 * getResources().getDisplayMetrics().density));
                            } else if (pointtype.equals("dot")) {
                                if (!TextUtils.isEmpty(backgroundColor)) {
                                    mRedPointView[0].setTextColor(Color.parseColor(backgroundColor));
                                } else {
                                    mRedPointView[0].setTextColor(Color.parseColor("#ff0000"));
                                }
                            }
                        } else {
                            mRedPointView[0].setTextColor(Color.parseColor("#ff0000"));
                        }
                        mRedPointView[0].setVisibility(View.VISIBLE);
                        mRedPointView[0].setTargetView(getHeader().getRightBtn1());
                    }
                } else {
                    getHeader().getRightBtn1().setTag(actionString);
                }
                getHeader().getRightBtn1().requestLayout();
            } else {
                mRight2ButtonCallback = callback;
                getHeader().getRightBtn2().setVisibility(View.VISIBLE);
                if (bitmap != null) {
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
                    getHeader().getRightBtn2().setBackgroundDrawable(bitmapDrawable);
                    getHeader().getRightBtn2().setText(null);
                } else if (title != null) {
                    getHeader().getRightBtn2().setText(title);
                    getHeader().getRightBtn2().setBackgroundDrawable(null);
                }
                if (!TextUtils.isEmpty(tag)) {
                    getHeader().getRightBtn2().setTag(tag);
                    if (mRedPointView[1] == null || mRedPointView[1].getVisibility() != View.VISIBLE) {
                        mRedPointView[1] = new BadgeRedView(getActivity());
                        mRedPointView[1].setHeight((int) (6 * getResources().getDisplayMetrics().density));
                        mRedPointView[1].setWidth((int) (6 * getResources().getDisplayMetrics().density));
                        if (!TextUtils.isEmpty(backgroundColor)) {
                            mRedPointView[1].setBackground(3, Color.parseColor(backgroundColor));
                        } else {
                            mRedPointView[1].setBackground(3, Color.parseColor("#ff0000"));
                        }
                        if (TextUtils.isEmpty(badge) || TextUtils.isEmpty(pointtype) || !pointtype.equals("num")) {
                            mRedPointView[1].setText("1");
                        } else {
                            mRedPointView[1].setText(badge);
                        }
                        if (!TextUtils.isEmpty(pointtype)) {
                            if (pointtype.equals("num")) {
                                if (!TextUtils.isEmpty(backgroundColor)) {
                                    mRedPointView[1].setBackground(10, Color.parseColor(backgroundColor));
                                } else {
                                    mRedPointView[1].setBackground(10, Color.parseColor("#ff0000"));
                                }
                                mRedPointView[1].setTextColor(Color.parseColor("#ffffff"));

                                mRedPointView[1].setTextSize(5);
                                mRedPointView[1].setHeight((int) (10 * getResources().getDisplayMetrics().density));
                                mRedPointView[1].setWidth((int) (10 * getResources().getDisplayMetrics().density));
                            } else if (pointtype.equals("dot")) {
                                if (!TextUtils.isEmpty(backgroundColor)) {
                                    mRedPointView[1].setTextColor(Color.parseColor(backgroundColor));
                                } else {
                                    mRedPointView[1].setTextColor(Color.parseColor("#ff0000"));
                                }
                            }
                        } else {
                            mRedPointView[1].setTextColor(Color.parseColor("#ff0000"));
                        }
                        mRedPointView[1].setVisibility(View.VISIBLE);
                        mRedPointView[1].setTargetView(getHeader().getRightBtn2());
                    }
                } else {
                    getHeader().getRightBtn2().setTag(actionString);
                }
                getHeader().getRightBtn2().requestLayout();
            }
            // Clears the scratch badge fields, as in addLeftButton.
            pointtype = "";
            badge = "";
            backgroundColor = "";
        }
    }

    public void removeRightButton() {
        // Removes right button 2 first when visible, then right button 1; with both hidden nothing
        // changes.
        if (getHeader() != null) {
            if (getHeader().getRightBtn2().getVisibility() == View.VISIBLE) {
                getHeader().getRightBtn2().setVisibility(View.GONE);
                getHeader().getRightBtn2().setText(null);
                getHeader().getRightBtn2().setBackgroundDrawable(null);
                mRight2ButtonCallback = null;
                getHeader().getRightBtn2().requestLayout();
            } else if (getHeader().getRightBtn1().getVisibility() == View.VISIBLE) {
                getHeader().getRightBtn1().setVisibility(View.GONE);
                getHeader().getRightBtn1().setText(null);
                getHeader().getRightBtn1().setBackgroundDrawable(null);
                mRight1ButtonCallback = null;
                getHeader().getRightBtn1().requestLayout();
            }
        }
    }

    private void handleScanUrl(String code) {
        // Acts on a scanned code; null or empty codes are ignored.
        if (code != null && !TextUtils.isEmpty(code)) {
            Uri uri = Uri.parse(code);
            if (!uri.isHierarchical()) {
                return; // a code such as "WIFI:..." or "tel:..." has no path or query
            }

            // An address whose path contains "dynamic/replace" is passed on as a weex dynamic
            // intent with the scanned address as data.
            if (uri.getPath().contains( "dynamic/replace")) {
                Intent intent = new Intent("weex.intent.action.dynamic", uri);
                intent.addCategory("weex.intent.category.dynamic");
                startActivity(intent);
            } else if (uri.getQueryParameterNames().contains("_wx_devtool")) {
                if ((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
                    return; // remote debugging is for a debuggable build only
                }
                // reload with wx_devtool
                WXEnvironment.sRemoteDebugProxyUrl = uri.getQueryParameter("_wx_devtool");
                WXEnvironment.sDebugServerConnectable = true;
                WXSDKEngine.reload();
                Toast.makeText(getActivity(), "devtool", Toast.LENGTH_SHORT).show();
                if (mUri!=null) {
                    if (TextUtils.equals(mUri.getScheme(), "http") || TextUtils.equals(mUri.getScheme(), "https")) {
                        loadWXfromService(mUri.toString());
                    } else {
                        loadWXfromLocal(true);
                    }
                }
            } else if (!code.contains("_wx_debug") && (TextUtils.equals("http", uri.getScheme()) || TextUtils.equals("https", uri.getScheme()))) {
                String weexTpl = uri.getQueryParameter("_wx_tpl");
                String startPage = TextUtils.isEmpty(weexTpl) ? uri.toString() : weexTpl;
                Toast.makeText(getActivity(), code, Toast.LENGTH_SHORT).show();
                GmuManager.getInstance().openGmu(getActivity(), "gmu://jsnative?startPage=" + startPage);

            }

        }
    }

    public void scan() {
        // The scanner plugin is looked up by class name and driven by reflection; the callback
        // must be installed before "scan" is invoked so the result has somewhere to go.
        Class clazz = ClassManager.getClass("com.wellebex.scanninggmu.JSAPI.LightJSAPI");
        Object instance = ClassManager.newInstance(clazz);
        ClassManager.invoke(instance, "setPluginCallback", new Object[]{new IPluginCallback() {

            @Override
            public void sendSuccessInfoJavascript(org.json.JSONObject jsonObject) {
                // Only an object result with a "result" key reaches handleScanUrl; array results
                // and failures are ignored.
                if (jsonObject!=null && jsonObject.has("result")){
                    try {
                        String code = jsonObject.getString("result");
                        handleScanUrl(code);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void sendSuccessInfoJavascript(JSONArray jsonObject) {

            }

            @Override
            public void sendFailInfoJavascript(org.json.JSONObject jsonObject, String errorCode, String errorMessageString) {

            }
        }}, new Class[]{IPluginCallback.class});

        // The scan is started with an empty options object.
        org.json.JSONObject arg=new org.json.JSONObject();
        ClassManager.invoke(instance, "scan", new Object[]{arg}, new Class[]{org.json.JSONObject.class});

    }


    public void requestImageFromService(String icon,boolean isLeft) {
        final Activity activity = getActivity(); // the page may be left before the icon arrives

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The download runs off the UI thread; the drawable is then posted to the
                    // activity captured at call time, so a later detach does not leave getActivity
                    // returning null here. On an IOException the button keeps its current
                    // background.
                    Bitmap bitmap = ImageTool.getImageFromUrl(icon);
                    final Drawable img = new BitmapDrawable(bitmap);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // true targets left button 1 and false right button 2, the only two
                            // buttons whose icon setters call this method.
                            if(isLeft==true){
                                getHeader().getLeftBtn1().setBackgroundDrawable(img);
                            }else{
                                getHeader().getRightBtn2().setBackgroundDrawable(img);
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        thread.start();
    }

    // 设置app的状态监听
    private void setAPPStateListener() {
        // Only a PageBaseActivity host gets the listener, registered under this fragment's hash
        // code; each event fires a global event into whichever instance mInstance holds at that
        // moment.
        if(getActivity() instanceof PageBaseActivity){
            ((PageBaseActivity)getActivity()).setAPPStateListener(hashCode(), new IAPPStateListener() {
                @Override
                public void onAPPEnterBackground() {
                    mInstance.fireGlobalEventCallback("AppDidEnterBackground", null);
                }

                @Override
                public void onEnterForeground() {
                    mInstance.fireGlobalEventCallback("AppWillEnterForeground", null);
                }
            });
        }
    }

    /**
     * Inner class, so it reads and changes this fragment's state directly.
     */
    public class RefreshBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A debug refresh reloads at once, unless the page is the fixed default address.
            if ("DEBUG_INSTANCE_REFRESH".equals(intent.getAction())) {
                if (mUri != null && !"http://h5.m.taobao.com?_wx_tpl=http://g.tbcdn.cn/weex/weex-tc/0.1.2/build/TC__Home.js".equals(mUri.toString())) {
                    if (TextUtils.equals(mUri.getScheme(), "http") || TextUtils.equals(mUri.getScheme(), "https")) {
                        loadWXfromService(mUri.toString());
                    } else {
                        loadWXfromLocal(true);
                    }
                }
            } else if ("ONLOGINOUT".equals(intent.getAction())) {
                // Logout only marks the page for reload, and only when the page config enables
                // "enableReloadPageForUserStatus"; the reload itself waits for the next onVisible.
                if (mGmuConfig != null && mGmuConfig.getConfig() != null &&
                        mGmuConfig.getConfig().has("enableReloadPageForUserStatus") &&
                        mGmuConfig.getConfig().optBoolean("enableReloadPageForUserStatus")) {
                    needrefresh = true;
                }
            } else if ("ONLOGINSUCCESS".equals(intent.getAction()) && getArguments().containsKey("mCanNotBack")) {
                // only a page opened as the login page (the web login page's hand-off) acts on a login
                onLoginSuccess();
            }
        }
    }

    /**
     * Installed engine-wide in onCreateContentView; all nine methods return false and change
     * nothing, so this header changes only through the fragment's own button methods.
     */
    private static class NavigatorAdapter implements IActivityNavBarSetter {
        @Override
        public boolean push(String param) {
            return false;
        }

        @Override
        public boolean pop(String param) {
            return false;
        }

        @Override
        public boolean setNavBarRightItem(String param) {
            return false;
        }

        @Override
        public boolean clearNavBarRightItem(String param) {
            return false;
        }

        @Override
        public boolean setNavBarLeftItem(String param) {
            return false;
        }

        @Override
        public boolean clearNavBarLeftItem(String param) {
            return false;
        }

        @Override
        public boolean setNavBarMoreItem(String param) {
            return false;
        }

        @Override
        public boolean clearNavBarMoreItem(String param) {
            return false;
        }

        @Override
        public boolean setNavBarTitle(String param) {
            return false;
        }
    }
}
