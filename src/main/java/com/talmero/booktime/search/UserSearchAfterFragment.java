/*
 * Shows user results for the global search. Each reply's user array becomes UserinfoVo rows
 * appended to dataList, and each row shows the highlighted name, user number and avatar and opens
 * that user's profile when tapped. Paging is tracked by the inherited pagerBox: each non-empty
 * reply records how many users arrived, and reaching the list's end asks for the next page unless
 * pagerBox reports the end.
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
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.entity.vo.userinfo.UserinfoVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSearchAfterFragment extends GlobalSearchAfterFragment {

    @Override
    protected void initView(View root) {
        super.initView(root);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.border_line_fat)));
        // The 1 dp divider is converted to pixels for the screen density.
        listView.setDividerHeight(DensityUtil.dip2px(getActivity(), 1.0F));
    }

    @Override
    protected void createListAdapter() {
        // dataList holds Objects, but getView casts each item to UserinfoVo, so only UserinfoVo
        // may be added.
        dataList = new ArrayList<>();
        adapter = new MyArrayAdapter(getContext(), dataList);
        listView.setAdapter(adapter);
    }

    @Override
    public int getCurrentPage() {
        return pagerBox.getCurrentPage();
    }

    @Override
    public byte getSearchType() {
        return 3;
    }

    @Override
    protected void onSearchBack(JSONObject data) throws JSONException {
        JSONArray users = data.optJSONObject("result").optJSONArray("users");
        // Missing fields fall back through optString and optInt to empty text and 0. An empty
        // array adds nothing and leaves pagerBox and the list unchanged.
        if (users.length() > 0) {
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.getJSONObject(i);
                UserinfoVo userinfoVo = new UserinfoVo();
                userinfoVo.setUserName(user.optString("name"));
                userinfoVo.setUserImg(user.optString("icon"));
                userinfoVo.setUserId(user.optInt("uid"));
                dataList.add(userinfoVo);
            }
            // Rows are appended, so earlier pages stay in the list. pagerBox learns how many users
            // this page held.
            pagerBox.success(users.length());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPageEnd() {
        // Runs when the list reaches its end and asks for the next page with the current key
        // unless pagerBox reports the last page.
        if (!pagerBox.isOver()) {
            onSearch(key, false);
        }
    }

    private static class UserHolder {
        ImageView userIcon;
        ImageView userGender;
        TextView userName;
        TextView userAddress;
        TextView userUid;
        int uid;
    }

    /**
     * Uses the view holder pattern. A row is inflated once and its holder stored as a tag under
     * R.id.view_holder, then reused when the row is recycled.
     */
    private class MyArrayAdapter extends ArrayAdapter<Object> {

        public MyArrayAdapter(@NonNull Context context, List<Object> dataList) {
            super(context, 0, dataList);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_user_search_item, null);
                UserHolder holder = new UserHolder();
                holder.userIcon = (ImageView) convertView.findViewById(R.id.user_icon);
                holder.userName = (TextView) convertView.findViewById(R.id.user_name);
                holder.userAddress = (TextView) convertView.findViewById(R.id.user_address);
                holder.userUid = (TextView) convertView.findViewById(R.id.user_uid);
                convertView.setTag(R.id.view_holder, holder);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // uid is read from the holder at click time, so a recycled row opens the
                        // user it currently shows.
                        UserHolder holder = (UserHolder) v.getTag(R.id.view_holder);
                        JumpUtil.goUserInfoActivity(v.getContext(), holder.uid);
                    }
                });
            }
            UserinfoVo userinfoVo = (UserinfoVo) getItem(position);
            UserHolder holder = (UserHolder) convertView.getTag(R.id.view_holder);
            // Parts of the name that match the search key are coloured with main_color.
            holder.userName.setText(StringUtil.colorKeyWords(userinfoVo.getUserName(), key,
                    getContext().getResources().getColor(R.color.main_color)));
            holder.userUid.setText("书友号: " + userinfoVo.getUserId());
            holder.uid = userinfoVo.getUserId();
            ImgUtil.fill(holder.userIcon, userinfoVo.getUserImg(), Integer.valueOf(R.mipmap.img_photo_default));
            return convertView;
        }
    }
}
