/*
 * Builds and recycles one list row per Activities entry, showing the player's avatar, nickname,
 * source game, content and elapsed time, plus a trailing arrow image. A new row is a
 * RelativeLayout whose children get ids 1 to 6 so that their layout rules can refer to each other.
 * Sizes are pixel values scaled by the screen density. The children are kept in a ViewHolder
 * stored as the row's tag, and a recycled row only has its texts and avatar rebound.
 */
package com.talvetro.gamecenter.ui;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.resource.Activities;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.service.Rss;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.DGCUtils;
import com.talvetro.gc.request.BitmapRequest;

import java.util.List;

final class ActivitiesAdapter extends DGCBaseAdapter<Activities> {
	public ActivitiesAdapter(Profile profile, List<Activities> data) {
		super(profile, data);
	}

	static final class ViewHolder {
		TextView content;
		ImageView icon;
		TextView nickname;
		int position;
		TextView source;
		TextView time;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Activities activities = getObject(position);
		Player player = activities.player;
		String contentStr = activities.content;
		DGCInternal dgc = DGCInternal.getInstance();
		Activities.SourceGame sourceGame = activities.sourceGame;
		// A missing source game shows a fixed fallback name instead of failing on a null
		// dereference.
		String sourceName = sourceGame ==null? "未知" : sourceGame.name;
		String sourceStr = "来源：" + sourceName;
		Profile context = mProfile;
		if (convertView == null) {
			// Dimensions are base values multiplied by density. At density 1.5 the avatar is
			// (int)(65*1.5)=97 px square with 18 px top and left margins, and its padding rounds
			// to 5, 1, 6 and 9 px.
			float density = Configuration.getDensity(context);
			RelativeLayout leaf = new RelativeLayout(context);
			(convertView = leaf)
					.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			{
				ImageView icon = new ImageView(context);
				icon.setId(1);
				icon.setImageDrawable(dgc.getDrawable(Rss.drawable.dgc_icon_head_defualt_small));
				icon.setBackgroundDrawable(dgc
						.getDrawable(Rss.drawable.dgc_icon_head_nomask_below_3_1_4_6));
				icon.setPadding(Math.round(3 * density), 1, Math.round(4
						* density), Math.round(6 * density));
				RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
						(int) (65 * density), (int) (65 * density));
				p.setMargins((int) (12 * density), (int) (12 * density), 0, 0);
				leaf.addView(icon, p);

				BitmapRequest.fillImageView(player.avatarUrl, icon);

				// Passing -1 for gravity and background makes generateTextView skip both, since it
				// applies them only when they are positive.
				TextView nicknameTv = AbstractView.generateTextView(context, 2,
						player.nickname, Profile.getDefaultTextSize(), -1, -1,
						null);
				nicknameTv.setSingleLine();
				nicknameTv.setEllipsize(TextUtils.TruncateAt.END);
				nicknameTv.setTextColor(0xff224faa);
				nicknameTv.setShadowLayer(1, 0, 1, 0xfff6f6f6);
				p = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				p.leftMargin = (int) (10 * density);
				p.addRule(RelativeLayout.RIGHT_OF, 1);
				// The nickname is bounded on the right by the source label (id 6) and ends in an
				// ellipsis on a single line, so a long nickname does not overlap that label.
				p.addRule(RelativeLayout.LEFT_OF, 6);
				leaf.addView(nicknameTv, p);

				// Source and content text are one size gradient below the default, and the time is
				// two gradients below.
				TextView sourceTv = AbstractView.generateTextView(context, 6,
						sourceStr, Profile.getDefaultTextSize()
								- Profile.getDefaultTextSizeGradient(), -1,
						-1, null);
				sourceTv.setTextColor(0xff797979);
				p = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// The source label has no vertical rule, so it sits at the top of the row, just
				// left of the arrow (id 5).
				p.addRule(RelativeLayout.LEFT_OF, 5);
				p.leftMargin = (int) (10 * density);
				p.rightMargin = (int) (10 * density);
				leaf.addView(sourceTv, p);

				TextView contentTv = AbstractView.generateTextView(context, 3,
						contentStr, Profile.getDefaultTextSize()
								- Profile.getDefaultTextSizeGradient(), -1, -1,
						null);
				contentTv.setTextColor(0xff323232);
				p = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				p.addRule(RelativeLayout.RIGHT_OF, 1);
				// Content sits under the nickname, between the avatar and the arrow. The time is
				// placed below the content, so the row grows with the content's height.
				p.addRule(RelativeLayout.BELOW, 2);
				p.addRule(RelativeLayout.LEFT_OF, 5);
				p.leftMargin = (int) (10 * density);
				p.rightMargin = (int) (10 * density);
				leaf.addView(contentTv, p);

				TextView timeTv = AbstractView.generateTextView(context, 4,
						DGCUtils.getHowLongStr(activities.created),
						Profile.getDefaultTextSize() - 2
								* Profile.getDefaultTextSizeGradient(), -1, -1,
						null);
				timeTv.setTextColor(0xff797979);
				p = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				p.addRule(RelativeLayout.RIGHT_OF, 1);
				p.addRule(RelativeLayout.BELOW, 3);
				p.leftMargin = (int) (10 * density);
				leaf.addView(timeTv, p);

				ImageView goToIv = new ImageView(context);
				goToIv.setId(5);
				goToIv.setImageDrawable(dgc
						.getDrawable(Rss.drawable.dgc_img_goleft));
				p = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				p.addRule(RelativeLayout.CENTER_VERTICAL);
				p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				leaf.addView(goToIv, p);

				ViewHolder holder = new ViewHolder();
				holder.icon = icon;
				holder.nickname = nicknameTv;
				holder.content = contentTv;
				holder.time = timeTv;
				holder.source = sourceTv;
				holder.position = position;
				leaf.setTag(holder);
			}
		} else {
			// The cast relies on every convertView handed back having been created by the branch
			// above, which always sets a ViewHolder tag.
			ViewHolder holder = (ViewHolder) convertView.getTag();
			ImageView icon = holder.icon;
			// The avatar is reset to the default image before the new fill, so a recycled row does
			// not keep showing the previous player's picture.
			icon.setImageDrawable(dgc.getDrawable(Rss.drawable.dgc_icon_head_defualt_small));
			BitmapRequest.fillImageView(player.avatarUrl, icon);
			holder.nickname.setText(player.nickname);
			holder.content.setText(contentStr);
			holder.time.setText(DGCUtils.getHowLongStr(activities.created));
			holder.source.setText(sourceStr);
		}
		return convertView;
	}
}
