/*
 * Shows a ListView whose header is a MerchantWebView and whose rows are placeholder TextViews with
 * a fixed label. onCreate builds the list and attaches the web view. onStart refills six rows and
 * loads a page into the header, and onDestroy detaches and destroys the web view.
 */
package com.talmero.booktime.readbook;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.comm.MerchantWebView;

import java.util.ArrayList;
import java.util.List;

public class WebViewTestActivity extends AppActivity {



    WebView webView;

    List<Object> dataList = new ArrayList<>();

    ArrayAdapter<Object> adapter;

    ListView listView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_web_view_test);

        listView = (ListView) findViewById(R.id.list_view);

        // Layout id 0 is never inflated because getView is overridden. Each call creates a new
        // TextView and ignores both convertView and the row's data.
        adapter = new ArrayAdapter<Object>(this, 0, dataList) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                TextView textView = new TextView(getContext());
                textView.setText("一个原生控件");
                return textView;
            }
        };


        listView.setAdapter(adapter);
        webView = new MerchantWebView(this);
        listView.addHeaderView(webView, null, true);
        webView.getSettings();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the six entries are rebuilt each time the activity returns to the
        // foreground.
        dataList.clear();
        // Clearing before adding keeps the count at six rows no matter how many times onStart
        // runs.
        dataList.add(1);
        dataList.add(1);
        dataList.add(1);
        dataList.add(1);
        dataList.add(1);
        dataList.add(1);
        adapter.notifyDataSetChanged();
        webView.setMinimumHeight(500);
        webView.loadUrl("https://www.jianshu.com/p/36842f468884");
    }

    @Override
    protected void onDestroy() {
        // Blanks the content and history first, then removes the header from the list before
        // destroying it, so the list no longer holds a destroyed view. The field is then set to
        // null, so this block runs only once.
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            listView.removeHeaderView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

}
