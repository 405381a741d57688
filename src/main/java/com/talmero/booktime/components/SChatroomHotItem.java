/*
 * Row for a popular chat room: initData fills name, manager, announcement, heat, quiz marker,
 * image and creation-type tag from JSON and keeps id, name and follow in fields. OnItemClick
 * passes those fields to JumpUtil.gotoChatroomActivity, so initData must run before a click or id
 * 0 and a null name are sent.
 */
package com.talmero.booktime.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.ImgUtil;
import com.talmero.booktime.comm.websocket.JumpUtil;

import org.json.JSONObject;

public class SChatroomHotItem extends RelativeLayout
  implements AppComponent, ClickAppComponent
{
  private static final String STYLE_ID = "s.chatroom_hot_item";
  private boolean isFirst = false;

  private ImageView img;
  private TextView name;
  private TextView manager;
  private TextView introduce;
  private TextView tag1;
  private ImageView official;
  private TextView tvDati;
  private RelativeLayout rl;
  int thisId;
  int thisFollow;
  String thisName;
  private Context context;

  public SChatroomHotItem(Context context)
  {
    super(context);
    this.context = context;
    init();
  }

  public SChatroomHotItem(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    init();
  }

  public SChatroomHotItem(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    init();
  }

  private void init()
  {
    LayoutInflater.from(getContext()).inflate(R.layout.s_chatroom_hot_item, this);

    this.img = ((ImageView)findViewById(R.id.chatroom_hot_book_icon));
    this.name = ((TextView)findViewById(R.id.chatroom_hot_name));
    this.manager = ((TextView)findViewById(R.id.chatroom_hot_manager));
    this.introduce = ((TextView)findViewById(R.id.chatroom_hot_introduce));
    this.tag1 = ((TextView)findViewById(R.id.chatroom_hot_tag1));
    this.official = ((ImageView)findViewById(R.id.chatroom_hot_official_tag));
    this.tvDati = ((TextView)findViewById(R.id.tv_dati));
    this.rl = ((RelativeLayout)findViewById(R.id.chatroom_hot_rl));
  }

  public void initData(JSONObject jsonData)
    throws Exception
  {
    this.thisName = jsonData.getString("name");
    // id and follow default to 0 when missing, while name, manager, introduce, tag1 and img are
    // required and throw JSONException when absent.
    this.thisId = jsonData.optInt("id", 0);
    this.thisFollow = jsonData.optInt("follow", 0);
    this.name.setText(jsonData.getString("name"));
    this.manager.setText("聊天室管理员：" + jsonData.getString("manager"));

    this.introduce.setText(jsonData.getString("introduce"));
    // An empty announcement is replaced by 暂无公告 so the row does not show a blank line.
    if (this.introduce.getText().toString().equals("")) {
      this.introduce.setText("暂无公告");
    }
    // optBoolean gives false when dt is missing; 0 is View.VISIBLE and 4 is View.INVISIBLE, which
    // hides the marker but keeps its layout space.
    boolean showDati = jsonData.optBoolean("dt");
    this.tvDati.setVisibility(showDati ? 0 : 4);
    // values above 999999 are shown abbreviated
    Object tag1 = jsonData.getInt("tag1") > 999999 ? "100W+" : Integer.valueOf(jsonData.getInt("tag1"));

    // e.g. tag1 = 1000000 shows 热度：100W+ and tag1 = 5230 shows 热度：5230; tag1 is read twice and
    // each read throws if it is missing or not numeric.
    this.tag1.setText("热度：" + tag1);

    String url = jsonData.getString("img");
    ImgUtil.fill(this.img, url, Integer.valueOf(R.mipmap.liaotiaoshidefault));

    // createType defaults to "other"; "public" and "auto" pick different tag images and anything
    // else hides the tag with View.GONE (8).
    String officialTag = jsonData.optString("createType", "other");
    // Visibility is reset to visible first so that a later initData call on the same view shows
    // the tag again after an earlier call hid it.
    this.official.setVisibility(0);
    if (officialTag.equals("public"))
      this.official.setImageResource(R.mipmap.tag_public);
    else if (officialTag.equals("auto"))
      this.official.setImageResource(R.mipmap.tag_official);
    else
      this.official.setVisibility(8);
  }

  public String getStyleId()
  {
    return "s.chatroom_hot_item";
  }

  public void setFirst() {
    this.isFirst = true;
  }
  /**
   * All arguments are ignored; the target room comes only from the fields set by initData.
   */
  public void OnItemClick(View parent, View taegetView, int position, long id) {
    JumpUtil.gotoChatroomActivity(this.context, this.thisId, this.thisName, this.thisFollow);
  }
}
