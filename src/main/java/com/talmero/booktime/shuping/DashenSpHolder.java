/*
 * Caches the views of a recommendation row so they are looked up only when the row is inflated.
 */
package com.talmero.booktime.shuping;

import android.widget.ImageView;
import android.widget.TextView;

import com.talmero.booktime.comm.StarView;

/**
 * 书评列表中大神推荐的holder
 *
 * */
public class DashenSpHolder {
    ImageView icon;
    TextView name, title, content;
    StarView stars;
}
