package com.symetor.ecpmobile.ecpbase;

public final class R {
    public static final class drawable {
        public static final int camera_nomal = 2130837636;
        public static final int camera_press = 2130837637;
        public static final int camera_take = 2130837638;
        public static final int common_ok_btn_bg = 2130837651;
        public static final int common_ok_btn_nomal = 2130837652;
        public static final int common_ok_btn_pressed = 2130837653;
        public static final int delete = 2130837660;
        public static final int dialog_bg = 2130837667;
        public static final int item_checked = 2130837751;
        public static final int next = 2130837823;
        public static final int pop_jsdebug_bg = 2130837837;
        public static final int pre = 2130837838;
        public static final int quit = 2130837841;
        public static final int scan_bl_device_scanning_icon = 2130837853;
        public static final int web_error = 2130837898;
    }

    public static final class id {
        public static final int back = 2131755414;
        public static final int bt_capture = 2131755560;
        public static final int bt_close = 2131755199;
        public static final int bt_delete = 2131755198;
        public static final int bt_giveup = 2131755561;
        public static final int bt_next = 2131755173;
        public static final int bt_pre = 2131755200;
        public static final int bt_save = 2131755559;
        public static final int ccb_dialog_cancel = 2131755398;
        public static final int ccb_dialog_msg = 2131755397;
        public static final int ccb_dialog_ok = 2131755399;
        public static final int clean = 2131755480;
        public static final int close = 2131755479;
        public static final int exe = 2131755481;
        public static final int image_view = 2131755382;
        public static final int input = 2131755482;
        public static final int ll_do_save = 2131755558;
        public static final int page_text = 2131755201;
        public static final int photo_view = 2131755557;
        public static final int result = 2131755483;
        public static final int rlayout = 2131755396;
        public static final int title = 2131755096;
        public static final int view_pager = 2131755197;
        public static final int webview_screen_shot = 2131755555;
    }

    public static final class layout {
        public static final int activity_image_viewpager = 2130968614;
        public static final int image_viewpager = 2130968652;
        public static final int layout_ccb_dialog = 2130968656;
        public static final int pop_jsdebug = 2130968693;
        public static final int screen_shot_view = 2130968711;
        public static final int take_photo = 2130968717;
    }

    public static final class style {
        public static final int Theme_Dialog = 2131427635;
    }
}
