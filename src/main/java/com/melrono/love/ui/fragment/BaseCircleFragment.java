/*
 * Base fragment that shows a paged list in a RecyclerView with pull-to-refresh and load-more.
 * onViewCreated finds the layout's root views and lets subclasses plug in title bars, a navigation
 * bar, an adapter, a decoration and a span lookup, then wires the refresh callbacks. Every fetch
 * goes through startRequest, which shows loading and calls the subclass's request with the shared
 * pageIndex and pageSize. The subclass hands results back to refreshData or refreshAnimData, which
 * replace the list on page 1 and append on later pages. Pull-to-refresh, login events and the
 * timed reload on resume reset pageIndex to 1, and load-more advances it.
 */
package com.melrono.love.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrono.love.ui.view.WrappingGridLayoutManager;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.evrirex.ui_mvplibrary.bean.BaseEventBusBean;
import com.evrirex.ui_mvplibrary.interfaces.INavigationBar;
import com.evrirex.ui_mvplibrary.interfaces.ITitleBar;
import com.evrirex.ui_mvplibrary.interfaces.OnAppListener;
import com.evrirex.ui_mvplibrary.ui.adapter.BaseRecyclerAdapter;
import com.evrirex.ui_mvplibrary.ui.adapter.RecyclerAdapterError;
import com.evrirex.ui_mvplibrary.ui.fragment.BaseFragment;
import com.evrirex.ui_mvplibrary.ui.listener.OnMultiPurposeAdapter;
import com.evrirex.ui_mvplibrary.ui.view.RefreshLayout;
import com.zaaach.citypicker.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCircleFragment<Data> extends BaseFragment implements OnAppListener.OnViewListener{

    protected RelativeLayout mTitleBarRoot,mNavigationRoot,mTitleBarRoot2;
    protected RefreshLayout mRefreshLayout;

    protected RecyclerView mRecyclerView;
    protected GridLayoutManager mManager;
    protected RecyclerView.ItemDecoration mItemDecoration;
    protected BaseRecyclerAdapter<Data> mAdapter;
    protected RecyclerAdapterError mAdapterError;
    protected ITitleBar mITitleBar,mITitleBar2;
    protected INavigationBar mINavigationBar;
    protected int mColumnCount = 1;
    /**
     * 1-based page number passed to request; while it is 1, refreshData replaces the list instead
     * of appending to it.
     */
    protected int pageIndex = 1;
    protected int pageSize = 5;
    /**
     * Minimum gap between reloads in onBaseResume: 1000 × 60 × 30 = 1,800,000 ms, which is 30
     * minutes.
     */
    protected long refreshInterval = 1000 * 60 * 30;

    /**
     * Epoch milliseconds of the last reload triggered by onBaseResume.
     */
    protected long lastTime;
    public void setPageSize(int pageSize){
        this.pageSize = pageSize;
    }

    public void setPageIndex(int pageIndex){
        this.pageIndex = pageIndex;
    }

    public int getPageIndex(){
        return this.pageIndex;
    }

    public int getPageSize(){
        return this.pageSize;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cleared on every view creation and set again by the first startRequest.
        isStartRequest = false;

        // The order matters: the roots found here must exist before initExtLayout adds bars to
        // them and before initRecycler and initRefresh use the list and the refresh layout.
        initView();

        initExtLayout();
        initRecycler();
        initRefresh();
    }

    private void initView(){

        mTitleBarRoot = findViewById(R.id.titleBarRoot);
        mTitleBarRoot2 = findViewById(com.melrono.love.R.id.titleBarRoot2);

        mRefreshLayout = findViewById(com.melrono.love.R.id.RefreshLayout);
        mRecyclerView = findViewById(com.melrono.love.R.id.RecyclerView);
        mNavigationRoot = findViewById(com.melrono.love.R.id.NavigationRoot);
    }


    @Override
    public void onEvent(BaseEventBusBean busBean) {
        super.onEvent(busBean);
        if (busBean instanceof BaseEventBusBean.LogInEventBusBean) {

            // A login resets paging the same way a pull-down refresh does: back to page 1, an
            // empty list, load-more finished, then a fresh request.
            pageIndex = 1;
            mAdapter.setDatas(new ArrayList<>());
            mRefreshLayout.finishLoadMore();
            onStartRefresh();

        }



    }

    private void initRefresh() {
        mRefreshLayout.setOnMultiListener(new OnMultiPurposeAdapter() {
            @Override
            public void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                onRefresh2();
            }

            @Override
            public void onLoadMore(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page is advanced before it is requested, so refreshData appends the results
                // because pageIndex is no longer 1.
                pageIndex++;
                startRequest(pageIndex, pageSize);
            }

            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
                super.onHeaderMoving(header, isDragging, percent, offset, headerHeight, extendHeight);
                // Forwards header drag progress to the overridable headerMoving hook, which does
                // nothing by default.
                headerMoving(header, isDragging, percent, offset, headerHeight, extendHeight);

            }
        });
    }

    /**
     * Starts over from page 1 and clears the adapter's data first, so any row still showing comes
     * only from the new response.
     */
    public void onRefresh2(){
        pageIndex = 1;
        mAdapter.setDatas(new ArrayList<>());
        mRefreshLayout.finishLoadMore();
        onStartRefresh();
    }

    protected void onStartRefresh(){
        startRequest(pageIndex, pageSize);
    }
    protected void setContentBackgroundColor(int color){
        mRefreshLayout.setBackgroundColor(color);
    }
    /**
     * Empty hook for subclasses that react to the pull-down header, such as fading a title bar by
     * percent.
     */
    protected void headerMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight){

    }

    private void initRecycler() {
        WrappingGridLayoutManager manager = new WrappingGridLayoutManager(getActivity(), 1);
        mManager = manager;
        manager.setOrientation(RecyclerView.VERTICAL);
        manager.setSmoothScrollbarEnabled(true);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setLayoutManager(manager);
        // The subclass adapter is wrapped in RecyclerAdapterError, and the RecyclerView shows the
        // wrapper, so state changes go through mAdapterError and data goes into mAdapter.
        mAdapter = buildAdapter();
        mAdapterError = new RecyclerAdapterError(mAdapter);
        mAdapterError.setErrorString(buildErrorString());
        mRecyclerView.setAdapter(mAdapterError);
        // Each build hook returns null by default, and a null skips that step.
        if (buildItemDecoration() != null) {
            mItemDecoration = buildItemDecoration();
            mRecyclerView.addItemDecoration(mItemDecoration);
        }
        if (buildSpanSizeLookup() != null) {
            mManager.setSpanSizeLookup(buildSpanSizeLookup());
        }
    }

    private void initExtLayout() {
        // A bar is added only when the subclass supplies one; otherwise its root stays empty.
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
    }

    /**
     * Reopens load-more when another page looks likely and otherwise shows the no-more-data
     * footer.
     */
    protected void checkNextPage(List<Data> datas) {
        if (nextPage(datas)) {
            mRefreshLayout.resetNoMoreData();
            mRefreshLayout.setEnableLoadMore(true);
        } else {
            mRefreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * With pageSize 5, a page of 5 items returns true and a page of 3 returns false; null and
     * empty lists always return false.
     */
    protected boolean nextPage(List<Data> datas) {

        if (datas != null && datas.size() > 0) {
            return datas.size() >= pageSize;
        }
        return false;
    }

    /**
     * Subclasses call this with each response; pageIndex decides whether the data replaces the
     * list (page 1) or is appended to it.
     */
    public void refreshData(final List<Data> datas) {
        if (mAdapter == null) {
            throw new NullPointerException("重写buildAdapter()方法");
        }

        // The wrapper goes to state 1 first, so an earlier -1 error state does not persist once
        // data arrives.
        mAdapterError.notifyState(1);

        if (pageIndex == 1) {
            mRefreshLayout.finishRefresh();
            // An empty first page goes to error state -1 only when showErrorPage is true;
            // otherwise the empty list is set and the list shows nothing.
            if (showErrorPage() && (datas == null || datas.size() == 0)) {
                mAdapterError.notifyState(-1);
            } else {

                mAdapter.setDatas(datas);
            }
            checkNextPage(datas);
        } else {
            mRefreshLayout.finishLoadMore();
            mAdapter.addDatas(datas);
            checkNextPage(datas);
        }
        // Notifies the inner adapter after either branch so that the new or appended rows are
        // drawn.
        mAdapter.notifyDataSetChanged();
        hideLoading();
    }

    protected int buildColumnCount() {
        return mColumnCount;
    }

    protected abstract BaseRecyclerAdapter<Data> buildAdapter();


    protected String buildErrorString() {
        return null;
    }

    protected RecyclerView.ItemDecoration buildItemDecoration() {
        return null;
    }


    protected GridLayoutManager.SpanSizeLookup buildSpanSizeLookup() {
        return null;
    }

    protected INavigationBar buildNavigationBar(){return null;}

    protected ITitleBar buildTitleBar() {
        return null;
    }

    protected ITitleBar buildTitleBar2() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return com.melrono.love.R.layout.libs_fragment_base_mvp_recyclerview;
    }

    protected boolean showErrorPage() {
        return false;
    }


    public static final int TYPE_ANIM_NULL = 0;
    public static final int TYPE_ANIM_DOWN = 1;

    int mTypeAnim;

    /**
     * Only TYPE_ANIM_DOWN installs an animation. A repeat call with the current type returns
     * early, and any other type records the type but keeps an animation already set.
     */
    public void setItemAnimType(int type) {
        if (mTypeAnim == type)
            return;
        mTypeAnim = type;

        LayoutAnimationController animationController = null;
        switch (type) {

            case TYPE_ANIM_DOWN:
                animationController = AnimationUtils.loadLayoutAnimation(getContext(), com.melrono.love.R.anim.libs_recycler_down);
                mRecyclerView.setLayoutAnimation(animationController);
                break;
        }
    }

    /**
     * The animation is scheduled only on page 1, so later pages appear without replaying it.
     */
    public void refreshAnimData(List<Data> datas) {
        refreshData(datas);
        setItemAnimType(TYPE_ANIM_DOWN);
        if (pageIndex == 1) {
            mRecyclerView.scheduleLayoutAnimation();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        onBaseResume();
    }

    protected void onBaseResume() {
        // lastTime starts at 0, so the first resume always requests; a reload starts again at page
        // 1, so the list is replaced rather than appended to.
        if (System.currentTimeMillis() - lastTime > refreshInterval) {
            lastTime = System.currentTimeMillis();
            pageIndex = 1;
            startRequest(pageIndex, pageSize);
        }
    }

    boolean isStartRequest;


    public boolean isStartRequest() {
        return isStartRequest;
    }

    protected void startRequest(int pageIndex, int pageSize) {
        showLoading();
        request(pageIndex, pageSize);
        isStartRequest = true;
    }

    @Override
    protected void showLoading() {
        // The fragment's own loading indicator appears only while the refresh layout is idle, so a
        // pull-down or load-more, which have their own indicators, never show a second one.
        if (mRefreshLayout.getState() == RefreshState.None)
            super.showLoading();
    }

    @Override
    public void showILoading() {
        showLoading();
    }

    protected abstract void request(int pageIndex, int pageSize);

    @Override
    public void onInteractionView(int what, Bundle bundle) {
        // Interaction code 1024 closes the host activity; every other code is ignored.
        if (what == 1024) {
            getActivity().finish();
        }
    }
}
