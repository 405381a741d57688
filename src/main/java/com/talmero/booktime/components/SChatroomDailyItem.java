/*
 * Row for a daily chat room entry: initData sets the introduction text, loads the image URL, and
 * then keeps the JSON so getJsonData can hand it back. Because the JSON is stored last, a
 * getString failure leaves getJsonData returning the previous object, or null before any
 * successful call.
 */
package com.talmero.booktime.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.ImgUtil;

import org.json.JSONObject;

public class SChatroomDailyItem extends RelativeLayout
  implements AppComponent
{
  private static final String STYLE_ID = "s.chatroom_daily_item";
  private ImageView img;
  private TextView introduce;
  private JSONObject jsonData;

  public SChatroomDailyItem(Context context)
  {
    super(context);
    init();
  }

  public SChatroomDailyItem(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public SChatroomDailyItem(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  public JSONObject getJsonData() {
    return this.jsonData;
  }

  private void init()
  {
    LayoutInflater.from(getContext()).inflate(R.layout.s_chatroom_daily_item, this);
    this.img = ((ImageView)findViewById(R.id.chatroom_daily_book_icon));

    this.introduce = ((TextView)findViewById(R.id.chatroom_daily_desc));
  }

  public void initData(JSONObject jsonData)
    throws Exception
  {
    this.introduce.setText(jsonData.getString("introduce"));

    String url = jsonData.getString("img");
    // Only the URL is passed here, with no placeholder resource as the other chat room rows use.
    ImgUtil.fill(this.img, url);

    this.jsonData = jsonData;
  }

  public String getStyleId()
  {
    return "s.chatroom_daily_item";
  }
}
