package com.evrirex.ui_mvplibrary.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.evrirex.ui_mvplibrary.bean.BaseEventBusBean;
import com.evrirex.ui_mvplibrary.ui.activity.BaseActivity;
import com.evrirex.ui_mvplibrary.interfaces.ILoadingView;
import com.evrirex.ui_mvplibrary.ui.view.deft.DefaultLoadingView;
import com.evrirex.ui_mvplibrary.utils.CountTimer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

/**
 * Base fragment: inflates getLayoutId(), receives EventBus events in onEvent while its view
 * exists, runs coroutines on a main scope that onDestroy cancels, and offers a loading overlay,
 * click wiring, child fragment replacement and a countdown timer.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, CoroutineScope {

    /**
     * Main dispatcher plus a SupervisorJob; public through CoroutineScope so helpers outside the
     * fragment can launch on it.
     */
    private final CoroutineScope mMainScope = CoroutineScopeKt.MainScope();

    /**
     * Lives in the view tree, so it is created by the first showLoading and dropped in
     * onDestroyView.
     */
    private ILoadingView mILoadingView;

    //CountDownTimer 时间控件
    private final CountTimer mCountTimer = new CountTimer();

    /**
     * 页面布局id
     */
    public abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false: the container only supplies layout params and does not receive
        // the layout.
        View content = inflater.inflate(getLayoutId(), container, false);
        // The layout is wrapped in a FrameLayout so the loading overlay can be stacked above it;
        // the wrapper takes over the params the layout got from the container.
        FrameLayout root = new FrameLayout(inflater.getContext());
        if (content.getLayoutParams() != null) {
            root.setLayoutParams(content.getLayoutParams());
        }
        // The layout fills the wrapper, which takes the layout's former size.
        root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Events are taken only while the view exists, because the handlers work on views.
        if (!EventBus.getDefault().isRegistered(this)) {
            // EventBus throws when registering twice, for example if a subclass registered first.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        // The timer callbacks and the overlay belong to the view being destroyed.
        stopCountTimer();
        // The next showLoading builds a new overlay for the new view.
        mILoadingView = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The scope outlives the view: coroutines keep running until the fragment itself is
        // destroyed.
        super.onDestroy();
        // Stops every coroutine launched from this fragment.
        CoroutineScopeKt.cancel(mMainScope, null);
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        // A launch from a subclass ends with the fragment, not with its view.
        return mMainScope.getCoroutineContext();
    }

    /**
     * EventBus 事件，子类重写处理；基类的注解保证注册时至少有一个订阅方法
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseEventBusBean event) {
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        // requireView throws IllegalStateException before onCreateView or after onDestroyView; a
        // wrong T fails at the call site.
        return (T) requireView().findViewById(id);
    }

    public void setOnClick(int... ids) {
        for (int id : ids) {
            // An id with no view gives null and throws NullPointerException here.
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 1.5 dp at density 3 is 4.5, and +0.5 gives 5.
     */
    protected int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 显示加载框；遮罩在第一次使用时加到页面根布局上
     */
    protected void showLoading() {
        View root = getView();
        // With no view yet, or after it is destroyed, nothing is shown.
        if (root == null) {
            return;
        }
        if (mILoadingView == null) {
            mILoadingView = new DefaultLoadingView(root.getContext());
            // The root is the FrameLayout from onCreateView; an override must still return a
            // ViewGroup for this cast. Added last, it covers the layout.
            mILoadingView.hide();
            ((ViewGroup) root).addView(mILoadingView.getView(), mILoadingView.getViewLayoutParams());
        }
        mILoadingView.show();
    }

    protected void hideLoading() {
        if (mILoadingView != null) {
            mILoadingView.hide();
        }
    }

    public void showILoading() {
        showLoading();
    }

    /**
     * 用 fragment 替换本页面内 containerId 容器里的内容
     */
    protected void replaceFragment(int containerId, Fragment fragment) {
        // The child manager ties the fragment to this fragment's life; state loss is allowed for
        // calls after state is saved.
        getChildFragmentManager().beginTransaction()
                .replace(containerId, fragment)
                .commitAllowingStateLoss();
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
     * Adds nothing; lets fragment code name the listener by its own class.
     */
    public interface TimerListener extends BaseActivity.TimerListener {
    }
}
