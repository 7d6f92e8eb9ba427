/*
 * Posts name/value events to "events/create", one request per map. postEvents reads the network
 * type and a location JSON from the device context and sends each as its own event.
 */
package com.talvetro.gamecenter.resource;

import android.content.Context;
import android.util.Log;

import com.talvetro.gc.ContextUtil;
import com.talvetro.gc.request.UpdateRequest;

import java.util.HashMap;

public class Events{
	public interface PostEventCallBack extends RequestCallback{
		void onSuccess();
	}

	/**
	 * Ten days in milliseconds: 10 × 24 × 60 × 60 × 1000 = 864,000,000. This still fits in int, so
	 * the int product does not overflow before it is widened to long.
	 */
	public static final long	POST_APP_INTERVAL	= 10 * 24 * 60 * 60 * 1000;

	/**
	 * Waits up to 60 seconds and skips JSON parsing, so the callback gets no payload. Failures are
	 * logged under the tag "Event" before they reach cb.
	 */
	public static void postEvent(final HashMap<String, String> data, final PostEventCallBack cb) {
		new UpdateRequest() {

			@Override
			protected int getDefaultTimeout() {
				return 60 * 1000;
			}

			@Override
			public int getParserType() {
				return 0;
			}

			@Override
			protected boolean parseJsonRequired() {
				return false;
			}

			@Override
			public String getPath() {
				return "events/create";
			}

			@Override
			public HashMap<String, String> getData() {
				return data;
			}

			@Override
			public void onSuccess(Object obj) {
				if (null != cb) {
					cb.onSuccess();
				}
			}

			@Override
			protected int getRequetUrlIdentifier() {
				return 1;
			}

			@Override
			public void onFail(String error) {
				Log.e("Event", error);
				if (null != cb) {
					cb.onFail(error);
				}
			}

		}.makeRequest();
	}

	/**
	 * The connection-type event is sent even when the type is null. The location event is sent
	 * only when a location JSON exists, so cb may be called once or twice.
	 */
	public static void postEvents(PostEventCallBack cb, Context context) {
		String connType = ContextUtil.getNetWorkType(context);
		HashMap<String, String> event = new HashMap<String, String>();
		event.put("name", "CONNECT_TYPE");
		event.put("value", connType);
		postEvent(event, cb);
		String locationJson = ContextUtil.getLocationJson(context);
		HashMap<String, String> locationEvent = new HashMap<String, String>();
		locationEvent.put("name", "LOCATION");
		if (null != locationJson) {
			locationEvent.put("value", locationJson);
			postEvent(locationEvent, cb);
		}
	}
}
