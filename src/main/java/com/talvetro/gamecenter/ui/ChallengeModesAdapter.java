/*
 * Builds the rows of the mode list in code rather than from a layout. Each row is a vertical
 * LinearLayout holding a title and a smaller description. Its ViewHolder is stored as the row's
 * tag, so a recycled row is only rebound with the new mode's text, not built again.
 */
package com.talvetro.gamecenter.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.resource.ChallengeMode;

import java.util.List;

/**
 * The rows of the "选择挑战模式" dialog: row i is mode i, its title above its description.
 */
final class ChallengeModesAdapter extends DGCBaseAdapter<ChallengeMode> {

    public ChallengeModesAdapter(Profile profile, List<ChallengeMode> modes) {
        super(profile, modes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChallengeMode mode = getObject(position);
        ViewHolder holder;
        if (convertView == null) {
            Profile profile = mProfile;
            // The padding in dp times the density, cut to an int. For example, 7 dp at density 1.5
            // is 10.5, stored as 10 px.
            int padding = (int) (Profile.getDefaultPadding() * Configuration.getDensity(profile));
            LinearLayout row = new LinearLayout(profile);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            // The row's parent is the list, so its params must be AbsListView.LayoutParams: full
            // width, and as tall as its two lines.
            row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            holder = new ViewHolder();
            holder.title = AbstractView.generateTextView(profile, -1, null,
                    Profile.getDefaultTextSize(), -1, -1, null);
            holder.title.setTextColor(Profile.getFirstLineTextColor());
            row.addView(holder.title);
            // The description is the default size minus the gradient, smaller than the title.
            holder.description = AbstractView.generateTextView(profile, -1, null,
                    Profile.getDefaultTextSize() - Profile.getDefaultTextSizeGradient(), -1, -1, null);
            holder.description.setTextColor(Profile.getSecondLineTextColor());
            row.addView(holder.description);
            row.setTag(holder);
            convertView = row;
        } else {
            // Every convertView the list hands back was built above with a ViewHolder tag, so this
            // cast holds.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(mode.title);
        holder.description.setText(mode.description);
        return convertView;
    }

    private static final class ViewHolder {
        TextView title;
        TextView description;
    }
}
