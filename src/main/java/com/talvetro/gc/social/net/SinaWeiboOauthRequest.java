/*
 * Runs three OAuth token exchanges against SinaWeiboProx.baseURL. They are a request-token fetch,
 * an exchange of request token plus verifier for an access token, and an xAuth login that gets an
 * access token from a user name and password. Each method builds an anonymous
 * SinaWeiboBaseRequest, puts a header signed by the shared mUtils into Authorization, and sends
 * it. The handler parses the body with that same mUtils, stores the tokens in the OAuthConstant
 * singleton, and reports to the caller's callback. A non-OK status and an unparseable body both
 * end in the callback's fail method.
 */
package com.talvetro.gc.social.net;

import android.util.Log;

import com.talvetro.gc.request.HttpRequest;
import com.talvetro.gc.social.api.SinaWeiboBaseRequest;
import com.talvetro.gc.social.api.SinaWeiboProx;

import java.util.HashMap;

public class SinaWeiboOauthRequest extends BaseOauthRequest {
	private static final String TAG = "OAuthRequest";

	/**
	 * Cause passed to fail callbacks when the status is OK but mUtils cannot parse the body.
	 */
	public static final String RESOLVE_SERVER_RESPONSE_ERROR = "resolve error";

	/**
	 * One instance serves every flow. It signs outgoing headers and also holds the tokens parsed
	 * from the latest response, which the request-token flow writes back into it.
	 */
	private SinaWeiboOAuthUtils mUtils = new SinaWeiboOAuthUtils();

	@Override
	public final void retrieveAccessToken(final String requestToken,
			final String verifier, final AccessTokenCallback cb) {

		// The anonymous request captures verifier and cb. Verifier and consumer key go as POST
		// fields, while the request token appears only in the signed header.
		final SinaWeiboBaseRequest request = new SinaWeiboBaseRequest() {

			@Override
			public HashMap<String, String> getData() {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("oauth_verifier", verifier);
				data.put("source", SinaWeiboProx.CONSUMER_KEY);
				return data;
			}

			@Override
			public String getMethod() {
				return "POST";
			}

			@Override
			public String getPath() {
				return SinaWeiboProx.baseURL + "oauth/access_token";
			}

			@Override
			public void onHttpComplete(HttpRequest httpRequest) {
				int code = httpRequest.getResponseCode();
				// Any status other than OK goes to onFail with the text from getCause. The body is
				// then never parsed, and the callback hears of the failure once.
				if (code != OK) {
					onFail(getCause(code));
					return;
				}
				String response = (String) httpRequest.getResponse();

				Log.v(TAG, "access token response received");

				SinaWeiboOAuthUtils utils = mUtils;
				// When resolveAccessToken returns true, the token and secret become readable from
				// utils through the getters below.
				if (!utils.resolveAccessToken(response)) {
					cb.onRetrieveAccessTokenFail(RESOLVE_SERVER_RESPONSE_ERROR);
				} else {
					String accessToken = utils.getAccessToken();
					String accessTokenSecret = utils.getAccessTokenSecret();

					// The pair is saved in OAuthConstant before the success callback runs, so code
					// reached from that callback can already read it.
					OAuthConstant.getInstance().setAccessToken(accessToken);
					OAuthConstant.getInstance().setAccessTokenSecret(
							accessTokenSecret);

					cb.onRetrieveAccessTokenSuccess(accessToken,
							accessTokenSecret);
				}

			}

			@Override
			protected void onSuccess(String result) {
			}

			@Override
			public void onFail(String cause) {
				cb.onRetrieveAccessTokenFail(cause);
			}
		};

		// The header is built only after the request object exists, because it signs that
		// request's method and final URL. It has to be set before makeRequest sends the request.
		String oauthHeader = mUtils.generateGetAccessTokenOAuthHeader(
				request.getMethod(), request.getFinalUrl(), requestToken,
				verifier);

		request.setRequestHeader("Authorization", oauthHeader);

		request.makeRequest();
	}

	/**
	 * Appends the token, as given, to the authorize path on the base URL.
	 */
	public static String getUriWithtoken(String token) {
		return SinaWeiboProx.baseURL + "oauth/authorize?oauth_token=" + token;
	}

	public final void retrieveAccessTokenByXAuth(final String userName,
			final String password, final AccessTokenCallback cb) {
		// clearToken runs before the request is sent, so it takes effect even when the login later
		// fails.
		OAuthConstant.getInstance().clearToken();
		final SinaWeiboBaseRequest request = new SinaWeiboBaseRequest() {

			@Override
			public HashMap<String, String> getData() {
				HashMap<String, String> data = new HashMap<String, String>();
				// Unlike the verifier flow, the body carries only the consumer key.
				data.put("source", SinaWeiboProx.CONSUMER_KEY);
				return data;
			}

			@Override
			public String getMethod() {
				return "POST";
			}

			@Override
			public String getPath() {
				return SinaWeiboProx.baseURL + "oauth/access_token";
			}

			@Override
			public void onHttpComplete(HttpRequest httpRequest) {
				int code = httpRequest.getResponseCode();
				if (code != OK) {
					onFail(getCause(code));
					return;
				}

				String response = (String) httpRequest.getResponse();

				SinaWeiboOAuthUtils utils = mUtils;
				if (!utils.resolveAccessToken(response)) {
					cb.onRetrieveAccessTokenFail(RESOLVE_SERVER_RESPONSE_ERROR);
				} else {
					String accessToken = utils.getAccessToken();
					String accessTokenSecret = utils.getAccessTokenSecret();

					OAuthConstant.getInstance().setAccessToken(accessToken);
					OAuthConstant.getInstance().setAccessTokenSecret(
							accessTokenSecret);

					cb.onRetrieveAccessTokenSuccess(accessToken,
							accessTokenSecret);
				}

			}

			@Override
			protected void onSuccess(String result) {
			}

			@Override
			public void onFail(String cause) {
				cb.onRetrieveAccessTokenFail(cause);
			}
		};

		// the xAuth credentials travel in the Authorization header
		String oauthHeader = mUtils.generateGetAccessTokenXAuthHeader(
				request.getMethod(), request.getFinalUrl(), userName, password);

		request.setRequestHeader("Authorization", oauthHeader);

		request.makeRequest();
	}

	@Override
	public final void retrieveRequestToken(final RequestTokenCallback cb) {
		// Stored tokens are cleared before a new request token is fetched.
		OAuthConstant.getInstance().clearToken();

		final SinaWeiboBaseRequest request = new SinaWeiboBaseRequest() {

			@Override
			public HashMap<String, String> getData() {
				HashMap<String, String> data = new HashMap<String, String>();
				// A fixed oauth_callback value is sent with every request-token call.
				data.put("oauth_callback", "com.talvetro.gc.prox");
				data.put("source", SinaWeiboProx.CONSUMER_KEY);
				return data;
			}

			@Override
			public String getMethod() {
				return "POST";
			}

			@Override
			public String getPath() {
				return SinaWeiboProx.baseURL + "oauth/request_token";
			}

			@Override
			public void onHttpComplete(HttpRequest httpRequest) {
				int code = httpRequest.getResponseCode();
				if (code != OK) {
					onFail(getCause(code));
					return;
				}
				String response = (String) httpRequest.getResponse();

				Log.v(TAG, "Unauthorized request token response received");

				SinaWeiboOAuthUtils utils = mUtils;
				// This flow parses with resolveUnauthorizedRequestTokenResponse, which fills the
				// unauthorized token and secret rather than the access pair.
				if (!utils.resolveUnauthorizedRequestTokenResponse(response)) {
					cb.onRetrieveRequestTokenFail(RESOLVE_SERVER_RESPONSE_ERROR);
				} else {
					String unauthorizedToken = utils.getUnauthorizedToken();
					String unauthorizedSecret = utils.getUnauthorizedSecret();
					// The pair is kept in mUtils and is also stored in OAuthConstant as the
					// request token and secret.
					mUtils.setUnauthorizedToken(unauthorizedToken);
					mUtils.setUnauthorizedSecret(unauthorizedSecret);

					OAuthConstant.getInstance().setRequestToken(
							unauthorizedToken);
					OAuthConstant.getInstance().setRequestTokenSecret(
							unauthorizedSecret);

					cb.onRetrieveRequestTokenSuccess(unauthorizedToken,
							unauthorizedSecret);

				}

			}

			@Override
			protected void onSuccess(String result) {
			}

			@Override
			public void onFail(String cause) {
				cb.onRetrieveRequestTokenFail(cause);
			}
		};

		String oauthHeader = mUtils.generateGetRequestTokenOAuthHeader(
				request.getMethod(), request.getFinalUrl());
		Log.v(TAG, "get request token header: " + oauthHeader);
		request.setRequestHeader("Authorization", oauthHeader);

		request.makeRequest();

	}

}
