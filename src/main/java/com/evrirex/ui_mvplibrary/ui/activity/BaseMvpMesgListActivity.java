/*
 * Abstract activity base that shows a reverse-ordered, optionally grid-shaped RecyclerView inside
 * a pull-to-refresh layout, with title and navigation bars that subclasses may supply. onCreate
 * wires the views, the extra bars, the recycler (layout manager, adapter, decoration, span lookup)
 * and the refresh listener, in that order. Subclasses provide the adapter and request(). A
 * pull-to-refresh or a timed resume calls startRequest with the current pageIndex and pageSize.
 * refreshData and appendData put results into the adapter, and refreshData turns pull-to-refresh
 * on or off depending on whether a full page came back.
 */
package com.evrirex.ui_mvplibrary.ui.activity;

import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.evrirex.ui_mvplibrary.R;
import com.evrirex.ui_mvplibrary.bean.BaseItem;
import com.evrirex.ui_mvplibrary.interfaces.INavigationBar;
import com.evrirex.ui_mvplibrary.interfaces.ITitleBar;
import com.evrirex.ui_mvplibrary.interfaces.OnAppListener;
import com.evrirex.ui_mvplibrary.mvp.presenter.BasePresenter;
import com.evrirex.ui_mvplibrary.mvp.view.BaseView;
import com.evrirex.ui_mvplibrary.ui.adapter.BaseRecyclerAdapter;
import com.evrirex.ui_mvplibrary.ui.adapter.item_decoration.ItemDecorationGrid;
import com.evrirex.ui_mvplibrary.ui.view.MesgRecyclerView;
import com.evrirex.ui_mvplibrary.ui.view.RefreshLayout;

import java.util.List;

/**
 * 带刷新的列表
 */
public abstract class BaseMvpMesgListActivity<
        Data extends BaseItem,
        V extends BaseView,
        P extends BasePresenter<V>> extends BaseMvpActivity<V, P> implements OnAppListener.OnViewListener {
    protected ITitleBar mITitleBar;
    protected INavigationBar mINavigationBar;
    protected MesgRecyclerView mRecyclerView;
    protected GridLayoutManager mManager;
    private int mColumnCount = 1;
    protected RecyclerView.ItemDecoration mItemDecoration;
    protected BaseRecyclerAdapter<Data> mAdapter;
    protected RelativeLayout mTitleBarRoot;
    protected RelativeLayout mNavigationRoot;
    protected RefreshLayout mRefreshLayout;
    /**
     * A value of -1 makes refreshData replace the whole list, and any other value makes it append.
     * In this class only setPageIndex changes it.
     */
    protected int pageIndex = -1;
    protected int pageSize = 20;
    /**
     * 是否自动请求数据
     */
    protected boolean autoRequest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: the later steps use the views found in initView, and appendData and
        // refreshData need the adapter built in initRecycler.
        initView();
        initExtLayout();
        initRecycler();
        initRefresh();
        // autoRequest is set here, after super.onCreate. The first onResume then passes the check
        // in onBaseResume.
        setAutoRequest(true);
    }


    private void initView() {
        mTitleBarRoot = findViewById(R.id.titleBarRoot);
        mRefreshLayout = findViewById(R.id.RefreshLayout);
        mRecyclerView = findViewById(R.id.RecyclerView);
        mNavigationRoot = findViewById(R.id.NavigationRoot);
        // Load-more stays off and onLoadMore is empty, so the refresh gesture is the only way the
        // layout triggers a request.
        mRefreshLayout.setEnableLoadMore(false);
    }

    private void initRefresh() {
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                // Any load-more state is ended before requesting with the current paging values.
                mRefreshLayout.finishLoadMore();
                startRequest(pageIndex, pageSize);
            }

            @Override
            public void onLoadMore(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {

            }
        });
    }


    private void initRecycler() {
        // 纵向倒序布局，最新消息在底部
        mManager = new GridLayoutManager(this, mColumnCount = buildColumnCount(), RecyclerView.VERTICAL, true);
        mRecyclerView.setLayoutManager(mManager);
        mRecyclerView.setAdapter(mAdapter = buildAdapter());
        // The default buildItemDecoration reads mColumnCount, so it must run after
        // buildColumnCount's result is stored on the layout-manager line.
        mRecyclerView.addItemDecoration(mItemDecoration = buildItemDecoration());
        mManager.setSpanSizeLookup(buildSpanSizeLookup());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initExtLayout() {
        // Each bar is added only when its builder returns non-null. Both builders return null by
        // default, so the roots stay empty.
        if (buildTitleBar() != null) {
            mTitleBarRoot.addView((mITitleBar = buildTitleBar()).getView(), mITitleBar.getViewLayoutParams());
        }
        if (buildNavigationBar() != null) {
            mNavigationRoot.addView((mINavigationBar = buildNavigationBar()).getView(), mINavigationBar.getViewLayoutParams());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.libs_activity_base_mvp_recyclerview;
    }

    protected long lastTime;

    protected long refreshInterval = 30 * 60 * 1000;

    /**
     * @param data 本次返回的数据
     * @return 是否有下一页
     */
    protected boolean nextPage(List<Data> data) {
        // With pageSize 20, a list of 20 items gives true and a list of 15 gives false. Null or
        // empty input also gives false.
        if (data != null && data.size() > 0) {
            if (data.size() < pageSize) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取列数 如果为grid布局 大于1
     */
    protected int buildColumnCount() {
        return mColumnCount;
    }

    protected GridLayoutManager.SpanSizeLookup buildSpanSizeLookup() {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        };
    }


    /**
     * 默认按列数生成无间距的网格分割线
     */
    protected RecyclerView.ItemDecoration buildItemDecoration() {
        return new ItemDecorationGrid(mColumnCount, 0, false);
    }


    /**
     * 添加单个数据到列表首位
     */
    public void appendData(Data data) {
        if (mAdapter != null) {
            mAdapter.appendDataFirst(data);
            // The scroll is posted so that it runs later on the view's message queue, after the
            // current insert call has returned.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mRecyclerView.scrollToHead();
                }
            });
            hideLoading();
        } else {
            // This is reached when buildAdapter returned null, because mAdapter is assigned from
            // it in initRecycler.
            throw new NullPointerException("重写buildAdapter()方法");
        }
    }

    /**
     * 刷新数据 自动处理（对应的pageIndex 和是否是下一页）
     */
    public void refreshData(List<Data> datas) {
        if (mAdapter != null) {
            // This is the first-page case and replaces the data. The append branch calls
            // checkNextPage after notifying instead of before, which gives the same enable state.
            if (pageIndex == -1) {
                mRefreshLayout.finishRefresh();
                mAdapter.setDatas(datas);
                //如果有下一页
                checkNextPage(datas);
                mAdapter.notifyDataSetChanged();
            } else {
                mRefreshLayout.finishRefresh();
                mAdapter.appendData(datas);
                mAdapter.notifyDataSetChanged();
                checkNextPage(datas);
            }
            hideLoading();
        } else {
            throw new NullPointerException("重写buildAdapter()方法");
        }
    }

    public void checkNextPage(List<Data> datas) {
        // Refresh stays enabled only after a full page. A short or empty page disables the gesture
        // until a later full page enables it again.
        if (nextPage(datas)) {
            mRefreshLayout.setEnableRefresh(true);
        } else {
            mRefreshLayout.setEnableRefresh(false);
        }
    }


    protected abstract BaseRecyclerAdapter<Data> buildAdapter();

    protected INavigationBar buildNavigationBar() {
        return null;
    }


    protected ITitleBar buildTitleBar() {
        return null;
    }

    public void setAutoRequest(boolean auto) {
        this.autoRequest = auto;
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
        if (!autoRequest) return;
        // lastTime starts at 0, so the first resume always requests; later resumes only re-request
        // once refreshInterval (30 * 60 * 1000 = 1,800,000 ms, 30 minutes) has passed since the last auto
        // request.
        if ((System.currentTimeMillis() - lastTime) > refreshInterval) {
            // lastTime is stamped before the request is sent, so a request that fails still blocks
            // auto re-requests for the whole interval.
            lastTime = System.currentTimeMillis();
            startRequest(pageIndex, pageSize);
        }
    }

    /**
     * 开始请求数据
     */
    protected void startRequest(int pageIndex, int pageSize) {
        showLoading();
        request(pageIndex, pageSize);
    }


    protected abstract void request(int pageIndex, int pageSize);


    @Override
    public void onInteractionView(int viewCode, Bundle extra) {
        // Only view code 1024 is handled, and it closes the activity. All other codes are ignored.
        if (viewCode == 1024)
            finish();
    }

    @Override
    protected void showLoading() {
        // The base loading indicator is shown only while the refresh layout is idle. A pull
        // already in progress shows no second indicator.
        if (mRefreshLayout.getState() == RefreshState.None) {
            super.showLoading();
        }
    }

    @Override
    public void showILoading() {
        // This goes through the same idle-state check as showLoading.
        showLoading();
    }


    /**
     * Setting any value other than -1 switches refreshData from replacing the data to appending
     * it.
     */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
