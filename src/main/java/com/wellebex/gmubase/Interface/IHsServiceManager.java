package com.wellebex.gmubase.Interface;

import android.content.Context;

/** Service address lookup of the service module. */
public interface IHsServiceManager {

    /** The configured address for key (e.g. "noticeUrl"), or null/"" when none is set. */
    String getUrl(String key, Context ctx);
}
