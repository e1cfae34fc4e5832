package com.wellebex.servicegmu;

public final class R {
    public static final class anim {
        public static final int hlsc_loading_animation = 2130772009;
        public static final int hlsc_spinner = 2130772010;
    }

    public static final class color {
        public static final int hlsc_dark_red = 2131099877;
        public static final int hlsc_qii_feedback_reply_bgc = 2131099878;
        public static final int hlsc_qii_quote_nomal_text_color = 2131099879;
        public static final int hlsc_red = 2131099880;
        public static final int hlsc_window_background = 2131099881;
    }

    public static final class drawable {
        public static final int hlsc_progress_custom_bg = 2131231054;
        public static final int hlsc_qii_list_divider = 2131231055;
        public static final int hlsc_spinner_0 = 2131231056;
        public static final int hlsc_spinner_black_48 = 2131231057;
        public static final int hlsc_x_style_rounded_rectangle_system_notification = 2131231058;
    }

    public static final class id {
        public static final int loading_img = 2131297249;
        public static final int message = 2131297258;
        public static final int qii_msg_loadding_clew = 2131297342;
        public static final int quotre_bid_sell_table = 2131297414;
        public static final int screen = 2131297503;
        public static final int spinnerImageView = 2131297591;
        public static final int system_notification_button = 2131297626;
        public static final int system_notification_content = 2131297627;
        public static final int system_notification_title = 2131297628;
    }

    public static final class layout {
        public static final int hlsc_logindialog = 2131427474;
        public static final int hlsc_qii_progress_dialog = 2131427475;
        public static final int hlsc_qii_widget_system_notification = 2131427476;
    }

    public static final class string {
        public static final int hscloudServerHost = 2131624549;
        public static final int lightApiServer = 2131624555;
        public static final int lightAppid = 2131624556;
    }

    public static final class style {
        public static final int hlsc_Custom_Progress = 2131689900;
        public static final int hlsc_qii_progress_dialog = 2131689901;
    }
}
