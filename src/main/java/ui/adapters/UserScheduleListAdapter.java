/*
 * Shows the events the user has saved to My Schedule in an expandable list grouped by date. Every
 * row carries a remove icon, and tapping it opens a confirmation dialog. Confirming removes the
 * event from the stored schedule and deletes it from the adapter's own copy of the groups. The
 * remaining groups are then renumbered from 0, the list is refreshed and the hosting activity is
 * told through HostActivityCallbacks. The constructor requires the context to implement that
 * interface.
 */
package ui.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.alralor.appbuilder.android.R;
import com.alralor.appbuilder.android.model.ExpandableListGroup;
import com.alralor.appbuilder.android.model.dto.RowViewHolder;
import com.alralor.appbuilder.android.ui.adapters.ExpandableListAdapter;
import com.alralor.appbuilder.android.util.AndroidUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import model.MainContentFeed;

import ui.enums.ItemType;

import util.EssenceOmnitureUtil;
import util.UserScheduleUtil;

/**
 * Adapter for items that user added to My Schedule.
 * Leverages passed context to access resource utilities and create views.
 */
public class UserScheduleListAdapter extends ExpandableListAdapter<MainContentFeed.Items> {

    /**
     * This is the same object as mContext, cast to the callback interface after the constructor's
     * check.
     */
    private HostActivityCallbacks mHostActivity;

    private Context mContext;

    /**
     * The adapter's own group array. removeFavorite edits it and then replaces it with a
     * renumbered copy.
     */
    private LongSparseArray<ExpandableListGroup<MainContentFeed.Items>> mGroups;

    /**
     * Creates and refers to a context and layout from the supplied parameters.
     */
    public UserScheduleListAdapter(
            Context ctx, LongSparseArray<ExpandableListGroup<MainContentFeed.Items>> groups, int layoutResourceId) {
        super(ctx, groups, layoutResourceId);
        // The check fails at construction time, so a host that cannot receive removal callbacks is
        // caught before any row is shown.
        if (!(ctx instanceof HostActivityCallbacks)) {
            throw new ClassCastException(ctx.toString() + " must implement "
                    + HostActivityCallbacks.class.getSimpleName());
        }
        mHostActivity = (HostActivityCallbacks) ctx;
        mContext = ctx;
        mGroups = groups;
    }

    @Override public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.user_schedule_group_header, null);

        try {
            ExpandableListGroup<MainContentFeed.Items> group = getGroup(groupPosition);
            // The title must contain an underscore, or indexOf gives -1 and substring throws an
            // exception that the catch below does not handle.
            String dateString = group.groupTitle.substring(0, group.groupTitle.indexOf("_")).toUpperCase();
            SimpleDateFormat dateFormat = new SimpleDateFormat("d-MMM-yy", Locale.US);
            Date date = dateFormat.parse(dateString);
            // The short pattern turns "5-Jul-16_10:00 AM" into "TUE JUL 5" under an English
            // default locale. The time after the underscore is not shown here.
            SimpleDateFormat dateWithNameOfDayAndMonth = new SimpleDateFormat("EEE MMM d");
            ((TextView) convertView.findViewById(R.id.tvGroupHeader)).setText(dateWithNameOfDayAndMonth.format(date).toUpperCase());
        } catch (ParseException e) {
            // If parsing fails, the header keeps its layout text or the text left from a recycled
            // view.
            e.printStackTrace();
        }

        return convertView;
    }

    @Override public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The background is set on every call, so a recycled row never keeps the previous item's
        // sponsored look.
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
        // Here the subtitle holds the time and the description holds the location, shown in bold
        // black.
        holder.subTitleTextView.setText(rowData.getTime());
        holder.descriptionTextView.setText(rowData.getEvent_location_name());
        holder.descriptionTextView.setTypeface(null, Typeface.BOLD);
        holder.descriptionTextView.setTextColor(Color.parseColor("#000000"));

        // Every row gets the remove icon; this adapter has no path for adding an event.
        holder.actionImage.setBackgroundResource(R.drawable.remove_from_schedule);
        // The listener is replaced on each bind, so a recycled row removes its current item.
        holder.actionImage.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                showDialog(rowData);
            }
        });
        //hide/show UI elements
        if (rowData.isEvent_sponsored()) {
            holder.headerTextView.setVisibility(View.VISIBLE);
            holder.headerTextView.setText(Html.fromHtml(mContext.getString(R.string.sponsored_row_header_text)));
            holder.headerTextView.setTypeface(null, Typeface.BOLD);
            holder.headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }
        // When an item is both sponsored and has a subtype, this block runs second, so its header
        // text is the one shown.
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
     * Order: remove from the stored schedule, drop the item from the in-memory groups and renumber
     * them, then refresh.
     */
    private void removeFavorite(MainContentFeed.Items item) {
        UserScheduleUtil.removeEventFromSchedule(item);

        //deal with emptied groups
        for (int index = 0; index < mGroups.size(); index++) {
            // Entries are read by key, because the groups' keys are not assumed to equal their
            // indexes.
            long key = mGroups.keyAt(index);
            ExpandableListGroup<MainContentFeed.Items> group = mGroups.get(key);
            boolean foundMatch = false;
            for (MainContentFeed.Items currItem : group.children) {
                // Only the first child with a matching id is removed, and both loops stop after
                // it.
                if (item.getId() == currItem.getId()) {
                    // The for-each loop is left right after this remove, so its iterator never
                    // runs over the changed list.
                    group.children.remove(currItem);
                    if (group.children.isEmpty()) {
                        // A group left with no children is dropped, so no empty date header stays
                        // on screen.
                        mGroups.remove(key);
                    }
                    foundMatch = true;
                    break;
                }
            }
            if (foundMatch) {
                break;
            }
        }

        // rebuild the groups with consecutive keys, skipping null entries
        LongSparseArray<ExpandableListGroup<MainContentFeed.Items>>
                newGroups = new LongSparseArray<>();

        // Keys restart at 0. Example: with groups keyed 0, 1 and 2, if group 1 is emptied, groups
        // 0 and 2 become keys 0 and 1.
        long newKey = 0;
        for (int i = 0; i < mGroups.size(); i++) {
            long key = mGroups.keyAt(i);
            if (mGroups.get(key) != null) {
                newGroups.append(newKey, mGroups.get(key));
                newKey++;
            }
        }
        // From here on mGroups points to the renumbered array.
        mGroups = newGroups;
        notifyDataSetChanged();

        // Tracking is recorded after the list has been refreshed.
        EssenceOmnitureUtil.trackUserScheduleRemoveItem(item.getName(), ItemType.enumByName(item.getType()).name());
    }

    private void showDialog(final MainContentFeed.Items rowData) {
        String title = "Remove Favorite";
        String message = "Are you sure you want to remove this item from favorites?";
        DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeFavorite(rowData);
                // The host is told after the stored schedule and the in-memory groups are both
                // updated, and it is passed null arguments.
                mHostActivity.onFavoriteItemRemoved(null);
            }
        };
        // Cancel does nothing, so the item and its row stay as they are.
        DialogInterface.OnClickListener negativeButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        AndroidUtils.showTwoButtonsDialog(mContext, title, message, positiveButtonListener, negativeButtonListener);
    }

    /**
     * Callbacks the hosting activity must implement.
     */
    public interface HostActivityCallbacks {

        /**
         * showDialog always calls this with null, so an implementation must accept a null Bundle.
         */
        void onFavoriteItemRemoved(Bundle arguments);
    }
}
