package com.talvetro.gc.social.net;

/**
 * Result of an access token exchange. On success the tokens are already in OAuthConstant.
 */
public interface AccessTokenCallback {

    void onRetrieveAccessTokenSuccess(String accessToken, String accessTokenSecret);

    void onRetrieveAccessTokenFail(String cause);
}
