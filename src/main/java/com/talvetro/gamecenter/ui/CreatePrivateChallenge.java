/*
 * Builds the screen where the current player sets up a private challenge against one target
 * player: a header, a panel with the game and both players, a gallery of desks, a mode chooser and
 * a create button. enrichContent lays out the views, and onFinishInit starts two independent loads
 * that fill the desk adapter and the mode adapter. The shared click listener reads both adapters,
 * mChoosenMode and the gallery selection. Creation checks its inputs, asks the delegate for
 * optional context, calls setCreateMode, then onChallengeStart, and finishes the screen.
 */
package com.talvetro.gamecenter.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.Contender;
import com.talvetro.gamecenter.DGCDelegate;
import com.talvetro.gamecenter.resource.Challenge;
import com.talvetro.gamecenter.resource.ChallengeMode;
import com.talvetro.gamecenter.resource.Game;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.service.Rss;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.JsonContextWrapper;
import com.talvetro.gc.request.BitmapRequest;

import java.util.HashMap;
import java.util.List;

public class CreatePrivateChallenge extends AbstractView {
	
	/**
	 * View ids for this screen's widgets. The RelativeLayout rules anchor widgets to one another
	 * by these ids, and the click listener switches on the last three clickable ones.
	 */
	private static final int ID_CUR_PLAYER_AVATAR = 63;
	private static final int ID_CUR_PLAYER_NAME = 64;
	private static final int ID_TARGET_PLAYER_AVATAR = 62;
	private static final int ID_TARGET_PLAYER_NAME = 61;
	private static final int ID_GAME_ICON = 66;
	private static final int ID_GAME_NAME = 67;
	private static final int ID_CREATE_CHALLENGE = 71;
	private static final int id_desks_gallery = 72;
	private static final int id_choose_mode = 73;   
	private static final int id_choose_mode_icon = 74;   
	private static final int ID_VS_TEXT = 70;
	private static final int ID_DIVIDER = 68;
	/**
	 * The challenged player. Its avatarUrl, nickname and id are read with no null check.
	 */
	private Player mTargetPlayer;
	
	/**
	 * Stays null until ChallengeMode.list succeeds. The click handler treats null as "modes not
	 * loaded yet".
	 */
	private ChallengeModesAdapter mAdapter;
	/**
	 * The mode picked in the chooser. It stays null until a pick is made, and while it is null
	 * creation is refused.
	 */
	private ChallengeMode mChoosenMode;
	/**
	 * Created only when the user opens the chooser before the modes arrive. Once it is non-null,
	 * both list callbacks dismiss it.
	 */
	private ProgressDialog mLoadModesDialog;
	private TextView mTvChooseMode;
	/**
	 * The desk gallery. Its selected position indexes the desk adapter's factor, zone-name and
	 * level arrays.
	 */
	private Gallery mGallery;
	
	/**
	 * Wired only to the choose-mode label, its icon and the create button, so only these three ids
	 * reach the switch.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Profile p = mProfile;
			switch (v.getId()) {
			case id_choose_mode_icon:
			case id_choose_mode:
				// A null adapter means the mode list has not arrived yet. Showing
				// mLoadModesDialog marks that the user is waiting, and the success callback in
				// onFinishInit then opens the chooser.
				if(mAdapter == null){
					mLoadModesDialog = new ProgressDialog(p);
					mLoadModesDialog.setMessage("正在挑战加载模式列表...");
					mLoadModesDialog.show();
					// 列表加载完后的流程见onFinishInit
				}else{
					// The chooser is built once and kept in modeDialog, so later clicks show that
					// same dialog and its adapter again.
					if(modeDialog == null){
						AlertDialog dialog = new AlertDialog.Builder(p).setTitle("选择挑战模式").setAdapter(mAdapter, mChooseListener).show();
						modeDialog = dialog;
					}else{
						modeDialog.show();
					}
				}
				break;
			case ID_CREATE_CHALLENGE:
				// Checks run in order: mode chosen, then a gallery selection, then a loaded desk
				// adapter, and only then the bet range.
				if(mChoosenMode == null){
					DGCInternal.getInstance().makeToast("请选择模式");
					return;
				}
				if (Gallery.INVALID_POSITION == mGallery.getSelectedItemPosition()) {
					DGCInternal.getInstance().makeToast("未选择桌子");
					return;
				} else {
					// The desk adapter is only set by the desk-list success callback. If that load
					// failed, this reports that no desk is chosen.
					if(mGalleryAdapter == null){
						DGCInternal.getInstance().makeToast("未选择桌子");
						return;
					}
					// Factors are held as strings and turned into the bet number here. A factor of
					// "5" gives a bet of 5.
					int bet = Integer.parseInt((String)mGalleryAdapter.getItem(mGallery.getSelectedItemPosition()));
					String zoneName = mGalleryAdapter.getZoneName(mGallery.getSelectedItemPosition());
					int max = mGalleryAdapter.getMaxFactor();
					int min = mGalleryAdapter.getMinFactor();
					// Both bounds are inclusive. With min 1 and max 10, a bet of 10 passes, while
					// a bet of 11 shows the toast with that desk's zone name.
					if (bet > max || bet < min) {
						DGCInternal.getInstance().makeToast("不能进入%s桌，可能是因为乐豆不够或者等级太低", zoneName);
						return;
					}
					// The mode's identifier goes to the delegate callbacks, while its numeric id
					// goes to setCreateMode.
					String modeIdentifier = mChoosenMode.identifier;
					DGCInternal gc = DGCInternal.getInstance();
					DGCDelegate delegate = gc.getDelegate();
					HashMap<String, String> context = null;
					String base64Context = null;
					// The delegate may supply extra data for the new challenge. When it does, the
					// data goes to setCreateMode Base64-encoded and to onChallengeStart as the raw
					// map. With no map, base64Context stays null.
					if(delegate != null) {
						context = delegate.onChallengeCreate(modeIdentifier);
						if(context != null){
							base64Context = new JsonContextWrapper().encodeToBase64(context);
						}
					}
					// With no delegate nothing is started and the screen stays open.
					if(delegate != null) {
						Contender contender = new Contender();
						contender.player = mTargetPlayer;
						
						// The create mode is set before the delegate is told the challenge starts,
						// and then the hosting screen is closed.
						gc.setCreateMode(mChoosenMode.id, bet, "ps", mTargetPlayer.id, base64Context);
						delegate.onChallengeStart(modeIdentifier, contender, context);
						mProfile.finish();
					}
				}
				break;
			}
		}
	};
	
	/**
	 * Maps the tapped row back to its ChallengeMode, stores it for the create step and shows its
	 * title in place of the choose-mode label.
	 */
	private DialogInterface.OnClickListener mChooseListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			mChoosenMode = mAdapter.getObject(which);
			mTvChooseMode.setText(mChoosenMode.title);
		}
	};
	/**
	 * The mode chooser, once built. Either the click handler or the mode-list success callback
	 * creates it, whichever runs first.
	 */
	private AlertDialog modeDialog;
	
	public CreatePrivateChallenge(Profile context, Player targetPlayer) {
		super(context);
		this.mTargetPlayer = targetPlayer;
	}
	
	
	/**
	 * Builds the top panel in a RelativeLayout: the game logo and name, a divider below them, the
	 * current player on the left, VS in the centre and the target player on the right. Each size
	 * is a dp value times density, cast to int, so it truncates. At density 1.5, 7dp gives 10.5,
	 * stored as 10 px.
	 */
	private void addChallengePanel(ViewGroup base){
		Profile cont = mProfile;
		float density = Configuration.getDensity(cont);
		DGCInternal gc = DGCInternal.getInstance();
		Player curUser = gc.getCurrentPlayer();
		// The current game supplies the logo URL and the name shown in the first row.
		Game g = gc.getCurrentGame();
		RelativeLayout challengePanel = new RelativeLayout(cont);
		challengePanel.setGravity(Gravity.CENTER_HORIZONTAL);
		
		LinearLayout.LayoutParams challengePanelParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int marginHorizontal = (int) (7 * density);
		challengePanelParams.setMargins(marginHorizontal, 0, marginHorizontal, 0);
		challengePanel.setBackgroundDrawable(gc.getDrawable(Rss.drawable.dgc_bg_tablist));
		challengePanel.setPadding(0, 0, 0, (int) (20 * density));
		
		base.addView(challengePanel, challengePanelParams);
		
		/*
		 * 第一个模块：显示程序名称和logo
		 */
		ImageView gameLogo = new ImageView(cont);
		gameLogo.setId(ID_GAME_ICON);
    	gameLogo.setImageDrawable(gc.getDrawable(Rss.drawable.dgc_icon_game_default_small));
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (58 * density), (int) (58 * density));
    	params.setMargins((int) (20 * density), (int) (10 * density), 0, 0);
    	challengePanel.addView(gameLogo, params);
    	
    	// The default icon set just above shows until BitmapRequest fills the view from the game's
    	// icon URL.
    	BitmapRequest.fillImageView(g.icon_url, gameLogo);
    	
    	TextView name = generateTextView(cont, ID_GAME_NAME, g.name, -1, -1, -1, null);
    	name.setTextColor(0xff000000);
    	params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	params.setMargins((int) (20 * density), (int) (10 * density), 0, 0);
    	params.addRule(RelativeLayout.RIGHT_OF, ID_GAME_ICON);
    	// The game name sits right of the logo and shares its baseline.
    	params.addRule(RelativeLayout.ALIGN_BASELINE, ID_GAME_ICON);
    	challengePanel.addView(name, params);
    	
    	ImageView sep = new ImageView(cont);
    	sep.setId(ID_DIVIDER);
		Drawable line = gc.getDrawable(Rss.drawable.dgc_img_coin_line_1px);
		sep.setImageDrawable(line);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins((int) (20 * density), (int) (20 * density), (int) (20 * density), 0);
		// The divider sits below the logo. Both player blocks and the VS text are placed BELOW
		// ID_DIVIDER, so they all start under it.
		params.addRule(RelativeLayout.BELOW, ID_GAME_ICON);
		challengePanel.addView(sep, params);
		
		/*
		 * 第二个模块：显示当前用户信息
		 */
		LinearLayout leftPlayer = new LinearLayout(cont);
		leftPlayer.setBackgroundDrawable(gc.getDrawable(Rss.drawable.dgc_bg_user_01));
		leftPlayer.setId(ID_CUR_PLAYER_AVATAR);
		leftPlayer.setOrientation(LinearLayout.VERTICAL);
		leftPlayer.setGravity(Gravity.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams playerParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		playerParam.addRule(RelativeLayout.BELOW, ID_DIVIDER);
		// The 60dp left margin mirrors the 60dp right margin of the right-hand block.
		playerParam.setMargins((int)(60 * density), (int)(20 * density), 0, 0);
		challengePanel.addView(leftPlayer, playerParam);
		
		ImageView curUserHead = new ImageView(cont);
		curUserHead.setImageDrawable(gc.getDrawable(Rss.drawable.dgc_icon_head_defualt_small));
		curUserHead.setBackgroundDrawable(gc.getDrawable(Rss.drawable.dgc_icon_head_nomask_below_3_1_4_6));
		curUserHead.setPadding(Math.round(3 * density), 1, Math.round(4 * density), Math.round(6 * density));
		LinearLayout.LayoutParams playerImageParam = new LinearLayout.LayoutParams(
				(int) (65 * density), (int) (65 * density));
		leftPlayer.addView(curUserHead, playerImageParam);
		// This margin is set after addView, but it still applies because the view keeps this same
		// params object until layout.
		playerImageParam.topMargin = (int) (15 * density);
		BitmapRequest.fillImageView(curUser.avatarUrl, curUserHead);
		
		TextView curUserName = generateTextView(cont, ID_CUR_PLAYER_NAME, 
				curUser.nickname, -1, -1, -1, null);
		// Long nicknames are held to one line of at most 90dp and cut with an ellipsis at the end.
		curUserName.setMaxWidth((int) (90 * density));
		curUserName.setSingleLine(true);
		curUserName.setEllipsize(TextUtils.TruncateAt.END);
		curUserName.setTextColor(0xff000000);
		LinearLayout.LayoutParams playerNameParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		playerNameParams.topMargin = (int) (10 * density);
		leftPlayer.addView(curUserName, playerNameParams);
		
		
		/*
		 *  两个模块中间的VS
		 */
		TextView vsText = generateTextView(cont, ID_VS_TEXT, "", 16, Gravity.CENTER, Rss.drawable.dgc_img_vs_01, null);
		vsText.setTextColor(0xff000000);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The VS text is centred across the panel, 45dp below the divider, between the two player
		// blocks.
		params.addRule(RelativeLayout.BELOW, ID_DIVIDER);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.setMargins(0, (int) (45 * density), 0, 0);
		challengePanel.addView(vsText, params);
		
		/*
		 * 第三个模块：显示要挑战的用户的信息
		 */
		LinearLayout rightPlayer = new LinearLayout(cont);
		rightPlayer.setBackgroundDrawable(gc.getDrawable(Rss.drawable.dgc_bg_user_02));
		rightPlayer.setId(ID_TARGET_PLAYER_AVATAR);
		rightPlayer.setOrientation(LinearLayout.VERTICAL);
		rightPlayer.setGravity(Gravity.CENTER_HORIZONTAL);
		playerParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		playerParam.addRule(RelativeLayout.BELOW, ID_DIVIDER);
		// The target block is pinned to the panel's right edge, so the two blocks stay symmetric
		// whatever the panel width.
		playerParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		playerParam.setMargins(0, (int)(20 * density), (int)(60 * density), 0);
		challengePanel.addView(rightPlayer, playerParam);
		// The curUserHead and curUserName locals are reused here for the target player's avatar
		// and name.
		curUserHead = new ImageView(cont);
		curUserHead.setImageDrawable(gc.getDrawable(Rss.drawable.dgc_icon_head_defualt_small));
		curUserHead.setBackgroundDrawable(gc.getDrawable(Rss.drawable.dgc_icon_head_nomask_below_3_1_4_6));
		curUserHead.setPadding(Math.round(3 * density), 1, Math.round(4 * density), Math.round(6 * density));
		BitmapRequest.fillImageView(mTargetPlayer.avatarUrl, curUserHead);
		playerImageParam = new LinearLayout.LayoutParams(
				(int) (65 * density), (int) (65 * density));
		playerImageParam.topMargin = (int) (15 * density);
		rightPlayer.addView(curUserHead, playerImageParam);
		
		curUserName = generateTextView(cont, ID_TARGET_PLAYER_NAME, 
				mTargetPlayer.nickname, -1, -1, -1, null);
		curUserName.setSingleLine(true);
		curUserName.setTextColor(0xff000000);
		curUserName.setMaxWidth((int) (90 * density));
		curUserName.setEllipsize(TextUtils.TruncateAt.END);
		playerNameParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		playerNameParams.topMargin = (int) (10 * density);
		rightPlayer.addView(curUserName, playerNameParams);
	}
	
	/**
	 * Stays null until listAvailableFactors succeeds. The create click treats null as "no desk".
	 */
	DeskGalleryAdapter mGalleryAdapter;
	
	/**
	 * Builds the bottom panel: the desk gallery with two header images laid around it, the
	 * choose-mode label below it, and a pop-up icon beside the label.
	 */
	private void addDesksPanel(ViewGroup base){
		Profile cont = mProfile;
		float density = Configuration.getDensity(cont);
		DGCInternal gc = DGCInternal.getInstance();
		int marginHorizontal = (int) (7 * density);
		RelativeLayout challengeDeskPanel = new RelativeLayout(cont);
		challengeDeskPanel.setBackgroundDrawable(gc.getDrawable(Rss.drawable.dgc_bg_tablist_bottom));
		challengeDeskPanel.setPadding(0, 0, 0, (int) (40 * density));
		LinearLayout.LayoutParams challengeDeskPanelParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		challengeDeskPanelParams.setMargins(marginHorizontal, 0, marginHorizontal, 0);
		base.addView(challengeDeskPanel, challengeDeskPanelParams);
		
		Gallery desks = new Gallery(cont);
		// Kept in a field because the desk-list callback sets its adapter and the create click
		// reads its selection.
		mGallery = desks;
		desks.setId(id_desks_gallery);
		desks.setBackgroundDrawable(gc.getDrawable(Rss.drawable.dgc_img_payment_cover));
		desks.setGravity(Gravity.TOP);
		desks.setSpacing((int) (20 * density));
		// Desks other than the selected one are drawn at half opacity.
		desks.setUnselectedAlpha(0.5f);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins((int) (4 * density), 0, (int) (4 * density), 0);
		challengeDeskPanel.addView(desks, params);
		
		ImageView deskHeader = new ImageView(cont);
		deskHeader.setImageDrawable(gc.getDrawable(Rss.drawable.dgc_img_chalenge1));
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// This image is added after the gallery and aligned to its top-left corner, so it is drawn
		// over the gallery.
		params.addRule(RelativeLayout.ALIGN_LEFT, id_desks_gallery);
		params.addRule(RelativeLayout.ALIGN_TOP, id_desks_gallery);
		challengeDeskPanel.addView(deskHeader, params);
		
		ImageView deskHeader2 = new ImageView(cont);
		deskHeader2.setImageDrawable(gc.getDrawable(Rss.drawable.dgc_img_chalenge2));
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_LEFT, id_desks_gallery);
		params.addRule(RelativeLayout.BELOW, id_desks_gallery);
		challengeDeskPanel.addView(deskHeader2, params);
		
		// Kept in a field so the chooser listener can replace the label with the chosen mode's
		// title.
		mTvChooseMode = new TextView(cont);
		TextView selectModeText = mTvChooseMode;
		selectModeText.setId(id_choose_mode);
		selectModeText.setText("选择模式");
		selectModeText.setTextColor(0xff000000);
		selectModeText.setTextSize(18);
		selectModeText.setOnClickListener(mClickListener);
		RelativeLayout.LayoutParams selectModeTextParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		selectModeTextParams.addRule(RelativeLayout.BELOW, id_desks_gallery);
		selectModeTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		selectModeTextParams.topMargin = (int) (20 * density);
		challengeDeskPanel.addView(selectModeText, selectModeTextParams);
		
		ImageView selectModeIcon = new ImageView(cont);
		selectModeIcon.setId(id_choose_mode_icon);
		selectModeIcon.setOnClickListener(mClickListener);
		selectModeIcon.setImageDrawable(gc.getDrawable(Rss.drawable.dgc_img_popup_icon));
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The icon sits right of the label, bottom-aligned with it, and is also clickable to open
		// the chooser.
		params.addRule(RelativeLayout.RIGHT_OF, id_choose_mode);
		params.addRule(RelativeLayout.ALIGN_BOTTOM, id_choose_mode);
		params.leftMargin = (int) (20 * density);
		challengeDeskPanel.addView(selectModeIcon, params);
	}
	
	/**
	 * Stacks the header, challenge panel, separator, desks panel and create button vertically,
	 * then adds the stack to the container. The container is cast to ScrollView, which matches the
	 * one returnParent creates; any other container type would throw ClassCastException.
	 */
	@Override
	public void enrichContent(ViewGroup contentContainer) {
		Profile cont = mProfile;
		float density = Configuration.getDensity(cont);
		
		LinearLayout newContent = new LinearLayout(cont);
		newContent.setOrientation(LinearLayout.VERTICAL);

		int marginHorizontal = (int) (7 * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(marginHorizontal, (int)(10 * density), marginHorizontal, 0);
		
		Profile.addHeadView(cont, newContent, params, "挑战", -1);
		
		addChallengePanel(newContent);
		
		/*
		 * 中间分隔符
		 */
		ImageView separater = new ImageView(cont);
		separater.setId(ID_DIVIDER);
		Drawable separatorDrawable = DGCInternal.getInstance().getDrawable(Rss.drawable.dgc_img_coin_line_1px);
		separater.setBackgroundDrawable(separatorDrawable);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The extra 4 is raw pixels, not dp. At density 2.0 the side margins become 14 + 4 = 18
		// px.
		params.setMargins(marginHorizontal + 4, 0, marginHorizontal + 4, 0);
		newContent.addView(separater, params);
		
		addDesksPanel(newContent);
		
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(marginHorizontal, (int) (15 * density), marginHorizontal, 0);
		// The create button uses the shared listener, so its clicks reach the ID_CREATE_CHALLENGE
		// case.
		TextView view = generateTextView(cont, ID_CREATE_CHALLENGE, "建立挑战", -1, Gravity.CENTER, Rss.drawable.dgc_btn_editpsw, mClickListener);
		newContent.addView(view, params);
		
		ScrollView sl = (ScrollView) contentContainer;
		sl.addView(newContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * Loads desks and modes as two independent requests. If the desks fail, a toast is shown. If
	 * the modes fail, only a user already waiting for them is told, and mAdapter stays null, so a
	 * mode click keeps taking the waiting path.
	 */
	@Override
	protected void onFinishInit() {
		super.onFinishInit();
		Challenge.listAvailableFactors(new Challenge.ListFactorsCB() {
			@Override
			public void onSuccess(Challenge.ChallengeFactor factors) {
				// The adapter is stored in the field before the gallery gets it, so the create
				// click can read the same factors the gallery shows.
				DeskGalleryAdapter adapter = new DeskGalleryAdapter(mProfile, factors);
				CreatePrivateChallenge.this.mGalleryAdapter = adapter;
				mGallery.setAdapter(adapter);
			}
			@Override
			public void onFail(String message) {
				DGCInternal.getInstance().makeToast("读取桌子失败");
			}
		});

		// Modes are requested for the current game's id.
		ChallengeMode.list(DGCInternal.getInstance().getCurrentGame().id, new ChallengeMode.ListModesCallback() {
			@Override
			public void onSuccess(List<ChallengeMode> modes) {
				Profile cont = mProfile;
				ChallengeModesAdapter adapter = new ChallengeModesAdapter(cont, modes);
				// The adapter is stored before the waiting check, so any later click takes the
				// cached-chooser path.
				CreatePrivateChallenge.this.mAdapter = adapter;
				// 用户已在等待模式列表时，关闭进度对话框并弹出模式选择
				if (mLoadModesDialog != null) {
					mLoadModesDialog.dismiss();
					AlertDialog dialog = new AlertDialog.Builder(cont).setTitle("选择挑战模式").setAdapter(adapter, mChooseListener).show();
					modeDialog = dialog;
				}
			}
			
			@Override
			public void onFail(String message) {
				// A user waiting for the list is told it failed.
				if (mLoadModesDialog != null) {
					mLoadModesDialog.dismiss();
					DGCInternal.getInstance().makeToast("读取模式失败");
				}
			}
		});
	}
	
	@Override
	public ViewGroup returnParent(Profile profile) {
		// Supplies the ScrollView that enrichContent casts its container to.
		return new ScrollView(profile);
	}
	
	/**
	 * Caches a desk cell's three child views, so a recycled cell can be refilled without looking
	 * them up again.
	 */
	private static final class DeskViewHolder {
		TextView desc;
		TextView factor;
		ImageView table;
	}
	
	/**
	 * Shows one desk per factor string. The constructor copies base, the min and max bounds, and
	 * the zone-name and level arrays, which line up with factors by position.
	 */
	private static final class DeskGalleryAdapter extends BaseAdapter {
		protected int base;
		protected String[] factors;
		protected String[] zoneNames;
		protected String[] zoneLevels;
		protected Profile mProfile;
		int max;
		int min;

		public DeskGalleryAdapter(Profile cont, Challenge.ChallengeFactor factor) {
			super();
			factors = factor.factors;
			this.base = factor.base;
			mProfile = cont;
			max = factor.max_factor;
			min = factor.min_factor;
			zoneNames = factor.zone_names;
			zoneLevels = factor.zone_levels;
		}
		
		@Override
		public int getCount() {
			// With no factor array the gallery shows no desks.
			return factors == null ? 0: factors.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the factor string itself. Both getView and the create click cast it and
			// parse it.
			return factors == null ? null: factors[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A desk whose factor lies outside [min, max] gets the gray table image and shows the
		 * required level instead of the cost.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String factor = (String)getItem(position);
			DGCInternal gc = DGCInternal.getInstance();
			// A missing name or level becomes "". With 3 factors and 2 names, position 2 shows
			// only the suffix.
			String name = zoneNames.length > position ? zoneNames[position] : "";
			String level = zoneLevels.length > position ? zoneLevels[position] : "";
			int betCur = Integer.parseInt(factor);
			// A new cell is built only when no recycled view is given. Otherwise the holder path
			// below refills it using the same range rule.
			if (null == convertView) {
				Profile context = mProfile;
				float density = Configuration.getDensity(context);
				RelativeLayout deskLayout = new RelativeLayout(context);
				convertView = deskLayout;
				ImageView factorHeader = new ImageView(context);
				// Ids 1 and 2 only need to be unique within this cell. The cost text is placed
				// BELOW id 1, the table image.
				factorHeader.setId(1);
				factorHeader.setImageDrawable(
						betCur < min || betCur > max ? gc.getDrawable(Rss.drawable.dgc_img_challenge_table07_gray):
							gc.getDrawable(Rss.drawable.dgc_img_challenge_table07));
				RelativeLayout.LayoutParams factorParams = new RelativeLayout.LayoutParams(
						(int) (170 * density), RelativeLayout.LayoutParams.WRAP_CONTENT);
				factorParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				deskLayout.addView(factorHeader, factorParams);
				
				TextView factorText = new TextView(context);
				factorText.setId(2);
				factorText.setText(name + "桌");
				factorText.setTextColor(0xffffffff);
				factorText.setMaxLines(3);
				factorText.setGravity(Gravity.CENTER_HORIZONTAL);
				factorParams = new RelativeLayout.LayoutParams((int)(139 * density),
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				factorParams.topMargin = (int) (10 * density);
				factorParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				deskLayout.addView(factorText, factorParams);
				
				TextView costText = new TextView(context);
				costText.setTextSize(12);
				costText.setGravity(Gravity.CENTER_HORIZONTAL);
				// The cost is the factor times base. For factor "3" and base 100 the label shows
				// 300.
				String text = betCur < min || betCur > max ? ("需要等级" + level):
					("最低花费乐豆\n" + Integer.parseInt(factor) * base + "乐豆");
				costText.setText(text);
				costText.setTextColor(0xff000000);
				costText.setTypeface(Typeface.DEFAULT_BOLD);
				costText.setWidth((int) (130 * density));
				factorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				factorParams.addRule(RelativeLayout.BELOW, 1);
				factorParams.setMargins(0, (int) (4 * density), 0, 0);
				factorParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				deskLayout.addView(costText, factorParams);
				DeskViewHolder vh = new DeskViewHolder();
				vh.desc = costText;
				vh.factor = factorText;
				vh.table = factorHeader;
				deskLayout.setTag(vh);
				// Each desk is a fixed 170dp wide.
				deskLayout.setLayoutParams(new Gallery.LayoutParams((int) (170 * density), Gallery.LayoutParams.WRAP_CONTENT));
			} else {
				// A recycled cell has all three views reset, because it may have shown a desk on
				// the other side of the range.
				DeskViewHolder vh = (DeskViewHolder) convertView.getTag();
				vh.desc.setText(betCur < min || betCur > max ? ("需要等级" + level):
					("最低花费乐豆\n" + Integer.parseInt(factor) * base + "乐豆"));
				vh.factor.setText(name + "桌");
				vh.table.setImageDrawable(betCur > max || betCur < min ? gc.getDrawable(Rss.drawable.dgc_img_challenge_table07_gray) :
					gc.getDrawable(Rss.drawable.dgc_img_challenge_table07));
			}
			return convertView;
		}

		/**
		 * Uses the same fallback as getView. Its result fills the out-of-range toast in the create
		 * click.
		 */
		public String getZoneName(int position) {
			return zoneNames.length > position ? zoneNames[position] : "";
		}

		/**
		 * Upper inclusive bound on a desk's factor. The create click and getView both compare bets
		 * against it.
		 */
		public int getMaxFactor() {
			return max;
		}

		/**
		 * Lower inclusive bound, used with the upper bound in both range checks.
		 */
		public int getMinFactor() {
			return min;
		}

	}
}
