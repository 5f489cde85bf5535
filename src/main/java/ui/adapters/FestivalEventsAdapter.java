/*
 * Shows each string item as a single HTML-rendered title with a right arrow. The base adapter
 * supplies each row and calls getRowData, then bindRowView, for each position.
 */
package ui.adapters;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;

import com.alralor.appbuilder.android.R;
import com.alralor.appbuilder.android.model.dto.RowViewHolder;
import com.alralor.appbuilder.android.ui.adapters.BaseArrayAdapter;

public class FestivalEventsAdapter extends
		BaseArrayAdapter<String> {
	
	public FestivalEventsAdapter(Context context, int resourceId) {
		super(context, resourceId);
	}

	@Override
	protected String getRowData(int position) {
		return getItem(position);
	}

	@Override
	protected void bindRowView(int position, String rowData, RowViewHolder holder) {
		
		// The subtitle is hidden and the title is centred vertically, because each row has only
		// one string.
		holder.subTitleTextView.setVisibility(View.GONE);
		holder.titleTextView.setText(Html.fromHtml(rowData));
		holder.titleTextView.setGravity(Gravity.CENTER_VERTICAL);
		
		holder.actionImage.setBackgroundResource(R.drawable.right_arrow);
	
	}

}
