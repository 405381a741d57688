/*
 * Renders a recommended-post card with an author avatar and name, an optional description, title,
 * read count, time and a picture area whose shape depends on how many pictures the entry lists.
 * initData shows a single image, a pair, or a grid of up to nine, and touches none of them when
 * there are no pictures. Tapping the card or a grid cell opens a web topic screen using the id and
 * link stored at the end of initData. The constructors only inflate and bind, so no click listener
 * exists until initData has run.
 */
package com.talmero.booktime.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.ImgUtil;
import com.talmero.booktime.comm.TimeUtil;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.components.adapter.FindNewsAdapter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SFindRecommendItem extends RelativeLayout implements AppComponent {


    public static final String STYLE_ID = "s.find_recommend_item";

    private ImageView dashenImg;
    private TextView dashenName1;
    private TextView dashenName2;
    private TextView dashenName3;
    private TextView title;
    private TextView label;
    private TextView labelSpace;
    private TextView read;
    private TextView time;
    private RelativeLayout layoutpic0;
    private RelativeLayout layoutpic1;
    private LinearLayout layoutpic2;
    private RelativeLayout layoutpic2Plus;

    private ImageView pic1pic1;
    private ImageView pic2pic1;
    private ImageView pic2pic2;

    private GridView pics;
    private FindNewsAdapter adapter;
    /**
     * Assigned in initData; both click listeners read it when tapped, not when created.
     */
    protected int id;
    protected String linkURL;
    /**
     * Entry id from initData, returned by getSeq; null until initData runs.
     */
    private Integer seq;


    public SFindRecommendItem(Context context) {
        super(context);
        init();
    }

    public SFindRecommendItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SFindRecommendItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates the layout and binds views; the picture containers keep the visibility the layout
     * gives them until initData makes the matching one VISIBLE.
     */
    private void init() {

        LayoutInflater.from(getContext()).inflate(R.layout.s_find_recommend_item, this);

        dashenImg = (ImageView) findViewById(R.id.find_recommend_img);
        dashenName1 = (TextView) findViewById(R.id.find_recommend_name);
        dashenName2 = (TextView) findViewById(R.id.find_recommend_name2);
        dashenName3 = (TextView) findViewById(R.id.find_recommend_name3);
        title = (TextView) findViewById(R.id.find_recommend_title);
        label = (TextView) findViewById(R.id.find_recommend_label);
        label = (TextView) findViewById(R.id.find_recommend_label_space);
        read = (TextView) findViewById(R.id.find_recommend_read);
        time = (TextView) findViewById(R.id.find_recommend_time);

        layoutpic0 = (RelativeLayout) findViewById(R.id.find_recommend_pic_layout_pic0);
        layoutpic1 = (RelativeLayout) findViewById(R.id.find_recommend_pic_layout_pic1);
        layoutpic2 = (LinearLayout) findViewById(R.id.find_recommend_pic_layout_pic2);
        layoutpic2Plus = (RelativeLayout) findViewById(R.id.find_recommend_pic_layout_pic2plus);

        pic1pic1 = (ImageView)findViewById(R.id.find_recommend_pic1_pic);
        pic2pic1 = (ImageView)findViewById(R.id.find_recommend_pic2_pic1);
        pic2pic2 = (ImageView)findViewById(R.id.find_recommend_pic2_pic2);


        pics = (GridView) findViewById(R.id.find_recommend_gridview);

    }


    @Override
    public void initData(JSONObject data) throws Exception
    {

        seq = data.optInt("id");

        // getString throws when "name" is missing. The name is also encoded into the avatar URL.
        String dashenName = data.getString("name");

        // The name is URL-encoded as UTF-8, and each "+" is replaced with "%20" so spaces appear
        // as %20 in the path, e.g. "A B" becomes "A%20B"; a default photo resource is passed along
        // with the URL.
        ImgUtil.fill(dashenImg,"http://pic.images.example/images/"+URLEncoder.encode(dashenName,"UTF-8").replace("+", "%20")+".jpg",   R.mipmap.img_photo_default);

        dashenName1.setText(data.optString("name"));

        // The description is set only when present, otherwise the view keeps its previous text;
        // the second setText replaces the first and adds two trailing spaces.
        if(!data.optString("miaoshu").equals("")) {
            dashenName2.setText(data.optString("miaoshu"));
            dashenName2.setText(data.optString("miaoshu")+"  ");
        }

        title.setText(
                data.optString("title")
        );

        // Checking isEmpty first matters because "".split(",") returns one empty string; this way,
        // no pictures gives a zero-length array and no picture layout is shown.
        String[] temp = data.optString("pics").isEmpty() ? new String[0] : data.optString("pics").split(",");
        List<String> imgList = new ArrayList<>();

        // Picture-count cases: 0 shows nothing, 1 fills the single image, 2 fills the pair, 3 or
        // more go to the grid, e.g. 5 URLs give 5 cells and 12 give 9.
        if(temp.length == 0){

        }else if (temp.length == 1) {
             layoutpic1.setVisibility(View.VISIBLE);



             ImgUtil.fill(pic1pic1, temp[0]);

        }else if (temp.length == 2) {
            layoutpic2.setVisibility(View.VISIBLE);

            ImgUtil.fill(pic2pic1, temp[0]);
            ImgUtil.fill(pic2pic2, temp[1]);

        }else{
            // at most nine pictures are shown in the grid
            for (int i = 0; i < temp.length && i <= 8; i++) imgList.add(temp[i]);
            adapter = new FindNewsAdapter(title.getContext(), imgList);
            pics.setAdapter(adapter);

            // Cell taps go to this listener, which repeats the card's jump; by the time it fires,
            // id and linkURL have been set further down.
            pics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (SFindRecommendItem.this.id > 0 && !linkURL.equals("")) {
                        JumpUtil.goWebTopicActivity(view.getContext(), linkURL, 2, SFindRecommendItem.this.id);
                    }

                }
            });
        }

        // optLong defaults a missing time to 0, but getInt throws if "read" is absent; the count
        // is followed by the Chinese for "reads".
        time.setText(TimeUtil.getTime(data.optLong("time",0)));
        read.setText("" + data.getInt("read") + "阅读");

        id = data.optInt("id");
        linkURL = data.optString("link");
        // The listener is replaced on each initData; with id 0 (missing) or an empty link the tap
        // does nothing.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (id > 0 && !linkURL.equals("")) {
                    JumpUtil.goWebTopicActivity(v.getContext(), linkURL, 2, id);
                }
            }
        });

    }

    @Override
    public String getStyleId() {
        return STYLE_ID;
    }

    public Integer getSeq() {
        return this.seq;
    }
}
