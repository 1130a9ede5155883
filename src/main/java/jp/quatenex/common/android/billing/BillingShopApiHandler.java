/*
 * Implemented by the game to turn a purchase request into a reservation.
 */
package jp.quatenex.common.android.billing;

/**
 * The game's side of a shop server: reserves each purchase before it is paid.
 */
public interface BillingShopApiHandler {
	ReservationResult reservePurchase(PurchaseInfo purchaseInfo);
}
