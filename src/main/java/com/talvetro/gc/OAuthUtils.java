/*
 * Signs OAuth 1.0 requests with HMAC-SHA1 and parses the server's form-encoded token responses.
 * The header builders collect the oauth_* parameters with a fresh timestamp and nonce and pass
 * them to sign. sign gets the signature base string from generate, which joins normalizeRequestUrl
 * and normalizeParameters, and computes an HMAC over it with a key made from the consumer secret
 * and a token secret. prepareOAuthHeader then formats the same values as an Authorization header.
 * The resolve methods match regexes against a response body and store the fields only when both
 * match, so an instance keeps token state between calls that the getters expose.
 */
package com.talvetro.gc;

import android.util.Log;

import com.google.gdata.util.common.base.PercentEscaper;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.android.binary.Base64;

public final class OAuthUtils {

    /**
     * The percent encoder. Leaves the symbols {@code -._~} unescaped.
     */
    private static final PercentEscaper percentEncoder = new PercentEscaper("-._~", false);

    /** HTTP header for Authentication */
    public static final String HTTP_AUTHORIZATION_HEADER = "Authorization";

    public static final String FORM_ENCODED = "application/x-www-form-urlencoded";

    public static final String ENCODING = "UTF-8";

    public static final String OAUTH_CONSUMER_KEY = "oauth_consumer_key";
    public static final String OAUTH_TOKEN = "oauth_token";
    public static final String OAUTH_SIGNATURE_METHOD = "oauth_signature_method";
    public static final String OAUTH_TIMESTAMP = "oauth_timestamp";
    public static final String OAUTH_NONCE = "oauth_nonce";
    public static final String OAUTH_VERSION = "oauth_version";
    public static final String OAUTH_TOKEN_SECRET = "oauth_token_secret";
    public static final String OAUTH_CALLBACK_CONFIRMED = "oauth_callback_confirmed";
    public static final String OAUTH_CALLBACK = "oauth_callback";
    public static final String OAUTH_VERIFIER = "oauth_verifier";
    public static final String OAUTH_SIGNATURE = "oauth_signature";

    public static final String SIGNATURE_METHOD = "HMAC-SHA1";
    public static final String VERSION_1_0 = "1.0";
    private static final String TAG = "OAuthUtils";

    // 匹配oauth_token
    private static final Pattern Pattern_Token = Pattern.compile("oauth_token=([\\s\\S]+?)&");
    // 匹配oauth_token_secret
    private static final Pattern Pattern_Secret = Pattern.compile("oauth_token_secret=([^&]+)");
    /**
     * The token patterns stop lazily at the first '&', so oauth_token must be followed by another
     * field; as the last field it does not match. The secret and verifier patterns stop at the next
     * '&', so fields after them are not taken in. Example:
     * "oauth_token=abc&oauth_token_secret=xyz&oauth_callback_confirmed=true" yields abc and xyz.
     */
    private static final Pattern AuthorizedToken = Pattern.compile("oauth_token=([\\s\\S]+?)&");
    /**
     * Unlike the token pattern, this needs no trailing '&', so the verifier may be the last field
     * in the body.
     */
    private static final Pattern AuthorizedVerifier = Pattern.compile("oauth_verifier=([^&]+)");

    /**
     * Base 64 encode string
     * 
     * @param b
     *            - byte array to base64 encode
     * @return String
     */
    private String base64Encode(byte[] b) {
        // The Base64 alphabet is plain ASCII, so decoding the encoded bytes with the platform
        // charset gives the same text.
        return new String(base64.encode(b));
    }

    /**
     * Percent encode string.
     * 
     * @param s
     *            - String to percent-encode, use empty string if null
     * @return String - encoded
     */
    public static String percentEncode(final String s) {
        if (s == null) {
            return "";
        }
        return percentEncoder.escape(s);
    }

    /**
     * Method to prepare an OAuth Header from key/value pairs.
     * 
     * @param pathKeys
     *            alternating keys and values
     * @return String containing the Header.
     */
    public static String prepareOAuthHeader(String... pathKeys) {
        // Arguments are read as key, value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException on the last key. Keys are always percent-encoded, but
        // values only when their key starts with oauth_. For example ("oauth_nonce", "a b",
        // "realm", "x y") gives OAuth oauth_nonce="a%20b", realm="x y".
        StringBuilder sb = new StringBuilder("OAuth ");
        int len = pathKeys.length;
        for (int i = 0; i < len; i += 2) {
            if (i > 0) {
                sb.append(", ");
            }
            String value = null;
            if (pathKeys[i].startsWith("oauth_")) {
                value = percentEncode(pathKeys[i + 1]);
            } else {
                value = pathKeys[i + 1];
            }

            sb.append(percentEncode(pathKeys[i]) + "=\"" + value + "\"");
        }
        return sb.toString();
    }

    /**
     * 本地用于签名算法中的util
     */
    private transient Base64 base64 = new Base64();

    /**
     * Method to generate signature string, the signature string is finally used in the OAuth
     * header.
     * 
     * @param method
     *            Http Method (GET or POST)
     * @param requestUrl
     *            URL of the request
     * @param paramList
     *            OAuth parameter, as details pertain to the signature string
     * @return String representing the signature
     */
    public String generate(String method, String requestUrl, HashMap<String, String> paramList) {
        try {
            String url = normalizeRequestUrl(requestUrl);
            String nParamStr = normalizeParameters(paramList);
            String sigString =
                    new StringBuilder(String.valueOf(method)).append('&').append(percentEncode(url)).append('&')
                            .append(percentEncode(nParamStr)).toString();

            return sigString;
        } catch (URISyntaxException e) {
            // an invalid URL yields no signature string
            e.printStackTrace();
            // A null here makes sign throw on getBytes, which both header builders catch and turn
            // into a null header.
            return null;
        }
    }

    /** 生成获取Access Token的OAuth头 */
    public String generateGetAccessTokenOAuthHeader(String method, String url, String oauth_token,
            String oauth_verifier) {
        // 构造input
        HashMap<String, String> input = new HashMap<String, String>();

        // Timestamp and nonce are generated once and reused in both the signed map and the header,
        // so the server can recompute the same signature.
        String oauth_consumer_key = DGCInternal.getInstance().getConsumerKey();
        String oauth_timestamp = generateTimestamp();
        String oauth_nonce = generateNonce();

        input.put(OAUTH_CONSUMER_KEY, oauth_consumer_key);
        input.put(OAUTH_TOKEN, oauth_token);
        input.put(OAUTH_SIGNATURE_METHOD, SIGNATURE_METHOD);
        input.put(OAUTH_TIMESTAMP, oauth_timestamp);
        input.put(OAUTH_NONCE, oauth_nonce);
        input.put(OAUTH_VERSION, VERSION_1_0);
        input.put(OAUTH_VERIFIER, oauth_verifier);

        String oauth_signatrue;
        try {
            // The token part of the signing key is the access token secret stored in DGCInternal,
            // not a value passed in.
            oauth_signatrue =
                    sign(method, url, input, DGCInternal.getInstance().getConsumerSecret(), DGCInternal.getInstance()
                            .getAccessTokenSecret());

            Log.v("AccessToken sign", "Signature: " + oauth_signatrue);
            // Every value in the signed map is repeated here, plus oauth_signature, which
            // normalizeParameters skips when signing.
            String header =
                    prepareOAuthHeader(OAuthUtils.OAUTH_CONSUMER_KEY, oauth_consumer_key, OAuthUtils.OAUTH_TOKEN,
                            oauth_token, OAuthUtils.OAUTH_SIGNATURE_METHOD, SIGNATURE_METHOD, OAuthUtils.OAUTH_SIGNATURE,
                            oauth_signatrue, OAuthUtils.OAUTH_TIMESTAMP, oauth_timestamp, OAuthUtils.OAUTH_NONCE,
                            oauth_nonce, OAuthUtils.OAUTH_VERSION, VERSION_1_0, OAuthUtils.OAUTH_VERIFIER, oauth_verifier);

            return header;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** 生成获取Request Token的OAuth头 */
    public String generateGetRequestTokenOAuthHeader(String method, String url) {
        // 构造input
        HashMap<String, String> input = new HashMap<String, String>();

        String oauth_consumer_key = DGCInternal.getInstance().getConsumerKey();
        String oauth_timestamp = generateTimestamp();
        String oauth_nonce = generateNonce();

        input.put(OAUTH_CONSUMER_KEY, oauth_consumer_key);
        input.put(OAUTH_SIGNATURE_METHOD, SIGNATURE_METHOD);
        input.put(OAUTH_TIMESTAMP, oauth_timestamp);
        input.put(OAUTH_NONCE, oauth_nonce);
        input.put(OAUTH_VERSION, VERSION_1_0);
        // The callback value is part of the signed input, so the literal in the header below must
        // stay identical to this one.
        input.put(OAUTH_CALLBACK, "dgc-request-token-callback");

        String oauth_signatrue;
        try {
            oauth_signatrue =
                    sign(method, url, input, DGCInternal.getInstance().getConsumerSecret(), null);

            Log.v("OAuthUtils", "RequestToken sign " + oauth_signatrue);
            String header =
                    prepareOAuthHeader(OAuthUtils.OAUTH_CONSUMER_KEY, oauth_consumer_key,
                            OAuthUtils.OAUTH_SIGNATURE_METHOD, SIGNATURE_METHOD, OAuthUtils.OAUTH_SIGNATURE,
                            oauth_signatrue, OAuthUtils.OAUTH_TIMESTAMP, oauth_timestamp, OAuthUtils.OAUTH_NONCE,
                            oauth_nonce, OAuthUtils.OAUTH_VERSION, VERSION_1_0, OAuthUtils.OAUTH_CALLBACK,
                            "dgc-request-token-callback");

            return header;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String generateNonce() {
        // The nonce is the decimal form of a random long and may be negative, e.g. "-4213".
        SecureRandom rand = new SecureRandom();
        return Long.toString(rand.nextLong());
    }

    public String generateTimestamp() {
        // Whole seconds since the epoch, truncated: 1234567890123 ms becomes "1234567890".
        return Long.toString(System.currentTimeMillis() / 1000);
    }

    /**
     * 已经授权的Request 的Token
     */
    private String mAuthorizedRequestToken;
    /**
     * 已经授权的Request 的Verifier
     */
    private String mAuthorizedRequestTokenVerifier;

    /**
     * 获取未授权的Token
     */
    private String mUnauthorizedToken;

    /**
     * 获取未授权的 Token Secret
     */
    private String mUnauthorizedSecret;

    /**
     * AccessToken Get By AuthorizedRequesToken
     */
    private String mAccessToken;
    /**
     * AccessTokenSecret Get By AuthorizedRequesToken
     */
    private String mAccessTokenSecret;


    public String getAccessToken() {
        return mAccessToken;
    }

    public String getAccessTokenSecret() {
        return mAccessTokenSecret;
    }

    public String getAuthorizedRequestToken() {
        return mAuthorizedRequestToken;
    }

    public String getAuthorizedRequestTokenVerifier() {
        return mAuthorizedRequestTokenVerifier;
    }

    /**
     * 获取未授权的Token Secret,用于得到授权的Request Token
     */
    public String getUnauthorizedSecret() {
        return mUnauthorizedSecret;
    }

    /**
     * 获取未授权的Token,用于得到授权的Request Token
     */
    public String getUnauthorizedToken() {
        return mUnauthorizedToken;
    }

    /**
     * Builds the http parameter string as required for the signature. Parameters usually include
     * OAuth Parameters, HTTP parameters and query string parameters.
     * 
     * @param params
     *            parameters to use in the signature string
     * @return String params for signature string
     */
    public String normalizeParameters(HashMap<String, String> params) {
        if (params == null) {
            // With no parameters the base string from generate ends in a bare "&".
            return "";
        }
        StringBuilder sb = new StringBuilder();
        Set<String> keys = params.keySet();
        ArrayList<String> list = new ArrayList<String>(keys);
        // Keys are ordered with String.compareTo; HashMap keys are unique, so values never decide
        // the order.
        Collections.sort(list, new Comparator<String>() {

            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });
        int len = list.size();
        String value = null;
        String key = null;
        for (int i = 0; i < len; i++) {
            key = list.get(i);
            if (OAUTH_SIGNATURE.equals(key) || "realm".equals(key)) {
                continue;
            }
            // The separator goes before every entry whose sorted position is above zero.
            if (i > 0) {
                sb.append("&");
            }
            value = params.get(key);
            // Key and value are joined unencoded, e.g. {oauth_version=1.0, oauth_nonce=5} gives
            // oauth_nonce=5&oauth_version=1.0. generate then percent-encodes the whole string
            // once.
            sb.append(key).append("=").append(value);
        }
        return sb.toString();
    }

    /**
     * Normalize the request URL in order to generate a valid signature.
     * 
     * @param requestURL
     *            url to check
     * @return String query string
     * @throws URISyntaxException
     */
    public String normalizeRequestUrl(String requestURL) throws URISyntaxException {
        URI uri = new URI(requestURL);
        String scheme = uri.getScheme().toLowerCase();
        String authority = uri.getAuthority().toLowerCase();

        boolean dropPort =
                (scheme.equals("http") && uri.getPort() == 80) || (scheme.equals("https") && uri.getPort() == 443);
        if (dropPort) {
            // The last ':' is the port separator even when user info such as "u:p@" comes before
            // the host.
            int index = authority.lastIndexOf(":");
            if (index >= 0) {
                authority = authority.substring(0, index);
            }
        }

        // The raw path keeps any percent escapes as they were sent; an empty path becomes "/".
        String path = uri.getRawPath();
        if (path == null || path.length() <= 0) {
            path = "/";
        }

        return new StringBuilder(scheme).append("://").append(authority).append(path).toString();
    }

    public boolean resolveAccessToken(String msg) {
        Matcher tokenMatcher = Pattern_Token.matcher(msg);
        Matcher secretMatcher = Pattern_Secret.matcher(msg);
        // The secret is searched first, and && skips the token search when it is missing; on any
        // failure the stored access token fields keep their old values.
        boolean isTokenFind = secretMatcher.find() && tokenMatcher.find();
        if (isTokenFind) {
            mAccessToken = tokenMatcher.group(1);
            mAccessTokenSecret = secretMatcher.group(1);
        }
        return isTokenFind;
    }

    public boolean resolveAuthorizedToken(String msg) {
        Matcher tokenMatcher = AuthorizedToken.matcher(msg);
        Matcher verifierMatcher = AuthorizedVerifier.matcher(msg);
        // Both the verifier and the token must match before either stored field changes.
        boolean isTokenFind = verifierMatcher.find() && tokenMatcher.find();
        if (isTokenFind) {
            String oauth_token = tokenMatcher.group(1);
            String verifier = verifierMatcher.group(1);
            Log.i(TAG, "authorized request oauth_token: " + oauth_token);
            Log.i(TAG, "authorized request oauth_verifier received");
            mAuthorizedRequestToken = oauth_token;
            mAuthorizedRequestTokenVerifier = verifier;
        }
        return isTokenFind;
    }

    public boolean resolveUnauthorizedRequestTokenResponse(String msg) {
        Matcher tokenMatcher = Pattern_Token.matcher(msg);
        Matcher secretMatcher = Pattern_Secret.matcher(msg);
        // Same rule as resolveAccessToken, but the result goes into the unauthorized token fields.
        boolean isTokenFind = secretMatcher.find() && tokenMatcher.find();
        if (isTokenFind) {
            mUnauthorizedToken = tokenMatcher.group(1);
            mUnauthorizedSecret = secretMatcher.group(1);
        }
        return isTokenFind;
    }

    private static final String MAC_NAME = "HmacSHA1";

    /**
     * 用HMAC-SHA1对签名字符串签名,返回base64编码的签名
     */
    public String sign(String method, String requestUrl, HashMap<String, String> oauthParams, String consumerSecret,
            String tokenSecret) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException {
        // key是经过URL百分号编码处理的consumersecret和token secret,连接符为&, 使用HMAC SHA1签名哈希算法
        byte[] keyBytes = null;
        String signingKey =
                new StringBuilder(percentEncode(consumerSecret)).append('&').append(percentEncode(tokenSecret))
                        .toString();
        // The key and the base string are both turned into bytes as UTF-8 before the MAC runs.
        keyBytes = (signingKey).getBytes(OAuthUtils.ENCODING);

        SecretKeySpec key = new SecretKeySpec(keyBytes, OAuthUtils.MAC_NAME);
        Mac mac = Mac.getInstance(OAuthUtils.MAC_NAME);
        mac.init(key);

        // 签名处理过的签名字符串作为OAuth签名
        String sigString = generate(method, requestUrl, oauthParams);
        byte[] sigBytes =
                mac.doFinal(sigString.getBytes(OAuthUtils.ENCODING));

        // trim drops any leading or trailing whitespace from the Base64 text before it goes into
        // the header.
        return base64Encode(sigBytes).trim();
    }
}
