/*
 * Binds subject banners into a horizontal list, showing each item's picture URL in its image view
 * through Picasso. BookMarkerAdapter creates it once per row holder, later swaps its data with
 * replaceData, and handles taps by reading the tapped subject back from it.
 */
package com.talmero.booktime.readbook.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.talmero.booktime.R;
import com.talmero.booktime.readbook.bean.BookMarketBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HorImageAdapter extends BaseQuickAdapter<BookMarketBean.SubjectModelBean.SubjectList.SubjectBean, BaseViewHolder> {

    private Context context;

    public HorImageAdapter(@LayoutRes int layoutResId, @Nullable List<BookMarketBean.SubjectModelBean.SubjectList.SubjectBean> data, Context context) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, BookMarketBean.SubjectModelBean.SubjectList.SubjectBean item) {

        ImageView imageView = helper.getView(R.id.img_subject);
        // A null or empty URL skips the load. The image view is then cleared so a recycled
        // holder does not keep showing its last image.
        if (!TextUtils.isEmpty(item.getPicUrl())) {
            // A new load into the same view replaces any earlier Picasso request for that view.
            Picasso.with(context).load(item.getPicUrl()).into(imageView);
        } else {
            // Cancelling stops a still-running load from an earlier bind from filling the view
            // after it has been cleared.
            Picasso.with(context).cancelRequest(imageView);
            imageView.setImageDrawable(null);
        }
    }
}
