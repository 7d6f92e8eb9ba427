package com.talvetro.gamecenter.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.service.Rss;
import com.talvetro.gc.DGCInternal;

/**
 * Finds a player by nickname and opens the found player's page, where the user can follow them.
 */
final class InviteFriendsView extends AbstractView {

    private static final int ID_SEARCH = 101;

    private EditText mNickname;

    private View.OnClickListener mSearchListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String nickname = mNickname.getText().toString().trim();
            if (nickname.length() == 0) {
                DGCInternal.getInstance().makeToast("请输入昵称");
                return;
            }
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
                    DGCInternal.getInstance().makeToast("没有找到该玩家：%s", error);
                }
            });
        }
    };

    public InviteFriendsView(Profile profile) {
        super(profile);
    }

    @Override
    protected ViewGroup returnParent(Profile profile) {
        return new ScrollView(profile);
    }

    @Override
    public void enrichContent(ViewGroup parent) {
        Profile profile = mProfile;
        float density = Configuration.getDensity(profile);
        int margin = (int) (7 * density);

        LinearLayout content = new LinearLayout(profile);
        content.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, (int) (10 * density), margin, 0);
        Profile.addHeadView(profile, content, params, "添加好友", -1);

        mNickname = new EditText(profile);
        mNickname.setSingleLine();
        mNickname.setHint("输入好友的昵称");
        content.addView(mNickname, params);

        TextView search = generateTextView(profile, ID_SEARCH, "查找", 16, Gravity.CENTER,
                Rss.drawable.dgc_btn_long_blue, mSearchListener);
        search.setTextColor(Color.WHITE);
        content.addView(search, params);

        parent.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
