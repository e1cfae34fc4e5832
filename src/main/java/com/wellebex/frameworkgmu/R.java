package com.wellebex.frameworkgmu;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f07004a;
        public static final int activity_vertical_margin=0x7f07004c;
    }
    public static final class id {
        public static final int TabButton1=0x7f090056;
        public static final int TabButton2=0x7f090057;
        public static final int TabButton3=0x7f090058;
        public static final int TabButton4=0x7f090059;
        public static final int TabButton5=0x7f09005a;
        public static final int framework_footer=0x7f090139;
        public static final int framework_tab_bar=0x7f09013a;
        public static final int framework_tab_bar_sep_line=0x7f09013b;
        public static final int webgmu_content=0x7f0905d8;
        public static final int webgmu_view=0x7f0905da;
    }
    public static final class layout {
        public static final int activity_gmu=0x7f0b001c;
        public static final int popupwindow_ad=0x7f0b00fd;
    }
    public static final class string {
        public static final int app_name=0x7f0e002a;
        public static final int hscloudServerHost=0x7f0e0265;
        public static final int lightAppid=0x7f0e026c;
    }
    public static final class style {
        public static final int main_tab_bottom=0x7f0f01fc;
    }
}
