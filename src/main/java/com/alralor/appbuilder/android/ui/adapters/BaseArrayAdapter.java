/*
 * Recycles list rows through view holders. Each row is inflated once from the resource given to
 * the constructor, and a RowViewHolder caching its child views is stored as the row's tag.
 * Recycled rows reuse that holder. For each position, subclasses supply the data through
 * getRowData and bind it into the holder through bindRowView.
 */
package com.alralor.appbuilder.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.alralor.appbuilder.android.model.dto.RowViewHolder;

public abstract class BaseArrayAdapter<E> extends ArrayAdapter<E> {

    private final LayoutInflater mInflater;
    private final int mRowResourceId;

    public BaseArrayAdapter(Context context, int resource) {
        super(context, resource);
        mRowResourceId = resource;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        if (rowView == null) {
            // first time we're seeing this view just inflate it from the xml layout
            rowView = newView(parent);
        }

        // A recycled convertView was created by newView, so its tag is always a RowViewHolder.
        RowViewHolder holder = (RowViewHolder) rowView.getTag();

        // Data comes from the subclass hook rather than getItem, so the subclass chooses where row
        // data lives.
        E rowData = getRowData(position);
        bindRowView(position, rowData, holder);
        return rowView;
    }

    private View newView(ViewGroup parent) {
        // attachToRoot is false because the list adds the row itself; parent is passed so the
        // row's layout params are resolved.
        View rowView = mInflater.inflate(mRowResourceId, parent, false);

        RowViewHolder viewHolder = new RowViewHolder();
        viewHolder.cacheViewFromListRow(rowView, viewHolder);

        rowView.setTag(viewHolder);
        return rowView;
    }

    protected abstract E getRowData(int position);

    protected abstract void bindRowView(int position, E element, RowViewHolder holder);
}
