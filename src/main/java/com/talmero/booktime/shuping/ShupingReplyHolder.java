/*
 * View holder that caches the text views of one reply row.
 */
package com.talmero.booktime.shuping;

import android.widget.TextView;

public class ShupingReplyHolder {
     public TextView content;
     public TextView fromName;
     public TextView time;
     public TextView line;
}
