package com.wellebex.logingmu;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.UserManager;
import com.wellebex.gmubase.widget.CommonWebFragment;
import com.wellebex.gmubase.widget.NavigationFragment;
import com.wellebex.hybrid.manager.PageManager;
import com.wellebex.webgmu.WebGMUFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginWebGmuFragment extends WebGMUFragment
{
	
	private static boolean isMenuFragment = false;
	
	/**
	 * Chosen by the ordinal in the integer "callbackMode" input param: 0 opens in this web view, 1
	 * loads in the previous page's web view, 2 replaces the previous page's location.
	 */
	enum CallbackMode
	{
		CallbackOpenInNewWebView,
		CallbackOpenInPrevWebView,
		CallbackReplaceHrefInPrevWebView
	}
	
	/**
	 * Null means no callback was given, so onLoginSuccess only goes back or finishes.
	 */
	private String callbackUrl    = null;
	private CallbackMode callbackMode = CallbackMode.CallbackOpenInNewWebView;
	
	/**
	 * True only when config mustForcedToLogin is true; it hides the back button on the first page
	 * and routes back presses through onBackButtonClicked's exit logic.
	 */
	private Boolean mCanNotBack = false;
	
	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		if(mGmuConfig != null && mInputParam != null)
		{
			try
			{
				String loginUrl = null;
				// Input params take precedence over config when both contain loginUrl.
				if(mGmuConfig.getInputParams()!= null && mGmuConfig.getInputParams().has("loginUrl") ){
					loginUrl = mGmuConfig.getInputParams().getString("loginUrl");
				}else if(mGmuConfig.getConfig()!= null && mGmuConfig.getConfig().has("loginUrl"))
				{
					loginUrl = mGmuConfig.getConfig().getString("loginUrl");	
				}
				mInputParam.remove("loginUrl");
				
				if(!TextUtils.isEmpty(loginUrl)){
					// The native branch reads mustForcedToLogin here because it returns before the
					// common read further down.
					if(loginUrl.startsWith("gmu://jsnative"))
					{
						JSONObject config = mGmuConfig.getConfig();
						if(config != null && config.has("mustForcedToLogin"))
						{
							try
							{
								mCanNotBack = config.getBoolean("mustForcedToLogin");
							}catch (JSONException e)
							{
								e.printStackTrace();
							}
						}						
						//为原生
						Bundle extraParam = new Bundle();
						 
						// The target fields from the fragment arguments are copied into the extras
						// so the native login page gets the same target that onLoginSuccess would
						// open.
						Bundle targetBundle = getArguments();
						String targetGmuName = targetBundle.getString("targetGmuName");
						extraParam.putBoolean("mCanNotBack", mCanNotBack);

						if(!TextUtils.isEmpty(targetGmuName))
						{
							String targetPageId = targetBundle.getString("targetPageId");
							Bundle targetArguments = targetBundle.getBundle("targetArguments");
							String targetExtraParamsStr = targetBundle.getString("targetExtraParams");
							if(targetExtraParamsStr != null){
								extraParam.putString("targetExtraParams", targetExtraParamsStr);
							}
							if(targetGmuName != null){
								extraParam.putString("targetGmuName", targetGmuName);
							}
							if(targetPageId != null){
								extraParam.putString("targetPageId", targetPageId);
							}
							if(targetArguments != null)
							{
								extraParam.putBundle("targetArguments", targetArguments);
							}
						}
						GmuManager.getInstance().openGmu(getActivity(), loginUrl, null, extraParam);
						// The host activity is finished at once, but a view must still be
						// returned, so the superclass's view is used.
						getActivity().finish();
						return super.onCreateContentView(inflater, container, savedInstanceState);
					}
					
					Uri.Builder builder = Uri.parse(loginUrl).buildUpon();
					builder.appendQueryParameter("device_uid", AppConfig.getDeviceUUID());
					
					loginUrl = builder.toString();
					
				}
				if(mInputParam.has("callbackMode"))
				{
					try
					{
						callbackMode = CallbackMode.values()[mInputParam.getInt("callbackMode")];
					}catch (JSONException e)
					{
						e.printStackTrace();
					}
					mInputParam.remove("callbackMode");
				}
				if(mInputParam.has("callback"))
				{
					try
					{
						callbackUrl = mInputParam.getString("callback");
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					mInputParam.remove("callback");
				}
				mInputParam.put("startPage", loginUrl);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		// This runs on the web path and also when mInputParam is null, so mCanNotBack is set
		// whenever config is present.
		if(mGmuConfig != null)
		{
			JSONObject config = mGmuConfig.getConfig();
			if(config != null && config.has("mustForcedToLogin"))
			{
				try
				{
					mCanNotBack = config.getBoolean("mustForcedToLogin");
				}catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
		return super.onCreateContentView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Hides the back button on resume if login is forced and there is no web history to return
		// to.
		if(mCanNotBack && (mWebView == null || !mWebView.canGoBack()))
		{
			getHeader().getBackBtn().setVisibility(View.GONE);
		}
		
	}
	
	@Override
	public Object onMessage(String message, Object obj)
	{
        // The login message starts onLoginSuccess before the superclass handles the same message.
        if(UserManager.USER_LOGIN_MESSAGE.equals(message))
        {
        	onLoginSuccess();
        }
		Object ret = super.onMessage(message, obj);
		// On a forced login, each page finish shows or hides the back button by web history, so
		// the first page never offers a way out.
		if(mCanNotBack)
		{
			if("onPageFinished".equals(message))
			{
				if(getHeader() != null)
				{
					if(mWebView != null && mWebView.canGoBack())
					{
						getHeader().getBackBtn().setVisibility(View.VISIBLE);
					}
					else
					{
						getHeader().getBackBtn().setVisibility(View.GONE);	
					}
				}
			}
			else if("onSinglePageFinished".equals(message))
			{
				if(getHeader() != null)
				{
					if(mWebView != null && mWebView.canGoBack())
					{
						getHeader().getBackBtn().setVisibility(View.VISIBLE);
					}
					else
					{
						getHeader().getBackBtn().setVisibility(View.GONE);	
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Finds the page below this one, then either opens the stored target module and notifies that
	 * page, or applies callbackUrl.
	 */
	private void onLoginSuccess()
	{
		Bundle bundle = getArguments();
		Object  previousPage =null;
		
		// Scans the page stack from the second page from the top downwards and skips this page.
		// With 3 pages it checks index 1, then index 0; with fewer than 2 pages nothing is found
		// and previousPage stays null.
		for(int i= PageManager.getInstance().getPageCount()-2;i>=0;i--){
			Object page = PageManager.getInstance().getPageAt(i);
			boolean isFragment = page instanceof Fragment;

			if(isFragment || (page instanceof Activity && page!=PageManager.getInstance().getCurrentActivity()) ){
				previousPage = page;
				break;
			}
		}
		String targetGmuName = bundle.getString("targetGmuName");
		if(!TextUtils.isEmpty(targetGmuName))
		{
			String targetPageId          = bundle.getString("targetPageId");
			Bundle targetArguments       = bundle.getBundle("targetArguments");
			JSONObject targetExtraParams = null;
			String targetExtraParamsStr  = bundle.getString("targetExtraParams");
			if(!TextUtils.isEmpty(targetExtraParamsStr)){
            try
			{
				targetExtraParams = new JSONObject(targetExtraParamsStr);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			}
			if(targetExtraParams == null)
			{
				targetExtraParams = new JSONObject();
			}
			try
			{
				// Marks the target's extra params as coming from this login page.
				targetExtraParams.put("isFromLoginWebPage", true);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			// The target is reopened only while the stack has at most 2 pages, or at most 4 in
			// preview mode; otherwise only the previous page is notified.
			if( GmuManager.getInstance().getPreviewStatus() ){
				if( PageManager.getInstance().getPageCount() <= 2 + 2 + 0 ){
					GmuManager.getInstance().openGmu(getActivity(), targetGmuName, targetPageId, targetExtraParams,targetArguments);
				}
			}else
			{
				if(PageManager.getInstance().getPageCount()<=2)
				{
					GmuManager.getInstance().openGmu(getActivity(), targetGmuName, targetPageId, targetExtraParams,targetArguments);
				}
			}
			getActivity().finish();

			// The previous page gets "onLoginSuccess" through the navigation fragment, through the
			// fragment's GMUActivity, or as a GMUActivity itself.
			if( previousPage instanceof Fragment){
				if( previousPage instanceof NavigationFragment){
					((NavigationFragment)previousPage).onMessage("onLoginSuccess",null);
				}else if( ((Fragment)previousPage).getActivity() instanceof GMUActivity){
					((GMUActivity) ((Fragment) previousPage).getActivity()).onMessage("onLoginSuccess", null);
				}
			}else if( previousPage instanceof GMUActivity){
				((GMUActivity)previousPage).onMessage("onLoginSuccess", null);
			}
			
		}
		else
		{
			// Without a callback, a web page below is returned to through the page manager;
			// otherwise the activity is finished.
			if(callbackUrl == null)
			{
				if(previousPage instanceof CommonWebFragment){
					PageManager.getInstance().back();
				}else
				{
					getActivity().finish();	
				}
			}
			else
			{
				// Placeholders in the callback are filled in by GmuManager before any mode uses
				// it.
				callbackUrl = GmuManager.getInstance().replaceParamsForString(callbackUrl);
				switch (callbackMode)
				{
				case CallbackOpenInNewWebView:
					// JSONObject.quote makes a quoted, escaped JavaScript string, e.g. a"b becomes
					// "a\"b", so the URL cannot break out of the replace() call.
					getWebView().loadUrl("javascript:window.location.replace("+JSONObject.quote(callbackUrl)+")");
					break;
				case CallbackOpenInPrevWebView:
					
					if(previousPage instanceof CommonWebFragment)
					{
						((CommonWebFragment)previousPage).getWebView().loadUrl(callbackUrl);
					}else if(previousPage instanceof NavigationFragment){
						Fragment currentFragment=((NavigationFragment)previousPage).getCurrentFragment();
						if(currentFragment instanceof WebGMUFragment ){
							((WebGMUFragment) currentFragment).getWebView().loadUrl(callbackUrl);
						}
						
					}
					// Pops this page after the previous page's web view was told to load the
					// callback.
					PageManager.getInstance().back();
					break;
				case CallbackReplaceHrefInPrevWebView:
					// Only http(s) callbacks are put into the previous web view; any other scheme
					// is opened as a module in place of this activity.
					if(callbackUrl.startsWith("http"))
					{
						if(previousPage instanceof CommonWebFragment)
						{
							((CommonWebFragment)previousPage).getWebView().loadUrl("javascript:window.location.replace("+JSONObject.quote(callbackUrl)+")");
							PageManager.getInstance().back();
						}
						else if(previousPage instanceof NavigationFragment)
						{
							Fragment currentFragment=((NavigationFragment)previousPage).getCurrentFragment();
							if(currentFragment instanceof WebGMUFragment ){
								((WebGMUFragment) currentFragment).getWebView().loadUrl("javascript:window.location.replace("+JSONObject.quote(callbackUrl)+")");
							}
							PageManager.getInstance().back();
						}
						
					}
					else
					{
						if(callbackUrl.contains("gmu://main")){
							AppConfig.setConfig("switchTabIndex","0");
						}
						GmuManager.getInstance().openGmu(getActivity(), callbackUrl,null,null);
						getActivity().finish();
					}
					break;
				default:
					break;
				}
			}
		}
	}
	
	@Override
	public void onBackButtonClicked(View v){
		// Without a forced login the default back handling applies.
		if (!mCanNotBack)
		{
			super.onBackButtonClicked(v);
		}else
		{
			// On a forced login a back press goes back in web history and updates the button for
			// the history left.
			if(mWebView != null && mWebView.canGoBack()){
				mWebView.goBack();
				if(getHeader() != null)
				{
					if(mWebView.canGoBack())
					{
						getHeader().getBackBtn().setVisibility(View.VISIBLE);
					}
					else
					{
						getHeader().getBackBtn().setVisibility(View.GONE);
					}
				}
			}else 
			{
				// The first press shows a toast and sets the counter; a background thread clears
				// it after 2000 ms, so the second press must come within that window.
				if (mBackKeyPressedTimes == 0)
				{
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
				} else if (GmuManager.getInstance().getPushManager() != null && !GmuManager.getInstance().getPushManager().isStop()) {
					GmuManager.getInstance().getPushManager().stopPushService();
					mCheckPushStatusHandler.sendEmptyMessage(1);
				} else 
				{
					PageManager.getInstance().clearAllPages();
					System.exit(0);
				}
			}
			
		}
	}
	
	/**
	 * Volatile because the reset thread writes it while the UI thread reads it.
	 */
	private volatile int mBackKeyPressedTimes = 0;
	/**
	 * Checks on every dispatched message and re-posts message 1 every 200 ms until the push
	 * manager is absent or stopped, then clears all pages and exits.
	 */
	Handler mCheckPushStatusHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (GmuManager.getInstance().getPushManager() != null && !GmuManager.getInstance().getPushManager().isStop()) {
				sendEmptyMessageDelayed(1, 200);
			} else {
				PageManager.getInstance().clearAllPages();
				System.exit(0);
			}
		}
	};

}
