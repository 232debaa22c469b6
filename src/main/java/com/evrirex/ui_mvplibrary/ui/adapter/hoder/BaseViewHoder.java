/*
 * Holds one RecyclerView item view and lets adapters set text, visibility and backgrounds on its
 * child views by id. Each setter looks the child up through getViewById, which searches itemView
 * again on every call.
 */
package com.evrirex.ui_mvplibrary.ui.adapter.hoder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHoder extends RecyclerView.ViewHolder {

    public BaseViewHoder(View itemView) {
        super(itemView);
    }

    public void setText(int viewid, String s) {
        ((TextView) getViewById(viewid)).setText(s);
    }
    /**
     * Hiding uses GONE rather than INVISIBLE, so a hidden child takes no space in the item layout.
     */
    public void setVisibility(int viewId, boolean show) {
        if (show) {
            getViewById(viewId).setVisibility(View.VISIBLE);
        } else {
            getViewById(viewId).setVisibility(View.GONE);
        }
    }

    public void setBackgroundColor(int id, int color) {
        getViewById(id).setBackgroundColor(color);
    }
    public void setBackgroundResource(int id, int res) {
        getViewById(id).setBackgroundResource(res);
    }

    /**
     * 通过viewId获取控件
     *
     * @param viewId 　控件id
     */
    @SuppressWarnings("unchecked")
    public <E extends View> E getViewById(int viewId) {
        // The unchecked cast is checked only where the caller assigns the result, so asking for
        // the wrong view type throws ClassCastException there.
        return (E) itemView.findViewById(viewId);
    }
}
