/*
 * A chapter row for an expandable list. It holds a chapter's id, title and question counts plus
 * its child sections, and implements the adapter library's group interface so the adapter can ask
 * how many children it has, whether it expands and which child sits at an index.
 */
package com.evrirex.ui_mvplibrary.bean;

import com.hgdendi.expandablerecycleradapter.BaseExpandableRecyclerViewAdapter;

import java.util.List;

public class ItembankChapterBean implements BaseExpandableRecyclerViewAdapter.BaseGroupBean<ItembankChapterListBean>{

    int id;
    int total_number;
    int done_number;
    String chapter_title;

    /**
     * Stays null until setList is called; the three overrides below treat null as no children.
     */
    private List<ItembankChapterListBean> _child;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTotal_number() {
        return total_number;
    }

    public void setTotal_number(int total_number) {
        this.total_number = total_number;
    }

    public int getDone_number() {
        return done_number;
    }

    public void setDone_number(int done_number) {
        this.done_number = done_number;
    }

    public String getChapter_title() {
        return chapter_title;
    }

    public void setChapter_title(String chapter_title) {
        this.chapter_title = chapter_title;
    }

    public void setList(List<ItembankChapterListBean> list) {
        this._child = list;
    }

    public List<ItembankChapterListBean> getList() {
        return _child;
    }

    @Override
    public int getChildCount() {
        return _child == null ? 0 : _child.size();
    }


    @Override
    public boolean isExpandable() {
        // A chapter with a null or empty section list cannot be expanded.
        return getChildCount() > 0;
    }

    @Override
    public ItembankChapterListBean getChildAt(int childIndex) {
        // An index at or past the end returns null instead of throwing; for example, with 3
        // children index 3 gives null.
        return getChildCount() <= childIndex ? null : _child.get(childIndex);
    }
}
