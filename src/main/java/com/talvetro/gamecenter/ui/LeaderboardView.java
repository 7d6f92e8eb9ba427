/*
 * Builds a leaderboard screen with a title, three period tabs (today, week, all time), a list of
 * high scores, and a bar at the bottom showing the current player's own rank and score.
 * enrichContent lays the views out in a RelativeLayout chained by fixed ids. onFinishInit starts
 * the first day-list and period-1 rank requests, and the tab listener switches between periods.
 * The list callback builds a HighScoresAdapter and files it per tab, while the rank callback files
 * a GameRank per period and fills the bottom bar. Stored adapters and ranks are reused on later
 * tab switches, and a flag pairs each setLoading with a single releaseLoading.
 */
package com.talvetro.gamecenter.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.resource.GameRank;
import com.talvetro.gamecenter.resource.HighScore;
import com.talvetro.gamecenter.resource.Leaderboard;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.service.Rss;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.request.BitmapRequest;

import java.util.List;

/**
 * 排行榜详情页面：今天/本周/全部三个tab的成绩列表，以及底部当前玩家的成绩。
 */
final class LeaderboardView extends AbstractView{

    /** 当前选中的tab标签视图 */
    private View mCurrentTab;
    
    /** 当前玩家的个人信息 */
    private final Player mPlayer;
    
    /** 当前排行榜信息，由构造函数传入 */
    private Leaderboard mLeaderboard;
    
    /** 成绩列表 */
    private ListView mListView;
    
    /** 底部的本人最佳成绩信息 */
    private View mMyScoreLayout;
    /**
     * Package-private handles to the bottom bar's rank, nickname, score and avatar views, assigned
     * in getMyScoreView and rewritten by updateMyScoreView whenever a rank for the selected period
     * is shown.
     */
    TextView mPlayerRank;
    TextView mPlayerNickname;
    TextView mPlayerScore;
    ImageView mPlayerIcon;
    /**
     * Overlay text for empty or failed lists, created GONE in enrichContent and toggled only
     * through showDescIfNecessary and hideDesc.
     */
    private TextView mTextNoItems;
    
    /**
     * These values are the view ids of the three tab buttons and also the keys that the callbacks
     * and tab listener switch on through mCurrentTab.getId(). They are reused as ids inside the
     * bottom bar and each score row, where RelativeLayout rules resolve only among siblings of the
     * same parent, so the repeat does not tie those views to the tabs.
     */
    private static final int TAB_TODAY = 16;
    private static final int TAB_WEEK = 17;
    private static final int TAB_ALL = 18;
    
    /**
     * Per-tab list cache, null until a list answer is stored for that tab; after that a tab switch
     * shows it again without a new request. A failed list answer stores nothing, so the next
     * switch to that tab asks again.
     */
    private HighScoresAdapter mTodayAdapter;
    private HighScoresAdapter mWeekAdapter;
    private HighScoresAdapter mAllAdapter;
    /**
     * Per-period rank cache filled by mRankCallback from the answer's period. A non-null entry
     * lets a tab switch refill the bottom bar without calling GameRank.getPlayerRank.
     */
    private GameRank mTodayRank;
    private GameRank mWeekRank;
    private GameRank mAllRank;
    
    /**
     * Only stores state; views are built later in enrichContent and requests start in
     * onFinishInit.
     */
    public LeaderboardView(Profile profile, Leaderboard leaderboard) {
        super(profile);
        // The current player is read once here. Its id drives every rank request, and every caller
        // of updateMyScoreView passes it, so its avatar and nickname are what the bottom bar
        // shows.
        mPlayer = DGCInternal.getInstance().getCurrentPlayer();
        mLeaderboard = leaderboard;
    }
    
    /**
     * Views are chained by fixed ids: title 33, tab bar 34 below it, the list 35 and the
     * empty-text view both below the tab bar, and bar 36 pinned to the parent's bottom. The list
     * runs to the bottom of the content, so the bar, added after it, is drawn over its lower part.
     * The empty-text view, added last, covers the top of the list when shown.
     */
    @Override
    public void enrichContent(ViewGroup content){
        
        // The container must be a RelativeLayout, because the BELOW and ALIGN_PARENT_BOTTOM rules
        // below rely on it.
        RelativeLayout rlContent = (RelativeLayout) content;
        Profile profile = super.mProfile;
        float density = Configuration.getDensity(profile);
        Leaderboard leaderboard = mLeaderboard;
        DGCInternal dgcInstance = DGCInternal.getInstance();
        
        // Shared by every full-width child, so the title, tabs, list, bar and empty-text view line
        // up on both sides.
        int sideMargin = (int)(7 * density);
        int rightMargin = (int)(8 * density);
        
        // 1.标题
        TextView tvTitle = generateTextView(profile, 33, leaderboard.title, 16, Gravity.CENTER, Rss.drawable.dgc_bg_subtitle, null);
        tvTitle.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The layout has 7dp on the left and 8dp on the right. At density 1.5 these cast down to
        // 10 and 12 px.
        lp2.setMargins(sideMargin, (int)(10 * density), rightMargin, 0);
        rlContent.addView(tvTitle, lp2);
        
        // 2.tab栏
        LinearLayout llTab = new LinearLayout(profile);
        // Id 34 is the anchor that both the list and the empty-text view hang BELOW.
        llTab.setId(34);
        lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.BELOW, 33);
        lp2.setMargins(sideMargin, 0, rightMargin, 0);
        rlContent.addView(llTab, lp2);
        
        ImageView todayTab = new ImageView(profile);
        todayTab.setId(TAB_TODAY);
        todayTab.setOnClickListener(mTabListener);
        todayTab.setBackgroundDrawable(dgcInstance.getDrawable(Rss.drawable.dgc_btn_score_today_selector));
        // Each tab gets weight 1 with a full-width request, so the three end up sharing the bar's
        // width equally.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        llTab.addView(todayTab, lp);
        
        // Today starts selected, and mCurrentTab must be set before any click or answer arrives,
        // because both callbacks and the tab listener read or compare it. A null here would fail
        // on the first getId call.
        todayTab.setSelected(true);
        mCurrentTab = todayTab;
        
        ImageView weekTab = new ImageView(profile);
        weekTab.setId(TAB_WEEK);
        weekTab.setOnClickListener(mTabListener);
        weekTab.setBackgroundDrawable(dgcInstance.getDrawable(Rss.drawable.dgc_btn_score_week_selector));
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        llTab.addView(weekTab, lp);
        
        ImageView allTab = new ImageView(profile);
        allTab.setId(TAB_ALL);
        allTab.setOnClickListener(mTabListener);
        allTab.setBackgroundDrawable(dgcInstance.getDrawable(Rss.drawable.dgc_btn_score_alltime_selector));
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        llTab.addView(allTab, lp);
        
        // 3.成绩列表
        ListView lv = new ListView(profile);
        mListView = lv;
        lv.setId(35);
        // No divider, a zero cache colour hint and a transparent selector leave each row's look to
        // the selector background that getView sets on it.
        lv.setDivider(null);
        lv.setCacheColorHint(0);
        lv.setOnItemClickListener(mItemClickListener);
        lv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp2.setMargins(sideMargin, 0, rightMargin, 0);
        // A MATCH_PARENT height below the tab bar runs the list to the bottom of the content,
        // under the bar added next.
        lp2.addRule(RelativeLayout.BELOW, 34);
        rlContent.addView(lv, lp2);
        
        // 4.底部最佳成绩
        RelativeLayout rlMyScore = getMyScoreView();
        mMyScoreLayout = rlMyScore;
        rlMyScore.setId(36);
        // Fixed bar height of 103 dp, e.g. (int)(103 × 1.5) = 154 px at density 1.5.
        lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(103 * density));
        lp2.setMargins(sideMargin, 0, rightMargin, 0);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlContent.addView(rlMyScore, lp2);
        
        // 5.无记录时的提示
        TextView tvNoItems = generateTextView(profile, -1, null, 16, Gravity.CENTER, Rss.drawable.dgc_bg_tablist_bottom, null);
        // Sits just below the tab bar, over the top of the list. It is created hidden with no text
        // because showDescIfNecessary sets the message per tab.
        mTextNoItems = tvNoItems;
        tvNoItems.setTextColor(0xff909090);
        tvNoItems.setVisibility(View.GONE);
        lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.BELOW, 34);
        lp2.setMargins(sideMargin, 0, rightMargin, 0);
        rlContent.addView(tvNoItems, lp2);
        
    }
    
    /**
     * A new footer view is built on each call. The list callback adds it at most once and marks it
     * not selectable, so taps on it do not reach mItemClickListener.
     */
    protected View getListFooterView(){
        return generateTextView(mProfile, -1, "", -1, Gravity.CENTER_HORIZONTAL, Rss.drawable.dgc_bg_tablist_moreinfo, null);
    }
    
    /**
     * 底部本人成绩视图：头像、排名、昵称、成绩。
     */
    private RelativeLayout getMyScoreView(){
        // Builds the bar: the avatar is pinned left and centred vertically, the rank sits right of
        // it aligned to its top, the nickname goes under the rank, and the score sits on the
        // right. The rank and name rules refer to ids 16 and 18 on siblings in this same layout.
        // The texts keep their placeholders "" and "0" until updateMyScoreView fills them.
        DGCInternal dgcIntance = DGCInternal.getInstance();
        Profile profile = super.mProfile;
        float density = Configuration.getDensity(profile);
        RelativeLayout rl = new RelativeLayout(profile);
        
        // icon
        ImageView ivIcon = new ImageView(profile);
        mPlayerIcon = ivIcon;
        ivIcon.setId(TAB_TODAY);
        ivIcon.setBackgroundDrawable(dgcIntance.getDrawable(Rss.drawable.dgc_icon_head_nomask_below_3_1_4_6));
        ivIcon.setImageDrawable(dgcIntance.getDrawable(Rss.drawable.dgc_icon_head_defualt_small));
        // The padding is rounded, not truncated: at density 1.5 the left 3 × 1.5 = 4.5 rounds to 5
        // px, the right is 6 px, the bottom 9 px, and the top a fixed 1 px.
        ivIcon.setPadding(Math.round(3 * density), 1, Math.round(4 * density), Math.round(6 * density));
        // A square icon box, e.g. (int)(65 × 1.5) = 97 px at density 1.5.
        RelativeLayout.LayoutParams lpIcon = new RelativeLayout.LayoutParams((int)(65 * density), (int)(65 * density));
        lpIcon.addRule(RelativeLayout.CENTER_VERTICAL);
        lpIcon.leftMargin = (int)(20 * density);
        rl.addView(ivIcon, lpIcon);
        
        // 排名
        TextView tvRank = generateTextView(profile, TAB_ALL, "", Profile.getDefaultTextSize(), -1, -1, null);
        mPlayerRank = tvRank;
        tvRank.setTextColor(Profile.getFirstLineTextColor());
        tvRank.setTypeface(Typeface.DEFAULT_BOLD);
        tvRank.setSingleLine(true);
        RelativeLayout.LayoutParams lpRank = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpRank.leftMargin = (int)(10 * density);
        lpRank.addRule(RelativeLayout.ALIGN_TOP, TAB_TODAY);
        lpRank.addRule(RelativeLayout.RIGHT_OF, TAB_TODAY);
        rl.addView(tvRank, lpRank);
        
        // 玩家名称
        TextView tvName = generateTextView(profile, TAB_WEEK, "", 16, -1, -1, null);
        mPlayerNickname = tvName;
        tvName.setTextColor(Profile.getFirstLineTextColor());
        tvName.setSingleLine(true);
        RelativeLayout.LayoutParams lpName = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpName.topMargin = (int)(5 * density);
        lpName.addRule(RelativeLayout.BELOW, TAB_ALL);
        lpName.addRule(RelativeLayout.ALIGN_LEFT, TAB_ALL);
        rl.addView(tvName, lpName);
        
        // 成绩
        TextView tvScore = generateTextView(profile, 19, "0", 16, -1, -1, null);
        mPlayerScore = tvScore;
        tvScore.setTypeface(Typeface.DEFAULT_BOLD);
        tvScore.setTextColor(Profile.getShadowTextColor());
        RelativeLayout.LayoutParams lpScore = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpScore.addRule(RelativeLayout.CENTER_VERTICAL);
        lpScore.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lpScore.rightMargin = (int)(30 * density);
        rl.addView(tvScore, lpScore);
        
        // 背景
        Drawable drawable = dgcIntance.getDrawable(Rss.drawable.dgc_bg_myscore);
        // Alpha 224 of 255 leaves the bar about 88% opaque, so the list beneath shows through
        // faintly.
        drawable.setAlpha(224);
        rl.setBackgroundDrawable(drawable);
        rl.setClickable(true);// 消费点击事件，避免传递到下层的列表
        return rl;
    }
    
    /**
     * The loading indicator goes up and mDialogDismissRequired is set before the request, so the
     * first list answer releases it once. Today's list and the period-1 rank are requested,
     * matching the tab selected in enrichContent.
     */
    @Override
    protected void onFinishInit(){
        super.onFinishInit();
        mProfile.setLoading(null);
        mDialogDismissRequired = true;
        HighScore.listDayRank(mLeaderboard.id, mCallback);
        GameRank.getPlayerRank(mPlayer.id, mLeaderboard.id, 1L, mRankCallback);
    }
    
    /**
     * 进入所点击玩家的个人信息页面
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
            // With a footer added, the list hands its own wrapping adapter here, which maps the
            // position to the HighScoresAdapter item. The footer is not selectable, so taps on it
            // do not arrive.
            Adapter adapter = parent.getAdapter();
            HighScore highScore = (HighScore) adapter.getItem(position);
            // Opens the tapped row's player profile as a new view in front of this one.
            new ProfileView(mProfile, highScore.player).bringSelfToFront();
        }
    };
    
    /**
     * 得到当前玩家在当前排行榜的排名
     */
    private GameRank.GetPlayerRankCallback mRankCallback = new GameRank.GetPlayerRankCallback() {
        
        @Override
        public void onSuccess(final GameRank gameRank) {
            // The rank is stored under the tab of its period (1 today, 2 week, 0 all), which the
            // answer carries, and shown only while that tab is selected, so a late answer for
            // another tab never shows under the current one.
            int tabId = gameRank.period == 1L ? TAB_TODAY : gameRank.period == 2L ? TAB_WEEK : TAB_ALL;
            if (tabId == mCurrentTab.getId()) {
                updateMyScoreView(mPlayer, gameRank);
            }
            
            // A period other than 1 or 2 lands in the all-time slot.
            switch (tabId) {
            case TAB_TODAY:
                mTodayRank = gameRank;
                break;
                
            case TAB_WEEK:
                mWeekRank = gameRank;
                break;

            case TAB_ALL:
                mAllRank = gameRank;
                break;

            default:
                break;
            }
        }
        
        @Override
        public void onFail(final String msg) {
            // Puts msg into the toast's %s and hides the bar. No rank is stored, so the next
            // switch to a tab without a stored rank requests one again.
            DGCInternal.getInstance().makeToast("更新失败，%s", msg);
            mMyScoreLayout.setVisibility(View.GONE);
        }
    };
    
    /**
     * Shows the bar only when the answer holds a high score that has a player, and hides it
     * otherwise. The rank comes from gameRank and the score from its high score, while the avatar
     * and nickname come from the player passed in. For example, rank 3 with score 1200 appears as
     * "3" and "1200".
     */
    private void updateMyScoreView(Player player, GameRank gameRank) {

        HighScore highScore = gameRank.highScore;
        if (highScore != null && highScore.player != null) {
            BitmapRequest.fillImageView(player.avatarUrl, mPlayerIcon);
            mPlayerRank.setText(gameRank.rank+"");
            mPlayerScore.setText(highScore.score+"");
            mPlayerNickname.setText(player.nickname);
            mMyScoreLayout.setVisibility(View.VISIBLE);
        } else {
            mMyScoreLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * Set true whenever a list request is started with the loading indicator shown. The list
     * callback clears it after releaseLoading, so a later answer does not release again.
     */
    private boolean mDialogDismissRequired = false;
    
    /**
     * 查询某一排行榜的成绩列表的回调
     */
    private HighScore.ListRankCallback mCallback = new HighScore.ListRankCallback() {
        
        // Builds a new adapter from each successful list answer. The answer carries no period, so
        // the adapter is filed under whichever tab is selected when it arrives. An empty list
        // shows that period's no-record text, and a non-empty one hides it.
        @Override
        public void onSuccess(List<HighScore> highScoresList) {
            if (mDialogDismissRequired) {
                mProfile.releaseLoading();
                mDialogDismissRequired = false;
            }

                    
            HighScoresAdapter adapter = new HighScoresAdapter(mProfile, highScoresList);
            // The guard keeps a single footer however many answers arrive. Adding it before
            // setAdapter also suits older ListView versions that accept footers only before an
            // adapter is set.
            if(mListView.getFooterViewsCount() < 1) {
                mListView.addFooterView(getListFooterView(), null, false);
            }
            mListView.setAdapter(adapter);
            int currentTabId = mCurrentTab.getId();
            // Counts only this adapter's rows, since the footer lives in the list's own wrapper.
            boolean noItem = adapter.getCount() <= 0;
            
            switch (currentTabId) {
            case TAB_TODAY:
                mTodayAdapter = adapter;
                if (noItem) {
                    showDescIfNecessary("该排行榜今天还没有记录");
                } else {
                    hideDesc();
                }
                break;
            case TAB_WEEK:
                mWeekAdapter = adapter;
                if (noItem) {
                    showDescIfNecessary("该排行榜本周还没有记录");
                } else {
                    hideDesc();
                }
                break;
            case TAB_ALL:
                mAllAdapter = adapter;
                if (noItem) {
                    showDescIfNecessary("该排行榜还没有任何记录");
                } else {
                    hideDesc();
                }
                break;
            default:
                break;
            }
        }
        
        // On failure no adapter is stored, the selected period's error text is shown, and the list
        // is emptied with setAdapter(null). The next switch to this tab therefore requests again.
        @Override
        public void onFail(final String msg) {
            if (mDialogDismissRequired) {
                mProfile.releaseLoading();
                mDialogDismissRequired = false;
            }
            
            int currentTabId = mCurrentTab.getId();
            switch (currentTabId) {
            case TAB_TODAY:
                showDescIfNecessary("无法获取今天的排行榜信息");
                break;
            case TAB_WEEK:
                showDescIfNecessary("无法获取本周的排行榜信息");
                break;
            case TAB_ALL:
                showDescIfNecessary("无法获取所有排行榜信息");
                break;
            default:
                break;
            }
            mListView.setAdapter(null);
        }
    };
    
    /**
     * tab点击事件：切换tab，更新成绩列表和本人排名
     */
    private View.OnClickListener mTabListener = new View.OnClickListener() {
        
        // Tapping the tab that is already selected does nothing. Otherwise it moves the selected
        // state, updates mCurrentTab before any request, then per tab shows a stored adapter at
        // once or raises the loading indicator and requests that period's list. It then refills
        // the bar from a stored rank or requests the rank with period 1, 2 or 0.
        public void onClick(View v) {
            View lastTabView = mCurrentTab;
            if (v != lastTabView) {
                lastTabView.setSelected(false);
                v.setSelected(true);
                mCurrentTab = v;
                String leaderboardId = mLeaderboard.id;
                Profile profile = mProfile;
                ListView listView = mListView;
                GameRank profileRank;
                
                HighScoresAdapter adapter;
                switch (v.getId()) {
                
                case TAB_TODAY:
                    adapter = mTodayAdapter;
                    if (adapter != null) {
                        boolean noItem = adapter.getCount() <= 0;
                        if (noItem) {
                            showDescIfNecessary("该排行榜今天还没有记录");
                            // With a stored empty list the bar is hidden here. The rank step below
                            // runs afterwards and can show it again if the stored rank holds a
                            // high score.
                            if (mMyScoreLayout.getVisibility() == View.VISIBLE) {
                                mMyScoreLayout.setVisibility(View.GONE);
                            }
                        } else {
                            hideDesc();
                        }
                        listView.setAdapter(adapter);
                    } else {
                        // The flag is set together with the indicator so that mCallback takes the
                        // indicator down once.
                        profile.setLoading(null);
                        mDialogDismissRequired = true;
                        HighScore.listDayRank(leaderboardId, mCallback);
                    }
                    profileRank = mTodayRank;
                    if (profileRank != null) {
                        updateMyScoreView(mPlayer, profileRank);
                    } else {
                        GameRank.getPlayerRank(mPlayer.id, leaderboardId, 1L, mRankCallback);
                    }
                    break;
                    
                case TAB_WEEK:
                    adapter = mWeekAdapter;
                    if (adapter != null) {
                        boolean noItem = adapter.getCount() <= 0;
                        if (noItem) {
                            showDescIfNecessary("该排行榜本周还没有记录");
                            if (mMyScoreLayout.getVisibility() == View.VISIBLE) {
                                mMyScoreLayout.setVisibility(View.GONE);
                            }
                        } else {
                            hideDesc();
                        }
                        listView.setAdapter(adapter);
                    } else {
                        profile.setLoading(null);
                        mDialogDismissRequired = true;
                        HighScore.listWeekRank(leaderboardId, mCallback);
                    }
                    profileRank = mWeekRank;
                    if (profileRank != null) {
                        updateMyScoreView(mPlayer, profileRank);
                    } else {
                        // Period 2 marks the week; mRankCallback maps it back to TAB_WEEK.
                        GameRank.getPlayerRank(mPlayer.id, leaderboardId, 2L, mRankCallback);
                    }
                    break;
                    
                case TAB_ALL:
                    adapter = mAllAdapter;
                    if (adapter != null) {
                        boolean noItem = adapter.getCount() <= 0;
                        if (noItem) {
                            showDescIfNecessary("该排行榜还没有任何记录");
                            if (mMyScoreLayout.getVisibility() == View.VISIBLE) {
                                mMyScoreLayout.setVisibility(View.GONE);
                            }
                        } else {
                            hideDesc();
                        }
                        listView.setAdapter(adapter);
                    } else {
                        profile.setLoading(null);
                        mDialogDismissRequired = true;
                        HighScore.listAllRank(leaderboardId, mCallback);
                    }
                    profileRank = mAllRank;
                    if (profileRank != null) {
                        updateMyScoreView(mPlayer, profileRank);
                    } else {
                        // Period 0 asks for all time; mRankCallback files any period other than 1
                        // and 2 under TAB_ALL.
                        GameRank.getPlayerRank(mPlayer.id, leaderboardId, 0L, mRankCallback);
                    }
                    break;
                    
                default:
                    break;
                }
            }
        }
    };
    
    /**
     * Hides the empty-text view only when it is visible; calling it while hidden does nothing.
     */
    private void hideDesc(){
        TextView tvNoItems = mTextNoItems;
        if(tvNoItems.getVisibility() == View.VISIBLE){
            tvNoItems.setVisibility(View.GONE);
        }
    }
    
    /**
     * Makes the view visible only from GONE, then sets the text in every case, so a second call
     * while visible just replaces the message.
     */
    private void showDescIfNecessary(String msg){
        TextView tvNoItems = mTextNoItems;
        if(View.GONE == tvNoItems.getVisibility()){
            tvNoItems.setVisibility(View.VISIBLE);
        }
        tvNoItems.setText(msg);
    }
    
    /**
     * 排行榜成绩列表的适配器：每项显示头像、排名、昵称、成绩。
     */
    private static final class HighScoresAdapter extends DGCBaseAdapter<HighScore> {
        
        /**
         * The list passed in goes to DGCBaseAdapter, and getView reads its items through
         * getObject.
         */
        public HighScoresAdapter(Profile profile, List<HighScore> highScoresList) {
            super(profile, highScoresList);
        }
        
        /**
         * Holds one row's four views and is stored as the row's tag, so a recycled row is rebound
         * without rebuilding its layout.
         */
        static final class ViewHolder{
            ImageView icon;
            TextView rank;
            TextView nickname;
            TextView score;
        }
        
        /**
         * Builds a row only when the list offers no view to recycle, and otherwise rebinds the
         * holder's views. Each row shows rank_at_all as the rank whichever tab the list belongs
         * to, along with the player's avatar and nickname and the score with an arrow drawable to
         * its right.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            HighScore item = getObject(position);
            Player player = item.player;
            View view;
            ViewHolder holder;
            DGCInternal dgcInstance = DGCInternal.getInstance();
            
            if (convertView == null) {
                Profile profile = super.mProfile;
                float density = Configuration.getDensity(profile);
                
                RelativeLayout rl = new RelativeLayout(profile);
                // A ListView expects AbsListView.LayoutParams on its row views.
                rl.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                view = rl;
                
                // icon
                ImageView ivIcon = new ImageView(profile);
                // Ids 16 to 19 are local to this row layout: the rank sits right of the icon and
                // aligned to its top, and the name sits below the rank.
                ivIcon.setId(TAB_TODAY);
                ivIcon.setBackgroundDrawable(dgcInstance.getDrawable(Rss.drawable.dgc_icon_head_nomask_below_3_1_4_6));
                ivIcon.setImageDrawable(dgcInstance.getDrawable(Rss.drawable.dgc_icon_head_defualt_small));
                ivIcon.setPadding(Math.round(3 * density), 1, Math.round(4 * density), Math.round(6 * density));
                RelativeLayout.LayoutParams lpIcon = new RelativeLayout.LayoutParams((int)(65 * density), (int)(65 * density));
                lpIcon.addRule(RelativeLayout.CENTER_VERTICAL);
                lpIcon.leftMargin = (int)(10 * density);
                rl.addView(ivIcon, lpIcon);
                BitmapRequest.fillImageView(player.avatarUrl, ivIcon);
                
                // 排名
                TextView tvRank = generateTextView(profile, TAB_ALL, String.valueOf(item.rank_at_all), Profile.getDefaultTextSize(), -1, -1, null);
                tvRank.setTextColor(Profile.getFirstLineTextColor());
                tvRank.setSingleLine(true);
                tvRank.setTypeface(Typeface.DEFAULT_BOLD);//粗体
                RelativeLayout.LayoutParams lpRank = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The extra 10 dp top margin drops the rank below the icon's top edge, unlike the
                // bottom bar, where the rank sits flush with it.
                lpRank.topMargin = (int)(10 * density);
                lpRank.leftMargin = (int)(10 * density);
                lpRank.addRule(RelativeLayout.ALIGN_TOP, TAB_TODAY);
                lpRank.addRule(RelativeLayout.RIGHT_OF, TAB_TODAY);
                rl.addView(tvRank, lpRank);
                
                // 玩家名称
                TextView tvName = generateTextView(profile, TAB_WEEK, player.nickname, 16, -1, -1, null);
                tvName.setTextColor(Profile.getFirstLineTextColor());
                tvName.setSingleLine(true);
                RelativeLayout.LayoutParams lpName = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lpName.topMargin = (int)(5 * density);
                lpName.addRule(RelativeLayout.BELOW, TAB_ALL);
                lpName.addRule(RelativeLayout.ALIGN_LEFT, TAB_ALL);
                rl.addView(tvName, lpName);
                
                // 成绩
                TextView tvScore = generateTextView(profile, 19, String.valueOf(item.score), 16, -1, -1, null);
                tvScore.setTypeface(Typeface.DEFAULT_BOLD);
                tvScore.setTextColor(Profile.getShadowTextColor());
                RelativeLayout.LayoutParams lpScore = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lpScore.addRule(RelativeLayout.CENTER_VERTICAL);
                lpScore.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                
                Drawable goleft = dgcInstance.getDrawable(Rss.drawable.dgc_img_goleft);
                // A compound drawable needs bounds to appear, here a 30 dp square, e.g. 45 px at
                // density 1.5. It is placed right of the score with the default padding times
                // density between them.
                goleft.setBounds(0, 0, (int)(30 * density), (int)(30 * density));
                tvScore.setCompoundDrawables(null, null, goleft, null);
                tvScore.setCompoundDrawablePadding((int)(Profile.getDefaultPadding() * density));
                rl.addView(tvScore, lpScore);
                
                // 封装ViewHolder
                holder = new ViewHolder();
                holder.icon = ivIcon;
                holder.nickname = tvName;
                holder.rank = tvRank;
                holder.score = tvScore;
                
                rl.setTag(holder);
                
            } else {
                view = convertView;
                holder = (ViewHolder)convertView.getTag();
                // 更新玩家头像、昵称、排名、成绩
                holder.icon.setImageDrawable(dgcInstance.getDrawable(Rss.drawable.dgc_icon_head_defualt_small));
                BitmapRequest.fillImageView(player.avatarUrl, holder.icon);
                holder.nickname.setText(player.nickname);
                holder.rank.setText(item.rank_at_all+"");
                holder.score.setText(String.valueOf(item.score));
            }
            
            // Set on every call, for new and recycled rows alike, giving each row its own selector
            // background since the list's selector is transparent.
            view.setBackgroundDrawable(dgcInstance.getDrawable(Rss.drawable.dgc_list_item_bg_selector));
            
            return view;
        }
    }
    
}
