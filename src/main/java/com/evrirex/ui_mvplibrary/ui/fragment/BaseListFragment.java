/*
 * Drives a paged pull-to-refresh list. onViewCreated finds the views, adds the optional title and
 * navigation bars, builds the grid manager and the adapter wrapped in RecyclerAdapterError, and
 * wires the refresh listener. Each load goes through startRequest to the subclass's request, and
 * the subclass hands its results back through refreshData or refreshAnimData. pageIndex is shared
 * state: refresh, login events and timed resumes reset it to 1, and load-more increments it.
 * refreshData reads it to decide between replacing and appending the list.
 */
package com.evrirex.ui_mvplibrary.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.evrirex.ui_mvplibrary.R;
import com.evrirex.ui_mvplibrary.bean.BaseEventBusBean;
import com.evrirex.ui_mvplibrary.interfaces.INavigationBar;
import com.evrirex.ui_mvplibrary.interfaces.ITitleBar;
import com.evrirex.ui_mvplibrary.interfaces.OnAppListener;
import com.evrirex.ui_mvplibrary.ui.adapter.BaseRecyclerAdapter;
import com.evrirex.ui_mvplibrary.ui.adapter.RecyclerAdapterError;
import com.evrirex.ui_mvplibrary.ui.listener.OnMultiPurposeAdapter;
import com.evrirex.ui_mvplibrary.ui.view.RefreshLayout;
import com.evrirex.ui_mvplibrary.ui.view.layoutmanager.OffsetGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于二级列表页面 子类实现如下方法:(包括baseFragment一样)<br>
 * <p>
 *     设置网络请求参数：<br>
 *     {@link #request(int pageIndex, int pageSize)}<br>
 *     设置是否开启网络等待框<br>
 *     {@link #showLoading()} and {@link #showILoading()}<br>
 *     实现Activity或Fragment的EventBus<br>
 *     {@link #onEvent(BaseEventBusBean)} <br>
 *     页面事件交互处理<br>
 *     {@link #onInteractionView(int, Bundle)} <br>
 *     重写获取RecyclerAdapter提供适配器<br>
 *     {@link #buildAdapter()} <br>
 *     重写添加权重布局<br>
 *     {@link #buildSpanSizeLookup()} <br>
 *     重写添加分隔线<br>
 *     {@link #buildItemDecoration()} <br>
 *     添加导航状态栏<br>
 *     {@link #buildTitleBar()} <br>
 *     添加底部状态栏<br>
 *     {@link #buildNavigationBar()} <br>
 * </p>
 * 使用onViewCreated()实现自定义业务<br>
 *
 * ITitleBar:标题栏<br>
 * INavigationBar:底部菜单栏切换
 */
public abstract class BaseListFragment<Data> extends BaseFragment implements OnAppListener.OnViewListener {


    /**
     * 适配器列表错误页面提示
     */
    protected RecyclerAdapterError mAdapterError;

    /**
     * 标题栏布局
     */
    protected RelativeLayout mTitleBarRoot;
    /**
     * Second title bar container, filled only when buildTitleBar2 returns a bar.
     */
    protected RelativeLayout mTitleBarRoot2;

    /**
     * 刷新视图
     */
    protected RefreshLayout mRefreshLayout;

    /**
     * 列表视图
     */
    protected RecyclerView mRecyclerView;

    /**
     * 底部导航栏布局
     */
    protected RelativeLayout mNavigationRoot;

    protected ITitleBar mITitleBar2;
    /**
     * Stays null unless buildTitleBar returns a bar during initExtLayout.
     */
    protected ITitleBar mITitleBar;

    protected INavigationBar mINavigationBar;

    /**
     * 行列数量
     *
     * @see #buildColumnCount()
     */
    protected int mColumnCount = 1;

    /**
     * 布局管理器
     */
    protected GridLayoutManager mManager;

    /**
     * 适配器
     *
     * @see #buildAdapter()
     */
    protected BaseRecyclerAdapter<Data> mAdapter;

    /**
     * 当前页码
     */
    public int pageIndex = 1;

    /**
     * 页面每页显示条数<br>
     * 可选，默认为20
     */
    protected int pageSize = 20;

    /**
     * Affects later requests and also the threshold that nextPage compares against.
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * refreshData treats pageIndex 1 as a replace and any other value as an append, so changing it
     * here changes how the next result is applied.
     */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * 列表页面布局
     */
    @Override
    public int getLayoutId() {
        // Any layout returned here must contain the ids that initView looks up, because later
        // setup dereferences those views.
        return R.layout.libs_fragment_base_mvp_recyclerview;
    }

    /**
     * 是否已开始请求
     */
    boolean isStartRequest;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reset on every view creation, so isStartRequest reports only requests made since the
        // current view was built.
        isStartRequest = false;
        //子布局
        initView();

        //添加状态栏
        initExtLayout();

        //添加适配器
        initRecycler();

        //初始化刷新
        initRefresh();
    }

    /**
     * Must run before initExtLayout, initRecycler and initRefresh, which all use these fields.
     */
    private void initView() {
        mTitleBarRoot = findViewById(R.id.titleBarRoot);
        mTitleBarRoot2 = findViewById(R.id.titleBarRoot2);
        mRefreshLayout = findViewById(R.id.RefreshLayout);
        mRecyclerView = findViewById(R.id.RecyclerView);
        mNavigationRoot = findViewById(R.id.NavigationRoot);
    }

    /**
     * 登录事件后重新加载列表
     */
    @Override
    public void onEvent(BaseEventBusBean event) {
        super.onEvent(event);
        // Only a login event reloads. It follows the same steps as onRefresh2: back to page 1, the
        // list cleared, any load-more ended, then a new request.
        if (event instanceof BaseEventBusBean.LogInEventBusBean) {
            pageIndex = 1;
            mAdapter.setDatas(new ArrayList<>());
            mRefreshLayout.finishLoadMore();
            onStartRefresh();
        }
    }

    /**
     * 初始化刷新控件<br>
     * 添加刷新事件
     */
    private void initRefresh() {
        mRefreshLayout.setOnMultiListener(new OnMultiPurposeAdapter() {

            @Override
            public void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Pull-down restarts from page 1 and clears the current list.
                onRefresh2();
            }

            @Override
            public void onLoadMore(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The index is advanced before the request, so refreshData sees a value above 1
                // and appends.
                pageIndex++;
                startRequest(pageIndex, pageSize);
            }

            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
                super.onHeaderMoving(header, isDragging, percent, offset, headerHeight, extendHeight);
                // Hands header movement to the overridable headerMoving hook, which does nothing
                // by default.
                headerMoving(header, isDragging, percent, offset, headerHeight, extendHeight);
            }
        });
    }

    /**
     * 开始刷新
     */
    public void onRefresh2() {
        pageIndex = 1;
        // The list is emptied at once and stays empty until refreshData receives the response.
        mAdapter.setDatas(new ArrayList<>());
        mRefreshLayout.finishLoadMore();
        onStartRefresh();
    }

    /**
     * 开始刷新
     */
    public void onStartRefresh() {
        // Uses the current pageIndex without resetting it. Callers that want the first page set it
        // first, as onRefresh2 does.
        startRequest(pageIndex, pageSize);
    }

    /**
     * 设置页面背景颜色
     *
     * @param color 颜色值
     */
    protected void setContentBackgroundColor(int color) {
        mRefreshLayout.setBackgroundColor(color);
    }

    /**
     * 初始化适配器<br>
     */
    private void initRecycler() {
        //布局管理器
        mManager = new OffsetGridLayoutManager(getContext(), mColumnCount = buildColumnCount());
        //布局管理
        mRecyclerView.setLayoutManager(mManager);
        //初始化数据
        mAdapterError = new RecyclerAdapterError(mAdapter = buildAdapter());
        // The RecyclerView gets the error wrapper, not mAdapter itself. refreshData switches the
        // wrapper between states through notifyState. mColumnCount is overwritten with
        // buildColumnCount's result before the manager is created.
        mAdapterError.setErrorString(buildErrorString());
        //适配器
        mRecyclerView.setAdapter(mAdapterError);
        //检查是否有分割线，有从新
        if (buildItemDecoration() != null) {
            // buildItemDecoration is called twice, so the decoration stored and added is the
            // second result, not the one that was null-checked.
            mRecyclerView.addItemDecoration(mItemDecoration = buildItemDecoration());
        }
        //是否控制产品权重
        if (buildSpanSizeLookup() != null) {
            // buildSpanSizeLookup is likewise called twice, and the second result is used.
            mManager.setSpanSizeLookup(buildSpanSizeLookup());
        }
    }

    /**
     * 扩展布局
     * <p>构建底部状态栏</p>
     * <p>构建顶部状态栏</p>
     */
    private void initExtLayout() {
        //创建标题栏
        if (buildTitleBar() != null) {
            // Each bar builder is called twice, and the second result is kept and attached using
            // the bar's own layout params.
            mITitleBar = buildTitleBar();
            mTitleBarRoot.addView(mITitleBar.getView(), mITitleBar.getViewLayoutParams());
        }
        if (buildTitleBar2() != null) {
            mITitleBar2 = buildTitleBar2();
            mTitleBarRoot2.addView(mITitleBar2.getView(), mITitleBar2.getViewLayoutParams());
        }
        //创建导航栏(首页栏)
        if (buildNavigationBar() != null) {
            mINavigationBar = buildNavigationBar();
            mNavigationRoot.addView(mINavigationBar.getView(), mINavigationBar.getViewLayoutParams());
        }
    }

    //--------------------- 许用重写方法 --------------------------/

    /**
     * 构建布局行数量<br>
     * 默认单行
     */
    protected int buildColumnCount() {
        // Returns the field, which is 1 unless it was changed before onViewCreated.
        return mColumnCount;
    }

    /**
     * 获取适配器
     */
    protected abstract BaseRecyclerAdapter<Data> buildAdapter();

    /**
     * 当解析错误时文字提示内容
     */
    protected String buildErrorString() {
        return null;
    }

    /**
     * 构建权重布局
     */
    protected GridLayoutManager.SpanSizeLookup buildSpanSizeLookup() {
        return null;
    }

    /**
     * 分割线
     */
    protected RecyclerView.ItemDecoration mItemDecoration;

    protected RecyclerView.ItemDecoration buildItemDecoration() {
        // Each null default here means the matching feature is skipped during setup.
        return null;
    }

    /**
     * 添加标题栏<br>
     * 通过构建标题栏buildTitleBar
     */
    protected ITitleBar buildTitleBar() {
        return null;
    }

    /**
     * 添加标题栏<br>
     * 通过构建标题栏buildTitleBar
     */
    protected ITitleBar buildTitleBar2() {
        return null;
    }

    /**
     * 导航栏
     */
    protected INavigationBar buildNavigationBar() {
        return null;
    }

    /**
     * @return True 当列表为0时显示错误页面
     */
    protected boolean showErrorPage() {
        // With the default false, an empty first page shows an empty list instead of the error
        // page.
        return false;
    }

    /**
     * 处理数据<br>
     * 统一处理网络请求<br>
     * 回复时统一调用
     * 可以在结果处{@link #refreshData(List)}监听
     * <p>
     * 注意：这里父类已经做了页码自加操作
     * 如果已经创建了ViewModel框架，
     * 调用ViewModel中的request()方法，这里设置结果监听，并在监听中添加刷新
     * </p>
     */
    protected abstract void request(int pageIndex, int pageSize);
    /**
     * 头部刷新状态属性变化
     */
    protected void headerMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
    }

    /**
     * 判断下一页<br>
     * 大于等于pageSize即为下一页 <br>
     * {@link #pageSize}
     */
    protected void checkNextPage(List<Data> datas) {
        // When another page may exist, the no-more-data flag is cleared and load-more is turned
        // back on. Otherwise the footer is marked as having no more data.
        if (nextPage(datas)) {
            mRefreshLayout.resetNoMoreData();
            mRefreshLayout.setEnableLoadMore(true);
        } else {
            mRefreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    //----------------------- 子类可选调用方法 --------------------------/

    /**
     * 下一页
     *
     * @return True 为下一页
     */
    protected boolean nextPage(List<Data> datas) {
        if (datas != null && datas.size() > 0) {
            // Example with pageSize 20: 20 items gives true, 19 gives false, and null or empty
            // gives false. A last page of exactly 20 therefore allows one more load that comes
            // back empty.
            return !(datas.size() < pageSize);
        }
        return false;
    }

    /**
     * 刷新数据
     */
    public void refreshData(List<Data> datas) {
        // Called before initRecycler, mAdapter is still null.
        if (mAdapter == null) {
            throw new NullPointerException("重写buildAdapter()方法");
        }

        // State 1 is set on every call. It is replaced by -1 only for an empty first page when
        // showErrorPage returns true.
        mAdapterError.notifyState(1);
        if (pageIndex == 1) {
            mRefreshLayout.finishRefresh();
            // On the error path setDatas is skipped. The list keeps whatever it held, which
            // refresh and login have already cleared.
            if (showErrorPage() && (datas == null || datas.size() == 0)) {
                mAdapterError.notifyState(-1);
            } else {
                mAdapter.setDatas(datas);
            }
            // An empty or short first page ends load-more right away.
            checkNextPage(datas);
        } else {
            mRefreshLayout.finishLoadMore();
            mAdapter.addDatas(datas);
            checkNextPage(datas);
        }

        // The whole adapter is notified after either branch, and the loading shown by startRequest
        // is hidden.
        mAdapter.notifyDataSetChanged();
        hideLoading();
    }

    /**
     * Starts at 0, TYPE_ANIM_NULL.
     */
    int mTypeAnim;

    /**
     * 0无动画 1下移动画
     */
    public static final int TYPE_ANIM_NULL = 0;
    public static final int TYPE_ANIM_DOWN = 1;

    public void setItemAnimType(int type) {
        // Repeating the current type does nothing. Only TYPE_ANIM_DOWN loads a layout animation;
        // other types only update the field.
        if (mTypeAnim == type) {
            return;
        }
        mTypeAnim = type;
        if (type == TYPE_ANIM_DOWN) {
            LayoutAnimationController layoutAnimationController = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.libs_recycler_down);
            mRecyclerView.setLayoutAnimation(layoutAnimationController);
        }

    }

    /**
     * 创建动画刷新
     */
    public void refreshAnimData(List<Data> datas) {
        // Data is applied before the animation is set, and the animation is replayed only when the
        // first page is shown.
        refreshData(datas);
        setItemAnimType(TYPE_ANIM_DOWN);
        if (pageIndex == 1) {
            mRecyclerView.scheduleLayoutAnimation();
        }
    }

    /**
     * 上次自动刷新时间与自动刷新间隔
     */
    protected long lastTime;
    /**
     * 30 × 60 × 1000 = 1,800,000 ms, which is thirty minutes.
     */
    protected long refreshInterval=30*60*1000L;

    /**
     * 自动刷新
     */
    @Override
    public void onResume() {
        super.onResume();
        onBaseResume();
    }

    /**
     * 执行基本刷新方法
     * {@link #onResume()}
     */
    protected void onBaseResume() {
        // lastTime starts at 0, so the first resume always requests. Later resumes reload from
        // page 1, so the list is replaced rather than appended to.
        if (System.currentTimeMillis() - lastTime > refreshInterval) {
            // lastTime is updated before the request. Resumes within the next thirty minutes do
            // nothing. Unlike onRefresh2, the adapter is not cleared first; refreshData replaces
            // the list when page 1 arrives.
            lastTime = System.currentTimeMillis();
            pageIndex = 1;
            startRequest(pageIndex, pageSize);
        }
    }

    /**
     * 是否已开始请求
     *
     * @return True 已开始请求
     */
    public boolean isStartRequest() {
        return isStartRequest;
    }

    /**
     * 开始请求
     */
    protected void startRequest(int pageIndex, int pageSize) {
        // Loading is shown before request, so a result delivered during request still reaches
        // hideLoading afterwards. The flag is set only after request returns.
        showLoading();
        request(pageIndex, pageSize);
        isStartRequest = true;
    }


    /**
     * 页面加载等待框
     */
    @Override
    protected void showLoading() {
        // The base loading dialog appears only while the refresh layout is idle. During a
        // pull-to-refresh or load-more, that layout's own indicator is shown instead.
        if (mRefreshLayout.getState() == RefreshState.None) {
            super.showLoading();
        }
    }

    /**
     * ILoading框
     */
    @Override
    public void showILoading() {
        // Routes through the same idle-state check as showLoading.
        this.showLoading();
    }

    @Override
    public void onInteractionView(int action, Bundle ext) {
        // The action 1024 closes the hosting activity; other actions are ignored here.
        if (action==1024){
            getActivity().finish();
        }
    }
}
