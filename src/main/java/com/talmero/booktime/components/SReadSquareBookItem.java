/*
 * Renders one ranked book row: cover, title, author, rank badge, score and an add-to-shelf button
 * whose state follows the "collection" flag. initData reads the book fields and converts the
 * score. setBookIndex is called separately to show the position. setCollected only changes the
 * stored flag that getCollect returns, not the button.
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

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONObject;

public class SReadSquareBookItem extends RelativeLayout implements AppComponent,ClickAppComponent {
    /**
     * Style key returned by getStyleId.
     */
    private static final String ID = "s.read_square_book_item";
    private ImageView bookIcon;
    private TextView bookName,
            authorName,
            bookIndex,
            bookScore;
    private TextView tag1,
            tagChoice,
            tagDashen,
            tagSerial;
    private long bookId;
    /**
     * Flags copied from JSON by initData; collection also drives the shelf button's state.
     */
    private boolean isSerial,
            recommend,
            choice,
            collection;
    private TextView tvAddMarket, bookIntroduce;

    public SReadSquareBookItem(Context context) {
        super(context);
        init();
    }

    public SReadSquareBookItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SReadSquareBookItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.listitem_panghang, this);
        bookIcon = (ImageView) findViewById(R.id.img_book); // 封面
        bookName = (TextView) findViewById(R.id.tv_book_title); // 书名
        authorName = (TextView) findViewById(R.id.tv_author_name); // 作者名
        bookIndex = (TextView) findViewById(R.id.tv_no); // 排名
        bookScore = (TextView) findViewById(R.id.tv_book_score); // 评分
        tvAddMarket= (TextView) findViewById(R.id.tv_add_market);
        tag1= (TextView) findViewById(R.id.tv_tag1);
        tagChoice= (TextView) findViewById(R.id.tv_choice);
        tagDashen= (TextView) findViewById(R.id.tv_dashen);
        tagSerial= (TextView) findViewById(R.id.tv_lianzai);
    }

    @Override
    public void initData(JSONObject data) throws Exception {
        bookName.setText(data.optString("name"));
        // "author" is optional, and without it the view keeps its previous text; the getLong and
        // getBoolean calls below throw a JSONException on any missing key.
        if( data.has("author")) {
            authorName.setText(data.optString("author"));
        }
        bookId = data.getLong("id");
        isSerial = data.getBoolean("isSerial");
        recommend = data.getBoolean("recommend");
        choice = data.getBoolean("choice");
        collection = data.getBoolean("collection");


        ImgUtil.fill(bookIcon, data.getString("img"));
        // A collected book gets a disabled button with one colour resource; otherwise the button
        // is enabled with the other.
        tvAddMarket.setEnabled(!collection);
        tvAddMarket.setTextColor(getResources().getColor(collection ? R.color.text_a8a8a8 : R.color.shu_green));

        // the score arrives on a 5-point scale and is shown doubled, capped at 10
        String score = data.optString("score", "4.0");
        // Whole-number scores get ".0" appended, e.g. "4" becomes "4.0", which is also what the
        // catch branch shows.
        if (!score.contains(".")) {
            score += ".0";
        }
        try {
            double tempScore = Double.parseDouble(score);
            // The 5-point score is doubled and rounded half-up to one decimal: "4.25" gives 8.5,
            // "4.37" gives 8.74 and then 8.7, and "6" gives 12.0, capped to 10.0; the missing-key
            // default "4.0" shows as 8.0分.
            BigDecimal bg = new BigDecimal(tempScore * 2).setScale(1, RoundingMode.HALF_UP);
            tempScore = bg.doubleValue();
            if(tempScore > 10)
                tempScore=10;
            bookScore.setText(tempScore + "分");
        } catch (NumberFormatException e) {
            // A non-numeric score is shown as received, with the points suffix.
            bookScore.setText(score + "分");
        }

    }

    /**
     * Ranks 1 to 3 get a "TOP." prefix and their own colour, e.g. 2 shows "TOP.2"; any other
     * value, including 0 or a negative number, shows the plain number in the default colour.
     */
    public void setBookIndex(int index) {
        if (index == 1) {
            bookIndex.setText("TOP." + index);
            bookIndex.setTextColor(getResources().getColor(R.color.top1));
        } else if (index == 2) {
            bookIndex.setText("TOP." + index);
            bookIndex.setTextColor(getResources().getColor(R.color.top2));
        } else if (index == 3) {
            bookIndex.setText("TOP." + index);
            bookIndex.setTextColor(getResources().getColor(R.color.top3));
        } else {
            bookIndex.setText("" + index);
            bookIndex.setTextColor(getResources().getColor(R.color.text_default));
        }
    }

    @Override
    public String getStyleId() {
        return ID;
    }

    public Long getBookId() {
        return bookId;
    }
    public boolean getCollect(){
        return collection;
    }
    /**
     * Only the field changes; the button keeps the look initData gave it until initData runs
     * again.
     */
    public void setCollected(){
        collection = true;
    }
    /**
     * Standalone check of the rounding: 4.175 doubled is about 8.35, and RoundingMode.UP gives
     * 8.4, whereas initData uses HALF_UP.
     */
    public static void main(String[] args) {
        double tempScore = Double.parseDouble("4.175");
        BigDecimal bg = new BigDecimal(tempScore * 2).setScale(1, RoundingMode.UP);
        double roundedScore = bg.doubleValue();
        System.out.print(String.valueOf(roundedScore));
    }

    @Override
    public void OnItemClick(View parent, View taegetView, int position, long id) {

    }
}
