/*
 * Builds OAuth 1.0 HMAC-SHA1 signatures and Authorization header values for three steps: getting a
 * request token, getting an access token with a verifier, and getting an access token from a user
 * name and password (xAuth). It also parses token responses into fields inherited from
 * BaseOAuthUtil. Each header method puts its parameters in a map and calls sign. sign uses
 * generate to build the base string from the method, the normalized URL and the sorted parameter
 * string, computes the HMAC and base64-encodes it. prepareOAuthHeader then formats the chosen name
 * and value pairs. Both access-token steps sign with getUnauthorizedSecret() as the token secret.
 */
package com.talvetro.gc.social.net;

import android.util.Log;

import com.talvetro.gc.social.api.SinaWeiboProx;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;
import java.util.regex.Matcher;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class SinaWeiboOAuthUtils extends BaseOAuthUtil{
    private static final String TAG = "OAuthUtils";
    public static final String OAUTH_SOURCE = "source";
    public static final String CALLBACK = "com.talvetro.gc.prox";

    /**
     * Converts URLEncoder's form encoding to the percent style OAuth signing uses: '*' becomes
     * %2A, '+' (a space) becomes %20, and %7E goes back to '~'. For example, "a b*~" becomes
     * "a+b*%7E" from URLEncoder and then "a%20b%2A~".
     */
    public static String encode(String value)
    {
        String encoded = null;
        try
        {
            encoded = URLEncoder.encode(value, "UTF-8");
        }
        catch(UnsupportedEncodingException e)
        {
        }
        StringBuffer buf = new StringBuffer(encoded.length());
        for(int i = 0; i < encoded.length(); i++)
        {
            char focus = encoded.charAt(i);
            if(focus == '*')
            {
                buf.append("%2A");
            }
            else if(focus == '+')
            {
                buf.append("%20");
            }
            else if(focus == '%' && (i + 1) < encoded.length()
                    && encoded.charAt(i + 1) == '7' && encoded.charAt(i + 2) == 'E')
            {
                buf.append('~');
                // Skips the "7E" after the '%' that was just replaced.
                i += 2;
            }
            else
            {
                buf.append(focus);
            }
        }
        return buf.toString();
    }


    @Override
    public String generate(String httpMethod, String url, HashMap<String, String> params)
    {
        try
        {
            String normalizeUrl = normalizeRequestUrl(url);
            String normalizedParams = normalizeParameters(params);
            return new StringBuilder().append(httpMethod).append('&').append(encode(normalizeUrl)).append('&')
                    .append(encode(normalizedParams)).toString();
        }
        catch (URISyntaxException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The signature covers oauth_verifier and source, but the header written below lists only the
     * core oauth_ fields and the signature.
     */
    @Override
    public String generateGetAccessTokenOAuthHeader(String httpMethod, String url, String requestToken,
                                             String verifier)
    {
        HashMap<String, String> map = new HashMap<String, String>();
        String consumerKey = SinaWeiboProx.CONSUMER_KEY;
        String timestamp = generateTimestamp();
        String randNum = generateNonce();
        map.put("oauth_consumer_key", consumerKey);
        map.put("oauth_token", requestToken);
        map.put("oauth_signature_method", "HMAC-SHA1");
        map.put("oauth_timestamp", timestamp);
        map.put("oauth_nonce", randNum);
        map.put("oauth_version", "1.0");
        map.put("oauth_verifier", verifier);
        map.put(OAUTH_SOURCE, consumerKey);
        try
        {
            // At this step the token secret is the unauthorized request token's secret, so the
            // signature key is the consumer secret and that secret.
            String unauthorizedSecret = getUnauthorizedSecret();
            String accessTokenSign = sign(httpMethod, url, map, SinaWeiboProx.CONSUMER_SECRET, unauthorizedSecret);
            Log.v("AccessToken sign", "Signature: " + accessTokenSign);
            return prepareOAuthHeader("oauth_consumer_key", consumerKey, "oauth_token", requestToken,
                    "oauth_signature_method", "HMAC-SHA1", "oauth_signature", accessTokenSign, "oauth_timestamp",
                    timestamp, "oauth_nonce", randNum, "oauth_version", "1.0");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * xAuth exchanges a user name and password for an access token directly. Because the x_auth_
     * names lack the "oauth_" prefix, prepareOAuthHeader puts their values into the header as
     * given, so they are encoded here.
     */
    public String generateGetAccessTokenXAuthHeader(String httpMethod, String url, String username, String
            password)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        String consumerKey = SinaWeiboProx.CONSUMER_KEY;
        String timestamp = generateTimestamp();
        String nonce = generateNonce();
        params.put("oauth_version", "1.0");
        params.put("oauth_nonce", nonce);
        params.put("oauth_timestamp", timestamp);
        params.put("oauth_signature_method", "HMAC-SHA1");
        params.put("oauth_consumer_key", consumerKey);
        params.put("x_auth_username", username);
        params.put("x_auth_password", password);
        params.put("x_auth_mode", "client_auth");
        // Same parameter name as OAUTH_SOURCE. Like oauth_ parameters, it is signed but not placed
        // in the header.
        params.put("source", consumerKey);
        try
        {
            String unauthorizedSecret = getUnauthorizedSecret();
            String sign = sign(httpMethod, url, params, SinaWeiboProx.CONSUMER_SECRET, unauthorizedSecret);
            Log.v("AccessToken sign", "Signature: " + sign);

           return prepareOAuthHeader("oauth_consumer_key", consumerKey, "oauth_signature_method",
                    "HMAC-SHA1", "oauth_signature",
                    sign, "oauth_timestamp", timestamp, "oauth_nonce", nonce, "oauth_version", "1.0",
                    "x_auth_username", percentEncode(username), "x_auth_password",
                    percentEncode(password), "x_auth_mode", "client_auth");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return null;
    }

    @Override
    public String generateGetRequestTokenOAuthHeader(String httpMethod, String url)
    {
        HashMap<String, String> params = new HashMap<String, String>();

        String consumerKey = SinaWeiboProx.CONSUMER_KEY;
        String timestamp = generateTimestamp();
        String nonce = generateNonce();
        params.put("oauth_consumer_key", consumerKey);
        params.put("oauth_signature_method", "HMAC-SHA1");
        params.put("oauth_timestamp", timestamp);
        params.put("oauth_nonce", nonce);
        params.put("oauth_version", "1.0");
        params.put("oauth_callback", CALLBACK);
        params.put(OAUTH_SOURCE, consumerKey);
        try
        {
            // No token exists yet at this step, so null is passed as the token secret.
            // oauth_callback is signed but not put in the header.
            String requestTokenSign = sign(httpMethod, url, params, SinaWeiboProx.CONSUMER_SECRET, null);
            Log.v("OAuthUtils", "RequestToken sign " + requestTokenSign);
            return prepareOAuthHeader("oauth_consumer_key", consumerKey, "oauth_signature_method",
                    "HMAC-SHA1", "oauth_signature",
                    requestTokenSign, "oauth_timestamp", timestamp, "oauth_nonce", nonce, "oauth_version", "1.0"
            );
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String normalizeParameters(HashMap<String, String> params)
    {
        if(null != params)
        {
            final StringBuilder signatureBaseString = new StringBuilder();
            Set<String> keys = params.keySet();
            final ArrayList<String> keyList = new ArrayList<String>(keys);
            // Keys are sorted with String.compareTo, by UTF-16 code unit and case-sensitive, so
            // uppercase names come before lowercase ones. The sort uses the raw keys, before
            // encoding.
            Collections.sort(keyList, new Comparator<String>()
            {

                @Override
                public int compare(String lhs, String rhs)
                {
                    return lhs.compareTo(rhs);
                }
            });

            for(int i = 0, keyListSize = keyList.size(); i < keyListSize; i++)
            {
                String key = keyList.get(i);
                // oauth_signature and realm are left out of the base string.
                if("oauth_signature".equals(key) || "realm".equals(key))
                {
                    continue;
                }
                if(i > 0)
                {
                    signatureBaseString.append("&");
                }
                // Each name and value is encoded here, and generate() encodes the joined string again.
                signatureBaseString.append(percentEncode(key)).append("=").append(percentEncode(params.get(key)));
            }
            return signatureBaseString.toString();
        }
        else
        {
            // A null map gives an empty parameter part, so the base string ends in "&".
            return "";
        }
    }

    @Override
    public String normalizeRequestUrl(String url) throws URISyntaxException
    {
        // The URL must be absolute, because the scheme and authority are lower-cased without a
        // null check. The query and fragment are dropped. Only the raw path is kept, and an empty
        // path becomes "/".
        URI u = new URI(url);
        String scheme = u.getScheme().toLowerCase();
        String authority = u.getAuthority().toLowerCase();
        final boolean doDefaultPort = (scheme.equals("http") && u.getPort() == 80)
                || (scheme.equals("https") && u.getPort() == 443);
        if(doDefaultPort)
        {
            final int index = authority.lastIndexOf(":");
            if(index >= 0)
            {
                authority = authority.substring(0, index);
            }
        }

        String path = u.getRawPath();
        if(path == null || path.length() <= 0)
        {
            path = "/";
        }
        return scheme + "://" + authority + path;
    }


    @Override
    public String prepareOAuthHeader(String... strings)
    {
        StringBuilder oauthBuffer = new StringBuilder();
        oauthBuffer.append("OAuth ");
        String value;
        // Arguments are read as name and value pairs, so an odd count throws. Names are always
        // encoded, but values only when the name starts with "oauth_", which is why the xAuth
        // caller encodes its own values.
        for(int i = 0; i < strings.length; i += 2)
        {
            if(i > 0)
            {
                oauthBuffer.append(", ");
            }
            if(strings[i].startsWith("oauth_"))
            {
                value = percentEncode(strings[i + 1]);
            }
            else
            {
                value = strings[i + 1];
            }
            oauthBuffer.append(percentEncode(strings[i]) + "=\"" + value + "\"");
        }
        return  oauthBuffer.toString();
    }

    @Override
    public boolean resolveAccessToken(String response)
    {
        boolean result = true;
        // Both patterns must find a match. Each stores its first capture group, and on failure the
        // stored fields stay as they were and false is returned.
        Matcher matchToken = Pattern_Token.matcher(response);
        Matcher matchAccessSecret = Pattern_Access_Secret.matcher(response);
        if(matchAccessSecret.find() && matchToken.find())
        {
            mAccessToken = matchToken.group(1);
            mAccessTokenSecret = matchAccessSecret.group(1);
        }
        else
        {
            result = false;
        }
        return result;
    }

    @Override
    public boolean resolveAuthorizedToken(String response)
    {
        boolean result = true;
        // The authorized request token and verifier are taken from the response text in the same
        // way. Both must be present for either to be stored.
        Matcher tokenMatcher = AuthorizedToken.matcher(response);
        Matcher verifier = AuthorizedVerifier.matcher(response);
        if(verifier.find() && tokenMatcher.find())
        {
            String token = tokenMatcher.group(1);
            String oauth_verifier = verifier.group(1);
            Log.i(TAG, "authorized request " + "oauth_token" + ": " + token);
            Log.i(TAG, "authorized request " + "oauth_verifier" + ": " + oauth_verifier);
            mAuthorizedRequestToken = token;
            mAuthorizedRequestTokenVerifier = oauth_verifier;
        }
        else
        {
            result = false;
        }
        return result;
    }

    @Override
    public boolean resolveUnauthorizedRequestTokenResponse(String response)
    {
        boolean result = true;
        // Shares Pattern_Token with resolveAccessToken but reads the secret with Pattern_Secret. A
        // match stores the pair that later steps read as the unauthorized token and secret.
        Matcher unauthorizedToken = Pattern_Token.matcher(response);
        Matcher unauthorizedSecret = Pattern_Secret.matcher(response);
        if(unauthorizedSecret.find() && unauthorizedToken.find())
        {
            mUnauthorizedToken = unauthorizedToken.group(1);
            mUnauthorizedSecret = unauthorizedSecret.group(1);
        }
        else
        {
            result = false;
        }
        return result;
    }

    @Override
    public String sign(String httpMethod, String url, HashMap<String, String> params, String consumerSecret, String tokenSecret)
            throws UnsupportedEncodingException, NoSuchAlgorithmException,
            InvalidKeyException
    {
        // The key is encode(consumerSecret) + "&" + encode(tokenSecret), turned into bytes with
        // the platform default charset. The signed text is turned into bytes as UTF-8.
        byte[] keyBytes = new StringBuilder().append(percentEncode(consumerSecret)).append('&')
                .append(percentEncode(tokenSecret)).toString().getBytes();
        SecretKeySpec key = new SecretKeySpec(keyBytes, "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(key);
        // If generate returned null for a malformed URL, this call throws. The header methods
        // catch that and return null.
        byte[] text = generate(httpMethod, url, params).getBytes("UTF-8");
        // trim removes any whitespace around base64Encode's output so the header value is a single
        // line.
        return base64Encode(mac.doFinal(text)).trim();
    }
}
