/*
 * Carries a purchase's outcome to the game in public fields; ErrorInfo holds a failure's status
 * code and message.
 */
package jp.quatenex.common.android.billing;

/**
 * How a purchase ended. result is true when it was paid and confirmed; otherwise error says why.
 * returnParam is the game server's parameter handed back with the purchase.
 */
public class BillingResult {
	public boolean result;
	public String returnParam;
	public ErrorInfo error;

	public static class ErrorInfo {
		public int status;
		public String statusMessage;
	}
}
