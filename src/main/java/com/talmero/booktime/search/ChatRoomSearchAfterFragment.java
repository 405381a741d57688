/*
 * Shows chat room search results as a paged list that grows by appending each returned page.
 * onSearchBack parses the result.rooms array into ChatRoomVo rows, reports the page size to
 * pagerBox and refreshes the adapter. onPageEnd asks for the next page until pagerBox is over.
 * Tapping a row checks the stored list of collected chat room ids to pass a follow flag of 0 or 1
 * when the chat room is opened.
 */
package com.talmero.booktime.search;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.DensityUtil;
import com.talmero.booktime.comm.ImgUtil;
import com.talmero.booktime.comm.StringUtil;
import com.talmero.booktime.comm.parser.JsonParser;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.components.value.GlobalValue;
import com.talmero.booktime.entity.vo.chatroom.ChatRoomVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索聊天室后的结果列表页
 */

public class ChatRoomSearchAfterFragment extends GlobalSearchAfterFragment {


    @Override
    protected void initView(View view) {
        super.initView(view);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.border_line_fat)));
        // dip2px keeps the divider one density-independent pixel thick on every screen.
        listView.setDividerHeight(DensityUtil.dip2px(getActivity(), 1));
    }

    @Override
    protected void createListAdapter() {
        // The list is created before the adapter because the adapter wraps this same instance,
        // which onSearchBack appends to.
        dataList = new ArrayList<>();
        adapter = new MyArrayAdapter(getContext(), dataList);
        listView.setAdapter(adapter);
    }

    @Override
    public int getCurrentPage() {
        return pagerBox.getCurrentPage();
    }

    @Override
    protected void onPageEnd() {
        if (!pagerBox.isOver()) {
            onSearch(key, false);
        }
    }

    @Override
    public byte getSearchType() {
        // Search type code for chat rooms; the book result page uses 1.
        return 2;
    }

    @Override
    protected void onSearchBack(JSONObject data) throws JSONException {
        // Rows are appended, never replaced, so successive pages build up in dataList.
        JSONArray rooms = data.optJSONObject("result").optJSONArray("rooms");
        if (rooms.length() > 0) {
            for (int i = 0; i < rooms.length(); i++) {
                ChatRoomVo chatRoomVo = JsonParser.json2ChatRoomVo(rooms.getJSONObject(i));
                dataList.add(chatRoomVo);
            }
            // An empty page skips this block without a toast and without reporting to pagerBox.
            pagerBox.success(rooms.length());
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Besides the row views, stores the id and plain name of the bound room, so the click listener
     * set once per row opens the room shown now.
     */
    private static class ChatRoomHolder {
        TextView hot;
        ImageView icon;
        TextView roomName;
        TextView introduce;
        TextView adminName;

        int roomId;
        String textRoomName;
    }

    private class MyArrayAdapter extends ArrayAdapter<Object> {

        public MyArrayAdapter(@NonNull Context context, List<Object> dataList) {
            super(context, 0, dataList);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.s_chatroom_hot_item, null);
                final ChatRoomHolder holder = new ChatRoomHolder();

                holder.hot = (TextView) convertView.findViewById(R.id.chatroom_hot_tag1);
                holder.icon = (ImageView) convertView.findViewById(R.id.chatroom_hot_book_icon);
                holder.roomName = (TextView) convertView.findViewById(R.id.chatroom_hot_name);
                holder.introduce = (TextView) convertView.findViewById(R.id.chatroom_hot_introduce);
                holder.adminName = (TextView) convertView.findViewById(R.id.chatroom_hot_manager);
                convertView.setTag(R.id.view_holder, holder);

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any exception, such as a stored value that does not parse as a JSON
                        // array, is printed and the tap opens nothing.
                        try {
                            ChatRoomHolder holder = (ChatRoomHolder) v.getTag(R.id.view_holder);
                            String str = GlobalValue.getValue("collect_chatroom_ids");
                            JSONArray ja = new JSONArray(str);
                            int follow = 0;
                            // Linear search: with stored ids [3, 7, 12], room 7 gives follow 1 and
                            // room 5 leaves follow at 0.
                            for (int i = 0; i < ja.length(); i++) {
                                int value = ja.optInt(i);
                                if (value == holder.roomId) {
                                    follow = 1;
                                    break;
                                }
                            }
                            JumpUtil.gotoChatroomActivity(v.getContext(), holder.roomId, holder.textRoomName, follow);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            final ChatRoomVo chatRoomVo = (ChatRoomVo) getItem(position);
            final ChatRoomHolder holder = (ChatRoomHolder) convertView.getTag(R.id.view_holder);
            // The introduction text is cleared on every bind, so this list never shows it.
            holder.introduce.setText("");

            ImgUtil.fill(holder.icon, chatRoomVo.getImg());
            // Only the room name gets keyword highlighting; the heat and admin lines are plain
            // text.
            holder.roomName.setText(
                    StringUtil.colorKeyWords(chatRoomVo.getName(), key, getContext().getResources().getColor(R.color.main_color))
            );
            holder.hot.setText("热度:" + chatRoomVo.getTag1());

            // A missing admin name is shown as "无".
            String s = chatRoomVo.getAdminName() == null ? "无" : chatRoomVo.getAdminName();

            holder.adminName.setText("聊天室管理员:" + s);
            holder.roomId = chatRoomVo.getId();
            // The unhighlighted name is kept for opening the chat room, separate from the colored
            // text that is displayed.
            holder.textRoomName = chatRoomVo.getName();
            return convertView;
        }
    }
}
