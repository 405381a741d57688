/*
 * Small popup with two text actions, shown to the left of an anchor view and centred on it
 * vertically. The constructor sizes it, inflates the layout and binds both actions. Callers then
 * set one click listener for both and call showAtLocation(View), and setHasCoolect switches the
 * add action between disabled grey and enabled.
 */
package com.talmero.booktime.readbook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.bookdetail.readbook.ScreenUtils;

/**
 * 描述:书籍操作弹出菜单
 */
public class MenuBook extends PopupWindow {
    private Context context;
    private View view;
    private TextView tvNotInterest;//不感兴趣
    private TextView tvAddBook;//加入书架

    public MenuBook(Context context) {
        // The default size is 140 by 36 dp, converted to pixels.
        this(context, ScreenUtils.dpToPx(140), ScreenUtils.dpToPx(36));
    }

    public MenuBook(Context context, int with, int height) {
        this.context = context;
        setWidth(with);
        setHeight(height);
        // Focusable so the popup gets the touches and back presses while shown.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(false);
        // A background drawable, here wrapping a null bitmap, is the usual way to let a
        // PopupWindow handle back and outside touches on older Android versions.
        setBackgroundDrawable(new BitmapDrawable(this.context.getResources(), (Bitmap) null));
        view = LayoutInflater.from(context).inflate(R.layout.menu_bookmarket_book, null);
        setContentView(view);
        setAnimationStyle(R.style.PopupAnimation);
        initData();
        // An ACTION_OUTSIDE event dismisses the popup and is consumed; every other event passes
        // through normally.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean flag = false;
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    flag = true;
                }
                return flag;
            }
        });
    }

    private void initData() {
        tvNotInterest = (TextView) view.findViewById(R.id.tv_not_interest);
        tvAddBook = (TextView) view.findViewById(R.id.tv_add_shujia);
    }

    /**
     * One listener serves both actions, so it must tell them apart by view id.
     */
    public void setOnClickListener(View.OnClickListener clickListener) {
        tvNotInterest.setOnClickListener(clickListener);
        tvAddBook.setOnClickListener(clickListener);
    }

    /**
     * Measures the content unconstrained so its size is known before showing. Example: anchor at
     * (500, 800) with height 60 and popup 280 by 72 gives x = 500 - 280 = 220 and y = 800 + 30 -
     * 36 = 794.
     */
    public void showAtLocation(View parent) {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        int popupWidth = view.getMeasuredWidth();
        int popupHeight = view.getMeasuredHeight();

        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        super.showAtLocation(parent, Gravity.NO_GRAVITY, (location[0] - popupWidth), location[1] + parent.getHeight() / 2 - popupHeight / 2);
    }

    /**
     * true disables the add action and greys its text; false enables it again with the other
     * colour.
     */
    public void setHasCoolect(boolean isHas) {
        if (isHas) {
            tvAddBook.setEnabled(false);
            tvAddBook.setTextColor(context.getResources().getColor(R.color.text_a8a8a8));
        } else {
            tvAddBook.setEnabled(true);
            tvAddBook.setTextColor(context.getResources().getColor(R.color.shu_white));
        }
    }
}
