package com.talvetro.gc.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.Settings;

import com.galvero.bouncymousecn.AppTestRunner;
import com.galvero.bouncymousecn.TestServer;
import com.galvero.standin.StandInServer;
import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.DGCDelegate;
import com.talvetro.gamecenter.DGCSettings;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.resource.SocialConnection;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.OAuthRequest;
import com.talvetro.gc.SQLiteHelper;
import com.talvetro.gc.social.net.AccessTokenCallback;
import com.talvetro.gc.social.net.BaseOauthRequest;
import com.talvetro.gc.social.net.OAuthConstant;
import com.talvetro.gc.social.net.RequestTokenCallback;
import com.talvetro.gc.social.net.SinaWeiboOauthRequest;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The Sina jobs against the stand-in, each with a new device player logged in to the game center.
 * A test that binds the Sina account unbinds it again, since one Sina account binds one player.
 */
@RunWith(AppTestRunner.class)
public class SinaJobsTest {

    private static final long WAIT = 10000;
    private StandInServer mServer;
    /**
     * Shared by the callbacks: [0] takes a request token, [1] either "ok" or a failure cause; the
     * helpers reset [1] to null after each step so the next waitFor sees only the next answer.
     */
    private final String[] mResult = new String[2];

    @Before
    public void logIn() {
        mServer = TestServer.get();
        // A plain Activity is enough to host DGC.initialize; the game's own activity is not
        // started here.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID,
                "sina-test-device-" + System.nanoTime());
        DGC.initialize(activity, new DGCSettings("key", "secret"), new DGCDelegate() {
        });
        // Login runs in the background, so the test waits until the SDK reports a signed-in
        // player.
        assertTrue(TestServer.waitFor(DGC::isPlayerAuthenticated, WAIT));
    }

    @After
    public void logOut() {
        // Logs out only a player who is still in; if login failed in @Before there is nothing to
        // end.
        if (DGC.isPlayerAuthenticated()) {
            DGC.logout();
        }
    }

    @Test
    public void signInWithRequestTokenAuthorizeAndAccessToken() throws Exception {
        OAuthConstant constant = OAuthConstant.getInstance();
        // Selects Sina first, so getOauthRequest answers with the request the rest of the test
        // treats as Sina's.
        constant.setCurWeibo("sina");
        BaseOauthRequest request = constant.getOauthRequest();
        request.retrieveRequestToken(new RequestTokenCallback() {
            public void onRetrieveRequestTokenSuccess(String token, String tokenSecret) {
                mResult[0] = token;
            }

            public void onRetrieveRequestTokenFail(String cause) {
                mResult[1] = cause;
            }
        });
        assertTrue(TestServer.waitFor(() -> mResult[0] != null || mResult[1] != null, WAIT));
        // On failure the message is the cause in mResult[1], so a refused request token shows its
        // reason rather than a bare null.
        assertNotNull(mResult[1], mResult[0]);

        // the user's part in the login page: the stand-in lets the known user in at once
        HttpURLConnection page = (HttpURLConnection) new URL(SinaWeiboOauthRequest.getUriWithtoken(mResult[0])).openConnection();
        // Redirects stay off so that the 302 and its Location, which carries the verifier, can be
        // read.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        Matcher verifier = Pattern.compile("oauth_verifier=([^&]+)").matcher(page.getHeaderField("Location"));
        assertTrue(verifier.find());

        request.retrieveAccessToken(mResult[0], verifier.group(1), accessTokenCallback());
        assertTrue(TestServer.waitFor(() -> mResult[1] != null, WAIT));
        assertEquals("ok", mResult[1]);
        assertTrue(constant.isAccessTokenReady());

        Context context = DGCInternal.getInstance().getApplicationConext();
        // Stores the token under the user name tester in sns_tokens, the table the next lines read
        // back.
        constant.saveAccessToken(context, "tester");
        assertTrue(constant.checkAccessToken(context, "tester", "sina"));
        Cursor row = SQLiteHelper.getDb(context).query("sns_tokens", new String[] { "token_key" }, "user_name=?",
                new String[] { "tester" }, null, null, null);
        assertTrue(row.moveToFirst());
        // The stored token_key is not the access token as it stands, yet checkAccessToken above
        // still recognised it.
        assertNotEquals(constant.getAccessToken(), row.getString(0));
        row.close();
    }

    @Test
    public void xAuthRefusesAWrongPasswordWithTheServersCauseAndTakesOneAsTyped() {
        new SinaWeiboOauthRequest().retrieveAccessTokenByXAuth("tester@example.com", "wrong", accessTokenCallback());
        assertTrue(TestServer.waitFor(() -> mResult[1] != null, WAIT));
        assertEquals("验证失败,用户名或者密码错误", mResult[1]);
        assertFalse(OAuthConstant.getInstance().isAccessTokenReady());

        // a password with a space, quotes, a comma and a percent sign (test seed user 2000000006)
        mResult[1] = null;
        new SinaWeiboOauthRequest().retrieveAccessTokenByXAuth("quoter@example.com", "say \"hi\", 100%", accessTokenCallback());
        assertTrue(TestServer.waitFor(() -> mResult[1] != null, WAIT));
        assertEquals("ok", mResult[1]);
    }

    @Test
    public void bindAndUnbindTheSinaAccount() {
        xAuth();
        bind();
        // 2000000001 is the seed Sina user that the xAuth login as tester returns.
        assertEquals("2000000001", DGCInternal.getInstance().getCurPlayerSinaInfo().sinaId);
        assertTrue(DGCInternal.getInstance().getCurrentPlayer().isSinaBinded);
        assertTrue(loadPlayer(DGCInternal.getInstance().getCurrentPlayer().id).isSinaBinded);

        unbind();
        // After unbind the local Sina info keeps no id.
        assertEquals(null, DGCInternal.getInstance().getCurPlayerSinaInfo().sinaId);
        assertFalse(DGCInternal.getInstance().getCurrentPlayer().isSinaBinded);
    }

    @Test
    public void importSinaFriendsMarksThemOnTheGameCenter() {
        xAuth();
        OAuthConstant.getInstance().importSinaFriends();
        // Sina user 2000000002, whom tester follows, is game-center player 1001
        assertTrue(TestServer.waitFor(() -> loadPlayer("1001").isSinaFriend, WAIT));
    }

    @Test
    public void aRevokedTokenAnswerUnbindsTheAccount() {
        xAuth();
        bind();
        // Revokes the token xAuth just got, so the next Sina call is answered 401 with error
        // 40072.
        mServer.revokeSinaTokens();
        DGC.updateSinaStatus("after revoke");
        // The SDK reacts to the revoked-token answer by unbinding the player, which is what this
        // waits for.
        assertTrue(TestServer.waitFor(() -> !DGCInternal.getInstance().getCurrentPlayer().isSinaBinded, WAIT));
        assertEquals(null, DGCInternal.getInstance().getCurPlayerSinaInfo().sinaId);
        assertFalse(mServer.getSinaStatuses().contains("after revoke"));
    }

    @Test
    public void logInToTheGameCenterWithSina() {
        xAuth();
        // bound first, so the Sina login finds this player and the unbind at the end frees the account
        bind();
        final String[] authorized = new String[1];
        // A one-slot array lets the delegate, built inside the constructor call, reach the
        // OAuthRequest it belongs to.
        final OAuthRequest[] login = new OAuthRequest[1];
        login[0] = new OAuthRequest(new OAuthRequest.OAuthDelegate() {
            public void onRetrieveRequestTokenSuccess(String token, String tokenSecret) {
                login[0].userLoginForAuthorizedRequestTokenWithSina(token, "2000000001", "", "tester", "m", 1,
                        OAuthConstant.getInstance().getAccessToken(), OAuthConstant.getInstance().getAccessTokenSecret());
            }

            public void onRetrieveRequestTokenFail(String errorMsg) {
                authorized[0] = "fail " + errorMsg;
            }

            public void onAuthorizeRequestTokenSuccess(String token, String verifier) {
                authorized[0] = verifier;
            }

            public void onAuthorizeRequestTokenFail(String string) {
                authorized[0] = "fail " + string;
            }

            // Left empty: the test waits only for the verifier, not for the access-token step.
            public void onRetrieveAccessTokenSuccess(String accessToken, String accessTokenSecret) {
            }

            public void onRetrieveAccessTokenFail(String string) {
            }
        });
        // Counts the statuses already posted, so the share text is the one at this index.
        int posted = mServer.getSinaStatuses().size();
        login[0].retrieveRequestToken();
        assertTrue(TestServer.waitFor(() -> authorized[0] != null, WAIT));
        // On failure shows the text, which is "fail " followed by the cause.
        assertFalse(authorized[0], authorized[0].startsWith("fail"));

        // then the share text goes to Sina and the friends to the game center
        assertTrue(TestServer.waitFor(() -> mServer.getSinaStatuses().size() > posted, WAIT));
        // The first status after the login is the share text.
        assertTrue(mServer.getSinaStatuses().get(posted).startsWith("好游戏必须分享"));
        assertTrue(TestServer.waitFor(() -> loadPlayer("1001").isSinaFriend, WAIT));
        // Unbinding frees Sina account 2000000001 for the other tests.
        unbind();
    }

    /**
     * Records "ok" or the cause in mResult[1]; the tokens themselves are not kept here.
     */
    private AccessTokenCallback accessTokenCallback() {
        return new AccessTokenCallback() {
            public void onRetrieveAccessTokenSuccess(String accessToken, String accessTokenSecret) {
                mResult[1] = "ok";
            }

            public void onRetrieveAccessTokenFail(String cause) {
                mResult[1] = cause;
            }
        };
    }

    /**
     * Logs the seed Sina user in by xAuth and leaves mResult[1] null for the next step; bind and
     * unbind follow the same wait, check and reset.
     */
    private void xAuth() {
        new SinaWeiboOauthRequest().retrieveAccessTokenByXAuth("tester@example.com", "secret", accessTokenCallback());
        assertTrue(TestServer.waitFor(() -> mResult[1] != null, WAIT));
        assertEquals("ok", mResult[1]);
        mResult[1] = null;
    }

    private void bind() {
        OAuthConstant.getInstance().bindSinaAccount(scCallback());
        assertTrue(TestServer.waitFor(() -> mResult[1] != null, WAIT));
        assertEquals("ok", mResult[1]);
        mResult[1] = null;
    }

    private void unbind() {
        SocialConnection.unbindSinaAccount("2000000001", scCallback());
        assertTrue(TestServer.waitFor(() -> mResult[1] != null, WAIT));
        assertEquals("ok", mResult[1]);
        mResult[1] = null;
    }

    private SocialConnection.SCCallback scCallback() {
        return new SocialConnection.SCCallback() {
            public void onSuccess(SocialConnection connection) {
                mResult[1] = "ok";
            }

            public void onFail(String failMsg) {
                mResult[1] = failMsg;
            }
        };
    }

    /**
     * Reads the player from the game center as the current player; a failure gives a blank Player
     * so that the wait still ends.
     */
    private Player loadPlayer(String id) {
        final Player[] player = new Player[1];
        Player.getPlayer(id, new Player.GetPlayerCallback() {
            public void onSuccess(Player p) {
                player[0] = p;
            }

            public void onFail(String failMsg) {
                player[0] = new Player();
            }
        });
        // The result of the wait is ignored: with no answer within WAIT, player[0] is still null
        // and null is returned.
        TestServer.waitFor(() -> player[0] != null, WAIT);
        return player[0];
    }
}
