/*
 * Builds the layout shared by the list screens into a RelativeLayout parent: a title strip, a
 * ListView filling the space below it, and a no-items text also anchored below the title. Because
 * the no-items text is added after the list, it is drawn over the list. Subclasses call
 * super.enrichContent first. In onFinishInit they then fill mListView, or write their outcome into
 * mTextNoItems. IconRow builds one reusable list row and stores itself as the row's tag, so
 * adapters can recover it when a view is recycled.
 */
package com.talvetro.gamecenter.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.service.Rss;
import com.talvetro.gc.DGCInternal;

/**
 * A screen of a title, a list below it and the no-items text over the list, which reads
 * "正在加载..." until the subclass's load puts its outcome there or hides it.
 */
abstract class ListScreenView extends AbstractView {

    // The anchor of the BELOW rules of the list and the no-items text.
    private static final int ID_HEAD = 16;

    private final String mTitle;
    protected ListView mListView;
    protected TextView mTextNoItems;

    public ListScreenView(Profile profile, String title) {
        super(profile);
        mTitle = title;
    }

    @Override
    public void enrichContent(ViewGroup parent) {
        // The parent must be a RelativeLayout, because every child below is placed with
        // RelativeLayout rules; any other parent fails this cast.
        RelativeLayout root = (RelativeLayout) parent;
        Profile profile = mProfile;
        float density = Configuration.getDensity(profile);
        // A 7 dp side margin shared by all three children: at density 1.5 it is 10.5, truncated to
        // 10 px.
        int margin = (int) (7 * density);

        TextView title = generateTextView(profile, ID_HEAD, mTitle, 16, Gravity.CENTER,
                Rss.drawable.dgc_bg_subtitle, null);
        title.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.setMargins(margin, (int) (10 * density), margin, 0);
        root.addView(title, rlp);

        mListView = new ListView(profile);
        mListView.setDivider(null);
        // A transparent cache hint stops the list from painting a solid background behind the rows
        // while scrolling.
        mListView.setCacheColorHint(0);
        // The list's own selector is transparent, so the press state shown is the rows' own
        // background selector from IconRow.
        mListView.setSelector(new ColorDrawable(0));
        rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rlp.addRule(RelativeLayout.BELOW, ID_HEAD);
        rlp.setMargins(margin, 0, margin, 0);
        root.addView(mListView, rlp);

        // An id of -1 is used because no rule anchors to this text; it only anchors itself below
        // ID_HEAD, like the list.
        mTextNoItems = generateTextView(profile, -1, "正在加载...", DEFAULT_NO_ITEMS_TEXT_SIZE,
                Gravity.CENTER, Rss.drawable.dgc_bg_tablist_bottom, null);
        mTextNoItems.setTextColor(DEFAULT_NO_ITEMS_TEXT_COLOR);
        rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.BELOW, ID_HEAD);
        rlp.setMargins(margin, 0, margin, 0);
        root.addView(mTextNoItems, rlp);
    }

    /**
     * A list row: a 50 dp icon, the title beside it and a smaller second line under the title.
     * The row's tag is its IconRow, so an adapter gets it back from a convertView.
     */
    static final class IconRow {

        /**
         * These ids only need to be unique within one row, since the RIGHT_OF and BELOW rules
         * resolve among the row's own children.
         */
        private static final int ID_ICON = 1;
        private static final int ID_TITLE = 2;

        final RelativeLayout view;
        final ImageView icon;
        final TextView title;
        final TextView secondLine;

        IconRow(Profile profile) {
            float density = Configuration.getDensity(profile);
            view = new RelativeLayout(profile);
            view.setBackgroundDrawable(DGCInternal.getInstance().getDrawable(
                    Rss.drawable.dgc_list_item_bg_selector));
            view.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            icon = new ImageView(profile);
            icon.setId(ID_ICON);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                    (int) (50 * density), (int) (50 * density));
            rlp.setMargins((int) (12 * density), (int) (10 * density), 0, (int) (10 * density));
            view.addView(icon, rlp);

            title = generateTextView(profile, ID_TITLE, null,
                    Profile.getDefaultTextSize(), -1, -1, null);
            title.setTextColor(Profile.getFirstLineTextColor());
            rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
            rlp.setMargins((int) (10 * density), (int) (12 * density), 0, 0);
            view.addView(title, rlp);

            secondLine = generateTextView(profile, -1, null,
                    Profile.getDefaultTextSize() - Profile.getDefaultTextSizeGradient(), -1, -1, null);
            secondLine.setTextColor(Profile.getSecondLineTextColor());
            rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
            rlp.addRule(RelativeLayout.BELOW, ID_TITLE);
            rlp.setMargins((int) (10 * density), (int) (5 * density), 0, 0);
            view.addView(secondLine, rlp);
            // Adapters cast convertView.getTag() back to IconRow; without this tag, that cast
            // yields null and the row's fields cannot be reached.
            view.setTag(this);
        }
    }
}
