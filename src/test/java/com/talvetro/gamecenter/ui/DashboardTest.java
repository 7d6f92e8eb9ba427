/*
 * Opens Profile activities on a chosen view and works them with performClick and list item clicks.
 * Results are read by laying the window out at 480x800 and searching shown TextViews for words.
 * Each test logs in through DGC.initialize with a Recorder delegate, which counts dashboard appear
 * and disappear calls and keeps the mode, opponent and context of challenge callbacks. Waits go
 * through TestServer.waitFor, which runs the main looper so background answers reach the views.
 * Some checks read the server's state, or private fields through reflection, and a few tests build
 * views by hand to test their logic alone.
 */
package com.talvetro.gamecenter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvero.bouncymousecn.AppTestRunner;
import com.galvero.bouncymousecn.TestServer;
import com.talvetro.gamecenter.Contender;
import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.DGCDelegate;
import com.talvetro.gamecenter.DGCSettings;
import com.talvetro.gamecenter.resource.Challenge;
import com.talvetro.gamecenter.resource.ChallengeMode;
import com.talvetro.gamecenter.resource.Game;
import com.talvetro.gamecenter.resource.GameRank;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.DevSettingsSynchronizer;
import com.talvetro.gc.request.BitmapRequest;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The dashboard against the stand-in server, driven by taps and read from the screen. The device
 * player is the same in every test of the JVM, so no test relies on state another one changes.
 */
@RunWith(AppTestRunner.class)
public class DashboardTest {

    /**
     * Upper bound in ms for each wait. A condition not met by then fails the test.
     */
    private static final long WAIT = 10000;

    private Recorder mDelegate;
    private String mMe;

    /**
     * Keeps the last value each callback gave. appeared and disappeared count their calls.
     */
    static class Recorder extends DGCDelegate {
        boolean loggedIn;
        int appeared, disappeared;
        String started, created;
        Contender opponent;
        HashMap<String, String> context;

        @Override
        public void onUserLoggedIn() {
            loggedIn = true;
        }

        @Override
        public void onDashboardAppear() {
            appeared++;
        }

        @Override
        public void onDashboardDisappear() {
            disappeared++;
        }

        @Override
        public HashMap<String, String> onChallengeCreate(String mode) {
            // Every challenge creation is answered with level 5. privateChallengeFromAPlayersPage
            // later finds it in the start context.
            created = mode;
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("level", "5");
            return map;
        }

        @Override
        public void onChallengeStart(String mode, Contender opponent, HashMap<String, String> in) {
            started = mode;
            this.opponent = opponent;
            context = in;
        }
    }

    @Before
    public void logIn() {
        // challengeRejected replaces this login with a new device's login.
        logIn("ui-test-device");
    }

    private void logIn(String device) {
        // Makes sure the server is running before the login request.
        TestServer.get();
        // a device has an id; Robolectric's has none until the host gives one
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, device);
        // A plain Activity only hosts the SDK. The screens under test are Profile activities
        // opened by open.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        mDelegate = new Recorder();
        DGC.initialize(host, new DGCSettings("bouncymousecn", "bouncymousecn-secret"), mDelegate);
        // Fails after WAIT ms if onUserLoggedIn never comes.
        assertTrue(TestServer.waitFor(() -> mDelegate.loggedIn, WAIT));
        // mMe is the player id that the server-side checks look up.
        mMe = DGC.getCurrentPlayer().id;
    }

    /**
     * Puts the view constant and the optional argument into the intent as extras, then runs
     * Profile to the resumed state with setup.
     */
    private static Profile open(int view, String arg) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Profile.class);
        intent.putExtra(Profile.EXTRA_VIEW, view);
        if (arg != null) {
            intent.putExtra(Profile.EXTRA_ARG, arg);
        }
        return Robolectric.buildActivity(Profile.class, intent).setup().get();
    }

    private static ViewGroup content(Activity a) {
        return (ViewGroup) a.findViewById(android.R.id.content);
    }

    /** The menu item of a tab, as the user sees it at the bottom. */
    private static View menu(Profile p, int index) {
        // Depends on Profile's layout: the first child of the content is a root, and its second
        // child holds the tab items, indexed from 0. In these tests, index 1 is friends, 2 is
        // games and 3 closes the dashboard.
        ViewGroup root = (ViewGroup) content(p).getChildAt(0);
        return ((ViewGroup) root.getChildAt(1)).getChildAt(index);
    }

    /**
     * Wraps the checked IllegalAccessException so the read can run inside a waitFor lambda.
     */
    private static Object readField(Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Lays the window out, so lists build their rows. */
    private static void layout(Activity a) {
        // The EXACTLY specs force a 480 by 800 window whatever size the views ask for, and layout
        // places the decor over it.
        View decor = a.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
    }

    /** The shown TextView whose text contains the words, or null. */
    private static TextView find(View v, String words) {
        // A view that is not shown is skipped along with everything under it. That is how shows()
        // treats the text of a hidden tab or view as absent.
        if (!v.isShown()) {
            return null;
        }
        // Matches text that contains the words rather than equals them. The first match in
        // depth-first order wins.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(words)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = find(g.getChildAt(i), words);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Lays the window out before each search, so rows that a list builds only at layout are seen.
     */
    private static boolean shows(Activity a, String words) {
        layout(a);
        return find(content(a), words) != null;
    }

    /**
     * Polls shows until the words appear, then returns the match from a fresh search. On timeout,
     * the message names the missing words.
     */
    private static TextView waitFor(Activity a, String words) {
        assertTrue("no \"" + words + "\" on the screen", TestServer.waitFor(() -> shows(a, words), WAIT));
        return find(content(a), words);
    }

    /**
     * Unlike find, this descends into groups that are not shown; only the match itself has to be
     * shown.
     */
    private static <T extends View> T first(View v, Class<T> cls) {
        if (cls.isInstance(v) && v.isShown()) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = first(g.getChildAt(i), cls);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Taps the list row that shows the words. */
    private static void tapRow(Activity a, String words) {
        TextView text = waitFor(a, words);
        // Climbs from the matched text to the direct child of the ListView, which is the row view
        // that getPositionForView needs. The text must sit inside a ListView.
        View row = text;
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        // Calls the list's item click handling with the row's position and id, as a real tap on
        // that row would.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /**
     * Finds the view by its numeric id under the content. performClick returns false when no click
     * listener is set, so the test also fails then.
     */
    private static void tapId(Activity a, int id) {
        layout(a);
        View v = content(a).findViewById(id);
        assertNotNull("no view " + id, v);
        assertTrue(v.performClick());
    }

    @Test
    public void dashboardShowsPlayersFriendsAndGames() {
        // Opening the dashboard calls onDashboardAppear exactly once, already counted when setup
        // returns.
        Profile p = open(Profile.VIEW_DASHBOARD, null);
        assertEquals(1, mDelegate.appeared);
        waitFor(p, "我的主页");
        waitFor(p, DGC.getCurrentPlayer().nickname);

        // friends tab: the followers list of the device player is empty
        menu(p, 1).performClick();
        waitFor(p, "我关注的");
        // The followers list shows its empty message. The next tap returns to the followed list,
        // where the followed player appears later.
        waitFor(p, "我的粉丝").performClick();
        waitFor(p, "你隐藏的太深了，没有一个追你的粉丝！");
        waitFor(p, "我关注的").performClick();

        // invite: a nickname nobody has gives the server's message once; search one, follow the player found
        tapId(p, 115);
        first(content(p), EditText.class).setText("无此玩家");
        waitFor(p, "查找").performClick();
        // The toast is polled because the not-found answer comes back from the server.
        assertTrue(TestServer.waitFor(() -> "没有找到该玩家".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        first(content(p), EditText.class).setText("阿强");
        waitFor(p, "查找").performClick();
        waitFor(p, "阿强的主页");
        waitFor(p, "关注").performClick();
        // Checks the server's own follow record, not just the button. Player 1002 is the one this
        // search finds, as its home page shows in privateChallengeFromAPlayersPage.
        assertTrue(TestServer.waitFor(() -> TestServer.get().isFollowing(mMe, "1002"), WAIT));
        waitFor(p, "取消关注");

        // back to the friends list, which shows the followed player; its row opens the page
        p.onBackPressed();
        p.onBackPressed();
        tapRow(p, "阿强");
        waitFor(p, "阿强的主页");
        waitFor(p, "取消关注").performClick();
        // Unfollowing clears the server record again, so the other tests, which share this player,
        // start with no follow.
        assertTrue(TestServer.waitFor(() -> !TestServer.get().isFollowing(mMe, "1002"), WAIT));
        waitFor(p, "关注");

        // games tab: the played game, whose row opens the game page
        menu(p, 2).performClick();
        tapRow(p, "示例游戏");
        waitFor(p, "游戏详情");
        waitFor(p, "帮小老鼠一路弹跳");

        // the close button ends the dashboard
        menu(p, 3).performClick();
        assertTrue(p.isFinishing());
    }

    @Test
    public void achievementsAndLeaderboards() throws Exception {
        DevSettingsSynchronizer sync = DevSettingsSynchronizer.getInstance();
        // The report calls below name achievements and leaderboards by identifier, so the test
        // waits until both lists have synced.
        assertTrue(TestServer.waitFor(() -> sync.isAchievementsSynced() && sync.isLeaderboardsSynced(), WAIT));
        DGC.updateAchievement(35, "bm_cheese_100");
        DGC.reportScore(1300, "bm_highscore");
        // The best score of mMe on leaderboard 101 must become 1300, which shows the report
        // reached the server.
        assertTrue(TestServer.waitFor(() -> Integer.valueOf(1300).equals(
                TestServer.get().getBestScore(mMe, "101")), WAIT));

        Profile a = open(Profile.VIEW_ACHIEVEMENTS, null);
        waitFor(a, "奶酪爱好者");
        TextView cheese = waitFor(a, "收集100块奶酪");
        // The line ends with the 35 percent just reported and the achievement's 20 points.
        assertTrue(cheese.getText().toString().endsWith("完成 35%    20点"));
        // BitmapRequest keeps a private static map from each ImageView to the URL it wants. Here
        // it shows the unfinished achievement's icon is requested from the grays path.
        Field wanted = BitmapRequest.class.getDeclaredField("sWanted");
        wanted.setAccessible(true);
        ImageView icon = first((View) cheese.getParent(), ImageView.class);
        assertTrue(((Map<?, ?>) wanted.get(null)).get(icon).toString().endsWith("/images/grays/202.png"));
        // the hidden 猫咪克星, not earned yet, shows neither its title nor its descriptions (both name 猫咪)
        waitFor(a, "隐藏成就");
        // shows() skips hidden views, so no visible text on the screen may contain the shared
        // word.
        assertFalse(shows(a, "猫咪"));

        Profile l = open(Profile.VIEW_LEADERBOARDS, null);
        // Opens a leaderboard by tapping the row that shows its title.
        tapRow(l, "最高分");
        // today: the seed's score of 2 hours ago and mine, with my rank below
        waitFor(l, "小米");
        waitFor(l, "1300");
        // Each id switches the board to another range. The wait for a seed player's name shows the
        // new range has loaded.
        tapId(l, 17);
        waitFor(l, "阿强");
        tapId(l, 18);
        waitFor(l, "老王");
        // a late rank answer for today, arriving while all is selected, does not replace all's rank
        LeaderboardView board = (LeaderboardView) l.getViewStrategy().getAllViews(LeaderboardView.class).get(0);
        Field allRank = LeaderboardView.class.getDeclaredField("mAllRank");
        Field rankCallback = LeaderboardView.class.getDeclaredField("mRankCallback");
        allRank.setAccessible(true);
        rankCallback.setAccessible(true);
        assertTrue(TestServer.waitFor(() -> readField(allRank, board) != null, WAIT));
        String shown = board.mPlayerRank.getText().toString();
        GameRank.GetPlayerRankCallback ranks = (GameRank.GetPlayerRankCallback) rankCallback.get(board);
        GameRank[] today = new GameRank[1];
        // Asks for today's rank with the range argument 1L and passes the answer to the view's
        // callback, as a late response would arrive.
        GameRank.getPlayerRank(mMe, "101", 1L, new GameRank.GetPlayerRankCallback() {
            public void onSuccess(GameRank rank) {
                ranks.onSuccess(rank);
                today[0] = rank;
            }

            public void onFail(String error) {
            }
        });
        assertTrue(TestServer.waitFor(() -> today[0] != null, WAIT));
        // The two ranks differ, so an unchanged label proves the view dropped the late answer.
        assertNotEquals(shown, String.valueOf(today[0].rank));
        assertEquals(shown, board.mPlayerRank.getText().toString());

        // one leaderboard, as DGC.showLeaderboard opens it
        Profile one = open(Profile.VIEW_LEADERBOARD, "102");
        waitFor(one, "奶酪收集");
        waitFor(one, "小米");
    }

    @Test
    public void challengesAcceptResumeEscapeAndHistory() {
        Profile p = open(Profile.VIEW_CHALLENGES, null);
        waitFor(p, "我的战书");
        waitFor(p, "小米");
        // Accepting closes the dashboard and starts the game through onChallengeStart. It passes
        // the challenge's mode, its sender 1001, and the stored context, whose level is 3.
        tapId(p, 256);
        assertTrue(TestServer.waitFor(p::isFinishing, WAIT));
        assertEquals("bm_classic", mDelegate.started);
        assertEquals("1001", mDelegate.opponent.player.id);
        assertEquals("3", mDelegate.context.get("level"));

        // accepted and begun once on the server: two chances are left, resume begins again
        p = open(Profile.VIEW_CHALLENGES, null);
        waitFor(p, "还有2次机会");
        // Cleared so the assert below proves that resume started the game again.
        mDelegate.started = null;
        tapId(p, 258);
        assertTrue(TestServer.waitFor(p::isFinishing, WAIT));
        assertEquals("bm_classic", mDelegate.started);

        Profile last = open(Profile.VIEW_CHALLENGES, null);
        waitFor(last, "还有1次机会");
        // Escaping asks for confirmation. After the positive button, the chance line leaves the
        // screen.
        tapId(last, 259);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(TestServer.waitFor(() -> !shows(last, "还有1次机会"), WAIT));
        p = open(Profile.VIEW_CHALLENGES, null);
        // With its one challenge escaped, the list shows the empty message, and the history
        // records the escape.
        waitFor(p, "没有任何战书信息，赶紧下战书");

        waitFor(p, "查看挑战历史").performClick();
        waitFor(p, "挑战历史");
        waitFor(p, "从 小米 的挑战中逃跑了");
    }

    @Test
    public void challengeRejected() {
        // the device player's one challenge goes to the accept test; a new device's player has its own
        DGC.logout();
        // nanoTime makes the device id new in every run.
        logIn("ui-test-device-" + System.nanoTime());
        Profile p = open(Profile.VIEW_CHALLENGES, null);
        waitFor(p, "小米");
        tapId(p, 257);
        // Rejecting removes the challenge row, so the wait is on its 注码 text disappearing.
        assertTrue(TestServer.waitFor(() -> !shows(p, "注码"), WAIT));

        Profile again = open(Profile.VIEW_CHALLENGES, null);
        waitFor(again, "没有任何战书信息，赶紧下战书");
        waitFor(again, "查看挑战历史").performClick();
        waitFor(again, "拒绝了 小米 的挑战");
    }

    @Test
    public void privateChallengeFromAPlayersPage() {
        Profile p = open(Profile.VIEW_LINK, "players/1002/home");
        waitFor(p, "阿强的主页");
        waitFor(p, "挑战").performClick();
        waitFor(p, "建立挑战").performClick();
        // The toast is read without a wait: with no mode chosen, creation shows the toast and goes
        // no further.
        assertEquals("请选择模式", ShadowToast.getTextOfLatestToast());

        // the desks load with the page; pick the first mode
        assertTrue(TestServer.waitFor(() -> shows(p, "新手场桌"), WAIT));
        waitFor(p, "选择模式").performClick();
        // The mode dialog has to be showing with its list before the test picks row 0.
        assertTrue(TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null, WAIT));
        AlertDialog modes = ShadowAlertDialog.getLatestAlertDialog();
        // A null view with position 0 and id 0 is enough for the dialog's item handling.
        modes.getListView().performItemClick(null, 0, 0);
        waitFor(p, "经典挑战");
        waitFor(p, "建立挑战").performClick();
        // Creation asks the delegate for a context, which sets created and returns level 5. The
        // game then starts at once against player 1002 with that context, and the dashboard
        // finishes.
        assertEquals("bm_classic", mDelegate.created);
        assertEquals("bm_classic", mDelegate.started);
        assertEquals("1002", mDelegate.opponent.player.id);
        assertEquals("5", mDelegate.context.get("level"));
        assertTrue(p.isFinishing());
    }

    @Test
    public void popupLinksOpenTheirScreens() {
        // Each link path opens its screen, recognized by a heading on it.
        waitFor(open(Profile.VIEW_LINK, "players/1001/home"), "小米的主页");
        waitFor(open(Profile.VIEW_LINK, "games/1/challenges"), "我的战书");
        waitFor(open(Profile.VIEW_LINK, "friends"), "我的粉丝");
    }

    @Test
    public void backPopsAndReleasesTheLeavingView() throws Exception {
        // DGCInternal keeps a private list of challenge update listeners. Its size shows that the
        // challenges view adds one while it is in the stack and removes it when it is popped.
        Field f = DGCInternal.class.getDeclaredField("mChallengeUpdateListeners");
        f.setAccessible(true);
        List<?> listeners = (List<?>) f.get(DGCInternal.getInstance());
        int before = listeners.size();

        Profile p = open(Profile.VIEW_LINK, "games/1/challenges");
        waitFor(p, "我的战书");
        assertEquals(before + 1, listeners.size());
        // The link opens two views: the dashboard home underneath and the challenges view on top.
        assertEquals(2, p.getViewStrategy().getAllViews(AbstractView.class).size());

        p.onBackPressed();
        assertEquals(before, listeners.size());
        waitFor(p, "我的主页");
        assertEquals(1, p.getViewStrategy().getAllViews(AbstractView.class).size());
        // the last view stays; back then leaves the dashboard
        p.onBackPressed();
        assertTrue(p.isFinishing());
    }

    @Test
    public void gamePageIgnoresAnotherGamesChallenge() {
        Profile p = open(Profile.VIEW_DASHBOARD, null);
        GameDetailView page = new GameDetailView(p, DGCInternal.getInstance().getCurrentGame());
        // built and shown without its own load, so only the bound challenges change the text
        page.enrichContent((ViewGroup) page.getContentView());
        p.getViewStrategy().bringViewIn(page);
        // This is the label that bindNextChallenge updates. The same TextView is read after each
        // bind.
        TextView next = waitFor(p, "正在读取挑战");

        Challenge c = new Challenge();
        c.id = "c9";
        c.contender = DGC.getCurrentPlayer();
        c.challengemode = new ChallengeMode();
        c.challengemode.game = new Game();
        // A challenge whose game id differs from the current game's leaves the loading text as it
        // was.
        c.challengemode.game.id = "another";
        page.bindNextChallenge(c);
        assertEquals("正在读取挑战...", next.getText().toString());

        // With the current game's id, the same challenge is taken, and the label changes to the
        // next challenge.
        c.challengemode.game.id = DGCInternal.getInstance().getCurrentGame().id;
        page.bindNextChallenge(c);
        assertTrue(next.getText().toString().startsWith("下一个挑战："));
    }

    @Test
    public void rechargeReportsTheGatewaysRefusalAndAnEmptyCard() {
        // The payment view lists methods from the settings sync, so the test waits for that sync
        // before opening it.
        assertTrue(TestServer.waitFor(() -> DevSettingsSynchronizer.getInstance().isPaymentMethodsSynced(), WAIT));
        Profile p = open(Profile.VIEW_PAYMENT, null);
        waitFor(p, "移动充值卡");
        waitFor(p, "联通充值卡").performClick();
        waitFor(p, "20元");

        // Submitting the empty form reports a failure on the screen.
        tapId(p, 111);
        waitFor(p, "充值失败");

        // the card number, then under its label the password
        EditText number = first(content(p), EditText.class);
        number.setText("1234567890");
        // In the shared parent, the password field comes two children after the number field, with
        // the label between them.
        ViewGroup form = (ViewGroup) number.getParent();
        ((EditText) form.getChildAt(form.indexOfChild(number) + 2)).setText("secret");
        tapId(p, 111);
        // The screen shows the text of the gateway's refusal.
        waitFor(p, "card not charged");
    }

    @Test
    public void loadingListRoutesTapsWithoutTheHeaderAndRetriesFromNetError() {
        Profile p = open(Profile.VIEW_DASHBOARD, null);
        final StringBuilder taps = new StringBuilder();
        // The anonymous subclass records, in order, which of its three handlers each tap reaches.
        LoadingListView list = new LoadingListView(p) {
            @Override
            public void onFooterClicked() {
                taps.append("footer ");
            }

            @Override
            public void onHeadClicked() {
                taps.append("head ");
            }

            @Override
            public void onItemClicked(int position) {
                taps.append("item").append(position).append(' ');
            }
        };
        list.setAdapter(new ArrayAdapter<String>(p, android.R.layout.simple_list_item_1,
                new String[] { "a", "b" }));
        // A new list starts in the loading state, and setNetError ends it.
        assertTrue(list.isLoading());
        list.setNetError();
        list.setNetErrorDescription("获取失败");
        assertFalse(list.isLoading());
        // Around the two rows sit a header and a footer. Positions 0 to 3 map to head, item0,
        // item1 and footer, so onItemClicked gets positions with the header taken off.
        for (int position = 0; position < 4; position++) {
            list.performItemClick(null, position, position);
        }
        assertEquals("head item0 item1 footer ", taps.toString());
    }

    @Test
    public void dragHandleOpensAndClosesThePanel() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        DragHandle handle = new DragHandle(a);
        TextView content = new TextView(a);
        Panel2 panel = new Panel2(a, handle, content);
        a.setContentView(panel);
        // The panel starts closed, with its content GONE.
        assertEquals(View.GONE, content.getVisibility());

        // Dragging the handle down 190 px opens the panel, and dragging it back up closes it.
        drag(handle, 10, 200);
        assertEquals(View.VISIBLE, content.getVisibility());
        drag(handle, 200, 10);
        assertEquals(View.GONE, content.getVisibility());
    }

    /**
     * Sends a down, one move to the midpoint, and an up, 20 ms apart, all at x 5. For 10 to 200
     * the midpoint is 105.
     */
    private static void drag(View v, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 5, (fromY + toY) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 5, toY, 0));
    }
}
