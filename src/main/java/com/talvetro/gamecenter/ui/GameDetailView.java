/*
 * Builds a game's page as one column. It has a header with the icon, name and brand, then the
 * description and a line for the next pending challenge. Two buttons open ChallengeView or
 * LeaderboardsView for the same game. onFinishInit starts loading the game's challenges, and the
 * first one returned goes through bindNextChallenge. That method can also be called from outside
 * with a changed challenge: a pending one of this game replaces the shown one, and closing or
 * rejecting the shown one starts a fresh load. The load callbacks and bindNextChallenge write to
 * mNextChallengeText, which exists only after enrichContent has run.
 */
package com.talvetro.gamecenter.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.resource.Challenge;
import com.talvetro.gamecenter.resource.Game;
import com.talvetro.gamecenter.service.Rss;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.request.BitmapRequest;

import java.util.List;

/**
 * A game's page: icon, name and description, the next pending challenge of this game, and
 * buttons to its challenges and leaderboards. ChallengeView rebinds every open page with each
 * challenge it changes, so bindNextChallenge ignores other games' challenges.
 */
final class GameDetailView extends ScrollScreenView {

    /**
     * ID_ICON and ID_NAME are anchors for the RelativeLayout rules below. The other two let the
     * shared click listener tell the buttons apart.
     */
    private static final int ID_ICON = 91;
    private static final int ID_NAME = 92;
    private static final int ID_CHALLENGES = 93;
    private static final int ID_LEADERBOARDS = 94;

    private Game mGame;
    // The challenge shown as next, or null when none is pending.
    private Challenge mNextChallenge;
    private TextView mNextChallengeText;

    /**
     * A single listener serves both buttons and dispatches on the view id; any other id does
     * nothing. Each click opens a new view for mGame.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (ID_CHALLENGES == v.getId()) {
                new ChallengeView(mProfile, mGame).bringSelfToFront();
            } else if (ID_LEADERBOARDS == v.getId()) {
                new LeaderboardsView(mProfile, mGame).bringSelfToFront();
            }
        }
    };

    public GameDetailView(Profile profile, Game game) {
        super(profile);
        mGame = game;
    }

    @Override
    public void enrichContent(ViewGroup parent) {
        Profile profile = mProfile;
        float density = Configuration.getDensity(profile);
        DGCInternal dgc = DGCInternal.getInstance();
        Game game = mGame;

        LinearLayout.LayoutParams params = rowParams(10);
        LinearLayout content = newColumn("游戏详情", params);

        RelativeLayout info = new RelativeLayout(profile);
        info.setBackgroundDrawable(dgc.getDrawable(Rss.drawable.dgc_bg_tablist));
        ImageView icon = new ImageView(profile);
        icon.setId(ID_ICON);
        icon.setImageDrawable(dgc.getDrawable(Rss.drawable.dgc_icon_game_default_big));
        // The icon is a 72 dp square, e.g. 108 px at density 1.5, with 12 dp margins on the left,
        // top and bottom.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams((int) (72 * density),
                (int) (72 * density));
        rlp.setMargins((int) (12 * density), (int) (12 * density), 0, (int) (12 * density));
        info.addView(icon, rlp);
        // The default big icon set above stays visible until the request fills in game.icon_url.
        BitmapRequest.fillImageView(game.icon_url, icon);

        TextView name = generateTextView(profile, ID_NAME, game.name, 18, -1, -1, null);
        name.setTextColor(0xff0e77dc);
        rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
        rlp.setMargins((int) (10 * density), (int) (14 * density), 0, 0);
        info.addView(name, rlp);

        TextView brand = generateTextView(profile, -1, game.brand,
                Profile.getDefaultTextSize() - Profile.getDefaultTextSizeGradient(), -1, -1, null);
        brand.setTextColor(0xff909090);
        rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
        // The brand sits right of the icon and under the name, so both anchors must keep their ids
        // inside info.
        rlp.addRule(RelativeLayout.BELOW, ID_NAME);
        rlp.setMargins((int) (10 * density), (int) (5 * density), 0, 0);
        info.addView(brand, rlp);
        // These params are shared by the header, the description and the next-challenge line.
        params = rowParams(0);
        content.addView(info, params);

        int padding = (int) (Profile.getDefaultPadding() * density);
        TextView description = generateTextView(profile, -1, game.description,
                Profile.getDefaultTextSize(), -1, -1, null);
        description.setPadding(padding, padding, padding, padding);
        content.addView(description, params);

        // This placeholder stays until the load answers, and also stays when the first challenge
        // returned is ignored by bindNextChallenge.
        mNextChallengeText = generateTextView(profile, -1, "正在读取挑战...",
                Profile.getDefaultTextSize(), -1, Rss.drawable.dgc_bg_tablist_bottom, null);
        mNextChallengeText.setTextColor(Profile.getSecondLineTextColor());
        mNextChallengeText.setPadding(padding, padding, padding, padding);
        content.addView(mNextChallengeText, params);

        params = rowParams(10);
        addButton(content, params, ID_CHALLENGES, "挑战", Rss.drawable.dgc_btn_long_blue,
                mClickListener);
        addButton(content, params, ID_LEADERBOARDS, "排行榜", Rss.drawable.dgc_btn_long_blue,
                mClickListener);

        parent.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onFinishInit() {
        super.onFinishInit();
        loadNextChallenge();
    }

    /**
     * Asks for the game's first pending challenge.
     */
    private void loadNextChallenge() {
        Challenge.listGameChallenges(mGame.id, null, null, new Challenge.ListCallback() {

            @Override
            public void onSuccess(Challenge.Challenges data) {
                List<Challenge> challenges = data.challenges;
                // The reset means a closed or rejected first result can't match the else-if in
                // bindNextChallenge. Loading again from there would repeat with the same data.
                // With an empty list, no shown challenge is kept.
                mNextChallenge = null;
                if (challenges.size() > 0) {
                    bindNextChallenge(challenges.get(0));
                } else {
                    mNextChallengeText.setText("没有待处理的挑战");
                }
            }

            @Override
            public void onFail(String errorDescription) {
                mNextChallengeText.setText("无法获取挑战信息");
            }
        });
    }

    /**
     * Shows a pending challenge of this game as the next one. A challenge of another game changes
     * nothing; when the shown challenge is closed or rejected, the next one is asked for again.
     */
    public void bindNextChallenge(Challenge challenge) {
        // A null challenge, mode or game, or another game's id, leaves the page unchanged.
        // mGame.id must be non-null because equals is called on it.
        if (challenge == null || challenge.challengemode == null
                || challenge.challengemode.game == null
                || !mGame.id.equals(challenge.challengemode.game.id)) {
            return;
        }
        if (!challenge.isClosed && !challenge.isRejected) {
            mNextChallenge = challenge;
            // With no contender, the nickname part is empty and the score and stake are still
            // shown.
            String nickname = challenge.contender == null ? "" : challenge.contender.nickname;
            mNextChallengeText.setText("下一个挑战：" + nickname + "  挑战得分:"
                    + challenge.contenderScore + "  注码:" + challenge.stake + "乐豆");
        } else if (mNextChallenge != null && mNextChallenge.id.equals(challenge.id)) {
            loadNextChallenge();
        }
    }
}
