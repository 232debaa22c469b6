// A small stand-in for the unserved library ExpandableRecyclerViewAdapter
// (com.hgdendi.expandablerecycleradapter), written from its callers: BaseExpandableListAdapter,
// BaseMvpExpandableListActivity and ItembankChapterBean.
package com.hgdendi.expandablerecycleradapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * RecyclerView adapter over groups, each followed by its children while it is expanded. Tapping a
 * group row expands or collapses it; a group that is not expandable, or that getGroupItem returns
 * as null, never shows children. Groups start collapsed, and the expanded state follows the group
 * object, so it survives reordering of the data.
 */
public abstract class BaseExpandableRecyclerViewAdapter<
        GroupBean extends BaseExpandableRecyclerViewAdapter.BaseGroupBean<ChildBean>,
        ChildBean,
        GroupViewHolder extends BaseExpandableRecyclerViewAdapter.BaseGroupViewHolder,
        ChildViewHolder extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_GROUP = 1;
    private static final int TYPE_CHILD = 2;

    private final Set<GroupBean> expandedGroups = Collections.newSetFromMap(new IdentityHashMap<GroupBean, Boolean>());

    public abstract int getGroupCount();

    public abstract GroupBean getGroupItem(int groupIndex);

    public abstract GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int groupViewType);

    public abstract ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int childViewType);

    public abstract void onBindGroupViewHolder(GroupViewHolder holder, GroupBean groupBean, boolean isExpand);

    public abstract void onBindChildViewHolder(ChildViewHolder holder, GroupBean groupBean, ChildBean childBean);

    @Override
    public int getItemCount() {
        int count = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            count += 1 + shownChildCount(getGroupItem(i));
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_GROUP) {
            return onCreateGroupViewHolder(parent, 0);
        }
        return onCreateChildViewHolder(parent, 0);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int[] location = locate(position);
        GroupBean group = getGroupItem(location[0]);
        if (location[1] >= 0) {
            onBindChildViewHolder((ChildViewHolder) holder, group, group.getChildAt(location[1]));
            return;
        }
        onBindGroupViewHolder((GroupViewHolder) holder, group, isExpanded(group));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, since rows above may have changed since
                // binding.
                int adapterPosition = holder.getBindingAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    toggle(adapterPosition);
                }
            }
        });
    }

    private void toggle(int groupPosition) {
        GroupBean group = getGroupItem(locate(groupPosition)[0]);
        if (group == null || !group.isExpandable()) {
            return;
        }
        if (isExpanded(group)) {
            int childCount = shownChildCount(group);
            expandedGroups.remove(group);
            notifyItemRangeRemoved(groupPosition + 1, childCount);
        } else {
            expandedGroups.add(group);
            notifyItemRangeInserted(groupPosition + 1, shownChildCount(group));
        }
        // Rebinds the group row so it can show its new state.
        notifyItemChanged(groupPosition);
    }

    private boolean isExpanded(GroupBean group) {
        return group != null && expandedGroups.contains(group);
    }

    private int shownChildCount(GroupBean group) {
        return isExpanded(group) && group.isExpandable() ? group.getChildCount() : 0;
    }

    /**
     * Maps an adapter position to {group index, child index}; the child index is -1 for the group
     * row itself.
     */
    private int[] locate(int position) {
        int start = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            int children = shownChildCount(getGroupItem(i));
            if (position == start) {
                return new int[]{i, -1};
            }
            if (position <= start + children) {
                return new int[]{i, position - start - 1};
            }
            start += 1 + children;
        }
        throw new IndexOutOfBoundsException("position " + position + " outside " + start + " rows");
    }

    /**
     * A group row's data: how many children it has and each child.
     */
    public interface BaseGroupBean<ChildBean> {
        int getChildCount();

        boolean isExpandable();

        ChildBean getChildAt(int childIndex);
    }

    /**
     * View holder of a group row.
     */
    public abstract static class BaseGroupViewHolder extends RecyclerView.ViewHolder {
        public BaseGroupViewHolder(View itemView) {
            super(itemView);
        }
    }
}
