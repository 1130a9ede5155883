/*
 * Intent extra keys under which the launcher passes values to WebViewActivity. init there reads
 * the URL, title, cookie and phase keys.
 */
package com.linecorp.LGBB3.webview;

public class WebViewConstants {
    /** url */
    public static final String EXTRA_KEY_URL = "WEBVIEW_URL";
    /** init title */
    public static final String EXTRA_KEY_TITLE = "WEBVIEW_TITLE";
    /** cookie字符串 */
    public static final String EXTRA_KEY_COOKIE = "WEBVIEW_COOKIE";
    /** 阶段 */
    public static final String EXTRA_KEY_PHASE = "WEBVIEW_PHASE";
    /** UUID */
    public static final String EXTRA_KEY_UUID = "WEBVIEW_UUID";
    /** WEBVIEW TYPE */
    public static final String EXTRA_KEY_TYPE = "WEBVIEW_TYPE";

}
