package com.talvetro.gamecenter.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.service.Rss;
import com.talvetro.gc.DGCInternal;

/**
 * A paged list. The header shows the list's state (loading, no data, net error) and the footer
 * loads the next page; both are added here, before any adapter, so they stay across setAdapter.
 * Taps are routed to onHeadClicked, onFooterClicked or onItemClicked with the adapter index, the
 * header not counted. The footer stays tappable in every state, so it is also the retry path.
 */
abstract class LoadingListView extends android.widget.ListView {

    private final TextView mStateText;
    private final TextView mFooterText;
    private final ProgressBar mFooterProgress;
    private boolean mFooterLoading = false;
    // True until the first page answers with one of the state calls.
    private boolean mFirstLoading = true;

    public LoadingListView(Context context) {
        super(context);
        float density = Configuration.getDensity(context);
        int padding = (int) (10 * density);

        // The header is a container, so hiding its text leaves no empty row.
        LinearLayout head = new LinearLayout(context);
        head.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        mStateText = new TextView(context);
        mStateText.setGravity(Gravity.CENTER);
        mStateText.setTextSize(AbstractView.DEFAULT_NO_ITEMS_TEXT_SIZE);
        mStateText.setTextColor(AbstractView.DEFAULT_NO_ITEMS_TEXT_COLOR);
        mStateText.setPadding(padding, padding, padding, padding);
        mStateText.setText("正在加载...");
        head.addView(mStateText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addHeaderView(head, null, true);

        LinearLayout footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        footer.setBackgroundDrawable(DGCInternal.getInstance().getDrawable(
                Rss.drawable.dgc_profile_tablist_moreinfor_selector));
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        mFooterProgress = new ProgressBar(context);
        mFooterProgress.setVisibility(View.GONE);
        footer.addView(mFooterProgress, new LinearLayout.LayoutParams((int) (20 * density),
                (int) (20 * density)));
        mFooterText = new TextView(context);
        mFooterText.setTextColor(0xff404040);
        mFooterText.setPadding(padding, padding, padding, padding);
        mFooterText.setText("更多");
        footer.addView(mFooterText);
        addFooterView(footer, null, true);

        setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int heads = getHeaderViewsCount();
                if (position < heads) {
                    onHeadClicked();
                } else if (position >= getCount() - getFooterViewsCount()) {
                    onFooterClicked();
                } else {
                    onItemClicked(position - heads);
                }
            }
        });
    }

    public abstract void onFooterClicked();

    public abstract void onHeadClicked();

    /**
     * @param position index into the adapter, the header excluded
     */
    public abstract void onItemClicked(int position);

    /**
     * True while a footer load runs, and before the first page has answered.
     */
    public boolean isLoading() {
        return mFooterLoading || mFirstLoading;
    }

    public void setFooterLoading(boolean loading) {
        mFooterLoading = loading;
        mFooterProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        mFooterText.setText(loading ? "正在加载..." : "更多");
    }

    public void setNoData() {
        mFirstLoading = false;
        mStateText.setText("没有数据");
        mStateText.setVisibility(View.VISIBLE);
    }

    public void setNoDataDescription(String description) {
        mStateText.setText(description);
    }

    public void setNetError() {
        mFirstLoading = false;
        mStateText.setText("网络错误，点击更多重试");
        mStateText.setVisibility(View.VISIBLE);
    }

    public void setNetErrorDescription(String description) {
        mStateText.setText(description);
    }

    public void setDataListNotEmpty() {
        mFirstLoading = false;
        mStateText.setVisibility(View.GONE);
    }
}
