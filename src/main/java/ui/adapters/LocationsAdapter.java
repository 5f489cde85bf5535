/*
 * Binds map locations into rows showing the upper-cased name. When sub-locations exist, the row
 * also shows a numbered HTML list of them sized to its wrapped line count; otherwise the
 * description is hidden.
 */
package ui.adapters;

import android.content.Context;
import android.text.Html;
import android.view.View;

import com.alralor.appbuilder.android.R;
import com.alralor.appbuilder.android.model.dto.RowViewHolder;
import com.alralor.appbuilder.android.ui.adapters.BaseArrayAdapter;

import model.MapsFeed;

public class LocationsAdapter extends BaseArrayAdapter<MapsFeed.Items> {

	public LocationsAdapter(Context context, int resourceId) {
		super(context, resourceId);
	}

	@Override
	protected MapsFeed.Items getRowData(int position) {
		return getItem(position);
	}

	@Override
	protected void bindRowView(int position,
                               final MapsFeed.Items rowData,
                               final RowViewHolder holder) {
		holder.headerTextView.setVisibility(View.GONE);
		holder.thumbnail.setVisibility(View.GONE);
		holder.subTitleTextView.setVisibility(View.GONE);
		holder.titleTextView.setText(rowData.getName().toUpperCase());
		String[] sub_loc_name = rowData.getSub_location();
		String text = "";
		if(sub_loc_name != null && sub_loc_name.length !=0){
			// build a numbered list of sub locations
			for (int i = 0 ; i < sub_loc_name.length ; i++) {
				// Each entry is the location_index format applied to its 1-based number, a space
				// and the name. The new_line string separates entries but is not added after the
				// last, so two names give index1, name1, separator, index2, name2.
				text += String.format(getContext().getResources().getString(R.string.location_index), (i+1)) + " " + sub_loc_name[i] + (i == (sub_loc_name.length - 1) ? "" : getContext().getResources().getString(R.string.new_line));
			}
			holder.descriptionTextView.setText(Html.fromHtml(text));
			holder.descriptionTextView.setVisibility(View.VISIBLE);

			// Posted so that the line count is read after the text has been laid out; setLines
			// then fixes the view's height to that count.
			holder.descriptionTextView.post(new Runnable() {
				@Override
				public void run() {
					int lineCnt = holder.descriptionTextView.getLineCount();
					holder.descriptionTextView.setLines(lineCnt);
				}
			});
		}
		else
			holder.descriptionTextView.setVisibility(View.GONE);

		// The values are in pixels: 8 at the top and 8 at the bottom.
		holder.detailsWrapper.setPadding(0,8,0,8);

		holder.actionImage.setBackgroundResource(R.drawable.right_arrow);
	}


}
