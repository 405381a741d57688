/*
 * News row with no picture: init inflates s_find_new_item_pic0 and finds its text views, and
 * initData fills title, source, formatted time and comment count, then sets the inherited seq, id
 * and linkURL that SFindNewItem.goTarget reads on click. title, source, time and comment are
 * required; a missing one throws before id and linkURL are updated, so the earlier values remain.
 */
package com.talmero.booktime.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.TimeUtil;

import org.json.JSONObject;

public class SFindNewItemPic0 extends SFindNewItem
  implements AppComponent
{
  public static final String STYLE_ID = "s.find_new_item_pic0";
  private JSONObject jsonData;
  private TextView title;
  private TextView source;
  private TextView time;
  private TextView comment;
  private ImageView pics;
  private ImageView vedio;
  private ImageView label;

  public SFindNewItemPic0(Context context)
  {
    super(context);
    init();
  }

  public SFindNewItemPic0(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public SFindNewItemPic0(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init() {
    LayoutInflater.from(getContext()).inflate(R.layout.s_find_new_item_pic0, this);

    this.title = ((TextView)findViewById(R.id.find_new_title));
    this.source = ((TextView)findViewById(R.id.find_new_source));
    this.time = ((TextView)findViewById(R.id.find_new_time));
    this.comment = ((TextView)findViewById(R.id.find_new_comment));

    // Calls the SFindNewItem hook, which does nothing unless a subclass overrides it.
    initClick();
  }

  public void initData(JSONObject jsonData) throws Exception
  {
    this.seq = Integer.valueOf(jsonData.optInt("id"));
    this.title.setText(jsonData.getString("title"));
    this.source.setText(jsonData.getString("source"));
    this.time.setText(TimeUtil.getTime(jsonData.getLong("time")));
    // The count is followed by the suffix, e.g. comment = 12 shows 12条评论.
    this.comment.setText(jsonData.getInt("comment") + "条评论");

    this.id = jsonData.optInt("id");
    // optString gives an empty string when link is missing, which goTarget treats as having no
    // target.
    this.linkURL = jsonData.optString("link");
  }

  public String getStyleId()
  {
    return "s.find_new_item_pic0";
  }

  public Integer getSeq() {
    return this.seq;
  }
}
