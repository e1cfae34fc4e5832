/*
 * Gathers the drawable resource ids of the share targets in one place, so the share widgets can be
 * given their icons by constant. The values are this module's generated R ids.
 */
package com.wellebex.sharegmu.consts;

import com.wellebex.sharegmu.R;

/**
 * Icons of the share targets.
 */
public class WidgetNameConstants {

    /**
     * Resource ids are fixed at build time; these are ints to pass to setImageResource.
     */
    public static final int WEIXIN_ICON = R.drawable.qii_weixin_iocn;
    public static final int FRIENDS_ICON = R.drawable.qii_weixin_friends_icon;
    public static final int QQ_ICON = R.drawable.qii_qq_icon;
    public static final int SINA_WEIBO_ICON = R.drawable.qii_sina_weibo_icon;
    public static final int DINGDING_ICON = R.drawable.qii_dingding_icon;
    public static final int COPY_ICON = R.drawable.qii_copy_icon;
    public static final int MORE_ICON = R.drawable.qii_more_icon;
}
