/*
 * Finds a player by nickname. The search button reads the field, refuses an empty value with a
 * toast, and otherwise shows a loading state while Player.searchPlayer runs. On success the found
 * player's ProfileView is opened; on failure the error is toasted. Both callbacks release the
 * loading state first, so it is never left showing after an answer.
 */
package com.talvetro.gamecenter.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.service.Rss;
import com.talvetro.gc.DGCInternal;

/**
 * Finds a player by nickname and opens the found player's page, where the user can follow them.
 */
final class InviteFriendsView extends ScrollScreenView {

    private static final int ID_SEARCH = 101;

    private EditText mNickname;

    private View.OnClickListener mSearchListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Trimming makes a field of only spaces count as empty, and keeps outer spaces out of
            // the search.
            String nickname = mNickname.getText().toString().trim();
            if (nickname.length() == 0) {
                DGCInternal.getInstance().makeToast("请输入昵称");
                return;
            }
            // Set only after the empty check, so a refused search never shows the loading state.
            mProfile.setLoading("正在查找...");
            Player.searchPlayer(nickname, null, null, -1, new Player.GetPlayerCallback() {

                @Override
                public void onSuccess(Player player) {
                    mProfile.releaseLoading();
                    new ProfileView(mProfile, player).bringSelfToFront();
                }

                @Override
                public void onFail(String error) {
                    mProfile.releaseLoading();
                    DGCInternal.getInstance().makeToast("%s", error);
                }
            });
        }
    };

    public InviteFriendsView(Profile profile) {
        super(profile);
    }

    @Override
    public void enrichContent(ViewGroup parent) {
        LinearLayout.LayoutParams params = rowParams(10);
        LinearLayout content = newColumn("添加好友", params);

        // The listener reads mNickname, which is assigned here before the button that fires it is
        // added.
        mNickname = new EditText(mProfile);
        mNickname.setSingleLine();
        mNickname.setHint("输入好友的昵称");
        content.addView(mNickname, params);

        addButton(content, params, ID_SEARCH, "查找", Rss.drawable.dgc_btn_long_blue,
                mSearchListener);

        parent.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
