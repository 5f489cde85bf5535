package com.alralor.appbuilder.android.ui.adapters;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.alralor.appbuilder.android.model.ExpandableListGroup;
import com.alralor.appbuilder.android.model.dto.RowViewHolder;

/**
 * Expandable list over titled groups of rows. Groups are taken in key order by index, so gaps in
 * the keys do not matter. Every child row is inflated from one layout and bound through a
 * {@link RowViewHolder}, like {@link BaseArrayAdapter}; subclasses draw the group headers.
 */
public abstract class ExpandableListAdapter<T> extends BaseExpandableListAdapter {

    protected LayoutInflater mInflater;
    private final int mRowResourceId;
    private LongSparseArray<ExpandableListGroup<T>> mGroups;

    public ExpandableListAdapter(Context context, LongSparseArray<ExpandableListGroup<T>> groups, int layoutResourceId) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mGroups = groups;
        mRowResourceId = layoutResourceId;
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public ExpandableListGroup<T> getGroup(int groupPosition) {
        return mGroups.valueAt(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return getGroup(groupPosition).children.size();
    }

    @Override
    public T getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).children.get(childPosition);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = mInflater.inflate(mRowResourceId, parent, false);
            RowViewHolder viewHolder = new RowViewHolder();
            viewHolder.cacheViewFromListRow(rowView, viewHolder);
            rowView.setTag(viewHolder);
        }
        bindRowView(childPosition, getChild(groupPosition, childPosition), (RowViewHolder) rowView.getTag());
        return rowView;
    }

    /**
     * Replaces all groups and redraws the list.
     */
    public void update(LongSparseArray<ExpandableListGroup<T>> groups) {
        mGroups = groups;
        notifyDataSetChanged();
    }

    protected abstract void bindRowView(int position, T element, RowViewHolder holder);
}
