/*
 * List row for a followed chat room: initData reads name, id, follow flag, online count and image
 * URL from JSON, fills the row and keeps id, name and follow in fields; OnItemClick then starts
 * ChatroomActivity with those stored values. initData must run before a click, or the activity
 * gets id 0, follow 0 and a null name.
 */
package com.talmero.booktime.components;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.chatroom_v3.ChatroomActivity;
import com.talmero.booktime.comm.ImgUtil;

import org.json.JSONObject;

public class SChatroomCollectItem extends RelativeLayout
  implements AppComponent, ClickAppComponent
{
  private static final String STYLE_ID = "s.chatroom_collect_item";
  private ImageView img;
  private TextView name;
  private TextView tag2;
  int thisId;
  int thisFollow;
  String thisName;
  private Context context;

  public SChatroomCollectItem(Context context)
  {
    super(context);
    this.context = context;
    init();
  }

  public SChatroomCollectItem(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    init();
  }

  public SChatroomCollectItem(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    init();
  }

  private void init()
  {
    LayoutInflater.from(getContext()).inflate(R.layout.s_chatroom_collect_item, this);

    this.img = ((ImageView)findViewById(R.id.chatroom_collect_book_icon));
    this.name = ((TextView)findViewById(R.id.chatroom_collect_name));
    this.tag2 = ((TextView)findViewById(R.id.chatroom_collect_tag2));
  }

  public void initData(JSONObject jsonData)
    throws Exception
  {
    this.thisName = jsonData.getString("name");
    // id and follow default to 0 when missing; name, tag2 and img use getString/getInt, which
    // throw JSONException when absent, and initData passes that to the caller.
    this.thisId = jsonData.optInt("id", 0);
    this.thisFollow = jsonData.optInt("follow", 0);
    this.name.setText(jsonData.getString("name"));
    // The count is appended after the label, e.g. tag2 = 12 shows 在线人数:12.
    this.tag2.setText("在线人数:" + jsonData.getInt("tag2"));
    String url = jsonData.getString("img");
    // The liaotiaoshidefault mipmap is passed to ImgUtil.fill together with the URL.
    ImgUtil.fill(this.img, url, Integer.valueOf(R.mipmap.liaotiaoshidefault));
  }

  public String getStyleId()
  {
    return "s.chatroom_collect_item";
  }

  private void gotoChatroomActivity(int id, String name, int follow) {
    Intent intent = new Intent(this.context, ChatroomActivity.class);
    // The three values stored by initData go under the extras roomId, roomName and roomFollow.
    intent.putExtra("roomId", id);
    intent.putExtra("roomName", name);
    intent.putExtra("roomFollow", follow);
    intent.setFlags(276824064);
    this.context.startActivity(intent);
  }

  /**
   * All arguments are ignored; only the fields set by initData decide the target room.
   */
  public void OnItemClick(View parent, View taegetView, int position, long id)
  {
    gotoChatroomActivity(this.thisId, this.thisName, this.thisFollow);
  }
}
