package com.wellebex.dialoggmu;

/** Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class drawable {
        public static final int close_dialog=0x7f080072;
    }
    public static final class id {
        public static final int close_dialog=0x7f0900a9;
        public static final int dialog_title=0x7f0900db;
        public static final int linear_bom=0x7f0903ca;
        public static final int linear_line_horizontal=0x7f0903d0;
        public static final int pic_img_dialog=0x7f090424;
        public static final int rela_bom=0x7f0904ae;
        public static final int rela_common=0x7f0904af;
        public static final int rela_dialog=0x7f0904bc;
        public static final int scroll=0x7f0904e0;
        public static final int text_dialog=0x7f090585;
    }
    public static final class layout {
        public static final int hlgb_common_dialog_layout=0x7f0b003d;
    }
    public static final class string {
        public static final int app_name=0x7f0e002a;
    }
}
