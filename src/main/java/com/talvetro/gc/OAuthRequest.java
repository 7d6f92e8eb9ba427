/*
 * Runs the client side of an OAuth 1.0 style token exchange with the game center server. Each
 * public request method builds an anonymous DataRequest or UpdateRequest subclass that fixes the
 * HTTP method, path and form data, then fires it with makeRequest. Responses are parsed by one
 * shared OAuthUtils, which stores the resolved tokens for the getters here. The data chain runs
 * from retrieveRequestToken, whose unauthorized token the login methods send as oauth_token, to
 * retrieveAccessToken, which takes the authorized token and verifier those logins yield. Results
 * reach the caller only through the OAuthDelegate given at construction, except for logout, which
 * reports nothing.
 */
package com.talvetro.gc;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.talvetro.gamecenter.resource.UpdateInfo;
import com.talvetro.gc.request.DataRequest;
import com.talvetro.gc.request.UpdateRequest;
import com.talvetro.gc.social.net.OAuthConstant;

import java.util.HashMap;

public final class OAuthRequest {

    private static final String TAG = "OAuthRequest";
    /**
     * Receives every success and failure callback of the token requests and is called without a
     * null check, so it must be non-null.
     */
    private OAuthDelegate mDelegate;

    /**
     * Sent to a delegate fail callback when the server did answer but its body did not match the
     * expected token fields, in place of the message onFail would carry.
     */
    public static final String RESOLVE_SERVER_RESPONSE_ERROR = "resolve error";
    /**
     * One instance per OAuthRequest, shared by all its requests, so each successful resolve
     * overwrites the stored tokens of that kind.
     */
    private OAuthUtils mUtils;

    /**
     * A fresh OAuthUtils means every stored token starts as null until a matching response has
     * been resolved.
     */
    public OAuthRequest(OAuthDelegate delegate) {
        this.mDelegate = delegate;
        mUtils = new OAuthUtils();
    }

    /**
     * Both authorized getters return null until a login response or resolveAuthorizedToken has
     * matched both the token and the verifier.
     */
    public String getAuthorizedRequestToken() {
        return mUtils.getAuthorizedRequestToken();
    }

    public String getAuthorizedRequestTokenVerifier() {
        return mUtils.getAuthorizedRequestTokenVerifier();
    }

    /**
     * 获取未授权的Request Token,用于得到授权的Request Token
     */
    public String getUnauthorizedRequestToken() {
        // Returns null until retrieveRequestToken has succeeded on this instance.
        return mUtils.getUnauthorizedToken();
    }

    /**
     * 获取未授权的Request Token Secret,用于得到授权的Request Token
     */
    public String getUnauthorizedTokenSecret() {
        return mUtils.getUnauthorizedSecret();
    }

    /**
     * 用户登出请求
     * 
     * @param deviceId
     * @param token
     */
    public final void requestLogout(String deviceId, String token) {
        // The device identifier and token go out as form fields under these two keys.
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("device_identifier", deviceId);
        params.put("login_verifier", token);
        // Both callbacks are empty, so the caller never learns whether the logout reached the
        // server.
        new UpdateRequest() {
            @Override
            public HashMap<String, String> getData() {
                return params;
            }

            @Override
            public String getPath() {
                return "oauth/unauthenticate";
            }

            @Override
            public void onFail(String message) {

            }

            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public int getParserType() {
                return 0;
            }

            @Override
            protected boolean parseJsonRequired() {
                return false;
            }
        }.makeRequest();
    }

    /**
     * 解析已授权的Request Token
     * 
     * @param msg
     */
    public final void resolveAuthorizedToken(String msg) {
        // The boolean result is dropped; on a body without both fields the stored authorized token
        // and verifier stay as they were.
        mUtils.resolveAuthorizedToken(msg);
    }

    public final void retrieveAccessToken(String authorization_oauth_token, String authorization_oauth_verifier) {
        // getData returns null, so there is no form body; every input travels in the Authorization
        // header set below.
        DataRequest req = new DataRequest() {

            @Override
            public HashMap<String, String> getData() {
                return null;
            }

            @Override
            public String getMethod() {
                return "POST";
            }

            @Override
            public String getPath() {
                return "oauth/access_token";
            }

            @Override
            protected int getRequetUrlIdentifier() {
                // All three DataRequest subclasses in this class return the same identifier, 2.
                return 2;
            }

            @Override
            public void onFail(String errorMsg) {
                mDelegate.onRetrieveAccessTokenFail(errorMsg);
            }

            @Override
            public void onSuccess(String msg) {
                Log.v(TAG, "access token response received");
                OAuthUtils theUtil = mUtils;
                OAuthDelegate theDelegate = mDelegate;
                // A non-matching body is reported with RESOLVE_SERVER_RESPONSE_ERROR, and the
                // return keeps the delegate to exactly one callback.
                boolean isResolveSuccess = theUtil.resolveAccessToken(msg);
                if (!isResolveSuccess) {
                    theDelegate.onRetrieveAccessTokenFail(RESOLVE_SERVER_RESPONSE_ERROR);
                    return;
                }

                // The tokens are read back from the shared OAuthUtils right after the resolve
                // wrote them.
                theDelegate.onRetrieveAccessTokenSuccess(theUtil.getAccessToken(), theUtil.getAccessTokenSecret());
            }

        };
        // The header is built from the request object's own method and final URL, because the
        // signature covers both and must agree with what makeRequest sends. It can be null if
        // signing threw inside OAuthUtils.
        String header = mUtils.generateGetAccessTokenOAuthHeader(req.getMethod(), req.getFinalUrl(),
                authorization_oauth_token, authorization_oauth_verifier);
        Log.v(TAG, "get access token header: " + header);
        req.setRequestHeader(OAuthUtils.HTTP_AUTHORIZATION_HEADER, header);
        req.makeRequest();
    }

    public final void retrieveRequestToken() {
        DataRequest req = new DataRequest() {

            @Override
            public HashMap<String, String> getData() {
                return null;
            }

            @Override
            public String getMethod() {
                return "POST";
            }

            @Override
            public String getPath() {
                return "oauth/request_token";
            }

            @Override
            protected int getRequetUrlIdentifier() {
                return 2;
            }

            @Override
            public void onFail(String errorMsg) {
                mDelegate.onRetrieveRequestTokenFail(errorMsg);
            }

            @Override
            public void onSuccess(String msg) {
                Log.v(TAG, "Unauthorized request token response received");
                OAuthUtils theUtil = mUtils;
                OAuthDelegate theDelegate = mDelegate;
                boolean isResolveSuccess = theUtil.resolveUnauthorizedRequestTokenResponse(msg);
                if (!isResolveSuccess) {
                    theDelegate.onRetrieveRequestTokenFail(RESOLVE_SERVER_RESPONSE_ERROR);
                    return;
                }

                theDelegate.onRetrieveRequestTokenSuccess(theUtil.getUnauthorizedToken(),
                        theUtil.getUnauthorizedSecret());
            }

        };
        // No token exists yet at this step, so the header carries an oauth_callback and is signed
        // with the consumer secret alone.
        String header = mUtils.generateGetRequestTokenOAuthHeader(req.getMethod(), req.getFinalUrl());
        Log.v(TAG, "get request token header: " + header);
        req.setRequestHeader(OAuthUtils.HTTP_AUTHORIZATION_HEADER, header);
        req.makeRequest();
    }


    /**
     * Unlike the two token requests, this one sets no Authorization header; the unauthorized token
     * and credentials travel as form fields instead.
     */
    public final void userLoginForAuthorizedRequestToken(final String unAuthorized_token, final String loginName,
            final String password, final int loginType) {
        DataRequest req = new DataRequest() {

            @Override
            public HashMap<String, String> getData() {
                // Builds a new map on every call, reading device details from the DGCInternal
                // singleton at that moment.
                DGCInternal dgc = DGCInternal.getInstance();
                HashMap<String, String> params = new HashMap<String, String>();
                // A null password or login name is left out of the form rather than sent as an
                // empty value.
                if (password != null) {
                    params.put("login_password", password);
                }
                if (loginName != null) {
                    params.put("login_name", loginName);
                }
                params.put("device_resolution", dgc.getResolutionAsString());
                params.put("login_type", String.valueOf(loginType));
                params.put("oauth_token", unAuthorized_token);
                params.put("device_identifier", dgc.getDeviceId());
                params.put("device_model", Build.MODEL);
                params.put("device_brand", Build.BRAND);
                params.put("device_system_version", Build.VERSION.RELEASE);
                final String channelId = dgc.getChannelIdentifier();
                // A missing channel id is sent as an empty string; the other device values are put
                // in as DGCInternal returns them.
                params.put("channel_id", channelId == null ? "" : channelId);
                params.put("device_cpu_freq", dgc.getCpuFre() + "");
                params.put("device_google_account", dgc.getAccountInfo());
                params.put("device_number", dgc.getPhoneNum());
                return params;
            }

            @Override
            public String getMethod() {
                return "POST";
            }

            @Override
            public String getPath() {
                return "oauth/authenticate";
            }

            @Override
            protected int getRequetUrlIdentifier() {
                return 2;
            }

            @Override
            public void onFail(String errorMsg) {
                // Every failure, network errors included, is reported with the same
                // wrong-credentials prefix followed by the raw message.
                mDelegate.onAuthorizeRequestTokenFail("用户名或者密码错误: " + errorMsg);
            }

            @Override
            public void onSuccess(String msg) {
                Log.i(TAG, "login WITHOUT verifier response received");
                OAuthUtils theUtil = mUtils;
                OAuthDelegate theDelegate = mDelegate;
                // Success requires both oauth_token and oauth_verifier in the body; the delegate
                // then gets the pair read back from OAuthUtils.
                boolean isResolveSuccess = theUtil.resolveAuthorizedToken(msg);
                if (!isResolveSuccess) {
                    theDelegate.onAuthorizeRequestTokenFail(RESOLVE_SERVER_RESPONSE_ERROR);
                    return;
                }

                theDelegate.onAuthorizeRequestTokenSuccess(theUtil.getAuthorizedRequestToken(),
                        theUtil.getAuthorizedRequestTokenVerifier());
            }

        };
        req.makeRequest();
    }

    /** 新浪微博直接登录 */
    public final void userLoginForAuthorizedRequestTokenWithSina(final String unAuthorized_token, final String sina_id,
            final String sina_avatar_url, final String sina_screen_name, final String sina_gender,
            final int loginType, final String sina_token, final String sina_secret) {
        // Same request as the password login, with the Sina profile and token fields sent in place
        // of the login name and password.
        DataRequest req = new DataRequest() {

            @Override
            public HashMap<String, String> getData() {
                DGCInternal dgc = DGCInternal.getInstance();

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("sina_id", sina_id);
                params.put("sina_avatar_url", sina_avatar_url);
                params.put("sina_screen_name", sina_screen_name);
                params.put("sina_gender", sina_gender);
                params.put("login_type", String.valueOf(loginType));
                params.put("sina_token", sina_token);
                params.put("sina_secret", sina_secret);
                params.put("oauth_token", unAuthorized_token);
                params.put("device_resolution", dgc.getResolutionAsString());
                params.put("device_identifier", dgc.getDeviceId());
                params.put("device_model", Build.MODEL);
                params.put("device_brand", Build.BRAND);
                params.put("device_system_version", Build.VERSION.RELEASE);
                final String channelId = dgc.getChannelIdentifier();
                params.put("channel_id", channelId == null ? "" : channelId);
                params.put("device_cpu_freq", dgc.getCpuFre() + "");
                params.put("device_google_account", dgc.getAccountInfo());
                params.put("device_number", dgc.getPhoneNum());
                return params;
            }

            @Override
            public String getMethod() {
                return "POST";
            }

            @Override
            public String getPath() {
                return "oauth/authenticate";
            }

            @Override
            protected int getRequetUrlIdentifier() {
                return 2;
            }

            @Override
            public void onFail(String errorMsg) {
                mDelegate.onAuthorizeRequestTokenFail("用户名或者密码错误: " + errorMsg);
            }

            @Override
            public void onSuccess(String msg) {
                Log.i(TAG, "login WITHOUT verifier response received");
                OAuthUtils theUtil = mUtils;
                OAuthDelegate theDelegate = mDelegate;
                // The delegate is told the outcome, but the method does not return on failure, so
                // the follow, post and friend import below run in both cases.
                boolean isResolveSuccess = theUtil.resolveAuthorizedToken(msg);
                if (!isResolveSuccess) {
                    theDelegate.onAuthorizeRequestTokenFail(RESOLVE_SERVER_RESPONSE_ERROR);
                } else {
                    theDelegate.onAuthorizeRequestTokenSuccess(theUtil.getAuthorizedRequestToken(),
                            theUtil.getAuthorizedRequestTokenVerifier());
                }

                // follow the official account
                OAuthConstant oauthConstant = OAuthConstant.getInstance();
                // The download link is added to the post only when both the update info and its
                // url are present.
                UpdateInfo updateInfo = DGCInternal.getInstance().getUpdateInfo();
                String url = null;
                if (updateInfo != null && updateInfo.url != null) {
                    url = updateInfo.url;
                }
                oauthConstant.followDreamSky();
                DGCInternal dgc = DGCInternal.getInstance();
                ApplicationInfo ai = null;
                try {
                    // Looks up this app's own ApplicationInfo so its label can be placed in the
                    // shared message.
                    ai =
                            dgc.getApplicationConext().getPackageManager()
                                    .getApplicationInfo(dgc.getApplicationConext().getPackageName(), 0);
                } catch (final PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                String appName = ai.loadLabel(dgc.getApplicationConext().getPackageManager()).toString();
                // The post names the app twice and appends the download link when known; the
                // second argument is passed as null.
                oauthConstant.getCurWeibo().postMessage(
                        new StringBuilder("好游戏必须分享！我最近在体验很好玩的#星河互娱##").append(appName)
                                .append("#，并完全沉浸在游戏的美妙乐趣中。一起来，召唤同道中人从幕后现身。#").append(appName).append("#")
                                .append(url == null ? "" : "下载地址：" + url).toString(), null);
                // import friends of sina
                oauthConstant.importSinaFriends();
            }

        };
        req.makeRequest();
    }



    /**
     * Each token request reports through one success/fail pair: both login methods use the
     * authorize pair, retrieveRequestToken the request-token pair and retrieveAccessToken the
     * access-token pair.
     */
    public static abstract class OAuthDelegate {
        public abstract void onAuthorizeRequestTokenSuccess(String token, String verifier);

        public abstract void onAuthorizeRequestTokenFail(String errorMsg);

        public abstract void onRetrieveRequestTokenFail(String errorMsg);

        public abstract void onRetrieveRequestTokenSuccess(String token, String tokenSecret);

        public abstract void onRetrieveAccessTokenSuccess(String accessToken, String accessTokenSecret);

        public abstract void onRetrieveAccessTokenFail(String errorMsg);
    }
}
