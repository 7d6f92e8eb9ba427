/*
 * Lists the leaderboards of one game with the title, list and no-items text laid out by
 * ListScreenView. onFinishInit requests the leaderboards by the game's id. An empty or failed
 * answer is written into the no-items text. Otherwise that text is hidden and an adapter is
 * installed. A tap on a row opens a LeaderboardView for that row's leaderboard. mAdapter is set
 * only on success, and the click listener reads it; this holds because rows exist only after the
 * adapter is set.
 */
package com.talvetro.gamecenter.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talvetro.gamecenter.resource.Game;
import com.talvetro.gamecenter.resource.Leaderboard;
import com.talvetro.gamecenter.service.Rss;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.request.BitmapRequest;

import java.util.List;

/**
 * The leaderboards of one game; a tap opens that leaderboard's LeaderboardView.
 */
final class LeaderboardsView extends ListScreenView {

    private Game mGame;
    private LeaderboardsAdapter mAdapter;

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // ListScreenView adds no header views to this list, so the clicked position indexes
            // the adapter directly.
            new LeaderboardView(mProfile, mAdapter.getObject(position)).bringSelfToFront();
        }
    };

    public LeaderboardsView(Profile profile, Game game) {
        super(profile, game.name + "的排行榜");
        mGame = game;
    }

    @Override
    public void enrichContent(ViewGroup parent) {
        super.enrichContent(parent);
        // This must follow super.enrichContent, which creates mListView; before that call the
        // field is still null.
        mListView.setOnItemClickListener(mItemClickListener);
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

        public LeaderboardsAdapter(Profile profile, List<Leaderboard> list) {
            super(profile, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Leaderboard leaderboard = getObject(position);
            DGCInternal dgc = DGCInternal.getInstance();
            IconRow row;
            // The chevron is added only when a row is first built, so a recycled row keeps its
            // single chevron instead of gaining another.
            if (convertView == null) {
                row = new IconRow(mProfile);
                ImageView goLeft = new ImageView(mProfile);
                goLeft.setImageDrawable(dgc.getDrawable(Rss.drawable.dgc_img_goleft));
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rlp.addRule(RelativeLayout.CENTER_VERTICAL);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                row.view.addView(goLeft, rlp);
                convertView = row.view;
            } else {
                row = (IconRow) convertView.getTag();
            }
            row.title.setText(leaderboard.title);
            row.secondLine.setText(leaderboard.participants + "人参与");
            // The default image is set on every call, because a recycled row still holds the
            // previous leaderboard's icon until fillImageView replaces it.
            row.icon.setImageDrawable(dgc.getDrawable(Rss.drawable.dgc_img_lb));
            BitmapRequest.fillImageView(leaderboard.icon_url, row.icon);
            return convertView;
        }
    }
}
