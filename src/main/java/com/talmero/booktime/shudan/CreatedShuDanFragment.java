/*
 * Shows the book lists the user has created, each as an SReadShouCangDanItem view, under a header
 * with their count and above a button that opens the create screen. A "getShuDanByUid" socket
 * request is sent when the activity is created and again on every onStart. Each reply rebuilds all
 * item views and hands them to the DynamicUIAdapter. A tap opens the detail screen. A long press
 * dims the window and opens a popup whose buttons edit the list or publish it through a
 * "distributeSD" request. selectedShuDanPos carries the touched position from the list listeners
 * to these actions.
 */
package com.talmero.booktime.shudan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.base.BaseFragment;
import com.talmero.booktime.comm.DynamicUIAdapter;
import com.talmero.booktime.comm.HardwareUtil;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.parser.JsonParser;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.components.AppComponent;
import com.talmero.booktime.components.SReadShouCangDanItem;
import com.talmero.booktime.entity.vo.ShuDan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CreatedShuDanFragment extends BaseFragment {
    private ListView listView;
    private LinearLayout btnCreate;
    private DynamicUIAdapter sdAdapter;
    /**
     * Holds the position as ListView reports it, which counts the header row; that is why lookups
     * go through listView.getAdapter() rather than sdAdapter.
     */
    private int selectedShuDanPos;
    private TextView listHeader;
    /**
     * Created on the first long press and reused afterwards.
     */
    private LongClickPopWindow popupWindow;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d("csdfragment", "onCreateView: ");
        View v = inflater.inflate(R.layout.fragment_my_created_shu_dan, container, false);
        initView(v);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading on every start means that returning from the create or edit screen shows the
        // updated lists.
        loadCreatedShuDan();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadCreatedShuDan();
    }

    private void createPopupWindow() {
        // The width of 260 dp is converted to pixels; the cast requires the fragment's context to
        // be an Activity.
        popupWindow = new LongClickPopWindow((Activity) getContext(),
                HardwareUtil.dip2px(getContext(), 260.0f), ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed first so it does not stay over the edit screen that opens
                // next.
                popupWindow.dismiss();
                onEditShuDan();
            }
        });

        popupWindow.btnPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                onPublishShudan();
            }
        });
    }

    private void initView(View v) {
        listView = v.findViewById(R.id.shu_dan_list_view);
        btnCreate = v.findViewById(R.id.btn_create_new_shu_dan);
        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "create" type makes CrateShuDanActivity start with empty fields.
                Intent intent = new Intent("CrateShuDanActivity");
                intent.putExtra("type", "create");
                v.getContext().startActivity(intent);
            }
        });

        List<AppComponent> viewList = new ArrayList<>();
        sdAdapter = new DynamicUIAdapter(getContext(), viewList);
        // The adapter is still empty here, so the header reads zero until the first load replaces
        // it.
        String str = "共有" + sdAdapter.getCount() + "个书单";
        if (listHeader == null) {
            listHeader = new TextView(getContext());
        }
        listHeader.setText(str);
        listHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_my_shudan));
        // Added before setAdapter, so the ListView wraps sdAdapter with the header; passing false
        // keeps the header from being selected or clicked.
        listView.addHeaderView(listHeader, null, false);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                selectedShuDanPos = position;
                // Dims the whole activity window to 30% opacity while the popup is shown.
                setWindowAlpha(0.3f);
                if (popupWindow == null) {// 创建菜单
                    createPopupWindow();
                }
                popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                popupWindow.showAsDropDown(view);
                // Returning true consumes the long press, so the item click listener does not also
                // open the detail screen.
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedShuDanPos = position;
                onViewShuDan();
            }
        });
        listView.setAdapter(sdAdapter);
    }

    /**
     * 加载已经创建的书单
     */
    private void loadCreatedShuDan() {
        Map<String, Object> map = new HashMap<>();
        try {
            sendRequest("getShuDanByUid", map, new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean request) {
                    Tips.serverTimeOut("getShuDanByUid");
                }

                @Override
                public void onSocketResult(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // The whole reply object is passed to the parser rather than one array
                        // taken from it.
                        List<ShuDan> list = JsonParser.json2ShuDanList(json);
                        showShuDan(list);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Tips.toast("书单加载失败");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新书单视图
     *
     * @param list
     */
    private void showShuDan(List<ShuDan> list) {
        List<AppComponent> viewList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // A new item view is built for every list on each load, and the whole set replaces the
            // adapter's data through setData.
            SReadShouCangDanItem danView = new SReadShouCangDanItem(getContext());
            danView.initData(list.get(i));
            viewList.add(danView);
        }
        listHeader.setText("共有" + viewList.size() + "个书单");
        // The create button is hidden as soon as at least one list exists.
        if (viewList.size() > 0) {
            btnCreate.setVisibility(View.GONE);
        }
        sdAdapter.setData(viewList);
    }

    /**
     * 编辑选中的书单
     */
    private void onEditShuDan() {
        // listView.getAdapter() returns the header-wrapped adapter, so the header-counting
        // position maps directly; for example, position 1 is the first created list.
        SReadShouCangDanItem item = (SReadShouCangDanItem) listView.getAdapter().getItem(selectedShuDanPos);
        ShuDan sd = item.getShuDan();
        Intent intent = new Intent("CrateShuDanActivity");
        intent.putExtra("type", "edit");
        Bundle bundle = new Bundle();
        bundle.putSerializable("shudan", sd);
        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }

    /**
     * 发布选中的书单
     */
    private void onPublishShudan() {
        // Final so the reply callback can mark this same item view as published.
        final SReadShouCangDanItem item = (SReadShouCangDanItem) listView.getAdapter().getItem(selectedShuDanPos);
        ShuDan sd = item.getShuDan();
        Map<String, Object> map = new HashMap<>();
        map.put("id", sd.getId());
        try {
            sendRequest("distributeSD", map, new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean request) {
                    Tips.serverTimeOut("distributeSD");
                }

                @Override
                public void onSocketResult(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        String r = json.getString("result");
                        // Any other result value leaves the item unchanged with no message; only a
                        // parse failure shows the failure toast.
                        if ("ok".equalsIgnoreCase(r)) {
                            Tips.toast("发布成功");
                            item.setPublishTagVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Tips.toast("发布失败");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查看选中书单的详细信息
     */
    protected void onViewShuDan() {
        SReadShouCangDanItem item = (SReadShouCangDanItem) listView.getAdapter().getItem(selectedShuDanPos);
        ShuDan sd = item.getShuDan();
        JumpUtil.viewShuDanDetailActivity(getContext(), sd.getId(), sd.getName(), sd.getDesc(),
                sd.getAuthorName());
    }

    /**
     * 设置窗口透明值
     */
    private void setWindowAlpha(float alpha) {
        Activity activity = getActivity();

        // FLAG_DIM_BEHIND is set and the alpha is written into the window attributes;
        // setAttributes applies the change.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }
}
