/*
 * Popup menu for the reading screen that shows the book's cover, name and first tag above rows of
 * actions. Construction inflates the menu_readbook layout and binds the views at once, so
 * setOnClickListener, setAutoSubscribe and setIsShuqian can be called any time after it. One
 * listener is shared by all rows, so the handler tells them apart by view id. The two label
 * setters only swap text and do not act on the book.
 */
package com.talmero.booktime.bookdetail.readbook;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.entity.vo.BookV3;
import com.squareup.picasso.Picasso;

public class MemuReadBook extends PopupWindow {
    private Context context;
    private LinearLayout layoutShuqian, layoutFankui, layoutGoShoucang, layoutSubscribe, layoutShare;
    private RelativeLayout layoutBook;
    private TextView tvAutoSub, tvBookName, tvBookDescribe, tvShuqian;
    private ImageView imgBook;
    boolean shuqian;
    private View view;
    private BookV3 bookV3;

    /**
     * Sizes the popup to wrap its content in both directions.
     */
    public MemuReadBook(Context context, BookV3 bookV3, boolean shuQian, boolean isShouCang) {
        this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, bookV3,shuQian);
    }

    /**
     * weight and height become the popup's width and height. Being focusable and outside-touchable
     * lets a tap outside or the back key dismiss the popup, and a background drawable is set
     * because older Android versions need one for that dismissal to work. bookV3 is assigned
     * before initData, which reads it.
     */
    public MemuReadBook(Context context, int weight, int height, BookV3 bookV3, boolean shuQian) {
        this.context = context;
        this.setWidth(weight);
        this.setHeight(height);
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        view = LayoutInflater.from(context).inflate(R.layout.menu_readbook, null);
        this.setContentView(view);
        this.setAnimationStyle(R.style.PopupAnimation);
        Drawable drawa = context.getResources().getDrawable(R.drawable.pg_more01);
        setBackgroundDrawable(drawa);
        this.bookV3 = bookV3;
        initData();
    }

    private void initData() {
        layoutBook = (RelativeLayout) view.findViewById(R.id.layout_book);
        layoutShuqian = (LinearLayout) view.findViewById(R.id.layout_shuqian);
        layoutFankui = (LinearLayout) view.findViewById(R.id.layout_fankui);
        layoutSubscribe = (LinearLayout) view.findViewById(R.id.layout_auto_subscribe);
        layoutGoShoucang = (LinearLayout) view.findViewById(R.id.layout_shoucang);
        layoutShare = (LinearLayout) view.findViewById(R.id.layout_share);
        tvAutoSub = (TextView) view.findViewById(R.id.tv_auto_subscribe);
        tvBookName = (TextView) view.findViewById(R.id.tv_book_name);
        tvBookDescribe = (TextView) view.findViewById(R.id.tv_book_describe);
        imgBook = (ImageView) view.findViewById(R.id.img_book);
        tvShuqian = (TextView) view.findViewById(R.id.tv_shuqian);

        // Picasso loads the cover asynchronously. With no image URL, or a null name or tag, the
        // views keep whatever the layout defines.
        if (!TextUtils.isEmpty(bookV3.getImg())) {
            Picasso.with(context).load(bookV3.getImg()).into(imgBook);
        }
        if (bookV3.getBookName() != null) {
            tvBookName.setText(bookV3.getBookName());
        }
        if (bookV3.getTag1() != null) {
            tvBookDescribe.setText(bookV3.getTag1());
        }

    }

    /**
     * Each call replaces the listener on every row; the handler tells rows apart by their layout
     * ids.
     */
    public void setOnClickListener(View.OnClickListener listener){
        layoutBook.setOnClickListener(listener);
        layoutShuqian.setOnClickListener(listener);
        layoutFankui.setOnClickListener(listener);
        layoutGoShoucang.setOnClickListener(listener);
        layoutShuqian.setOnClickListener(listener);
        layoutSubscribe.setOnClickListener(listener);
        layoutShare.setOnClickListener(listener);
    }

    /**
     * 设置是否自动订阅
     * @param sub
     */
    public void setAutoSubscribe(boolean sub){
        // true shows the label for cancelling auto subscription, false the label offering to
        // auto-subscribe to the next chapter.
        if(sub){
            tvAutoSub.setText("取消自动订阅");
        }else{
            tvAutoSub.setText("自动订阅下一章");
        }
    }

    /**
     * 设置是否为书签
     * @param shuqian
     */
    public void setIsShuqian(boolean shuqian){
        // true shows the remove-bookmark label, false the add-bookmark label; the bookmark state
        // itself is kept by the caller.
        if(shuqian){
            tvShuqian.setText("取消书签");
        }else{
            tvShuqian.setText("添加书签");
        }
    }
}
