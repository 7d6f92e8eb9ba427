/*
 * Holds one leaderboard entry: nickname, icon URL, score and date.
 */
package com.talvetro.gamecenter;

import java.util.Date;

/**
 * Class describing a player's score.
 * 
 */
public class Score {
    public String nickname;
    public String iconUrl;
    public int score;
    public Date date;

    @Override
    public String toString() {
        // Prints date as epoch milliseconds, so date must be non-null.
        return "{nickname=" + nickname + ", iconUrl=" + iconUrl + ", score=" + score + ", date="
                + date.getTime() + "}";
    }
}
