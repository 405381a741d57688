package com.talmero.booktime.chatroom_v3;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talmero.booktime.R;
import com.talmero.booktime.base.BaseFragment;
import com.talmero.booktime.comm.DynamicUIAdapter;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.comm.websocket.WebSocketUtil;
import com.talmero.booktime.components.AppComponent;
import com.talmero.booktime.components.ClickAppComponent;
import com.talmero.booktime.components.ViewFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 聊天室 -> 收藏: the chat rooms this user collected (getChatRoomsCollected), one SChatroomCollectItem row each; a
 * row opens its room. Loaded when the view is built and again by reloadUI, which runs when the page
 * comes into view, since rooms are collected and dropped on other screens.
 */
public class ChatRoomCollectFragment extends BaseFragment {

    private ListView listView;
    private DynamicUIAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_room_collect, container, false);
        listView = view.findViewById(R.id.chat_room_collect_list);
        listView.setEmptyView(view.findViewById(R.id.chat_room_collect_empty));
        adapter = new DynamicUIAdapter(getContext(), new ArrayList<AppComponent>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (view instanceof ClickAppComponent) {
                    ((ClickAppComponent) view).OnItemClick(parent, view, position, id);
                }
            }
        });
        reloadUI();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            reloadUI();
        }
    }

    /**
     * Asks for the collected rooms again; does nothing before the page's view exists.
     */
    public void reloadUI() {
        if (listView == null || !isAdded()) {
            return;
        }
        try {
            sendRequest(WebSocketUtil.CMD_CHATROOM_HOMEPAGE_COLLECT, new HashMap<String, Object>(), new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean isDowntime) {
                    Tips.serverTimeOut(WebSocketUtil.CMD_CHATROOM_HOMEPAGE_COLLECT);
                }

                @Override
                public void onSocketResult(String str) {
                    onData(str);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onData(String str) {
        if (getActivity() == null || listView == null) {
            return;
        }
        try {
            // The rows open their room with the application context, as the recommend page does.
            List<AppComponent> rooms = ViewFactory.createView(getActivity().getApplicationContext(), new JSONObject(str));
            adapter.setData(rooms);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        listView = null;
        super.onDestroyView();
    }
}
