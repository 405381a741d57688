/*
 * Shows a book's author notices in a list. onCreate reads the book id from the intent and builds
 * the list and title bar, and each onResume asks the server over the web socket for the notices.
 * The JSON array reply replaces the whole backing list, and the adapter renders one row per
 * notice, recycling row views through a holder stored as a view tag.
 */
package com.talmero.booktime.bookdetail;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.comm.AppTitleBar;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.entity.vo.AuthorNoticeVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthorNoticeListActivity extends AppActivity{

    private ListView listView;
    private ArrayAdapter<AuthorNoticeVo> adapter;
    private List<AuthorNoticeVo> dataList;
    private long bookId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra yields 0, and that 0 is still sent as the bookId request parameter.
        bookId = getIntent().getLongExtra("bookId",0);

        setContentView(R.layout.activity_normal_list);

        initView();
        initTitleBar();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loading here rather than in onCreate refetches the notices each time the screen returns
        // to the foreground.
        loadData();
    }

    private void initTitleBar() {
        getAppTitleBar().setTitle("作者动态");
        getAppTitleBar().showBackBtn();

        getAppTitleBar().setOnBtnClickListener(new AppTitleBar.OnBtnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()){
                    case R.id.title_bar_btn_back:{
                        finish();
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    private void initView(){
        listView = (ListView)findViewById(R.id.list_view);
        listView.setVerticalScrollBarEnabled(true);

        dataList = new ArrayList<AuthorNoticeVo>();
        adapter = new ArrayAdapter<AuthorNoticeVo>(this,R.layout.layout_author_notice_list_item,dataList) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                // Only a fresh row inflates its layout and looks up its three text views. A
                // recycled row reuses the holder saved under the view_holder tag key, so the
                // getTag below finds a holder on both paths.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_author_notice_list_item,null);
                    ViewHolder holder = new ViewHolder();
                    holder.title = (TextView)convertView.findViewById(R.id.notice_title);
                    holder.time = (TextView)convertView.findViewById(R.id.notice_time);
                    holder.content = (TextView)convertView.findViewById(R.id.notice_content);
                    convertView.setTag(R.id.view_holder,holder);
                }

                ViewHolder holder = (ViewHolder)convertView.getTag(R.id.view_holder);

                AuthorNoticeVo vo = getItem(position);
                holder.title.setText(vo.getTitle());
                holder.time.setText(vo.getTime());
                holder.content.setText(vo.getContent());

                return convertView;
            }
        };

        listView.setAdapter(adapter);
    }

    private void loadData(){
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("bookId",bookId);

        try {
            // A timeout goes to the activity's shared handler under the same method name, and a
            // result string goes to onGetData.
            sendRequest("getAuthorNoticeList", map, new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean isConnectError){
                    dealSocketTimeOut("getAuthorNoticeList");
                }
                @Override
                public void onSocketResult(String jsonVal){
                    onGetData(jsonVal);
                }
            });
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void onGetData(String jsonText){
        try{
            JSONArray ja = new JSONArray(jsonText);
            // If the reply is not a JSON array, the old rows remain, because clear runs only after
            // parsing succeeds. An error inside the loop leaves only the rows added so far.
            dataList.clear();

            for(int i=0;i<ja.length();i++){
                JSONObject json = ja.getJSONObject(i);
                AuthorNoticeVo vo = new AuthorNoticeVo();

                // Each element must carry title, Time and notice keys. getString throws when one
                // is absent, which ends the loop early.
                vo.setTitle(json.getString("title"));
                vo.setTime(json.getString("Time"));
                vo.setContent(json.getString("notice"));

                dataList.add(vo);
            }

            adapter.notifyDataSetChanged();

        }catch(Exception ex){
            ex.printStackTrace();
            // Notifying in the failure path too keeps the list view in step with any partial
            // change dataList received.
            adapter.notifyDataSetChanged();
        }
    }

    private static class ViewHolder{
        public TextView title;
        public TextView time;
        public TextView content;
    }
}
