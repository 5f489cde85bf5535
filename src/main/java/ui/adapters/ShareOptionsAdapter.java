/*
 * Lists share targets by their display names and shows an icon beside each one. The constructor
 * fills a map from the localized menu-item strings to drawable ids. bindRowView looks each row's
 * string up in that map, so the strings added to the adapter must equal those resource strings
 * exactly.
 */
package ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alralor.appbuilder.android.R;
import com.alralor.appbuilder.android.model.dto.RowViewHolder;
import com.alralor.appbuilder.android.ui.adapters.BaseArrayAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapter for the Share Options list.
 * Leverages passed context to access resource utilities and create views.
 */

public class ShareOptionsAdapter extends BaseArrayAdapter<String> {

    /**
     * Keys are the string values resolved from resources when the adapter is built. A later change
     * of locale does not update them.
     */
    private Map<String, Integer> drawableByName = new HashMap<>();

    /**
     * Creates and refers to a context and layout from the supplied parameters.
     */
    public ShareOptionsAdapter(Context context, int layoutResourceId) {
        super(context, layoutResourceId);
        populateDrawableName(context);
    }

    private void populateDrawableName(Context context) {
        Resources res = context.getResources();
        // Example: a row whose text equals the facebook_menu_item string gets facebook_menu_icon.
        drawableByName.put(res.getString(R.string.facebook_menu_item), R.drawable.facebook_menu_icon);
        drawableByName.put(res.getString(R.string.twitter_menu_item), R.drawable.twitter_menu_icon);
        // Email uses the platform's built-in dialog email icon instead of an app drawable.
        drawableByName.put(res.getString(R.string.email_menu_item), android.R.drawable.ic_dialog_email);
        drawableByName.put(res.getString(R.string.text_menu_item), R.drawable.messaging_menu_icon);
    }

    @Override protected String getRowData(int position) {
        return getItem(position);
    }

    @Override protected void bindRowView(int position, String rowData, RowViewHolder holder) {
        holder.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // A row string that is not in the map gives null, and unboxing that null for
        // setImageResource throws a NullPointerException.
        holder.thumbnail.setImageResource(drawableByName.get(rowData));
        holder.descriptionTextView.setVisibility(View.GONE);
        holder.titleTextView.setText(rowData);
    }
}
