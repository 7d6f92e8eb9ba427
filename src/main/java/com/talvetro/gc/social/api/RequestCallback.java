/*
 * Callback contract through which a request reports a failure message.
 */
package com.talvetro.gc.social.api;

public interface RequestCallback {

	void onFail(String failMsg);
}
