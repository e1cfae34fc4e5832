/*
 * GmuManager.getLiveUpdateManager finds the implementation by class name, returning null when the
 * service module is absent.
 */
package com.wellebex.gmubase.Interface;

import android.app.Activity;

import com.wellebex.liveupdate.ILiveUpdateCallback;

/** App version update check. */
public interface ILiveUpdateManager {

    void checkLiveUpdateVersion(Activity activity);

    void setLiveUpdateCallback(ILiveUpdateCallback liveUpdateCallback);
}
