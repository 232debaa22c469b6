/*
 * Implements a two-tab bottom navigation bar. Tapping a tab button selects it, switches its icon
 * to the checked image, restores the previous tab's default icon, stores the tab index in type and
 * reports that index (0 or 1) to the view listener. setPerformClick drives the same path by id. A
 * static helper loads a GIF with Glide, limits it to one pass, sums its frame delays through
 * reflection into Glide's internals, and posts a completion callback after that total.
 */
package com.melrono.love.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melrono.love.R;
import com.evrirex.ui_mvplibrary.ui.view.BaseViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MainNavigationView extends BaseViewGroup {
    /**
     * Icon views of the two tabs, found in onCreate; onClick and resetLast swap their images.
     */
    ImageView tab1TextView, tab2TextView;
    /**
     * Currently selected tab button; null until the first selection, so the first click has
     * nothing to reset.
     */
    View selView;
    boolean canChange = true;
    Context context;

    /**
     * 0 for the first tab, 1 for the second, written on each selection.
     */
    int type;

    @Override
    protected void onCreate(Context context) {
        // Kept for the Glide call in onClick.
        this.context = context;
        inflate(context, R.layout.view_mainnavigation, this);
        tab1TextView = getViewById(R.id.tab1TextView);
        tab2TextView = getViewById(R.id.tab2TextView);
        // Only the two button ids receive clicks; the icon views just change image in response.
        setOnClick(new int[]{R.id.tab1Button, R.id.tab2Button});
    }

    public MainNavigationView(Context context) {
        super(context);
    }

    public MainNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Goes through onClick, so the listener hears about it as for a user tap; clicking the already
     * selected tab does nothing.
     */
    public void setPerformClick(int viewId) {
        this.getViewById(viewId).performClick();
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * The model is handed straight to Glide's load; gifListener fires only if the GIF is ready and
     * every reflective step below succeeds.
     */
    public static void loadOneTimeGif(final Context context, Object model, final ImageView imageView, GifListener gifListener) {
        Glide.with(context).asGif().load(model).listener(new RequestListener<GifDrawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                // Returning false leaves failure handling to Glide; gifListener is not called.
                return false;
            }

            @Override
            public boolean onResourceReady(final GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                try {
                    // The per-frame delays sit in the decoder, reached by walking GifDrawable's
                    // private state field, then its frameLoader, then gifDecoder.
                    Field field = GifDrawable.class.getDeclaredField("state");
                    field.setAccessible(true);
                    Object state = field.get(resource);
                    Field frameLoaderField = Class.forName("com.bumptech.glide.load.resource.gif.GifDrawable$GifState")
                            .getDeclaredField("frameLoader");
                    frameLoaderField.setAccessible(true);
                    Object frameLoader = frameLoaderField.get(state);
                    Field decoderField = Class.forName("com.bumptech.glide.load.resource.gif.GifFrameLoader")
                            .getDeclaredField("gifDecoder");
                    decoderField.setAccessible(true);
                    Object decoder = decoderField.get(frameLoader);
                    Class gifDecoderClass = Class.forName("com.bumptech.glide.gifdecoder.GifDecoder");

                    // getDelay(i) gives the display time of frame i in milliseconds.
                    Method getDelay = gifDecoderClass.getDeclaredMethod("getDelay", int.class);
                    getDelay.setAccessible(true);

                    // 设置只播放一次
                    resource.setLoopCount(1);

                    // Example: three frames of 100 ms each sum to 300, so the listener fires about
                    // 300 ms after the drawable is ready, matching the single pass set above.
                    int duration = 0;
                    int frameCount = resource.getFrameCount();
                    for (int i = 0; i < frameCount; i++) {
                        duration += (int) getDelay.invoke(decoder, i);
                    }
                    //  计算gif时长，播放完成后回调给监听者
                    imageView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (gifListener != null) {
                                gifListener.gifPlayComplete();
                            }
                        }
                    }, duration);
                } catch (NoSuchFieldException | InvocationTargetException | NoSuchMethodException | IllegalAccessException | ClassNotFoundException e) {
                    e.printStackTrace();
                }
                // false lets Glide put the drawable into imageView itself.
                return false;
            }
        }).into(imageView);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (!canChange) return;
        // Reselecting the current tab is ignored, so the listener is not notified twice.
        if (v.isSelected()) return;
        v.setSelected(true);
        // The old tab is reset before selView is replaced, so exactly one tab stays selected.
        if (null != selView) resetLast(selView);
        selView = v;
        canChange = true;

        switch (v.getId()) {
            case R.id.tab1Button:
                tab1TextView.setImageResource(R.drawable.home_bar_check);
                setType(0);
                getListener().onInteractionView(0, new Bundle());
                break;
            case R.id.tab2Button:
                Glide.with(context).load(R.drawable.my_bar_chack).into(tab2TextView);
                setType(1);
                getListener().onInteractionView(1, new Bundle());
                break;
        }
    }

    /**
     * Clears the selected state of the given button and restores its tab's default icon.
     */
    private void resetLast(View last) {
        last.setSelected(false);
        switch (last.getId()) {
            case R.id.tab1Button:
                tab1TextView.setImageResource(R.drawable.home_bar_default);
                break;
            case R.id.tab2Button:
                tab2TextView.setImageResource(R.drawable.my_bar_default);
                break;
        }
    }


    /**
     * Called on the main thread through postDelayed once the summed frame time has passed.
     */
    public interface GifListener {
        void gifPlayComplete();
    }
}
