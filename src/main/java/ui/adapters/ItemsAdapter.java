/*
 * Binds content feed items to rows with an HTML title, a two-line HTML description and a thumbnail
 * loaded by Picasso, and reports each item's own id as its row id.
 */
package ui.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.squareup.picasso.Picasso;
import com.alralor.appbuilder.android.R;
import com.alralor.appbuilder.android.model.dto.RowViewHolder;
import com.alralor.appbuilder.android.ui.adapters.BaseArrayAdapter;

import model.MainContentFeed;

import org.apache.commons.lang3.StringEscapeUtils;

public class ItemsAdapter extends
		BaseArrayAdapter<MainContentFeed.Items> {

	public ItemsAdapter(Context context, int resourceId) {
		super(context, resourceId);
	}

	@Override
	protected MainContentFeed.Items getRowData(int position) {
		return getItem(position);
	}

	@Override
	protected void bindRowView(int position, MainContentFeed.Items rowData,
			RowViewHolder holder) {
		
		holder.headerTextView.setVisibility(View.GONE);
		holder.subTitleTextView.setVisibility(View.GONE);
		
		// set icons
		holder.actionImage.setImageResource(R.drawable.right_arrow);
		
		// For a null item, only the hidden header, hidden subtitle and arrow icon are applied.
		if (null != rowData) {

            holder.titleTextView.setText(Html.fromHtml(rowData.getName()));
            // Entities are unescaped first and the result is then parsed as HTML, so stored text
            // "&lt;b&gt;Hi&lt;/b&gt;" renders as a bold "Hi".
            holder.descriptionTextView.setText(Html.fromHtml(StringEscapeUtils.unescapeHtml4(rowData.getDescription())));
            holder.descriptionTextView.setMaxLines(2);

            // Picasso loads only when a thumbnail URL is present. The launcher icon serves as both
            // placeholder and error image, and replaces a recycled row's image when there is none.
            if(!TextUtils.isEmpty(rowData.getThumbnail()))
            {
                Picasso.with(getContext())
                        .load(rowData.getThumbnail())
                        .placeholder(R.drawable.ic_essence_launcher)
                        .error(R.drawable.ic_essence_launcher)
                        .into(holder.thumbnail);
            }
            else
            {
                Picasso.with(getContext()).cancelRequest(holder.thumbnail);
                holder.thumbnail.setImageResource(R.drawable.ic_essence_launcher);
            }

        }

	}

    @Override
    public long getItemId(int position) {
        // The row id follows the item's feed id, not the row position, so getItem must not return
        // null here.
        return getItem(position).getId(); // use item id as our view id
    }

}
