/*
 * A RelativeLayout book header built from book_detail_book_info_v4, showing cover, name, author,
 * type, a score with stars, status tags, read/collect/comment buttons, an author notice row and a
 * foldable introduction. Data arrives through setters, and the score is converted from a
 * five-point scale to a ten-point label plus a star value. The introduction folds behind a text
 * toggle that reads 收起 or 显示全部, tracked by expandState. The notice row and the toggle go through
 * onClick, while the read, collect and comment buttons get handlers only from the three
 * set...ClickListener methods.
 */
package com.talmero.booktime.bookdetail;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.StarView;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class BookInfoViewV4 extends RelativeLayout implements View.OnClickListener {
    public static final int STATE_UNEXPAND = 0;
    public static final int STATE_EXPAND = 1;

    public static final int MIN_LINE_NUM = 3;
    public static final int MAX_LINE_NUM = 999;

    private ImageView icon;
    private TextView bookName;
    private TextView authorName;
    private TextView bookType;
    private TextView score;
    private StarView star;
    private TextView tagSerial;
    private TextView tagDashenTuijian;
    private TextView tagChatroom;
    /**
     * Public, so callers can reach these buttons directly; this view sets no listener on them
     * itself.
     */
    public TextView btnRead;
    public TextView btnCollect;
    public TextView btnComment;
    private LinearLayout noticeLayout;
    private TextView noticeCotent;
    private TextView introduce;
    private TextView btnShowAll;

    private int expandState = STATE_UNEXPAND;

    public BookInfoViewV4(Context context) {
        super(context);
        init();
    }

    public BookInfoViewV4(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BookInfoViewV4(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BookInfoViewV4(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.book_detail_book_info_v4, this);

        icon = findViewById(R.id.icon);
        bookName = findViewById(R.id.book_name);
        authorName = findViewById(R.id.author_name);
        bookType = findViewById(R.id.book_type);
        score = findViewById(R.id.score);
        star = findViewById(R.id.star);
        tagSerial = findViewById(R.id.tag_serial);
        tagDashenTuijian = findViewById(R.id.tag_dashen_tuijian);
        tagChatroom = findViewById(R.id.tag_chatroom);
        btnRead = findViewById(R.id.read);
        btnCollect = findViewById(R.id.collect);
        btnComment = findViewById(R.id.comment);
        noticeLayout = findViewById(R.id.ll_notice);
        introduce = findViewById(R.id.desc);
        btnShowAll = findViewById(R.id.showAll);
        noticeCotent = findViewById(R.id.notice_content);

        btnShowAll.setOnClickListener(this);
        noticeLayout.setOnClickListener(this);

    }

    /**
     * A null or empty address skips loading and leaves whatever the cover already shows; a failed
     * Picasso load falls back to img_book_default.
     */
    public void setBookIcon(String icon){
        if(!TextUtils.isEmpty(icon)){
            Picasso.with(getContext())
                    .load(icon)
                    .error(R.mipmap.img_book_default)
                    .into(this.icon);
        }
    }
    public void setBookName(String name) {
        bookName.setText(name);
    }

    public void setAuthorName(String name) {
        authorName.setText(name);
    }

    public void setBookType(String type) {
        bookType.setText(type);
    }

    /**
     * Raw score as passed in, before doubling and rounding.
     */
    private double mScore;

    /**
     * @param score 范围1-5
     */
    public void setScore(double score) {
        mScore=score;
        // The star rating uses this value if the conversion below throws.
        double tempScore = 10.00;
        try {
            // Doubles the score, rounds it to one decimal half-up and caps it at 10 for the label,
            // then halves it again for the stars. For example, 4.5 gives a label of 9.0 and 4.5
            // stars, while 6 gives 12, which is capped to 10 and shows 5 stars. BigDecimal throws
            // NumberFormatException on NaN or infinite input; the raw score is then shown and the
            // stars get 10.00 / 2 = 5.
            BigDecimal bg = new BigDecimal(score * 2).setScale(1, RoundingMode.HALF_UP);
            tempScore = bg.doubleValue();
            if (tempScore > 10) {
                tempScore = 10;
            }
            this.score.setText(String.valueOf(tempScore));
        } catch (NumberFormatException e) {
            this.score.setText(String.valueOf(score));
        }
        star.setStar(tempScore / 2);
    }

    public void setIntroduce(String desc) {
        introduce.setText(desc);
        // Expanded first so the posted check, which runs after layout, reads the full line count:
        // three lines or fewer hides the toggle, and anything longer folds back to three.
        expandIntroduce();
        introduce.post(new Runnable() { //需要在布局完成后才能正确地获取行数
            @Override
            public void run() {
                if (introduce.getLineCount() <= MIN_LINE_NUM) {
                    btnShowAll.setVisibility(GONE);
                } else {
                    unexpandIntroduce();
                }
            }
        });
    }

    protected void expandBtnClick() {
        if (expandState == STATE_UNEXPAND) {
            expandIntroduce();
        } else if (expandState == STATE_EXPAND) {
            unexpandIntroduce();
        }
    }

    private void expandIntroduce() {
        introduce.setMaxLines(MAX_LINE_NUM);
        expandState = STATE_EXPAND;
        btnShowAll.setText("收起");
    }

    private void unexpandIntroduce() {
        introduce.setMaxLines(MIN_LINE_NUM);
        expandState = STATE_UNEXPAND;
        btnShowAll.setText("显示全部");
    }

    /**
     * Only the notice row and the toggle are registered with this listener; the three action
     * buttons use listeners supplied by the caller.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_notice:
                onNoticeBarClick();
                break;
            case R.id.showAll:
                expandBtnClick();
                break;
        }
    }

    protected void onNoticeBarClick() {
        // Implicit intent with the action string AuthorNoticeListActivity, carrying the stored
        // bookId as a long extra.
        Intent intent = new Intent("AuthorNoticeListActivity");
        intent.putExtra("bookId", bookId);
        getContext().startActivity(intent);
    }


    public void setNoticeCotent(String cotent) {
        noticeCotent.setText(cotent);
    }


    public void setTagSerialVisibility(int visibility) {
        tagSerial.setVisibility(visibility);
    }

    public void setIsSerial(boolean isSerial) {
        // true shows "连载中", false shows "完结".
        if (isSerial) tagSerial.setText("连载中");
        else tagSerial.setText("完结");
    }

    public void setTagDashenTuijianVisibility(int visibility) {
        tagDashenTuijian.setVisibility(visibility);
    }

    public void setTagChatroomVisibility(int visibility) {
        tagChatroom.setVisibility(visibility);
    }

    public void setNoticeLayoutVisibility(int visibility) {
        noticeLayout.setVisibility(visibility);
    }

    private long bookId;

    /**
     * id must not be null, because assigning it to the primitive long field unboxes it.
     */
    public void setBookId(Long id) {
        this.bookId = id;
    }

    public void setReadClickListener(View.OnClickListener listener) {
        this.btnRead.setOnClickListener(listener);
    }
    public void setCollectClickListener(View.OnClickListener listener) {
        this.btnCollect.setOnClickListener(listener);
    }
    public void setCommentClickListener(View.OnClickListener listener) {
        this.btnComment.setOnClickListener(listener);
    }

}
