/*
 * Banner image loader that casts each path to a String and hands it to Picasso for the given
 * ImageView; a null or empty path leaves the view untouched.
 */
package com.talmero.booktime.comm;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.youth.banner.loader.ImageLoader;

public class GlideBannerLoader extends ImageLoader {
	@Override
	public void displayImage(Context context, Object path, ImageView imageView) {
		//Picasso 加载图片简单用法
if(! TextUtils.isEmpty((CharSequence) path))	Picasso.with(context).load((String) path).into(imageView);
		
	}

	
}
