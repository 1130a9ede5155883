/*
 * Holds a reservation reply in public fields that callers read directly; nothing here checks or
 * fills them.
 */
package jp.quatenex.common.android.billing;

import java.util.Map;

/**
 * The answer to a purchase reservation. status 0 means the order was reserved under nhnOrderId,
 * to be confirmed later at confirmUrl.
 */
public class ReservationResult {
	public int status;
	public String message;
	public String errorCode;
	public String nhnOrderId;
	public String confirmUrl;
	public Map<String, String> extras;
}
