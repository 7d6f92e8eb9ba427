/*
 * Builds a friends screen with an invite button, a section label, a two-tab row and two list views
 * stacked in the same area, of which switchToTab keeps only one visible. onFinishInit requests the
 * first page of followed players and of followers, and the two callbacks write into mListFriends
 * and mListFollowers, which enrichContent creates, so those views must exist when responses
 * arrive. Each response saves a next cursor; a footer click calls handleMore, which uses that
 * cursor to fetch and append the next page. Both lists start on a shared empty adapter until a
 * non-empty page gives each its own FriendsAdapter.
 */
package com.talvetro.gamecenter.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.service.Rss;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.request.BitmapRequest;

import java.util.ArrayList;
import java.util.List;

final class FriendTabView
    extends AbstractView
{
    /**
     * 115 is the invite button's id, and the label below it is anchored to it by this id.
     */
    private static final int ID_FACE_TO_FACE = 115;
    private static final int ID_MY_FOLLOWERS = 21;
    private static final int ID_MY_FRIENDS = 22;
    private static final int ID_TAB_LAYOUT = 23;
    
    private View mCurrentTab;
    /**
     * Shared by both lists before any data arrives; no method here appends to it, so addFriend and
     * handleMore create a real adapter instead.
     */
    private FriendsAdapter mEmptyAdapter;
    private FriendsAdapter mFollowersAdapter;
    private FriendsAdapter mFriendsAdapter;
    private PlayerListView mListFollowers;
    private PlayerListView mListFriends;

    /**
     * Handles the first page of followed players; on an empty page it shows the no-data state and
     * leaves mFriendsAdapter null, so later appends must create the adapter.
     */
    private Player.ListFriendsOrFollowersCallback
        mFriendsCallback =
        new Player.ListFriendsOrFollowersCallback() {

            @Override
            public void onFail(String error) {
                mListFriends.setNetError();
                mListFriends.setNetErrorDescription("获取好友信息失败");
            }

            @Override
            public void onSuccess(Player.FriendsOrFollowers data) {
                // The cursor is saved even when the page is empty, so a following footer click
                // uses it.
                mNextFriendsCursor = data.next_cursor;
                List<Player> players = data.playerList;
                
                if (players.size() <= 0) {
                    mListFriends.setNoData();
                    mListFriends.setNoDataDescription("你好像什么都不关注！");
                }
                else {
                    mListFriends.setDataListNotEmpty();
                    FriendsAdapter adapter = new FriendsAdapter(mProfile, players);
                    mFriendsAdapter = adapter;
                    mListFriends.setAdapter(adapter);
                } // if
            }
        };

    /**
     * Same flow as mFriendsCallback, for the followers list and mFollowersAdapter.
     */
    private Player.ListFriendsOrFollowersCallback
        mFollowersCallback =
        new Player.ListFriendsOrFollowersCallback() {

            @Override
            public void onFail(String error) {
                mListFollowers.setNetError();
                mListFollowers.setNetErrorDescription("获取粉丝信息失败");
            }

            @Override
            public void onSuccess(Player.FriendsOrFollowers data) {
                mNextFollowersCursor = data.next_cursor;
                List<Player> players = data.playerList;
                
                if (players.size() <= 0) {
                    mListFollowers.setNoData();
                    mListFollowers.setNoDataDescription("你隐藏的太深了，没有一个追你的粉丝！");
                }
                else {
                    mListFollowers.setDataListNotEmpty();
                    FriendsAdapter adapter = new FriendsAdapter(mProfile, players);
                    mFollowersAdapter = adapter;
                    mListFollowers.setAdapter(adapter);
                } // if
            }
        };

    /**
     * Only the invite button uses this listener; it opens InviteFriendsView on top.
     */
    private View.OnClickListener
        mClickListener =
        new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                int id = view.getId();

                if (ID_FACE_TO_FACE == id) {
                    InviteFriendsView inviteView = new InviteFriendsView(mProfile);
                    inviteView.bringSelfToFront();
                } // if
            }
        };

    /**
     * A click on the already selected tab does nothing; otherwise the new tab gets white text and
     * the selected state, the old one gets black text, and mCurrentTab moves, which isFriendsTab
     * later reads.
     */
    final private View.OnClickListener
        mTabListener =
        new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                View currentTab = mCurrentTab;
                
                if (view != currentTab) {
                    ((TextView)view).setTextColor(0xffffffff);
                    int id = view.getId();
                    switchToTab(id);
                    currentTab.setSelected(false);
                    ((TextView)currentTab).setTextColor(0xff000000);
                    view.setSelected(true);
                    mCurrentTab = view;
                } // if
            }
        };

    // -2: nothing loaded yet, -1: no more pages
    private int mNextFollowersCursor = -2;
    /**
     * Both the first-page callbacks and the next-page callbacks overwrite these from next_cursor.
     */
    private int mNextFriendsCursor = -2;

    /**
     * mProfile is set by the super constructor, so the empty adapter can be built here before any
     * view exists.
     */
    public FriendTabView(Profile profile) {
        super(profile);
        FriendsAdapter adapter = new FriendsAdapter(mProfile, new ArrayList<Player>());
        mEmptyAdapter = adapter;
    }

    /**
     * Loads the next page for one list, chosen by forFriends, and appends it to that list's
     * adapter.
     */
    private void handleMore(boolean forFriends) {
        int cursor = forFriends ? mNextFriendsCursor : mNextFollowersCursor;
        
        // The indicator is switched on and off again after 200 ms with no request, so a footer
        // click still shows a brief response.
        if (-1 == cursor) {
        	// no more pages: only flash the footer loading indicator
        	final PlayerListView plv = forFriends ? mListFriends : mListFollowers;
        	plv.setFooterLoading(true);
        	plv.postDelayed(new Runnable() {
				@Override
				public void run() {
					plv.setFooterLoading(false);
				}
			}, 200);
        	
        }
        else {
            // A cursor of -2 becomes null, the same parameter onFinishInit used, so the first page
            // is requested again; any other value, for example 20, is sent as "20".
            String cursorParam = (-2 == cursor) ? null : String.valueOf(cursor);
            // Captured in a final local so the anonymous callbacks can use it.
            final Profile profile = mProfile;
            Player player = DGCInternal.getInstance().getCurrentPlayer();
            final PlayerListView listView;
            
            // The footer indicator is turned on before the request and turned off in both onFail
            // and onSuccess.
            if (forFriends) {
                listView = mListFriends;
                listView.setFooterLoading(true);
                player.listFriends(
                    cursorParam,
                    null,
                    new Player.ListFriendsOrFollowersCallback() {

                        @Override
                        public void onFail(String error) {
                            listView.setFooterLoading(false);
                        }

                        @Override
                        public void onSuccess(Player.FriendsOrFollowers data) {
                            listView.setFooterLoading(false);
                            mNextFriendsCursor = data.next_cursor;
                            List<Player> players = data.playerList;
                            FriendsAdapter adapter = mFriendsAdapter;

                            // The adapter is null when the first page came back empty or has not
                            // arrived yet, so one is created and attached here.
                            if (adapter != null) {
                                adapter.appendMore(players);
                            }
                            else {
                                adapter = new FriendsAdapter(profile, players);
                                mFriendsAdapter = adapter;
                                listView.setAdapter(adapter);
                            } // if

                            // The count covers the whole adapter, not just this page, so an empty
                            // later page keeps earlier rows visible.
                            if (adapter.getCount() <= 0) {
                                listView.setNoData();
                                listView.setNoDataDescription("你好像什么都不关注！");
                            }
                            else {
                                listView.setDataListNotEmpty();
                            } // if
                        }
                    }
                );
            }
            else {
                // Mirrors the friends branch for the followers list and mFollowersAdapter.
                listView = mListFollowers;
                listView.setFooterLoading(true);
                player.listFollowers(
                    cursorParam,
                    null,
                    new Player.ListFriendsOrFollowersCallback() {

                        @Override
                        public void onFail(String error) {
                            listView.setFooterLoading(false);
                        }

                        @Override
                        public void onSuccess(Player.FriendsOrFollowers data) {
                            listView.setFooterLoading(false);
                            mNextFollowersCursor = data.next_cursor;
                            List<Player> players = data.playerList;
                            FriendsAdapter adapter = mFollowersAdapter;

                            if (adapter != null) {
                                adapter.appendMore(players);
                            }
                            else {
                                adapter = new FriendsAdapter(profile, players);
                                mFollowersAdapter = adapter;
                                listView.setAdapter(adapter);
                            } // if

                            if (adapter.getCount() <= 0) {
                                listView.setNoData();
                                listView.setNoDataDescription("你隐藏的太深了，没有一个追你的粉丝！");
                            }
                            else {
                                listView.setDataListNotEmpty();
                            } // if
                        }
                    }
                );
            } // if
        } // if
    }

    /**
     * Depends on mCurrentTab, which is first set in enrichContent.
     */
    private boolean isFriendsTab() {
        return mCurrentTab.getId() == ID_MY_FRIENDS;
    }

    /**
     * Any id other than ID_MY_FRIENDS shows the followers list.
     */
    private void switchToTab(int id) {
        if (ID_MY_FRIENDS == id) {
            mListFriends.setVisibility(View.VISIBLE);
            mListFollowers.setVisibility(View.GONE);
        }
        else {
            mListFollowers.setVisibility(View.VISIBLE);
            mListFriends.setVisibility(View.GONE);
        } // if
    }

    /**
     * Appends a player to the followed list, creating and attaching the adapter if no non-empty
     * page has been loaded yet, then leaves the no-data state.
     */
    public void addFriend(Player player) {
        if (player != null) {
            FriendsAdapter adapter = mFriendsAdapter;
            
            if (null == adapter) {
                // Capacity 1 because the list starts with just this player.
                ArrayList<Player> players = new ArrayList<Player>(1);
                players.add(player);
                adapter = new FriendsAdapter(mProfile, players);
                mFriendsAdapter = adapter;
                mListFriends.setAdapter(adapter);
            }
            else
                adapter.append(player);
            mListFriends.setDataListNotEmpty();
        }
    }

    /**
     * Lays the views out top to bottom in a RelativeLayout: invite button, label, tab row, then
     * the two lists on top of each other.
     */
    @Override
    public void enrichContent(ViewGroup layout) {
        final Profile profile = mProfile;
        float density = Configuration.getDensity(profile);
        RelativeLayout root = (RelativeLayout)layout;
        // Dimensions are dp values scaled by density, so at density 2 the 7 dp margin is 14 px; -1
        // and -2 in the LayoutParams are MATCH_PARENT and WRAP_CONTENT.
        int margin = (int)(7 * density);

        TextView faceButton =
            generateTextView(
                profile,
                ID_FACE_TO_FACE,
                "",
                16,
                Gravity.CENTER,
                Rss.drawable.dgc_btn_addfriends,
                mClickListener
            );
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(-1, -2);
        buttonParams.setMargins(margin, (int)(10 * density), margin, 0);
        root.addView(faceButton, buttonParams);
        // 16 sits in the same argument slot as ID_FACE_TO_FACE above, and tabLayoutParams anchors
        // the tab row below id 16.
        TextView friendLabel =
            generateTextView(
                profile,
                16,
                "朋友",
                16,
                Gravity.CENTER,
                Rss.drawable.dgc_bg_subtitle,
                null
            );
        friendLabel.setTextColor(0xffffffff);
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(-1, -2);
        labelParams.setMargins(margin, (int)(10 * density), margin, 0);
        labelParams.addRule(RelativeLayout.BELOW, ID_FACE_TO_FACE);
        root.addView(friendLabel, labelParams);
        LinearLayout tabLayout = new LinearLayout(profile);
        tabLayout.setId(ID_TAB_LAYOUT);
        RelativeLayout.LayoutParams tabLayoutParams = new RelativeLayout.LayoutParams(-1, -2);
        tabLayoutParams.setMargins(margin, 0, margin, 0);
        tabLayoutParams.addRule(RelativeLayout.BELOW, 16);
        root.addView(tabLayout, tabLayoutParams);
        // Weight 1 on both tabs splits the row's width evenly.
        LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(-1, -1, 1);
        TextView myFriendsButton =
            generateTextView(
                profile,
                ID_MY_FRIENDS,
                "我关注的",
                15,
                Gravity.CENTER,
                Rss.drawable.dgc_btn_allgames_selector,
                mTabListener
            );
        myFriendsButton.setTextColor(0xffffffff);
        // The followed tab starts selected, which matches the switchToTab(ID_MY_FRIENDS) call at
        // the end.
        mCurrentTab = myFriendsButton;
        myFriendsButton.setSelected(true);
        tabLayout.addView(myFriendsButton, tabParams);
        TextView myFollowersButton =
            generateTextView(
                profile,
                ID_MY_FOLLOWERS,
                "我的粉丝",
                15,
                Gravity.CENTER,
                Rss.drawable.dgc_btn_mygames_selector,
                mTabListener
            );
        tabLayout.addView(myFollowersButton, tabParams);
        PlayerListView friendsView = new PlayerListView(profile);
        mListFriends = friendsView;
        friendsView.setDivider(null);
        // A zero cache color hint and a fully transparent selector, so only the rows' own
        // backgrounds show.
        friendsView.setCacheColorHint(0);
        friendsView.setSelector(new ColorDrawable(0));
        friendsView.setAdapter(mEmptyAdapter);
        RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(-1, -1);
        viewParams.addRule(RelativeLayout.BELOW, ID_TAB_LAYOUT);
        viewParams.setMargins(margin, 0, margin, 0);
        // Both lists get the same rules below the tab row and fill the rest of the screen;
        // visibility decides which one shows.
        root.addView(friendsView, viewParams);
        PlayerListView followersView = new PlayerListView(profile);
        mListFollowers = followersView;
        followersView.setDivider(null);
        followersView.setCacheColorHint(0);
        followersView.setSelector(new ColorDrawable(0));
        followersView.setAdapter(mEmptyAdapter);
        RelativeLayout.LayoutParams followersParams = new RelativeLayout.LayoutParams(-1, -1);
        followersParams.addRule(RelativeLayout.BELOW, ID_TAB_LAYOUT);
        followersParams.setMargins(margin, 0, margin, 0);
        root.addView(followersView, followersParams);
        switchToTab(ID_MY_FRIENDS);
    }

    /**
     * A null cursor asks for the first page of each list; the two requests are independent and may
     * complete in either order.
     */
    @Override
    protected void onFinishInit() {
        super.onFinishInit();
        Player player = DGCInternal.getInstance().getCurrentPlayer();
        player.listFriends(null, null, mFriendsCallback);
        player.listFollowers(null, null, mFollowersCallback);
    }

    /**
     * Only the followed list is updated; if its adapter is not created yet the call has no effect,
     * and emptying the list does not switch it to the no-data state.
     */
    public void removeFriend(Player friend) {
        if (friend != null) {
            FriendsAdapter adapter = mFriendsAdapter;

            if (adapter != null)
                adapter.remove(friend);
        } // if
    }

    /**
     * Inner, non-static class, so its handlers reach the outer view's adapters, cursors and
     * handleMore.
     */
    private final class PlayerListView
        extends LoadingListView
    {
        public PlayerListView(Context context) {
            super(context);
        }

        @Override
        public void onFooterClicked() {
            // The list for the next page is chosen from the selected tab, not from the view that
            // was clicked.
            if (!isLoading()) {
                boolean forFriends = isFriendsTab();
                handleMore(forFriends);
            } // if
        }

        @Override
        public void onHeadClicked() {
            // ignored
        }

        @Override
        public void onItemClicked(int row) {
            // The row indexes into the selected tab's adapter and opens that player's ProfileView
            // on top.
            FriendsAdapter adapter = isFriendsTab() ? mFriendsAdapter : mFollowersAdapter;
            ProfileView view = new ProfileView(mProfile, adapter.getObject(row));
            view.bringSelfToFront();
        }
    }

    /**
     * isUpdatable returns true, so the inherited append and remove methods take effect.
     */
    static class FriendsAdapter
        extends DGCBaseAdapter<Player>
    {
        private static final int ID_ICON = 64;
        private static final int ID_LEDOU_ICON = 67;
        private static final int ID_NICKNAME = 65;
        private static final int ID_SINA_ICON = 68;
        private static final int ID_STATUS = 66;

        public FriendsAdapter(Profile profile, List<Player> list) {
            super(profile, list);
        }

        /**
         * A new row is built once with its ViewHolder stored as the tag; a recycled row reads the
         * holder back and rebinds the text, avatar and bound icon for the current player.
         */
        @Override
        public View getView(int row, View view, ViewGroup parent) {
            final Profile profile = mProfile;
            Player player = getObject(row);
            DGCInternal dgcInternal = DGCInternal.getInstance();
            ViewHolder holder;

            if (null == view) {
                float density = Configuration.getDensity(profile);
                RelativeLayout layout = new RelativeLayout(profile);
                view = layout;
                layout.setBackgroundDrawable(
                    dgcInternal.getDrawable(Rss.drawable.dgc_list_item_bg_selector)
                );
                ImageView iconView = new ImageView(profile);
                iconView.setId(ID_ICON);
                iconView.setImageDrawable(
                    dgcInternal.getDrawable(Rss.drawable.dgc_icon_head_defualt_small)
                );
                iconView.setBackgroundDrawable(
                    dgcInternal.getDrawable(Rss.drawable.dgc_icon_head_nomask_below_3_1_4_6)
                );
                iconView.setPadding(
                    Math.round(3 * density),
                    1,
                    Math.round(4 * density),
                    Math.round(6 * density)
                );
                // A 65 dp square; at density 1.5 that is 97.5, which the int cast truncates to 97
                // px.
                RelativeLayout.LayoutParams iconParams =
                    new RelativeLayout.LayoutParams(
                        (int)(65 * density), // width
                        (int)(65 * density) // height
                    );
                iconParams.leftMargin = (int)(12 * density);
                iconParams.topMargin = (int)(12 * density);
                layout.addView(iconView, iconParams);
                // The default head set above stays visible until fillImageView supplies the
                // avatar.
                BitmapRequest.fillImageView(player.avatarUrl, iconView);

                ImageView sinaView = new ImageView(profile);
                sinaView.setId(ID_SINA_ICON);
                // When the player is not bound the view still takes its 16 dp slot, so the
                // nickname, placed to its right, lines up in every row.
                if (player.isSinaBinded)
                    sinaView.setImageDrawable(
                        dgcInternal.getDrawable(Rss.drawable.dgc_sico_sina16)
                    );
                RelativeLayout.LayoutParams sinaParams =
                    new RelativeLayout.LayoutParams(
                        (int)(16 * density), // width
                        (int)(16 * density) // height
                    );
                sinaParams.leftMargin = (int)(10 * density);
                sinaParams.topMargin = (int)(20 * density);
                sinaParams.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
                layout.addView(sinaView, sinaParams);
                
                TextView nickname =
                    generateTextView(
                        profile,
                        ID_NICKNAME,
                        player.nickname,
                        Profile.getDefaultTextSize(),
                        -1,
                        -1,
                        null // clickListener
                    );
                nickname.setTextColor(0xff224faa);
                nickname.setShadowLayer(1, 0, 1, 0xfff6f6f6);
                RelativeLayout.LayoutParams nicknameParams = new RelativeLayout.LayoutParams(-2, -2);
                nicknameParams.addRule(RelativeLayout.RIGHT_OF, ID_SINA_ICON);
                nicknameParams.leftMargin = (int)(10 * density);
                nicknameParams.topMargin = (int)(10 * density);
                layout.addView(nickname, nicknameParams);
                
				TextView status = 
						generateTextView(
						profile,
						ID_STATUS,
						"等级 " + player.level,
						Profile.getDefaultTextSize() - Profile.getDefaultTextSizeGradient(),
						-1,
						-1,
						null // clickListener
				);
				
				status.setTextColor(0xff797979);
				RelativeLayout.LayoutParams statusParams = new RelativeLayout.LayoutParams(-2, -2);
				// Anchored to the icon rather than the small icon, so the status starts 26 dp left
				// of the nickname: 10 + 16 for the small icon's margin and width.
				statusParams.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
				statusParams.addRule(RelativeLayout.BELOW, ID_NICKNAME);
				statusParams.topMargin = (int)(15 * density);
				statusParams.leftMargin = (int)(10 * density);
				layout.addView(status, statusParams);
				
                ImageView more = new ImageView(profile);
                more.setImageDrawable(
                    dgcInternal.getDrawable(Rss.drawable.dgc_img_goleft)
                );
                RelativeLayout.LayoutParams moreParams = new RelativeLayout.LayoutParams(-2, -2);
                moreParams.addRule(RelativeLayout.CENTER_VERTICAL);
                moreParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layout.addView(more, moreParams);
                
                holder = new ViewHolder();
                holder.icon = iconView;
                holder.nickname = nickname;
                holder.status = status;
                holder.sinaIcon = sinaView;
                layout.setTag(holder);
                // Rows in an AbsListView need AbsListView.LayoutParams; full width, height from
                // content.
                AbsListView.LayoutParams params =
                        new AbsListView.LayoutParams(
                                  AbsListView.LayoutParams.MATCH_PARENT, 
                                  AbsListView.LayoutParams.WRAP_CONTENT);
                  layout.setLayoutParams(params);
            }
            else {
                holder = (ViewHolder)view.getTag();
                holder.nickname.setText(player.nickname);
				
				// Builds the same text as the new-row branch above.
				String status = "等级" + " " + player.level;
				
				holder.status.setText(status);
                ImageView icon = holder.icon;
                // Reset to the default head first, so the recycled row doesn't show the previous
                // player's avatar while the new one loads.
                icon.setImageDrawable(dgcInternal.getDrawable(Rss.drawable.dgc_icon_head_defualt_small));
                BitmapRequest.fillImageView(player.avatarUrl, icon);
                // Cleared before the conditional set, so a recycled row loses the icon when this
                // player is not bound.
                holder.sinaIcon.setImageDrawable(null);
                if (player.isSinaBinded)
                    holder.sinaIcon.setImageDrawable(
                        dgcInternal.getDrawable(Rss.drawable.dgc_sico_sina16)
                    );
            } // if

            return view;
        }

        @Override
        protected boolean isUpdatable() { return true; }
    }

    /**
     * Caches a row's child views in its tag so recycled rows need no view lookups.
     */
    static class ViewHolder {
        ImageView icon;
        TextView nickname;
        ImageView sinaIcon;
        TextView status;
    }
}
