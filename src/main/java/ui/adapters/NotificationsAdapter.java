/*
 * Shows stored app notifications as rows with an HTML message and a publication date, and copies
 * each add, remove and clear into the AppNotifications store. Automatic change notification is
 * off, so callers must call notifyDataSetChanged after changing the list. getView inflates its own
 * ViewHolder and binds through its own bindRowView overload. Rows are disabled, so only links
 * inside a message respond to touches.
 */
package ui.adapters;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alralor.appbuilder.android.R;
import com.alralor.appbuilder.android.model.dto.RowViewHolder;
import com.alralor.appbuilder.android.ui.adapters.BaseArrayAdapter;
import com.alralor.appbuilder.android.util.AppNotifications;

public class NotificationsAdapter extends BaseArrayAdapter<AppNotifications.Item>
{
    int resourceId;
    Context context;
    LayoutInflater inflater;

    public NotificationsAdapter(Context context, int resourceId)
    {
        super(context, resourceId);
        setNotifyOnChange(false); // disable automatic change notifications
        this.resourceId = resourceId;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Deletes the item from the store by id before removing the adapter's copy.
     */
    @Override
    public void remove(AppNotifications.Item object) {
        AppNotifications.getInstance().deleteNotification(object.getId());
        super.remove(object);
    }

    /**
     * Stores the item, then rebuilds the list from the store instead of appending, so the adapter
     * shows the store's contents and order.
     */
    @Override
    public void add(AppNotifications.Item object) {
        AppNotifications.getInstance().addNotification(object);
        refresh();
    }

    @Override
    public void clear() {
        AppNotifications.getInstance().deleteNotifications();
        super.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;

        // reuse views
        if (rowView == null)
        {
            rowView = inflater.inflate(resourceId, parent, false);
            // configure view holder
            viewHolder = new ViewHolder(rowView);
            rowView.setTag(viewHolder);
        }

        // fill data
        AppNotifications.Item rowData = getRowData(position);
        // The tag is read back for new and recycled rows alike, so every row passed in must have
        // been inflated by this adapter.
        viewHolder = (ViewHolder) rowView.getTag();
        bindRowView(position, rowData, viewHolder);

        return rowView;
    }

    @Override
    protected AppNotifications.Item getRowData(int position) {
        return getItem(position);
    }

    protected void bindRowView(int position, AppNotifications.Item rowData, ViewHolder holder) {
        holder.titleTextView.setText(Html.fromHtml(rowData.getMessage()));
        holder.titleTextView.setMovementMethod(new MyMovementMethod());
        holder.subTitleTextView.setText(rowData.getPubDate());
    }

    /**
     * Force refresh of items
     */
    public void refresh() {
        // Calls the superclass clear, not this class's clear, which would also delete every stored
        // notification.
        super.clear();
        super.addAll(AppNotifications.getInstance().getNotifications());
    }

    /**
     * Left empty, because this class's getView binds through the ViewHolder overload instead.
     */
    @Override
    protected void bindRowView(int position, AppNotifications.Item rowData,
            RowViewHolder holder) {
    }

    public class ViewHolder {
        public TextView titleTextView;
        public TextView subTitleTextView;

        public ViewHolder(View rootView){
            titleTextView = (TextView)rootView.findViewById(R.id.tvTitle);
            subTitleTextView = (TextView)rootView.findViewById(R.id.tvSubTitle);
        }
    }

    /**
     * Passes the touch to LinkMovementMethod so that tapped links open, then reports it as
     * unhandled so the list row still receives it.
     */
    private class MyMovementMethod extends LinkMovementMethod{
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            super.onTouchEvent(widget, buffer, event);
            return false;
        }
    }

    /**
     * Every row is disabled, so the list treats no row as selectable or clickable.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

}
