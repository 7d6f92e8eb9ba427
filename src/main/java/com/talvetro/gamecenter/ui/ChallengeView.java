/*
 * Shows one game's challenges inside a Profile screen: a title at the top, a history button pinned
 * to the bottom and a paging list between them. onFinishInit requests the first page and stores
 * the server cursor in mNextCursor, and footer taps call handleMore, which uses that cursor to
 * fetch and append later pages. When the game is the current game, each row offers accept and
 * reject for challenges not yet accepted, or resume and escape for accepted ones. Each action
 * calls a Challenge server method, updates or removes the row, and pushes the returned challenge
 * to every open GameDetailView. Starting a challenge hands it to the DGCDelegate and finishes the
 * Profile, and an update listener registered in onFinishInit removes updated challenges from the
 * list.
 */
package com.talvetro.gamecenter.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.Contender;
import com.talvetro.gamecenter.DGCDelegate;
import com.talvetro.gamecenter.resource.Challenge;
import com.talvetro.gamecenter.resource.Game;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.service.Rss;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.JsonContextWrapper;
import com.talvetro.gc.request.BitmapRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The fields below are shared by the first load, paging, the row actions and the update listener.
 */
final class ChallengeView extends AbstractView
{
    
    /**
     * Set once in the constructor; when false every row hides its action buttons, so challenges
     * can only be viewed.
     */
    private final boolean mIsCurrentGame;
    
    /**
     * Stays null until a page with data, or any later page, arrives. The placeholder adapter made
     * in enrichContent is not stored here, so readers of this field must handle null.
     */
    private ChallengeAdapter mAdapter;
    
    private Game mGame;
    
    /**
     * Set in enrichContent; the callbacks in onFinishInit and handleMore use it without a null
     * check, so they assume the layout has already been built.
     */
    private ChallengeListView mListView;
    
    // -2: nothing loaded yet (request the first page), -1: no further pages
    private int mNextCursor = -2;
    
    /**
     * A single instance, so the object passed to unregister is the same one that was registered.
     */
    private ChallengeUpdateImpl mUpdateImpl = new ChallengeUpdateImpl();
    
    private View.OnClickListener mHistoryListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            // Opens the history screen on top of the same Profile.
            new ChallengeHistoryView(mProfile).bringSelfToFront();
        }
    };
    
    public ChallengeView(Profile profile, Game game)
    {
        super(profile);
        mGame = game;
        // Evaluated only at construction, so a later change of the current game is not reflected
        // in this view.
        mIsCurrentGame = DGCInternal.getInstance().isCurrentGame(mGame);
    }
    
    /**
     * Loads the page after the last one received and appends it; the footer shows loading until
     * the request ends.
     */
    private void handleMore()
    {
        final ChallengeListView clv = mListView;
        clv.setFooterLoading(true);
        // A value of -1 means the server reported no more pages. The spinner is still shown for
        // 200 ms and then cleared, so the tap gives visible feedback without sending a request.
        if(mNextCursor == -1)
        {
            clv.postDelayed(new Runnable()
            {
                
                @Override
                public void run()
                {
                    clv.setFooterLoading(false);
                }
            }, 200);
            return;
        }
        
        // -2 maps to a null cursor, which requests the first page; any other value is sent as
        // text, e.g. 20 becomes "20".
        String nextID = null;
        
        if(mNextCursor != -2)
            nextID = String.valueOf(mNextCursor);
        
        Challenge.listGameChallenges(mGame.id, nextID, null, new Challenge.ListCallback()
        {
            
            @Override
            public void onFail(String errorDescription)
            {
                // Only the spinner is cleared. mNextCursor is unchanged, so the next footer tap
                // asks for the same page again.
                clv.setFooterLoading(false);
            }
            
            public void onSuccess(Challenge.Challenges data)
            {
                clv.setFooterLoading(false);
                // The cursor is stored before the list changes, so the next tap requests the page
                // after this one.
                mNextCursor = data.nextCursor;
                // If the first page was empty, mAdapter is still null, so this response creates
                // the adapter and installs it.
                if(mAdapter != null)
                    mAdapter.appendMore(data.challenges);
                else
                {
                    mAdapter = new ChallengeAdapter(mProfile, data.challenges);
                    mListView.setAdapter(mAdapter);
                }
                
                // Checks the adapter's total count rather than this page's size, so an empty extra
                // page after earlier rows keeps the list visible.
                if(mAdapter.getCount() <= 0)
                {
                    mListView.setNoData();
                    mListView.setNoDataDescription("没有任何战书信息，赶紧下战书");
                }
                else
                    mListView.setDataListNotEmpty();
            }
        });
    }
    
    /**
     * Builds the fixed layout. Ids 1910 and 1911 let the list anchor between the title and the
     * history button.
     */
    @Override
    public void enrichContent(ViewGroup targetRoot)
    {
        RelativeLayout root = (RelativeLayout)targetRoot;
        final Profile ctx = mProfile;
        final float density = Configuration.getDensity(ctx);
        // At a density of 1.5 this gives (int)(7 * 1.5) = 10 pixels.
        final int sidePadding = (int)(7 * density);
        TextView tvMyChallenge = generateTextView(ctx, 1910, "我的战书", 16,
                Gravity.CENTER, Rss.drawable.dgc_bg_subtitle, null);
        tvMyChallenge.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.setMargins(sidePadding, (int)(10 * density), sidePadding, 0);
        root.addView(tvMyChallenge, rlp);
        
        TextView tvHistory = generateTextView(ctx, 1911, "查看挑战历史", 16, Gravity.CENTER,
                Rss.drawable.dgc_btn_long_blue, mHistoryListener);
        tvHistory.setTextColor(Color.WHITE);
        rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.setMargins(sidePadding, 0, sidePadding, 0);
        // Pinning to the bottom keeps the history button visible however long the list grows.
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        root.addView(tvHistory, rlp);
        
        final ChallengeListView listView = new ChallengeListView(ctx);
        mListView = listView;
        // An empty placeholder adapter gives the list an adapter before the first response
        // arrives; it is never kept in mAdapter.
        ChallengeAdapter adapter = new ChallengeAdapter(ctx, new ArrayList<Challenge>());
        listView.setDivider(null);
        // A transparent cache hint and selector let each row's own background selector show the
        // pressed state.
        listView.setCacheColorHint(0);
        listView.setSelector(new ColorDrawable(0));
        listView.setAdapter(adapter);
        rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Placed below the title and above the bottom button; with MATCH_PARENT height the list
        // fills exactly the gap between them.
        rlp.addRule(RelativeLayout.BELOW, 1910);
        rlp.addRule(RelativeLayout.ABOVE, 1911);
        rlp.setMargins(sidePadding, 0, sidePadding, 0);
        root.addView(listView, rlp);
    }
    
    public ChallengeAdapter getAdapter()
    {
        // Returns null before any page with data has arrived.
        return mAdapter;
    }
    
    @Override
    protected void onFinishInit()
    {
        super.onFinishInit();
        // Requests the first page with a null cursor once the view has finished initialising.
        Challenge.listGameChallenges(mGame.id, null, null, new Challenge.ListCallback()
        {
            
            @Override
            public void onFail(String errorDescription)
            {
                // Switches the list to its network-error state. mNextCursor stays -2, so a footer
                // tap would request the first page again.
                mListView.setNetError();
                mListView.setNetErrorDescription("无法获取挑战信息");
            }
            
            @Override
            public void onSuccess(Challenge.Challenges data)
            {
                mNextCursor = data.nextCursor;
                List<Challenge> challenges = data.challenges;
                // On an empty first page the no-data state is shown and mAdapter stays null,
                // leaving the placeholder adapter in place.
                if(challenges.size() <= 0)
                {
                    mListView.setNoData();
                    mListView.setNoDataDescription("没有任何战书信息，赶紧下战书");
                }
                else
                {
                    mListView.setDataListNotEmpty();
                    ChallengeAdapter adapter = new ChallengeAdapter(mProfile, challenges);
                    mAdapter = adapter;
                    mListView.setAdapter(adapter);
                }
                
            }
        });
        // Paired with the unregister call in onRemovedFromWindow; updates arrive only while the
        // view is attached.
        DGCInternal.getInstance().registerChallengeUpdateListener(mUpdateImpl);
    }
    
    @Override
    protected void onRemovedFromWindow()
    {
        super.onRemovedFromWindow();
        DGCInternal.getInstance().unregisterChallengeUpdateListener(mUpdateImpl);
    }
    
    /**
     * Builds one row per challenge and handles taps on each row's two action buttons, which carry
     * the row position in their tag.
     */
    private final class ChallengeAdapter extends DGCBaseAdapter<Challenge> implements
            View.OnClickListener
    {
        
        /**
         * These ids differ from the row layout ids 32 to 36. onClick dispatches on them, and
         * getView swaps them when a row is reused.
         */
        private static final int ID_ACCEPT = 256;
        private static final int ID_REJECT = 257;
        private static final int ID_RESUME = 258, ID_ESCAPE = 259;
        
        public ChallengeAdapter(Profile context, List<Challenge> data)
        {
            super(context, data);
        }
        
        /**
         * Two chained server steps: accept the challenge, then begin it using the accepted id. The
         * loading message is released and replaced between the steps. A failure in either step
         * shows a toast and leaves the row unchanged.
         */
        private void accept(final int pos)
        {
            final Profile ctx = mProfile;
            ctx.setLoading("请求服务器接受该挑战...");
            Challenge target = getObject(pos);
            Challenge.acceptChallenge(target.id, new Challenge.ChallengeCallback()
            {
                
                @Override
                public void onFail(String errorDescription)
                {
                    ctx.releaseLoading();
                    DGCInternal.getInstance().makeToast("接受该挑战失败：%s", errorDescription);
                }
                
                @Override
                public void onSuccess(final Challenge accepted)
                {
                    ctx.releaseLoading();
                    ctx.setLoading("请求服务器开始该挑战...");
                    Challenge.beginChallenge(accepted.id, new Challenge.ChallengeCallback()
                    {
                        
                        @Override
                        public void onFail(String errorDescription)
                        {
                            ctx.releaseLoading();
                            DGCInternal.getInstance().makeToast("开始该挑战失败：%s", errorDescription);
                        }
                        
                        @Override
                        public void onSuccess(Challenge mod)
                        {
                            ctx.releaseLoading();
                            // The row is replaced by the begun challenge before the game is
                            // launched.
                            setObject(pos, mod);
                            // Every open GameDetailView is rebound to the challenge the server
                            // returned, keeping the detail screens in step with this list.
                            for(AbstractView v : ctx.getViewStrategy().getAllViews(
                                    GameDetailView.class))
                            {
                                ((GameDetailView)v).bindNextChallenge(mod);
                            }
                            
                            DGCInternal dgc = DGCInternal.getInstance();
                            DGCDelegate delegate = dgc.getDelegate();
                            // Without a delegate the row is still updated, but no game starts and
                            // the Profile stays open.
                            if(delegate != null)
                            {
                                // The contender carries the challenger's player and score and is
                                // marked finished, so the game receives a completed opponent
                                // result.
                                Contender contender = new Contender();
                                contender.player = mod.contender;
                                contender.score = mod.contenderScore;
                                contender.isFinished = true;
                                
                                HashMap<String, String> context = new JsonContextWrapper()
                                        .toHashMap(mod.context);
                                // The update mode is set to this challenge's id before the
                                // delegate starts the game, and the Profile is closed only after
                                // that handoff.
                                dgc.setUpdateMode(mod.id);
                                delegate.onChallengeStart(
                                        mod.challengemode.identifier, contender, context);
                                mProfile.finish();
                            }
                        }
                    });
                }
            });
        }
        
        /**
         * Shows a confirmation dialog first; nothing is sent to the server unless the positive
         * button is pressed.
         */
        private void escape(final int pos)
        {
            final Profile ctx = mProfile;
            AlertDialog.Builder ad = new AlertDialog.Builder(ctx);
            ad.setTitle("警告");
            ad.setIcon(android.R.drawable.ic_dialog_alert);
            ad.setMessage("逃跑将扣除额外的乐豆，继续？");
            ad.setPositiveButton("逃跑", new DialogInterface.OnClickListener()
            {
                
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // The challenge is looked up when the dialog is confirmed, using the position
                    // captured when the button was tapped.
                    Challenge target = getObject(pos);
                    mProfile.setLoading("逃跑中...");
                    Challenge.escapeChallenge(target.id, new Challenge.ChallengeCallback()
                    {
                        
                        @Override
                        public void onFail(String errorDescription)
                        {
                            // On failure the loading indicator is cleared and the row stays in
                            // place.
                            mProfile.releaseLoading();
                        }
                        
                        @Override
                        public void onSuccess(Challenge mod)
                        {
                            ctx.releaseLoading();
                            // On success the row at the captured position is removed, and the
                            // returned challenge is sent to the detail views.
                            remove(pos);
                            for(AbstractView v : ctx.getViewStrategy().getAllViews(
                                    GameDetailView.class))
                            {
                                ((GameDetailView)v).bindNextChallenge(mod);
                            }
                        }
                    });
                }
            });
            // A null listener on the negative button just dismisses the dialog.
            ad.setNegativeButton("取消", null);
            ad.show();
        }
        
        /**
         * A single server step; on success the row is removed and every open detail view is
         * rebound to the returned challenge.
         */
        private void reject(final int pos)
        {
            final Profile ctx = mProfile;
            ctx.setLoading("请求服务器拒绝该挑战...");
            Challenge target = getObject(pos);
            Challenge.rejectChallenge(target.id, new Challenge.ChallengeCallback()
            {
                
                @Override
                public void onFail(String errorDescription)
                {
                    ctx.releaseLoading();
                    DGCInternal.getInstance().makeToast("拒绝该挑战失败：%s", errorDescription);
                }
                
                @Override
                public void onSuccess(Challenge mod)
                {
                    ctx.releaseLoading();
                    remove(pos);
                    
                    for(AbstractView v : ctx.getViewStrategy().getAllViews(GameDetailView.class))
                    {
                        ((GameDetailView)v).bindNextChallenge(mod);
                    }
                }
            });
        }
        
        /**
         * Begins an already accepted challenge again, with no accept step, and then hands it to
         * the delegate the same way accept does.
         */
        private void resume(final int position)
        {
            final Profile ctx = mProfile;
            ctx.setLoading("请求服务器继续该挑战...");
            Challenge challenge = getObject(position);
            Challenge.beginChallenge(challenge.id, new Challenge.ChallengeCallback()
            {
                
                @Override
                public void onFail(String errorDescription)
                {
                    ctx.releaseLoading();
                    DGCInternal.getInstance().makeToast("不能继续该挑战：%s", errorDescription);
                }
                
                @Override
                public void onSuccess(Challenge mod)
                {
                    ctx.releaseLoading();
                    // A returned chance of 0 means no attempts are left, so the row is removed;
                    // otherwise the row is replaced, e.g. a returned chance of 2 shows the new
                    // count.
                    if(mod.chance == 0)
                        remove(position);
                    else
                        setObject(position, mod);
                    for(AbstractView v : ctx.getViewStrategy().getAllViews(GameDetailView.class))
                    {
                        ((GameDetailView)v).bindNextChallenge(mod);
                    }
                    
                    DGCInternal dgc = DGCInternal.getInstance();
                    DGCDelegate delegate = dgc.getDelegate();
                    // The same delegate handoff as in accept: build the contender, set the update
                    // mode, start the game, then finish the Profile.
                    if(delegate != null)
                    {
                        Contender contender = new Contender();
                        contender.player = mod.contender;
                        contender.score = mod.contenderScore;
                        contender.isFinished = true;
                        
                        HashMap<String, String> context = new JsonContextWrapper()
                                .toHashMap(mod.context);
                        dgc.setUpdateMode(mod.id);
                        delegate.onChallengeStart(mod.challengemode.identifier, contender, context);
                        mProfile.finish();
                    }
                }
            });
        }
        
        /**
         * Builds a new row, or rebinds a reused one. canAccept is true while the challenge is not
         * yet accepted, and it decides which buttons and texts the row shows.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Challenge data = getObject(position);
            ViewHolder holder;
            int chances = data.chance;
            boolean isSelfAccepted = data.isAccepted;
            boolean canAccept = !isSelfAccepted;
            Player player = data.contender;
            DGCInternal dgc = DGCInternal.getInstance();
            // New row path. Ids 32 to 36 exist only so that the RelativeLayout rules below can
            // refer to sibling views.
            if(convertView == null)
            {
                Profile profile = mProfile;
                float dp = Configuration.getDensity(profile);
                RelativeLayout root = new RelativeLayout(profile);
                convertView = root;
                root.setBackgroundDrawable(dgc.getDrawable(Rss.drawable.dgc_list_item_bg_selector));
                root.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                
                ImageView ivHead = new ImageView(profile);
                ivHead.setId(32);
                ivHead.setImageDrawable(dgc
                        .getDrawable(Rss.drawable.dgc_icon_head_defualt_small));
                ivHead.setBackgroundDrawable(dgc
                        .getDrawable(Rss.drawable.dgc_icon_head_nomask_below_3_1_4_6));
                // At a density of 1.5 the padding is Math.round(4.5) = 5 on the left, 6 on the
                // right and 9 at the bottom, with 1 pixel at the top. The 65 dp head size becomes
                // (int)97.5 = 97.
                ivHead.setPadding(Math.round(3 * dp), 1, Math.round(4 * dp), Math.round(6 * dp));
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams((int)(65 * dp),
                        (int)(65 * dp));
                rlp.leftMargin = (int)(12 * dp);
                rlp.topMargin = (int)(12 * dp);
                root.addView(ivHead, rlp);
                // The avatar load starts on top of the default head icon set above.
                BitmapRequest.fillImageView(player.avatarUrl, ivHead);
                
                LinearLayout llInfo = new LinearLayout(profile);
                llInfo.setId(33);
                rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                rlp.addRule(RelativeLayout.RIGHT_OF, 32);
                // Keeps the info column between the head image and the action box.
                rlp.addRule(RelativeLayout.LEFT_OF, 35);
                rlp.leftMargin = (int)(10 * dp);
                rlp.topMargin = (int)(12 * dp);
                root.addView(llInfo, rlp);
                
                TextView tvNick = generateTextView(profile, -1, player.nickname, -1,
                        -1, -1, null);
                llInfo.addView(tvNick, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                TextView tvChallengeScore = generateTextView(profile, 36,
                        "挑战得分:" + String.valueOf(data.contenderScore), -1,
                        -1, -1, null);
                rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // The score sits under the info column and shares its left edge; the stake line
                // and the chance line stack below it in turn.
                rlp.addRule(RelativeLayout.BELOW, 33);
                rlp.addRule(RelativeLayout.ALIGN_LEFT, 33);
                root.addView(tvChallengeScore, rlp);
                
                TextView tvDec = generateTextView(profile, 34, "注码:" + data.stake + "乐豆", -1,
                        -1, -1, null);
                tvDec.setTextColor(Profile.getSecondLineTextColor());
                rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                rlp.addRule(RelativeLayout.ALIGN_LEFT, 33);
                rlp.addRule(RelativeLayout.BELOW, 36);
                rlp.topMargin = (int)(3 * dp);
                root.addView(tvDec, rlp);
                
                LinearLayout llAction = new LinearLayout(profile);
                llAction.setId(35);
                rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                int sideMargin = (int)(10 * dp);
                rlp.setMargins(sideMargin, 0, sideMargin, 0);
                rlp.addRule(RelativeLayout.CENTER_VERTICAL);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                root.addView(llAction, rlp);
                // When the game is not current the action box is GONE, and only the text columns
                // remain.
                llAction.setVisibility(mIsCurrentGame
                        ? View.VISIBLE
                        : View.GONE);
                
                // One view serves as either accept or resume: canAccept picks its id and
                // background. The tag stores the position for onClick.
                TextView tvAccept = generateTextView(profile, !canAccept ? ID_RESUME : ID_ACCEPT,
                        null, -1, -1,
                        !canAccept
                                ? Rss.drawable.dgc_btn_challenge_start
                                : Rss.drawable.dgc_btn_icon_acpchallenge, this);
                tvAccept.setTag(position);
                llAction.addView(tvAccept, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                
                ImageView ivLine = new ImageView(profile);
                ivLine.setImageDrawable(dgc.getDrawable(Rss.drawable.dgc_img_game_line_1px));
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams((int)(2 * dp),
                        LinearLayout.LayoutParams.MATCH_PARENT);
                llp.setMargins((int)(7 * dp), 0, 0, 0);
                llAction.addView(ivLine, llp);
                // Reject and escape use the same background, so only the id tells them apart.
                TextView tvReject = generateTextView(profile, !canAccept ? ID_ESCAPE : ID_REJECT,
                        null, -1, -1, Rss.drawable.dgc_btn_challenge_cancel, this);
                tvReject.setTag(position);
                llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                llp.leftMargin = (int)(5 * dp);
                llAction.addView(tvReject, llp);
                
                StringBuilder sb = new StringBuilder();
                // A count of 0 uses a fixed message. Otherwise the count is placed between two
                // fixed text parts, e.g. 3.
                if(chances == 0)
                    sb.append("没有机会了");
                else
                    sb.append("还有").append(chances).append("次机会");
                TextView tvChance = generateTextView(profile, -1, sb.toString(), -1,
                        -1, -1, null);
                tvChance.setTextColor(0xff224faa);
                tvChance.setShadowLayer(1, 0, 1, 0xfff6f6f6);
                rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                rlp.addRule(RelativeLayout.BELOW, 34);
                rlp.addRule(RelativeLayout.ALIGN_LEFT, 34);
                rlp.addRule(RelativeLayout.ALIGN_RIGHT, 34);
                rlp.topMargin = (int)(3 * dp);
                root.addView(tvChance, rlp);
                // The chance line is shown only for accepted challenges, matching the resume and
                // escape buttons.
                tvChance.setVisibility(canAccept
                        ? View.GONE
                        : View.VISIBLE);
                // The holder is stored in the row's tag, so a reused row can reach its views
                // without searching for them.
                holder = new ViewHolder();
                holder.icon = ivHead;
                holder.nickname = tvNick;
                holder.score = tvChallengeScore;
                holder.desc = tvDec;
                holder.tvAccept = tvAccept;
                holder.tvReject = tvReject;
                holder.tvChance = tvChance;
                holder.actionBox = llAction;
                root.setTag(holder);
            }
            else
            {
                // Reuse path: every field that can differ between challenges is set again, or the
                // row would show the previous challenge's data.
                holder = (ViewHolder)convertView.getTag();
                ImageView ivHead = holder.icon;
                // Resetting to the default icon first keeps the previous row's avatar from showing
                // while the new one loads.
                ivHead.setImageDrawable(dgc.getDrawable(Rss.drawable.dgc_icon_head_defualt_small));
                BitmapRequest.fillImageView(player.avatarUrl, ivHead);
                holder.nickname.setText(player.nickname);
                holder.score.setText("挑战得分:" + data.contenderScore);
                holder.desc.setText("注码:" + data.stake + "乐豆");
                
                holder.tvAccept.setTag(position);
                // The id must be reset as well as the tag, because onClick dispatches on the id.
                // The reject background is not touched because it is the same in both states.
                holder.tvAccept.setId(!canAccept ? ID_RESUME : ID_ACCEPT);
                Drawable dw = dgc.getDrawable(!canAccept
                        ? Rss.drawable.dgc_btn_challenge_start
                        : Rss.drawable.dgc_btn_icon_acpchallenge);
                holder.tvAccept.setBackgroundDrawable(dw);
                
                holder.tvReject.setTag(position);
                holder.tvReject.setId(!canAccept ? ID_ESCAPE : ID_REJECT);
                
                StringBuilder sb = new StringBuilder();
                if(chances == 0)
                    sb.append("没有机会了");
                else
                    sb.append("还有").append(chances).append("次机会");
                holder.tvChance.setText(sb);
                holder.tvChance
                        .setVisibility(canAccept
                                ? View.GONE
                                : View.VISIBLE);
                // Reapplied on reuse, just as on a new row.
                holder.actionBox.setVisibility(mIsCurrentGame
                        ? View.VISIBLE
                        : View.GONE);
            }
            return convertView;
        }
        
        @Override
        protected boolean isUpdatable()
        {
            // Reports true to the isUpdatable hook of DGCBaseAdapter.
            return true;
        }
        
        @Override
        public void onClick(View v)
        {
            // The tag holds the row position set in getView, and the id chooses the action. Ids
            // outside the four cases are ignored.
            int target = (Integer)v.getTag();
            switch(v.getId())
            {
                case ID_ACCEPT:
                {
                    accept(target);
                    break;
                }
                case ID_REJECT:
                {
                    reject(target);
                    break;
                }
                case ID_RESUME:
                {
                    resume(target);
                    break;
                }
                case ID_ESCAPE:
                {
                    escape(target);
                    break;
                }
            }
        }
        
        /**
         * Caches one row's views. It is filled once when the row is built and read on every reuse.
         */
        private final class ViewHolder
        {
            ImageView icon;
            TextView nickname, score, desc;
            TextView tvAccept, tvReject, tvChance;
            LinearLayout actionBox;
        }
    }
    
    /**
     * A footer tap triggers paging; taps on the header and on items do nothing.
     */
    private final class ChallengeListView extends LoadingListView
    {
        
        public ChallengeListView(Context context)
        {
            super(context);
        }
        
        @Override
        public void onFooterClicked()
        {
            // The isLoading check keeps a second page request from starting while one is in
            // progress and the footer still shows loading.
            if(!isLoading())
                handleMore();
        }
        
        @Override
        public void onHeadClicked()
        {
        }
        
        @Override
        public void onItemClicked(int pos)
        {
        }
    }
    
    /**
     * Receives challenge updates from DGCInternal while the view is attached. Update failures are
     * ignored.
     */
    private final class ChallengeUpdateImpl implements DGCInternal.ChallengeUpdateListener
    {
        @Override
        public void onChallengeUpdateFail()
        {
        }
        
        @Override
        public void onChallengeUpdateSucceed(Challenge target)
        {
            // The detail views are rebound first, even when the list has nothing loaded.
            for(AbstractView v : mProfile.getViewStrategy().getAllViews(GameDetailView.class))
            {
                ((GameDetailView)v).bindNextChallenge(target);
            }
            ChallengeAdapter adapter = mAdapter;
            // no challenges have been loaded into a list yet
            if(adapter == null)
                return;
            
            // A linear search by id. The first match is removed and the method returns, e.g. a
            // match at index 2 of 5 leaves 4 rows.
            int size = adapter.getCount();
            for(int i = 0; i < size; i++)
            {
                Challenge challenge = adapter.getObject(i);
                if(challenge.id.equals(target.id))
                {
                    adapter.remove(i);
                    return;
                }
            }
        }
        
    }
    
}
