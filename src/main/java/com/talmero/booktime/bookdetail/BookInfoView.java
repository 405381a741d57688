/*
 * Shows a book's cover, name, author, type and introduction in a LinearLayout inflated from
 * book_detail_book_info, plus a notice bar and the btn_tui_shu button. Callers push data in
 * through setters, and the three clickable children all go through one onClick switch. The
 * introduction folds between three lines and a near-unlimited line count, and expandIntroduce and
 * unexpandIntroduce keep expandState and the arrow image in step. The bookId, tuishuId and
 * tuishuUrl setters only store values that the click handlers read later, so they must be set
 * before the user taps.
 */
package com.talmero.booktime.bookdetail;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.ImgUtil;
import com.talmero.booktime.comm.websocket.JumpUtil;

public class BookInfoView extends LinearLayout implements View.OnClickListener {
    /**
     * STATE_UNEXPAND means the introduction is clipped to MIN_LINE_NUM lines; STATE_EXPAND lets it
     * use up to MAX_LINE_NUM.
     */
    public static final int STATE_UNEXPAND = 0;
    public static final int STATE_EXPAND = 1;

    public static final int MIN_LINE_NUM = 3;
    /**
     * Serves as "no limit" for the introduction; text longer than 999 lines would still be
     * clipped.
     */
    public static final int MAX_LINE_NUM = 999;

    private ImageView bookIcon;
    private TextView bookName;
    private TextView authorName;
    private TextView bookType;
    private TextView bookIntroduce;
    private View noticeBar;
    private TextView noticeContent;
    private ImageView expandImg;
    private View btnTuiShu;

    private int expandState = STATE_UNEXPAND;

    public BookInfoView(Context context) {
        super(context);
        init();
    }

    public BookInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BookInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BookInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    /**
     * Every constructor calls this, so the child views exist before any setter runs; the layout is
     * inflated straight into this view as its parent.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.book_detail_book_info, this);

        bookIcon = (ImageView) findViewById(R.id.icon);
        bookName = (TextView) findViewById(R.id.book_name);
        authorName = (TextView) findViewById(R.id.author_name);
        bookType = (TextView) findViewById(R.id.book_type);
        bookIntroduce = (TextView) findViewById(R.id.book_introduce);
        noticeBar = findViewById(R.id.notice_bar);
        noticeContent = (TextView) findViewById(R.id.notice_content);
        expandImg = (ImageView) findViewById(R.id.expand_btn);
        btnTuiShu = findViewById(R.id.btn_tui_shu);

        expandImg.setOnClickListener(this);
        btnTuiShu.setOnClickListener(this);
        noticeBar.setOnClickListener(this);

    }



    public void setBookName(CharSequence name) {
        bookName.setText(name);
    }

    public void setAuthorName(CharSequence name) {
        authorName.setText(name);
    }
    public void setBookType(CharSequence type) {
        bookType.setText(type);
    }

    public void setBookIntroduce(CharSequence introduce) {
        bookIntroduce.setText(introduce);
        // The text is expanded first so that, once layout has run, getLineCount reports the full
        // line count rather than a clipped one. The posted check then hides the arrow for text of
        // three lines or fewer, or folds longer text back to three lines with the down arrow.
        expandIntroduce();
        bookIntroduce.post(new Runnable() { //需要在布局完成后才能正确地获取行数
            @Override
            public void run() {
                if (bookIntroduce.getLineCount() <= MIN_LINE_NUM) {
                    expandImg.setVisibility(GONE);
                } else {
                    unexpandIntroduce();
                }
            }
        });
    }

    /**
     * Cover address stored next to the image request that ImgUtil.fill makes.
     */
    private String tuishuImg;
    public void setBookIcon(String imgAddress) {
        this.tuishuImg = imgAddress;
        ImgUtil.fill(bookIcon, imgAddress);
    }


    /**
     * Dispatches on the child id; only the three views registered in init reach this switch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_tui_shu:
                onTuishuBtnClick();
                break;
            case R.id.expand_btn:
                expandBtnClick();
                break;
            case R.id.notice_bar:
                onNoticeBarClick();
                break;
        }
    }

    /**
     * Starts an activity through an implicit intent whose action is the string
     * AuthorNoticeListActivity, with the stored bookId as a long extra (0 if setBookId was never
     * called).
     */
    protected void onNoticeBarClick() {
        Intent intent = new Intent("AuthorNoticeListActivity");
        intent.putExtra("bookId", bookId);
        getContext().startActivity(intent);
    }

    protected void onTuishuBtnClick() {
        // Passes the stored tuishuId and tuishuUrl to JumpUtil; if they were never set, these are
        // 0 and null.
        JumpUtil.goDaShenTuiShuDetailActivity(getContext(), getTuishuId(), getTuishuUrl());
    }

    /**
     * Flips the state. For example, a tap while the text is clipped to 3 lines expands it and
     * switches the arrow to btn_up.
     */
    protected void expandBtnClick() {
        if (expandState == STATE_UNEXPAND) {
            expandIntroduce();
        } else if (expandState == STATE_EXPAND) {
            unexpandIntroduce();
        }
    }

    private void expandIntroduce() {
        bookIntroduce.setMaxLines(MAX_LINE_NUM);
        expandState = STATE_EXPAND;
        expandImg.setImageResource(R.mipmap.btn_up);
    }

    private void unexpandIntroduce() {
        bookIntroduce.setMaxLines(MIN_LINE_NUM);
        expandState = STATE_UNEXPAND;
        expandImg.setImageResource(R.mipmap.btn_down);
    }

    public void setNoticeContent(CharSequence content) {
        noticeContent.setText(content);
    }

    public void setNoticeBarVisibility(int visibility) {
        noticeBar.setVisibility(visibility);
    }

    public void setTuiShuBtnVisibility(int visibility) {
        btnTuiShu.setVisibility(visibility);
    }

    private int tuishuId;

    public int getTuishuId() {
        return tuishuId;
    }

    public void setTuishuId(int tuishuId) {
        this.tuishuId = tuishuId;
    }

    private long bookId;

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }
    private String tuishuUrl;

    public void setTuishuUrl(String tuishuUrl) {
        this.tuishuUrl = tuishuUrl;
    }

    public String getTuishuUrl() {
        return tuishuUrl;
    }
}
