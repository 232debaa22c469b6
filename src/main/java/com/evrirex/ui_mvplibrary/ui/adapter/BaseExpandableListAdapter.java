/*
 * Keeps the group list for an expandable RecyclerView adapter, with helpers to replace, append or
 * prepend groups and to read context resources. The list is created lazily by the add methods.
 * None of the methods that change data notify the view, so callers refresh it themselves. The
 * group count comes from getDatas, so it is 0 while no list is set. The holder and binding methods
 * here are empty defaults that return null or do nothing.
 */
package com.evrirex.ui_mvplibrary.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.hgdendi.expandablerecycleradapter.BaseExpandableRecyclerViewAdapter;
import com.evrirex.ui_mvplibrary.interfaces.OnAppListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 扩展可折叠的adapter，暂不支持多层折叠
 * 扩展 BaseExpandableRecyclerViewAdapter
 */
public abstract class BaseExpandableListAdapter<GroupBean extends BaseExpandableRecyclerViewAdapter.BaseGroupBean<ChildBean>, ChildBean, GroupViewHolder extends BaseExpandableRecyclerViewAdapter.BaseGroupViewHolder, ChildViewHolder extends RecyclerView.ViewHolder> extends BaseExpandableRecyclerViewAdapter<GroupBean, ChildBean, GroupViewHolder, ChildViewHolder> {

    protected List<GroupBean> datas;
    protected OnAppListener.OnAdapterListener listener;
    protected Context context;


    public BaseExpandableListAdapter(Context con) {
        this.context = con;
    }

    public BaseExpandableListAdapter(Context con, OnAppListener.OnAdapterListener listener) {
        this.context = con;
        this.listener = listener;
    }

    public int dip2px(float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel; at density 2.0, 10.3 dp gives 21.1 and then 21.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 用于设置数据
     */
    public void setDatas(List<GroupBean> datas) {
        // Stores the given list itself, so later changes through this adapter also change the
        // caller's list; null clears the data.
        this.datas = datas;
    }

    /**
     * 在原有基础上追加数据
     */
    public void addDatas(List<GroupBean> datas) {
        // Unlike appendData(List), an empty list still creates the backing list here.
        if (datas == null)
            return;
        if (this.datas == null)
            this.datas = new ArrayList<>();
        this.datas.addAll(datas);
    }

    /**
     * 追加数据
     */
    public void appendData(List<GroupBean> datas) {
        if (datas == null || datas.size() == 0) return;
        if (this.datas == null) this.datas = new ArrayList<>();
        this.datas.addAll(datas);
    }

    /**
     * 追加数据
     */
    public void appendData(GroupBean data) {
        if (this.datas == null) this.datas = new ArrayList<>();
        this.datas.add(data);
    }


    /**
     * 在列头添加数据
     */
    public void appendDataFirst(List<GroupBean> datas) {
        if (datas == null || datas.size() == 0) return;
        if (this.datas == null) this.datas = new ArrayList<>();
        this.datas.addAll(0, datas);
    }

    /**
     * 在列头添加数据
     */
    public void appendDataFirst(GroupBean data) {
        if (this.datas == null) this.datas = new ArrayList<>();
        this.datas.add(0, data);
    }

    /**
     * 获取position位置item数据
     */
    public GroupBean getItem(int position) {
        // Returns null only when no list is set; an out-of-range position on a set list throws.
        return datas != null ? datas.get(position) : null;
    }

    /**
     * 判断数据是否为空
     */
    public boolean isEmpty() {
        return datas == null || datas.isEmpty();
    }

    /**
     * 获取字符串资源文件
     */
    public final String getString(int stringId) {
        return context.getResources().getString(stringId);
    }

    /**
     * 获取数据
     */
    public List<GroupBean> getDatas() {
        // When no list is set, a new empty list is returned each time, so adding to it does not
        // store anything in the adapter.
        return datas == null ? new ArrayList<GroupBean>() : datas;
    }

    /**
     * 获取上下文
     */
    public Context getContext() {
        return context;
    }

    /**
     * 获取事件
     */
    public OnAppListener.OnAdapterListener getListener() {
        return listener;
    }


    @Override
    public int getGroupCount() {
        return getDatas().size();
    }

    @Override
    public GroupBean getGroupItem(int groupPosition) {
        return null;
    }

    @Override
    public GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder holder, GroupBean group, ChildBean item) {

    }

    @Override
    public void onBindGroupViewHolder(GroupViewHolder holder, GroupBean group, boolean isExpand) {

    }
}
