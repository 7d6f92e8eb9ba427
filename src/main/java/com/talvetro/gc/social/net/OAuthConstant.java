/*
 * Keeps one process-wide social login state: the chosen social API proxy, its OAuth request
 * helper, the request and access token pairs held in memory, and the access token rows in the
 * local "sns_tokens" table. setCurWeibo must run with "sina" before binding, following or friend
 * import can act, since each of those needs curWeibo to be a SinaWeiboProx. Other types such as
 * "qq" only record the type and keep whatever proxy was set before. The token setters feed
 * saveAccessToken, which encrypts the token and secret with the shared CryptUtils and writes them
 * only once both are set and a proxy exists. checkAccessToken and clearAccessToken find rows by
 * user name and type.
 */
package com.talvetro.gc.social.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.talvetro.gamecenter.resource.SocialConnection;
import com.talvetro.gamecenter.ui.Profile;
import com.talvetro.gc.CryptUtils;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.LogUtil;
import com.talvetro.gc.SQLiteHelper;
import com.talvetro.gc.social.api.SinaWeiboProx;
import com.talvetro.gc.social.api.SocialProx;
import com.talvetro.gc.social.api.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 授权、绑定常量以及操作
 */
public class OAuthConstant
{
    /**
     * Static, so every caller shares it. It stays null until setCurWeibo gets "sina", and the
     * instanceof tests in the Sina-only methods are false for null.
     */
    private static SocialProx curWeibo = null;
    private static OAuthConstant instance = null;
    private static final String TAG_SOCIAL = "dgc_social";
    /**
     * Encrypts the token and secret before saveAccessToken stores them. Rows read back through
     * getAccessTokenCursor are not decrypted in this class.
     */
    private final CryptUtils mCryptUtils = new CryptUtils("CRYPTKEY");
    private String accessToken;
    private String accessTokenSecret;
    /**
     * Keyed by apiType exactly as passed, so "Sina" and "sina" make two entries. Each "sina" call
     * replaces the entry with a new proxy.
     */
    private static HashMap<String, SocialProx> mApiMap = new HashMap<String, SocialProx>();
    private static String mApiType;
    private String requestToken;
    private String requestTokenSecret;
    private static HashMap<String, BaseOauthRequest> mOauthMap = new HashMap<String, BaseOauthRequest>();
    /**
     * Static like curWeibo. It is replaced by a new SinaWeiboOauthRequest on each "sina"
     * selection.
     */
    private static BaseOauthRequest oauthRequest;
    private OAuthConstant()
    {

    }

    /**
     * Returns a cursor over the rows matching both user name and type, or null if the query throws
     * SQLiteException. The caller must close it. String.valueOf turns a null name into the text
     * "null", which is then matched as a value.
     */
    private Cursor getAccessTokenCursor(Context context, String userName, String appName)
    {
        String where = "user_name" + "=? and "
                       + "type" + "=?";
        String[] whereArgs = new String[] { String.valueOf(userName), String.valueOf(appName) };
        Cursor cursor = null;

        try
        {
            cursor = SQLiteHelper.getDb(context).query("sns_tokens", null, where, whereArgs, null, null, null);
        }
        catch(SQLiteException e)
        {
            Log.e("dgc_social", "qurey access token fail.");
            cursor = null;
        }

        return cursor;
    }

    /**
     * Lazily creates the single instance. Synchronizing the method stops two threads from each
     * building one on the first call.
     */
    public static synchronized OAuthConstant getInstance()
    {
        if(instance == null)
        {
            instance = new OAuthConstant();
        }

        return instance;
    }

    /**
     * Bind dreamsky weibo account and sina weibo account
     * @param cb callback receiving the bind result
     */
    public void bindSinaAccount(final SocialConnection.SCCallback cb)
    {
        // Loads the current user from the proxy, then sends that user's id, image, name and gender
        // with the in-memory access token and secret to the server bind. With any other proxy, or
        // none, only a toast is shown and cb is never called.
        if(curWeibo instanceof SinaWeiboProx)
        {
            ((SinaWeiboProx) curWeibo).currentUser(new SocialProx.GetUserCallback()
            {

                @Override
                public void onFail(String msg)
                {
                    LogUtil.e("OauthConstal", "msg:" + msg);
                    cb.onFail(msg);
                }

                @Override
                public void onSuccess(User user)
                {
                    LogUtil.e("OauthConstal", user.toString());
                    // The token getters are read when the user lookup succeeds, not when
                    // bindSinaAccount is called. A clearToken in between would send nulls.
                    SocialConnection.bindSinaAccount(user.user_id, user.user_image_url, user.user_name, user.gender, getAccessToken(),
                                                     getAccessTokenSecret(), cb);
                }

            });
        }
        else
        {
            DGCInternal.getInstance().makeToast("绑定失败，类型错误");
        }

    }

    public void bindSocailAccount(Profile profile)
    {
        // Nothing is sent when no player is signed in. Otherwise curWeibo must already be set,
        // because its API type is read in the next step.
        String userId = getCurrentUserId();

        if(userId != null)
        {
            SocialConnection.bindSocialAccount(userId, curWeibo.getApiType(), new SocialConnection.SCCallback()
            {

                @Override
                public void onFail(String msg)
                {
                }

                @Override
                public void onSuccess(SocialConnection result)
                {
                    
                }

            });
        }
    }

    /**
     * 查询 Access Token
     * @param context 当前 Activity
     * @param userName 用户名(游戏中心上的登录名或者社区上的user name)
     * @param appName 社交平台类型
     */
    public boolean checkAccessToken(Context context, String userName, String appName)
    {
        Cursor cursor = getAccessTokenCursor(context, userName, appName);
        boolean result = false;

        // Returns true when at least one matching row exists. The cursor is closed on both
        // branches, and a null cursor from a failed query gives false.
        if(cursor != null && cursor.moveToNext())
        {
            result = true;
            cursor.close();
        }
        else
        if(cursor != null)
        {
            cursor.close();
        }

        return result;
    }

    /**
     * 清除 Access Token
     * @param context 当前 Activity
     * @param userName 用户名(游戏中心上的登录名或者社区上的user name)
     * @param appName 社交平台类型
     */
    public boolean clearAccessToken(Context context, String userName, String appName)
    {
        String where = "user_name" + "=? and "
                       + "type" + "=?";
        String[] whereArgs = new String[] { String.valueOf(userName), String.valueOf(appName) };
        // The result is true whenever the delete runs without SQLiteException, even if no row
        // matched.
        boolean result = false;

        try
        {
            SQLiteHelper.getDb(context).delete("sns_tokens", where, whereArgs);
            result = true;
        }
        catch(SQLiteException e)
        {
            Log.e("dgc_social", "Clear access token fail, DGCProvider not installed.");
        }

        return result;
    }

    /**
     * Resets only the in-memory tokens. Rows saved in "sns_tokens" stay.
     */
    public void clearToken()
    {
        requestToken = null;
        requestTokenSecret = null;
        accessToken = null;
        accessTokenSecret = null;
    }

    /**
     * Follow DreamSky Weibo
     */
    public void followDreamSky()
    {
        if(curWeibo instanceof SinaWeiboProx)
        {
            ((SinaWeiboProx) curWeibo).createFriendship("1000000000");
        }
    }

    /**
     * access token
     */
    public String getAccessToken()
    {
        return accessToken;
    }

    /**
     * access token secret
     */
    public String getAccessTokenSecret()
    {
        return accessTokenSecret;
    }

    public SocialProx getCurWeibo()
    {
        return curWeibo;
    }

    public String getCurrentUserId()
    {
        // Reads the current player twice. A null player gives a null id, which bindSocailAccount
        // treats as not signed in.
        return DGCInternal.getInstance().getCurrentPlayer() != null ? DGCInternal.getInstance().getCurrentPlayer().id
                : null;
    }

    public BaseOauthRequest getOauthRequest()
    {
        return oauthRequest;
    }

    public String getRequestToken()
    {
        return requestToken;
    }

    public String getRequestTokenSecret()
    {
        return requestTokenSecret;
    }

    public void importSinaFriends()
    {
        if(curWeibo instanceof SinaWeiboProx)
        {
            final SinaWeiboProx friendCurWeibo = (SinaWeiboProx) curWeibo;
            // The friend ids are only counted. The friends themselves are fetched in pages of this
            // size.
            final int PAGE_SIZE = 20;

            friendCurWeibo.getFriendsIds(new SocialProx.GetFriendIdsCallback(){

                @Override
                public void onFail(String msg)
                {
                }

                @Override
                public void onSuccess(List<String> friendIds)
                {
                    int size = friendIds.size();
                    // This is a ceiling division. For 45 ids, 45 % 20 = 5 > 0, so 45 / 20 + 1 = 3
                    // pages. For 40 ids there are exactly 2 pages, and for 0 ids there are none,
                    // so no request is made.
                    int pageNum = (size % PAGE_SIZE) > 0 ? size / PAGE_SIZE + 1 : size / PAGE_SIZE;

                    for(int i = 0; i < pageNum; i++)
                    {
                        int cursor;

                        if(i == 0)
                        {
                            // The first page is requested with cursor -1 rather than 0. Later
                            // pages use i * PAGE_SIZE, so 45 ids give cursors -1, 20 and 40.
                            cursor = -1;
                        }
                        else
                        {
                            cursor = i * PAGE_SIZE;
                        }

                        // All page requests are started in this loop without waiting. Each page is
                        // imported on its own when its callback succeeds.
                        friendCurWeibo.getCurUserFriends(cursor + "", PAGE_SIZE + "",
                                                         new SocialProx.GetFriendsCallback()
                                                                 {
                                                                     @Override
                                                                     public void onFail(String msg)
                                                                     {
                                                                     }

                                                                     @Override
                                                                     public void onSuccess(
                                                                             List<User> result)
                                                                     {
                                                                         SocialConnection.importSinaFriends((ArrayList<User>) result);
                                                                     }
                                                                 });

                    }
                }

            });

        }
    }

    public boolean isAccessTokenReady()
    {
        // Only the in-memory pair is checked, not the stored rows.
        return (accessToken != null) && (accessTokenSecret != null);
    }

    /**
     * 保存 Access Token
     * @param context 当前 Activity
     * @param userName 用户名(游戏中心上的登录名或者社区上的user name)
     */
    public void saveAccessToken(Context context, String userName)
    {
        // If either token or the proxy is missing, nothing is written and nothing is logged.
        if((accessToken != null) && (accessTokenSecret != null) && (curWeibo != null))
        {
            // Save encrypted access token and secret to local database
            final CryptUtils cu = mCryptUtils;
            final ContentValues values = new ContentValues();

            values.put("token_key", cu.encrypt(accessToken));
            values.put("token_secret", cu.encrypt(accessTokenSecret));
            values.put("user_name", userName);
            // The type column takes the proxy's API type, the same value checkAccessToken and
            // clearAccessToken later match as appName.
            values.put("type", curWeibo.getApiType());

            // SQLiteDatabase.insert reports failure by returning -1 rather than throwing.
            long insertResult = SQLiteHelper.getDb(context).insert("sns_tokens", null, values);
            if(insertResult == -1L)
            {
                Log.e("dgc_social", "Insert into tokens fail.");
            }
            else
            {
                Log.i("dgc_social", "Insert success");
            }

        }
    }

    public void setAccessToken(String accessToken)
    {
        this.accessToken = accessToken;
    }

    public void setAccessTokenSecret(String accessTokenSecret)
    {
        this.accessTokenSecret = accessTokenSecret;
    }

    /**
     * Matching is case-insensitive, and a null apiType throws. "qq" and unknown types only update
     * mApiType. Each "sina" call builds a fresh proxy and request helper.
     */
    public void setCurWeibo(String apiType)
    {
        mApiType = apiType;

        if(mApiType.equalsIgnoreCase("qq"))
        {

        }
        else
        {
            if(mApiType.equalsIgnoreCase("sina"))
            {
                curWeibo = new SinaWeiboProx();
                mApiMap.put(apiType, curWeibo);

                oauthRequest = new SinaWeiboOauthRequest();
                mOauthMap.put(apiType, oauthRequest);

            }
        }
    }

    /**
     * Same selection as setCurWeibo(String), but it also installs the given access pair. The pair
     * is stored only on the "sina" path and is dropped for other types.
     */
    public void setCurWeibo(String apiType, String accessToken, String accessTokenSecret)
    {
        mApiType = apiType;

        if(mApiType.equalsIgnoreCase("qq"))
        {

        }
        else
        {
            if(mApiType.equalsIgnoreCase("sina"))
            {
                curWeibo = new SinaWeiboProx();
                mApiMap.put(apiType, curWeibo);

                oauthRequest = new SinaWeiboOauthRequest();
                mOauthMap.put(apiType, oauthRequest);
                
                this.accessToken = accessToken;
                this.accessTokenSecret = accessTokenSecret;

            }
        }
    }

    public void setRequestToken(String token)
    {
        requestToken = token;
    }

    public void setRequestTokenSecret(String secret)
    {
        requestTokenSecret = secret;
    }
}
