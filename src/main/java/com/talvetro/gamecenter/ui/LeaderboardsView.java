package com.talvetro.gamecenter.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.resource.Game;
import com.talvetro.gamecenter.resource.Leaderboard;
import com.talvetro.gamecenter.service.Rss;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.request.BitmapRequest;

import java.util.List;

/**
 * The leaderboards of one game; a tap opens that leaderboard's LeaderboardView.
 */
final class LeaderboardsView extends AbstractView {

    private Game mGame;
    private ListView mListView;
    private TextView mTextNoItems;
    private LeaderboardsAdapter mAdapter;

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            new LeaderboardView(mProfile, mAdapter.getObject(position)).bringSelfToFront();
        }
    };

    public LeaderboardsView(Profile profile, Game game) {
        super(profile);
        mGame = game;
    }

    @Override
    public void enrichContent(ViewGroup parent) {
        RelativeLayout root = (RelativeLayout) parent;
        Profile profile = mProfile;
        float density = Configuration.getDensity(profile);
        int margin = (int) (7 * density);

        // The id 16 is the anchor of the BELOW rules of the list and the empty text.
        TextView title = generateTextView(profile, 16, mGame.name + "的排行榜", 16, Gravity.CENTER,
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
        mListView.setOnItemClickListener(mItemClickListener);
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

    @Override
    protected void onFinishInit() {
        super.onFinishInit();
        Leaderboard.listLeaderboards(mGame.id, new Leaderboard.ListLeaderboardsCallback() {

            @Override
            public void onSuccess(List<Leaderboard> leaderboards) {
                if (leaderboards.size() <= 0) {
                    mTextNoItems.setText("该游戏还没有排行榜");
                } else {
                    mTextNoItems.setVisibility(View.GONE);
                    mAdapter = new LeaderboardsAdapter(mProfile, leaderboards);
                    mListView.setAdapter(mAdapter);
                }
            }

            @Override
            public void onFail(String error) {
                mTextNoItems.setText("无法获取排行榜信息");
            }
        });
    }

    private static final class LeaderboardsAdapter extends DGCBaseAdapter<Leaderboard> {

        private static final int ID_ICON = 1;
        private static final int ID_TITLE = 2;

        public LeaderboardsAdapter(Profile profile, List<Leaderboard> list) {
            super(profile, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Leaderboard leaderboard = getObject(position);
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

                holder.participants = generateTextView(profile, -1, null,
                        Profile.getDefaultTextSize() - Profile.getDefaultTextSizeGradient(), -1, -1, null);
                holder.participants.setTextColor(Profile.getSecondLineTextColor());
                rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                rlp.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
                rlp.addRule(RelativeLayout.BELOW, ID_TITLE);
                rlp.setMargins((int) (10 * density), (int) (5 * density), 0, 0);
                row.addView(holder.participants, rlp);

                ImageView goLeft = new ImageView(profile);
                goLeft.setImageDrawable(dgc.getDrawable(Rss.drawable.dgc_img_goleft));
                rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                rlp.addRule(RelativeLayout.CENTER_VERTICAL);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                row.addView(goLeft, rlp);
                row.setTag(holder);
                convertView = row;
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.title.setText(leaderboard.title);
            holder.participants.setText(leaderboard.participants + "人参与");
            holder.icon.setImageDrawable(dgc.getDrawable(Rss.drawable.dgc_img_lb));
            BitmapRequest.fillImageView(leaderboard.icon_url, holder.icon);
            return convertView;
        }
    }

    private static final class ViewHolder {
        ImageView icon;
        TextView title;
        TextView participants;
    }
}
