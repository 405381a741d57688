/*
 * Binds books into a horizontal list, loading each cover with Picasso and filling in name and
 * author. One adapter-wide flag decides whether every item shows the free badge. BookMarkerAdapter
 * sets it from the row key before replacing the data, so all items in one list share the same
 * badge state.
 */
package com.talmero.booktime.readbook.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.talmero.booktime.R;
import com.talmero.booktime.readbook.bean.BookMarketBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HorBookAdapter extends BaseQuickAdapter<BookMarketBean.BookModleBean.BookBeanList.BookBean, BaseViewHolder> {
    private Context context;
    /**
     * Applies to all items at once and changes nothing on screen until the items are rebound.
     */
    private boolean isFree=false;
    public HorBookAdapter(@LayoutRes int layoutResId, @Nullable List<BookMarketBean.BookModleBean.BookBeanList.BookBean> data, Context context) {
        super(layoutResId, data);
        this.context = context;
    }



    @Override
    protected void convert(BaseViewHolder helper, BookMarketBean.BookModleBean.BookBeanList.BookBean item) {
        ImageView imageView = helper.getView(R.id.img_book);
        Picasso.with(context).load(item.getImg()).into(imageView);
        helper.setText(R.id.tv_book_name, item.getName());
        helper.setText(R.id.tv_author_name,item.getAuthor());
        helper.getView(R.id.tv_free).setVisibility(isFree?View.VISIBLE:View.GONE);
    }

    /**
     * Call before replaceData or a notify, so the next bind uses the new value.
     */
    public void setFree(boolean free) {
        isFree = free;
    }
}
