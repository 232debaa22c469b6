/*
 * Makes a list scroll without end by reporting Integer.MAX_VALUE items whenever there is data.
 * Each position is folded back onto the real data with a modulo before its type and content are
 * read.
 */
package com.evrirex.ui_mvplibrary.ui.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.evrirex.ui_mvplibrary.bean.BaseItem;
import com.evrirex.ui_mvplibrary.interfaces.OnAppListener;
import com.evrirex.ui_mvplibrary.ui.adapter.hoder.BaseViewHoder;

/**
 * 无限循环adapter
 */
public abstract class BaseAutoRecyclerAdapter<T extends BaseItem> extends BaseCompleteRecyclerAdapter<T> {


    public BaseAutoRecyclerAdapter(Context context) {
        super(context);
    }

    public BaseAutoRecyclerAdapter(Context context, OnAppListener.OnAdapterListener onAdapterListener) {
        super(context, onAdapterListener);
    }

    //数量调整为0 - Integer.MAX
    @Override
    public int getItemCount() {
        return getDatas().size() == 0 ? 0 : Integer.MAX_VALUE;
    }

    //类型调整
    @Override
    public int getItemViewType(int position) {
        // With 3 items, position 7 maps to 7 % 3 = 1, the second item.
        return getDatas().get(position % getDatas().size()).getItemType();
    }

    //绑定数据调整
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BaseViewHoder) {
            onBindBaseViewHoder((BaseViewHoder) holder, position, getDatas().get(position % getDatas().size()));
        }
    }
}
