package ui.adapters;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.alralor.appbuilder.android.R;
import com.alralor.appbuilder.android.caches.FeedModelCache;
import com.alralor.appbuilder.android.util.AndroidUtils;

import model.PhotoCardsFeed;

/**
 * Grid of photo cards. The items are read from FeedModelCache once, in the constructor, so a later
 * feed change only shows up in a new adapter.
 */
public class PhotoCardsAdapter extends BaseAdapter {
    private Context mContext;
    private PhotoCardsFeed.Items[] mPhotoCards;

    public PhotoCardsAdapter(Context c) {
        mContext = c;
        FeedModelCache cache = FeedModelCache.getInstance();
        PhotoCardsFeed feed = cache.getmPhotoCardsFeed();
        // The row count is fixed to the length of this sorted snapshot.
        mPhotoCards = feed.getSortedItems();
    }

    public int getCount() {
        return mPhotoCards.length;
    }

    /**
     * Rows are addressed by position only. getItem gives no object, and every id is 0, so ids
     * cannot tell rows apart.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    // create or reuse an ImageView for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {

        // The screen size is read on every call but only used to size freshly inflated views. For
        // example, a 1080x1920 screen gives a max size of 540x640.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        ImageView imageView;
        // Only new views get layout params and size limits. Recycled views already carry them.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // if it's not recycled, initialize some attributes
            imageView = (ImageView) inflater.inflate(R.layout.photo_card_imageview, null);
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            // FIT_XY stretches the image to the view bounds and ignores its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setMaxWidth(width / 2);
            imageView.setMaxHeight(height / 3);
        } else {
            imageView = (ImageView) convertView;
        }

        // A recycled view drops its earlier card and any load still pending for it.
        Picasso.with(mContext).cancelRequest(imageView);
        imageView.setImageResource(R.drawable.photocard_placeholder);

        // Checking if Network is available
        if (!AndroidUtils.isNetworkAvailable(mContext)) {
            // Offline, only positions 0 to 3 have bundled images. Any other position starts no
            // load and keeps the placeholder.
            switch (position) {
                case 0:
                    Picasso.with(mContext)
                            .load(R.drawable.photocard_0)
                            .placeholder(R.drawable.photocard_placeholder)
                            .into(imageView);
                    break;
                case 1:
                    Picasso.with(mContext)
                            .load(R.drawable.photocard_1)
                            .placeholder(R.drawable.photocard_placeholder)
                            .into(imageView);
                    break;
                case 2:
                    Picasso.with(mContext)
                            .load(R.drawable.photocard_2)
                            .placeholder(R.drawable.photocard_placeholder)
                            .into(imageView);
                    break;
                case 3:
                    Picasso.with(mContext)
                            .load(R.drawable.photocard_3)
                            .placeholder(R.drawable.photocard_placeholder)
                            .into(imageView);
                    break;
                default:
                    break;
            }
        } else {
            // Only load when an image url exists
            if (!TextUtils.isEmpty(mPhotoCards[position].getPhoto())) {
                // Online with an empty photo URL, no request is made and the placeholder stays. A
                // failed download falls back to the bundled photocard_3.
                Picasso.with(mContext)
                        .load(mPhotoCards[position].getPhoto())
                        .placeholder(R.drawable.photocard_placeholder)
                        .error(R.drawable.photocard_3)
                        .into(imageView);
            }
        }

        return imageView;
    }
}
