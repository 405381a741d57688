/*
 * RecyclerView holder with package-visible fields for an icon, a StarView and four text views. The
 * constructor only passes the row view to ViewHolder, so the code that binds the row must fill
 * these fields.
 */
package com.talmero.booktime.bookdetail;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmero.booktime.comm.StarView;

class TuiShuHolder extends RecyclerView.ViewHolder {
     ImageView icon;
    StarView starView;
    TextView dashenName, dashenFrom, content, tag;
    public TuiShuHolder(View v) {
        super(v);
    }
}
