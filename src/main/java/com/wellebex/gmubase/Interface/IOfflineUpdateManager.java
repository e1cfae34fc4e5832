package com.wellebex.gmubase.Interface;

import android.app.Activity;

/** Offline (full and stream) package updates. */
public interface IOfflineUpdateManager {

    /** Asks the server for the package list and downloads what is new. */
    void fullPackUpdate(Activity activity);

    /** True when a downloaded full pack is waiting to be unzipped. */
    boolean checkOfflinePack();

    /** Downloads the full pack from url. */
    void applyFullPack(String url);

    /** Unzips the downloaded full pack. */
    boolean unzip();

    /** Unzips the downloaded stream packs. */
    void unzipStream();

    /** Downloads the stream pack of one H5 app version. */
    void applyStreamPack(String url, String version, String h5AppId);
}
