/*
 * Shows a player's game history as a paged list under a title bar. The first page is requested
 * when initialisation finishes and replaces the empty placeholder adapter set while the layout is
 * built. Each footer tap then asks for the page after mNextCursor and appends it to the same
 * adapter. Both load paths write the shared mNextCursor and mAdapter fields, and item taps read
 * mAdapter to open the chosen game's detail view. Rows are built in code and reused through a
 * ViewHolder kept as each row's tag.
 */
package com.talvetro.gamecenter.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.resource.Game;
import com.talvetro.gamecenter.resource.PlayRecord;
import com.talvetro.gamecenter.resource.PlayRecord.PlayRecords;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.service.Rss;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.request.BitmapRequest;

import java.util.ArrayList;
import java.util.List;

public final class PlayRecordsListView extends AbstractView {
	
	private PRListView mRecordList;
	private PlayRecordsAdapter mAdapter;
	// -2: nothing loaded yet, -1: no more pages
	private int mNextCursor = -2;
	private Player mPlayer;
	
	public PlayRecordsListView(Profile profile, Player player) {
		super(profile);
		mPlayer = player;
	}

	@Override
	protected void onFinishInit() {
		super.onFinishInit();
		
		// Requests the first page with the two-argument form, which takes no cursor. Both
		// callbacks use mRecordList, so they depend on enrichContent having created it before the
		// response arrives.
		PlayRecords.listPlayRecords(mPlayer.id, new PlayRecords.ListCallback() {
			
			@Override
			public void onSuccess(PlayRecords result) {
				// The cursor is stored before the empty check so a later footer tap continues
				// after this page, or makes no request when the value is -1.
				mNextCursor = result.next_cursor;
				List<PlayRecord> playRecords = result.playRecords;
				if (playRecords.size() <= 0) {
					mRecordList.setNoData();
					mRecordList.setNoDataDescription(mPlayer.nickname + "还没有玩过任何游戏");
				} else {
					mRecordList.setDataListNotEmpty();
					// The new adapter replaces the empty placeholder, and footer loads append to
					// this same instance.
					mAdapter = new PlayRecordsAdapter(mProfile, playRecords);
					mRecordList.setAdapter(mAdapter);
				}
			}
			
			@Override
			public void onFail(String reason) {
				// The cursor stays at -2 here, so a later footer tap asks for the first page
				// again.
				mRecordList.setNetError();
				mRecordList.setNetErrorDescription("无法获取" + mPlayer.nickname + "的游戏信息");
			}
		});
	}

	@Override
	public void enrichContent(ViewGroup content) {
		float density = Configuration.getDensity(mProfile);
		RelativeLayout container = (RelativeLayout)content;
		// Margins are given in dp and scaled by screen density, so 7 dp at density 2.0 gives 14
		// px.
		int defaultMargin = (int)(7 * density);
		
		TextView title = AbstractView.generateTextView(mProfile, 16, mPlayer.nickname + "的游戏", 16, Gravity.CENTER, Rss.drawable.dgc_bg_subtitle, null);
		title.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		titleParams.setMargins(defaultMargin, (int)(10 * density), defaultMargin, 0);
		container.addView(title, titleParams);
		
		mRecordList = new PRListView(mProfile);
		mRecordList.setDivider(null);
		mRecordList.setCacheColorHint(0);
		mRecordList.setSelector(new ColorDrawable(0));
		// This empty placeholder gives the list an adapter before the first page arrives; mAdapter
		// stays null until then.
		mRecordList.setAdapter(new PlayRecordsAdapter(mProfile, new ArrayList<PlayRecord>()));
		RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Anchors the list below the view with id 16, the same value passed to generateTextView
		// for the title.
		listParams.addRule(RelativeLayout.BELOW, 16);
		listParams.setMargins(defaultMargin, 0, defaultMargin, 0);
		container.addView(mRecordList, listParams);
	}
	
	private final class PRListView extends LoadingListView {

		public PRListView(Context context) {
			super(context);
		}

		@Override
		public void onHeadClicked() {
		}

		@Override
		public void onFooterClicked() {
			// Taps are ignored while a load is running, so the same page is not requested twice.
			if (!this.isLoading()) {
				final PRListView prlv = PlayRecordsListView.this.mRecordList;
				prlv.setFooterLoading(true);
				// When the cursor is -1 no pages remain, so the spinner shows briefly and is
				// cleared after 200 ms without any request.
				if (-1 == PlayRecordsListView.this.mNextCursor) {
					prlv.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							prlv.setFooterLoading(false);
						}
					}, 200);
				} else {
					// A cursor of -2 becomes null, which asks for the first page; any other value
					// is sent as text, so 20 becomes "20".
					String currentCursor = (-2 == PlayRecordsListView.this.mNextCursor) ? null : String.valueOf(PlayRecordsListView.this.mNextCursor);
					PlayRecords.listPlayRecords(mPlayer.id, currentCursor, null, new PlayRecords.ListCallback() {
						
						@Override
						public void onSuccess(PlayRecords result) {
							prlv.setFooterLoading(false);
							mNextCursor = result.next_cursor;
							List<PlayRecord> pageList = result.playRecords;
							// mAdapter is still null if the first-page request failed or has not
							// finished, so this page becomes a new adapter.
							if (mAdapter != null) {
								mAdapter.appendMore(pageList);
							} else {
								mAdapter = new PlayRecordsAdapter(mProfile, pageList);
								mRecordList.setAdapter(mAdapter);
							}
							// The empty state is judged on the total count, so an empty later page
							// does not hide rows already shown.
							if (mAdapter.getCount() <= 0) {
								mRecordList.setNoData();
								mRecordList.setNoDataDescription(mPlayer.nickname + "还没有玩过任何游戏");
							} else {
								mRecordList.setDataListNotEmpty();
							}
						}
						
						@Override
						public void onFail(String reason) {
							// The cursor is unchanged on failure, so the next tap requests the
							// same page again.
							prlv.setFooterLoading(false);
						}
					});
				}
			}
		}

		@Override
		public void onItemClicked(int position) {
			PlayRecord pr = PlayRecordsListView.this.mAdapter.getObject(position);
			GameDetailView gdv = new GameDetailView(PlayRecordsListView.this.mProfile, pr.game);
			gdv.bringSelfToFront();
		}
	}
	
	private final class PlayRecordsAdapter extends DGCBaseAdapter<PlayRecord> {

		public PlayRecordsAdapter(Profile profile, List<PlayRecord> list) {
			super(profile, list);
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			ViewHolder holder;
			Profile profile = this.mProfile;
			PlayRecord pr = this.getObject(position);
			Game game = pr.game;
			DGCInternal internal = DGCInternal.getInstance();
			// On first use the row is built in code: an icon with id 1, the name with id 2, the
			// brand to the right of the icon and below id 2, and an arrow at the right edge.
			if (contentView == null) {
				float density = Configuration.getDensity(profile);
				RelativeLayout root = new RelativeLayout(profile);
	                        contentView = root;
				
	                        ImageView ivIcon = new ImageView(profile);
	                        ivIcon.setId(1);
        	                ivIcon.setImageDrawable(internal.getDrawable(Rss.drawable.dgc_icon_game_default_small));
                	        RelativeLayout.LayoutParams paramsIcon = new RelativeLayout.LayoutParams((int)(58 * density), (int)(58 * density));
                        	paramsIcon.topMargin = (int)(12 * density);
	                        paramsIcon.leftMargin = (int)(12 * density);
        	                root.addView(ivIcon, paramsIcon);
                	        
                        	// The default icon set just above stays visible until this request
                        	// fills in the real one.
                        	BitmapRequest.fillImageView(game.icon_url, ivIcon);
	                        
	                        TextView name = AbstractView.generateTextView(profile, 2, game.name, Profile.getDefaultTextSize(), -1, -1, null);
        	                name.setTextColor(0xff0e77dc);
                	        RelativeLayout.LayoutParams paramsName = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        	paramsName.addRule(RelativeLayout.RIGHT_OF, ivIcon.getId());
	                        paramsName.leftMargin = (int)(10 * density);
        	                paramsName.topMargin = (int)(10 * density);
                	        root.addView(name, paramsName);
                        
	                        TextView company = AbstractView.generateTextView(profile, 3, game.brand, Profile.getDefaultTextSize() - Profile.getDefaultTextSizeGradient(), -1, -1, null);
        	                company.setTextColor(0xff909090);
                	        RelativeLayout.LayoutParams paramsCmp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        	paramsCmp.addRule(RelativeLayout.RIGHT_OF, ivIcon.getId());
	                        // 2 is the value passed to generateTextView for the name view, so the
	                        // brand sits under the name.
	                        paramsCmp.addRule(RelativeLayout.BELOW, 2);
        	                paramsCmp.leftMargin = (int)(10 * density);
                	        paramsCmp.topMargin = (int)(5 * density);
                        	root.addView(company, paramsCmp);
                        
	                        ImageView imgGoleft = new ImageView(profile);                
        	                imgGoleft.setImageDrawable(internal.getDrawable(Rss.drawable.dgc_img_goleft));
                        	RelativeLayout.LayoutParams paramsGoleft = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	                        paramsGoleft.addRule(RelativeLayout.CENTER_VERTICAL);
        	                paramsGoleft.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                	        root.addView(imgGoleft, paramsGoleft);
                        
	                        holder = new ViewHolder();
        	                holder.icon = ivIcon;
                	        holder.gameName = name;
                        	holder.companyName = company;
	                        root.setTag(holder);
                                
				// List rows take AbsListView.LayoutParams; the row fills the list's width and its
				// height follows its content.
				root.setBackgroundDrawable(internal.getDrawable(Rss.drawable.dgc_list_item_bg_selector));
				root.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                        } else {
                        	// Recycled rows keep their views, so only the texts and icon are
                        	// rebound. The icon is reset to the default first so the previous
                        	// game's image does not show while the new one loads.
                        	holder = (ViewHolder)contentView.getTag();
                                holder.gameName.setText(game.name);
                                holder.companyName.setText(game.brand);
                                ImageView ivIcon = holder.icon;                
                                ivIcon.setImageDrawable(internal.getDrawable(Rss.drawable.dgc_icon_game_default_small));
                                BitmapRequest.fillImageView(game.icon_url, ivIcon);
                        }

			return contentView;
		}

		@Override
		protected boolean isUpdatable() {
			return true;
		}
	}
	
	/**
	 * Caches a row's three changing views. It is stored as the row's tag so that recycling skips
	 * the layout build.
	 */
	private final static class ViewHolder {
		ImageView icon;
    	        TextView gameName;
        	TextView companyName;
	}
}
