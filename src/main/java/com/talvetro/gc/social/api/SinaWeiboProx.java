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
        new SignedRequest("GET", "account/verify_credentials.json") {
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
        new SignedRequest("POST", "friendships/create.json", "user_id", uid) {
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
        new SignedRequest("GET", "friends/ids.json") {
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
        new SignedRequest("GET", "statuses/friends.json", "cursor", cursor, "count", count) {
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
        new SignedRequest("POST", "statuses/update.json", "status", text) {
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
     * An API call (method, path below baseURL, then parameter names and values; "source" is added)
     * whose own form or query parameters are signed along with the OAuth ones, as OAuth 1.0 asks.
     */
    private abstract static class SignedRequest extends SinaWeiboBaseRequest {
        private final String mMethod;
        private final String mPath;
        private final HashMap<String, String> mData = new HashMap<String, String>();

        SignedRequest(String method, String path, String... params) {
            mMethod = method;
            mPath = path;
            for (int i = 0; i < params.length; i += 2) {
                mData.put(params[i], params[i + 1]);
            }
            mData.put("source", CONSUMER_KEY);
        }

        @Override
        public String getMethod() {
            return mMethod;
        }

        @Override
        public String getPath() {
            return baseURL + mPath;
        }

        @Override
        public HashMap<String, String> getData() {
            return mData;
        }

        @Override
        protected HashMap<String, String> generateOAuthParams() {
            HashMap<String, String> data = super.generateOAuthParams();
            data.putAll(getData());
            return data;
        }
    }
}
