/*
 * Hosts the app's tabbed main screen. onInitPage resolves the tab list from the homepage action or
 * the main menus config, builds one Bundle per tab in mGmuBundles, styles the TabBarGroup and
 * picks the starting tab. beforeTabChange opens the GMU page for a tapped tab, and
 * updateTabBarSelection repaints the titles and icons. On first focus, onWindowFocusChanged
 * preloads and hides the other tabs. Either it or onResume, depending on mNeedPreLoad, applies a
 * pending "switchTabIndex" config value. Side flows cover a splash overlay window, an ad page, a
 * server notice dialog fetched on a worker thread, push-driven jumps and broadcast-driven badges,
 * and finish waits for the push service to stop.
 */
package com.wellebex.frameworkgmu;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.wellebex.URLWrapper.URLWrapper;
import com.wellebex.gmubase.Interface.HLPushReceiveCallBack;
import com.wellebex.gmubase.Interface.IHLPushManager;
import com.wellebex.gmubase.Interface.IHsServiceManager;
import com.wellebex.gmubase.buryingPoint.BuryingPointTool;
import com.wellebex.gmubase.buryingPoint.InformationCollection;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.DialogUtils;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.ResUtil;
import com.wellebex.gmubase.widget.BadgeRedView;
import com.wellebex.gmubase.widget.CommonWebFragment;
import com.wellebex.gmubase.widget.GMUBaseActivity;
import com.wellebex.hybrid.manager.HybridCore;
import com.wellebex.hybrid.widget.FragmentGroup;
import com.wellebex.hybrid.widget.TabBarButton;
import com.wellebex.hybrid.widget.TabBarGroup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GMUActivity extends GMUBaseActivity implements FragmentGroup.ITabBarCallback {

    /**
     * Fragment tag that onActivityResult looks up so that a fragment added under it receives
     * forwarded activity results.
     */
    public static final String FRAGMENT_ON_ACTIVITY_RESULT_TAG = "fragmentOnActivityResultTag";

    private static GmuConfig homepageGmuConfig = null;

    /**
     * One Bundle per tab in use, indexed like the tab bar children; built in onInitPage and left
     * null when no menus are found. beforeTabChange, updateTabBarSelection, openJumpPage and
     * onWindowFocusChanged read its url, title and icon keys.
     */
    public Bundle[] mGmuBundles = null;
    private Object[] mGmuObjects = null;


    /**
     * Number of tabs in use: the menus length capped at the tab bar's child count. It stays 0 when
     * onInitPage finds no menus, which makes every tab loop do nothing.
     */
    private int mMenusLength = 0;  //保存menus有效长度

    /**
     * Title color of the selected tab, replaced by the style's menu.titleSelectedColor when that
     * parses.
     */
    private int highLightColor = 0xffe81f1f;
    /**
     * Title color of unselected tabs, replaced by the style's menu.titleColor when that parses.
     */
    private int normalColor = 0xff838383;

    /**
     * Full-screen splash image added as its own window by showViews; null when it was never shown
     * or after dismissOverlayView.
     */
    private View mOverlayView;


    /**
     * Runs the delayed re-enable of the tab buttons that updateTabBarSelection schedules 300 ms
     * after a switch.
     */
    private Handler postDelayHandler = new Handler();


    protected PopupWindow tabbarPopupWindow;
    protected ListView tabbarPopupWindowListView;
    protected TabPopupAdapter tabbarPopupWindowAdapter = null;
    /**
     * Popup width in dp, also the width of each popup row and the basis of the horizontal
     * placement in showTabbarPopupWindow.
     */
    private int tabbarPopupWindowWidthDP = 110;
    /**
     * Height in dp of one popup row; showTabbarPopupWindow multiplies it by the item count to lift
     * the popup above its target.
     */
    private int tabbarPopupWindowItemHeightDP = 50;
    /**
     * Tab index whose page open returned -12; onMessage re-selects it after "onLoginSuccess". A
     * value of -1 means nothing is pending.
     */
    private int switchTempIndex = -1;

    /**
     * Tab checked after onInitPage; taken from the selectIndex argument of the homepage gmu url,
     * reset to 0 when out of range and overridden by "switchTabIndex".
     */
    private int defaultSelectedIndex = 0;
    /**
     * True until the notice flow has run with opennotice set; onResume and the page loading
     * listener test it before calling notice.
     */
    private boolean isNeedNotice = true;
    /**
     * Makes showAd read and open the ad config at most once per activity, even when the ad url
     * turns out to be empty.
     */
    private boolean isShowAdRun = false;
    private Boolean flagOpenDialog = true;
    /**
     * Set by showViews; hideViews and delayDismissOverlayView act only when it is non-null.
     */
    private WindowManager windowManager = null;
    /**
     * Created and registered on the first onResume; onDestroy unregisters it.
     */
    private TabBarBadgeBroadcastReceiver tabBarBadgeBroadcastReceiver;

    /**
     * onCreate fills this from GmuManager. The polling handler nulls it once the service has
     * stopped, which lets finish take its closing branch.
     */
    private IHLPushManager mPushManager = null;

    private TabBarGroup tabBar;
    /**
     * One badge slot per tab bar child, not per menu, so a broadcast tabIndex that names an
     * existing child is always inside the array.
     */
    private BadgeRedView[] mRedPointView;
    private boolean isFirstRun = true;
    private boolean hasAdPage = false;
    private boolean hasLoginPage = false;
    /**
     * True means tabs 1 and up are preloaded on first focus and "switchTabIndex" is applied in
     * onWindowFocusChanged. False, set by the disableJsnPreload config or by showAd, leaves that
     * switch to onResume.
     */
    private boolean mNeedPreLoad = true;

    /**
     * While false, notice and quoteNotice do nothing. showAd clears it so the notice is held back
     * while the ad page opens, and onResume sets it back to true.
     */
    private boolean opennotice = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ///动画
        overridePendingTransition(0, 0);
        ///日志收集
        try {
            // The log collector is found by class name, so the module can be absent; a missing
            // class only prints a stack trace and startup goes on.
            Class<?> clazz = Class.forName("com.wellebex.logcollector.LogCollector");
            Object obj = clazz.getMethod("getInstance").invoke(null);
            clazz.getMethod("upload").invoke(obj);
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        //初始化推送服务
        mPushManager = GmuManager.getInstance().getPushManager();
        if (mPushManager != null) {
            mPushManager.initPushService(getApplicationContext());
            registerPushCallback();
            // The push service is started only when isStop reports it stopped.
            if (mPushManager.isStop()) {
                mPushManager.startPushService();
            }
        }

        // The returned task id is not kept.
        if (null != GmuManager.getInstance().getAppLogManager()) {
            GmuManager.getInstance().getAppLogManager().getLogTaskId();
        }
        if (null != GmuManager.getInstance().getLiveUpdateManager()) {
            // The live update callback only logs the result; the version check itself runs against
            // this activity.
            GmuManager.getInstance().getLiveUpdateManager().setLiveUpdateCallback(result -> LogUtils.d("GMUActivity", "live update result " + result));
            GmuManager.getInstance().getLiveUpdateManager().checkLiveUpdateVersion(this);
        }
        if (null != GmuManager.getInstance().getOfflineUpdateManager()) {
            GmuManager.getInstance().getOfflineUpdateManager().fullPackUpdate(this);
        }


    }

    public static String getGMUName() {
        //在这里更改为你的项目资源文件名
        return "main";
    }

    /**
     * 当设备的配置信息发生变化,并且此窗口正在运行时,Activity 的方法 onConfigurationChanged() 将被调用.
     * 注意,为了防止配置改变时重新启动 Activity, 你必须在Manifest文件对应 <activity>的 android:configChanges 属性表中配置哪些配置需要 Activity 来处理.
     * 你可以声明 Activity 需要处理多种配置改变的适配.这种方式在配置表中以管道相隔,如:
     * android:configChanges="orientation|keyboard|keyboardHidden"
     *
     * @param newConfig 新的配置
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /*----------------------------GMUBaseActivity方法重载------------------------------*/

    @Override
    protected void onSetContentView(Context context, ViewGroup root) {
        // The tab bar layout is inflated into the footer; getTabBarGroup can find
        // framework_tab_bar only after this.
        View.inflate(this, R.layout.activity_gmu, mLayout.getFooter());

        // The overlay is used only when the input parameters ask for it. Arriving from the login
        // web page skips it even then.
        if (mInputParam != null && mInputParam.optBoolean("splash_overlay_webview_till_load_finish", false)) {
            if (!mInputParam.optBoolean("isFromLoginWebPage", false)) {
                mOverlayView = new ImageView(context);
                mOverlayView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                // showViews adds this image as a separate window over the whole screen, so it
                // covers the content until dismissOverlayView removes it.
                mOverlayView.setBackgroundDrawable(ResUtil.getDrawable(context, "splash_bg"));

                showViews(this);
            }
        }
    }

    @Override
    protected void onInitPage() {
        //如果 main的action 是menu_tab 或者是 gmu://menu_tab?startpage=xxxx&title=xxx&icon=xxx&selectIndex=0
        JSONArray menus = null;
        if (mGmuConfig.getMainHomepage() != null && mGmuConfig.getMainHomepage().has("action")) {
            String homepageStr = mGmuConfig.getMainHomepage().optString("action");
            if (homepageStr.contains("menu_tab")) {
                JSONObject menuTabJson = GmuManager.getInstance().loadGmuConfig("menu_tab");
                if (menuTabJson != null && menuTabJson.has("pages")) {
                    if (GmuManager.getInstance().loadGmuConfig("menu_tab").has("pages")) {
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = GmuManager.getInstance().loadGmuConfig("menu_tab").getJSONArray("pages");
                            int len = jsonArray.length();
                            String parsePageId = null;

                            //解析homepage中的gmu url
                            JSONObject fileInfo = GmuManager.getInstance().parseGmuUrl(homepageStr);


                            // parseGmuUrl splits the homepage url into "pageid" and an "args"
                            // object; an empty pageid is turned into null so the "homepage"
                            // fallback below runs.
                            if (null != fileInfo) {
                                //获取当前的页面ID
                                parsePageId = !TextUtils.isEmpty(fileInfo.optString("pageid", "")) ? fileInfo.optString("pageid", "") : null;

                                //选中的index
                                JSONObject args = fileInfo.optJSONObject("args");
                                if (args != null) {
                                    int index = args.optInt("selectIndex", 0);
                                    defaultSelectedIndex = index;
                                }
                            }

                            //传入指定的pageid然后获取tab的json

                            if (!TextUtils.isEmpty(parsePageId)) {
                                // The loop does not stop at a match, so when several pages share
                                // the pageid the last one wins. A page without "pageid" throws
                                // JSONException, which is caught below with menus left as found so
                                // far.
                                for (int i = 0; i < len; i++) {
                                    JSONObject pageJson = jsonArray.optJSONObject(i);
                                    if (pageJson.getString("pageid").equals(parsePageId)) {
                                        menus = pageJson.getJSONObject("config").getJSONArray("tab");
                                    }

                                }
                            } else {

                                for (int i = 0; i < len; i++) {
                                    JSONObject pageJson = jsonArray.optJSONObject(i);
                                    if (pageJson.getString("pageid").equals("homepage")) {
                                        menus = pageJson.getJSONObject("config").getJSONArray("tab");
                                    }
                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {

                // A plain homepage action is wrapped as a one-item menu, so mMenusLength becomes 1
                // and the tab bar is hidden further down.
                menus = new JSONArray();
                JSONObject item = new JSONObject();
                try {
                    item.put("title", "");
                    item.put("action", homepageStr);
                    menus.put(0, item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }


        } else {//沿用原来的正常流程
            menus = mGmuConfig.getMainMenus();
        }


        tabBar = getTabBarGroup();
        // This activity receives beforeTabChange and afterTabChanged for every tab switch.
        tabBar.setOnCheckedChangeListener(this);

        try {
            // An unparsable color string makes Color.parseColor throw, and the broad catch keeps
            // the default for that color and for any color not yet read.
            JSONObject styleObj = mGmuConfig.getStyle();
            if (styleObj != null && styleObj.has("menu")) {
                String color = styleObj.optJSONObject("menu").optString("titleSelectedColor");
                if (!TextUtils.isEmpty(color)) {
                    highLightColor = Color.parseColor(color);
                }

                String tabBarNormalColor = styleObj.optJSONObject("menu").optString("titleColor");
                if (!TextUtils.isEmpty(tabBarNormalColor)) {
                    normalColor = Color.parseColor(tabBarNormalColor);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returning here leaves mGmuBundles null and mMenusLength 0, so every later loop bounded
        // by mMenusLength runs zero times.
        if (menus == null || menus.length() == 0) { //没有menu
            return;
        }


        mMenusLength = menus.length();


        // The layout supplies a fixed number of tab children, and menus beyond that count are
        // dropped; for example 7 menus over 5 children gives mMenusLength 5.
        int tabChildCount = tabBar.getChildCount();
        mRedPointView = new BadgeRedView[tabChildCount];

        if (mMenusLength > tabChildCount) {
            mMenusLength = tabChildCount;
        }

        // A selectIndex beyond the tabs shown falls back to the first tab.
        if (defaultSelectedIndex > mMenusLength - 1) {
            defaultSelectedIndex = 0;
        }

        int menuBGColor = mGmuConfig.getStyleColor("menu", "backgroundColor");
        tabBar.setBackgroundColor(menuBGColor);
        //获取屏幕的宽度
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Splits the screen evenly, for example 1080 px over 4 tabs gives 270 px each;
        // mMenusLength is at least 1 here, so the division is defined.
        int perMenuWidth = screenWidth / mMenusLength;

        mGmuBundles = new Bundle[mMenusLength];
        mGmuObjects = new Object[mMenusLength];

        for (int i = 0; i < mMenusLength; i++) {
            mGmuObjects[i] = null;

            JSONObject item = menus.optJSONObject(i);
            // getGmuBundle supplies the bundle_key_gmu_url that beforeTabChange and
            // onWindowFocusChanged later open; the title and icon keys added here drive
            // updateTabBarSelection.
            mGmuBundles[i] = GmuManager.getInstance().getGmuBundle(item.optString("action"));
            mGmuBundles[i].putString("bundle_key_gmu_title", item.optString("title"));
            mGmuBundles[i].putString("bundle_key_gmu_icon", item.optString("icon"));
            mGmuBundles[i].putString("bundle_key_gmu_selected_icon", item.optString("icon_sel"));
            mGmuBundles[i].putBoolean("bundle_key_need_cache", true);

            // A tab child is either a FrameLayout whose first child is a LinearLayout holding the
            // button, which the badge code treats as a second-level tab, or the TabBarButton
            // itself. The same unpacking is repeated wherever the buttons are reached.
            View v = getTabBarGroup().getChildAt(i);
            TabBarButton tabBtn = null;
            if (v instanceof FrameLayout) {
                tabBtn = (TabBarButton) ((LinearLayout) ((FrameLayout) v).getChildAt(0)).getChildAt(0);
            } else if (v instanceof TabBarButton) {
                tabBtn = (TabBarButton) v;
            }
            tabBtn.setText(item.optString("title"));
            // Only the colors are set here; icons and the final highlight come from
            // updateTabBarSelection once a page open succeeds.
            if (i == 0) {  //默认选择第一个
                tabBtn.setTextColor(highLightColor);
            } else {
                tabBtn.setTextColor(normalColor);
            }

            tabBtn.setWidth(perMenuWidth);
        }

        // Children beyond the menus in use are hidden so the even widths above fill the bar.
        for (int i = mMenusLength; i < tabChildCount; i++) { //隐藏没有用的view
            tabBar.getChildAt(i).setVisibility(View.GONE);
        }

        int bgColor = mGmuConfig.getStyleColor("menu", "backgroundColor");
        ((View) tabBar.getParent()).setBackgroundColor(bgColor);
        tabBar.setBackgroundColor(bgColor);
        // A single tab needs no bar, so the bar and its separator line are hidden.
        if (mMenusLength == 1) {
            tabBar.setVisibility(View.GONE);
            findViewById(R.id.framework_tab_bar_sep_line).setVisibility(View.GONE);
        }

        // A stored "switchTabIndex" overrides the starting tab; a non-numeric value is ignored,
        // and the text "null" marks it as cleared.
        if (!TextUtils.isEmpty(AppConfig.getConfig("switchTabIndex"))
                && !"null".equals(AppConfig.getConfig("switchTabIndex"))) {
            try {
                defaultSelectedIndex = Integer.parseInt(AppConfig.getConfig("switchTabIndex"));
            } catch (Exception e) {
            }
        }


        tabBar.setChecked(defaultSelectedIndex);

        //overlay在webview加载完之前
        if (mOverlayView != null) {

            Object pageObj = HybridCore.getInstance().getPageManager().getPage(this.getClass().getName() + "." + mGmuBundles[0].getString("bundle_key_gmu_title") + 0);
            // A web first tab keeps the overlay for at most 5 s, and the loading listener can
            // remove it sooner. For any other page the ad opens and the overlay goes at once.
            if (pageObj != null && pageObj instanceof CommonWebFragment) {
                mOverlayView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissOverlayView();
                    }
                }, 5000);
            } else {
                showAd();
                dismissOverlayView();
            }
        }

        // When "disableJsnPreload" is true the tabs are not preloaded, and onResume applies the
        // pending tab switch instead.
        if (mGmuConfig != null) {
            JSONObject config = mGmuConfig.getConfig();
            if (config != null) {
                //配置disableJsnPreload为true时不预加载，在onResume中切换tab
                if (config.has("disableJsnPreload")) {
                    if (config.optBoolean("disableJsnPreload")) {
                        mNeedPreLoad = false;
                    }
                }
            }
        }
    }

    /**
     * 显示广告位
     */
    private void showAd() {
        if (isShowAdRun) {
            return;
        }
        isShowAdRun = true;
        try {
            JSONObject obj = GmuManager.getInstance().loadGmuConfig("ad");
            if (null != obj) {
                JSONObject config = obj.getJSONObject("config");
                if (null != config) {
                    String startPage = config.optString("adUrl", "");
                    if (TextUtils.isEmpty(startPage)) {
                        return;
                    }

                    // hasAdPage suppresses first-focus preloading in onWindowFocusChanged; without
                    // preloading, onResume applies a pending switchTabIndex.
                    hasAdPage = true;
                    mNeedPreLoad = false;
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("bundle_key_need_cache", true);
                    // The fixed page id together with caching lets the page manager keep the ad
                    // page under a known key.
                    bundle.putString("pageid", "adWebGMUFragmentInstance");
                    GmuManager.getInstance().openGmu(this, "gmu://ad", null, bundle);
                    // Holds the notice back until a later onResume resets the flag.
                    opennotice = false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*----------------------------HybridCore交互方法------------------------------*/
    @Override
    public Object onMessage(String message, Object object) {
        if ("onLoginSuccess".equalsIgnoreCase(message)) {
            if (switchTempIndex >= 0) {
                //切换之前的登录拦截
                tabBar.setChecked(switchTempIndex);
                switchTempIndex = -1;
            }
        }
        return null;
    }

    /**
     * hideViews removes the window only while it is visible; the reference is cleared in any case,
     * so later delayed calls find nothing to remove.
     */
    private void dismissOverlayView() {
        hideViews();
        mOverlayView = null;
    }


    /*----------------------------onResume begin------------------------------*/

    @Override
    protected void onResume() {
        // The badge receiver is registered once, on the first resume, because the field stays set
        // afterwards.
        super.onResume();
        if (tabBarBadgeBroadcastReceiver == null) registerTabBarBadgeReceiver();
        // Without preloading, the pending tab switch is applied here, and the value is then set to
        // "null" so it is applied only once.
        if (!mNeedPreLoad) {//如果不预加载，需要等到onResume中来加载数据
            if (!TextUtils.isEmpty(AppConfig.getConfig("switchTabIndex"))
                    && !"null".equals(AppConfig.getConfig("switchTabIndex"))) {
                try {
                    switchTab(Integer.parseInt(AppConfig.getConfig("switchTabIndex")));
                    AppConfig.setConfig("switchTabIndex", "null");
                } catch (Exception e) {
                }
            }

        }

        // Push actions in registerPushCallback navigate only while this flag is true.
        isFront = true;

        // The notice runs once the current page has finished loading. If opennotice was false, as
        // after showAd, both calls do nothing and the flags are reset, so the next resume shows
        // the notice. For example, opening the ad skips it, and returning from the ad shows it and
        // clears isNeedNotice.
        if (isNeedNotice) {
            Object baseFragment = HybridCore.getInstance().getPageManager().getCurrentPage();
            // The listeners are attached so a page still loading now can trigger the overlay
            // removal, the ad and the notice from onLoading later.
            if (baseFragment instanceof CommonWebFragment) {
                ((CommonWebFragment) baseFragment).setPageLoadingListener(mOnPageLoadingListener);
                ((CommonWebFragment) baseFragment).setTabBarStatusListener(mTabBarStatusListener);
                if (!((CommonWebFragment) baseFragment).isLoading() && isNeedNotice) {
                    notice();
                    quoteNotice(opennotice);
                    if (opennotice) {
                        isNeedNotice = false;
                    } else {
                        opennotice = true;
                        isNeedNotice = true;
                    }
                }
            } else {
                if (isNeedNotice) {
                    notice();
                    quoteNotice(opennotice);
                    if (opennotice) {
                        isNeedNotice = false;
                    } else {
                        opennotice = true;
                        isNeedNotice = true;
                    }
                }
            }
        }
    }

    /*******************************页面初始化完成***********************************/
    private CommonWebFragment.OnPageLoadingListener mOnPageLoadingListener = new CommonWebFragment.OnPageLoadingListener() {
        @Override
        public void onLoading(boolean isLoading) {
            if (!isLoading) {
                showAd();
                delayDismissOverlayView();
            }
            if (!isLoading && isNeedNotice) {
                // opennotice is set to true here, so the notice and dialog run even when showAd
                // just cleared the flag in the same call.
                opennotice = true;
                notice();
                quoteNotice(opennotice);
                if (opennotice) {
                    isNeedNotice = false;
                } else {
                    opennotice = true;
                    isNeedNotice = true;
                }
            }
        }
    };

    /**
     * True between onResume and onPause.
     */
    private Boolean isFront = false;

    @Override
    protected void onPause() {
        super.onPause();
        isFront = false;
    }

    /*--------------------------自定义方法------------------------------------------*/
    public TabBarGroup getTabBarGroup() {
        // Looked up on every call; it returns the bar only after onSetContentView has inflated the
        // footer layout.
        return (TabBarGroup) findViewById(R.id.framework_tab_bar);
    }

    /**
     * Indexes outside the tab bar's child range are ignored.
     */
    public void switchTab(int index) {
        if (index < getTabBarGroup().getChildCount() && index >= 0) {
            getTabBarGroup().setChecked(index);
        }
    }

    /**
     * Lets a web page hide (status 0) or show (status 1) the tab bar; other statuses do nothing.
     * Both cases act only when the main menus config has more than one entry.
     */
    private CommonWebFragment.TabBarStatusListener mTabBarStatusListener = new CommonWebFragment.TabBarStatusListener() {
        @Override
        public void setStatus(int status) {
            if (status == 0) {
                if (GmuManager.getInstance().getMainMenus().length() > 1) {
                    getTabBarGroup().setVisibility(View.GONE);
                }
            } else if (status == 1) {
                if (GmuManager.getInstance().getMainMenus().length() > 1)
                    getTabBarGroup().setVisibility(View.VISIBLE);
            }

        }
    };

    /**
     * Backs the tab popup list with plain strings; each row is a fixed-size LinearLayout holding
     * one centered, single-line, end-ellipsized TextView.
     */
    private class TabPopupAdapter extends BaseAdapter {
        private ArrayList<String> items;
        private Context context;

        /**
         * Replaces the list without refreshing the view; the caller must call notifyDataSetChanged
         * afterwards, as showTabbarPopupWindow does.
         */
        public void setItems(ArrayList<String> items) {
            this.items = items;
        }

        public TabPopupAdapter(Context context, ArrayList<String> items) {
            super();
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Pressed rows draw a light gray and all others a transparent color. The empty state set
         * goes last because StateListDrawable uses the first entry that matches.
         */
        StateListDrawable createPressStateDrawable() {
            int stateEnabled = android.R.attr.state_enabled;
            int statePressed = android.R.attr.state_pressed;
            int pressedColor = Color.parseColor("#f2f2f2");
            int normalColor = Color.parseColor("#00ffffff");
            StateListDrawable drawable = new StateListDrawable();
            ColorDrawable pressedDrawable = new ColorDrawable(pressedColor);
            ColorDrawable normalDrawable = new ColorDrawable(normalColor);
            drawable.addState(new int[]{statePressed, stateEnabled}, pressedDrawable);
            drawable.addState(new int[]{stateEnabled}, normalDrawable);
            drawable.addState(new int[]{}, normalDrawable);
            return drawable;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled rows keep their layout, and only the text is rebound; the press drawable is
            // rebuilt on every bind so rows share no drawable state.
            if (view == null) {
                LinearLayout layout = new LinearLayout(GMUActivity.this);
                layout.setLayoutParams(new AbsListView.LayoutParams(
                        GmuUtils.dip2px(GMUActivity.this, tabbarPopupWindowWidthDP), GmuUtils.dip2px(GMUActivity.this, tabbarPopupWindowItemHeightDP)));

                TextView textView = new TextView(GMUActivity.this);
                textView.setSingleLine();
                textView.setEllipsize(TextUtils.TruncateAt.END);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                textView.setGravity(Gravity.CENTER);
                params.topMargin = GmuUtils.dip2px(GMUActivity.this, 6);
                params.bottomMargin = GmuUtils.dip2px(GMUActivity.this, 6);
                params.leftMargin = GmuUtils.dip2px(GMUActivity.this, 4);
                params.rightMargin = GmuUtils.dip2px(GMUActivity.this, 4);
                textView.setLayoutParams(params);

                layout.addView(textView);
                view = layout;
            }
            ((TextView) ((LinearLayout) view).getChildAt(0)).setText(items.get(i));
            view.setBackgroundDrawable(createPressStateDrawable());
            return view;
        }
    }

    /**
     * Builds the popup on the first call and reuses it afterwards. Each call sets the items for
     * the tab position, refreshes the list and shows the popup above the target view.
     */
    public void showTabbarPopupWindow(View targetView, int position) {
        if (tabbarPopupWindowListView == null) {
            tabbarPopupWindowListView = new ListView(this);
            tabbarPopupWindowListView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            Drawable lineDrawable = new ColorDrawable(Color.parseColor("#cccccc"));
            tabbarPopupWindowListView.setDivider(lineDrawable);
            tabbarPopupWindowListView.setDividerHeight(1);

            GradientDrawable gd = new GradientDrawable();
            gd.setStroke(2, Color.parseColor("#cccccc"));
            gd.setCornerRadius(8);
            gd.setColor(Color.parseColor("#ffffff"));
            tabbarPopupWindowListView.setBackgroundDrawable(gd);


            ArrayList<String> arrayList = new ArrayList<String>();
            tabbarPopupWindowAdapter = new TabPopupAdapter(this, arrayList);
            tabbarPopupWindowListView.setAdapter(tabbarPopupWindowAdapter);


            tabbarPopupWindow = new PopupWindow(tabbarPopupWindowListView,
                    GmuUtils.dip2px(this, tabbarPopupWindowWidthDP),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Focusable, outside-touchable and given a background drawable, the popup closes on
            // touches outside it.
            tabbarPopupWindow.setFocusable(true);
            tabbarPopupWindow.setOutsideTouchable(true);
            tabbarPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            tabbarPopupWindowListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int itemPosition,
                                        long itemId) {
                    String title = (String) tabbarPopupWindowAdapter.getItem(itemPosition);
                    Toast.makeText(GMUActivity.this, title, Toast.LENGTH_SHORT).show();
                    if (tabbarPopupWindow.isShowing()) {
                        tabbarPopupWindow.dismiss();//隐藏窗口
                        GmuManager.getInstance().openGmu(GMUActivity.this, "gmu://web?startPage=http://www.baidu.com");
                    }
                }
            });
        }


        // Positions other than 0 to 2 keep the items of the previous call.
        switch (position) {
            case 0:
                tabbarPopupWindowAdapter.setItems(new ArrayList<String>());
                break;
            case 1:
                tabbarPopupWindowAdapter.setItems(new ArrayList<String>());
                break;
            case 2:
                tabbarPopupWindowAdapter.setItems(new ArrayList<String>());
                break;
        }

        tabbarPopupWindowAdapter.notifyDataSetChanged();


        int[] location = new int[2];
        // Screen coordinates are needed because showAtLocation with NO_GRAVITY places the popup
        // relative to the screen.
        targetView.getLocationOnScreen(location);

        // Keeps a popup of tabbarPopupWindowWidthDP inside the screen. Example at density 3: popup
        // 330 px, target 270 px, diff 60 px. The first tab shifts right by 6 dp (18 px). The last
        // tab shifts left by 60 + 18 = 78 px so the popup's right edge stays inside. Any other tab
        // is centred: x -= (330 - 270) / 2 = 30.
        if (targetView.getWidth() < GmuUtils.dip2px(this, tabbarPopupWindowWidthDP)) {
            int diff = GmuUtils.dip2px(this, tabbarPopupWindowWidthDP) - targetView.getWidth();
            if (position == 0 && mMenusLength >= 2) {
                location[0] += GmuUtils.dip2px(this, 6);
            } else if (mMenusLength >= 2 && position == mMenusLength - 1) {
                location[0] = location[0] - diff - GmuUtils.dip2px(this, 6);
            } else {
                int activeWidth = getTabBarGroup().getChildAt(position).getWidth();
                location[0] -= (GmuUtils.dip2px(this, tabbarPopupWindowWidthDP) - activeWidth) / 2;
            }
        } else {
            // A target at least as wide as the popup centers the popup over the tab at that
            // position.
            int activeWidth = getTabBarGroup().getChildAt(position).getWidth();
            location[0] += (activeWidth - GmuUtils.dip2px(this, tabbarPopupWindowWidthDP)) / 2;
        }

        // The popup is shown only when the target is attached to a window, since showAtLocation
        // needs its window token.
        if (targetView.getWindowToken() != null) {
            // Raises the popup above the target by one row per item plus 10 dp, e.g. 3 items at 50
            // dp give 160 dp. tabbarPopupWindowItemHeightDP is also the row height set in getView.
            tabbarPopupWindow.showAtLocation(targetView, Gravity.NO_GRAVITY, location[0], location[1]
                            - GmuUtils.dip2px(this, tabbarPopupWindowAdapter.getCount() * tabbarPopupWindowItemHeightDP)
                            - GmuUtils.dip2px(this, 10)//10是为了把目标Menu和Popupwindow隔开一定距离
            );
        }
    }

    /**
     * tabbar切换事件
     */
    @TargetApi(17)
    @Override
    public boolean beforeTabChange(int currentIndex, int checkedId) {
        int res = -1;
        int hitIndex = -1;
        for (int i = 0; i < mMenusLength; i++) {
            View v = getTabBarGroup().getChildAt(i);
            TabBarButton tabBtn = null;
            if (v instanceof FrameLayout) {
                tabBtn = (TabBarButton) ((LinearLayout) ((FrameLayout) v).getChildAt(0)).getChildAt(0);
            } else if (v instanceof TabBarButton) {
                tabBtn = (TabBarButton) v;
            }

            if (tabBtn.getId() == checkedId) {
                hitIndex = i;
            }
        }

        // An id matching no tab opens nothing, and res stays -1, so the bar is not repainted.
        if (hitIndex != -1) {
            String title = mGmuBundles[hitIndex].getString("bundle_key_gmu_title");
            String pageId = this.getClass().getName() + "." + title + hitIndex;
            String url = mGmuBundles[hitIndex].getString("bundle_key_gmu_url");

            try {
                JSONObject extParam = new JSONObject();
                extParam.put("containerId", mLayout.getContent().getId());
                extParam.put("pageid", pageId);
                res = GmuManager.getInstance().openGmu(getActivity(), url, extParam, mGmuBundles[hitIndex]);
                // -12 is the result remembered for onMessage, which re-selects this tab after
                // "onLoginSuccess".
                if (res == -12) {
                    switchTempIndex = hitIndex;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        if (res == 0) {
            updateTabBarSelection(hitIndex);
            Object page = HybridCore.getInstance().getPageManager().getCurrentPage();
            if (page instanceof CommonWebFragment) {
                ((CommonWebFragment) page).setTabBarStatusListener(mTabBarStatusListener);
            }
        }

        return false;
    }

    /**
     * Resets every tab to its normal color and title, then highlights index, sends the entry
     * analytics for it and sets each tab's icon. Afterwards it disables all buttons for 300 ms so
     * a second tap cannot start another switch at once.
     */
    private void updateTabBarSelection(int index) {
        final TabBarGroup tabBarGroup = getTabBarGroup();
        for (int i = 0; i < mMenusLength; i++) {
            View v = tabBarGroup.getChildAt(i);
            TabBarButton tabBtn = null;
            if (v instanceof FrameLayout) {
                tabBtn = (TabBarButton) ((LinearLayout) ((FrameLayout) v).getChildAt(0)).getChildAt(0);
            } else if (v instanceof TabBarButton) {
                tabBtn = (TabBarButton) v;
            }

            // An unexpected child type ends the whole method, which also skips the icons of later
            // tabs and the 300 ms lock.
            if (tabBtn == null) return;


            tabBtn.setTextColor(normalColor);
            tabBtn.setText(mGmuBundles[i].getString("bundle_key_gmu_title"));

            String iconName = "";
            if (i == index) { //选中
                tabBtn.setTextColor(highLightColor);

                // Without a configured selected icon the name defaults to "menu_" + index +
                // "_sel", for example "menu_2_sel" for the third tab.
                iconName = TextUtils.isEmpty(mGmuBundles[i].getString("bundle_key_gmu_selected_icon")) ? "menu_" + i + "_sel" : mGmuBundles[i].getString("bundle_key_gmu_selected_icon");

                String url = mGmuBundles[i].getString("bundle_key_gmu_url");
                URI uri = null;
                String authority = null;
                String fragment = null;
                //添加对于外部页面跳转的统计
                try {
                    if (null != InformationCollection.getInstance()) {
                        HashMap<String, String> param = new HashMap<String, String>();
                        param.put("position", "menu_tab_" + i);
                        if (url != null && url.startsWith("http")) {
                            param.put("startpage", url);
                            InformationCollection.getInstance().sendEvent("enter_web_external", param);
                        } else {
                            uri = URI.create(url);
                            authority = uri.getAuthority();
                            fragment = uri.getFragment();
                            if (fragment == null || TextUtils.isEmpty(fragment)) {
                                InformationCollection.getInstance().sendEvent("enter_" + authority, param);
                            } else {
                                InformationCollection.getInstance().sendEvent("enter_" + authority + "_" + fragment, param);
                            }
                        }
                    }

                    // The same event is also sent through BuryingPointTool, which runs even when
                    // InformationCollection has no instance.
                    HashMap<String, String> param = new HashMap<String, String>();
                    param.put("position", "menu_tab_" + i);
                    if (url != null && url.startsWith("http")) {
                        param.put("startpage", url);
                        BuryingPointTool.getInstance().appEventBuryingPoint(GMUActivity.this, "enter_web_external", param);
                    } else {
                        uri = URI.create(url);
                        authority = uri.getAuthority();
                        fragment = uri.getFragment();
                        if (fragment == null || TextUtils.isEmpty(fragment)) {
                            BuryingPointTool.getInstance().appEventBuryingPoint(GMUActivity.this, "enter_" + authority, param);
                        } else {
                            BuryingPointTool.getInstance().appEventBuryingPoint(GMUActivity.this, "enter_" + authority + "_" + fragment, param);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {  //正常状态

                // An unselected tab without a configured icon uses "menu_" + index, for example
                // "menu_1".
                iconName = TextUtils.isEmpty(mGmuBundles[i].getString("bundle_key_gmu_icon")) ? "menu_" + i : mGmuBundles[i].getString("bundle_key_gmu_icon");
            }


            // The icon is drawn 25 dp square above the title; when no icon is found the button
            // keeps whatever drawable it had.
            Drawable icon = GmuUtils.getDrawable(getActivity(), GmuManager.getInstance().getGMUIconDirectory(iconName));
            if (null != icon) {
                icon.setBounds(0, 0, GmuUtils.dip2px(getApplicationContext(), 25), GmuUtils.dip2px(getApplicationContext(), 25));
                tabBtn.setCompoundDrawables(null, icon, null, null);
            }
        }


        for (int i = 0; i < mMenusLength; i++) {
            View v = tabBarGroup.getChildAt(i);
            TabBarButton tabBtn = null;
            if (v instanceof FrameLayout) {
                tabBtn = (TabBarButton) ((LinearLayout) ((FrameLayout) v).getChildAt(0)).getChildAt(0);
            } else if (v instanceof TabBarButton) {
                tabBtn = (TabBarButton) v;
            }

            if (tabBtn == null) return;

            tabBtn.setEnabled(false);
            tabBtn.setClickable(false);
        }

        // The buttons are re-enabled 300 ms later on the main thread, with the same early return
        // on an unexpected child type.
        postDelayHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < mMenusLength; i++) {
                    View v = tabBarGroup.getChildAt(i);
                    TabBarButton tabBtn = null;
                    if (v instanceof FrameLayout) {
                        tabBtn = (TabBarButton) ((LinearLayout) ((FrameLayout) v).getChildAt(0)).getChildAt(0);
                    } else if (v instanceof TabBarButton) {
                        tabBtn = (TabBarButton) v;
                    }

                    if (tabBtn == null) return;

                    tabBtn.setEnabled(true);
                    tabBtn.setClickable(true);
                }
            }


        }, 300);
    }


    @Override
    public void afterTabChanged(FragmentGroup tabhost) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The fragment under FRAGMENT_ON_ACTIVITY_RESULT_TAG gets the result before the activity's
        // own handling.
        Fragment fragment = getFragmentManager().findFragmentByTag(FRAGMENT_ON_ACTIVITY_RESULT_TAG);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true only when the assets folder gmu/gmu_icon lists iconFileName + ".png"; a listing
     * error returns false.
     */
    private boolean checkGmuIconExist(String iconFileName) {
        boolean isExist = false;
        try {
            String[] list = getAssets().list("gmu/gmu_icon");
            for (String file : list) {
                if (file.equals(iconFileName + ".png")) {
                    isExist = true;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isExist;
    }

    /**
     * Set only by registerSmsReceiver; the closing branch of finish unregisters it when it is set.
     */
    private BroadcastReceiver smsReceiver;

    /**
     * 注册推送回调
     */
    private void registerPushCallback() {
        GmuManager.getInstance().getPushManager().setReceivePushCallBack(new HLPushReceiveCallBack() {

            @Override
            public void onResult(String appId, Bundle data) {
            }

            @Override
            public void onAction(String data, Bundle extra) {
                if (extra == null)
                    return;

                if (isFront) {
                    try {
                        JSONObject jsonData = new JSONObject(extra.getString(AppConfig.getConfig("push_extra"), "{}"));
                        if (jsonData != null) {
                            String url = jsonData.optString("url");
                            if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
                                openJumpPage(url);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 注册短信接口
     */
    private void registerSmsReceiver() {
        try {
            Class<?> clazz = Class.forName("com.wellebex.smsreadergmu.SmsReader");
            Constructor<?> constructor = clazz.getDeclaredConstructor(new Class[]{Context.class});
            constructor.setAccessible(true);

            Object smsReader = constructor.newInstance(this);

            Method method = clazz.getMethod("getSmsFromPhone");
            method.invoke(smsReader);

            IntentFilter filter;
            filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            smsReceiver = (BroadcastReceiver) Class.forName("com.wellebex.smsreadergmu.SmsReciver").newInstance();
            registerReceiver(smsReceiver, filter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the message dialog at once when DialogUtils already holds content. Otherwise it
     * installs a handler that opens the dialog when the content arrives.
     */
    private void quoteNotice(Boolean opennotice) {
        if (opennotice) {
            String msg = DialogUtils.getInstance().getMsgContent();
            if (TextUtils.isEmpty(msg)) {
                DialogUtils.getInstance().setDialogUtilsHandler(new DialogUtils.DialogUtilsHandler() {
                    @Override
                    public void dialogContentReceive(String content) {
                        DialogUtils.getInstance().openDialog(content);
                    }
                });
            } else {
                DialogUtils.getInstance().openDialog(msg);
            }
        }
    }

    private void notice() {
        if (opennotice) {
            new Thread() {
                public void run() {
                    try {
                        URLWrapper urlWrapper = null;
                        try {
                            Class<?> clazzServiceManager = Class.forName("com.wellebex.gmubase.manager.ServiceManager");
                            IHsServiceManager serviceManager = (IHsServiceManager) clazzServiceManager.getMethod("getInstance").invoke(null);
                            if (serviceManager != null && !TextUtils.isEmpty(serviceManager.getUrl("noticeUrl", GMUActivity.this))) {
                                urlWrapper = new URLWrapper(serviceManager.getUrl("noticeUrl", GMUActivity.this));
                            } else {
                                urlWrapper = new URLWrapper(getResources().getString(R.string.hscloudServerHost) + "/data/flatservice/nativeapp/notice.json");
                            }
                        } catch (ClassNotFoundException e) {
                            urlWrapper = new URLWrapper(getResources().getString(R.string.hscloudServerHost) + "/data/flatservice/nativeapp/notice.json");
                        } catch (Exception e) {
                            urlWrapper = new URLWrapper(getResources().getString(R.string.hscloudServerHost) + "/data/flatservice/nativeapp/notice.json");
                        }

                        // The connection is opened as POST with two 5 * 1000 ms values and is
                        // connected before the body is written.
                        HttpURLConnection conn = urlWrapper.openConnection("POST", 5 * 1000, 5 * 1000, null, null, true, null, true, true);
                        conn.connect();

                        String light_appid = getResources().getString(R.string.lightAppid);
                        String version_id = BaseTool.getAppVersionNumber(GMUActivity.this);


                        //POST请求
                        String params = "app_id=" + AppConfig.getAppId() + "&light_appid=" + light_appid + "&platform=android" + "&version_id=" + version_id;
                        PrintWriter out = new PrintWriter(conn.getOutputStream());
                        out.write(params);
                        out.flush();
                        out.close();

                        // Only HTTP 200 is read; any other code opens no dialog.
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream inputStream = conn.getInputStream();
                            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                            StringBuffer sb = new StringBuffer();
                            String s = "";
                            while ((s = br.readLine()) != null) {
                                sb.append(s);
                            }
                            br.close();
                            String result = sb.toString();
                            if (!TextUtils.isEmpty(result)) {
                                try {
                                    JSONObject dataJSONObject;
                                    JSONObject jsonObject = new JSONObject(result);
                                    // The reply must hold a "data" object; without one
                                    // JSONException is caught, and no dialog opens. Its "content"
                                    // is passed to the dialog under the key "message".
                                    dataJSONObject = jsonObject.getJSONObject("data");
                                    String title = "";
                                    String msg = "";
                                    String href = "";
                                    String mode = "";
                                    String id = "";
                                    Bundle bundleDialogParam = new Bundle();
                                    if (dataJSONObject.has("href")) {
                                        href = dataJSONObject.getString("href");
                                        bundleDialogParam.putString("href", href);
                                    }
                                    if (dataJSONObject.has("title")) {
                                        title = dataJSONObject.getString("title");
                                        bundleDialogParam.putString("title", title);
                                    }
                                    if (dataJSONObject.has("content")) {
                                        msg = dataJSONObject.getString("content");
                                        bundleDialogParam.putString("message", msg);
                                    }
                                    if (dataJSONObject.has("mode")) {
                                        mode = dataJSONObject.getString("mode");
                                    }

                                    if (dataJSONObject.has("id")) {
                                        id = dataJSONObject.getString("id");
                                    }
                                    // Mode "1" shows a notice once per id, using the flag key
                                    // "firstShowNotice" + id, e.g. id "42" gives
                                    // "firstShowNotice42". alreadyShown is true once that id has
                                    // been shown. Any other mode shows the notice every time.
                                    if ("1".equals(mode)) {
                                        boolean alreadyShown = "true".equals(AppConfig.getConfig("firstShowNotice" + id));
                                        if (!alreadyShown) {
                                            AppConfig.setConfig("firstShowNotice" + id, "true");
                                            GmuManager.getInstance().openGmu(GMUActivity.this, "gmu://dialog", null, bundleDialogParam);
                                        }
                                    } else {
                                        GmuManager.getInstance().openGmu(GMUActivity.this, "gmu://dialog", null, bundleDialogParam);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Reached only when no exception was thrown above; every error is printed
                        // and the thread ends.
                        conn.disconnect();

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }


    /*-------------------------------跳转页面------------------------------*/
    private void openJumpPage(@Nullable String jumpUrl) {
        SharedPreferences sharedPreferences = getSharedPreferences("gmu", Context.MODE_PRIVATE);
        if (TextUtils.isEmpty(jumpUrl)) {
            if (null != sharedPreferences) {
                jumpUrl = sharedPreferences.getString("jumpto", "");
                if (!TextUtils.isEmpty(jumpUrl)) {
                    //检查tabbar上是否有jumpto 页面
                    for (int i = 0; i < mMenusLength; i++) {
                        // A url that is already a tab selects that tab, clears "jumpto" and
                        // returns early.
                        if (jumpUrl.equals(mGmuBundles[i].getString("bundle_key_gmu_url"))) {
                            getTabBarGroup().setChecked(i);
                            sharedPreferences.edit().putString("jumpto", "").apply();
                            return;
                        }
                    }

                    GmuManager.getInstance().openGmu(this, jumpUrl);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("jumpto", "");
                    editor.apply();
                }
            }
        } else {
            // An explicit url that matches a tab returns before "jumpto" is cleared, leaving any
            // saved jump for the next focus gain.
            if (!TextUtils.isEmpty(jumpUrl)) {
                //检查tabbar上是否有jumpto 页面
                for (int i = 0; i < mMenusLength; i++) {
                    if (jumpUrl.equals(mGmuBundles[i].getString("bundle_key_gmu_url"))) {
                        getTabBarGroup().setChecked(i);
                        return;
                    }
                }

                GmuManager.getInstance().openGmu(this, jumpUrl);
            }
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("jumpto", "");
        editor.apply();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // First focus without an ad page and with preloading enabled: tabs 1 and up are loaded
            // into the content container and then hidden. Tab 0 is skipped because it is the one
            // opened at startup.
            if (!hasAdPage && isFirstRun && mNeedPreLoad) {
                for (int i = 1; i < mMenusLength; i++) {
                    String title = mGmuBundles[i].getString("bundle_key_gmu_title");
                    // Must match the page id built in beforeTabChange and onInitPage: class name,
                    // ".", title, index, e.g. "com.wellebex.frameworkgmu.GMUActivity.Home2".
                    // Otherwise the preloaded page is not found when its tab is selected.
                    String pageId = this.getClass().getName() + "." + title + i;
                    String url = mGmuBundles[i].getString("bundle_key_gmu_url");

                    JSONObject extParam = new JSONObject();
                    try {
                        extParam.put("pageid", pageId);
                        extParam.put("containerId", mLayout.getContent().getId());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Works on a copy so the cache flag for preloading does not change the tab's
                    // stored bundle.
                    Bundle bundle = new Bundle(mGmuBundles[i]);
                    bundle.putBoolean("bundle_key_need_cache", true);

                    GmuManager.getInstance().preLoadGmuPage(this, url, extParam, bundle);

                }


                //预加载的页面先隐藏
                for (int i = 1; i < mMenusLength; i++) {
                    String title = mGmuBundles[i].getString("bundle_key_gmu_title");
                    String pageId = this.getClass().getName() + "." + title + i;
                    Object obj = HybridCore.getInstance().getPageManager().getPage(pageId);
                    if (obj == HybridCore.getInstance().getPageManager().getCurrentPage()) {
                        continue; // the tab that selectIndex names stays shown
                    }
                    // Each hide transaction is committed allowing state loss and executed at once,
                    // so a preloaded page is hidden before the next is handled.
                    Fragment fragment = (Fragment) obj;
                    FragmentManager manager = getFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.hide(fragment);
                    transaction.commitAllowingStateLoss();
                    manager.executePendingTransactions();
                }

                // With preloading, the pending tab switch waits until the pages above exist, then
                // the value is set to "null" so it runs once.
                if (mNeedPreLoad) { //如果配置预加载，需要在onWindowFocusChanged延后加载数据
                    if (!TextUtils.isEmpty(AppConfig.getConfig("switchTabIndex"))
                            && !"null".equals(AppConfig.getConfig("switchTabIndex"))) {
                        try {
                            switchTab(Integer.parseInt(AppConfig.getConfig("switchTabIndex")));
                            AppConfig.setConfig("switchTabIndex", "null");
                        } catch (Exception e) {
                        }
                    }
                }
                // Both flags are cleared so preloading happens only on the first focus.
                isFirstRun = false;
                mNeedPreLoad = false;
            } else if (hasAdPage) {
                hasAdPage = false;
                isFirstRun = false;
            }

            //打开待跳转的页面
            openJumpPage(null);
        }
    }


    /*---------------------------overlay的View------------------------------------*/
    /**
     * 页面正常加载后，延迟删除overlay
     */
    private void delayDismissOverlayView() {
        // Acts only while the overlay window is shown; the 500 ms delay gives the loaded page time
        // to appear before the splash is removed.
        if (windowManager != null && mOverlayView != null && mOverlayView.getVisibility() == View.VISIBLE) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissOverlayView();
                }
            }, 500);
        }
    }

    /**
     * Adds mOverlayView as a window at the top-left corner, as wide as the screen and reaching the
     * bottom of the visible frame. For example, a frame top of 72 and height of 2200 gives 2272
     * px. On zero-bezel devices the header's layout height is added as well.
     */
    public void showViews(Context context) {
        windowManager = ((WindowManager) context.getSystemService(WINDOW_SERVICE));
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        View decorView = getWindow().getDecorView();
        params.width = getResources().getDisplayMetrics().widthPixels;
        Rect outRect = new Rect();
        decorView.getWindowVisibleDisplayFrame(outRect);
        params.height = outRect.height() + outRect.top;
        if (BaseTool.isZeroBezel(GMUActivity.this)) {
            params.height = outRect.height() + outRect.top + getHeader().getLayoutParams().height;
        }

        params.x = 0;
        params.y = 0;
        // mOverlayView must already exist; onSetContentView creates it just before calling this.
        windowManager.addView(mOverlayView, params);
    }

    public void hideViews() {
        if (windowManager != null && mOverlayView != null && mOverlayView.getVisibility() == View.VISIBLE) {
            // Removal needs the same WindowManager that added the view in showViews.
            windowManager.removeView(mOverlayView);
            mOverlayView = null;
        }
    }

    /**
     * 重写finish，添加关闭长链接的动作
     */
    @Override
    public void finish() {
        if (mPushManager != null && !mPushManager.isStop()) { //需要结束push Service
            mPushManager.stopPushService();
            mCheckPushStatusHandler.sendEmptyMessage(1);
        } else {
            super.finish();
            if (smsReceiver != null) {
                // Undoes the registration made in registerSmsReceiver.
                unregisterReceiver(smsReceiver);
            }
        }
    }

    /**
     * 轮循 每200毫秒循环判断push Service是否关闭
     */
    Handler mCheckPushStatusHandler = new Handler() {
        // dispatchMessage runs for every message sent to this handler; the first check happens as
        // soon as finish sends message 1.
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            //判断push Service是否已经关闭，已经关闭则关闭activity，否则继续轮询
            if (mPushManager == null || mPushManager.isStop()) {
                // Clearing the manager makes the next finish call skip the stop branch.
                mPushManager = null;
                finish();
            } else {
                sendEmptyMessageDelayed(1, 200);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes registerTabBarBadgeReceiver, which runs on the first onResume only.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tabBarBadgeBroadcastReceiver);
    }


    /**
     * Listens on the local broadcast manager only, so just broadcasts sent through
     * LocalBroadcastManager inside the app reach the badge receiver.
     */
    private void registerTabBarBadgeReceiver() {
        if (null == tabBarBadgeBroadcastReceiver) {
            tabBarBadgeBroadcastReceiver = new TabBarBadgeBroadcastReceiver();
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.wellebex.add_tabbarBadge");
        intentFilter.addAction("com.wellebex.remove_tabbarBadge");
        LocalBroadcastManager.getInstance(this).registerReceiver(tabBarBadgeBroadcastReceiver, intentFilter);
    }


    /**
     * Shows or hides the badge of the tab given by the "tabIndex" extra, which defaults to 0. A
     * non-empty "bageValue" is shown as white text on red. An empty value shows a small dot whose
     * "0" text is drawn in the same red as its background. An index with no tab bar child matches
     * neither branch, and nothing happens.
     */
    public class TabBarBadgeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int tabIndex = intent.getIntExtra("tabIndex", 0);
            String bageValue = intent.getStringExtra("bageValue");


            //如果是二级菜单，先获取到目标父菜单的view，然后拿到子Tabbar菜单
            View v = tabBar.getChildAt(tabIndex);

            if (v instanceof FrameLayout) { //二级Tabbar
                // A second-level tab already holds its badge as the FrameLayout's second child;
                // adding reuses that view.
                BadgeRedView targetBadgeRedView = (BadgeRedView) ((FrameLayout) v).getChildAt(1);
                if (action.equalsIgnoreCase("com.wellebex.add_tabbarBadge")) {
                    mRedPointView[tabIndex] = targetBadgeRedView;
                    if (!TextUtils.isEmpty(bageValue)) {
                        mRedPointView[tabIndex].setText(bageValue);
                        mRedPointView[tabIndex].setTextColor(Color.parseColor("#ffffff"));
                        mRedPointView[tabIndex].setRedPointTextSize(9);
                        mRedPointView[tabIndex].setRedPointPadding(5, 1, 5, 1);
                        mRedPointView[tabIndex].setBackground(9, Color.parseColor("#d3321b"));
                    } else {
                        mRedPointView[tabIndex].setText("0");
                        mRedPointView[tabIndex].setRedPointTextSize(5);
                        mRedPointView[tabIndex].setTextColor(Color.parseColor("#d3321b"));
                        mRedPointView[tabIndex].setRedPointPadding(3, 1, 3, 1);
                        mRedPointView[tabIndex].setBackground(5, Color.parseColor("#d3321b"));
                    }
                    mRedPointView[tabIndex].setVisibility(View.VISIBLE);
                } else if (action.equalsIgnoreCase("com.wellebex.remove_tabbarBadge")) {
                    if (mRedPointView[tabIndex] != null) {
                        mRedPointView[tabIndex].setVisibility(View.GONE);
                    }
                }
            } else if (v instanceof TabBarButton) { //一级Tabbar
                TabBarButton tabBtn = (TabBarButton) v;
                if (action.equalsIgnoreCase("com.wellebex.add_tabbarBadge")) {

                    // A first-level tab gets a new badge on every add; removal hides the one
                    // stored last for that index.
                    mRedPointView[tabIndex] = new BadgeRedView(GMUActivity.this.getActivity());

                    // Index 1 of the compound drawables is the top drawable, the icon that
                    // updateTabBarSelection sets.
                    Drawable drawable = tabBtn.getCompoundDrawables()[1]; //如果有icon则向右移动
                    //如果是一级Menu
                    if (null != drawable) {
                        int drawableWidth = drawable.getIntrinsicWidth();
                        mRedPointView[tabIndex].setBadgeGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                        // The badge sits top-center, pushed right by half the icon width plus 5,
                        // for example 75 px gives a left margin of 42.
                        mRedPointView[tabIndex].setBadgeMargin(drawableWidth / 2 + 5, 0, 0, 0);
                    } else { //否则，如果是普通Menu，通过获取Menu字符宽带，以及个数，动态调整其margin
                        TextPaint tp = tabBtn.getPaint();
                        Rect rect = new Rect();
                        tp.getTextBounds(tabBtn.getText().toString(), 0, tabBtn.getText().toString().length(), rect);
                        int width = rect.width();
                        int height = rect.height();
                        // Without an icon the badge is placed by the title length. For example, a
                        // two-character title 60 px wide and 20 px high is centered with a left
                        // margin of 15 and a bottom margin of 5. Titles longer than three
                        // characters are pinned to the right edge instead.
                        if (tabBtn.getText().toString().length() > 3) {  //tab中的字符多于3个，右移

                            mRedPointView[tabIndex].setBadgeGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                            mRedPointView[tabIndex].setBadgeMargin(0, 0, 0, height / 4);
                        } else if (tabBtn.getText().toString().length() == 3) { //3个字，偏左移动
                            mRedPointView[tabIndex].setBadgeGravity(Gravity.CENTER);
                            mRedPointView[tabIndex].setBadgeMargin(width / 4 - 5, 0, 0, height / 4);
                        } else if (tabBtn.getText().toString().length() == 2) {   //2个字，中间
                            mRedPointView[tabIndex].setBadgeGravity(Gravity.CENTER);
                            mRedPointView[tabIndex].setBadgeMargin(width / 4, 0, 0, height / 4);
                        } else {  //1个字，右移
                            mRedPointView[tabIndex].setBadgeGravity(Gravity.CENTER);
                            mRedPointView[tabIndex].setBadgeMargin(width / 4 + 5, 0, 0, height / 4);
                        }
                    }
                    // setTargetView attaches the new badge to the button; until then the margins
                    // above have no effect on screen.
                    mRedPointView[tabIndex].setTargetView(tabBtn);

                    if (!TextUtils.isEmpty(bageValue)) {
                        mRedPointView[tabIndex].setText(bageValue);
                        mRedPointView[tabIndex].setRedPointTextSize(9);
                        mRedPointView[tabIndex].setRedPointPadding(5, 1, 5, 1);
                        mRedPointView[tabIndex].setBackground(9, Color.parseColor("#d3321b"));
                        mRedPointView[tabIndex].setTextColor(Color.parseColor("#ffffff"));
                    } else {
                        mRedPointView[tabIndex].setText("0");
                        mRedPointView[tabIndex].setRedPointTextSize(5);
                        mRedPointView[tabIndex].setTextColor(Color.parseColor("#d3321b"));
                        mRedPointView[tabIndex].setRedPointPadding(3, 1, 3, 1);
                        mRedPointView[tabIndex].setBackground(5, Color.parseColor("#d3321b"));

                    }
                    mRedPointView[tabIndex].setVisibility(View.VISIBLE);
                } else if (action.equalsIgnoreCase("com.wellebex.remove_tabbarBadge")) {
                    if (mRedPointView[tabIndex] != null) {
                        mRedPointView[tabIndex].setVisibility(View.GONE);
                    }
                }
            }
        }
    }

}
