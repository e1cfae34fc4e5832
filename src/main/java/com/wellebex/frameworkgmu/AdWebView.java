/*
 * Hybrid view listener that ignores every message by returning null; it also declares a
 * page-loading callback interface.
 */
package com.wellebex.frameworkgmu;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.hybrid.app.HybridView;

public class AdWebView implements HybridView.IHybridViewListener {

	private static IPluginCallback pluginCallback = null;

	public static interface OnPageLoadingListener {
		void onLoading(boolean isloading);
	}

	@Override
	public Object onMessage(String msg, Object obj) {
		return null;
	}

}
