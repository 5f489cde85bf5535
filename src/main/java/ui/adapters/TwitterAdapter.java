/*
 * Binds tweets into list rows: the body text, a thumbnail loaded by Picasso with the launcher icon
 * as fallback, and the first celebrity name as the title. Each row's reply and retweet buttons
 * check for a network connection. They then pass the tweet's content id to the ShareMaster
 * singleton with a new ShareObserver. That observer shows a toast on the UI thread when a share
 * succeeds.
 */
package ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.alralor.appbuilder.android.R;
import com.alralor.appbuilder.android.model.dto.RowViewHolder;
import com.alralor.appbuilder.android.sharing.ShareMaster;
import com.alralor.appbuilder.android.sharing.ShareObserver;
import com.alralor.appbuilder.android.ui.adapters.BaseArrayAdapter;
import com.alralor.appbuilder.android.util.AndroidUtils;

import model.TwitterFeed;

/**
 * Adapter for the Twitter Feed list.
 * Leverages passed context to access resource utilities and create views.
 */

public class TwitterAdapter extends BaseArrayAdapter<TwitterFeed.Response.Docs> {

    /**
     * Kept for network checks, toasts and ShareMaster. It must be an Activity, because the share
     * observer casts it to one.
     */
    private Context ctx;

    /**
     * Creates and refers to a context and layout from the supplied parameters.
     */
    public TwitterAdapter(Context context, int layoutResourceId) {
        super(context, layoutResourceId);
        ctx = context;
    }

    @Override protected TwitterFeed.Response.Docs getRowData(int position) {
        return getItem(position);
    }

    @Override protected void bindRowView(int position, final TwitterFeed.Response.Docs rowData, RowViewHolder holder) {
        holder.descriptionTextView.setText(rowData.getBody());

        // An empty thumbnail URL skips Picasso and shows the launcher icon instead.
        if (!TextUtils.isEmpty(rowData.getThumbnail_url())) {
            Picasso.with(getContext())
                    .load(rowData.getThumbnail_url())
                    .placeholder(R.drawable.ic_essence_launcher)
                    .error(R.drawable.ic_essence_launcher)
                    .into(holder.thumbnail);
        } else {
            // A recycled row drops the earlier tweet's image and any load still pending for it.
            Picasso.with(getContext()).cancelRequest(holder.thumbnail);
            holder.thumbnail.setImageResource(R.drawable.ic_essence_launcher);
        }

        // The celebrities list must have at least one entry; if it is empty, get(0) throws.
        holder.titleTextView.setText(rowData.getCelebrities().get(0));

        // The listeners are replaced on each bind, so a recycled row replies to or retweets its
        // current tweet.
        holder.replyTweetButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (AndroidUtils.isNetworkAvailable(ctx)) {
                    // Only the reply path hands the Activity context to the Twitter controller
                    // before calling ShareMaster.
                    ShareMaster.getInstance().gettwitterController().setActivityContext(ctx);
                    ShareMaster.getInstance().replyThisTweet(rowData.getContent_id(), rowData.getCelebrities(), getShareObserver());
                } else {
                    Toast.makeText(ctx, "No Network Available", Toast.LENGTH_LONG).show();
                }

            }
        });

        holder.retweetButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (AndroidUtils.isNetworkAvailable(ctx)) {
                    ShareMaster.getInstance().reTweetThis(rowData.getContent_id(), getShareObserver());
                } else {
                    Toast.makeText(ctx, "No Network Available", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Each call returns a new observer. Only onShareSuccess has an effect.
     */
    private ShareObserver<Boolean> getShareObserver() {
        return new ShareObserver<Boolean>() {

            // The toast is posted with runOnUiThread, so it shows even if this callback arrives on
            // another thread.
            @Override public void onShareSuccess(final Boolean successObj) {

                ((Activity) ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A false result shows nothing. A null result would throw when it is
                        // unboxed here.
                        if (successObj) {
                            Toast.makeText(ctx, "Tweeted Successfully!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            // Failures and login-required callbacks are ignored, so the user sees no message for
            // them.
            @Override public void onShareFiled(Error er) {

            }

            @Override public void onLoginRequired() {

            }
        };
    }
}
