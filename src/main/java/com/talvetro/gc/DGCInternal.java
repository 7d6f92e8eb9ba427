package com.talvetro.gc;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetro.gamecenter.DGCDelegate;
import com.talvetro.gamecenter.DGCSettings;
import com.talvetro.gamecenter.Score;
import com.talvetro.gamecenter.resource.Challenge;
import com.talvetro.gamecenter.resource.Events;
import com.talvetro.gamecenter.resource.Game;
import com.talvetro.gamecenter.resource.HighScore;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.resource.PlayerAchievement;
import com.talvetro.gamecenter.resource.PopupMessage;
import com.talvetro.gamecenter.resource.Security;
import com.talvetro.gamecenter.resource.Sina;
import com.talvetro.gamecenter.resource.UpdateInfo;
import com.talvetro.gamecenter.service.Rss;
import com.talvetro.gamecenter.ui.Profile;
import com.talvetro.gc.jsonparser.ParserFactory;
import com.talvetro.gc.request.DataRequest;
import com.talvetro.gc.request.HttpRequest;
import com.talvetro.gc.request.JsonRequest;
import com.talvetro.gc.request.UpdateRequest;
import com.talvetro.gc.social.api.SocialProx;
import com.talvetro.gc.social.net.OAuthConstant;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The SDK core behind every DGC call: settings, the logged-in player and its tokens, the request
 * pool, and the jobs DGC forwards. Created lazily on first use, so it can be asked before
 * initialize runs; until then the getters return null (or "" for the products text).
 */
public class DGCInternal {

    private static final String TAG = "DGC";

    /**
     * The version PaymentAPI compares with to decide whether the shipped products.txt is used.
     */
    private static final String SDK_VERSION = "0.11.4";

    private static final String SETTINGS_ASSET = "dgc.properties";

    private static final String TABLE_TOKENS = "tokens";

    /**
     * Sent as login_type when the device logs in by its identity alone.
     */
    private static final int LOGIN_TYPE_DEVICE = 0;

    /**
     * How many popup messages one sync asks for.
     */
    private static final int POPUP_MESSAGE_NUM = 5;

    private static final int MODE_NONE = 0;
    private static final int MODE_CREATE = 1;
    private static final int MODE_UPDATE = 2;

    private static DGCInternal sInstance;

    /**
     * Told about the result of finishChallenge in update mode, always on the UI thread.
     */
    public static interface ChallengeUpdateListener {
        void onChallengeUpdateFail();

        void onChallengeUpdateSucceed(Challenge target);
    }

    /**
     * Settings from the asset dgc.properties plus the identifier mappings the syncs write (A_, C_,
     * L_, P_). Loading the asset again keeps the mappings.
     */
    private final Properties mProperties = new Properties();

    private DGCSettings mSettings;
    private DGCDelegate mDelegate;
    private Activity mCurrActivity;
    private Context mApplicationContext;
    private ResourceLoader mResourceLoader;
    private ThreadPoolExecutor mPoolExecutor;
    private String mChannelIdentifier;
    private String mProducts = "";

    private OAuthRequest mOAuthRequest;
    private String mAccessToken;
    private String mAccessTokenSecret;

    /**
     * Held instances: the account answer is copied into them, so callers that keep the returned
     * object (and change it, like SocialConnection) see one live record.
     */
    private Player mCurrentPlayer;
    private Game mCurrentGame;
    private Security mCurrentSecurity;
    private UpdateInfo mUpdateInfo;
    private Sina mCurPlayerSinaInfo;

    private int mChallengeMode = MODE_NONE;
    private String mChallengeModeId;
    private int mStakeFactor;
    private String mPs;
    private String mTargetPlayerId;
    private String mChallengeContext;
    private String mChallengeId;
    private final List<ChallengeUpdateListener> mChallengeUpdateListeners = new ArrayList<ChallengeUpdateListener>();

    private DGCInternal() {
    }

    public static synchronized DGCInternal getInstance() {
        if (sInstance == null) {
            sInstance = new DGCInternal();
        }
        return sInstance;
    }

    /**
     * Loads the settings, checks them and sets up what every request needs. With login true the
     * player is then logged in: with the stored token of this package, or through the OAuth steps
     * when there is none or the server refuses it. Settings that fail verify() stop here and log
     * nobody in.
     */
    public void initialize(Activity activity, DGCSettings settings, DGCDelegate delegate, boolean login) {
        loadProperties(activity);
        settings.applyOverrides(mProperties);
        if (!settings.verify()) {
            return;
        }
        mSettings = settings;
        mDelegate = delegate;
        mCurrActivity = activity;
        mApplicationContext = activity.getApplicationContext();
        mResourceLoader = new ResourceLoader(mApplicationContext);
        Rss.drawable.init(mApplicationContext);
        mChannelIdentifier = mResourceLoader.readChannelIdentifier();
        mProducts = mResourceLoader.readProducts();
        if (mPoolExecutor == null) {
            mPoolExecutor = new ThreadPoolExecutor(4, 4, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        }
        if (login) {
            login();
        }
    }

    private void loadProperties(Context context) {
        InputStream is = null;
        try {
            is = context.getAssets().open(SETTINGS_ASSET);
            mProperties.load(is);
        } catch (IOException e) {
            Log.e(TAG, "cannot read the settings asset " + SETTINGS_ASSET);
        } finally {
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                }
        }
    }

    public String getPropertyString(String key) {
        return mProperties.getProperty(key);
    }

    public void setPropertyString(String key, String value) {
        mProperties.setProperty(key, value);
    }

    /**
     * The default game-center base, without a trailing slash.
     */
    public String getServerUrl() {
        return getPropertyString("server-url");
    }

    /**
     * The base for a request's url identifier: 1 events, 2 OAuth, anything else the default.
     */
    public String getServerUrl(int identifier) {
        switch (identifier) {
        case 1:
            return getPropertyString("events-url");
        case 2:
            return getPropertyString("oauth-url");
        default:
            return getServerUrl();
        }
    }

    /* ---------------------------------------------------------------- login */

    private void login() {
        String[] stored = readStoredToken();
        if (stored != null) {
            Log.i(TAG, "login with the stored token");
            mAccessToken = stored[0];
            mAccessTokenSecret = stored[1];
            verifyAccount(true);
        } else {
            startOAuth();
        }
    }

    /**
     * request token, then authenticate with the device identity (no login name or password), then
     * access token, then the account check.
     */
    private void startOAuth() {
        Log.i(TAG, "login through OAuth");
        // The access-token request is signed with getAccessTokenSecret(), which must be empty here.
        mAccessToken = null;
        mAccessTokenSecret = null;
        mOAuthRequest = new OAuthRequest(new OAuthRequest.OAuthDelegate() {

            @Override
            public void onRetrieveRequestTokenSuccess(String token, String tokenSecret) {
                mOAuthRequest.userLoginForAuthorizedRequestToken(token, null, null, LOGIN_TYPE_DEVICE);
            }

            @Override
            public void onRetrieveRequestTokenFail(String errorMsg) {
                Log.e(TAG, "request token: " + errorMsg);
            }

            @Override
            public void onAuthorizeRequestTokenSuccess(String token, String verifier) {
                mOAuthRequest.retrieveAccessToken(token, verifier);
            }

            @Override
            public void onAuthorizeRequestTokenFail(String errorMsg) {
                Log.e(TAG, "authenticate: " + errorMsg);
            }

            @Override
            public void onRetrieveAccessTokenSuccess(String accessToken, String accessTokenSecret) {
                mAccessToken = accessToken;
                mAccessTokenSecret = accessTokenSecret;
                verifyAccount(false);
            }

            @Override
            public void onRetrieveAccessTokenFail(String errorMsg) {
                Log.e(TAG, "access token: " + errorMsg);
            }
        });
        mOAuthRequest.retrieveRequestToken();
    }

    /**
     * A stored token the server refuses is dropped and the OAuth steps run instead.
     */
    private void verifyAccount(final boolean storedToken) {
        com.talvetro.gamecenter.resource.Account.verifyAccount(
                new com.talvetro.gamecenter.resource.Account.AccountCallback() {

                    @Override
                    public void onSuccess(com.talvetro.gamecenter.resource.Account account) {
                        onAccountVerified(account, !storedToken);
                    }

                    @Override
                    public void onFail(String failMsg) {
                        Log.e(TAG, "verify account: " + failMsg);
                        mAccessToken = null;
                        mAccessTokenSecret = null;
                        if (storedToken) {
                            deleteStoredToken();
                            startOAuth();
                        }
                    }
                });
    }

    private void onAccountVerified(com.talvetro.gamecenter.resource.Account account, boolean storeToken) {
        if (mCurrentPlayer == null) {
            mCurrentPlayer = new Player();
        }
        mCurrentPlayer.copyPlayer(account.player);
        if (mCurrentGame == null) {
            mCurrentGame = new Game();
        }
        mCurrentGame.copyGame(account.game);
        if (mCurrentSecurity == null) {
            mCurrentSecurity = new Security();
        }
        if (account.security != null) {
            mCurrentSecurity.copySecurity(account.security);
        }
        // No sina record means no bound Sina account.
        if (account.sina != null) {
            copySina(account.sina);
        } else {
            mCurPlayerSinaInfo = null;
        }
        if (storeToken) {
            storeToken(mCurrentPlayer.id);
        }

        DevSettingsSynchronizer synchronizer = DevSettingsSynchronizer.getInstance();
        synchronizer.prepareDelegate(mSyncDelegate);
        synchronizer.syncAchievements();
        synchronizer.syncChallengeModes();
        synchronizer.syncLeaderboards();
        synchronizer.syncPaymentMethods();

        Events.postEvents(null, mApplicationContext);
        fetchUpdateInfo();
        PopupMessage.sync(POPUP_MESSAGE_NUM, new PopupMessage.SyncCallback() {

            @Override
            public void onNewMessages(List<PopupMessage> list) {
                for (PopupMessage message : list) {
                    showPopupMessage(message);
                }
            }

            @Override
            public void onFail(String failMsg) {
                Log.e(TAG, "popup messages: " + failMsg);
            }
        });

        if (mDelegate != null) {
            mDelegate.onUserLoggedIn();
        }
    }

    private final DevSettingsSynchronizer.SyncDelegate mSyncDelegate = new DevSettingsSynchronizer.SyncDelegate() {

        @Override
        public void onSyncCompleted() {
            Log.w(TAG, "settings sync completed, not all succeeded");
        }

        @Override
        public void onSyncFailed(String errmsg, int errcode) {
            Log.e(TAG, "settings sync failed (" + errcode + "): " + errmsg);
        }

        @Override
        public void onSyncSucceeded() {
            Log.i(TAG, "settings sync succeeded");
        }
    };

    /**
     * One dialog per message; its link opens the dashboard on that link.
     */
    private void showPopupMessage(final PopupMessage message) {
        Activity activity = mCurrActivity;
        final PopupDialog dialog = new PopupDialog(activity);
        TextView title = new TextView(activity);
        title.setText("消息");
        // dark text on the dialog's fixed light ground
        title.setTextColor(Color.DKGRAY);
        dialog.getHeaderLayout().addView(title);

        LinearLayout body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);
        TextView content = new TextView(activity);
        content.setText(message.content);
        content.setTextColor(Color.DKGRAY);
        body.addView(content);
        if (message.link != null && message.link.length() > 0) {
            Button open = new Button(activity);
            open.setText("查看");
            open.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    showProfile(Profile.VIEW_LINK, message.link);
                }
            });
            body.addView(open);
        }
        Button close = new Button(activity);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        body.addView(close);
        dialog.getMiddleContainer().addView(body);
        dialog.show();
    }

    /**
     * Returns {access_token, token_secret} of this package's row, or null.
     */
    private String[] readStoredToken() {
        Cursor cursor = SQLiteHelper.getDb(mApplicationContext).query(TABLE_TOKENS,
                new String[] { "access_token", "token_secret" }, "game_pkg=?",
                new String[] { mApplicationContext.getPackageName() }, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return new String[] { cursor.getString(0), cursor.getString(1) };
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * One row per package: an older row is replaced.
     */
    private void storeToken(String playerId) {
        SQLiteDatabase db = SQLiteHelper.getDb(mApplicationContext);
        deleteStoredToken();
        ContentValues values = new ContentValues();
        values.put("game_pkg", mApplicationContext.getPackageName());
        values.put("player_id", playerId);
        values.put("access_token", mAccessToken);
        values.put("token_secret", mAccessTokenSecret);
        db.insert(TABLE_TOKENS, null, values);
    }

    private void deleteStoredToken() {
        SQLiteHelper.getDb(mApplicationContext).delete(TABLE_TOKENS, "game_pkg=?",
                new String[] { mApplicationContext.getPackageName() });
    }

    /**
     * The held state is cleared before the server is told, so the logout request goes out without
     * the player's signature and names the device and the access token instead (the login
     * verifier is not kept across starts, the token is). Its answer is not waited for.
     */
    public void logout() {
        String token = mAccessToken;
        deleteStoredToken();
        mAccessToken = null;
        mAccessTokenSecret = null;
        mCurrentPlayer = null;
        mCurrentGame = null;
        mCurrentSecurity = null;
        mCurPlayerSinaInfo = null;
        mChallengeMode = MODE_NONE;
        DevSettingsSynchronizer.getInstance().setSyncUnfinished();
        OAuthConstant.getInstance().clearToken();
        new OAuthRequest(null).requestLogout(getDeviceId(), token);
        if (mDelegate != null) {
            mDelegate.onUserLoggedOut();
        }
    }

    /**
     * Asks the licence server named by license-url. Only a 200 answer with {"licensed":true}
     * licenses; any other answer is a refusal; no answer at all is a failed check.
     */
    public void checkLicense() {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("package", mApplicationContext.getPackageName());
        new DataRequest() {

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public String getPath() {
                return getPropertyString("license-url");
            }

            @Override
            public HashMap<String, String> getData() {
                return params;
            }

            @Override
            protected boolean needOAuth() {
                // The player's token is not sent to the licence server.
                return false;
            }

            @Override
            public void onSuccess(String response) {
                boolean licensed = false;
                try {
                    licensed = new JSONObject(response).optBoolean("licensed", false);
                } catch (JSONException e) {
                }
                if (mDelegate != null) {
                    mDelegate.onLicenseChecked(licensed);
                }
            }

            @Override
            public void onFail(String errorMsg) {
                // Reached only for an answer other than 200: transport failures and timeouts are
                // routed below.
                if (mDelegate != null) {
                    mDelegate.onLicenseChecked(false);
                }
            }

            @Override
            protected void onHttpFail(HttpRequest request) {
                if (mDelegate != null) {
                    mDelegate.onLicenseCheckFailed(String.valueOf(request.getResponse()));
                }
            }

            @Override
            protected void onTimeout() {
                if (mDelegate != null) {
                    mDelegate.onLicenseCheckFailed("Timeout to connect to " + getPath());
                }
            }
        }.makeRequest();
    }

    /* ---------------------------------------------------------------- state */

    public boolean isAuthorized() {
        return mAccessToken != null && mAccessTokenSecret != null;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getAccessTokenSecret() {
        return mAccessTokenSecret;
    }

    public String getConsumerKey() {
        return mSettings == null ? null : mSettings.key;
    }

    public String getConsumerSecret() {
        return mSettings == null ? null : mSettings.secret;
    }

    public DGCDelegate getDelegate() {
        return mDelegate;
    }

    public void setCurrActivity(Activity activity) {
        mCurrActivity = activity;
    }

    public Activity getCurrActivity() {
        return mCurrActivity;
    }

    public Context getApplicationConext() {
        return mApplicationContext;
    }

    public ThreadPoolExecutor getPoolExecutor() {
        return mPoolExecutor;
    }

    public Player getCurrentPlayer() {
        return mCurrentPlayer;
    }

    public Game getCurrentGame() {
        return mCurrentGame;
    }

    public boolean isCurrentGame(Game game) {
        return game != null && mCurrentGame != null && mCurrentGame.id != null && mCurrentGame.id.equals(game.id);
    }

    public Security getCurrentSecurity() {
        return mCurrentSecurity;
    }

    /**
     * The update info the server gave after the last login; null before it came and after a failed request.
     */
    public UpdateInfo getUpdateInfo() {
        return mUpdateInfo;
    }

    private void fetchUpdateInfo() {
        new JsonRequest() {

            @Override
            public HashMap<String, String> getData() {
                HashMap<String, String> map = new HashMap<String, String>(3);
                map.put("sdk_version", getSDKVersion());
                map.put("game_version", getPackageVersion());
                map.put("channel_id", getChannelIdentifier());
                return map;
            }

            @Override
            public int getParserType() {
                return ParserFactory.TYPE_UPDATE_INFO;
            }

            @Override
            public String getPath() {
                return "games/update_info";
            }

            @Override
            public void onSuccess(Object result) {
                mUpdateInfo = (UpdateInfo) result;
            }

            @Override
            public void onFail(String errorMsg) {
                Log.e(TAG, "update info: " + errorMsg);
                mUpdateInfo = null;
            }
        }.makeRequest();
    }

    public Sina getCurPlayerSinaInfo() {
        return mCurPlayerSinaInfo;
    }

    /**
     * Copies into the held record, making one when none is held; the argument may be that record.
     */
    public void copySina(Sina sina) {
        if (mCurPlayerSinaInfo == null) {
            mCurPlayerSinaInfo = new Sina();
        }
        mCurPlayerSinaInfo.copySina(sina);
    }

    public String getChannelIdentifier() {
        return mChannelIdentifier;
    }

    /**
     * The text of the asset products.txt, "" when it is not shipped.
     */
    public String getProducts() {
        return mProducts;
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    public String getPackageVersion() {
        try {
            return mApplicationContext.getPackageManager().getPackageInfo(mApplicationContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /* ---------------------------------------------------------------- device */

    public String getDeviceId() {
        return Settings.Secure.getString(mApplicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Screen size in pixels, e.g. "480x800".
     */
    public String getResolutionAsString() {
        DisplayMetrics dm = mApplicationContext.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /**
     * Maximum CPU frequency in kHz, 0 when the system does not tell.
     */
    public int getCpuFre() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
            return Integer.parseInt(reader.readLine().trim());
        } catch (Exception e) {
            return 0;
        } finally {
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e) {
                }
        }
    }

    /**
     * The first Google account name, "" when there is none or it may not be read.
     */
    public String getAccountInfo() {
        try {
            Account[] accounts = AccountManager.get(mApplicationContext).getAccountsByType("com.google");
            if (accounts.length > 0) {
                return accounts[0].name;
            }
        } catch (SecurityException e) {
        }
        return "";
    }

    /**
     * The SIM's phone number, "" when unknown or it may not be read.
     */
    public String getPhoneNum() {
        try {
            TelephonyManager tm = (TelephonyManager) mApplicationContext.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm.getLine1Number();
            return number == null ? "" : number;
        } catch (SecurityException e) {
            return "";
        }
    }

    /* ---------------------------------------------------------------- leaderboards, achievements */

    /**
     * The server id the sync mapped to the game's identifier, or the identifier itself.
     */
    private String resolveLeaderboard(String identifier) {
        String id = DevSettingsSynchronizer.getInstance().parseLeaderboardIdentifier(identifier);
        return id != null ? id : identifier;
    }

    private String resolveAchievement(String identifier) {
        String id = DevSettingsSynchronizer.getInstance().parseAchievementIdentifier(identifier);
        return id != null ? id : identifier;
    }

    public void reportScore(int score, String leaderboard_id) {
        HighScore.postHighScore(resolveLeaderboard(leaderboard_id), score, new HighScore.PostHighScoreCallback() {

            @Override
            public void onSuccess(HighScore highScore) {
                Log.i(TAG, "score reported: " + highScore.score);
            }

            @Override
            public void onFail(String failMsg) {
                Log.e(TAG, "report score: " + failMsg);
            }
        });
    }

    /**
     * freq 0 all time, 1 today, 2 this week. The answer is cut to ranks from .. from + limit - 1.
     */
    public void fetchGlobalLeaderboard(final String leaderboard_id, final int from, final int limit, final int freq) {
        HighScore.ListRankCallback cb = new HighScore.ListRankCallback() {

            @Override
            public void onSuccess(List<HighScore> scores) {
                if (mDelegate != null) {
                    mDelegate.onGlobalLeaderboardFetched(leaderboard_id, from, limit, freq, toScores(scores, from, limit));
                }
            }

            @Override
            public void onFail(String failMsg) {
                Log.e(TAG, "global leaderboard: " + failMsg);
            }
        };
        String id = resolveLeaderboard(leaderboard_id);
        if (freq == 1) {
            HighScore.listDayRank(id, cb);
        } else if (freq == 2) {
            HighScore.listWeekRank(id, cb);
        } else {
            HighScore.listAllRank(id, cb);
        }
    }

    public void fetchFriendsLeaderboard(final String leaderboard_id, final int from, final int limit, final int freq) {
        HighScore.ListRankCallback cb = new HighScore.ListRankCallback() {

            @Override
            public void onSuccess(List<HighScore> scores) {
                if (mDelegate != null) {
                    mDelegate.onFriendsLeaderboardFetched(leaderboard_id, from, limit, freq, toScores(scores, from, limit));
                }
            }

            @Override
            public void onFail(String failMsg) {
                Log.e(TAG, "friends leaderboard: " + failMsg);
            }
        };
        String id = resolveLeaderboard(leaderboard_id);
        if (freq == 1) {
            HighScore.listFriendsDayRank(id, cb);
        } else if (freq == 2) {
            HighScore.listFriendsWeekRank(id, cb);
        } else {
            HighScore.listFriendsAllRank(id, cb);
        }
    }

    /**
     * The list position is the rank, 1-based.
     */
    private static ArrayList<Score> toScores(List<HighScore> scores, int from, int limit) {
        ArrayList<Score> result = new ArrayList<Score>();
        for (int i = 0; i < scores.size(); i++) {
            int rank = i + 1;
            if (rank >= from && rank < from + limit) {
                result.add(scores.get(i).toScore());
            }
        }
        return result;
    }

    /**
     * percent is 0 to 100; the server takes a fraction. A value out of range is logged, not sent.
     */
    public void updateAchievement(float percent, String achievement_id) {
        try {
            PlayerAchievement.postAchievementPercentage(resolveAchievement(achievement_id), percent / 100,
                    new PlayerAchievement.PACallback() {

                        @Override
                        public void onSuccess(PlayerAchievement playerAchievement) {
                            Log.i(TAG, "achievement updated: " + playerAchievement.percentage);
                        }

                        @Override
                        public void onFail(String failMsg) {
                            Log.e(TAG, "update achievement: " + failMsg);
                        }
                    });
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "update achievement: percent " + percent + " is not between 0 and 100");
        }
    }

    /* ---------------------------------------------------------------- challenges */

    /**
     * Records a challenge to create once the game reports the score through finishChallenge.
     */
    public void setCreateMode(String challengeModeId, int stakeFactor, String ps, String targetPlayerId,
            String base64Context) {
        mChallengeMode = MODE_CREATE;
        mChallengeModeId = challengeModeId;
        mStakeFactor = stakeFactor;
        mPs = ps;
        mTargetPlayerId = targetPlayerId;
        mChallengeContext = base64Context;
    }

    /**
     * Records the accepted challenge the score of finishChallenge belongs to.
     */
    public void setUpdateMode(String challengeId) {
        mChallengeMode = MODE_UPDATE;
        mChallengeId = challengeId;
    }

    /**
     * Completes the recorded mode with the score, then clears it. With no mode recorded nothing
     * happens.
     */
    public void finishChallenge(int score) {
        if (mChallengeMode == MODE_CREATE) {
            Challenge.createChallenge(mChallengeModeId, mStakeFactor, mPs, mTargetPlayerId, mChallengeContext, score,
                    new Challenge.ChallengeCallback() {

                        @Override
                        public void onSuccess(Challenge challenge) {
                            Log.i(TAG, "challenge created: " + challenge.id);
                        }

                        @Override
                        public void onFail(String failMsg) {
                            Log.e(TAG, "create challenge: " + failMsg);
                        }
                    });
        } else if (mChallengeMode == MODE_UPDATE) {
            updateChallenge(mChallengeId, score);
        }
        mChallengeMode = MODE_NONE;
    }

    private void updateChallenge(String challengeId, int score) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("challenge_id", challengeId);
        params.put("contestant_score", String.valueOf(score));
        new UpdateRequest() {

            @Override
            public int getParserType() {
                return ParserFactory.TYPE_CHALLENGES_UPDATE;
            }

            @Override
            public String getPath() {
                return "challenges/update";
            }

            @Override
            public HashMap<String, String> getData() {
                return params;
            }

            @Override
            public void onSuccess(Object result) {
                // A copy, so a listener may unregister itself while being told.
                for (ChallengeUpdateListener l : new ArrayList<ChallengeUpdateListener>(mChallengeUpdateListeners)) {
                    l.onChallengeUpdateSucceed((Challenge) result);
                }
            }

            @Override
            public void onFail(String errorMsg) {
                Log.e(TAG, "update challenge: " + errorMsg);
                for (ChallengeUpdateListener l : new ArrayList<ChallengeUpdateListener>(mChallengeUpdateListeners)) {
                    l.onChallengeUpdateFail();
                }
            }
        }.makeRequest();
    }

    public void registerChallengeUpdateListener(ChallengeUpdateListener listener) {
        mChallengeUpdateListeners.add(listener);
    }

    public void unregisterChallengeUpdateListener(ChallengeUpdateListener listener) {
        mChallengeUpdateListeners.remove(listener);
    }

    /* ---------------------------------------------------------------- sina */

    /**
     * Posts the text once with the bound Sina account. Without one the player is told and nothing
     * is posted.
     */
    public void postSinaWeiboMsg(String text) {
        Sina sina = mCurPlayerSinaInfo;
        if (sina == null || sina.sinaToken == null || sina.sinaSecret == null) {
            makeToast("请先绑定新浪微博账号");
            return;
        }
        OAuthConstant oauthConstant = OAuthConstant.getInstance();
        oauthConstant.setCurWeibo("sina", sina.sinaToken, sina.sinaSecret);
        oauthConstant.getCurWeibo().postMessage(text, new SocialProx.PostMessageCallback() {

            @Override
            public void onSuccess() {
                if (mDelegate != null) {
                    mDelegate.onSinaStatusUpdated();
                }
            }

            @Override
            public void onFail(String msg) {
                Log.e(TAG, "sina status: " + msg);
            }
        });
    }

    /* ---------------------------------------------------------------- dashboard */

    private void showProfile(int view, String arg) {
        Activity activity = mCurrActivity;
        Intent intent = new Intent(activity, Profile.class);
        intent.putExtra(Profile.EXTRA_VIEW, view);
        if (arg != null) {
            intent.putExtra(Profile.EXTRA_ARG, arg);
        }
        activity.startActivity(intent);
    }

    public void showDashboard() {
        showProfile(Profile.VIEW_DASHBOARD, null);
    }

    public void showAchievements() {
        showProfile(Profile.VIEW_ACHIEVEMENTS, null);
    }

    public void showLeaderboards() {
        showProfile(Profile.VIEW_LEADERBOARDS, null);
    }

    /**
     * False when no player is logged in; otherwise the dashboard opens on that leaderboard.
     */
    public boolean showLeaderboard(String leaderboard_id) {
        if (!isAuthorized()) {
            return false;
        }
        showProfile(Profile.VIEW_LEADERBOARD, resolveLeaderboard(leaderboard_id));
        return true;
    }

    public void showChallenges() {
        showProfile(Profile.VIEW_CHALLENGES, null);
    }

    public void showPaymentDashboard() {
        showProfile(Profile.VIEW_PAYMENT, null);
    }

    /* ---------------------------------------------------------------- utilities */

    /**
     * Shows String.format(format, args) as a short toast on the UI thread.
     */
    public void makeToast(String format, Object... args) {
        final Context context = mCurrActivity != null ? mCurrActivity : mApplicationContext;
        final String text = String.format(format, args);
        Runnable show = new Runnable() {
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    public Drawable getDrawable(int id) {
        return mResourceLoader == null ? null : mResourceLoader.getDrawable(id);
    }
}
