/*
 * Holds the views of one comment row so the adapter finds them once and reuses them when the row
 * is recycled.
 */
package com.talmero.booktime.shuping;

import android.widget.ImageView;
import android.widget.TextView;

public class ShupingCommentHolder {
    public ImageView icon;
    public TextView name;
    public TextView time;
    public TextView content;
    public TextView reply;
    public TextView line;
}
