package com.talvetro.gamecenter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every callback is an empty no-op by default. Subclass it and override only the events the
 * application handles. The callbacks return nothing to the caller except onChallengeCreate, whose
 * map is the challenge data to store. Leaving any method unoverridden simply ignores that event.
 */
public class DGCDelegate {
    /**
     * This method is called when the user is logged out.
     */
    public void onUserLoggedOut() {
    }

    /**
     * This method is called when a user logs in.
     */
    public void onUserLoggedIn() {
    }

    /**
     * This method is called when dashboard is shown.
     */
    public void onDashboardAppear() {
    }

    /**
     * This method is called when dashboard is dismissed.
     */
    public void onDashboardDisappear() {
    }

    /**
     * This method is called when the LeaderboardScores is fetched.
     * 
     * @param leaderboardId
     *            The global leaderboard id.
     * @param from
     *            The starting rank.
     * @param limit
     *            The limit number.
     * @param freq
     *            The update frequency of the leaderboard.
     * @param scores
     *            The LeaderboardScores.
     */
    public void onGlobalLeaderboardFetched(String leaderboardId, int from, int limit, int freq,
                                           ArrayList<Score> scores) {
    }

    /**
     * This method is called when the LeaderboardScores is fetched.
     * 
     * @param leaderboardId
     *            The friends leaderboard id.
     * @param from
     *            The starting rank.
     * @param limit
     *            The limit number.
     * @param freq
     *            The update frequency of the leaderboard.
     * @param scores
     *            The LeaderboardScores.
     */
    public void onFriendsLeaderboardFetched(String leaderboardId, int from, int limit, int freq,
                                            ArrayList<Score> scores) {
    }

    /**
     * This method is called when the license check result is returned.
     * 
     * @param isLicensed
     *            indicate if the license check is passed
     */
    public void onLicenseChecked(boolean isLicensed) {
    }

    /**
     * This method is called when the license check failed.
     * 
     * @param errorMsg
     *            error message
     */
    public void onLicenseCheckFailed(String errorMsg) {
    }

    /**
     * This method happens when challenge game is created
     * 
     * @return A hash table containing all the data you need to store when you create a challenge.
     */
    public HashMap<String, String> onChallengeCreate(String ln) {
        // The default returns null rather than an empty map, so no challenge data is supplied.
        // Overrides return the key/value pairs to keep for the new challenge.
        return null;
    }

    /**
     * This method is called when a challenge game starts.
     * 
     * @param opponent
     *            The info of the user chosen.
     * @param in
     *            The info in the user's challenge game.
     */
    public void onChallengeStart(String chid, Contender opponent, HashMap<String, String> in) {
    }

    /**
     * This method is called when finished sina status update
     * 
     */
    public void onSinaStatusUpdated() {
    }
}
