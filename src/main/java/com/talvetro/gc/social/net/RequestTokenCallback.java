package com.talvetro.gc.social.net;

/**
 * Result of a request token call. On success the token pair is already in OAuthConstant.
 */
public interface RequestTokenCallback {

    void onRetrieveRequestTokenSuccess(String token, String tokenSecret);

    void onRetrieveRequestTokenFail(String cause);
}
