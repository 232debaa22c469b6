package com.evrirex.ui_mvplibrary.ui.view;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.evrirex.ui_mvplibrary.interfaces.OnAppListener;

/**
 * Base for composite views: every constructor ends in onCreate(context), where subclasses inflate
 * their layout and look up their children. If the context (or a context it wraps) is an
 * OnViewListener, that is the listener until setOnViewChangeListener replaces it.
 */
public abstract class BaseViewGroup extends RelativeLayout implements View.OnClickListener {

    /**
     * Null until a context in the chain implements OnViewListener or setOnViewChangeListener is
     * called; callers of getListener must handle null.
     */
    private OnAppListener.OnViewListener listener;

    public BaseViewGroup(Context context) {
        this(context, null);
    }

    public BaseViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Views inflated from XML may get a wrapped context, so the wrappers are unpeeled to find
        // the hosting screen.
        Context c = context;
        while (c != null) {
            if (c instanceof OnAppListener.OnViewListener) {
                listener = (OnAppListener.OnViewListener) c;
                break;
            }
            // A context that is neither the listener nor a ContextWrapper ends the search.
            c = c instanceof ContextWrapper ? ((ContextWrapper) c).getBaseContext() : null;
        }
        // Runs inside the constructor, before the subclass's own field initialisers.
        onCreate(context);
    }

    protected abstract void onCreate(Context context);

    /**
     * 通过viewId获取控件
     */
    @SuppressWarnings("unchecked")
    public <E extends View> E getViewById(int id) {
        return (E) findViewById(id);
    }

    /**
     * Every id must name a child of this view, else findViewById gives null and the call throws.
     */
    public void setOnClick(int... ids) {
        for (int id : ids) {
            getViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
    }

    public OnAppListener.OnViewListener getListener() {
        return listener;
    }

    public void setOnViewChangeListener(OnAppListener.OnViewListener listener) {
        this.listener = listener;
    }

    /**
     * Same as getFitsSystemWindows(); with View's setFitsSystemWindows it lets Kotlin callers
     * write {@code isFitsSystemWindows = true} on a bar.
     */
    public boolean isFitsSystemWindows() {
        return getFitsSystemWindows();
    }

    /**
     * Rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5, so 28.
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
