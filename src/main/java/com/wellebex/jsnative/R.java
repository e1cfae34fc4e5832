package com.wellebex.jsnative;

public final class R {

    public static final class anim {
        public static final int hlgb_slide_in_bottom = 2130771983;
        public static final int hlgb_slide_in_left = 2130771984;
        public static final int hlgb_slide_in_right = 2130771985;
        public static final int hlgb_slide_in_top = 2130771986;
        public static final int hlgb_slide_out_bottom = 2130771987;
        public static final int hlgb_slide_out_left = 2130771988;
        public static final int hlgb_slide_out_null = 2130771989;
        public static final int hlgb_slide_out_right = 2130771990;
        public static final int hlgb_slide_out_top = 2130771991;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165258;
        public static final int activity_vertical_margin = 2131165260;
        public static final int wheeltextsize = 2131165479;
    }

    public static final class drawable {
        public static final int wheels = 2131231294;
    }

    public static final class id {
        public static final int TabButton1 = 2131296342;
        public static final int TabButton2 = 2131296343;
        public static final int TabButton3 = 2131296344;
        public static final int TabButton4 = 2131296345;
        public static final int TabButton5 = 2131296346;
        public static final int container = 2131296441;
        public static final int framework_footer = 2131296569;
        public static final int framework_tab_bar = 2131296570;
        public static final int framework_tab_bar_sep_line = 2131296571;
        public static final int webgmu_content = 2131297752;
        public static final int webgmu_view = 2131297754;
    }

    public static final class layout {
        public static final int activity_gmu = 2131427356;
        public static final int activity_wxpage = 2131427364;
        public static final int popupwindow_ad = 2131427581;
    }

    public static final class string {
        public static final int app_name = 2131623978;
        public static final int hscloudServerHost = 2131624549;
        public static final int lightAppid = 2131624556;
    }

    public static final class style {
        public static final int main_tab_bottom = 2131689980;
    }
}
