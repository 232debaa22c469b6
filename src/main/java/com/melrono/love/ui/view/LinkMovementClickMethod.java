/*
 * Replacement for LinkMovementMethod that fires a ClickableSpan only when the finger lifts within
 * 500 ms of pressing on a link. ACTION_DOWN on a link selects the span's text and records the
 * time, and ACTION_UP on a link checks the elapsed time. A touch away from any link clears the
 * selection and falls through to the base class. getInstance hands out one lazily created
 * instance, so every TextView using it shares lastClickTime.
 */
package com.melrono.love.ui.view;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * LinkMovementMethod的替换类。
 * 通过记录ACTION_DOWN的时间，只有ACTION_DOWN和ACTION_UP在一个短时间内，才触发onClick。
 */

public class LinkMovementClickMethod extends LinkMovementMethod {
    private static LinkMovementClickMethod sInstance;

    private static final long CLICK_DELAY = 500;

    private long lastClickTime;


    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Maps the touch from view coordinates to text-layout coordinates: padding is
            // subtracted and scroll offset added before the line and character offset are looked
            // up.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // The empty range at off finds the spans covering that character, and only the first
            // of them is used.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // A press held too long is not a click: down at t and up at t+600 ms calls
                    // nothing but still consumes the event.
                    if (System.currentTimeMillis() - lastClickTime < CLICK_DELAY) {
                        link[0].onClick(widget);
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));
                    lastClickTime = System.currentTimeMillis();
                }
                return true;
            } else {
                Selection.removeSelection(buffer);
            }
        }

        return super.onTouchEvent(widget, buffer, event);
    }

    /**
     * Created on the first call and reused by every later call.
     */
    public static LinkMovementClickMethod getInstance() {
        if (sInstance == null) {
            sInstance = new LinkMovementClickMethod();
        }
        return sInstance;
    }
}
