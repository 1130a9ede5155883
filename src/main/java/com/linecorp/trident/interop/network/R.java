package com.linecorp.trident.interop.network;

/**
 * 공통 로그인에서 사용하는 리소스
 */
public final class R {
	public static final class string {
		public static final int auth_line_button_close = 0x7f0d001f;
		public static final int auth_line_button_ok = 0x7f0d0020;
		public static final int auth_line_button_cancel = 0x7f0d001e;
		public static final int auth_line_game_terms_title = 0x7f0d0026;
		public static final int auth_line_game_terms_loading = 0x7f0d0023;
		public static final int auth_line_game_terms_reload = 0x7f0d0024;
		public static final int auth_line_game_terms_timeout = 0x7f0d0025;
		public static final int auth_line_game_terms_allow = 0x7f0d0021;
		public static final int auth_line_game_terms_cancel = 0x7f0d0022;


        /**
         * Litmus
         */
        public static final int litmus_detected_cheating = 0x7f0d0055;
        public static final int litmus_confirm = 0x7f0d0054;
	}
	
	public static final class drawable {
		public static final int ic_launcher = 0x7f07008b;
		public static final int ic_stat = 0x7f07008c;
		
		public static final int lead_line_btn_small_normal = 0x7f07008f;
		public static final int lead_line_btn_small_pressed = 0x7f070090;
		
		public static final int li_login_img = 0x7f070091;
		public static final int li_login_img_w = 0x7f070092;
		
		public static final int login_btn_guest = 0x7f070093;
		public static final int login_btn_icon_line = 0x7f070094;
		public static final int login_btn_login_line_01g = 0x7f070095;
		
		public static final int trident_close = 0x7f0700b6;
		
		public static final int auth_line_guest_play_terms_bottom_line = 0x7f070054;
		public static final int auth_line_guest_play_terms_button_allow = 0x7f070055;
		public static final int auth_line_guest_play_terms_button_cancel = 0x7f070056;
		public static final int auth_line_guest_play_terms_navbar_bg = 0x7f070057;
		public static final int auth_line_welcome_bg_land = 0x7f070058;
		public static final int auth_line_welcome_bg_port = 0x7f070059;
	}
	
	public static final class color {
		public static final int auth_line_game_welcome_background_port = 0x7f050020;
		public static final int auth_line_game_welcome_background_land = 0x7f05001f;
		public static final int auth_line_game_welcome_guest_connect_button_text = 0x7f050022;
		public static final int auth_line_game_welcome_guest_connect_button_shadow = 0x7f050021;
		public static final int auth_line_game_welcome_line_connect_button_text = 0x7f050024;
		public static final int auth_line_game_welcome_line_connect_button_shadow = 0x7f050023;
		public static final int auth_line_lead_message_1 = 0x7f050025;
		public static final int auth_line_lead_message_2 = 0x7f050026;
		public static final int auth_line_game_terms_bottom = 0x7f05001b;
		public static final int auth_line_game_terms_button_text = 0x7f05001c;
		public static final int auth_line_game_terms_allow_button_text_shadow = 0x7f05001a;
		public static final int auth_line_game_terms_cancel_button_text_shadow = 0x7f05001d;
		public static final int auth_line_game_terms_topbar_text = 0x7f05001e;
		
		public static final int white = 0x7f050088;
		public static final int gray = 0x7f05005f;
		public static final int black = 0x7f05002c;
	}
	
	public static final class style {
		public static final int AppBaseTheme = 0x7f0e0005;
		public static final int AppTheme = 0x7f0e0006;
	}
	
	public static final class layout {
		public static final int line_game_terms = 0x7f0a0020;
		public static final int line_game_kr_terms = 0x7f0a001f;
	}
	
	public static final class id {
		public static final int termAgree = 0x7f0800a7;
		public static final int termDisagree = 0x7f0800a8;
		public static final int auth_line_game_terms_bottom = 0x7f080021;
		public static final int auth_line_game_terms_topbar = 0x7f080024;
		public static final int auth_line_game_terms_content = 0x7f080022;
		public static final int auth_line_game_terms_webview = 0x7f080025;
		public static final int auth_line_game_terms_progressbar = 0x7f080023;
	}
	
	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f06004a;
		public static final int activity_vertical_margin = 0x7f06004b;
	}
}
