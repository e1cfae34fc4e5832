package com.wellebex.jsnative.extend.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Picture;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.hybrid.manager.HybridCore;
import com.wellebex.hybrid.page.BaseActivity;
import com.wellebex.hybrid.widget.TabBarGroup;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.component.WXWeb;
import com.taobao.weex.ui.view.IWebView;
import com.taobao.weex.ui.view.WXWebView;
import com.taobao.weex.utils.WXUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WXWebEx extends WXWeb {
    private View mView;
    /**
     * Both visibilities are captured once, when the host view is created, and read back by
     * onHideCustomView.
     */
    private int statusBarVisibility;
    private int titleBarVisibility;
    private boolean isJumpGmu = false;
    /**
     * Set on the first page finish and never cleared; until then height changes are tracked but
     * not reported.
     */
    private boolean isFinished = false;
    public WXWebEx(WXSDKInstance instance, WXDomObject node, WXVContainer parent, boolean isLazy) {
        super(instance, node, parent, isLazy);
    }

    @Override
    protected View initComponentHostView(@NonNull Context context) {
        mView = super.initComponentHostView(context);
        HybridCore.getInstance().getPageManager().getCurrentActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        WebView webView = ((WXWebView)mWebView).getCurrentWebView();
        // The resulting string looks like "<default UA> dev/<model> sys/android sysv/<release>
        // did/<uuid> fwv/1.0.0 rt/1080*1920 (LightOS/Web)", where rt is the current activity's
        // display width*height.
        StringBuffer ua = new StringBuffer(webView.getSettings().getUserAgentString());
        ua.append(" dev/"+ android.os.Build.MODEL);
        ua.append(" sys/android");
        ua.append(" sysv/"+android.os.Build.VERSION.RELEASE);
        ua.append(" did/"+ AppConfig.getDeviceUUID());
        ua.append(" fwv/1.0.0");
        ua.append(" rt/"+ HybridCore.getInstance().getPageManager().getCurrentActivity().getWindowManager().getDefaultDisplay().getWidth()+ "*"+ HybridCore.getInstance().getPageManager().getCurrentActivity().getWindowManager().getDefaultDisplay().getHeight());
        ua.append(" (LightOS/Web)");
        webView.setWebChromeClient(new comnonChromeClient());
        WebSettings settings = webView.getSettings();
        settings.setUserAgentString(ua.toString());
        //重载shouldOverrideUrlLoading
        ((WXWebView)mWebView).setOnShouldOverrideUrlListener(new IWebView.OnShouldOverrideUrlLoadingListener() {
            @Override
            public void onOverrideUrlLoading(WebView view, String url) {

                // When the script listens for "shouldstartload", the decision is left to it, and
                // it can call the exported shouldOverrideUrl itself; otherwise the URL is handled
                // natively as an override.
                if(getDomObject().getEvents().contains("shouldstartload")){
                    Map<String,Object> params = new HashMap<>();
                    params.put("url",url);
                    params.put("ref",getRef());
                    fireEvent("shouldstartload",params);
                }else{
                    shouldOverrideUrl(url,true);
                }
            }
        });
        // Each page event is fired only when the script has registered for it, so building the
        // payload costs nothing otherwise.
        mWebView.setOnPageListener(new IWebView.OnPageListener() {
            @Override
            public void onReceivedTitle(String title) {
                if(getDomObject().getEvents().contains("receivedtitle")){
                    Map<String, Object> jsonObject = new HashMap<>();
                    jsonObject.put("title",title);
                    fireEvent("receivedtitle",jsonObject);
                }
            }

            @Override
            public void onPageStart(String url) {
                if(getDomObject().getEvents().contains("pagestart")) {
                    Map<String, Object> pagestartObject = new HashMap<>();
                    pagestartObject.put("url", url);
                    fireEvent("pagestart", pagestartObject);

                }
            }

            @Override
            public void onPageFinish(String url, boolean canGoBack, boolean canGoForward) {
                if(getDomObject().getEvents().contains("pagefinish")) {
                    Map<String, Object> pagefinishObject = new HashMap<>();
                    pagefinishObject.put("url", url);
                    pagefinishObject.put("canGoBack",canGoBack);
                    pagefinishObject.put("canGoForward",canGoForward);
                    fireEvent("pagefinish", pagefinishObject);


                }
                // Set outside the event check, so height reporting starts after the first finish
                // even when no "pagefinish" listener exists.
                isFinished = true;
            }
        });
        // Must run after super.initComponentHostView has created mView, because the listener reads
        // the WebView from mView's first child.
        setPictureListener();
        // The current activity is assumed to be a BaseActivity here; any other type throws
        // ClassCastException.
        statusBarVisibility = ((BaseActivity) HybridCore.getInstance().getPageManager().getCurrentActivity()).getBaseLayout().getStatusbarContent().getVisibility();
        titleBarVisibility=((BaseActivity) HybridCore.getInstance().getPageManager().getCurrentActivity()).getHeader().getVisibility();
        return mView;
    }

    /**
     * MATCH_DEFAULT_ONLY limits the match to activities with CATEGORY_DEFAULT, which are the ones
     * an implicit startActivity can launch.
     */
    public boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list =packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }


    @Override
    protected boolean setProperty(String key, Object param) {
        // Keys are matched case-insensitively, so "openInNewPage" and "openinnewpage" both set
        // isJumpGmu; a value that cannot be read as a boolean gives false.
        switch (key.toLowerCase()){
            case "openinnewpage":
                isJumpGmu = WXUtils.getBoolean(param,false);
                return true;
            default:
                return super.setProperty(key, param);
        }
    }

    /**
     * Replaces the host view's layout params with wrap-content width and a height of h pixels.
     */
    private  void  changeHeight(int h){
        FrameLayout.LayoutParams pLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, h);
        mView.setLayoutParams(pLayoutParams);
    }
    private void setPictureListener() {
        // Assumes the host view is a FrameLayout whose first child is the WebView.
        WebView  webView =((WebView)((FrameLayout)mView).getChildAt(0));
        webView.setPictureListener(new WebView.PictureListener() {
            // Starts at 0, so a content height of 0 is never treated as a change.
            int previousHeight;
            @Override
            public void onNewPicture(WebView view,Picture picture) {
                final int height = view.getContentHeight();
                if (previousHeight != height) {
                    previousHeight = height;
                    Context context = getContext();
                    WindowManager wm=((Activity)context).getWindowManager();
                    Display display = wm.getDefaultDisplay();
                    int w=display.getWidth();
                    int h=(int)(height * getContext().getResources().getDisplayMetrics().density);
                    // Converts content height to units of a 750-wide screen: 1000 CSS px at
                    // density 3.0 gives h = 3000, and on a 1080-pixel-wide display 3000*750/1080
                    // truncates to 2083.
                    int jsNativeHeight = h*750/w;
                    Log.d("WXWebEx", "onNewPicture jsNative height="+jsNativeHeight);
                    // A change seen before the first page finish still updates previousHeight, so
                    // that height is only reported after it changes again.
                    if(isFinished){
                        Map<String, Object> jsonObject = new HashMap<>();
                        jsonObject.put("height",jsNativeHeight);
                        fireEvent("changeheight", jsonObject);
                    }
                }
            }
        });
    }

    @JSMethod
    public void shouldOverrideUrl(String url, boolean shouldoverride) {
        // Every exception thrown while routing is caught and printed, so a malformed URL only
        // stops its own handling.
        try {
            if (shouldoverride) {
                if (url.startsWith("android://")) {
                    int lastSlash = url.lastIndexOf("/");
                    Integer.parseInt(url.substring(lastSlash + 1, url.length()));
                } else if (url.startsWith("androidnews://")) {
                    int position = url.indexOf("/");
                    StringBuilder sb = new StringBuilder();
                    sb.append(url.substring(position + 2, url.length()));
                    String startPage = null;
                    if (sb.substring(sb.indexOf("/") - 1, sb.indexOf("/")).equals(":")) {
                        startPage = url.substring(position + 2, url.length());
                    } else {
                        int prefixLength = sb.indexOf("/");
                        int length = sb.toString().length();
                        startPage = sb.substring(0, prefixLength) + ":" + sb.substring(prefixLength, length);
                    }



                    JSONObject jsonObject =new JSONObject();
                    jsonObject.put("startPage",startPage);
                    GmuManager.getInstance().openGmu(getContext(),"gmu://web",jsonObject,null);
                }else if(isJumpGmu){
                    JSONObject jsonObject =new JSONObject();
                    jsonObject.put("startPage",url);
                    GmuManager.getInstance().openGmu(getContext(),"gmu://web",jsonObject,null);
                }else if (url.startsWith("http") || url.startsWith("gap") || url.startsWith("file")) {
                    mWebView.loadUrl(url);
                } else {
                    try {
                        Uri contentUri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, contentUri);
                        // When no activity can handle the URI, the click is ignored silently.
                        if(isIntentAvailable(getContext(),intent)){
                            getContext().startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Shows page progress, forwards titles, and swaps the component for a full-screen custom view
     * in landscape, undoing this in onHideCustomView.
     */
    public class comnonChromeClient extends WebChromeClient {
        private View mCustomView;
        private WebChromeClient.CustomViewCallback mCustomViewCallback;
        private int width;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The WebView stays INVISIBLE until loading reaches 100, so partly rendered pages are
            // not shown.
            if (mWebView != null){
                ((WXWebView) mWebView).getCurrentWebView().setVisibility((newProgress == 100) ? View.VISIBLE : View.INVISIBLE);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Forwards through the page listener so the "receivedtitle" event fires; it sends
            // view.getTitle() rather than the title argument.
            if(((WXWebView)mWebView).getOnPageListener() != null){
                ((WXWebView)mWebView).getOnPageListener().onReceivedTitle(view.getTitle());
            }

        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second custom view is refused at once through its callback while one is already
            // showing.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            mCustomView = view;
            // The root view's width is saved so that onHideCustomView can restore it.
            width = getInstance().getRootView().getLayoutParams().width;
            mCustomView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            ViewGroup rootView = (ViewGroup) getInstance().getContainerView();
            // removeAllViews takes the Weex root view out of the container; onHideCustomView adds
            // it back.
            rootView.removeAllViews();
            rootView.addView(mCustomView);
            mCustomViewCallback = callback;

            ((PageBaseActivity)HybridCore.getInstance().getPageManager().getCurrentActivity()).setImmersiveMode(true);
            ((PageBaseActivity)HybridCore.getInstance().getPageManager().getCurrentActivity()).getHeader().setVisibility(View.GONE);
            ((PageBaseActivity)HybridCore.getInstance().getPageManager().getCurrentActivity()).getBaseLayout().getfillEmptyPostionView().setVisibility(View.GONE);
            // The tab bar is hidden only when the activity's simple class name is "GMUActivity",
            // and its getter is reached by reflection; failures are printed.
            if(HybridCore.getInstance().getPageManager().getCurrentActivity().getClass().getSimpleName().equals("GMUActivity")){
                try {
                    Method method =HybridCore.getInstance().getPageManager().getCurrentActivity().getClass().getMethod("getTabBarGroup");
                    TabBarGroup tabBarGroup = (TabBarGroup)method.invoke(HybridCore.getInstance().getPageManager().getCurrentActivity());
                    tabBarGroup.setVisibility(View.GONE);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }


            HybridCore.getInstance().getPageManager().getCurrentActivity().setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        }


        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // Runs only while a custom view is showing; a second call after it is cleared does
            // nothing.
            if (mCustomView != null) {
                mCustomView.setVisibility(View.GONE);
                ViewGroup rootView = (ViewGroup) getInstance().getContainerView();
                rootView.removeView(mCustomView);
                rootView.addView(getInstance().getRootView());
                ViewGroup.LayoutParams params =getInstance().getRootView().getLayoutParams();
                params.width = width;
                getInstance().getRootView().setLayoutParams(params);
                mCustomViewCallback.onCustomViewHidden();
                mCustomView = null;

                // Immersive mode is turned off again only if the status bar was visible when the
                // component was created.
                if(statusBarVisibility==View.VISIBLE){
                    ((PageBaseActivity)HybridCore.getInstance().getPageManager().getCurrentActivity()).setImmersiveMode(false);
                }
                ((PageBaseActivity)HybridCore.getInstance().getPageManager().getCurrentActivity()).getHeader().setVisibility(titleBarVisibility);
                ((PageBaseActivity)HybridCore.getInstance().getPageManager().getCurrentActivity()).getBaseLayout().getfillEmptyPostionView().setVisibility(titleBarVisibility);
                try {
                    Method method =HybridCore.getInstance().getPageManager().getCurrentActivity().getClass().getMethod("getTabBarGroup");
                    TabBarGroup tabgroup = (TabBarGroup)method.invoke(HybridCore.getInstance().getPageManager().getCurrentActivity());
                   // The tab bar is shown again only when it has more than one child; this
                   // reflection step runs for any activity class, and failures are printed.
                   if(tabgroup.getChildCount()>1){
                       tabgroup.setVisibility(View.VISIBLE);
                   }
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Orientation is always set to portrait here, not to the orientation in use before
                // the custom view opened.
                HybridCore.getInstance().getPageManager().getCurrentActivity().setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

    }

}
