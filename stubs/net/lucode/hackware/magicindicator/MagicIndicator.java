/*
 * Small stand-in for the unserved MagicIndicator library, written from this app's callers
 * (com.melrono.love.utils.TabUtils and the layouts): a row of tab views in which the selected
 * tab is marked selected and underlined. The owner feeds it the pager's scroll and selection.
 */
package net.lucode.hackware.magicindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

import java.util.List;

public class MagicIndicator extends FrameLayout {
    private final HorizontalScrollView scrollView;
    private final TabRow tabRow;

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        // Stretches a short row to the full width, which the weights of adjust mode need.
        scrollView.setFillViewport(true);
        tabRow = new TabRow(context);
        scrollView.addView(tabRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Replaces the tabs. In adjust mode they share the width equally; otherwise each is as wide
     * as its content and the row scrolls when they do not fit.
     */
    public void setTabs(List<? extends View> tabs, boolean adjustMode) {
        tabRow.removeAllViews();
        for (View tab : tabs) {
            tabRow.addView(tab, adjustMode
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setLineColor(int color) {
        tabRow.paint.setColor(color);
        tabRow.invalidate();
    }

    /**
     * Moves the underline: positionOffset (0..1) is how far the pager has moved from page
     * position towards the next one.
     */
    public void onPageScrolled(int position, float positionOffset) {
        tabRow.position = position;
        tabRow.offset = positionOffset;
        tabRow.invalidate();
    }

    /**
     * Marks the tab at position selected and scrolls it towards the middle.
     */
    public void onPageSelected(final int position) {
        for (int i = 0; i < tabRow.getChildCount(); i++) {
            tabRow.getChildAt(i).setSelected(i == position);
        }
        // After layout, so the tab has its place and width.
        post(new Runnable() {
            @Override
            public void run() {
                View tab = tabRow.getChildAt(position);
                if (tab != null) {
                    scrollView.smoothScrollTo(tab.getLeft() + tab.getWidth() / 2 - scrollView.getWidth() / 2, 0);
                }
            }
        });
    }

    /**
     * The tab row; draws the underline below the tabs, between two tabs while the pager moves.
     */
    private static class TabRow extends LinearLayout {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final int lineWidth;
        final int lineHeight;
        int position;
        float offset;

        TabRow(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            lineWidth = UIUtil.dip2px(context, 20.0);
            lineHeight = UIUtil.dip2px(context, 3.0);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            View from = getChildAt(position);
            if (from == null) {
                return;
            }
            float center = from.getLeft() + from.getWidth() / 2f;
            View to = getChildAt(position + 1);
            if (to != null) {
                center += (to.getLeft() + to.getWidth() / 2f - center) * offset;
            }
            float bottom = getHeight() - lineHeight;
            canvas.drawRoundRect(center - lineWidth / 2f, bottom - lineHeight, center + lineWidth / 2f, bottom,
                    lineHeight / 2f, lineHeight / 2f, paint);
        }
    }
}
