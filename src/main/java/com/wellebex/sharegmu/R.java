package com.wellebex.sharegmu;

public final class R {

    public static final class color {
        public static final int action_sheet_item_color = 2131099679;
        public static final int gray = 2131099738;
        public static final int window_background = 2131100094;
    }

    public static final class drawable {
        public static final int action_sheet_button_rect = 2131230809;
        public static final int action_sheet_corners_bg = 2131230810;
        public static final int qii_copy_icon = 2131231229;
        public static final int qii_dingding_icon = 2131231231;
        public static final int qii_more_icon = 2131231233;
        public static final int qii_qq_icon = 2131231237;
        public static final int qii_sina_weibo_icon = 2131231250;
        public static final int qii_weixin_friends_icon = 2131231257;
        public static final int qii_weixin_iocn = 2131231258;
        public static final int retry_btn_default = 2131231268;
        public static final int retry_btn_press = 2131231269;
        public static final int retry_btn_selector = 2131231270;
        public static final int weibosdk_common_shadow_top = 2131231292;
        public static final int weibosdk_empty_failed = 2131231293;
    }

    public static final class id {
        public static final int itemImage = 2131297175;
        public static final int itemName = 2131297176;
        public static final int loginbutton = 2131297250;
        public static final int logoutbutton = 2131297251;
        public static final int share_button = 2131297567;
        public static final int share_gridView = 2131297568;
        public static final int share_title = 2131297569;
    }

    public static final class layout {
        public static final int hlsdg_share_diaglog_gridview_item = 2131427528;
        public static final int hlsdg_share_dialog = 2131427529;
        public static final int qqtestll = 2131427585;
        public static final int wbtestll = 2131427591;
        public static final int wxtestll = 2131427592;
    }

    public static final class string {
        public static final int app_name = 2131623978;
        public static final int copied = 2131624005;
    }
}
