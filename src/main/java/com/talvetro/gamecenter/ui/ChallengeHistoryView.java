package com.talvetro.gamecenter.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.resource.Activities;
import com.talvetro.gamecenter.service.Rss;
import com.talvetro.gc.DGCInternal;

import java.util.HashMap;
import java.util.List;

/**
 * The challenge timeline (statuses/challenge_timeline) in one list, shown by ActivitiesAdapter.
 */
final class ChallengeHistoryView extends AbstractView {

    private ListView mListView;
    private TextView mTextNoItems;

    public ChallengeHistoryView(Profile profile) {
        super(profile);
    }

    @Override
    public void enrichContent(ViewGroup parent) {
        RelativeLayout root = (RelativeLayout) parent;
        Profile profile = mProfile;
        float density = Configuration.getDensity(profile);
        int margin = (int) (7 * density);

        // The id 16 is the anchor of the BELOW rules of the list and the empty text.
        TextView title = generateTextView(profile, 16, "挑战历史", 16, Gravity.CENTER,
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

    @Override
    protected void onFinishInit() {
        super.onFinishInit();
        // The timelines are read without a token, so the player is named in the parameters.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("player_id", DGCInternal.getInstance().getCurrentPlayer().id);
        Activities.listActivities(Activities.CATEGORY_CHALLENGE, params, new Activities.ListCallback() {

            @Override
            public void onSuccess(List<Activities> activities) {
                if (activities.size() <= 0) {
                    mTextNoItems.setText("还没有挑战记录");
                } else {
                    mTextNoItems.setVisibility(View.GONE);
                    mListView.setAdapter(new ActivitiesAdapter(mProfile, activities));
                }
            }

            @Override
            public void onFail(String message) {
                mTextNoItems.setText("无法获取挑战历史");
            }
        });
    }
}
