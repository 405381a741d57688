/*
 * Shows a recommended-book card with a background cover, title, trimmed introduction, recommender
 * line, a tag in the time slot and the recommender's avatar, all filled by initData with images
 * loaded through Picasso. The card handles touches itself. It claims ACTION_DOWN, and on ACTION_UP
 * it opens the recommendation detail screen with the id and url saved by initData.
 */
package com.talmero.booktime.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.squareup.picasso.Picasso;

import java.net.URLEncoder;

import org.json.JSONObject;

public class SReadTuiJianBookItem extends RelativeLayout implements AppComponent {
    /**
     * Context passed to the constructor, used for the Picasso loads.
     */
    Context context;

    private ImageView bg;
    private TextView bookName, bookDescription, tuijianName, publishTime;

    private String imgAddress;
    private int tuishuId;
    private ImageView tuijianImg;
    private String url;

    public SReadTuiJianBookItem(Context context) {
        super(context);
        this.context=context;
        init();
    }

    public SReadTuiJianBookItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        init();
    }

    public SReadTuiJianBookItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        init();
    }


    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.s_read_tuijian_book_item, this);

        bg = (ImageView) findViewById(R.id.img_bg);
        bookName = (TextView) findViewById(R.id.book_name);
        bookDescription = (TextView) findViewById(R.id.book_description);
        tuijianName = (TextView) findViewById(R.id.tuijian_name);
        tuijianImg = (ImageView) findViewById(R.id.tuijian_icon);
        publishTime = (TextView) findViewById(R.id.tuijian_time);

    }

    @Override
    public void initData(JSONObject data) throws Exception {
        // getInt and getString throw for a missing id, introduce, name, tuijian, tag1 or img,
        // stopping partway; only "url" is optional and defaults to an empty string.
        tuishuId = data.getInt("id");
        bookDescription.setText(data.getString("introduce").trim());

        bookName.setText(data.getString("name"));
        // Renders as "recommendation from X", where X is the recommender name.
        tuijianName.setText("来自" + data.getString("tuijian") + "的推荐");
        publishTime.setText(data.getString("tag1"));
        imgAddress = data.getString("img");

        Picasso.with(context)
                .load(imgAddress)
                .noFade()
                .into(bg);

        url = data.optString("url");

        // The recommender name is URL-encoded as UTF-8 to build the avatar path; unlike
        // SFindRecommendItem, "+" is not replaced, so "A B" becomes "A+B".
        String tuijianPic="http://pic.images.example/images/"+URLEncoder.encode(data.getString("tuijian"),"utf-8")+".jpg";

        // If the avatar fails to load, Picasso shows the default photo; the background load has no
        // fallback and skips the fade-in.
        Picasso.with(context).load(tuijianPic).error(R.mipmap.img_photo_default).into(tuijianImg);


    }

    @Override
    public String getStyleId() {
        return "s.read_tuijian_book_item";
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        Log.d("jsc", "onTouchEvent: "+event.getAction());
        // Returning true on DOWN keeps the rest of the gesture coming here; UP then opens the
        // detail screen regardless of any moves in between.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:

                JumpUtil.goDaShenTuiShuDetailActivity(getContext(), tuishuId, url);

                break;
        }
        return false;
    }
}
