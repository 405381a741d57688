/*
 * Loads recommendations with an HTTP GET on a background thread and shows them in a list; tapping
 * a row opens ShupingDetailActivity with that row's details. The worker thread puts the response
 * string (or null on failure) in a Message under "value", and networkHandler parses it on the
 * handler's thread and only then attaches the adapter. Until a reply arrives, or if it fails, the
 * list has no adapter and shows nothing.
 */
package com.talmero.booktime.shuping;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.http.InterfaceUtil;
import com.talmero.booktime.comm.parser.JsonParser;
import com.talmero.booktime.entity.vo.Tuijian;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *
 *  书评列表
 *
 */


public class MainShuPingFragment extends Fragment {

    private ListView shupingListView;
    private Context context;
    private MainShupingAdapter shupingAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getContext();
        View parent = inflater.inflate(R.layout.layout_shuping, container, false);
        init(parent);

        return parent;
    }

    private void init(View parent) {
        shupingListView = (ListView)parent.findViewById(R.id.list_shuping_main);
        shupingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ListView passes back the adapter's item, which MainShupingAdapter stores as
                // a Tuijian.
                Tuijian tj = (Tuijian) parent.getItemAtPosition(position);
                gotoDetailActivity(tj);
            }
        });

        // The request is started before the adapter is created; the handler reads shupingAdapter
        // only when the reply message arrives.
        new Thread(networkTask).start();
        shupingAdapter = new MainShupingAdapter(context);
    }

    private void gotoDetailActivity(Tuijian tj) {
        // Passes the book id, recommender name, text and a fixed date string as extras.
        Intent intent = new Intent(getActivity(), ShupingDetailActivity.class);
        intent.putExtra("bookId", tj.getBookId());
        intent.putExtra("tjNameString", tj.getTjName());
        intent.putExtra("tjDateString", "2017-08-31");
        intent.putExtra("tjTextString",tj.getText());
        startActivity(intent);
    }

    /**
     * The no-argument Handler is bound to the looper of the thread that constructs this fragment,
     * so handleMessage runs there rather than on the worker thread.
     */
    Handler networkHandler = new Handler()
    {
        // 接收到服务器响应后执行
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String valueString = msg.getData().getString("value");
            List<Tuijian> tuijianList = new ArrayList<>();
            // A null value means the request threw (see networkTask), so a toast is shown. A parse
            // failure is logged and a toast is shown as well.
            if(valueString!=null) {
                try {
                    tuijianList = JsonParser.json2TuijianList(valueString);
                    shupingAdapter.setTuijianList(tuijianList);
                    // The adapter is attached only after its data is set, so no empty adapter is
                    // ever shown.
                    shupingListView.setAdapter(shupingAdapter);
                } catch (Exception e) {
                    Log.e("ChatApp", "json2TuijianList failed", e);
                    Tips.toast("网络异常，请稍后重试");
                }
            }else //服务器响应异常
            {
                Tips.toast("网络异常，请稍后重试");
            }
        }
    };

    Runnable networkTask = new Runnable()
    {
        // Runs on the worker thread. Any exception becomes a null value, which the handler treats
        // as a network error.
        public void run() {
            Message msg = new Message();
            Bundle data = new Bundle();
            try {
                String valueString = InterfaceUtil.getInstance((context)).requestGet("http://reviews.example/getShuPing",new HashMap<String, String>());
                data.putString("value", valueString);
            } catch(Exception e) {
                e.printStackTrace();
                data.putString("value", null);
            }
            msg.setData(data);
            networkHandler.sendMessage(msg);
        }
    };

}
