/*
 * Builds a title bar from an inflated layout with a back button, a title and two side text views,
 * and lets the owning screen switch between a colored and a transparent look. onCreate looks up
 * and stores the child views and registers the back button, after which onClick passes back-button
 * taps to the host Activity's back handling. The setters and getters use the views stored by
 * onCreate, so they must not be called before it has run.
 */
package com.evrirex.ui_mvplibrary.ui.view.deft;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrirex.ui_mvplibrary.R;
import com.evrirex.ui_mvplibrary.interfaces.ITitleBar;
import com.evrirex.ui_mvplibrary.ui.view.BaseViewGroup;

public class DefaultBaiTitleBar extends BaseViewGroup implements ITitleBar {

    public DefaultBaiTitleBar(Context context) {
        super(context);
    }

    /**
     * Set in onCreate along with the three text views below, and null until then.
     */
    View backButton;
    public DefaultBaiTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    TextView titleTV;
    TextView leftTV;
    TextView rightTV;

    @Override
    protected void onCreate(Context context) {
        inflate(context, R.layout.libs_view_default_bai_titlebar,this);
        backButton = getViewById(R.id.backButton);
        titleTV = getViewById(R.id.titleTV);
        leftTV = getViewById(R.id.leftTV);
        rightTV = getViewById(R.id.rightTV);
        // Registers the back button so that onClick below receives it and can match its id.
        setOnClick(R.id.backButton);
    }

    public DefaultBaiTitleBar(Context context, AttributeSet attrs, int defStyle) {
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
        // The bar spans the full width and is only as tall as its content.
        return new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The cast requires this view's context to be an Activity; any other context throws
        // ClassCastException.
        if (v.getId() == R.id.backButton){
            ((Activity)getContext()).onBackPressed();
        }
    }

    @Override
    public void setTitleText(CharSequence text) {
        titleTV.setText(text);
    }

    /**
     * State 0 gives white title text on an opaque background color, state 1 makes both the title
     * text and the background fully clear, and any other value leaves the bar unchanged.
     */
    public void setBackgroundState(int state) {
        switch (state){
            case 0:
                titleTV.setTextColor(Color.WHITE);
                setBackgroundColor(0xff2f6eb1);
                break;
            case 1:
                // fully transparent white
                titleTV.setTextColor(0x00ffffff);
                setBackground(new ColorDrawable(0x00ffffff));
                break;
        }
    }
}
