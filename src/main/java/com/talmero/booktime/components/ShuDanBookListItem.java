/*
 * Book row used while building a book list: it shows the name, author, cover and a recommendation
 * reason, remembers the book id, and reports presses on its remove area to a listener set by the
 * owner. Data comes either from a BookV3, which starts with an empty reason and is also stored as
 * a view tag, or from a ShuDanItem that carries its own reason. The owner can read back the id and
 * the reason, which may have been edited, and can switch the row between editable and read-only.
 */
package com.talmero.booktime.components;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.ImgUtil;
import com.talmero.booktime.entity.vo.BookV3;
import com.talmero.booktime.entity.vo.ShuDanItem;

import org.json.JSONObject;

/**
 * 创建书单时的书籍item
 */
public class ShuDanBookListItem extends FrameLayout implements AppComponent{
    private TextView bookName;
    private TextView authorName;
    private ImageView bookIcon;
    private TextView hot;
    private LinearLayout remove;
    private TextView reason;
    private TextView words;
    /**
     * Book id from the last initData call; it stays null until one is made.
     */
    private Long id;

    public ShuDanBookListItem(@NonNull Context context) {
        super(context);
        init();
    }

    public ShuDanBookListItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ShuDanBookListItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ShuDanBookListItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.shu_dan_book_list_item, this);
        bookName = (TextView)findViewById(R.id.book_name);
        authorName = (TextView)findViewById(R.id.author_name);
        hot = (TextView)findViewById(R.id.num_hot);
        remove = (LinearLayout) findViewById(R.id.remove_book);
        reason = (TextView)findViewById(R.id.recommend_reason);
        bookIcon = (ImageView)findViewById(R.id.icon);
        // The remove callback fires on the press itself, not on release. Returning true for
        // ACTION_DOWN claims the gesture, and every other event returns false. With no listener
        // set, nothing is consumed.
        remove.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                if(null != btnClickListener){
                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        Log.d("ShuDanBookListItem", "onClick: 删除按钮别点击");
                        btnClickListener.onRemove(ShuDanBookListItem.this, v);
                        result = true;
                    }

                }

                return result;
            }
        });
    }

    @Override
    public void initData(JSONObject value) throws Exception {

    }

    public void initData(BookV3 book){
        // The keyed tag lets code that holds only the view get the source BookV3 back.
        setTag(R.id.view_tag_vo,book);

        bookName.setText(book.getBookName());
        authorName.setText(book.getAuthorName());
        // Clears any reason left over when the view is reused for a new book.
        reason.setText("");
        id = book.getId();
        ImgUtil.fill(bookIcon, book.getImg());
    }

    public void initData(ShuDanItem item){
        reason.setText(item.getRecommndReason());
        id = item.getBookId();
        ImgUtil.fill(bookIcon, item.getImg());
        bookName.setText(item.getBookName());
        authorName.setText(item.getAuthorName());
    }

    public Long getBookId(){
        return id;
    }
    /**
     * Returns the reason field's current text, which includes user edits once
     * setReasonEditable(true) has made the field focusable.
     */
    public CharSequence getReason(){
        return reason.getText();
    }
    public void setReasonEditable(boolean isAble){
        if(isAble){
            reason.setClickable(true);
            reason.setFocusableInTouchMode(true);
            reason.setFocusable(true);
            remove.setClickable(true);
        }else{
            reason.setClickable(false);
            reason.setFocusable(false);
            reason.setFocusableInTouchMode(false);
            // Read-only mode hides the remove area entirely and drops the hint, so an empty reason
            // shows as blank.
            remove.setVisibility(View.GONE);
            reason.setHint("");
        }

    }

    public String getStyleId(){
        return null;
    }

    private OnBtnClickListener btnClickListener;
    public void setOnBtnClickListener(OnBtnClickListener listener){
        btnClickListener = listener;
    }

    public interface OnBtnClickListener{
        void onRemove(View item, View btn);
    }
}
