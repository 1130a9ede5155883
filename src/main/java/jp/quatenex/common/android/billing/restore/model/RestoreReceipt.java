/*
 * Holds two parallel lists, so the signature at index i belongs to the receipt at index i.
 */
package jp.quatenex.common.android.billing.restore.model;

import java.util.List;

/**
 * The store's receipts of the owned purchases to restore, with the signature of each, in the
 * same order.
 */
public class RestoreReceipt {
	public List<String> receipts;
	public List<String> signatures;
}
