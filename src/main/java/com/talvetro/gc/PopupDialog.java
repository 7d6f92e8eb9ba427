/*
 * Builds a title-less dialog whose content is a vertical LinearLayout holding a header row above a
 * RelativeLayout container, both full width and as tall as their content. The three layouts are
 * exposed so callers can fill them. prepare must run first because initHead and initContainer add
 * to mRoot, and the header is added before the container so it sits on top.
 */
package com.talvetro.gc;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talvetro.gamecenter.service.Rss;

public class PopupDialog extends Dialog {

    private LinearLayout mRoot;
    private RelativeLayout mContainer;
    private LinearLayout mHeaderLayout;

    public PopupDialog(Context context) {
        super(context);
        prepare(context);
        initHead(context);
        initContainer(context);
        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getDecorView().setBackgroundDrawable(
                DGCInternal.getInstance().getDrawable(Rss.drawable.dgc_popup_dialog));
        setContentView(mRoot);
    }

    private void initContainer(Context context) {
        mContainer = new RelativeLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mRoot.addView(mContainer, params);
    }

    private void initHead(Context context) {
        mHeaderLayout = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mRoot.addView(mHeaderLayout, params);
    }

    private void prepare(Context context) {
        mRoot = new LinearLayout(context);
        // Opaque colour: the leading FF is the alpha byte.
        mRoot.setBackgroundColor(0xFFDED9D0);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mRoot.setLayoutParams(p);
    }

    public LinearLayout getHeaderLayout() {
        return mHeaderLayout;
    }

    public RelativeLayout getMiddleContainer() {
        return mContainer;
    }

    public LinearLayout getRootLayout() {
        return mRoot;
    }
}
