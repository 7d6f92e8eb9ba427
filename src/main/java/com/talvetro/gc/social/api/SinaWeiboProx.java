package com.talvetro.gc.social.api;

import android.util.Log;

import com.talvetro.gc.DGCInternal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sina Weibo API calls, signed with the access token held in OAuthConstant. Every request made
 * here replaces OAuthConstant's current proxy with a new instance, so an instance keeps no state.
 */
public class SinaWeiboProx extends SocialProx {
    private static final String TAG = "SinaWeiboProx";

    /** The app key Sina issued for this game (setting "sina-key"); also sent as "source" with every call. */
    public static String CONSUMER_KEY;
    /** The app secret paired with CONSUMER_KEY (setting "sina-secret"). */
    public static String CONSUMER_SECRET;

    /**
     * The Sina API base, ending with "/": the setting "sina-url".
     */
    public static String baseURL;

    /**
     * The key, secret and base are read again whenever a proxy is made (each Sina request makes
     * one before it is sent).
     */
    public SinaWeiboProx() {
        DGCInternal dgc = DGCInternal.getInstance();
        CONSUMER_KEY = dgc.getPropertyString("sina-key");
        CONSUMER_SECRET = dgc.getPropertyString("sina-secret");
        baseURL = dgc.getPropertyString("sina-url");
    }

    @Override
    public String getApiType() {
        return "sina";
    }

    /**
     * The signed-in Sina user (account/verify_credentials).
     */
    public void currentUser(final GetUserCallback cb) {
        new SignedRequest() {
            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public String getPath() {
                return baseURL + "account/verify_credentials.json";
            }

            @Override
            public HashMap<String, String> getData() {
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("source", CONSUMER_KEY);
                return data;
            }

            @Override
            protected void onSuccess(String json) {
                try {
                    cb.onSuccess(User.fromSinaJson(new JSONObject(json)));
                } catch (JSONException e) {
                    cb.onFail(FAIL_MSG_PARSE_JSON);
                }
            }

            @Override
            public void onFail(String errorMsg) {
                cb.onFail(errorMsg);
            }
        }.makeRequest();
    }

    /**
     * Follows the given Sina user (friendships/create). Nobody hears the outcome.
     */
    public void createFriendship(final String uid) {
        new SignedRequest() {
            @Override
            public String getMethod() {
                return "POST";
            }

            @Override
            public String getPath() {
                return baseURL + "friendships/create.json";
            }

            @Override
            public HashMap<String, String> getData() {
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("user_id", uid);
                data.put("source", CONSUMER_KEY);
                return data;
            }

            @Override
            protected void onSuccess(String json) {
                Log.i(TAG, "followed " + uid);
            }

            @Override
            public void onFail(String errorMsg) {
                Log.e(TAG, "follow " + uid + " failed: " + errorMsg);
            }
        }.makeRequest();
    }

    /**
     * The ids of the users the signed-in user follows (friends/ids), as strings.
     */
    public void getFriendsIds(final GetFriendIdsCallback cb) {
        new SignedRequest() {
            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public String getPath() {
                return baseURL + "friends/ids.json";
            }

            @Override
            public HashMap<String, String> getData() {
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("source", CONSUMER_KEY);
                return data;
            }

            @Override
            protected void onSuccess(String json) {
                try {
                    JSONArray ids = new JSONObject(json).getJSONArray("ids");
                    List<String> result = new ArrayList<String>();
                    for (int i = 0; i < ids.length(); i++) {
                        result.add(ids.getString(i));
                    }
                    cb.onSuccess(result);
                } catch (JSONException e) {
                    cb.onFail(FAIL_MSG_PARSE_JSON);
                }
            }

            @Override
            public void onFail(String errorMsg) {
                cb.onFail(errorMsg);
            }
        }.makeRequest();
    }

    /**
     * One page of the users the signed-in user follows (statuses/friends). cursor is "-1" for the
     * first page and the offset after that.
     */
    public void getCurUserFriends(final String cursor, final String count, final GetFriendsCallback cb) {
        new SignedRequest() {
            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public String getPath() {
                return baseURL + "statuses/friends.json";
            }

            @Override
            public HashMap<String, String> getData() {
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("cursor", cursor);
                data.put("count", count);
                data.put("source", CONSUMER_KEY);
                return data;
            }

            @Override
            protected void onSuccess(String json) {
                try {
                    JSONArray users = new JSONObject(json).getJSONArray("users");
                    ArrayList<User> result = new ArrayList<User>();
                    for (int i = 0; i < users.length(); i++) {
                        result.add(User.fromSinaJson(users.getJSONObject(i)));
                    }
                    cb.onSuccess(result);
                } catch (JSONException e) {
                    cb.onFail(FAIL_MSG_PARSE_JSON);
                }
            }

            @Override
            public void onFail(String errorMsg) {
                cb.onFail(errorMsg);
            }
        }.makeRequest();
    }

    /**
     * Posts a status (statuses/update). A failure whose answer tells the token was revoked
     * (40072) also unbinds the Sina account, see SinaWeiboBaseRequest.
     */
    @Override
    public void postMessage(final String text, final PostMessageCallback cb) {
        new SignedRequest() {
            @Override
            public String getMethod() {
                return "POST";
            }

            @Override
            public String getPath() {
                return baseURL + "statuses/update.json";
            }

            @Override
            public HashMap<String, String> getData() {
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("status", text);
                data.put("source", CONSUMER_KEY);
                return data;
            }

            @Override
            protected void onSuccess(String json) {
                if (cb != null) cb.onSuccess();
            }

            @Override
            public void onFail(String errorMsg) {
                if (cb != null) cb.onFail(errorMsg);
            }
        }.makeRequest();
    }

    /**
     * An API call whose own form or query parameters are signed along with the OAuth ones, as
     * OAuth 1.0 asks.
     */
    private abstract static class SignedRequest extends SinaWeiboBaseRequest {
        @Override
        protected HashMap<String, String> generaterBaseString() {
            HashMap<String, String> data = super.generaterBaseString();
            data.putAll(getData());
            return data;
        }
    }
}
