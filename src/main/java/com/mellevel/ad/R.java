package com.mellevel.ad;

public final class R {
    public static final class color {
        public static final int b_full=0x7f060003;
        public static final int bg=0x7f060002;
        public static final int f_b=0x7f06000f;
        public static final int f_g=0x7f06000e;
        public static final int f_l=0x7f060009;
        public static final int f_m=0x7f06000a;
        public static final int f_s=0x7f06000b;
        public static final int f_w=0x7f06000d;
        public static final int f_xs=0x7f06000c;
        public static final int g_gray=0x7f060004;
        public static final int g_green=0x7f060005;
        public static final int g_lorange=0x7f060007;
        public static final int g_orange=0x7f060006;
        public static final int highlight=0x7f060010;
        public static final int link=0x7f060012;
        public static final int list_border=0x7f060016;
        public static final int list_even=0x7f060013;
        public static final int list_light=0x7f060015;
        public static final int list_line=0x7f060014;
        public static final int strip=0x7f060011;
        public static final int transparent=0x7f060000;
        public static final int transparent2=0x7f060001;
        public static final int umipay_oauth_textcolor_normal=0x7f060017;
        public static final int umipay_oauth_textcolor_pressed=0x7f060018;
        public static final int widget_border=0x7f060008;
    }
    public static final class drawable {
        public static final int data=0x7f020035;
        public static final int data_high=0x7f020036;
        public static final int data_low=0x7f020037;
        public static final int mobilepayplugin=0x7f020045;
        public static final int umipay_btn_close=0x7f020066;
        public static final int umipay_btn_close_normal=0x7f020067;
        public static final int umipay_btn_close_pressed=0x7f020068;
        public static final int umipay_default_btn_pressed_bg=0x7f020069;
        public static final int umipay_layout_pressed=0x7f02006a;
        public static final int umipay_strip=0x7f02006b;
        public static final int umipay_strip_bg=0x7f02006c;
        public static final int umipay_strip_bg_with_title=0x7f02006d;
    }
    public static final class id {
        public static final int umipay_base=0x7f080038;
        public static final int umipay_base_content=0x7f080039;
        public static final int umipay_loading_pregressbar=0x7f08003b;
        public static final int umipay_loading_progress_ly=0x7f08003a;
        public static final int umipay_loading_textview=0x7f08003c;
        public static final int umipay_titlebar_layout=0x7f08003e;
        public static final int umipay_titlebar_rightbtn=0x7f080040;
        public static final int umipay_titlebar_title=0x7f08003f;
        public static final int umipay_webview_contentview=0x7f08003d;
    }
    public static final class layout {
        public static final int umipay_base=0x7f03000c;
        public static final int umipay_layout_webview=0x7f03000d;
        public static final int umipay_titlebar=0x7f03000e;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int umipay_agm=0x7f040002;
        public static final int umipay_base_loading=0x7f040001;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f050000;
        public static final int AppTheme=0x7f050001;
        public static final int Theme_UPPay=0x7f050048;
        public static final int UmipayTheme=0x7f050002;
        public static final int UmipayTheme_NoFullscreen=0x7f050003;
        public static final int fl=0x7f050008;
        public static final int fm=0x7f050007;
        public static final int fn=0x7f050006;
        public static final int fs=0x7f05000a;
        public static final int fxl=0x7f050009;
        public static final int fxs=0x7f05000b;
        public static final int h1=0x7f05000c;
        public static final int h2=0x7f05000d;
        public static final int h3=0x7f05000e;
        public static final int h4=0x7f05000f;
        public static final int p=0x7f050010;
        public static final int text=0x7f050005;
        public static final int um_agm_cb=0x7f05001c;
        public static final int um_agm_tx1=0x7f05001d;
        public static final int um_block=0x7f050013;
        public static final int um_box_editor=0x7f050022;
        public static final int um_box_editor_name=0x7f050025;
        public static final int um_box_editor_psw=0x7f050026;
        public static final int um_box_iamge_btn=0x7f050023;
        public static final int um_box_left_icon=0x7f050024;
        public static final int um_box_ly=0x7f050020;
        public static final int um_box_ly_land=0x7f050029;
        public static final int um_box_ly_port=0x7f05002a;
        public static final int um_box_register_editor_name=0x7f050027;
        public static final int um_box_register_editor_psw=0x7f050028;
        public static final int um_box_row_ly=0x7f050021;
        public static final int um_fi=0x7f050012;
        public static final int um_insert=0x7f050014;
        public static final int um_insert_land=0x7f050037;
        public static final int um_link_btn=0x7f05002f;
        public static final int um_link_btn_icon=0x7f050032;
        public static final int um_link_btn_icon_land=0x7f050033;
        public static final int um_link_btn_layout=0x7f050030;
        public static final int um_link_btn_layout_land=0x7f050031;
        public static final int um_link_ly_land=0x7f05002d;
        public static final int um_link_ly_port=0x7f05002e;
        public static final int um_main_ly=0x7f05002b;
        public static final int um_oauth_btn_arrow=0x7f05003d;
        public static final int um_oauth_btn_icon=0x7f05003c;
        public static final int um_oauth_login=0x7f05003a;
        public static final int um_oauth_login_land=0x7f05003b;
        public static final int um_progress_ly=0x7f05001e;
        public static final int um_progress_text=0x7f05001f;
        public static final int um_reg_login_ly=0x7f050034;
        public static final int um_reg_login_ly_land=0x7f050036;
        public static final int um_reg_login_ly_port=0x7f050039;
        public static final int um_right_btn=0x7f050019;
        public static final int um_title=0x7f05001a;
        public static final int um_title_bar=0x7f050017;
        public static final int um_title_bar_title=0x7f050018;
        public static final int um_titlebar_ly=0x7f05002c;
        public static final int um_titlebar_ly_land=0x7f050035;
        public static final int um_titlebar_ly_port=0x7f050038;
        public static final int um_toast_account_btn=0x7f050047;
        public static final int um_toast_cancel_btn=0x7f050046;
        public static final int um_toast_content=0x7f05003f;
        public static final int um_toast_content_child=0x7f050040;
        public static final int um_toast_content_parent=0x7f05003e;
        public static final int um_toast_game_icon=0x7f050041;
        public static final int um_toast_text=0x7f050045;
        public static final int um_toast_title=0x7f050044;
        public static final int um_toast_title_line=0x7f050043;
        public static final int um_toast_title_ly=0x7f050042;
        public static final int um_wr=0x7f050011;
        public static final int um_wr_agm=0x7f05001b;
        public static final int um_wr_h=0x7f050015;
        public static final int um_wr_v=0x7f050016;
        public static final int umipay_dialog_theme=0x7f050004;
    }
}
