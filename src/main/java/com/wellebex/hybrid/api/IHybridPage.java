package com.wellebex.hybrid.api;

/**
 * A page of the hybrid framework (an activity or a fragment).
 */
public interface IHybridPage {

    /** True when the page was opened with bundle_key_need_cache and is kept for reuse. */
    boolean isCached();
}
