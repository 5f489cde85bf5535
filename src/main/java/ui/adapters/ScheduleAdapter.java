/*
 * Shows festival schedule items in an expandable list whose groups are titled by date and time.
 * Group headers split the title at its first underscore into a date line and a time line.
 * bindRowView reads the user's saved event ids from SharedPrefUtil to choose an add or a remove
 * icon for each row. Tapping add saves the event through UserScheduleUtil at once. Tapping remove
 * first asks for confirmation in a two-button dialog. Both paths end in notifyDataSetChanged, so
 * every row is rebound with the new saved state.
 */
package ui.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v4.util.LongSparseArray;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.alralor.appbuilder.android.R;
import com.alralor.appbuilder.android.model.ExpandableListGroup;
import com.alralor.appbuilder.android.model.dto.RowViewHolder;
import com.alralor.appbuilder.android.ui.adapters.ExpandableListAdapter;
import com.alralor.appbuilder.android.util.AndroidUtils;
import com.alralor.appbuilder.android.util.SharedPrefUtil;
import com.alralor.appbuilder.android.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import model.MainContentFeed;

import ui.enums.ItemType;

import util.EssenceOmnitureUtil;
import util.UserScheduleUtil;

/**
 * Adapter for festival schedule items.
 * Leverages passed context to access resource utilities and create views.
 */

public class ScheduleAdapter extends ExpandableListAdapter<MainContentFeed.Items> {

    /**
     * Context used for Picasso loads, strings, toasts and the confirmation dialog.
     */
    private Context mContext;

    /**
     * Shared preferences helper that holds the set of event ids the user has saved.
     */
    private SharedPrefUtil sharedPrefs;

    /**
     * Creates and refers to a context and layout from the supplied parameters.
     */
    public ScheduleAdapter(Context ctx, LongSparseArray<ExpandableListGroup<MainContentFeed.Items>> groups, int layoutResourceId) {
        super(ctx, groups, layoutResourceId);
        mContext = ctx;
        sharedPrefs = SharedPrefUtil.getInstance();
    }

    /**
     * The group title must look like "<date>_<time>". "5-Jul-16_10:00 AM" shows "TUESDAY JULY 5"
     * and "10:00 AM". The date is parsed in English and formatted in the default locale.
     */
    @Override public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.festival_schedule_group_header, null);

        try {
            ExpandableListGroup<MainContentFeed.Items> group = getGroup(groupPosition);
            // The title must contain an underscore. Without one, indexOf gives -1 and substring
            // throws, and the ParseException catch below does not handle that exception.
            String dateString = group.groupTitle.substring(0, group.groupTitle.indexOf("_")).toUpperCase();
            // Locale.US makes English month abbreviations such as JUL parse whatever the device
            // language is.
            SimpleDateFormat dateFormat = new SimpleDateFormat("d-MMM-yy", Locale.US);
            Date date = dateFormat.parse(dateString);
            // No locale is given here, so the displayed day and month names follow the device's
            // default locale.
            SimpleDateFormat dateWithNameOfDayAndMonth = new SimpleDateFormat("EEEE MMMM d");
            ((TextView) convertView.findViewById(R.id.tvGroupHeaderDate)).setText(dateWithNameOfDayAndMonth.format(date).toUpperCase());
            ((TextView) convertView.findViewById(R.id.tvGroupHeaderTime)).setText(group.groupTitle.
                    substring(group.groupTitle.indexOf("_") + 1).toUpperCase());
        } catch (ParseException e) {
            // If parsing fails, neither TextView is set, so the header keeps its layout text or
            // the text left from a recycled view.
            e.printStackTrace();
        }

        return convertView;
    }

    @Override public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The background is chosen on every call, so a recycled row never keeps the previous
        // item's sponsored look.
        View rowView = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        MainContentFeed.Items item = getChild(groupPosition, childPosition);
        if (item.isEvent_sponsored()) {
            rowView.setBackgroundResource(R.drawable.sponsored_bg);
        } else {
            rowView.setBackgroundResource(com.brightcove.player.R.color.white);
        }
        return rowView;
    }

    @Override protected void bindRowView(int position, final MainContentFeed.Items rowData, final RowViewHolder holder) {
        //Reset UI elements to default settings
        holder.headerTextView.setVisibility(View.GONE);
        // Both optional views start hidden. The header is shown again further down only for
        // sponsored items or items with a subtype.
        holder.descriptionTextView.setVisibility(View.GONE);

        // An empty thumbnail URL skips Picasso and shows the launcher icon instead.
        if (!TextUtils.isEmpty(rowData.getThumbnail())) {
            Picasso.with(mContext)
                    .load(rowData.getThumbnail())
                    .placeholder(R.drawable.ic_essence_launcher)
                    .error(R.drawable.ic_essence_launcher)
                    .into(holder.thumbnail);
        } else {
            // A recycled row drops the earlier item's image and any load still pending for it.
            Picasso.with(mContext).cancelRequest(holder.thumbnail);
            holder.thumbnail.setImageResource(R.drawable.ic_essence_launcher);
        }

        holder.titleTextView.setText(Html.fromHtml(rowData.getName()));

        holder.subTitleTextView.setText(rowData.getEvent_location_name().toUpperCase());

        // The stored set is copied. Ids are kept as strings, so the item's id is converted with
        // StringUtils.toStr before the lookup below.
        final HashSet<String> userEvents = new HashSet<>(sharedPrefs.getValue(SharedPrefUtil.ESSENCE_USER_EVENTS, new HashSet<String>()));
        // isFavorited is fixed when the row is bound. The click listener stays correct only
        // because both favoriteItem and unFavoriteItem call notifyDataSetChanged, which rebinds
        // the row with a fresh value.
        final boolean isFavorited = userEvents.contains(StringUtils.toStr(rowData.getId()));
        if (isFavorited) {
            holder.actionImage.setBackgroundResource(R.drawable.remove_from_schedule);
        } else {
            holder.actionImage.setBackgroundResource(R.drawable.add_to_schedule);
        }

        // A new listener replaces the old one on each bind, so a recycled row always acts on its
        // current item.
        holder.actionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFavorited) {
                    showDialog(holder, rowData);
                } else {
                    // The icon flips right away, before favoriteItem saves the event and refreshes
                    // the list.
                    holder.actionImage.setBackgroundResource(R.drawable.remove_from_schedule);
                    favoriteItem(rowData);
                }
            }
        });

        //hide/show UI elements
        if (rowData.isEvent_sponsored()) {
            holder.headerTextView.setVisibility(View.VISIBLE);
            holder.headerTextView.setText(Html.fromHtml(mContext.getString(R.string.sponsored_row_header_text)));
            holder.headerTextView.setTypeface(null, Typeface.BOLD);
            holder.headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }
        // When an item is both sponsored and has a subtype, this block runs second, so the subtype
        // header text is the one shown.
        if (!TextUtils.isEmpty(rowData.getSubtype())) {
            holder.headerTextView.setVisibility(View.VISIBLE);
            holder.headerTextView.setText(Html.fromHtml(mContext.getString(R.string.empower_u_header_text)));
            holder.headerTextView.setTypeface(null, Typeface.BOLD);
            holder.headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is the item's own id, not its position in the group.
        return getGroup(groupPosition).children.get(childPosition).getId();
    }

    /**
     * Adds item to the user's schedule
     * Updates fav and unfav status on click
     */
    private void favoriteItem(MainContentFeed.Items item) {
        // Steps run in this order: save the event, refresh the rows so their icons update, show a
        // toast, then record the tracking event.
        UserScheduleUtil.addEventToSchedule(item);
        notifyDataSetChanged();
        // The toast text goes through Html.fromHtml, so markup in the item name is rendered
        // instead of shown as tags.
        Toast.makeText(mContext, Html.fromHtml("You've added " + item.getName() + " to My Schedule"),
                Toast.LENGTH_SHORT).show();
        //Track action
        EssenceOmnitureUtil.trackAddToScheduleFromSchedule(item.getDate(), ItemType.enumByName(item.getType()).name(), item.getName());

    }

    /**
     * Unlike favoriteItem, this shows no toast and records no tracking. The caller resets the
     * row's icon itself.
     */
    private void unFavoriteItem(MainContentFeed.Items item) {
        UserScheduleUtil.removeEventFromSchedule(item);
        notifyDataSetChanged();
    }

    private void showDialog(final RowViewHolder holder, final MainContentFeed.Items rowData) {
        String title = "Remove Favorite";
        String message = "Are you sure you want to remove this item from favorites?";
        // On confirm, the event is removed and the refresh is triggered first, then this row's
        // icon is set back to add.
        DialogInterface.OnClickListener positiveButtonListner = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                unFavoriteItem(rowData);
                holder.actionImage.setBackgroundResource(R.drawable.add_to_schedule);
            }
        };
        // Cancel does nothing, so the event stays saved and the remove icon is left as it is.
        DialogInterface.OnClickListener negativeButtonListner = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };
        AndroidUtils.showTwoButtonsDialog(mContext, title, message, positiveButtonListner, negativeButtonListner);
    }
}
