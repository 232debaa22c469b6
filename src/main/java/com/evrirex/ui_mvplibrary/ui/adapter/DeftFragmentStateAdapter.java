/*
 * Feeds a ViewPager2 from a list of fragments given by setDatas. Item ids are the fragments'
 * identity hash codes, and containsItem checks those ids against the current list. The pager uses
 * this to tell which saved fragments are still in the list. Before setDatas is called, the count
 * is 0.
 */
package com.evrirex.ui_mvplibrary.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

/**
 * viewpage2 的 Fragment 适配器
 */

public class DeftFragmentStateAdapter extends FragmentStateAdapter {

    List<Fragment> datas;

    public DeftFragmentStateAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    public DeftFragmentStateAdapter(Fragment fragment) {
        super(fragment);
    }

    public DeftFragmentStateAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    public void setDatas(List<Fragment> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    /**
     * Each fragment is its own item, so a new list with other fragments at the same positions
     * shows them instead of the old ones.
     */
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(datas.get(position));
    }

    @Override
    public boolean containsItem(long itemId) {
        // Linear scan over the current list; an id matches only while that exact fragment object
        // is still present.
        for (Fragment fragment : datas) {
            if (System.identityHashCode(fragment) == itemId) return true;
        }
        return false;
    }


    @Override
    public Fragment createFragment(int position) {
        return datas.get(position);
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }


}
