package com.evrirex.ui_mvplibrary.ui.view.deft;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.evrirex.ui_mvplibrary.R;
import com.evrirex.ui_mvplibrary.interfaces.ILoadingView;
import com.evrirex.ui_mvplibrary.ui.view.BaseViewGroup;

public class DefaultLoadingView extends BaseViewGroup implements ILoadingView {

    public DefaultLoadingView(Context context) {
        super(context);
    }

    public DefaultLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onCreate(Context context) {
        inflate(context, R.layout.libs_view_default_loading,this);
        interceptClick(true);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public RelativeLayout.LayoutParams getViewLayoutParams() {
        // The overlay covers the whole parent and catches touches meant for content behind it.
        return new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public void interceptClick(boolean interceptClick) {
        if (interceptClick){
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the overlay dismisses it and reports code 1025 with an empty Bundle
                    // to the listener, if one is set.
                    hide();
                    if (getListener() != null){
                        getListener().onInteractionView(1025,new Bundle());
                    }
                }
            });
        }else {
            // An empty listener still makes the view clickable, so taps stop here instead of
            // reaching the views beneath.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    boolean isShow;
    int showCount;

    @Override
    public void show() {
        isShow = true;
        // only becomes visible if not hidden again within the delay, and only for the latest show()
        final int shown = ++showCount;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // hide() clears isShow within the 1000 ms delay, so a load that finishes quickly
                // never shows the spinner. The flag is reset after showing so a stale callback
                // cannot reshow it.
                if (isShow && shown == showCount){
                    setVisibility(View.VISIBLE);
                    isShow = false;
                }
            }
        },1000);
    }

    @Override
    public void hide() {
        isShow = false;
        // The runnable posted by show() is not removed, so hide() relies on the cleared flag, and a
        // later show() on its count, to keep it from showing the view.
        setVisibility(View.GONE);
    }
}
