package com.talvetro.gamecenter.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;

/**
 * A screen that scrolls one vertical column: the head view with the screen's title on top, then
 * the rows the subclass adds, most of them with rowParams.
 */
abstract class ScrollScreenView extends AbstractView {

    public ScrollScreenView(Profile profile) {
        super(profile);
    }

    @Override
    protected ViewGroup returnParent(Profile profile) {
        return new ScrollView(profile);
    }

    /**
     * Full-width params of a row of the column: 7 dp at the sides and topDp dp above.
     */
    protected LinearLayout.LayoutParams rowParams(int topDp) {
        float density = Configuration.getDensity(mProfile);
        int margin = (int) (7 * density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, (int) (topDp * density), margin, 0);
        return params;
    }

    /**
     * The vertical column, its head view titled title already added with params.
     */
    protected LinearLayout newColumn(String title, LinearLayout.LayoutParams params) {
        LinearLayout content = new LinearLayout(mProfile);
        content.setOrientation(LinearLayout.VERTICAL);
        Profile.addHeadView(mProfile, content, params, title, -1);
        return content;
    }

    /**
     * Adds a button to the column: white 16 sp text centred on the drawable backgroundId.
     */
    protected TextView addButton(LinearLayout content, LinearLayout.LayoutParams params, int id,
            String text, int backgroundId, View.OnClickListener l) {
        TextView button = generateTextView(mProfile, id, text, 16, Gravity.CENTER, backgroundId, l);
        button.setTextColor(Color.WHITE);
        content.addView(button, params);
        return button;
    }
}
