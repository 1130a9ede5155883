/*
 * Turns the billing models into the form maps and JSON objects sent to the billing API server.
 * Every map is a LinkedHashMap, so HttpUrlEncodedRequest writes the fields in the order they are
 * put here. The reservation JSON is built from the reservation map, so the two always carry the
 * same fields. The failure log logs a JSONException through the shared static log and still
 * returns the object.
 */
package jp.quatenex.common.android.billing.api.util;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.quatenex.common.android.billing.PurchaseInfo;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.log.PurchaseFailInfo;
import jp.quatenex.common.android.billing.model.ConfirmInfo;
import jp.quatenex.common.android.billing.restore.model.RestoreReceipt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the parameters of the billing API server's calls.
 */
public class ParameterUtil {
	/**
	 * Shared by every caller; reassigning it changes where all of this class's messages go.
	 */
	public static BillingLog log = new BillingLog("billing");

	/**
	 * Form parameters of a purchase confirmation. Always a LinkedHashMap, so the order is kept.
	 */
	public static Map<String, String> makePurchaseConfirmListParam(ConfirmInfo confirmInfo) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// A null field is put as null, and HttpUrlEncodedRequest then sends it as an empty value.
		params.put("orderId", confirmInfo.nhnOrderId);
		params.put("receipt", confirmInfo.receipt);
		params.put("signature", confirmInfo.signature);
		return params;
	}

	/**
	 * Form parameters of a restore confirmation: the receipts and their signatures, each list as
	 * JSON array text. Always a LinkedHashMap.
	 */
	public static Map<String, String> makeRestoreConfirmListParam(RestoreReceipt restoreReceipt) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// Each list travels as one field holding JSON array text, not as repeated form fields.
		params.put("receipts", new JSONArray(restoreReceipt.receipts).toString());
		params.put("signatures", new JSONArray(restoreReceipt.signatures).toString());
		return params;
	}

	/**
	 * Form parameters of a reservation: the product id, then the game server's parameters.
	 */
	public static Map<String, String> makeReservationListParam(PurchaseInfo purchaseInfo) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("productId", purchaseInfo.productId);
		if (purchaseInfo.apiParam != null) {
			// putAll runs after productId, so a game parameter named productId replaces the
			// store's id but keeps the first position.
			params.putAll(purchaseInfo.apiParam);
		}
		return params;
	}

	/**
	 * The same fields as makeReservationListParam, as one JSON object.
	 */
	public static JSONObject makeReservationJSonParam(PurchaseInfo purchaseInfo) {
		// Built from the same map, so it matches the form version field for field.
		return new JSONObject(makeReservationListParam(purchaseInfo));
	}

	/**
	 * The failure log body: the package name and one entry per failed purchase.
	 */
	public static JSONObject makeErrorLogJSonParam(String packageName, List<PurchaseFailInfo> purchaseFailInfoList) {
		JSONObject jobj = new JSONObject();
		try {
			JSONArray failList = new JSONArray();
			for (PurchaseFailInfo failInfo : purchaseFailInfoList) {
				JSONObject item = new JSONObject();
				item.put("orderId", failInfo.nhnOrderId);
				item.put("productId", failInfo.productId);
				// status goes in as a JSON number; a null string value leaves its key out, since
				// JSONObject.put removes the key for null.
				item.put("status", failInfo.status);
				item.put("msg", failInfo.message);
				failList.put(item);
			}
			jobj.put("packageName", packageName);
			jobj.put("failList", failList);
		} catch (JSONException e) {
			log.debug("makeErrorLogJSonParam JSONException", e);
		}
		return jobj;
	}
}
