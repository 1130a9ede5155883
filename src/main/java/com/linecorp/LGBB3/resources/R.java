package com.linecorp.LGBB3.resources;

/**
 * 容器相关资源常数定义。
 */
public final class R {

    /**
     * 容器字符串相关资源定义。
     */
    public static final class string {

        /** 应用程序名*/
        public static final int app_name = 2131558429;

        /** Cancel选择时的文言*/
        public static final int auth_line_button_cancel = 2131558430;

        /** Close选择时的文言*/
        public static final int auth_line_button_close = 2131558431;

        /** OK选择时的文言*/
        public static final int auth_line_button_ok = 2131558432;

        /** 游戏条款确认图面的允许文言*/
        public static final int auth_line_game_terms_allow = 2131558433;

        /** 游戏条款确认图面的拒绝文言*/
        public static final int auth_line_game_terms_cancel = 2131558434;

        /** 游戏条款确认图面的读取中文言*/
        public static final int auth_line_game_terms_loading = 2131558435;

        /** 游戏条款确认图面的再读取文言*/
        public static final int auth_line_game_terms_reload = 2131558436;

        /** 游戏条款确认图面的超时文言*/
        public static final int auth_line_game_terms_timeout = 2131558437;

        /** 游戏条款确认图面的游戏条款文言*/
        public static final int auth_line_game_terms_title = 2131558438;

        /** Facebook 应用ID */
        public static final int facebook_app_id = 2131558480;

        /** Google 应用ID */
        public static final int google_app_id = 2131558483;

        /** Litmus图面的Confirm文言*/
        public static final int litmus_confirm = 2131558484;

        /** Litmus检测到作弊时的文言 */
        public static final int litmus_detected_cheating = 2131558485;
    }

    /**
     * raw资源定义。<br/>
     */
    public static final class raw {

        /**
         * Push信息声音<br/>
         */
        public static final int common_push = 2131492864;

    }

    /**
     * 整数资源定义。<br/>
     */
    public static final class integer {

        /** Google Play services 版本 */
        public static final int google_play_services_version = 2131296260;
    }

    /**
     * 图像资源定义。<br/>
     */
    public static final class drawable {

        /**
         * 彩色LINE2图标<br/>
         */
        public static final int ic_stat2 = 2131165325;

        /**
         * 白色LINE2图标<br/>
         */
        public static final int ic_stat2_white = 2131165326;
    }

    /**
     * 界面大小相关定义。<br/>
     */
    public static final class dimen {

        /** 横向边距 */
        public static final int activity_horizontal_margin = 2131099722;

        /** 纵向边距 */
        public static final int activity_vertical_margin = 2131099723;

    }

    /**
     * 容器色数相关定数定义。<br/>
     */
    public static final class color {

        /** 游戏条款认证画面 的允许按钮的文言阴影色*/
        public static final int auth_line_game_terms_allow_button_text_shadow = 2131034138;

        /** 游戏条款认证画面 的底部色*/
        public static final int auth_line_game_terms_bottom = 2131034139;

        /** 游戏条款认证画面 的按钮的文言色*/
        public static final int auth_line_game_terms_button_text = 2131034140;

        /** 游戏条款认证画面 的拒绝按钮的文言阴影色*/
        public static final int auth_line_game_terms_cancel_button_text_shadow = 2131034141;

        /** 游戏条款认证画面 的主题栏的文言色*/
        public static final int auth_line_game_terms_topbar_text = 2131034142;

        /** 欢迎画面的背景色（横屏）*/
        public static final int auth_line_game_welcome_background_land = 2131034143;

        /** 欢迎画面的背景色（竖屏）*/
        public static final int auth_line_game_welcome_background_port = 2131034144;

        /** 欢迎画面的匿名连接按钮的阴影色*/
        public static final int auth_line_game_welcome_guest_connect_button_shadow = 2131034145;

        /** 欢迎画面的匿名连接按钮的文言色*/
        public static final int auth_line_game_welcome_guest_connect_button_text = 2131034146;

        /** 欢迎画面的LINE连接按钮的阴影色*/
        public static final int auth_line_game_welcome_line_connect_button_shadow = 2131034147;

        /** 欢迎画面的LINE连接按钮的文言色*/
        public static final int auth_line_game_welcome_line_connect_button_text = 2131034148;

        /** 引导信息的第一个文言色*/
        public static final int auth_line_lead_message_1 = 2131034149;

        /** 引导信息的第二个文言色*/
        public static final int auth_line_lead_message_2 = 2131034150;

        /** black */
        public static final int black = 2131034156;

        /** gray */
        public static final int gray = 2131034207;

        /** white */
        public static final int white = 2131034248;
    }

    /**
     * 数组定义。<br/>
     */
    public static final class array {

        /** trident_deps */
        public static final int trident_deps = 2130837504;

        /** trident_modules */
        public static final int trident_modules = 2130837505;
    }

    /** 主题相关的指定。 */
    public static final class style {

        /** Apply this theme for the basic application. */
        public static final int AppBaseTheme = 2131623941;

        /** Application theme. */
        public static final int AppTheme = 2131623942;
    }
}
