/*
 * Shows the current player's challenge timeline. On init it asks Activities for the challenge
 * category, filtered by the player's id, and hands a non-empty result to ActivitiesAdapter in the
 * inherited list. An empty result and a failed request each leave the no-items text visible, with
 * its own message, and set no adapter.
 */
package com.talvetro.gamecenter.ui;

import android.view.View;

import com.talvetro.gamecenter.resource.Activities;
import com.talvetro.gc.DGCInternal;

import java.util.HashMap;
import java.util.List;

/**
 * The challenge timeline (statuses/challenge_timeline) in one list, shown by ActivitiesAdapter.
 */
final class ChallengeHistoryView extends ListScreenView {

    public ChallengeHistoryView(Profile profile) {
        super(profile, "挑战历史");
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
                // The no-items text is hidden only on this branch, once there is something to
                // show.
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
