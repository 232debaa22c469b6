package com.evrirex.ui_mvplibrary.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.evrirex.ui_mvplibrary.app.UiConfig;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * SmartRefreshLayout with the classic header and footer, their text and arrow tinted with
 * UiConfig's refresh colour (or a grey default when none was set).
 */
public class RefreshLayout extends SmartRefreshLayout {

    private static final int DEFAULT_COLOR = 0xff666666;

    public RefreshLayout(Context context) {
        super(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        // Installed before super, which would otherwise fall back to the global default creators;
        // a header or footer given in XML or in code is kept.
        int color = UiConfig.getInstance().getRefreshColor();
        // Zero counts as unset, so a fully transparent colour cannot be configured; it becomes the
        // grey default.
        if (color == 0) {
            color = DEFAULT_COLOR;
        }
        // Checked on every attach, so a header installed earlier is kept and a later UiConfig
        // colour change does not reach it.
        if (getRefreshHeader() == null) {
            setRefreshHeader(new ClassicsHeader(getContext()).setAccentColor(color));
        }
        if (getRefreshFooter() == null) {
            setRefreshFooter(new ClassicsFooter(getContext()).setAccentColor(color));
        }
        super.onAttachedToWindow();
    }
}
