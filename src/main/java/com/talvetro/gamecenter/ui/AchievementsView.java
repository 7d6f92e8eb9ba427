package com.talvetro.gamecenter.ui;

import android.view.View;
import android.view.ViewGroup;

import com.talvetro.gamecenter.resource.Achievement;
import com.talvetro.gamecenter.resource.Game;
import com.talvetro.gamecenter.resource.PlayerAchievement;
import com.talvetro.gamecenter.service.Rss;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.request.BitmapRequest;

import java.util.HashMap;
import java.util.List;

/**
 * The achievements of the current game, each with the current player's percentage (0 when the
 * player has none for it): a complete one with its icon and earned description, another with its
 * locked icon and the description of what earns it.
 */
final class AchievementsView extends ListScreenView {

    public AchievementsView(Profile profile) {
        super(profile, "成就");
    }

    /**
     * Reads the game's achievements, then the player's progress in them.
     */
    @Override
    protected void onFinishInit() {
        super.onFinishInit();
        DGCInternal dgc = DGCInternal.getInstance();
        final Game game = dgc.getCurrentGame();
        final String playerId = dgc.getCurrentPlayer().id;
        Achievement.listAchievements(game.id, new Achievement.ListAchievementsCallback() {

            @Override
            public void onSuccess(final List<Achievement> achievements) {
                if (achievements.size() <= 0) {
                    mTextNoItems.setText("该游戏还没有成就");
                    return;
                }
                PlayerAchievement.listPA(playerId, game.id, new PlayerAchievement.ListPACallback() {

                    @Override
                    public void onSuccess(List<PlayerAchievement> playerAchievements) {
                        HashMap<String, Float> percentages = new HashMap<String, Float>();
                        for (PlayerAchievement pa : playerAchievements) {
                            if (pa.achievement != null) {
                                percentages.put(pa.achievement.id, pa.percentage);
                            }
                        }
                        mTextNoItems.setVisibility(View.GONE);
                        mListView.setAdapter(new AchievementsAdapter(mProfile, achievements, percentages));
                    }

                    @Override
                    public void onFail(String error) {
                        mTextNoItems.setText("无法获取成就信息");
                    }
                });
            }

            @Override
            public void onFail(String error) {
                mTextNoItems.setText("无法获取成就信息");
            }
        });
    }

    private static final class AchievementsAdapter extends DGCBaseAdapter<Achievement> {

        // Achievement id to the player's percentage as a fraction, 1 meaning complete.
        private final HashMap<String, Float> mPercentages;

        public AchievementsAdapter(Profile profile, List<Achievement> list,
                HashMap<String, Float> percentages) {
            super(profile, list);
            mPercentages = percentages;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Achievement achievement = getObject(position);
            DGCInternal dgc = DGCInternal.getInstance();
            IconRow row;
            if (convertView == null) {
                row = new IconRow(mProfile);
                convertView = row.view;
            } else {
                row = (IconRow) convertView.getTag();
            }
            Float fraction = mPercentages.get(achievement.id);
            int percent = fraction == null ? 0 : Math.round(fraction * 100);
            boolean complete = fraction != null && fraction >= 1f;
            // A hidden achievement keeps its title and descriptions secret until it is complete.
            boolean secret = achievement.is_hidden && !complete;
            row.title.setText(secret ? "隐藏成就" : achievement.title);
            row.secondLine.setText((secret ? "完成后揭晓" : complete ? achievement.earned_desc : achievement.pre_earned_desc)
                    + "\n完成 " + percent + "%    " + achievement.points + "点");
            // The default icon shows until the achievement's own icon, or its locked icon, arrives.
            row.icon.setImageDrawable(dgc.getDrawable(Rss.drawable.dgc_icon_acv_default));
            BitmapRequest.fillImageView(complete ? achievement.icon_url : Achievement.getLockedIconUrl(achievement), row.icon);
            return convertView;
        }
    }
}
