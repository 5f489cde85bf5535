/*
 * Caches the subviews of one list row so an adapter can reuse a recycled row without searching its
 * view tree again. A caller creates a holder, passes the inflated row and the holder to
 * cacheViewFromListRow, and then reads the public fields.
 */
package com.alralor.appbuilder.android.model.dto;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brightcove.player.view.BrightcoveVideoView;
import com.alralor.appbuilder.android.R;

public class RowViewHolder {

    public LinearLayout thumbnailWrapper;
    public LinearLayout actionImageWrapper;
    public LinearLayout detailsWrapper;
    public RelativeLayout rowLayout;

    public ImageView thumbnail;

    public TextView headerTextView;
    public TextView titleTextView;
    public TextView subTitleTextView;
    public TextView descriptionTextView;

    public ImageView actionImage;
    /**
     * Video player shown in rows that carry video content.
     */
    public BrightcoveVideoView videoView;

    public ImageView centerImage;
    public Button replyTweetButton;
    public Button retweetButton;

    /**
     * Fills the holder passed as rowViewHolder, not necessarily this one. findViewById returns
     * null when the row has no view with that id, so a layout without the video or tweet buttons
     * leaves those fields null. A view whose type differs from the cast throws ClassCastException.
     */
    public void cacheViewFromListRow(View convertView, RowViewHolder rowViewHolder) {
        rowViewHolder.rowLayout = (RelativeLayout) convertView
                .findViewById(R.id.rowLayout);
        rowViewHolder.thumbnailWrapper = (LinearLayout) convertView
                .findViewById(R.id.llThumbnailWrapper);
        rowViewHolder.actionImageWrapper = (LinearLayout) convertView
                .findViewById(R.id.llActionImage);
        rowViewHolder.detailsWrapper = (LinearLayout) convertView
                .findViewById(R.id.llDetail);
        rowViewHolder.thumbnail = (ImageView) convertView
                .findViewById(R.id.ivThumbnail);
        rowViewHolder.headerTextView = (TextView) convertView
                .findViewById(R.id.tvHeader);
        rowViewHolder.titleTextView = (TextView) convertView
                .findViewById(R.id.tvTitle);
        rowViewHolder.subTitleTextView = (TextView) convertView
                .findViewById(R.id.tvSubTitle);
        rowViewHolder.descriptionTextView = (TextView) convertView
                .findViewById(R.id.tvDescription);
        rowViewHolder.actionImage = (ImageView) convertView
                .findViewById(R.id.ivActionImage);
        rowViewHolder.videoView = (BrightcoveVideoView) convertView
                .findViewById(R.id.vvVideo);
        rowViewHolder.centerImage = (ImageView) convertView
                .findViewById(R.id.ivCenterImage);
        rowViewHolder.replyTweetButton = (Button) convertView
                .findViewById(R.id.tvTwitterReplyBtn);
        rowViewHolder.retweetButton = (Button) convertView
                .findViewById(R.id.tvTwitterRetweetBtn);
    }

}
