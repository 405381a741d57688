/*
 * Base class for news rows: subclasses set seq, id and linkURL in their initData, and OnItemClick
 * calls goTarget, which opens linkURL through JumpUtil.goWebTopicActivity only when id is positive
 * and the link is not empty. The base initData and initClick do nothing, and the base constructors
 * inflate no layout.
 */
package com.talmero.booktime.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.talmero.booktime.comm.websocket.JumpUtil;

import org.json.JSONObject;

public class SFindNewItem extends RelativeLayout
  implements AppComponent, ClickAppComponent
{
  public static final String STYLE_ID = "s.find_new_item";
  protected Integer seq;
  protected int id;
  protected String linkURL;
  View.OnClickListener clickListener = new View.OnClickListener() {
    public void onClick(View view) {
      if ((SFindNewItem.this.id > 0) && (!SFindNewItem.this.linkURL.equals("")))
        JumpUtil.goWebTopicActivity(view.getContext(), SFindNewItem.this.linkURL, 2, SFindNewItem.this.id);
    }
  };

  public SFindNewItem(Context context)
  {
    super(context);
  }

  public SFindNewItem(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SFindNewItem(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  protected void initClick()
  {
  }

  public void initData(JSONObject jsonData)
    throws Exception
  {
  }

  public String getStyleId()
  {
    return "s.find_new_item";
  }

  public Integer getSeq() {
    return this.seq;
  }

  public void OnItemClick(View parent, View taegetView, int position, long nid)
  {
    goTarget();
  }

  protected void goTarget() {
    // Before any initData, id is 0 and linkURL is null; the && stops at id > 0, so equals is not
    // reached on null.
    if ((this.id > 0) && (!this.linkURL.equals("")))
      JumpUtil.goWebTopicActivity(getContext(), this.linkURL, 2, this.id);
  }
}
