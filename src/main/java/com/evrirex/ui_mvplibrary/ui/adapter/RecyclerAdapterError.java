/*
 * Wraps another RecyclerView adapter and shows a single error row in its place while state is
 * negative. Otherwise, every count, type, view and bind call is passed to the wrapped adapter. An
 * observer on the wrapped adapter forwards its change notifications, so the list updates when the
 * inner data changes. notifyState switches between the two modes and redraws everything.
 */
package com.evrirex.ui_mvplibrary.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evrirex.ui_mvplibrary.R;
import com.evrirex.ui_mvplibrary.ui.adapter.hoder.BaseViewHoder;

/**
 * 兼容 recyclerAdapter 空状态
 */

public class RecyclerAdapterError extends RecyclerView.Adapter {
    //类型
    public static final int TYPE_ERROR = -15;
    public RecyclerView.Adapter mAdapter;
    public String errorString;
    /**
     * Starts at 1, so the wrapped adapter's content is shown until notifyState sets a negative
     * value.
     */
    public int state = 1;

    public RecyclerAdapterError(RecyclerView.Adapter adapter) {
        if (adapter == null)
            try {
                throw new RuntimeException("adapter 不能为空");
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        this.mAdapter = adapter;
        // Without this observer, changes to the wrapped adapter would not reach the RecyclerView,
        // which only observes this wrapper.
        mAdapter.registerAdapterDataObserver(adapterDataObserver);
    }

    private RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            RecyclerAdapterError.this.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            RecyclerAdapterError.this.notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            RecyclerAdapterError.this.notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            RecyclerAdapterError.this.notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            RecyclerAdapterError.this.notifyItemMoved(fromPosition, toPosition);
        }
    };

    /**
     * -1 为空状态
     */
    public void notifyState(int state) {
        this.state = state;
        notifyDataSetChanged();
    }

    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel; at density 3.0, 8 dp gives 24.5 and then 24.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_ERROR) {
            return mAdapter.onCreateViewHolder(parent, viewType);
        } else {
            return new BaseViewHoder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_error, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder hoder, int position) {
        // In error mode the holder is the BaseViewHoder created for TYPE_ERROR, so the cast below
        // matches it.
        if (getItemViewType(position) != TYPE_ERROR) {
            mAdapter.onBindViewHolder(hoder, position);
        } else {
            onBindErrorHolder((BaseViewHoder) hoder, position);
        }
    }

    public void setErrorString(String errorString) {
        this.errorString = errorString;
    }

    protected void onBindErrorHolder(BaseViewHoder hoder, int position) {
        // Only state -1 sets the text, using the default message when errorString is null or
        // empty; other negative states show the error layout with its text unchanged.
        if (state == -1) {
            if (errorString == null || errorString.length() == 0) {
                hoder.setText(R.id.tv1, "暂无内容");
            } else {
                hoder.setText(R.id.tv1, errorString);
            }
        }
    }


    @Override
    public int getItemViewType(int position) {
        if (state < 0) {
            return TYPE_ERROR;
        } else {
            return mAdapter.getItemViewType(position);
        }
    }


    @Override
    public int getItemCount() {
        // The single error row replaces all real items, so a wrapped adapter with 5 items shows 1
        // row while state is -1.
        if (state < 0) {
            return 1;
        } else {
            return mAdapter.getItemCount();
        }
    }
}
