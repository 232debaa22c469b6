/*
 * Builds a screen with pull-to-refresh, optional title bars and a navigation bar supplied by
 * subclasses, and one of two content areas chosen by buildContentLayout2. Every data load goes
 * through startRequest, which shows loading and then calls the subclass's request. Loads start
 * from a pull gesture, a login event, or onBaseResume once refreshInterval has passed. Because
 * lastTime starts at 0, the first resume after creation always requests. Subclasses call
 * finishRefresh when their request is done to end both the loading view and the refresh animation.
 */
package com.evrirex.ui_mvplibrary.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.evrirex.ui_mvplibrary.R;
import com.evrirex.ui_mvplibrary.bean.BaseEventBusBean;
import com.evrirex.ui_mvplibrary.interfaces.INavigationBar;
import com.evrirex.ui_mvplibrary.interfaces.ITitleBar;
import com.evrirex.ui_mvplibrary.interfaces.OnAppListener;
import com.evrirex.ui_mvplibrary.ui.view.RefreshLayout;

/**
 * 支持下拉刷新的通用Activity
 */
public abstract class BaseRefreshActivity extends BaseActivity implements OnAppListener.OnViewListener {

    protected FrameLayout fl_content;
    protected FrameLayout fl_content2;
    /**
     * Time in milliseconds of the last interval-triggered request; pulls and login events do not
     * update it.
     */
    protected long lastTime;
    protected ITitleBar mITitleBar;
    protected ITitleBar mITitleBar2;
    protected INavigationBar mINavigationBar;
    protected View scrollView;
    protected RelativeLayout mTitleBarRoot;
    protected RelativeLayout mTitleBarRoot2;
    protected RefreshLayout mRefreshLayout;
    protected RelativeLayout mNavigationRoot;
    //自动重新请求的时间间隔（毫秒）
    protected long refreshInterval = 1800000L;

    @Override
    public int getLayoutId() {
        return R.layout.libs_activity_base_refresh;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first, since initExtLayout and initRefresh use the views it finds.
        initView();
        initExtLayout();
        initRefresh();
    }

    @Override
    public void onEvent(BaseEventBusBean eventBean) {
        super.onEvent(eventBean);
        //对登录事件的处理，会重新刷新页面
        if (eventBean instanceof BaseEventBusBean.LogInEventBusBean)
            onStartRefresh();
    }

    private void initView() {
        scrollView = findViewById(R.id.scrollView);
        mTitleBarRoot = findViewById(R.id.titleBarRoot);
        mTitleBarRoot2 = findViewById(R.id.titleBarRoot2);
        mRefreshLayout = findViewById(R.id.RefreshLayout);
        mNavigationRoot = findViewById(R.id.NavigationRoot);
        fl_content = findViewById(R.id.fl_content);
        fl_content2 = findViewById(R.id.fl_content2);
        mRefreshLayout.setEnableLoadMore(false);
    }

    private void initRefresh() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                // Ends any load-more state before the new request starts.
                mRefreshLayout.finishLoadMore();
                onStartRefresh();
            }
        });
    }

    protected void onStartRefresh() {
        startRequest();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each builder is called twice, once to test for null and once to keep the result, so the
     * object added to the layout is the one from the second call.
     */
    private void initExtLayout() {
        if (buildTitleBar() != null) {
            mITitleBar = buildTitleBar();
            mTitleBarRoot.addView(mITitleBar.getView(), mITitleBar.getViewLayoutParams());
        }
        if (buildTitleBar2() != null) {
            mITitleBar2 = buildTitleBar2();
            mTitleBarRoot2.addView(mITitleBar2.getView(), mITitleBar2.getViewLayoutParams());
        }
        if (buildNavigationBar() != null) {
            mINavigationBar = buildNavigationBar();
            mNavigationRoot.addView(mINavigationBar.getView(), mINavigationBar.getViewLayoutParams());
        }
        //主布局
        if (buildContentLayout2() == -1) {
            //显示滚动布局，隐藏第二个内容布局
            scrollView.setVisibility(View.VISIBLE);
            fl_content2.setVisibility(View.GONE);
            View.inflate(this, buildContentLayout(), fl_content);
        } else {
            //显示第二个内容布局，隐藏滚动布局
            fl_content2.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            View.inflate(this, buildContentLayout2(), fl_content2);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onBaseResume();
    }

    /**
     * 用于子类重写，可能不会调用onResume的情况
     */
    protected void onBaseResume() {
        // 1800000 ms is 30 minutes, so returning after 10 minutes does nothing, while returning
        // after 31 minutes resets lastTime and requests again.
        if (System.currentTimeMillis() - lastTime > refreshInterval) {
            lastTime = System.currentTimeMillis();
            startRequest();
        }
    }

    protected void startRequest() {
        showLoading();
        request();
    }

    @Override
    public void onInteractionView(int code, Bundle bundle) {
        switch (code) {
            // Code 1024 from a child view closes the screen; other codes are ignored.
            case 1024:
                finish();
                break;
        }
    }

    @Override
    protected void showLoading() {
        // While the user is pulling or the refresh animation runs, the state is not None, so the
        // second loading indicator is skipped.
        if (mRefreshLayout.getState() == RefreshState.None) {
            super.showLoading();
        }
    }

    protected void finishRefresh() {
        hideLoading();
        mRefreshLayout.finishRefresh();
    }

    @Override
    public void showILoading() {
        showLoading();
    }

    protected ITitleBar buildTitleBar() {
        return null;
    }

    protected ITitleBar buildTitleBar2() {
        return null;
    }

    protected INavigationBar buildNavigationBar() {
        return null;
    }

    /**
     * 主布局id
     */
    protected abstract int buildContentLayout();

    /**
     * 主布局id，默认为 -1 不显示
     */
    protected int buildContentLayout2() {
        return -1;
    }

    protected abstract void request();

}
