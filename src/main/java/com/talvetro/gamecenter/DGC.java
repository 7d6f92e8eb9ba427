package com.talvetro.gamecenter;

import android.app.Activity;

import com.talvetro.gamecenter.resource.Game;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.resource.UpdateInfo;
import com.talvetro.gc.DGCInternal;

/**
 * Static entry point: every method forwards to DGCInternal.getInstance() and keeps no state of its
 * own.
 */
public class DGC {

    /**
     * Initialize DGC
     * 
     * @param activity
     *            The Activity that initializes and owns DGC.
     * @param settings
     *            DGCSettings object containing initialization parameters.
     * @param delegate
     *            DGCDelegate object as a communication channel between DGC and your application.
     */
    public static void initialize(Activity activity, DGCSettings settings, DGCDelegate delegate) {
        // Every call through this entry point passes true as the fourth argument.
        DGCInternal.getInstance().initialize(activity, settings, delegate, true);
    }

    /**
     * Check the product's license.
     */
    public static void checkLicense() {
        DGCInternal.getInstance().checkLicense();
    }

    /**
     * Return the currently logged in player.
     * 
     * @return The currently logged in player.
     */
    public static Player getCurrentPlayer() {
        return DGCInternal.getInstance().getCurrentPlayer();
    }

    /**
     * Set the current <code>Activity</code>.
     */
    public static void setCurrentActivity(Activity activity) {
        DGCInternal.getInstance().setCurrActivity(activity);
    }

    /**
     * Return whether the player is authenticated.
     * 
     * @return <code>true</code> if the player is authenticated.
     */
    public static boolean isPlayerAuthenticated() {
        return DGCInternal.getInstance().isAuthorized();
    }

    /**
     * Logout the current user.
     * 
     */
    public static void logout() {
        DGCInternal.getInstance().logout();
    }

    /**
     * Show the Dashboard View.
     */
    public static void showDashboard() {
        DGCInternal.getInstance().showDashboard();
    }

    /**
     * Show the Achievement View.
     */
    public static void showAchievements() {
        DGCInternal.getInstance().showAchievements();
    }

    /*
     * Show the Leaderboards list View.
     */
    public static void showLeaderboards() {
        DGCInternal.getInstance().showLeaderboards();
    }

    /**
     * Show the Leaderboard View for a given leaderboard.
     * 
     * @param leaderboard_id
     *            The leaderboard ID.
     */
    public static boolean showLeaderboard(String leaderboard_id) {
        // The boolean comes back unchanged from DGCInternal.showLeaderboard.
        return DGCInternal.getInstance().showLeaderboard(leaderboard_id);
    }

    /**
     * Fetch the Global Leaderboard.
     * 
     * @param leaderboard_id
     *            The leaderboard ID.
     * @param from
     *            The starting rank.
     * @param limit
     *            The limit number.
     * @param freq
     *            The update frequency of the leaderboard.
     */
    public static void fetchGlobalLeaderboard(String leaderboard_id, int from, int limit, int freq) {
        // Returns nothing. DGCDelegate declares onGlobalLeaderboardFetched, which takes these four
        // arguments plus the scores.
        DGCInternal.getInstance().fetchGlobalLeaderboard(leaderboard_id, from, limit, freq);
    }

    /**
     * Fetch a Friend specific Leaderboard.
     * 
     * @param leaderboard_id
     *            The leaderboard ID.
     * @param from
     *            The starting rank.
     * @param limit
     *            The limit number.
     * @param freq
     *            The update frequency of the leaderboard.
     */
    public static void fetchFriendsLeaderboard(String leaderboard_id, int from, int limit, int freq) {
        // Returns nothing. DGCDelegate declares onFriendsLeaderboardFetched, which takes these
        // four arguments plus the scores.
        DGCInternal.getInstance().fetchFriendsLeaderboard(leaderboard_id, from, limit, freq);
    }

    /**
     * Report a score to a leaderboard.
     * 
     * @param score
     *            The score.
     * @param leaderboard_id
     *            The leaderboard ID.
     */
    public static void reportScore(int score, String leaderboard_id) {
        DGCInternal.getInstance().reportScore(score, leaderboard_id);
    }

    /**
     * Update an achievement progress.
     * 
     * @param percent
     *            The percent.
     * @param achievement_id
     *            The achievement ID.
     */
    public static void updateAchievement(float percent, String achievement_id) {
        DGCInternal.getInstance().updateAchievement(percent, achievement_id);
    }

    /**
     * Show the Challenge View.
     */
    public static void showChallenges() {
        DGCInternal.getInstance().showChallenges();
    }

    /**
     * Finish the current challenge.
     * 
     * @param score
     *            The Score of this player.
     */
    public static void finishChallenge(int score) {
        DGCInternal.getInstance().finishChallenge(score);
    }

    /**
     * Auto generate the status for social Weibo
     */
    public static void updateSinaStatus() {
        DGCInternal internal = DGCInternal.getInstance();
        StringBuilder status = new StringBuilder();
        Game game = internal.getCurrentGame();
        UpdateInfo info = internal.getUpdateInfo();
        // Without a current game, the shorter fixed text is used, with no game name and no URL.
        if (game != null) {
            // A null abbreviated_name would be appended as the text "null". The fixed text ends in
            // a space so that a following URL stays separate.
            status.append("我正在玩@示例工作室 中的#").append(game.abbreviated_name).append("#，有没有人要过来跟我一起玩吖～ ");
            // The URL is added only when both the update info and its url are non-null.
            if (info != null && info.url != null) {
                status.append(info.url);
            }
        } else {
            status.append("我正在玩@示例工作室 ，有没有人要过来跟我一起玩吖～ ");
        }
        // Exactly one message is posted per call, including the fallback text.
        internal.postSinaWeiboMsg(status.toString());
    }

    /**
     * update the status for social weibo
     */
    public static void updateSinaStatus(String str) {
        // The caller's text is posted unchanged; nothing is added and there is no null check here.
        DGCInternal.getInstance().postSinaWeiboMsg(str);
    }
}
