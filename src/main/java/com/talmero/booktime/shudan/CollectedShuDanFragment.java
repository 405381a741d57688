/*
 * Shows the book lists (ShuDan) the user has collected, under a header giving their count, and
 * opens a list's detail screen when it is tapped. A "getShuDanCollectList" socket request returns
 * a "list" array, which is parsed entry by entry and replaces the adapter's data. The created flag
 * and the visibility hint together make a load happen only once the view exists and the fragment
 * is visible, whichever of the two comes last.
 */
package com.talmero.booktime.shudan;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.base.BaseFragment;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.parser.JsonParser;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.components.SReadShouCangDanItem;
import com.talmero.booktime.entity.vo.ShuDan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectedShuDanFragment extends BaseFragment {
    private ListView listView;
    private TextView listHeader;
    private List<ShuDan> dataList;
    private ArrayAdapter adapter;
    /**
     * Set in onActivityCreated; setUserVisibleHint can be called before the views exist, and this
     * flag stops it from loading until then.
     */
    private boolean created = false;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_collect_shu_dan, container, false);
        initView(v);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        created = true;
        // Covers the case where the fragment was already visible before its activity was created,
        // so setUserVisibleHint could not load yet.
        if (getUserVisibleHint()) {
            loadData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the next onCreateView builds a new header for the new ListView instead of
        // reusing one attached to the destroyed list.
        listHeader = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && created) {
            loadData();
        }
    }

    private void initView(View v) {
        listView = v.findViewById(R.id.list_view);

        // The header is not selectable (third argument false), so taps on it never reach the item
        // click listener.
        if (listHeader == null) {
            listHeader = new TextView(getContext());
            listHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_read_square_hot_search_tags));
            listView.addHeaderView(listHeader, null, false);
        }

        dataList = new ArrayList<>();
        adapter = new MyArrayAdapter(getContext(), dataList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every data row is an SReadShouCangDanItem built by MyArrayAdapter, so the cast
                // holds for any clickable row.
                SReadShouCangDanItem sdView = (SReadShouCangDanItem) view;
                onClickShuDan(sdView.getShuDan());
            }
        });
    }

    /**
     * 点击了一个书单
     */
    private void onClickShuDan(ShuDan sd) {
        JumpUtil.viewShuDanDetailActivity(getContext(), sd.getId(), sd.getName(), sd.getDesc(),
                sd.getAuthorName());
    }

    private void loadData() {
        try {
            sendRequest("getShuDanCollectList", new HashMap<String, Object>(), new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean request) {
                    Tips.serverTimeOut("getShuDanCollectList");
                }

                @Override
                public void onSocketResult(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        JSONArray ja = json.getJSONArray("list");
                        // Parsing into a separate list first means an exception partway through
                        // leaves the shown data untouched.
                        List<ShuDan> shuDanList = new ArrayList<>();
                        for (int i = 0; i < ja.length(); i++) {
                            shuDanList.add(JsonParser.json2ShuDan(ja.getJSONObject(i)));
                        }
                        // Replaced rather than appended, so each load triggered by the list
                        // becoming visible again does not duplicate rows.
                        dataList.clear();
                        dataList.addAll(shuDanList);
                        // For example, three parsed lists give the header "共有3个书单".
                        listHeader.setText("共有" + dataList.size() + "个书单");
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class MyArrayAdapter extends ArrayAdapter<ShuDan> {
        public MyArrayAdapter(@NonNull Context context, List<ShuDan> dataList) {
            // Resource id 0 is passed because getView builds its own row view and never inflates a
            // layout.
            super(context, 0, dataList);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                // Recycled rows are reused as they are; initData below rebinds them to the current
                // ShuDan.
                convertView = new SReadShouCangDanItem(getContext());
            }
            SReadShouCangDanItem sdView = (SReadShouCangDanItem) convertView;
            ShuDan sd = getItem(position);
            sdView.initData(sd);
            // The publish tag is always hidden in this collected list.
            sdView.setPublishTagVisibility(View.GONE);
            return convertView;
        }
    }
}
