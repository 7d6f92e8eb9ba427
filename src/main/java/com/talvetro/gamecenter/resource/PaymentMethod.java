/*
 * Fetches the payment methods on offer and parses them by hand. list sends a GET to
 * "paymentprofile" with the channel identifier and SDK version, turns off the framework's JSON
 * parsing so onSuccess gets the raw text, and passes that text to parse. parse reads the "result"
 * array into PaymentMethod objects with a name, identifier, icon URL and two int arrays copied
 * element by element.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.LogUtil;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.request.DataRequest;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMethod extends Property {

	/**
	 * 可选的支付方式列表
	 */
	public static interface ListCallback extends RequestCallback {
		public void onSuccess(PaymentMethod[] result);
	}

	private static final long serialVersionUID = -4222981340029465608L;

	private static final String KEY_NAME = "name";
	private static final String KEY_IDENTIFIER = "identifier";
	private static final String KEY_ICON_URL = "icon";
	private static final String KEY_LIST_VALUES = "list_values";
	private static final String KEY_ACTUAL_VALUES = "actual_values";

	public String name;
	public String identifier;
	public String iconUrl;
	public int[] listValues;
	public int[] actualValues;

	public static void list(final ListCallback cb) {
		DataRequest dr = new DataRequest() {
			@Override
			public String getMethod() {
				return "GET";
			}

			@Override
			public String getPath() {
				return "paymentprofile";
			}

			@Override
			public HashMap<String, String> getData() {
				DGCInternal dgc = DGCInternal.getInstance();
				HashMap<String, String> param = new HashMap<String, String>();
				// The channel identifier is put in as returned, with no empty-string substitute
				// for null as in Payment.create.
				param.put("channel_id", dgc.getChannelIdentifier());
				param.put("sdk_version", dgc.getSDKVersion());
				return param;
			}

			@Override
			public void onFail(String msg) {
				if (cb != null) {
					cb.onFail(msg);
				}
			}

			@Override
			public void onSuccess(String response) {
				// The full raw response is logged at error level on every success, even when cb is
				// null.
				LogUtil.e("PaymentMethod", response);
				if (cb != null) {
					try {
						// A JSONException from parse is reported through onFail with a fixed
						// message; an empty response makes parse return null, and that null is
						// passed to onSuccess.
						PaymentMethod[] payments = parse(response);
						cb.onSuccess(payments);
					} catch (JSONException e) {
						cb.onFail("Parse JSON object error");
					}
				}
			}

			// false means the response is not parsed as JSON beforehand, so onSuccess receives the
			// raw string for parse.
			@Override
			protected boolean parseJsonRequired() {
				return false;
			}
		};
		dr.makeRequest();
	}

	/**
	 * Returns null for a null or empty response; otherwise every entry must have all five keys,
	 * with the right types, or the getter throws JSONException and no partial array is returned.
	 */
	public static PaymentMethod[] parse(final String response)
			throws JSONException {
		PaymentMethod[] payments = null;
		if (null != response && 0 < response.length()) {
			JSONObject wrapper = new JSONObject(response);
			JSONArray resultArray = wrapper.getJSONArray("result");
			int paymentLength = resultArray.length();
			// The array has one slot per entry of "result", so an empty result array gives an
			// empty array, not null.
			payments = new PaymentMethod[paymentLength];
			for (int i = 0; i < paymentLength; ++i) {
				PaymentMethod paymentMethod = new PaymentMethod();
				payments[i] = paymentMethod;
				JSONObject paymentObj = resultArray.getJSONObject(i);
				paymentMethod.name = paymentObj.getString(KEY_NAME);
				paymentMethod.identifier = paymentObj.getString(KEY_IDENTIFIER);
				paymentMethod.iconUrl = paymentObj.getString(KEY_ICON_URL);
				// Each value list is copied into a new int array of the same length; for example
				// list_values [10, 20] gives listValues {10, 20}.
				JSONArray listValues = paymentObj
						.getJSONArray(KEY_LIST_VALUES);
				int listValuesLength = listValues.length();
				paymentMethod.listValues = new int[listValuesLength];
				for (int j = 0; j < listValuesLength; ++j) {
					paymentMethod.listValues[j] = listValues.getInt(j);
				}
				JSONArray actualValues = paymentObj
						.getJSONArray(KEY_ACTUAL_VALUES);
				int actualValuesLength = actualValues.length();
				paymentMethod.actualValues = new int[actualValuesLength];
				// The two arrays are filled separately and their lengths are never compared.
				for (int k = 0; k < actualValuesLength; ++k) {
					paymentMethod.actualValues[k] = actualValues.getInt(k);
				}
			}
		}
		return payments;
	}

}
