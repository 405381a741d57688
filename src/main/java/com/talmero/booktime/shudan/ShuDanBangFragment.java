/*
 * Shows one ranking of book lists, hot or new, as a paged ListView. onCreateView resets the pager
 * state and builds the list, and onActivityCreated requests the first page. Each time the user
 * scrolls the last row fully into view, onPageEnd requests more. Every reply's "shudans" array is
 * parsed, appended to dataList and its size reported to PagerBox. Tapping a row opens that list's
 * detail screen with its id, name, description and author.
 */
package com.talmero.booktime.shudan;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.base.BaseFragment;
import com.talmero.booktime.comm.PagerBox;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.parser.JsonParser;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.entity.vo.ShuDan;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShuDanBangFragment extends BaseFragment {

    public static final int BANG_TYPE_HOT = 1;

    public static final int BANG_TYPE_NEW = 2;

    /**
     * Set through setBangType before the fragment is shown and restored from saved state
     * afterwards; only BANG_TYPE_HOT and BANG_TYPE_NEW map to a request name.
     */
    private int bangType;
    private ListView listView;

    /**
     * A per-row cache attached to each row view under R.id.view_holder. Besides the child views,
     * it keeps the id, name, description and author of the row's current item, so the click
     * listener, which is created once per view, opens whatever item the recycled view shows now.
     */
    private static class ShuDanHolder {
        ImageView sdIcon;
        TextView sdName;
        String sdNameStr;
        TextView sdAuthorName;
        TextView sdBookCount;
        TextView sdCollectCount;
        TextView sdDescription;
        String sdDescStr;
        int sdId;
        String authorName;
    }

    private ArrayAdapter<ShuDan> adapter;
    /**
     * The backing list is shared with the adapter, and pages are only appended to it, so it grows
     * with every page loaded.
     */
    private List<ShuDan> dataList;

    private PagerBox pagerBox;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        pagerBox = new PagerBox();
        pagerBox.reset();
        // The system recreates the fragment without calling setBangType, so the type stored in
        // onSaveInstanceState is read back here; the current value is the fallback if the key is
        // absent.
        if (savedInstanceState != null) {
            bangType = savedInstanceState.getInt("bangType", bangType);
        }

        View view = inflater.inflate(R.layout.fragment_shu_dan_bang, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    private void initViews(View view) {
        listView = view.findViewById(R.id.list_view);
        dataList = new ArrayList<>();
        // Resource id 0 is passed because getView is overridden and inflates item_shu_dan_bang
        // itself.
        adapter = new ArrayAdapter<ShuDan>(getContext(), 0, dataList) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_shu_dan_bang, null);
                    ShuDanHolder holder = new ShuDanHolder();
                    holder.sdIcon = convertView.findViewById(R.id.sd_icon);
                    holder.sdName = convertView.findViewById(R.id.sd_name);
                    holder.sdAuthorName = convertView.findViewById(R.id.sd_author_name);
                    holder.sdBookCount = convertView.findViewById(R.id.sd_book_count);
                    holder.sdCollectCount = convertView.findViewById(R.id.sd_collect_count);
                    holder.sdDescription = convertView.findViewById(R.id.sd_description);
                    convertView.setTag(R.id.view_holder, holder);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShuDanHolder holder = (ShuDanHolder) v.getTag(R.id.view_holder);
                            JumpUtil.viewShuDanDetailActivity(v.getContext(), holder.sdId, holder.sdNameStr, holder.sdDescStr, holder.authorName);
                        }
                    });
                }

                // Every call, whether the view is new or recycled, rebinds all fields, including
                // the holder strings that the click listener reads.
                ShuDan shuDan = getItem(position);
                ShuDanHolder holder = (ShuDanHolder) convertView.getTag(R.id.view_holder);
                holder.sdName.setText(shuDan.getName());
                holder.sdNameStr = shuDan.getName();
                holder.sdDescription.setText(shuDan.getDesc());
                holder.sdDescStr = shuDan.getDesc();
                holder.sdBookCount.setText("共" + shuDan.getBookCount() + "本书");
                holder.sdCollectCount.setText(shuDan.getCollectConut() + "人收藏");
                RequestOptions options = new RequestOptions().error(R.mipmap.img_book_default);
                Glide.with(convertView.getContext()).load(shuDan.getIcon()).apply(options).into(holder.sdIcon);
                holder.sdId = shuDan.getId();
                holder.sdAuthorName.setText("创建者:" + shuDan.getAuthorName());
                holder.authorName = shuDan.getAuthorName();
                return convertView;
            }

        };
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // load the next page once the last item is fully visible
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // getChildAt counts only attached children, so the adapter position is shifted
                    // by the first visible one; with rows 10 to 14 visible, the last is child 4.
                    View lastVisibleView = view.getChildAt(view.getLastVisiblePosition() - view.getFirstVisiblePosition());
                    // The bottom edge must sit exactly on the list's inner bottom, so a last row
                    // that is only partly visible does not trigger a load.
                    if (lastVisibleView.getBottom() == view.getHeight() - view.getPaddingBottom()) {
                        onPageEnd();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    public void setBangType(int bangType) {
        this.bangType = bangType;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("bangType", bangType);
    }

    private void loadData() {
        Map<String, Object> param = new HashMap<>();
        // The page sent is read from PagerBox, which was reset in onCreateView and is told each
        // reply's item count in onLoadDataBack.
        param.put("page", pagerBox.getCurrentPage());
        try {
            this.sendRequest(getLoadDataInterface(), param, new WebSocketCallBack() {

                @Override
                public void onSocketTimeOut(boolean boo) {
                    // On a timeout only a tip naming the request is shown; the list and PagerBox
                    // stay as they were.
                    Tips.serverTimeOut(getLoadDataInterface());
                }

                @Override
                public void onSocketResult(String data) {
                    try {
                        Log.d("abc=====>", data);
                        // Any parse failure is printed and dropped, leaving the list as it was.
                        JSONObject json = new JSONObject(data);
                        onLoadDataBack(json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onLoadDataBack(JSONObject json) throws JSONException {
        JSONArray array = json.optJSONArray("shudans");
        for (int i = 0; i < array.length(); i++) {
            ShuDan sd = JsonParser.json2ShuDan(array.getJSONObject(i));
            dataList.add(sd);
        }
        // The count is reported even when it is zero, but the adapter is refreshed only when at
        // least one row was added.
        pagerBox.success(array.length());
        if (array.length() > 0) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Fired by the scroll listener when the last row is fully shown; it sends another request with
     * whatever page PagerBox now holds.
     */
    protected void onPageEnd() {
        loadData();
    }

    /**
     * Maps BANG_TYPE_HOT to the collect-count ranking request and BANG_TYPE_NEW to the time
     * ranking request; any other value, including the default 0, gives null.
     */
    private String getLoadDataInterface() {
        if (bangType == BANG_TYPE_HOT) {
            return "getShuDanListByCollectNum";
        } else if (bangType == BANG_TYPE_NEW) {
            return "getShudanListByTime";
        }
        return null;
    }

}
