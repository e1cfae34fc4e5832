/*
 * Keeps one callback per page id and JS method name, so that a listener registered once can
 * receive later results. A lazily created singleton owns a table from page id to a provider, and
 * each provider holds a table from method name to callback. getInstance must run first because it
 * creates the shared table.
 */
package com.wellebex.plugin;

import android.text.TextUtils;

import java.util.Hashtable;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;

/**
 * 全局JS API对应的Callback管理类
 */
public class GlobalJSCallbackManager {
	private static GlobalJSCallbackManager mInstance;
	/**
	 * The table is static but is only allocated in getInstance, and instances can come only from
	 * there, so it is ready before getJSCallback runs.
	 */
	private static Hashtable<String, JSCallbackProvider> mCallBackTable = null;

	private GlobalJSCallbackManager() {

	}

	public static GlobalJSCallbackManager getInstance() {
		if (mInstance == null) {
			mInstance = new GlobalJSCallbackManager();
			mCallBackTable = new Hashtable<String, JSCallbackProvider>();
		}
		return mInstance;
	}

	/**
	 * 获取JS Callback
	 * 
	 * @param pageid
	 *            页面id
	 * @param method
	 *            对应的JS API
	 * @return JS Callback
	 */
	public LightJSPluginCallback getJSCallback(String pageid, String method) {
        return getJSCallback(pageid, method, null, null);
    }
	/**
	 * 获取JS Callback
	 * 
	 * @param pageid
	 *            页面id
	 * @param method
	 *            对应的JS API
	 * @return JS Callback
	 */
	public LightJSPluginCallback getJSCallback(String pageid, String method, CallbackContext callbackcontext, CordovaWebView webview) {
		JSCallbackProvider provider;
		LightJSPluginCallback callback = null;
		// Hashtable rejects null keys, so a page without an id gets a throwaway provider and
		// nothing is remembered between calls.
		if (pageid == null) {
			// 页面没有id：回调不保存
			provider = new JSCallbackProvider(pageid);
		} else if (!mCallBackTable.containsKey(pageid)) {
			// 该页面还未添加回调
			provider = new JSCallbackProvider(pageid);
			mCallBackTable.put(pageid, provider);
		} else {
			// 该页面已有回调
			provider = mCallBackTable.get(pageid);
		}
		// An existing callback is returned unchanged, so a second registration from the same page
		// keeps the first callback id.
		callback = provider.getCallback(method);
		// Without both a context and a web view no callback is built, and the lookup result,
		// possibly null, is returned.
		if(callback == null && callbackcontext != null && webview != null){
			callback = new LightJSPluginCallback(callbackcontext.getCallbackId(), webview);
			provider.addMethod(method, callback);
		}
		return callback;
	}

	public class JSCallbackProvider {
		/**
		 * 保存该页面中已添加的回调
		 */
		private Hashtable<String, LightJSPluginCallback> table;

		public JSCallbackProvider(String pageid) {
			table = new Hashtable<String, LightJSPluginCallback>();
		}

		/**
		 * 获取JS回调
		 */
		public LightJSPluginCallback getCallback(String methodname) {
			return table.get(methodname);
		}

		/**
		 * 添加回调
		 */
		public void addMethod(String methodname, LightJSPluginCallback callback) {
			// An empty method name skips storage, but the caller still gets the new callback back.
			if (TextUtils.isEmpty(methodname) || callback == null) {
				return;
			} else {
				table.put(methodname, callback);
			}
		}
	}
}
