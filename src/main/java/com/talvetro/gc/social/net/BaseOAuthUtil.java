package com.talvetro.gc.social.net;

import com.talvetro.gc.OAuthUtils;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.apache.commons.codec.android.binary.Base64;

/**
 * OAuth 1.0 HMAC-SHA1 helpers shared by the social platforms: the response patterns, the tokens
 * they yield, nonce, timestamp and encodings. A subclass builds the headers and signatures for its
 * platform. Parsed tokens are kept on the instance and overwritten only when a response matches.
 */
public abstract class BaseOAuthUtil {

    /**
     * Every value pattern stops at the next '&' (or white space, or the end of the body), so a
     * field may stand anywhere in the answer and extra fields are ignored. Example:
     * "oauth_token=abc&oauth_token_secret=xyz&user_id=1" yields abc and xyz.
     */
    static final Pattern Pattern_Token = Pattern.compile("oauth_token=([^&\\s]+)");
    /** The request token secret. */
    static final Pattern Pattern_Secret = Pattern.compile("oauth_token_secret=([^&\\s]+)");
    /** The access token secret, which Sina follows with user_id. */
    static final Pattern Pattern_Access_Secret = Pattern.compile("oauth_token_secret=([^&\\s]+)");
    /** Token and verifier of the authorize redirect. */
    static final Pattern AuthorizedToken = Pattern.compile("oauth_token=([^&\\s]+)");
    static final Pattern AuthorizedVerifier = Pattern.compile("oauth_verifier=([^&\\s]+)");

    /**
     * 已经授权的Request 的Token
     */
    protected String mAuthorizedRequestToken;
    /**
     * 已经授权的Request 的Verifier
     */
    protected String mAuthorizedRequestTokenVerifier;
    /**
     * 未授权的Token
     */
    protected String mUnauthorizedToken;
    /**
     * 未授权的 Token Secret
     */
    protected String mUnauthorizedSecret;
    /**
     * Access Token
     */
    protected String mAccessToken;
    /**
     * Access Token Secret
     */
    protected String mAccessTokenSecret;

    private transient Base64 base64 = new Base64();

    /**
     * Builds the signature base string METHOD&enc(url)&enc(params).
     */
    public abstract String generate(String httpMethod, String url, HashMap<String, String> params);

    public abstract String generateGetAccessTokenOAuthHeader(String httpMethod, String url, String requestToken,
                                                             String verifier);

    public abstract String generateGetRequestTokenOAuthHeader(String httpMethod, String url);

    public abstract String normalizeParameters(HashMap<String, String> params);

    public abstract String normalizeRequestUrl(String url) throws URISyntaxException;

    public abstract String prepareOAuthHeader(String... strings);

    public abstract boolean resolveAccessToken(String response);

    public abstract boolean resolveAuthorizedToken(String response);

    public abstract boolean resolveUnauthorizedRequestTokenResponse(String response);

    public abstract String sign(String httpMethod, String url, HashMap<String, String> params, String consumerSecret,
                                String tokenSecret)
            throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException;

    /**
     * Percent-encodes per RFC 3986; null becomes "", so a missing token secret gives a signing
     * key ending in '&'.
     */
    public static String percentEncode(String s) {
        return OAuthUtils.percentEncode(s);
    }

    /**
     * Standard base64; a trailing line break is left for the caller's trim().
     */
    protected String base64Encode(byte[] b) {
        return new String(base64.encode(b));
    }

    /**
     * A signed decimal long from a fresh SecureRandom; may start with '-'.
     */
    public String generateNonce() {
        SecureRandom rand = new SecureRandom();
        return Long.toString(rand.nextLong());
    }

    /**
     * Seconds since the epoch.
     */
    public String generateTimestamp() {
        return Long.toString(System.currentTimeMillis() / 1000);
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getAccessTokenSecret() {
        return mAccessTokenSecret;
    }

    /**
     * 未授权的Token,用于得到授权的Request Token
     */
    public String getUnauthorizedToken() {
        return mUnauthorizedToken;
    }

    public void setUnauthorizedToken(String token) {
        mUnauthorizedToken = token;
    }

    /**
     * 未授权的Token Secret, signs the access token request
     */
    public String getUnauthorizedSecret() {
        return mUnauthorizedSecret;
    }

    public void setUnauthorizedSecret(String secret) {
        mUnauthorizedSecret = secret;
    }
}
