/*
 * View holder that caches one comment row's widgets: avatar, name, star rating, texts, counts and
 * follow button.
 */
package com.talmero.booktime.shuping;

import android.widget.ImageView;
import android.widget.TextView;

import com.talmero.booktime.comm.StarView;

public class UserSpHolder {
    public ImageView icon;
    public TextView name;
    public StarView stars;
    public TextView time;
    public TextView title;
    public TextView tag;
    public TextView content;
    public TextView commentNum;
    public TextView praiseNum;
    public TextView follow;
}
