/*
 * Fills a feed-entry card from five required JSON objects: time, content, image, book name and
 * author. Each text field takes literal text for dataType 0 or a GlobalValue lookup otherwise,
 * followed by a halved font size and a bold flag. When the time is literal, it is a long formatted
 * by TimeUtil.getTime. The image is loaded through ImgUtil.fill. Fields are filled in order, so an
 * exception partway through leaves the earlier ones set.
 */
package com.talmero.booktime.components.label;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.ImgUtil;
import com.talmero.booktime.comm.TimeUtil;
import com.talmero.booktime.components.AppComponent;
import com.talmero.booktime.components.value.GlobalValue;

import org.json.JSONObject;

public class Stranger extends RelativeLayout implements AppComponent {
    private TextView time;
    private TextView content;
    private ImageView imgView;
    private TextView bookName;
    private TextView title;
    private TextView author;
    private Context context;

    public Stranger(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.dynamic_user_dongtai_normal, this);
        time = (TextView)findViewById(R.id.user_dongtai_time);
        content = (TextView)findViewById(R.id.user_dongtai_content);
        imgView = (ImageView)findViewById(R.id.user_dongtai_img);
        bookName = (TextView)findViewById(R.id.user_dongtai_name);
        author = (TextView)findViewById(R.id.user_dongtai_author);
    }

    @Override
    public void initData(JSONObject json) throws Exception {
        // These locals shadow the view fields of the same names, which is why every view update
        // goes through this.
        JSONObject time = json.getJSONObject("time");
        JSONObject content = json.getJSONObject("content");
        JSONObject img = json.getJSONObject("img");
        JSONObject bookName = json.getJSONObject("bookName");
        JSONObject author = json.getJSONObject("author");
        // getLong accepts a number or a numeric string; anything else throws and lands in the
        // catch below.
        if (time.getInt("dataType")==0){
            try {
                String str = TimeUtil.getTime(time.getLong("data"));
                this.time.setText(str);
            }
            catch (Exception e){
                // a value that can't be formatted leaves the time empty
            }

        }
        else {
            this.time.setText(String.valueOf(GlobalValue.getValue(time.getString("data"))));
        }
        // The size is read outside the try, so a time value that failed to format is still styled:
        // a size of 24 gives 12 sp.
        this.time.setTextSize(time.getInt("size")/2);
        if (time.getBoolean("bold")){
            this.time.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        else {
            this.time.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        if (content.getInt("dataType")==0){
            this.content.setText(content.getString("data"));
        }
        else {
            this.content.setText(String.valueOf(GlobalValue.getValue(content.getString("data"))));
        }
        this.content.setTextSize(content.getInt("size")/2);
        if (content.getBoolean("bold")){
            this.content.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        else {
            this.content.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        // With dataType 0, "data" is used directly as the image source; otherwise it is looked up first.
        if (img.optInt("dataType", 0)==0){
            // Also reached when "dataType" is absent or non-numeric, because optInt defaults to 0.
            // The text fields instead use getInt, which throws in that case.
            ImgUtil.fill(imgView,String.valueOf(img.getString("data")));
        }
        else {
            ImgUtil.fill(imgView,String.valueOf(GlobalValue.getValue(img.getString("data"))));
        }

        // Book name and author repeat the content pattern. getInt and getBoolean throw if
        // "dataType", "size" or "bold" is missing.
        if (bookName.getInt("dataType")==0){
            this.bookName.setText(bookName.getString("data"));
        }
        else {
            this.bookName.setText(String.valueOf(GlobalValue.getValue(bookName.getString("data"))));
        }
        this.bookName.setTextSize(bookName.getInt("size")/2);
        if (bookName.getBoolean("bold")){
            this.bookName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        else {
            this.bookName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        if (author.getInt("dataType")==0){
            this.author.setText(author.getString("data"));
        }
        else {
            this.author.setText(String.valueOf(GlobalValue.getValue(author.getString("data"))));
        }
        this.author.setTextSize(author.getInt("size")/2);
        if (author.getBoolean("bold")){
            this.author.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        else {
            this.author.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }


    }

    @Override
    public String getStyleId() {
        return Stranger.class.getSimpleName();
    }
}
