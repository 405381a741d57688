package com.talmero.booktime.comm;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class GlideUtil {
	public static void loadImage(Context context, String url, ImageView imageView,RequestOptions options) {
		Object urlImg = url;
		if (url != null) {
			// A name such as "book.png" becomes its resource id; unmapped non-http strings go to
			// Glide unchanged.
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				Integer img = ImgMapping.getImg(urlImg + "");
				if (img != null) {
					urlImg = img;
				}
			}
			if (options == null) {
				Glide.with(context).load(urlImg).into(imageView);
			} else {
				Glide.with(context).load(urlImg).apply(options).into(imageView);
			}
		}
	}
	
	public static void loadImage(Context context, String url, ImageView imageView) {
		// Always passes fresh default RequestOptions, so the null-options branch is reached only
		// by direct callers.
		loadImage(context,url,imageView,  new RequestOptions());
	}
	
	
}
