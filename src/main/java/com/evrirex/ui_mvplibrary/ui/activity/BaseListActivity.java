/*
 * Base screen for a paged list. It finds the title bar, refresh layout, RecyclerView and
 * navigation slots in a fixed layout, builds a grid whose adapter is wrapped in an error adapter,
 * and wires pull-to-refresh and load-more to page requests. Subclasses supply buildAdapter and
 * request, and hand each result to refreshData or refreshAnimData, which replace or append rows
 * and compare the result size with pageSize to decide whether more pages exist. pageIndex is
 * shared state: refresh, resume and login events reset it to 1, load-more raises it, and
 * refreshData reads it to choose between replacing and appending.
 */
package com.evrirex.ui_mvplibrary.ui.activity;

import android.os.Bundle;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.evrirex.ui_mvplibrary.R;
import com.evrirex.ui_mvplibrary.bean.BaseEventBusBean;
import com.evrirex.ui_mvplibrary.interfaces.INavigationBar;
import com.evrirex.ui_mvplibrary.interfaces.ITitleBar;
import com.evrirex.ui_mvplibrary.interfaces.OnAppListener;
import com.evrirex.ui_mvplibrary.ui.adapter.BaseRecyclerAdapter;
import com.evrirex.ui_mvplibrary.ui.adapter.RecyclerAdapterError;
import com.evrirex.ui_mvplibrary.ui.adapter.item_decoration.ItemDecorationGrid;
import com.evrirex.ui_mvplibrary.ui.view.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListActivity<Data> extends BaseActivity implements OnAppListener.OnViewListener {


    public static final int TYPE_ANIM_NULL = 0;
    public static final int TYPE_ANIM_DOWN = 1;
    protected RelativeLayout mTitleBarRoot;
    protected RelativeLayout mTitleBarRoot2;
    protected RelativeLayout mNavigationRoot;
    protected RefreshLayout mRefreshLayout;
    protected RecyclerView mRecyclerView;

    /**
     * Grid span count. initRecycler overwrites it with buildColumnCount(), whose default returns
     * this value, so it stays 1 unless a subclass overrides the builder.
     */
    protected int mColumnCount = 1;

    protected GridLayoutManager mManager;
    protected BaseRecyclerAdapter<Data> mAdapter;
    protected RecyclerAdapterError mAdapterError;

    protected RecyclerView.ItemDecoration mItemDecoration;


    protected ITitleBar mITitleBar;
    protected ITitleBar mITitleBar2;
    protected INavigationBar mINavigationBar;


    /**
     * Pages start at 1. A result that arrives while this is 1 replaces the list; any higher value
     * appends to it.
     */
    protected int pageIndex = 1;
    /**
     * Also the threshold nextPage uses: a page with at least this many items means another page
     * may follow.
     */
    protected int pageSize = 15;

    /**
     * Gates onBaseResume. onCreate sets it true, so calling setAutoRequest(false) after
     * super.onCreate stops requests triggered by resume.
     */
    protected boolean autoRequest;
    protected long lastTime;
    /**
     * 30 minutes in milliseconds: the minimum gap between requests triggered by resume.
     */
    protected long refreshInterval = 30 * 60 * 1000;

    /**
     * Defaults to 0, which is TYPE_ANIM_NULL, so no layout animation is set until setItemAnimType
     * changes it.
     */
    int mTypeAnim;

    @Override
    public int getLayoutId() {
        return R.layout.libs_activity_base_mvp_recyclerview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: the views must be found before the bars are added to their roots and
        // before the recycler and refresh setup use mRecyclerView and mRefreshLayout.
        initView();

        initExtLayout();


        initRecycler();
        initRefresh();
        // No request is made here; the first one comes from onResume, which runs after onCreate
        // and passes this gate.
        setAutoRequest(true);


    }

    private void initView() {

        mTitleBarRoot = findViewById(R.id.titleBarRoot);
        mTitleBarRoot2 = findViewById(R.id.titleBarRoot2);
        mRefreshLayout = findViewById(R.id.RefreshLayout);
        mRecyclerView = findViewById(R.id.RecyclerView);
        mNavigationRoot = findViewById(R.id.NavigationRoot);

    }


    @Override
    public void onEvent(BaseEventBusBean data) {
        super.onEvent(data);
        // A login or logout clears the list and reloads from page 1, first ending any load-more
        // that is still running.
        if (data instanceof BaseEventBusBean.LogInEventBusBean) {

            pageIndex = 1;
            mAdapter.setDatas(new ArrayList<>());
            mRefreshLayout.finishLoadMore();
            onStartRefresh();

        }
    }

    private void initRefresh() {

        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                pageIndex = 1;
                // The list is emptied before the request so old rows do not stay under the new
                // results; finishLoadMore stops a load-more that may still be pending.
                mAdapter.setDatas(new ArrayList<>());
                mRefreshLayout.finishLoadMore();
                onStartRefresh();
            }

            @Override
            public void onLoadMore(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                // pageIndex is raised before the request, so the call after page 1 asks for page
                // 2.
                pageIndex++;
                onStartLoadMore();
            }
        });

    }

    protected void onStartLoadMore() {
        startRequest(pageIndex, pageSize);
    }

    protected void onStartRefresh() {
        startRequest(pageIndex, pageSize);
    }

    protected abstract BaseRecyclerAdapter<Data> buildAdapter();

    protected void initRecycler() {

        // The assignment inside the call stores the column count that buildItemDecoration and
        // buildSpanSizeLookup read later in this method.
        mManager = new GridLayoutManager(this, mColumnCount = buildColumnCount());
        mRecyclerView.setLayoutManager(mManager);

        // buildAdapter must run before buildAdapterError, because the default error adapter wraps
        // mAdapter.
        mAdapter = buildAdapter();

        mAdapterError = buildAdapterError();
        mAdapterError.setErrorString(buildErrorString());

        // The RecyclerView gets the wrapper, not mAdapter, so the wrapper's state decides whether
        // rows or the error view show.
        mRecyclerView.setAdapter(mAdapterError);

        mItemDecoration = buildItemDecoration();

        mRecyclerView.addItemDecoration(mItemDecoration);

        mManager.setSpanSizeLookup(buildSpanSizeLookup());

    }

    protected RecyclerAdapterError buildAdapterError() {
        return new RecyclerAdapterError(mAdapter);
    }

    protected INavigationBar buildNavigationBar() {
        return null;
    }

    protected ITitleBar buildTitleBar() {
        return null;
    }

    protected ITitleBar buildTitleBar2() {
        return null;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    protected String buildErrorString() {

        return null;
    }

    private void initExtLayout() {


        // Each builder is called twice, once to test and once to keep; a builder that makes a new
        // object on each call attaches the second one.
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
     * True only for a non-empty page with at least pageSize items: with pageSize 15, 15 items give
     * true, while 14 items, an empty list or null give false.
     */
    protected boolean nextPage(List<Data> datas) {

        if (datas != null && datas.size() > 0) {
            return datas.size() >= pageSize;
        } else
            return false;
    }

    public void setPageSize(int pageSize) {
        // Ignored once paging has moved past the first page, so the size cannot change partway
        // through a sequence.
        if (pageIndex == 1) {
            this.pageSize = pageSize;
        }
    }

    public void setItemAnimType(int typeAnim) {
        // Returns early when the type is unchanged, so the layout animation is loaded once;
        // switching back to TYPE_ANIM_NULL does not remove an animation already set.
        if (mTypeAnim == typeAnim) return;
        this.mTypeAnim = typeAnim;
        if (mTypeAnim == TYPE_ANIM_DOWN) {
            LayoutAnimationController layoutAnimationController = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.libs_recycler_down);
            mRecyclerView.setLayoutAnimation(layoutAnimationController);
        }
    }

    public void refreshAnimData(List<Data> datas) {
        refreshData(datas);

        setItemAnimType(TYPE_ANIM_DOWN);

        // Runs only for a first page, so appended pages do not replay the animation.
        if (pageIndex == 1) {
            mRecyclerView.scheduleLayoutAnimation();
        }


    }

    public void refreshData(List<Data> datas) {
        // Thrown when buildAdapter returned null.
        if (mAdapter == null) {
            throw new NullPointerException("重写buildAdapter()方法");
        }

        // Every result first sets the wrapper to state 1; only an empty first page below changes
        // it to -1.
        mAdapterError.notifyState(1);

        if (pageIndex == 1) {
            mRefreshLayout.finishRefresh();
            // showErrorPage is false by default, so an empty first page is set as the data and
            // leaves an empty list.
            if (showErrorPage() && (datas == null || datas.size() == 0)) {
                mAdapterError.notifyState(-1);
            } else {
                mAdapter.setDatas(datas);
            }
            checkNextPage(datas);
        } else {
            mRefreshLayout.finishLoadMore();
            // Later pages are appended; an empty page adds nothing and checkNextPage then marks
            // the end.
            mAdapter.addDatas(datas);
            checkNextPage(datas);
        }

        // Rebinds after either branch, and hideLoading ends the overlay that startRequest showed.
        mAdapter.notifyDataSetChanged();
        hideLoading();
    }

    private void checkNextPage(List<Data> datas) {
        if (nextPage(datas)) {
            mRefreshLayout.resetNoMoreData();
            mRefreshLayout.setEnableLoadMore(true);
        } else {
            // Also reached for a null or short page, so load-more stops at the last page.
            mRefreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    public void setAutoRequest(boolean autoRequest) {
        this.autoRequest = autoRequest;
    }


    public boolean isAutoRequest() {
        return autoRequest;
    }

    @Override
    public void onResume() {
        super.onResume();

        onBaseResume();


    }

    protected void onBaseResume() {
        // lastTime starts at 0, so the first resume always requests when autoRequest is on.
        if (!autoRequest) return;
        // lastTime starts at 0, so the first resume always requests; after that at most once per
        // refreshInterval interval, from page 1 so the list is replaced rather than appended to.
        if (System.currentTimeMillis() - lastTime > refreshInterval) {
            lastTime = System.currentTimeMillis();
            pageIndex = 1;
            startRequest(pageIndex, pageSize);
        }
    }

    protected abstract void request(int pageIndex, int pageSize);


    protected void startRequest(int pageIndex, int pageSize) {
        // Every request path goes through here, so the loading overlay is shown before each
        // subclass request.
        showLoading();
        request(pageIndex, pageSize);
    }

    @Override
    public void onInteractionView(int action, Bundle data) {
        // Action 1024 closes the screen; any other action is ignored.
        if (action == 1024) {
            finish();
        }
    }

    @Override
    protected void showLoading() {


        // The overlay is skipped while a pull-to-refresh or load-more is in progress, so only
        // requests started some other way, such as on resume or after a login event, show it.
        if (mRefreshLayout.getState() == RefreshState.None) {
            super.showLoading();

        }
    }


    @Override
    public void showILoading() {

        showLoading();
    }


    protected int buildColumnCount() {
        return mColumnCount;
    }

    protected GridLayoutManager.SpanSizeLookup buildSpanSizeLookup() {


        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // Error rows span the full row; all others take one column.
                if (mAdapterError.getItemViewType(position) != RecyclerAdapterError.TYPE_ERROR) {
                    return 1;
                } else {
                    return mColumnCount;
                }
            }
        };
    }

    /**
     * Runs after initRecycler has set mColumnCount, so the decoration matches the grid's column
     * count.
     */
    protected RecyclerView.ItemDecoration buildItemDecoration() {

        return new ItemDecorationGrid(mColumnCount, 0, false);


    }

    /**
     * Defaults to false: an empty first page shows an empty list instead of the error state.
     */
    protected boolean showErrorPage() {
        return false;
    }


}
