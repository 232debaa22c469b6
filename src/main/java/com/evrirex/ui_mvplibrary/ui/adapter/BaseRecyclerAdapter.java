package com.evrirex.ui_mvplibrary.ui.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.evrirex.ui_mvplibrary.interfaces.OnAppListener;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of T, with the listener its rows report to. None of the data
 * methods notifies the view; callers call notifyDataSetChanged themselves.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null until set or first read; getItemCount treats null as empty.
     */
    protected List<T> datas;
    protected OnAppListener.OnAdapterListener listener;
    protected Context context;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    public BaseRecyclerAdapter(Context context, OnAppListener.OnAdapterListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public int dip2px(float dpValue) {
        // context must not be null. 10 dp at density 1.5 is 15.0, and +0.5 truncates to 15.
        final float scale = context.getResources().getDisplayMetrics().density;
        // The 0.5f rounds to the nearest pixel.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 用于设置数据
     */
    public void setDatas(List<T> datas) {
        // Stores the caller's list itself, so later appends change that list.
        this.datas = datas;
    }

    /**
     * 在原有基础上追加数据
     */
    public void addDatas(List<T> datas) {
        if (datas == null)
            return;
        // A fixed-size or unmodifiable list given to setDatas throws UnsupportedOperationException
        // here.
        getDatas().addAll(datas);
    }

    /**
     * 追加数据
     */
    public void appendData(List<T> datas) {
        if (datas == null || datas.size() == 0) return;
        getDatas().addAll(datas);
    }

    /**
     * 追加数据
     */
    public void appendData(T data) {
        // null is accepted and becomes a row with null data.
        getDatas().add(data);
    }

    /**
     * 在列头添加数据
     */
    public void appendDataFirst(T data) {
        // Inserting at 0 shifts every existing row down by one position.
        getDatas().add(0, data);
    }

    /**
     * 获取数据，返回正在使用的列表；未设置时建立一个空列表
     */
    public List<T> getDatas() {
        if (datas == null) {
            // Created on first read, so appends work without setDatas.
            datas = new ArrayList<>();
        }
        return datas;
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

    public void setListener(OnAppListener.OnAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Reads the field directly, so counting never creates a list.
        return datas == null ? 0 : datas.size();
    }
}
