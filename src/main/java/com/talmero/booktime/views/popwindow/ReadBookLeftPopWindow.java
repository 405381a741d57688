/*
 * A side popup that lists a book's chapters through an inner adapter reading the outer dataList
 * and nowOrder at bind time. The row whose 1-based number equals nowOrder is drawn in red, and VIP
 * chapters show a lock icon. Tapping a row posts message code 11 with "jumpTo" set to that
 * chapter's 1-based number. setNowOrder scrolls the list so that the current chapter sits a few
 * rows below the top.
 */
package com.talmero.booktime.views.popwindow;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.entity.vo.readbook.BookChapter;

import java.util.ArrayList;
import java.util.List;

public class ReadBookLeftPopWindow extends PopupWindow {

    private Context         context;
    private View            view;
    private ListView listView;
    TextView bookNameView;
    /**
     * 1-based number of the current chapter, compared against position + 1 in getView.
     */
    private int             nowOrder = 2;
    private List<BookChapter> dataList = new ArrayList<>();
    String bid;
    String bookName;
    private ReadBookLeftItemAdapter adapter;
    private Handler                 changeFromPopWindowHandler;

    public ReadBookLeftPopWindow(Context context) {
        // Starts with an empty chapter list, nowOrder 1 and no handler, so taps post nothing.
        this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1, new ArrayList<BookChapter>(), "","", null);

    }

    public ReadBookLeftPopWindow(Context context, int with, int height, int nowOrder,  List<BookChapter> dataList, String bid, String bookName,
                                 Handler handler) {
        this.context = context;
        this.nowOrder = nowOrder;
        this.dataList = dataList;
        this.bid = bid;
        this.bookName = bookName;
        changeFromPopWindowHandler = handler;

        setWidth(with);
        setHeight(height);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable(this.context.getResources(), (Bitmap) null));
        view = LayoutInflater.from(context).inflate(R.layout.popwindow_readbook_left, null);

        setContentView(view);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setAnimationStyle(R.style.readbookLeft);
        initData(this);
    }

    /**
     * Scrolls so that chapter nowOrder shows as the fifth row from the top. For example, nowOrder
     * 20 selects position 15, which puts position 19 fifth; any value below 6 simply scrolls to
     * the top.
     */
    public void setNowOrder(int nowOrder) {
        this.nowOrder = nowOrder;
        if (nowOrder < 6) {
            listView.setSelection(0);
        }
        else {
            listView.setSelection(nowOrder-5);
        }
    }

    private void initData(final ReadBookLeftPopWindow pop) {
        listView = (ListView) view.findViewById(R.id.readbook_left_list);
        bookNameView = (TextView) view.findViewById(R.id.readbook_left_bookname);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The adapter is built after listView is found, because it is attached to it right away.
        adapter = new ReadBookLeftItemAdapter();
        listView.setAdapter(adapter);
        bookNameView.setText(bookName);
    }

    class ReadBookLeftItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int i) {
            return dataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            BookChapter bc = dataList.get(position);
            // Recycled rows reuse the ViewHolder stored in their tag, which avoids repeating
            // findViewById.
            ViewHolder viewHolder = null;
            if (view == null) {
                view = View.inflate(context, R.layout.item_readbook_left, null);
                viewHolder = new ViewHolder();
                viewHolder.chapter = (TextView) view.findViewById(R.id.tv_chapter);
                viewHolder.lockView = (ImageView) view.findViewById(R.id.img_right);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.chapter.setText(bc.getTitle());
            // Captures the layout's original text colours once per holder, before any red is
            // applied, so a reused row that was current can be restored to normal.
            if (viewHolder.defaultColor == null) {
                viewHolder.defaultColor = viewHolder.chapter.getTextColors();
            }
            // position is 0-based and nowOrder is 1-based, hence the + 1.
            if (nowOrder == position + 1) {
                viewHolder.chapter.setTextColor(view.getResources().getColor(R.color.red));
            }
            else {
                viewHolder.chapter.setTextColor(viewHolder.defaultColor);
            }
            if (bc.getVip()) {
                viewHolder.lockView.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.lockView.setVisibility(View.GONE);
            }
            // The listener is set again on every bind so a recycled row reports its new position
            // rather than the one it was created for.
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    if (changeFromPopWindowHandler != null) {
                        Bundle         bundle = new Bundle();
                        bundle.putInt("code", 11);
                        bundle.putInt("jumpTo", position + 1);
                        Message msg = new Message();
                        msg.setData(bundle);
                        changeFromPopWindowHandler.sendMessage(msg);
                    }
                }
            });

            return view;
        }

        private class ViewHolder {

            private TextView chapter;
            private ImageView lockView;
            private ColorStateList defaultColor;
        }

    }


}
