/*
 * Shows a focusable popup menu with a single share row. Tapping that row closes the popup and
 * passes the book name, description, link and image address from the constructor to
 * ShareUtil.showShare. Everything is set up in the constructor, so the instance is ready to show
 * as soon as it is built.
 */
package com.talmero.booktime.views.popwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.methods.ShareUtil;

import java.util.ArrayList;
import java.util.List;

public class TuishuRightPopWindow extends PopupWindow {

    private Context context;
    private View view;
    private ListView listView;

    private List<String> list;

    private String bookName;
    private String bookDescription;
    private String url;
    private String imgAddress;

    public TuishuRightPopWindow(Context context, int with, int height,String bookName,String bookDescription,String url,String imgAddress) {
        this.context=context;
        this.bookName=bookName;
        this.bookDescription=bookDescription;
        this.url=url;
        this.imgAddress=imgAddress;
        setWidth(with);
        setHeight(height);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        // An empty BitmapDrawable still gives the window a non-null background, which the platform
        // relies on so that outside touches and the back key dismiss the popup.
        setBackgroundDrawable(new BitmapDrawable(this.context.getResources(),(Bitmap) null));
        view = LayoutInflater.from(context).inflate(R.layout.popwindow_title_right, null);
        setContentView(view);
        setAnimationStyle(R.style.PopupAnimation);
        initData(this);
    }

    private void initData(TuishuRightPopWindow pop) {
        listView = (ListView) view.findViewById(R.id.title_list);
        // The list only drives the row count and the row text; with one entry the adapter yields a
        // single row.
        list = new ArrayList<>();
        list.add("分享");

        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Object getItem(int i) {return list.get(i);}

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View convertView, ViewGroup viewGroup) {
                // A recycled row is reused when the ListView offers one, and a new row is inflated
                // only otherwise; text and icon are set on every call because a reused row may
                // still hold old values.
                if(convertView==null){
                    convertView = View.inflate(context, R.layout.item_title_popwindow, null);
                }
                ImageView left=(ImageView)convertView.findViewById(R.id.title_popwindow_img);
                TextView right=(TextView)convertView.findViewById(R.id.title_popwindow_text);
                right.setText(list.get(i));
                left.setImageResource(R.mipmap.btn_share_popover_view);
                return convertView;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position is ignored because there is only one row, and dismissing first closes
                // the menu before the share UI opens.
                pop.dismiss();
                ShareUtil.showShare(context, bookName, bookDescription, url, imgAddress);
            }
        });
    }
}
