/*
 * Shows one news-feed entry with a title, source, relative time, comment count, an optional label
 * and a grid of up to nine pictures. Every constructor inflates the layout and binds the views
 * through init, so initData can then fill them from a JSON object. initData also stores the
 * entry's id and link. The grid's item-click listener reads them to open a web topic screen.
 * getSeq returns the id captured by initData.
 */
package com.talmero.booktime.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.TimeUtil;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.components.adapter.FindNewsAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SFindNewItemPic2Plus extends SFindNewItem implements AppComponent {


    /**
     * Constant returned by getStyleId for this component type.
     */
    public static final String STYLE_ID = "s.find_new_item_pic2plus";

    private TextView title;
    private TextView source;
    private TextView time;
    private TextView comment;
    private GridView pics;
    private FindNewsAdapter adapter;
    private JSONObject jsonData;
    private TextView label;
    private TextView labelSpace;


    public SFindNewItemPic2Plus(Context context) {
        super(context);
        init();
    }

    public SFindNewItemPic2Plus(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SFindNewItemPic2Plus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }



    /**
     * Inflates the layout into this view itself and then looks up the children; the inherited
     * initClick is called last, once every view field is set.
     */
    private void init() {

        LayoutInflater.from(getContext()).inflate(R.layout.s_find_new_item_pic2plus, this);

        title = (TextView) findViewById(R.id.find_new_title);
        source = (TextView) findViewById(R.id.find_new_source);
        time = (TextView) findViewById(R.id.find_new_time);
        comment = (TextView) findViewById(R.id.find_new_comment);
        pics = (GridView) findViewById(R.id.find_new_gridview);
        label = (TextView) findViewById(R.id.find_new_label);
        labelSpace = (TextView) findViewById(R.id.find_new_label_space);

        initClick();
    }

    @Override
    public void initData(JSONObject data) throws Exception {

        // seq, id and linkURL are not declared here, so they are inherited; optInt gives 0 when
        // "id" is absent, while the getString, getLong and getInt calls below throw a
        // JSONException on a missing key and leave the view partly filled.
        seq = data.optInt("id");
        title.setText(data.getString("title"));
        source.setText(data.getString("source"));
        time.setText(TimeUtil.getTime(data.getLong("time")));
        // Appends the Chinese for "comments" to the count, e.g. 12 becomes "12条评论".
        comment.setText("" + data.getInt("comment") + "条评论");

        // at most nine pictures are shown in the grid
        String[] temp = data.getString("pics").split(",");
        List<String> imgList = new ArrayList<>();
        // i <= 8 keeps indices 0 to 8, so 12 URLs give 9 cells; an empty "pics" string splits into
        // one empty entry, so the adapter still receives one item.
        for (int i = 0; i < temp.length && i <= 8; i++) imgList.add(temp[i]);
        // A fresh adapter is built on each call, so rebinding this view replaces the previous
        // picture list.
        adapter = new FindNewsAdapter(title.getContext(), imgList);
        pics.setAdapter(adapter);
        // A label value of 1, or a missing one, means no label; 2 shows the "pinned" tag and 3 the
        // "hot" tag, each with its own colour and background, and any other value above 1 hides
        // both views like the else branch.
        int labelType = data.optInt("label",1);

       if(labelType > 1){
                   // Both views are made visible before the switch so cases 2 and 3 only style the
                   // label; the default case undoes this.
                   label.setVisibility(VISIBLE);
                   labelSpace.setVisibility(VISIBLE);
                   switch(labelType){
                       case 2:
                           label.setText("置顶");
                           label.setTextColor(getResources().getColor(R.color.color_f4495d));
                           label.setBackgroundResource(R.drawable.shape_news_type_2);
                           break;
                       case 3:
                           label.setText("热");
                           label.setTextColor(getResources().getColor(R.color.color_ffb74b));
                           label.setBackgroundResource(R.drawable.shape_news_type_3);
                           break;
                       default:
                           label.setVisibility(GONE);
                           labelSpace.setVisibility(GONE);


                   }

       }else{

           // Hiding both views explicitly matters when a view that showed a label is rebound with
           // an unlabelled entry.
           label.setVisibility(GONE);
           labelSpace.setVisibility(GONE);
       }

         id = data.optInt("id");
         linkURL = data.optString("link");
         // The tapped position is ignored: every cell opens the same topic, and only when id is
         // positive and the link is non-empty (optString yields "" when "link" is missing).
         pics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
                if (SFindNewItemPic2Plus.this.id > 0 && !linkURL.equals("")) {
                    JumpUtil.goWebTopicActivity(view.getContext(), linkURL, 2, SFindNewItemPic2Plus.this.id);
                }

            }
        });

    }

    @Override
    public String getStyleId() {
        return STYLE_ID;
    }

    @Override
    public Integer getSeq() {
        return this.seq;
    }
}
