package com.wellebex.jsnative.extend.module;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.hybrid.manager.HybridCore;
import com.wellebex.jsnative.R;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.appfram.navigator.WXNavigatorModule;
import com.taobao.weex.bridge.JSCallback;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * navigator module for weex
 * 
 *
 */
public class NavigatorModule extends WXNavigatorModule{

	/**
	 * url
	 */
	private static final String URL = "url";
	
	/**
	 * animated
	 */
	private static final String ANIMATED = "animated";
	
	/**
	 * success
	 */
	public static final String MSG_SUCCESS = "WX_SUCCESS";
	/**
	 * failed
	 */
	public static final String MSG_FAILED = "WX_FAILED";
	/**
	 * empty param
	 */
	public static final String MSG_PARAM_ERR = "WX_PARAM_ERR";
	
	@Override
	@JSMethod(uiThread = true)
	public void push(String param,final JSCallback callback) {
		try{
			// Empty or null param reports WX_PARAM_ERR and stops before any parsing.
			if(TextUtils.isEmpty(param)){
				if(callback != null){
					callback.invoke(MSG_PARAM_ERR);
				}
				return;
			}
			JSONObject inputParams=new JSONObject(param);
			// getString throws JSONException when "url" is missing; the outer catch then reports
			// WX_FAILED.
			String url=inputParams.getString(URL);
			if(!TextUtils.isEmpty(url)){
				String scheme=Uri.parse(url).getScheme();
				StringBuilder uriBuilder = new StringBuilder();
				// Both branches append the URL unchanged, so the scheme does not alter the result.
				if(TextUtils.equals("http", scheme)||TextUtils.equals("https", scheme)||TextUtils.equals("file", scheme)){//网络地址
					uriBuilder.append(url);
				}else{//本地地址
					uriBuilder.append(url);
				}
				try {
					// For example, {"url":"x","landscape":true} selects "jsnativeLandscape";
					// absent or false keeps "jsnative".
					String gmu = "jsnative";
					if(param!=null){
							if(inputParams.has("landscape")){
								if(inputParams.getBoolean("landscape")){
									gmu = "jsnativeLandscape";
								}
							}
							// animated defaults to true. When it is false, the enter and
							// previous-page exit animations are both set to the string "null".
							boolean animated=inputParams.optBoolean(ANIMATED, true);
							if(!animated){
								inputParams.put("prepage_anim_out", "null");
								inputParams.put("anim_in", "null");
							}else{
								if (inputParams.has("animationType")) {
									String animationType = inputParams.optString("animationType", "");
									if (!TextUtils.isEmpty(animationType)) {
										// Matching is case-insensitive. Each direction sets four
										// keys: the previous page's exit, this page's entry, and
										// the pair used when returning. An unrecognized type falls
										// back to "null" animations, while an empty type adds no
										// keys.
										if ("top".equals(animationType.toLowerCase())) {
											inputParams.put("prepage_anim_out", "hlgb_slide_out_null");// 进入新页面时前一页面的退出动画
											inputParams.put("anim_in", "hlgb_slide_in_top");
											inputParams.put("nextpage_anim_in", "hlgb_slide_out_null");// 返回时后一页面的进入动画
											inputParams.put("anim_out", "hlgb_slide_out_top");
										} else if ("bottom".equals(animationType.toLowerCase())) {
											inputParams.put("prepage_anim_out", "hlgb_slide_out_null");
											inputParams.put("anim_in", "hlgb_slide_in_bottom");
											inputParams.put("nextpage_anim_in", "hlgb_slide_out_null");
											inputParams.put("anim_out", "hlgb_slide_out_bottom");
										} else if ("left".equals(animationType.toLowerCase())) {
											inputParams.put("prepage_anim_out", "hlgb_slide_out_null");
											inputParams.put("anim_in", "hlgb_slide_in_left");
											inputParams.put("nextpage_anim_in", "hlgb_slide_out_null");
											inputParams.put("anim_out", "hlgb_slide_out_right");
										} else if ("right".equals(animationType.toLowerCase())) {
											inputParams.put("prepage_anim_out", "hlgb_slide_out_null");
											inputParams.put("anim_in", "hlgb_slide_in_right");
											inputParams.put("nextpage_anim_in", "hlgb_slide_out_null");
											inputParams.put("anim_out", "hlgb_slide_out_left");
										}else {
											inputParams.put("prepage_anim_out", "null");
											inputParams.put("anim_in", "null");
										}
									}
								}
							}
					}
					
					// extras stays null unless "cache" is present. When present,
					// bundle_key_need_cache is true only if the value reads as true; for example,
					// "cache":false gives false.
					Bundle extras = null;
					if (inputParams.has("cache")) {
						extras = new Bundle();
						boolean isCache=inputParams.optBoolean("cache", false)?inputParams.getBoolean("cache"):false;
						if (isCache) {
							extras.putBoolean("bundle_key_need_cache", true);
						}else{
							extras.putBoolean("bundle_key_need_cache", false);
						}
					}

					GmuManager.getInstance().openGmu(mWXSDKInstance.getContext(),
					"gmu://" + gmu + "?startPage=" + URLEncoder.encode(uriBuilder.toString()), inputParams, extras);
				} catch (JSONException e) {
					e.printStackTrace();
					if(callback!=null){
						callback.invoke(MSG_FAILED);
					}
					return;
				}
				// Success is reported once openGmu returns without throwing.
				if(callback!=null){
					callback.invoke(MSG_SUCCESS);
				}
			}else{
				if(callback != null){
					callback.invoke(MSG_FAILED);
				}
			}
		}catch(Exception e){
			if(callback!=null){
				callback.invoke(MSG_FAILED);
			}
			e.printStackTrace();
		}
		
	}

	/**
	 * 返回上一页面，并按参数设置转场动画
	 */
	@Override
	@JSMethod(uiThread = true)
	public void pop(String param, JSCallback callback) {
		// Captures the current activity before back(), so the transition override below applies to
		// the page being left.
		Activity src = (PageBaseActivity) HybridCore.getInstance().getPageManager().getCurrentActivity();
		boolean animated = true;
		String animationType = "";
		try {
			// Empty param keeps the defaults: animated, with no animation type.
			if (!TextUtils.isEmpty(param)) {
				JSONObject o=new JSONObject(param);
				animated = o.optBoolean(ANIMATED, true);
				if (o.has("animationType")) {
					animationType = o.optString("animationType");
				}
			}
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
		// overridePendingTransition must follow the finish or start it modifies, so back() runs
		// first.
		HybridCore.getInstance().getPageManager().back();
		
		if (!animated) {
			src.overridePendingTransition(0, 0);
		}else {
			// Animated with no type leaves the system default transition. In this mapping, "top"
			// exits by sliding out to the bottom and "bottom" exits to the top.
			if (!TextUtils.isEmpty(animationType)) {
				if ("top".equals(animationType.toLowerCase())) {
					src.overridePendingTransition(0, R.anim.hlgb_slide_out_bottom);
				}else if ("bottom".equals(animationType.toLowerCase())) {
					src.overridePendingTransition(0, R.anim.hlgb_slide_out_top);
				}else if ("left".equals(animationType.toLowerCase())) {
					src.overridePendingTransition(R.anim.hlgb_slide_in_left, R.anim.hlgb_slide_out_right);
				}else if ("right".equals(animationType.toLowerCase())) {
					src.overridePendingTransition(R.anim.hlgb_slide_in_right, R.anim.hlgb_slide_out_left);
				}else {
					src.overridePendingTransition(0, 0);
				}
			}
		}
		// Success is reported whatever happened above, including a param that failed to parse.
		if(callback!=null){
			callback.invoke(MSG_SUCCESS);
		}
	}
	
	@JSMethod(uiThread = true)
	public void reload() {
		// Receivers registered for DEBUG_INSTANCE_REFRESH perform the actual refresh; this method
		// only sends the broadcast from the current activity.
		Intent intent = new Intent();
		intent.setAction("DEBUG_INSTANCE_REFRESH");
		HybridCore.getInstance().getPageManager().getCurrentActivity().sendBroadcast(intent);
	}
}
