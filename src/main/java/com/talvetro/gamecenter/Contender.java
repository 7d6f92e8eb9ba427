package com.talvetro.gamecenter;

import com.talvetro.gamecenter.resource.Player;

/**
 * The opponent handed to DGCDelegate.onChallengeStart: the player, and the score the game plays
 * against when the opponent has already finished.
 */
public class Contender {
    public Player player;
    /**
     * The opponent's final score; 0 while the opponent has not played.
     */
    public int score;
    public boolean isFinished;
}
