/*
 * Application entry point that stores itself as a static instance, starts log collection, then
 * sets up the hybrid framework. If that setup throws InstantiationException, init returns early
 * and skips the key setup, the JS-native bridge and offline packs. Otherwise it sets the two
 * Encrypt3Des key parts, starts the JS-native bridge and applies downloaded offline packs.
 */
package com.wellebex.application.base;

import android.util.Log;

import com.wellebex.gmubase.Interface.IOfflineUpdateManager;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.hybrid.app.SingletonManagerApplication;
import com.wellebex.hybrid.manager.HybridCore;
import com.wellebex.hybrid.utils.Encrypt3Des;
import com.wellebex.jsnative.JsNativeManager;
import com.wellebex.logcollector.LogCollector;

public class CommonApplication extends SingletonManagerApplication {

	private static CommonApplication mCommonApplication;

	public boolean SplashInited;

	@Override
	public void onCreate() {
		// Assigned before super.onCreate, so getInstance already returns this object while the
		// base class initialises.
		mCommonApplication = this;
		Log.i("CommonApplication", "***START***");
		super.onCreate();

		// 初始化日志采集
		LogCollector.getInstance();
		LogCollector.init(getApplicationContext());

		init();
	}

	public void init() {

		try {
			HybridCore.initHybridFramework(getApplicationContext());
		} catch (HybridCore.InstantiationException e) {
			return;
		}
		Encrypt3Des.sEncryptKey1 = "KEYPART1";
		Encrypt3Des.sEncryptKey2 = "KEYPART2";
		JsNativeManager.getInstance().init(this);

		// Apply the offline packs downloaded last time, before any GMU config is read.
		IOfflineUpdateManager offline = GmuManager.getInstance().getOfflineUpdateManager();
		if (offline != null) {
			// unzip runs only when checkOfflinePack reports a pack, but unzipStream runs whenever
			// the manager exists.
			if (offline.checkOfflinePack()) {
				offline.unzip();
			}
			offline.unzipStream();
		}

	}

	public static CommonApplication getInstance() {
		return mCommonApplication;
	}

}
