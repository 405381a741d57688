package com.talmero.booktime.bookdetail;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.DensityUtil;
import com.talmero.booktime.comm.StarView;

/**
 * One user review on the book page: avatar, name, time and stars, then title, text, the long-text
 * tag, likes and replies. The book page fills the views.
 */
public class UserShuPing extends LinearLayout {

    ImageView icon;
    TextView name;
    TextView time;
    StarView starView;
    TextView title;
    TextView content;
    TextView longTag;
    TextView praiseNum;
    TextView commentNum;

    public UserShuPing(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int pad = DensityUtil.dip2px(context, 10);
        setPadding(pad, pad, pad, pad);
        inflate(context, R.layout.view_user_shuping, this);
        icon = findViewById(R.id.icon);
        name = findViewById(R.id.name);
        time = findViewById(R.id.time);
        starView = findViewById(R.id.stars);
        title = findViewById(R.id.title);
        content = findViewById(R.id.content);
        longTag = findViewById(R.id.tag);
        praiseNum = findViewById(R.id.praise_num);
        commentNum = findViewById(R.id.comment_num);
    }
}
