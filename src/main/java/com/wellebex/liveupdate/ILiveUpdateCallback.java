package com.wellebex.liveupdate;

/**
 * Told the outcome of an app version check.
 */
public interface ILiveUpdateCallback {

    void onLiveUpdateResult(int result);
}
