package com.talmero.booktime.comm.localfile;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Shows a picture from the network in an ImageView, through Picasso and its caches.
 */
public class ImageLoader {

    private final Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    /** Loads url into imageView; the fail picture (may be null) shows when loading fails. */
    public void disPlayImage(String url, ImageView imageView, Integer fail) {
        RequestCreator request = Picasso.with(context).load(url);
        if (fail != null) {
            request.error(fail);
        }
        request.into(imageView);
    }
}
