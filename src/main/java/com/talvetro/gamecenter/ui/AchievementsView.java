package com.talvetro.gamecenter.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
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
 * player has none for it).
 */
final class AchievementsView extends AbstractView {

    private ListView mListView;
    private TextView mTextNoItems;

    public AchievementsView(Profile profile) {
        super(profile);
    }

    @Override
    public void enrichContent(ViewGroup parent) {
        RelativeLayout root = (RelativeLayout) parent;
        Profile profile = mProfile;
        float density = Configuration.getDensity(profile);
        int margin = (int) (7 * density);

        // The id 16 is the anchor of the BELOW rules of the list and the empty text.
        TextView title = generateTextView(profile, 16, "成就", 16, Gravity.CENTER,
                Rss.drawable.dgc_bg_subtitle, null);
        title.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.setMargins(margin, (int) (10 * density), margin, 0);
        root.addView(title, rlp);

        mListView = new ListView(profile);
        mListView.setDivider(null);
        mListView.setCacheColorHint(0);
        mListView.setSelector(new ColorDrawable(0));
        rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rlp.addRule(RelativeLayout.BELOW, 16);
        rlp.setMargins(margin, 0, margin, 0);
        root.addView(mListView, rlp);

        mTextNoItems = generateTextView(profile, -1, "正在加载...", DEFAULT_NO_ITEMS_TEXT_SIZE,
                Gravity.CENTER, Rss.drawable.dgc_bg_tablist_bottom, null);
        mTextNoItems.setTextColor(DEFAULT_NO_ITEMS_TEXT_COLOR);
        rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.BELOW, 16);
        rlp.setMargins(margin, 0, margin, 0);
        root.addView(mTextNoItems, rlp);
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

        private static final int ID_ICON = 1;
        private static final int ID_TITLE = 2;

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
            ViewHolder holder;
            if (convertView == null) {
                Profile profile = mProfile;
                float density = Configuration.getDensity(profile);
                RelativeLayout row = new RelativeLayout(profile);
                row.setBackgroundDrawable(dgc.getDrawable(Rss.drawable.dgc_list_item_bg_selector));
                row.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                holder = new ViewHolder();
                holder.icon = new ImageView(profile);
                holder.icon.setId(ID_ICON);
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                        (int) (50 * density), (int) (50 * density));
                rlp.setMargins((int) (12 * density), (int) (10 * density), 0, (int) (10 * density));
                row.addView(holder.icon, rlp);

                holder.title = generateTextView(profile, ID_TITLE, null,
                        Profile.getDefaultTextSize(), -1, -1, null);
                holder.title.setTextColor(Profile.getFirstLineTextColor());
                rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                rlp.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
                rlp.setMargins((int) (10 * density), (int) (12 * density), 0, 0);
                row.addView(holder.title, rlp);

                holder.percentage = generateTextView(profile, -1, null,
                        Profile.getDefaultTextSize() - Profile.getDefaultTextSizeGradient(), -1, -1, null);
                holder.percentage.setTextColor(Profile.getSecondLineTextColor());
                rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                rlp.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
                rlp.addRule(RelativeLayout.BELOW, ID_TITLE);
                rlp.setMargins((int) (10 * density), (int) (5 * density), 0, 0);
                row.addView(holder.percentage, rlp);
                row.setTag(holder);
                convertView = row;
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Float fraction = mPercentages.get(achievement.id);
            int percent = fraction == null ? 0 : Math.round(fraction * 100);
            holder.title.setText(achievement.title);
            holder.percentage.setText("完成 " + percent + "%    " + achievement.points + "点");
            // The default icon shows until the achievement's own icon arrives.
            holder.icon.setImageDrawable(dgc.getDrawable(Rss.drawable.dgc_icon_acv_default));
            BitmapRequest.fillImageView(achievement.icon_url, holder.icon);
            return convertView;
        }
    }

    private static final class ViewHolder {
        ImageView icon;
        TextView title;
        TextView percentage;
    }
}
