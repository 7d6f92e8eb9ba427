/*
 * Drives DGCInternal through the public DGC calls and checks the results on the test server, in
 * the local tokens table, in the delegate's fields and in Robolectric's records of logs, toasts,
 * dialogs and started activities. Each test calls logIn or startNewDevice first. These log out any
 * player still authenticated, build a fresh activity, give it an unused ANDROID_ID and empty the
 * tokens table, so the next DGC.initialize meets a device with no saved login. Asynchronous
 * results are awaited with TestServer.waitFor, which polls for up to ten seconds on delegate
 * fields, shared arrays or server state. The @After logOut ends each test unauthenticated, because
 * the DGCInternal singleton is shared by every test.
 */
package com.talvetro.gc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.provider.Settings;
import android.view.ViewGroup;

import com.galvero.bouncymousecn.AppTestRunner;
import com.galvero.bouncymousecn.TestServer;
import com.galvero.standin.StandInServer;
import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.DGCDelegate;
import com.talvetro.gamecenter.DGCSettings;
import com.talvetro.gamecenter.Score;
import com.talvetro.gamecenter.resource.Challenge;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.resource.PlayerAchievement;
import com.talvetro.gamecenter.resource.SocialConnection;
import com.talvetro.gamecenter.service.Rss;
import com.talvetro.gamecenter.ui.Profile;
import com.talvetro.gc.social.net.AccessTokenCallback;
import com.talvetro.gc.social.net.SinaWeiboOauthRequest;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs DGC hands to DGCInternal, against the stand-in server. Each test logs a new device in;
 * the real logout afterwards leaves the singleton as a fresh start finds it.
 */
@RunWith(AppTestRunner.class)
public class DGCInternalTest {

    /**
     * Counts devices started in this JVM; together with the nano time it keeps each ANDROID_ID
     * unique, so no test's device matches one from an earlier test.
     */
    private static int sDevices;

    private final StandInServer server = TestServer.get();
    private final Delegate delegate = new Delegate();
    /**
     * The same singleton DGC hands its work to; tests read the token and set properties on it
     * directly.
     */
    private final DGCInternal dgc = DGCInternal.getInstance();
    private Activity activity;

    /**
     * Records each callback so tests can poll for it: counters for events that can repeat, and
     * nullable fields that stay null until their callback arrives, which is how waitFor tells that
     * a result came in.
     */
    static class Delegate extends DGCDelegate {
        int loggedIn, loggedOut, sinaUpdated;
        Boolean licensed;
        String licenseError;
        /**
         * The last leaderboard lists delivered; fetchGlobal resets global to null before each
         * fetch, so an earlier list cannot satisfy the next wait.
         */
        ArrayList<Score> global, friends;

        @Override
        public void onUserLoggedIn() {
            loggedIn++;
        }

        @Override
        public void onUserLoggedOut() {
            loggedOut++;
        }

        @Override
        public void onLicenseChecked(boolean isLicensed) {
            licensed = isLicensed;
        }

        @Override
        public void onLicenseCheckFailed(String errorMsg) {
            licenseError = errorMsg;
        }

        @Override
        public void onGlobalLeaderboardFetched(String id, int from, int limit, int freq, ArrayList<Score> scores) {
            global = scores;
        }

        @Override
        public void onFriendsLeaderboardFetched(String id, int from, int limit, int freq, ArrayList<Score> scores) {
            friends = scores;
        }

        @Override
        public void onSinaStatusUpdated() {
            sinaUpdated++;
        }
    }

    /** Starts the game on a device the server has not seen, with no token stored. */
    private void startNewDevice() {
        // a player another test class left logged in
        logOut();
        // A fresh activity for each test, so its started intents hold nothing from earlier tests.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID,
                "dgc-test-device-" + (++sDevices) + "-" + System.nanoTime());
        // Deleting every stored token forces a full login instead of reuse of a token saved by an
        // earlier test for the same package.
        SQLiteHelper.getDb(activity).delete("tokens", null, null);
    }

    private void logIn() {
        startNewDevice();
        DGC.initialize(activity, new DGCSettings("key", "secret"), delegate);
        // Login runs asynchronously; the test fails if onUserLoggedIn has not fired exactly once
        // within ten seconds.
        assertTrue(TestServer.waitFor(() -> delegate.loggedIn == 1, 10000));
    }

    private void waitForSync() {
        // Returns once the settings synchronizer reports that every sync kind has answered, with
        // success or failure; tests that use mapped identifiers such as bm_highscore wait for this
        // first.
        assertTrue(TestServer.waitFor(() -> DevSettingsSynchronizer.getInstance().isSyncAllResponded(), 10000));
    }

    private long storedTokenRows() {
        return DatabaseUtils.queryNumEntries(SQLiteHelper.getDb(activity), "tokens");
    }

    /**
     * Also called at the start of every device start, so a player left logged in by another test
     * class is logged out before the tokens table is cleared; it does nothing when nobody is
     * authenticated.
     */
    @After
    public void logOut() {
        if (DGC.isPlayerAuthenticated()) {
            DGC.logout();
        }
    }

    @Test
    public void newDeviceLogsInThroughOAuthAndTheNextStartUsesTheStoredToken() {
        logIn();
        String token = dgc.getAccessToken();
        Player player = DGC.getCurrentPlayer();
        assertTrue(DGC.isPlayerAuthenticated());
        // The current player must be the one the server links to the token that was issued, and
        // exactly one token row must be saved.
        assertEquals(server.getPlayerIdOfToken(token), player.id);
        assertEquals(1, storedTokenRows());

        // the new player's seeded challenge is announced in a popup whose link opens the dashboard
        assertTrue(TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PopupDialog, 10000));
        PopupDialog popup = (PopupDialog) ShadowDialog.getLatestDialog();
        ((ViewGroup) popup.getMiddleContainer().getChildAt(0)).getChildAt(1).performClick();
        assertStarted(Profile.VIEW_LINK, "games/1/challenges");

        // A second initialize on the same device finds the stored row, so the token and even the
        // Player object stay the same and only the login callback fires again.
        DGC.initialize(activity, new DGCSettings("key", "secret"), delegate);
        assertTrue(TestServer.waitFor(() -> delegate.loggedIn == 2, 10000));
        assertEquals(token, dgc.getAccessToken());
        assertSame(player, DGC.getCurrentPlayer());
    }

    @Test
    public void settingsWithoutKeyLogNobodyIn() {
        startNewDevice();
        // A null key is rejected without a login, so nobody is authenticated and the refusal shows
        // only in the DGC log tag.
        DGC.initialize(activity, new DGCSettings(null, "secret"), delegate);
        assertFalse(DGC.isPlayerAuthenticated());
        assertEquals(0, delegate.loggedIn);
        assertTrue(ShadowLog.getLogsForTag("DGC").stream().anyMatch(l -> l.msg.startsWith("DGCSettings.key cannot be null")));
    }

    @Test
    public void storedTokenRefusedByTheServerLogsInAgain() {
        startNewDevice();
        // A row for this package with a token the server does not know; initialize must try it, be
        // refused and fall back to a new login.
        ContentValues row = new ContentValues();
        row.put("game_pkg", activity.getPackageName());
        row.put("player_id", "1001");
        row.put("access_token", "revoked");
        row.put("token_secret", "revoked");
        SQLiteHelper.getDb(activity).insert("tokens", null, row);

        DGC.initialize(activity, new DGCSettings("key", "secret"), delegate);
        assertTrue(TestServer.waitFor(() -> delegate.loggedIn == 1, 10000));
        assertNotEquals("revoked", dgc.getAccessToken());
        assertEquals(DGC.getCurrentPlayer().id, server.getPlayerIdOfToken(dgc.getAccessToken()));
        // The refused row is replaced rather than joined by a new one, leaving a single row.
        assertEquals(1, storedTokenRows());
    }

    @Test
    public void licenceIsRefusedAndUnreachableServerFailsTheCheck() {
        logIn();
        // The test server refuses the licence, so onLicenseChecked arrives with false rather than
        // an error.
        DGC.checkLicense();
        assertTrue(TestServer.waitFor(() -> delegate.licensed != null, 10000));
        assertFalse(delegate.licensed);

        // Port 1 on loopback has no listener, so the next check cannot connect and reports through
        // onLicenseCheckFailed instead.
        dgc.setPropertyString("license-url", "http://127.0.0.1:1/license");
        DGC.checkLicense();
        assertTrue(TestServer.waitFor(() -> delegate.licenseError != null, 10000));
    }

    @Test
    public void aFailedSettingsSyncNamesTheKindThatFailed() {
        logIn();
        // The first full sync must have answered before the URL is switched, so the later wait is
        // about the four requests below.
        waitForSync();
        String serverUrl = dgc.getServerUrl();
        // Pointing at a closed port makes each of the four syncs below fail.
        dgc.setPropertyString("server-url", "http://127.0.0.1:1");
        DevSettingsSynchronizer sync = DevSettingsSynchronizer.getInstance();
        // Resetting the responded state makes the next waitForSync wait for these four requests
        // instead of returning at once.
        sync.setSyncUnfinished();
        sync.syncAchievements();
        sync.syncChallengeModes();
        sync.syncLeaderboards();
        sync.syncPaymentMethods();
        try {
            waitForSync();
        } finally {
            // Restored in finally so later tests use the working server even if the wait fails.
            dgc.setPropertyString("server-url", serverUrl);
        }
        // Each sync kind logs its own code, so all four codes must appear in a message starting
        // settings sync failed.
        for (int code : new int[] { DevSettingsSynchronizer.SyncDelegate.CODE_A, DevSettingsSynchronizer.SyncDelegate.CODE_C,
                DevSettingsSynchronizer.SyncDelegate.CODE_L, DevSettingsSynchronizer.SyncDelegate.CODE_PM }) {
            assertTrue(ShadowLog.getLogsForTag("DGC").stream().anyMatch(l -> l.msg.startsWith("settings sync failed (" + code + ")")));
        }
    }

    @Test
    public void logoutTellsTheServerAndForgetsTheToken() {
        logIn();
        String token = dgc.getAccessToken();
        DGC.logout();
        assertFalse(DGC.isPlayerAuthenticated());
        assertNull(DGC.getCurrentPlayer());
        assertEquals(1, delegate.loggedOut);
        assertEquals(0, storedTokenRows());
        // The server drops the token asynchronously, after local state has already been cleared.
        assertTrue(TestServer.waitFor(() -> server.getPlayerIdOfToken(token) == null, 10000));
    }

    /**
     * Nickname and score must match on the same entry, so another player's entry with an equal
     * score does not count.
     */
    private static boolean has(List<Score> scores, String nickname, int score) {
        for (Score s : scores) {
            if (s.nickname.equals(nickname) && s.score == score) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void reportedScoreComesBackInBothLeaderboards() {
        logIn();
        waitForSync();
        Player me = DGC.getCurrentPlayer();
        // mapped identifier, then an unmapped one that is passed on as the server id
        DGC.reportScore(1000, "bm_highscore");
        DGC.reportScore(42, "102");
        // The mapped bm_highscore lands on server leaderboard 101, and the unmapped 102 is used as
        // the id as it stands.
        assertTrue(TestServer.waitFor(() -> Integer.valueOf(1000).equals(server.getBestScore(me.id, "101"))
                && Integer.valueOf(42).equals(server.getBestScore(me.id, "102")), 10000));

        DGC.fetchGlobalLeaderboard("bm_highscore", 1, 100, 0);
        DGC.fetchFriendsLeaderboard("bm_highscore", 1, 100, 0);
        assertTrue(TestServer.waitFor(() -> delegate.global != null && delegate.friends != null, 10000));
        assertTrue(has(delegate.global, me.nickname, 1000));
        // The player appears in their own friends board, so the reported score shows up in both
        // lists.
        assertTrue(has(delegate.friends, me.nickname, 1000));
    }

    private ArrayList<Score> fetchGlobal(int from, int limit, int freq) {
        delegate.global = null;
        DGC.fetchGlobalLeaderboard("bm_highscore", from, limit, freq);
        assertTrue(TestServer.waitFor(() -> delegate.global != null, 10000));
        return delegate.global;
    }

    @Test
    public void freqPicksAllDayOrWeekAndFromLimitCutTheRanks() {
        logIn();
        waitForSync();
        // seeded: 小米 1200 two hours ago, 阿强 900 thirty hours ago, 老王 1500 400 hours ago
        ArrayList<Score> all = fetchGlobal(1, 100, 0);
        ArrayList<Score> day = fetchGlobal(1, 100, 1);
        ArrayList<Score> week = fetchGlobal(1, 100, 2);
        assertTrue(has(all, "老王", 1500) && has(all, "阿强", 900) && has(all, "小米", 1200));
        assertTrue(has(day, "小米", 1200) && !has(day, "阿强", 900));
        assertTrue(has(week, "阿强", 900) && !has(week, "老王", 1500));

        // from is a 1-based rank and limit a count: from 2 with limit 2 returns ranks 2 and 3,
        // which are indexes 1 and 2 of the full list.
        ArrayList<Score> cut = fetchGlobal(2, 2, 0);
        assertEquals(2, cut.size());
        assertEquals(all.get(1).nickname, cut.get(0).nickname);
        assertEquals(all.get(2).nickname, cut.get(1).nickname);
    }

    /**
     * Returns the current player's percentage for the achievement, or -1 when the list lacks it. A
     * null is appended after the list as an end marker, so waitFor can tell an empty list from no
     * answer; onFail appends nothing, and the wait then fails.
     */
    private float percentageOf(String achievementId) {
        final List<PlayerAchievement> result = new ArrayList<PlayerAchievement>();
        PlayerAchievement.listPA(DGC.getCurrentPlayer().id, dgc.getCurrentGame().id, new PlayerAchievement.ListPACallback() {
            public void onSuccess(List<PlayerAchievement> list) {
                result.addAll(list);
                result.add(null);
            }

            public void onFail(String failMsg) {
            }
        });
        assertTrue(TestServer.waitFor(() -> result.contains(null), 10000));
        for (PlayerAchievement pa : result) {
            if (pa != null && pa.achievement.id.equals(achievementId)) {
                return pa.percentage;
            }
        }
        return -1;
    }

    @Test
    public void achievementPercentIsSentAsFractionAndOutOfRangeIsRefused() {
        logIn();
        waitForSync();
        // 50 percent reaches the server as the fraction 0.5 on achievement 201, the id that
        // bm_first_jump maps to.
        DGC.updateAchievement(50f, "bm_first_jump");
        assertTrue(TestServer.waitFor(() -> percentageOf("201") == 0.5f, 10000));

        // 150 is out of range; after a short pause the stored value must still be 0.5.
        DGC.updateAchievement(150f, "bm_first_jump");
        // A condition that never holds turns waitFor into a 300 ms pause.
        TestServer.waitFor(() -> false, 300);
        assertEquals(0.5f, percentageOf("201"), 0f);
    }

    @Test
    public void finishChallengeCreatesOrUpdatesTheRecordedChallenge() {
        logIn();
        // create mode: a new challenge against 阿强 with the finishing score
        dgc.setCreateMode("301", 1, "ps", "1002", null);
        DGC.finishChallenge(777);
        assertTrue(TestServer.waitFor(() -> ShadowLog.getLogsForTag("DGC").stream()
                .anyMatch(l -> l.msg.startsWith("challenge created: ")), 10000));
        // The id is taken from the last matching log line, so a message left by an earlier
        // challenge in the run is not used.
        String createdId = ShadowLog.getLogsForTag("DGC").stream().filter(l -> l.msg.startsWith("challenge created: "))
                .reduce((a, b) -> b).get().msg.substring("challenge created: ".length());
        final Challenge[] created = new Challenge[1];
        Challenge.loadChallenge(createdId, new Challenge.ChallengeCallback() {
            public void onSuccess(Challenge challenge) {
                created[0] = challenge;
            }

            public void onFail(String failMsg) {
            }
        });
        assertTrue(TestServer.waitFor(() -> created[0] != null, 10000));
        // In create mode the finishing score is stored as the contender score.
        assertEquals(777, created[0].contenderScore);

        // update mode: the new player's seeded pending challenge, accepted first
        final Challenge[] pending = new Challenge[1];
        final Challenge.ChallengeCallback accepted = new Challenge.ChallengeCallback() {
            public void onSuccess(Challenge challenge) {
                pending[0] = challenge;
            }

            public void onFail(String failMsg) {
            }
        };
        // The first challenge listed for the game is accepted, and the accepted challenge returned
        // is the one update mode targets.
        Challenge.listGameChallenges(dgc.getCurrentGame().id, null, null, new Challenge.ListCallback() {
            public void onSuccess(Challenge.Challenges challenges) {
                Challenge.acceptChallenge(challenges.challenges.get(0).id, accepted);
            }

            public void onFail(String failMsg) {
            }
        });
        assertTrue(TestServer.waitFor(() -> pending[0] != null, 10000));

        final List<Challenge> heard = new ArrayList<Challenge>();
        DGCInternal.ChallengeUpdateListener listener = new DGCInternal.ChallengeUpdateListener() {
            public void onChallengeUpdateFail() {
            }

            public void onChallengeUpdateSucceed(Challenge target) {
                heard.add(target);
            }
        };
        dgc.registerChallengeUpdateListener(listener);
        try {
            dgc.setUpdateMode(pending[0].id);
            // In update mode the finishing score 1300 is stored as the contestant score, and
            // registered listeners hear the updated challenge.
            DGC.finishChallenge(1300);
            assertTrue(TestServer.waitFor(() -> heard.size() == 1, 10000));
            assertEquals(pending[0].id, heard.get(0).id);
            assertEquals(1300, heard.get(0).contestantScore);

            // the mode is cleared: finishing again does nothing
            DGC.finishChallenge(1400);
            // Pause long enough for any update to have come back, so the count of one proves
            // nothing else was sent.
            TestServer.waitFor(() -> false, 500);
            assertEquals(1, heard.size());
        } finally {
            // Unregistered in finally so the singleton does not keep notifying this listener in
            // later tests.
            dgc.unregisterChallengeUpdateListener(listener);
        }
    }

    @Test
    public void sinaStatusIsPostedOnlyWithABoundAccountAndTheAutomaticOneEndsInTheUpdateUrl() {
        logIn();
        // Without a bound account the status is not posted: a toast asks the player to bind a Sina
        // Weibo account first, and the server never receives the text, as checked below.
        DGC.updateSinaStatus("no account yet");
        assertEquals("请先绑定新浪微博账号", ShadowToast.getTextOfLatestToast());

        final String[] tokens = new String[2];
        // Gets Sina tokens through xAuth; waiting on the secret is enough, since the same callback
        // sets both.
        new SinaWeiboOauthRequest().retrieveAccessTokenByXAuth("tester@example.com", "secret", new AccessTokenCallback() {
            public void onRetrieveAccessTokenSuccess(String accessToken, String accessTokenSecret) {
                tokens[0] = accessToken;
                tokens[1] = accessTokenSecret;
            }

            public void onRetrieveAccessTokenFail(String cause) {
            }
        });
        assertTrue(TestServer.waitFor(() -> tokens[1] != null, 10000));
        final boolean[] bound = new boolean[1];
        // Binding with those tokens gives the player an account, so the next status update is
        // posted.
        SocialConnection.bindSinaAccount("2000000001", null, "tester", "m", tokens[0], tokens[1],
                new SocialConnection.SCCallback() {
                    public void onSuccess(SocialConnection socialConnection) {
                        bound[0] = true;
                    }

                    public void onFail(String failMsg) {
                    }
                });
        assertTrue(TestServer.waitFor(() -> bound[0], 10000));

        String text = "dgc status " + System.nanoTime();
        DGC.updateSinaStatus(text);
        assertTrue(TestServer.waitFor(() -> delegate.sinaUpdated == 1, 10000));
        // The nano time makes the text unique, so exactly one posted status must equal it.
        assertEquals(1, server.getSinaStatuses().stream().filter(text::equals).count());
        assertFalse(server.getSinaStatuses().contains("no account yet"));

        // the automatic text ends in the download url of the update info asked for at login
        assertTrue(TestServer.waitFor(() -> dgc.getUpdateInfo() != null, 10000));
        DGC.updateSinaStatus();
        assertTrue(TestServer.waitFor(() -> delegate.sinaUpdated == 2, 10000));
        List<String> statuses = server.getSinaStatuses();
        assertTrue(statuses.get(statuses.size() - 1).endsWith("/downloads/bouncymousecn-1.1.apk"));
        // The Sina account can be bound to one player only: free it for the other tests.
        bound[0] = false;
        SocialConnection.unbindSinaAccount("2000000001", new SocialConnection.SCCallback() {
            public void onSuccess(SocialConnection socialConnection) {
                bound[0] = true;
            }

            public void onFail(String failMsg) {
            }
        });
        assertTrue(TestServer.waitFor(() -> bound[0], 10000));
    }

    /**
     * Takes the next intent started from the test activity and checks it opens Profile on the
     * given view with the given argument; each call consumes one intent, so checks must follow the
     * show calls one for one, in order.
     */
    private void assertStarted(int view, String arg) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Profile.class.getName(), intent.getComponent().getClassName());
        assertEquals(view, intent.getIntExtra(Profile.EXTRA_VIEW, -1));
        assertEquals(arg, intent.getStringExtra(Profile.EXTRA_ARG));
    }

    @Test
    public void showCallsStartTheDashboardOnTheNamedView() {
        logIn();
        waitForSync();
        DGC.showDashboard();
        assertStarted(Profile.VIEW_DASHBOARD, null);
        DGC.showAchievements();
        assertStarted(Profile.VIEW_ACHIEVEMENTS, null);
        DGC.showLeaderboards();
        assertStarted(Profile.VIEW_LEADERBOARDS, null);
        // The mapped identifier reaches Profile as the server id 101.
        assertTrue(DGC.showLeaderboard("bm_highscore"));
        assertStarted(Profile.VIEW_LEADERBOARD, "101");
        DGC.showChallenges();
        assertStarted(Profile.VIEW_CHALLENGES, null);
        dgc.showPaymentDashboard();
        assertStarted(Profile.VIEW_PAYMENT, null);

        DGC.logout();
        // After logout showLeaderboard returns false and starts no activity.
        assertFalse(DGC.showLeaderboard("bm_highscore"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void toastDrawableAndCurrentActivity() {
        logIn();
        // makeToast formats its text like String.format, filling %s with the argument.
        dgc.makeToast("更新失败，%s", "网络错误");
        assertEquals("更新失败，网络错误", ShadowToast.getTextOfLatestToast());
        assertNotNull(dgc.getDrawable(Rss.drawable.dgc_popup_dialog));

        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // After setCurrentActivity, the dashboard is started from the new activity rather than the
        // one given to initialize.
        DGC.setCurrentActivity(other);
        assertSame(other, dgc.getCurrActivity());
        DGC.showDashboard();
        assertNotNull(shadowOf(other).getNextStartedActivity());
    }
}
