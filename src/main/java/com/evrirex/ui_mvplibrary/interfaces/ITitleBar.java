package com.evrirex.ui_mvplibrary.interfaces;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Title bar supplied as a view together with the layout params used to add it to titleBarRoot.
 */
public interface ITitleBar {

    public View getView();

    /**
     * RelativeLayout params, since they are used to add the bar to titleBarRoot.
     */
    public RelativeLayout.LayoutParams getViewLayoutParams();

    /**
     * Takes a CharSequence, so styled text can be passed.
     */
    public void setTitleText(CharSequence text);

    /**
     * Pairs with setTitleText so Kotlin can use titleText as a property; bars that do not keep
     * the text return null.
     */
    public default CharSequence getTitleText() {
        return null;
    }
}
