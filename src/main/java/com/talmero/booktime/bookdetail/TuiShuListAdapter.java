/*
 * Feeds a RecyclerView from a list it holds by reference: onCreateViewHolder inflates a card and
 * stores its picture, name and text views on the holder, and onBindViewHolder fills those views
 * from the entry at the given position and sets its click.
 */
package com.talmero.booktime.bookdetail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.ImgUtil;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.entity.vo.Tuishu;

import java.util.List;

/**
 * The book page's strip of expert recommendations ("tuishu"): one card per recommendation with the
 * expert's picture, name and words. A card opens the recommendation's detail page.
 */
public class TuiShuListAdapter extends RecyclerView.Adapter<TuiShuHolder> {

    private final Context context;
    private final List<Tuishu> data;

    public TuiShuListAdapter(Context context, List<Tuishu> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public TuiShuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_tuishu_list, parent, false);
        TuiShuHolder holder = new TuiShuHolder(v);
        // The three views are looked up once per card here, so binding a recycled card needs no
        // further lookups.
        holder.icon = v.findViewById(R.id.icon);
        holder.dashenName = v.findViewById(R.id.name);
        holder.content = v.findViewById(R.id.content);
        return holder;
    }

    @Override
    public void onBindViewHolder(TuiShuHolder holder, int position) {
        final Tuishu item = data.get(position);
        // A failure while building or loading the picture address is only logged, so the name and
        // text below are still set.
        try {
            ImgUtil.fill(holder.icon, ImgUtil.getDashenIconUrl(item.getTjName()), R.mipmap.img_photo_default);
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.dashenName.setText(item.getTjName());
        holder.content.setText(item.getTjContent());
        // The listener is replaced on every bind and captures the final item, so a recycled card
        // opens the entry it shows now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtil.goDaShenTuiShuDetailActivity(v.getContext(), item.getId(), item.getReadURL());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Read on every call; the adapter keeps no count of its own.
        return data.size();
    }
}
