package com.talvetro.gc.social.net;

/**
 * The OAuth steps one social platform runs to sign a user in. OAuthConstant.setCurWeibo installs
 * the implementation for the current platform. The request token secret lives in the instance that
 * fetched it, so the access token step must run on that same instance.
 */
public abstract class BaseOauthRequest {

    /**
     * Step 1: fetches an unauthorized request token and its secret.
     */
    public abstract void retrieveRequestToken(RequestTokenCallback cb);

    /**
     * Step 3: exchanges the request token the user authorized, with its verifier, for an access
     * token.
     */
    public abstract void retrieveAccessToken(String requestToken, String verifier, AccessTokenCallback cb);
}
