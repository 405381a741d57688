/*
 * News row with one picture and an optional label: it fills title, source, formatted time and
 * comment count like the pic0 row, loads the first image of a comma-separated pics list, and shows
 * a label for label values 2 and 3. It then sets the inherited seq, id and linkURL that
 * SFindNewItem.goTarget uses on click.
 */
package com.talmero.booktime.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.ImgUtil;
import com.talmero.booktime.comm.TimeUtil;

import org.json.JSONObject;

public class SFindNewItemPic1 extends SFindNewItem
  implements AppComponent
{
  public static final String STYLE_ID = "s.find_new_item_pic1";
  private JSONObject jsonData;
  private TextView title;
  private TextView source;
  private TextView time;
  private TextView comment;
  private ImageView pics;
  private ImageView vedio;
  private TextView label;
  private TextView labelSpace;

  public SFindNewItemPic1(Context context)
  {
    super(context);
    init();
  }

  public SFindNewItemPic1(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public SFindNewItemPic1(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init() {
    LayoutInflater.from(getContext()).inflate(R.layout.s_find_new_item_pic1, this);

    this.title = ((TextView)findViewById(R.id.find_new_title));
    this.source = ((TextView)findViewById(R.id.find_new_source));
    this.time = ((TextView)findViewById(R.id.find_new_time));
    this.comment = ((TextView)findViewById(R.id.find_new_comment));
    this.pics = ((ImageView)findViewById(R.id.find_new_pic));
    this.label = ((TextView)findViewById(R.id.find_new_label));
    this.labelSpace = ((TextView)findViewById(R.id.find_new_label_space));

    initClick();
  }

  public void initData(JSONObject jsonData)
    throws Exception
  {
    this.seq = Integer.valueOf(jsonData.optInt("id"));
    this.title.setText(jsonData.getString("title"));
    this.source.setText(jsonData.getString("source"));
    this.time.setText(TimeUtil.getTime(jsonData.getLong("time")));
    this.comment.setText(jsonData.getInt("comment") + "条评论");
    // Only the first entry is loaded, e.g. "a.jpg,b.jpg" loads a.jpg; an empty pics string still
    // splits into one empty element, but a missing pics key throws JSONException.
    String[] images = jsonData.getString("pics").split(",");
    ImgUtil.fill(this.pics, images[0]);
    // label defaults to 1, and values of 1 or less hide both the label and its spacer with
    // View.GONE.
    int labelNum = jsonData.optInt("label", 1);
    if (labelNum > 1) {
      // Both views are made visible first so a call after one that hid them shows them again; the
      // default branch hides them once more for values above 3.
      this.label.setVisibility(0);
      this.labelSpace.setVisibility(0);
      switch (labelNum) {
      // 2 shows 置顶 in color_f4495d on shape_news_type_2.
      case 2:
        this.label.setText("置顶");
        this.label.setTextColor(getResources().getColor(R.color.color_f4495d));
        this.label.setBackgroundResource(R.drawable.shape_news_type_2);
        break;
      // 3 shows 热 in color_ffb74b on shape_news_type_3.
      case 3:
        this.label.setText("热");
        this.label.setTextColor(getResources().getColor(R.color.color_ffb74b));
        this.label.setBackgroundResource(R.drawable.shape_news_type_3);
        break;
      default:
        this.label.setVisibility(8);
        this.labelSpace.setVisibility(8);
      }
    } else {
      this.label.setVisibility(8);
      this.labelSpace.setVisibility(8);
    }

    this.id = jsonData.optInt("id");
    this.linkURL = jsonData.optString("link");
  }

  public String getStyleId()
  {
    return "s.find_new_item_pic1";
  }

  public Integer getSeq() {
    return this.seq;
  }
}
