package com.linecorp.pion.promotion.callback;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 에러를 정의하는 클래스입니다.
 * 각 callback 의 status 가 STATUS_ERROR 일 경우, error code 를 반환하는 getCODE() method 를 제공합니다.
 */
public class PromotionCallbackError {
	/* SDK 내부 에러 */
	public static PromotionError STATUS_ERROR_VIP_LOAD_FAILED = new PromotionError(-1, "Acquiring vip domain failed.");
	/**
	 * All codes are negative, and each group has its own range: -1 to -101 SDK, -1000s network and
	 * server, -2000s modal, -7000s DB, -8000s web UI, -9000s WebView.
	 */
	public static PromotionError STATUS_ERROR_ADID_SAVE_FAILED = new PromotionError(-101, "Failed to save adid.");

    /* 서버 및 네트워크 에러 */
	public static PromotionError STATUS_ERROR_UNAVAILABE_NETWORK_CONNECTION = new PromotionError(-1000, "Unavailable network connection."); /* 네트워크 connection 이 원활하지 않은 경우 */
	public static PromotionError STATUS_ERROR_SERVER_FAILED = new PromotionError(-1001, "Failed because of server error."); 			   /* 서버가 에러 응답을 한 경우 */
	public static PromotionError STATUS_ERROR_INVALID_PARAMETERS = new PromotionError(-1002, "Invalid parameters in calling API.");    /* invoking 시 넣은 파라미터가 잘못된 경우 */

    /* UI modal 에러 */
	public static PromotionError STATUS_ERROR_TRIGGER_NOT_FOUND = new PromotionError(-2001, "Trigger not found.");            /* 트리거가 서버에 등록이 안되었을 경우 */

    /* DB 접근 에러 */
	public static PromotionError STATUS_ERROR_DB_ACCESS_FAILED = new PromotionError(-7001, "Sqlite db access failed.");     /* 내부 sqlite db 접근 실패 */

    /* WEB UI 에러 */
	public static PromotionError STATUS_ERROR_UI_CONFIGURATION_FAILED = new PromotionError(-8001, null);                     /* webUI 설정 정보를 생성할 수 없을 경우 */
	/**
	 * Both web UI errors carry a null MESSAGE, so code that shows the message must handle null.
	 */
	public static PromotionError STATUS_ERROR_WEB_UI_EVENT_HANDLER_FAILED = new PromotionError(-8002, null);                 /* webEventHandler 생성에 실패하는 경우 */

    /* WebView 관련 에러 */
	public static PromotionError STATUS_ERROR_LOAD_JNI_LIB_FAILED = new PromotionError(-9001, "Initialize PromotionSDK JNI lib failed.");   /* JNI lib 로딩 실패한 경우 */
	public static PromotionError STATUS_ERROR_START_WEBVIEW_FAILED = new PromotionError(-9002, "Start WebView Activity failed.");           /* WebView Activity 실행 실패 */
	public static PromotionError STATUS_ERROR_WEBVIEW_LOAD_FAILED = new PromotionError(-9003, "WebView load url failed.");                  /* WebView 실행 실패 */

	@Data
	@AllArgsConstructor
	public static class PromotionError {
		public int CODE;
		public String MESSAGE;
	}
}
