package com.talmero.booktime.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmero.booktime.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The search history list: one row per keyword, in the list's order. Tapping the keyword or its
 * close button goes to the HistoryItemClickListener; the caller changes the list and then calls
 * notifyDataSetChanged.
 */
public class SearchHistoryItemAdapter extends BaseAdapter {

    public interface HistoryItemClickListener {
        void onClickText(CharSequence text);

        /** data is the row's keyword, a String. */
        void onDelete(CharSequence data);
    }

    private final Context context;
    private final int layoutId;
    private List<String> data = new ArrayList<>();
    private HistoryItemClickListener itemClickListener;

    /**
     * layoutId is the row layout, with the TextView history_key and the close button btn_close.
     */
    public SearchHistoryItemAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    /**
     * Keeps the list itself, so the caller's later changes show after notifyDataSetChanged.
     */
    public void setData(List<String> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setItemClickListener(HistoryItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public String getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        final String key = getItem(position);
        TextView keyView = convertView.findViewById(R.id.history_key);
        keyView.setText(key);
        keyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onClickText(key);
                }
            }
        });
        convertView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onDelete(key);
                }
            }
        });
        return convertView;
    }
}
