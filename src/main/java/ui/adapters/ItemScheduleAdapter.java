/*
 * Binds schedule entries into rows that show a formatted date, the time, a tappable location name
 * and an add or remove button. Tapping the location looks it up by name in the cached, sorted maps
 * feed and passes its index and the item's type to the host through HostActivityCallbacks. The
 * saved-event set in preferences decides each row's button. Adding or removing goes through
 * UserScheduleUtil, then notifyDataSetChanged rebinds the rows against the updated set.
 */
package ui.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.alralor.appbuilder.android.R;
import com.alralor.appbuilder.android.caches.FeedModelCache;
import com.alralor.appbuilder.android.model.dto.RowViewHolder;
import com.alralor.appbuilder.android.ui.adapters.BaseArrayAdapter;
import com.alralor.appbuilder.android.util.AndroidUtils;
import com.alralor.appbuilder.android.util.SharedPrefUtil;
import com.alralor.appbuilder.android.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import model.MainContentFeed;
import model.MapsFeed;
import model.dto.SelectionCriteria;

import ui.enums.ItemType;

import util.EssenceOmnitureUtil;
import util.UserScheduleUtil;

public class ItemScheduleAdapter extends BaseArrayAdapter<MainContentFeed.Items> {

    private SharedPrefUtil sharedPrefs;
    private HostActivityCallbacks mHostActivity;

    /**
     * Implemented by the hosting context. It receives a bundle holding ITEM_TYPE_KEY and
     * ITEM_POSITION_KEY when a location is tapped.
     */
    public interface HostActivityCallbacks
    {
        void onLocationSelected(Bundle args);
    }

    public ItemScheduleAdapter(Context context, int resourceId)
    {
        super(context, resourceId);

        // make sure host activity implemented the necessary callback interface
        if(context instanceof HostActivityCallbacks)
        {
            mHostActivity = (HostActivityCallbacks) context;
        }
        else
        {
            // Checked at construction, so a host that lacks the callback fails before any row is
            // tapped.
            throw new ClassCastException(context.toString() + " must implement " + HostActivityCallbacks.class.getSimpleName());
        }

        sharedPrefs = SharedPrefUtil.getInstance();
    }

    @Override
    protected MainContentFeed.Items getRowData(int position) {
        return getItem(position);
    }

    @Override
    protected void bindRowView(int position,
                               final MainContentFeed.Items rowData,
                               final RowViewHolder holder) {

        holder.thumbnail.setVisibility(View.GONE);
        holder.headerTextView.setVisibility(View.GONE);

        try{
            // Dates arrive as English "d-MMM-yy" and are shown in the default locale, e.g.
            // "5-Jul-14" becomes "Saturday July 5". On a parse failure the title is left unchanged.
            SimpleDateFormat sdf = new SimpleDateFormat("d-MMM-yy", Locale.US);
            Date date = sdf.parse(rowData.getDate());
            sdf = new SimpleDateFormat("EEEE MMMM d");
            holder.titleTextView.setText(sdf.format(date));
        }catch(ParseException e){
            e.printStackTrace();
        }

        holder.subTitleTextView.setText(rowData.getTime());
        // The name is shown in upper case, but the lookup on tap uses the original name.
        holder.descriptionTextView.setText(rowData.getEvent_location_name().toUpperCase());
        holder.descriptionTextView.setTypeface(null, Typeface.BOLD);
        holder.descriptionTextView.setTextColor(Color.parseColor("#000000"));
        holder.descriptionTextView.setGravity(Gravity.CENTER);
        holder.descriptionTextView.setCompoundDrawablesWithIntrinsicBounds(0
                , 0, R.drawable.right_arrow, 0);

        holder.descriptionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The type is upper-cased before ItemType.enumByName, and the bundle carries the
                // ordinal, so the receiver must map it back through the same enum order.
                bundle.putInt(SelectionCriteria.ITEM_TYPE_KEY,
                        ItemType.enumByName(rowData.getType().toUpperCase()).ordinal());

                // A negative index means no match or a failed lookup. In that case the host is not
                // called and an error toast is shown instead.
                int locationPostion = getLocationPosition(rowData.getEvent_location_name());

                // way hackie way passing the data between data . find better way
                if (locationPostion >= 0){
                    bundle.putInt(SelectionCriteria.ITEM_POSITION_KEY, locationPostion);
                    mHostActivity.onLocationSelected(bundle);
                }else
                    Toast.makeText(getContext() , R.string.dialog_data_retrieval_error , Toast.LENGTH_SHORT).show();
            }
        });


        // Reads a copy of the stored set. Membership is tested with the item id converted by
        // StringUtils.toStr, so the set holds ids as strings.
        HashSet<String> userEvents = new HashSet<String>(sharedPrefs.getValue(SharedPrefUtil.ESSENCE_USER_EVENTS, new HashSet<String>()));
        // Captured when the row is bound. After a change, notifyDataSetChanged rebinds the row, so
        // the next click sees the new state.
        final boolean isFavorited = userEvents.contains(StringUtils.toStr(rowData.getId()));

        if(isFavorited)
        {
            holder.actionImage.setBackgroundResource(R.drawable.remove_from_schedule);
        }
        else
        {
            holder.actionImage.setBackgroundResource(R.drawable.add_to_schedule);
        }

        holder.actionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal asks for confirmation first. Adding happens at once, and the icon is
                // switched before favoriteItem rebinds the list.
                if(isFavorited)
                {
                    showDialog(holder,rowData);
                }
                else
                {
                    holder.actionImage.setBackgroundResource(R.drawable.remove_from_schedule);
                    favoriteItem(rowData);
                }
            }
        });

    }

    // returns the index of the named location, -1 if not found or on error
    private int getLocationPosition(String locName) {
        // A linear scan using case-sensitive equals, where the first match wins and the index
        // follows getSortedItems order. A missing maps feed or item name throws, and the catch
        // returns -1.
        int locationPosition = -1;
        try{
            MapsFeed.Items[] mapsItemArray = FeedModelCache.getInstance().getmMapsFeed().getSortedItems();

            for(int i = 0; i< mapsItemArray.length; i++)
            {
                if (mapsItemArray[i].getName().equals(locName))
                {
                    locationPosition = i;
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            locationPosition = -1;
        }
        return locationPosition;
    }

    /**
     * Adds the item, rebinds, then builds a tracking name from the date and the name. For example,
     * "5-Jul-14" and "Opening Night" give "Saturday-July-5|Opening Night" in an English locale.
     * The toast and the tracking call are inside the try, so if the date fails to parse, the item
     * is still added but neither happens.
     */
    private void favoriteItem(MainContentFeed.Items rowData) {
        UserScheduleUtil.addEventToSchedule(rowData);
        notifyDataSetChanged();

        try{
            SimpleDateFormat sdf = new SimpleDateFormat("d-MMM-yy", Locale.US);
            Date date = sdf.parse(rowData.getDate());

            sdf = new SimpleDateFormat("EEEE-MMMM-d");
            String omnitureItemName = sdf.format(date) + "|" + rowData.getName();
            Toast.makeText(getContext(), Html.fromHtml("You've added " + rowData.getName() +" to My Schedule"), Toast.LENGTH_SHORT).show();
            // The last argument is true when the item has a non-empty subtype.
            EssenceOmnitureUtil.trackAddToSchedule(omnitureItemName, ItemType.enumByName(rowData.getType()).name(), !TextUtils.isEmpty(rowData.getSubtype()));
        }catch(ParseException e){
            e.printStackTrace();
        }
    }

    private void unFavoriteItem(MainContentFeed.Items rowData) {
        UserScheduleUtil.removeEventFromSchedule(rowData);
        notifyDataSetChanged();
    }

    /**
     * The negative button does nothing, so the item and icon stay as they were. The positive
     * button removes the item and restores the add icon.
     */
    private void showDialog( final RowViewHolder holder , final MainContentFeed.Items rowData ) {

        String title = "Remove Favorite";
        String message = "Are you sure you want to remove this item from favorites?";

        DialogInterface.OnClickListener positiveButtonListner  = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                unFavoriteItem(rowData);
                holder.actionImage.setBackgroundResource(R.drawable.add_to_schedule);
            }
        };

        DialogInterface.OnClickListener negativeButtonListner  = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };

        AndroidUtils.showTwoButtonsDialog(getContext(), title, message, positiveButtonListner, negativeButtonListner);
    }
}
