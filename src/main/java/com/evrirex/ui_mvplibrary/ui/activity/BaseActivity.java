package com.evrirex.ui_mvplibrary.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evrirex.ui_mvplibrary.bean.BaseEventBusBean;
import com.evrirex.ui_mvplibrary.interfaces.ILoadingView;
import com.evrirex.ui_mvplibrary.interfaces.OnAppListener;
import com.evrirex.ui_mvplibrary.ui.view.deft.DefaultLoadingView;
import com.evrirex.ui_mvplibrary.utils.CountTimer;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

/**
 * Base screen: sets the content view from getLayoutId(), receives EventBus events in onEvent,
 * runs coroutines on a main scope that onDestroy cancels, and offers a loading overlay, tab-style
 * fragment switching and a countdown timer.
 */
public abstract class BaseActivity extends AppCompatActivity implements OnAppListener.OnViewListener, CoroutineScope {

    /**
     * Main dispatcher plus a SupervisorJob, so one failed launch does not cancel the others.
     */
    private final CoroutineScope mMainScope = CoroutineScopeKt.MainScope();

    /**
     * Created by the first showLoading; null until then.
     */
    private ILoadingView mILoadingView;

    //CountDownTimer 时间控件
    private final CountTimer mCountTimer = new CountTimer();

    /**
     * 页面布局id；返回 0 时不设置布局，由子类自己处理
     */
    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set synchronously, so subclasses can look up views right after super.
        // Resource ids are positive, so 0 (or -1) means "no layout".
        int layoutId = getLayoutId();
        if (layoutId > 0) {
            setContentView(layoutId);
        }
        // EventBus throws when registering twice, for example if a subclass registered first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops timer callbacks that would touch a destroyed screen.
        stopCountTimer();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Stops every coroutine launched from this screen.
        CoroutineScopeKt.cancel(mMainScope, null);
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        // A launch from a subclass uses this scope, so it ends with the screen.
        return mMainScope.getCoroutineContext();
    }

    /**
     * EventBus 事件，子类重写处理；基类的注解保证注册时至少有一个订阅方法
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseEventBusBean event) {
    }

    /**
     * Ignores every action here, including 1024 and 1025; subclasses override to handle them.
     */
    @Override
    public void onInteractionView(int action, Bundle ext) {
    }

    public Context getContext() {
        // Returns the activity itself, not the application context.
        return this;
    }

    protected int dip2px(float dpValue) {
        // 10 dp at density 2.75 is 27.5, and +0.5 truncates to 28; negative values round toward
        // zero.
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 显示加载框；遮罩在第一次使用时加到 android.R.id.content 上
     */
    protected void showLoading() {
        if (mILoadingView == null) {
            mILoadingView = new DefaultLoadingView(this);
            // Starts hidden; only show makes it visible.
            mILoadingView.hide();
        }
        View view = mILoadingView.getView();
        // A later setContentView clears the content frame and detaches the overlay, so it is
        // attached again when needed.
        if (view.getParent() == null) {
            // The content frame holds the layout, so the overlay added last draws above it.
            ViewGroup content = findViewById(android.R.id.content);
            content.addView(view, mILoadingView.getViewLayoutParams());
        }
        mILoadingView.show();
    }

    protected void hideLoading() {
        // Does nothing if showLoading never ran.
        if (mILoadingView != null) {
            mILoadingView.hide();
        }
    }

    /**
     * Public wrapper of the protected showLoading.
     */
    public void showILoading() {
        showLoading();
    }

    /**
     * 在 containerId 中显示 fragment，并隐藏同一容器里的其他 fragment。
     * 已有 tag 对应的 fragment 时显示已有的那个，否则以 tag 添加。
     */
    protected void showFragment(int containerId, Fragment fragment, String tag) {
        FragmentManager manager = getSupportFragmentManager();
        // After a recreation the manager restores the old instance under the tag; that one is
        // shown instead of adding a second copy.
        Fragment target = manager.findFragmentByTag(tag);
        if (target == null) {
            target = fragment;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        // Only fragments in containerId are hidden; those in other containers are left alone.
        for (Fragment f : manager.getFragments()) {
            if (f != target && f.getId() == containerId) {
                transaction.hide(f);
            }
        }
        // An added target is only shown; adding it again would throw IllegalStateException.
        if (target.isAdded()) {
            transaction.show(target);
        } else {
            // The tag lets a later call, or the restored manager, find this instance.
            transaction.add(containerId, target, tag);
        }
        // Also called from event callbacks, which may arrive after onSaveInstanceState.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 隐藏底部导航栏（沉浸式）
     */
    protected void hideNavigationBar() {
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).init();
    }

    /**
     * 开启倒数计时器
     *
     * @param millisInFuture    倒计时时间 毫秒为单位
     * @param countDownInterval 倒计时时间间隔
     * @param timerListener     TimerListener
     */
    protected void startCountTimer(long millisInFuture, long countDownInterval, TimerListener timerListener) {
        mCountTimer.start(millisInFuture, countDownInterval, timerListener);
    }

    /**
     * 停止计时器
     */
    protected void stopCountTimer() {
        mCountTimer.stop();
    }

    /**
     * Callbacks of startCountTimer; BaseFragment.TimerListener extends it, so one implementation
     * serves both.
     */
    public interface TimerListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }
}
