package com.evrirex.ui_mvplibrary.interfaces;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Bottom bar supplied as a view together with the layout params used to add it to NavigationRoot.
 */
public interface INavigationBar {

    public View getView();

    /**
     * RelativeLayout params, so alignment rules take effect.
     */
    public RelativeLayout.LayoutParams getViewLayoutParams();
}
