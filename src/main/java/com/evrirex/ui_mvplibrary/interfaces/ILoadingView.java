/*
 * Contract for a loading indicator: its view and RelativeLayout params for placement, hide and
 * show, and a switch for intercepting clicks.
 */
package com.evrirex.ui_mvplibrary.interfaces;

import android.view.View;
import android.widget.RelativeLayout;

public interface ILoadingView {


    public View getView();

    public RelativeLayout.LayoutParams getViewLayoutParams();

    public void hide();

    public void show();

    public void interceptClick(boolean dimiss);



}
