/*
 * Binds navigation settings items into rows that BaseArrayAdapter supplies. Each row gets an icon,
 * chosen by looking up the item's screen template in ContainerFragmentsEnum and loaded with
 * Picasso, and the item's name in upper case. The description is hidden. getView lets the base
 * class build or recycle the row, then clears its background.
 */
package ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.alralor.appbuilder.android.R;
import com.alralor.appbuilder.android.model.dto.RowViewHolder;
import com.alralor.appbuilder.android.ui.adapters.BaseArrayAdapter;

import model.NavSettingsFeed;

import ui.enums.ContainerFragmentsEnum;

/**
 * Adapter for the options grid.
 * Leverages passed context to access resource utilities and create views.
 */
public class OptionsAdapter extends BaseArrayAdapter<NavSettingsFeed.Items> {

    /**
     * Creates and refers to a context and layout from the supplied parameters.
     */
    public OptionsAdapter(Context context, int resourceId) {
        super(context, resourceId);
    }

    @Override protected NavSettingsFeed.Items getRowData(int position) {
        return getItem(position);
    }

    @Override protected void bindRowView(int position, NavSettingsFeed.Items rowData, RowViewHolder holder) {
        // The thumbnail is reset to wrap its content, so the icon shows at its own size instead of
        // the size the row layout gives it.
        holder.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        //set/load icons and style per design
        Picasso.with(getContext()).load(ContainerFragmentsEnum.getEnumByTitle(rowData.getScreenTemplate())
                .getIconResource()).into(holder.thumbnail);
        holder.descriptionTextView.setVisibility(View.GONE);
        // setPadding takes raw pixels, so this is 13 px above and below the icon on every screen
        // density.
        holder.thumbnailWrapper.setPadding(0, 13, 0, 13);
        holder.titleTextView.setText(rowData.getName().toUpperCase());
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = super.getView(position, convertView, parent);
        // The background is set on every call, for new and recycled rows alike.
        rowView.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
        return rowView;
    }
}
