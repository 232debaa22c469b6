/*
 * The same paged-list pattern as BaseListActivity, for an MVP screen whose rows are expandable
 * groups. onCreate finds the views, adds the optional title and navigation bars, builds a grid
 * with the subclass adapter set directly, without an error wrapper, and wires pull-to-refresh and
 * load-more to startRequest. Subclasses provide buildAdapter and request, and pass each page of
 * groups to refreshData, which replaces the groups on page 1 and appends them on later pages.
 * pageIndex is the shared paging state: it is reset to 1 on refresh and on resume after
 * refreshInterval, and raised by one on load-more.
 */
package com.evrirex.ui_mvplibrary.ui.activity;

import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hgdendi.expandablerecycleradapter.BaseExpandableRecyclerViewAdapter;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.evrirex.ui_mvplibrary.R;
import com.evrirex.ui_mvplibrary.interfaces.INavigationBar;
import com.evrirex.ui_mvplibrary.interfaces.ITitleBar;
import com.evrirex.ui_mvplibrary.interfaces.OnAppListener;
import com.evrirex.ui_mvplibrary.mvp.presenter.BasePresenter;
import com.evrirex.ui_mvplibrary.mvp.view.BaseView;
import com.evrirex.ui_mvplibrary.ui.adapter.BaseExpandableListAdapter;
import com.evrirex.ui_mvplibrary.ui.adapter.item_decoration.ItemDecorationGrid;
import com.evrirex.ui_mvplibrary.ui.view.RefreshLayout;

import java.util.List;

public abstract class BaseMvpExpandableListActivity<
        GroupBean extends BaseExpandableRecyclerViewAdapter.BaseGroupBean<ChildBean>,
        ChildBean,
        GroupViewHolder extends BaseExpandableRecyclerViewAdapter.BaseGroupViewHolder,
        ChildViewHolder extends RecyclerView.ViewHolder,
        V extends BaseView, P extends BasePresenter<V>

        > extends BaseMvpActivity<V,P> implements OnAppListener.OnViewListener {


    protected RelativeLayout mTitleBarRoot;
    protected RelativeLayout mNavigationRoot;
    protected RefreshLayout mRefreshLayout;
    protected RecyclerView mRecyclerView;



    /**
     * Private, so subclasses can change the column count only by overriding buildColumnCount.
     */
    private int mColumnCount = 1;

    protected GridLayoutManager mManager;
    protected BaseExpandableListAdapter<GroupBean,ChildBean,GroupViewHolder,ChildViewHolder> mAdapter;

    protected RecyclerView.ItemDecoration mItemDecoration;



    protected ITitleBar mITitleBar;
    protected INavigationBar mINavigationBar;


    protected int pageIndex = 1;
    /**
     * Ten groups per page; nextPage counts groups, not children, against this value.
     */
    protected int pageSize = 10;

    protected long lastTime;
    protected long refreshInterval = 30 * 60 * 1000;


    @Override
    public int getLayoutId() {
        // The ids that initView looks up are expected in this layout.
        return R.layout.libs_fragment_base_mvp_recyclerview;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();

        initExtLayout();

        // initRecycler needs mRecyclerView from initView. Nothing in onCreate starts a request;
        // the first one comes from onResume.
        initRecycler();

        initRefresh();


    }

    private void initView() {

        mTitleBarRoot = findViewById(R.id.titleBarRoot);
        mRefreshLayout = findViewById(R.id.RefreshLayout);
        mRecyclerView = findViewById(R.id.RecyclerView);
        mNavigationRoot = findViewById(R.id.NavigationRoot);


    }

    private void initRefresh() {


        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                // Unlike BaseListActivity, the old groups stay on screen until refreshData
                // replaces them.
                pageIndex = 1;
                mRefreshLayout.finishLoadMore();
                startRequest(pageIndex, pageSize);
            }

            @Override
            public void onLoadMore(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                pageIndex++;
                startRequest(pageIndex, pageSize);
            }
        });
    }

    protected void setContentBackgroundColor(int color){
        mRefreshLayout.setBackgroundColor(color);
    }

    protected abstract BaseExpandableListAdapter<GroupBean,ChildBean,GroupViewHolder,ChildViewHolder> buildAdapter();

    private void initRecycler() {

        mManager = new GridLayoutManager(getContext(), mColumnCount=buildColumnCount());
        mRecyclerView.setLayoutManager(mManager);

        mAdapter =buildAdapter();
        // With no error wrapper, an empty result just shows no rows.
        mRecyclerView.setAdapter(mAdapter);

        mItemDecoration=buildItemDecoration();

        mRecyclerView.addItemDecoration(mItemDecoration);

        mManager.setSpanSizeLookup(buildSpanSizeLookup());

    }

    protected INavigationBar buildNavigationBar() {
        return null;
    }

    protected ITitleBar buildTitleBar() {
        return null;
    }



    private void initExtLayout() {


        if (buildTitleBar() != null) {
            // Each builder is called twice, once to test and once to keep, so the kept bar is the
            // second object it returns.
            mITitleBar = buildTitleBar();
            mTitleBarRoot.addView(mITitleBar.getView(), mITitleBar.getViewLayoutParams());
        }


        if(buildNavigationBar() != null){
            mINavigationBar = buildNavigationBar();
            mNavigationRoot.addView( mINavigationBar.getView(), mINavigationBar.getViewLayoutParams());
        }


    }





    /**
     * Counts groups: a page of 10 groups gives true, while 9 groups, an empty list or null give
     * false and end load-more.
     */
    protected boolean nextPage(List<GroupBean> datas) {

        if (datas != null && datas.size() > 0) {
            return datas.size() >= pageSize;
        } else
            return false;
    }

    public void refreshData(List<GroupBean> datas) {
        if (mAdapter == null) {
            throw new NullPointerException("重写buildAdapter()方法");
        }

        // Page 1 replaces the groups and later pages append them; both branches then reopen or
        // close load-more according to nextPage.
        if (pageIndex == 1) {
            mRefreshLayout.finishRefresh();
            mAdapter.setDatas(datas);

            if (nextPage(datas)) {
                mRefreshLayout.resetNoMoreData();
                mRefreshLayout.setEnableLoadMore(true);
            } else {
                mRefreshLayout.finishLoadMoreWithNoMoreData();
            }

        } else {
            mRefreshLayout.finishLoadMore();
            mAdapter.addDatas(datas);
            if (nextPage(datas)) {
                mRefreshLayout.resetNoMoreData();
                mRefreshLayout.setEnableLoadMore(true);
            } else {
                mRefreshLayout.finishLoadMoreWithNoMoreData();
            }
        }

        // Rebinds after either branch, and hideLoading ends the overlay that startRequest showed.
        mAdapter.notifyDataSetChanged();
        hideLoading();
    }


    @Override
    public void onResume() {
        super.onResume();

        onBaseResume();


    }

    protected void onBaseResume(){

        // No autoRequest switch here: every resume after more than refreshInterval ms, and the first resume,
        // triggers a request, from page 1 so the list is replaced rather than appended to.
        if(System.currentTimeMillis() - lastTime > refreshInterval){
            lastTime=System.currentTimeMillis();
            pageIndex=1;
            startRequest(pageIndex,pageSize);
        }
    }

    protected abstract void request(int pageIndex,int pageSize);



    protected void startRequest(int pageIndex, int pageSize) {
        showLoading();
        request(pageIndex,pageSize);
    }


    @Override
    protected void showLoading() {


        // Skips the overlay while a pull or load-more gesture is in progress, so only requests
        // triggered by resume show it.
        if (mRefreshLayout.getState()== RefreshState.None) {
            super.showLoading();

        }
    }

    @Override
    public void showILoading() {
        showLoading();
    }

    @Override
    public void onInteractionView(int action, Bundle data) {
        // Action 1024 closes the screen; any other action is ignored.
        if (action==1024) {
            finish();
        }
    }


    protected int buildColumnCount() {
        return mColumnCount;
    }

    protected GridLayoutManager.SpanSizeLookup buildSpanSizeLookup() {


        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                    // Every position takes one column, so groups and children fill the grid alike;
                    // with more than one column they sit side by side.
                    return 1;

            }
        };
    }

    protected RecyclerView.ItemDecoration buildItemDecoration(){
        // Reads mColumnCount after initRecycler has stored the value from buildColumnCount.
        return new ItemDecorationGrid(mColumnCount, 0, false);
    }




}
