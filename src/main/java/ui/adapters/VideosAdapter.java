/*
 * Binds video feed items to list rows. Each row shows the title, an optional description, and a
 * player that is filled asynchronously by looking the item's bc_id up in the Catalog passed to
 * setCatalog. Tapping the player's surface opens FullScreenVideoActivity with that id and the
 * title when a network is available, and shows an offline toast otherwise. setCatalog must be
 * called before any row is bound, because bindRowView uses the catalog directly.
 */
package ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.brightcove.player.media.Catalog;
import com.brightcove.player.media.VideoListener;
import com.brightcove.player.model.Video;
import com.alralor.appbuilder.android.R;
import com.alralor.appbuilder.android.model.dto.RowViewHolder;
import com.alralor.appbuilder.android.ui.activities.FullScreenVideoActivity;
import com.alralor.appbuilder.android.ui.adapters.BaseArrayAdapter;
import com.alralor.appbuilder.android.util.AndroidUtils;

import model.VideosFeed;

import org.apache.commons.lang3.StringEscapeUtils;

import util.EssenceOmnitureUtil;

public class VideosAdapter extends BaseArrayAdapter<VideosFeed.Items> {
    private Catalog catalog;
    public VideosAdapter(Context context, int resource) {
        super(context, resource);
    }
    public void setCatalog(Catalog catalog){
        this.catalog = catalog;
    }
    @Override
    protected VideosFeed.Items getRowData(int position) {
        return getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    /**
     * Ids come from the feed items, but the list is told they are not stable, so it does not use
     * them to keep row views matched across data changes.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    protected void bindRowView(int position, final VideosFeed.Items rowData, final RowViewHolder holder) {
        // The name is HTML-unescaped first and then parsed as HTML. An escaped tag such as
        // &lt;b&gt; therefore renders as bold markup, not as literal text.
        holder.titleTextView.setText(Html.fromHtml(StringEscapeUtils.unescapeHtml4(rowData.getName())));

        if (!TextUtils.isEmpty(rowData.getDescription())) {
            holder.descriptionTextView.setText(rowData.getDescription());
            // A recycled row may come from one without a description.
            holder.titleTextView.setPadding(0, holder.titleTextView.getPaddingTop(), 0, 0);
            holder.descriptionTextView.setVisibility(View.VISIBLE);
        } else {
            // With no description, the title gets 16 px of bottom padding in place of the
            // description. GONE also removes the description view from layout.
            holder.titleTextView.setPadding(0, 0, 0, 16);
            holder.descriptionTextView.setVisibility(View.GONE);

        }

        // on click start full screen video activity
        holder.videoView.getSurfaceView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked at click time, not bind time, so a row bound while
                // offline still opens the player once the network returns.
                if (AndroidUtils.isNetworkAvailable(getContext())) {
                    EssenceOmnitureUtil.trackVideoStartEvent(rowData.getName());
                    final Intent i = new Intent(getContext(), FullScreenVideoActivity.class);
                    i.putExtra(FullScreenVideoActivity.EXTRA_VIDEO_ID,
                            rowData.getBc_id());
                    i.putExtra(FullScreenVideoActivity.VIDEO_TITLE,rowData.getName());
                    getContext().startActivity(i);
                } else {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.offline_video_message), Toast.LENGTH_LONG).show();
                }
            }
        });

        // The lookup is asynchronous, and the video is added to this row's player when it arrives,
        // unless the recycled row shows another item by then. A failed lookup leaves the player
        // empty.
        holder.videoView.clear();
        // The tag records which item this player was last bound to. The callback compares it with
        // rowData by reference identity.
        holder.videoView.setTag(rowData);
        catalog.findVideoByID(rowData.getBc_id(), new VideoListener() {
            @Override
            public void onVideo(Video video) {
                if (holder.videoView.getTag() == rowData) {
                    holder.videoView.add(video);
                }
            }

            @Override
            public void onError(String s) {
            }
        });
    }
}
