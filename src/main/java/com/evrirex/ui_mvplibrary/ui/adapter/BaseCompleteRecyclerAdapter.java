/*
 * Maps view types to layouts once, at construction. It inflates the mapped layout for each new
 * holder, then binds a row by passing the holder, the position and the matching element of
 * getDatas to onBindBaseViewHoder.
 */
package com.evrirex.ui_mvplibrary.ui.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evrirex.ui_mvplibrary.interfaces.OnAppListener;
import com.evrirex.ui_mvplibrary.ui.adapter.hoder.BaseViewHoder;

/**
 * Adapter whose rows are inflated from layouts registered per view type in setItemLayout(), and
 * bound in onBindBaseViewHoder with the row's data.
 */
public abstract class BaseCompleteRecyclerAdapter<T> extends BaseRecyclerAdapter<T> {

    /**
     * view type -> layout id
     */
    private final SparseIntArray itemLayouts = new SparseIntArray();

    public BaseCompleteRecyclerAdapter(Context context) {
        super(context);
        // Registration runs in both constructors, so it is done before any holder can be created.
        setItemLayout();
    }

    public BaseCompleteRecyclerAdapter(Context context, OnAppListener.OnAdapterListener listener) {
        super(context, listener);
        setItemLayout();
    }

    /**
     * 子类在此调用 {@link #addItemLayout(int, int)} 注册布局；在构造方法中调用，此时子类的字段尚未初始化
     */
    protected void setItemLayout() {
    }

    public void addItemLayout(int viewType, int layoutRes) {
        // Registering the same view type again replaces its earlier layout.
        itemLayouts.put(viewType, layoutRes);
    }

    @Override
    public BaseViewHoder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutRes = itemLayouts.get(viewType, 0);
        // 0 is the lookup default and is never a resource id, so it marks a view type that was
        // never registered.
        if (layoutRes == 0) {
            throw new IllegalStateException("no item layout added for view type " + viewType + " in " + getClass().getName());
        }
        // attachToRoot is false because RecyclerView attaches rows itself, while the parent still
        // supplies the layout params.
        return new BaseViewHoder(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates BaseViewHoder.
        onBindBaseViewHoder((BaseViewHoder) holder, position, getDatas().get(position));
    }

    protected abstract void onBindBaseViewHoder(BaseViewHoder holder, int position, T item);
}
