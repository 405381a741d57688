/*
 * Row announcing a user's book review: initData fills the "just reviewed" sentence, a five-star
 * score, title, content, avatar, name, time and comment count, then installs a click listener that
 * opens the review detail by id. The star ImageViews are held both as star1..star5 and in the
 * stars array, so the score loop can index them by position.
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
import com.talmero.booktime.comm.TimeUtil;
import com.talmero.booktime.comm.websocket.JumpUtil;

import org.json.JSONObject;

public class SFindFriendItem extends RelativeLayout
  implements AppComponent
{
  public static final String STYLE_ID = "s.find_friend_item";
  private ImageView img;
  private TextView name;
  private TextView comment;
  private TextView time;
  private TextView bookname;
  private TextView title;
  private TextView content;

  ImageView star1; ImageView star2; ImageView star3; ImageView star4; ImageView star5;
  double score = 0.0D;
  /**
   * Holds the same views as star1..star5, in order, once init has run.
   */
  ImageView[] stars = new ImageView[5];
  protected Integer seq;
  protected int id;
  protected String linkURL;

  public SFindFriendItem(Context context)
  {
    super(context);
    init();
  }

  public SFindFriendItem(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public SFindFriendItem(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init() {
    LayoutInflater.from(getContext()).inflate(R.layout.s_find_friend_item, this);

    this.img = ((ImageView)findViewById(R.id.find_friend_img));
    this.name = ((TextView)findViewById(R.id.find_new_source));
    this.comment = ((TextView)findViewById(R.id.find_new_comment));
    this.time = ((TextView)findViewById(R.id.find_new_time));
    this.bookname = ((TextView)findViewById(R.id.find_friend_bookname));
    this.title = ((TextView)findViewById(R.id.find_friend_title));
    this.content = ((TextView)findViewById(R.id.find_friend_content));

    this.star1 = ((ImageView)findViewById(R.id.find_friend_score_star1));
    this.stars[0] = this.star1;
    this.star2 = ((ImageView)findViewById(R.id.find_friend_score_star2));
    this.stars[1] = this.star2;
    this.star3 = ((ImageView)findViewById(R.id.find_friend_score_star3));
    this.stars[2] = this.star3;
    this.star4 = ((ImageView)findViewById(R.id.find_friend_score_star4));
    this.stars[3] = this.star4;
    this.star5 = ((ImageView)findViewById(R.id.find_friend_score_star5));
    this.stars[4] = this.star5;
  }

  public void initData(JSONObject jsonData)
    throws Exception
  {
    // seq and id both come from the id key and default to 0 when it is missing.
    this.seq = Integer.valueOf(jsonData.optInt("id"));
    this.bookname.setText("我刚为《" + jsonData.getString("bookname") + "》写了书评");

    // The score defaults to 4.0 when missing and is clamped to the range 0..5 before drawing.
    this.score = jsonData.optDouble("score", 4.0D);
    if (this.score < 0.0D)
      this.score = 0.0D;
    if (this.score > 5.0D) {
      this.score = 5.0D;
    }
    // Truncation gives the number of full stars; e.g. score 3.5 gives num 3, so stars 0-2 get
    // img_star0, star 3 gets img_star3 because 3.5 > 3, and star 4 gets img_star2. A score of 3.0
    // gives three img_star0 and two img_star2, and 5.0 gives five img_star0.
    int num = (int)this.score;
    for (int i = 0; i < 5; i++) {
      ImageView iv = this.stars[i];
      if (i < num) {
        iv.setImageResource(R.mipmap.img_star0);
      } else if ((i == num) && (this.score > num))
        iv.setImageResource(R.mipmap.img_star3);
      else {
        iv.setImageResource(R.mipmap.img_star2);
      }
    }

    this.title.setText(jsonData.getString("title"));
    this.content.setText(jsonData.getString("content"));

    ImgUtil.fill(this.img, jsonData.getString("img"));
    this.name.setText(jsonData.getString("name"));
    // time must be present as a long; TimeUtil.getTime turns it into the displayed text.
    this.time.setText(TimeUtil.getTime(jsonData.getLong("time")));
    // The comment count defaults to 0, e.g. a missing key shows 0条评论.
    this.comment.setText(jsonData.optInt("comment", 0) + "条评论");

    this.id = jsonData.optInt("id");
    this.linkURL = jsonData.optString("link");
    // The listener reads id at click time, and ids of 0 or less do nothing; each initData call
    // replaces the earlier listener since a view holds one click listener.
    setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        if (SFindFriendItem.this.id > 0)
          JumpUtil.goShupingDetailActivity(view.getContext(), SFindFriendItem.this.id);
      }
    });
  }

  public String getStyleId()
  {
    return "s.find_friend_item";
  }

  /**
   * Returns null until initData has run.
   */
  public Integer getSeq() {
    return this.seq;
  }
}
