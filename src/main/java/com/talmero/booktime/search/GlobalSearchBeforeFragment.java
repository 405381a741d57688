/*
 * Shows the pre-search panel of category shortcuts. Tapping user, chat room or book opens that
 * category's dedicated search screen with the text currently in the host activity's search box.
 * The news and topic views are looked up but get no listener, so tapping them does nothing.
 */
package com.talmero.booktime.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.websocket.JumpUtil;

public class GlobalSearchBeforeFragment extends Fragment implements View.OnClickListener {

    // 用户，聊天室，书籍，新闻，话题
    private TextView typeUser;
    private TextView typeChatRoom;
    private TextView typeBook;
    private TextView typeNews;
    private TextView typeTopic;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_normal_search_before, container, false);
        initView(view);
        return view;
    }


    private void initView(View v) {
        typeUser = (TextView) v.findViewById(R.id.type_user);
        typeChatRoom = (TextView) v.findViewById(R.id.type_chatroom);
        typeBook = (TextView) v.findViewById(R.id.type_book);
        typeNews = (TextView) v.findViewById(R.id.type_news);
        typeTopic = (TextView) v.findViewById(R.id.type_topic);

        typeChatRoom.setOnClickListener(this);
        typeBook.setOnClickListener(this);
        typeUser.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.type_user:
                // Assumes the host activity is a GlobalSearchActivity. The key is passed
                // unchecked, so it may be empty, unlike the check in onSearch.
                String key = ((GlobalSearchActivity) getActivity()).getQueryKey();
                JumpUtil.goUserSearchActivity(v.getContext(), key    );
                break;
            case R.id.type_chatroom:
                key = ((GlobalSearchActivity) getActivity()).getQueryKey();
                JumpUtil.goChatRoomSearchActivity(v.getContext(), key);
                break;
            case R.id.type_book:
                key = ((GlobalSearchActivity) getActivity()).getQueryKey();
                JumpUtil.goBookSearchActivity(v.getContext(), key);
                break;
        }
    }


}
