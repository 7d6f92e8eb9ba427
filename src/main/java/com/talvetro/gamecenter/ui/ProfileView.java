package com.talvetro.gamecenter.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.resource.Friendship;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.service.Rss;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.request.BitmapRequest;

/**
 * A player's page: avatar, nickname, level and points, and a button to the player's games. For
 * another player it also offers follow/unfollow and a private challenge.
 */
final class ProfileView extends ScrollScreenView {

    private static final int ID_AVATAR = 81;
    private static final int ID_NICKNAME = 82;
    private static final int ID_FOLLOW = 83;
    private static final int ID_CHALLENGE = 84;
    private static final int ID_GAMES = 85;

    private Player mPlayer;
    private boolean mIsSelf;
    // Unknown until friendships/show answers; the follow button stays hidden until then.
    private boolean mFollowing;
    private TextView mFollowButton;

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case ID_FOLLOW:
                if (mFollowing) {
                    unfollow();
                } else {
                    follow();
                }
                break;
            case ID_CHALLENGE:
                new CreatePrivateChallenge(mProfile, mPlayer).bringSelfToFront();
                break;
            case ID_GAMES:
                new PlayRecordsListView(mProfile, mPlayer).bringSelfToFront();
                break;
            }
        }
    };

    public ProfileView(Profile profile, Player player) {
        super(profile);
        mPlayer = player;
        Player current = DGCInternal.getInstance().getCurrentPlayer();
        mIsSelf = current != null && current.id != null && current.id.equals(player.id);
    }

    @Override
    public void enrichContent(ViewGroup parent) {
        Profile profile = mProfile;
        float density = Configuration.getDensity(profile);
        DGCInternal dgc = DGCInternal.getInstance();
        Player player = mPlayer;

        LinearLayout.LayoutParams params = rowParams(10);
        LinearLayout content = newColumn(mIsSelf ? "我的主页" : player.nickname + "的主页", params);

        // The info panel: avatar on the left, nickname, level and points beside it.
        RelativeLayout info = new RelativeLayout(profile);
        info.setBackgroundDrawable(dgc.getDrawable(Rss.drawable.dgc_bg_userinfo));
        ImageView avatar = new ImageView(profile);
        avatar.setId(ID_AVATAR);
        avatar.setImageDrawable(dgc.getDrawable(Rss.drawable.dgc_icon_head_defualt));
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams((int) (80 * density),
                (int) (80 * density));
        rlp.setMargins((int) (12 * density), (int) (12 * density), 0, (int) (12 * density));
        info.addView(avatar, rlp);
        BitmapRequest.fillImageView(player.avatarUrl, avatar);

        TextView nickname = generateTextView(profile, ID_NICKNAME, player.nickname, 18, -1, -1, null);
        nickname.setTextColor(Profile.getFirstLineTextColor());
        nickname.setShadowLayer(1, 0, 1, Profile.getShadowTextColor());
        rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.RIGHT_OF, ID_AVATAR);
        rlp.setMargins((int) (10 * density), (int) (14 * density), 0, 0);
        info.addView(nickname, rlp);

        TextView level = generateTextView(profile, -1, "等级 " + player.level + "    积分 " + player.points,
                Profile.getDefaultTextSize(), -1, -1, null);
        level.setTextColor(Profile.getSecondLineTextColor());
        rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.RIGHT_OF, ID_AVATAR);
        rlp.addRule(RelativeLayout.BELOW, ID_NICKNAME);
        rlp.setMargins((int) (10 * density), (int) (8 * density), 0, 0);
        info.addView(level, rlp);
        content.addView(info, rowParams(0));

        params = rowParams(10);
        if (!mIsSelf) {
            mFollowButton = addButton(content, params, ID_FOLLOW, "关注",
                    Rss.drawable.dgc_btn_short_green, mClickListener);
            mFollowButton.setVisibility(View.GONE);
            addButton(content, params, ID_CHALLENGE, "挑战", Rss.drawable.dgc_btn_short_blue,
                    mClickListener);
        }
        addButton(content, params, ID_GAMES, mIsSelf ? "我的游戏" : "TA的游戏",
                Rss.drawable.dgc_btn_long_blue, mClickListener);

        parent.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onFinishInit() {
        super.onFinishInit();
        if (!mIsSelf) {
            Player current = DGCInternal.getInstance().getCurrentPlayer();
            Friendship.getFriendship(current.id, mPlayer.id, new Friendship.GetFriendshipCallback() {

                @Override
                public void onSuccess(Friendship friendship) {
                    setFollowing(friendship.source != null && friendship.source.following);
                }

                @Override
                public void onFail(String error) {
                    DGCInternal.getInstance().makeToast("无法获取关注状态：%s", error);
                }
            });
        }
    }

    private void setFollowing(boolean following) {
        mFollowing = following;
        mFollowButton.setText(following ? "取消关注" : "关注");
        mFollowButton.setVisibility(View.VISIBLE);
    }

    private void follow() {
        mProfile.setLoading(null);
        Friendship.createFriendship(mPlayer.id, null, new Friendship.CreateFriendshipCallback() {

            @Override
            public void onSuccess(Player player) {
                mProfile.releaseLoading();
                setFollowing(true);
                // Open friend lists show the new followed player at once.
                for (AbstractView v : mProfile.getViewStrategy().getAllViews(FriendTabView.class)) {
                    ((FriendTabView) v).addFriend(mPlayer);
                }
            }

            @Override
            public void onFail(String error) {
                mProfile.releaseLoading();
                DGCInternal.getInstance().makeToast("关注失败：%s", error);
            }
        });
    }

    private void unfollow() {
        mProfile.setLoading(null);
        Friendship.destoryFriendship(mPlayer.id, new Friendship.DestroyFriendshipCallback() {

            @Override
            public void onSuccess() {
                mProfile.releaseLoading();
                setFollowing(false);
                for (AbstractView v : mProfile.getViewStrategy().getAllViews(FriendTabView.class)) {
                    ((FriendTabView) v).removeFriend(mPlayer);
                }
            }

            @Override
            public void onFail(String error) {
                mProfile.releaseLoading();
                DGCInternal.getInstance().makeToast("取消关注失败：%s", error);
            }
        });
    }
}
