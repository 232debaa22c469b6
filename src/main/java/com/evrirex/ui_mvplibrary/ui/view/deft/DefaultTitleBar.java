/*
 * Builds a white title bar from an inflated layout with a back button, a title and two side text
 * views. onCreate stores the child views and registers the back button, and onClick then passes
 * back-button taps to the host Activity's back handling. The text setters use the views stored by
 * onCreate, so they must be called after it.
 */
package com.evrirex.ui_mvplibrary.ui.view.deft;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrirex.ui_mvplibrary.R;
import com.evrirex.ui_mvplibrary.interfaces.ITitleBar;
import com.evrirex.ui_mvplibrary.ui.view.BaseViewGroup;

public class DefaultTitleBar extends BaseViewGroup implements ITitleBar {

    public DefaultTitleBar(Context context) {
        super(context);
    }

    View backButton;
    public DefaultTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    TextView titleTV;
    TextView leftTV;
    TextView rightTV;

    @Override
    protected void onCreate(Context context) {
        inflate(context, R.layout.libs_view_default_titlebar,this);
        // The bar itself is painted white here in code rather than through the inflated layout.
        setBackgroundColor(Color.WHITE);
        backButton = getViewById(R.id.backButton);
        titleTV = getViewById(R.id.titleTV);
        leftTV = getViewById(R.id.leftTV);
        rightTV = getViewById(R.id.rightTV);
        // Registers the back button so that onClick below receives it and can match its id.
        setOnClick(R.id.backButton);
    }

    public DefaultTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public View getBackButton(){
        return  backButton;
    }
    public void setLeftTVString(String s){
        leftTV.setText(s);
    }
    public TextView getLeftTV(){
        return leftTV;
    }
    public TextView getRightTV(){
        return rightTV;
    }
    public void setRightTVString(String s){
        rightTV.setText(s);
    }


    @Override
    public View getView() {
        return this;
    }

    @Override
    public RelativeLayout.LayoutParams getViewLayoutParams() {
        // Full width with height wrapped to the inflated layout.
        return new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the back button is handled here, and the cast requires this view's context to be an
        // Activity, otherwise it throws ClassCastException.
        if (v.getId() == R.id.backButton){
            ((Activity)getContext()).onBackPressed();
        }
    }

    @Override
    public void setTitleText(CharSequence text) {
        titleTV.setText(text);
    }

}
