/*
 * Shows a topic whose main post is a web page, added as a non-selectable header of the inherited
 * comment list. Comments are fetched only once the page first reports full progress. The url and
 * ids come from the intent, and the class supplies its own command names for listing and posting
 * comments.
 */
package com.talmero.booktime.topic;

import android.content.Intent;
import android.webkit.WebView;

import com.talmero.booktime.comm.MerchantWebView;

public class WebTopicActivity extends NormalTopicActivity {
    private MerchantWebView mainFloor;
    private String mainFloorUrl;
    private int topicType;
    private boolean mainFloorLoaded;

    protected void initTitleBar() {
        super.initTitleBar();
        getAppTitleBar().setTitle("");
    }

    protected void processIntent() {
        super.processIntent();
        Intent intent = getIntent();
        mainFloorUrl = intent.getStringExtra("url");
        // Both ids fall back to -1 when the extra is absent; dynamicJump passes the id as targetId.
        topicType  = intent.getIntExtra("topicType", -1);
        topicId = intent.getIntExtra("topicId", intent.getIntExtra("targetId", -1));
    }

    @Override
    protected void onAddListHeader() {
        super.onAddListHeader();
        mainFloor = new MerchantWebView(this);
        // Passing false makes the web header non-selectable in the list.
        listView.addHeaderView(mainFloor, null, false);
    }

    @Override
    protected void onLoadData() {
        startLoadingAnim();
        mainFloorLoaded = false;
        mainFloor.loadUrl(mainFloorUrl);
        mainFloor.setOnWebViewListener(new MerchantWebView.OnWebViewListener() {
            @Override
            public void WebViewOnProgressChanged(WebView view, int newProgress) {
                // The flag makes the comment load and animation stop run once per onLoadData, even
                // if the callback reports 100 more than once.
                if (newProgress == 100 && !mainFloorLoaded) {
                    mainFloorLoaded = true;
                    onLoadMoreData();
                    stopLoadingAnim();
                }
            }
        });
    }

    @Override
    protected String getCommentCMD() {
        return "commentHomeTopic";
    }

    @Override
    protected String getListCMD() {
        return "getHomeTopicCommentList";
    }

    @Override
    protected void onDestroy() {
        if (mainFloor != null){
            // Loading empty HTML stops the current page; the view is detached from the list before
            // being destroyed so the list no longer holds it.
            mainFloor.loadDataWithBaseURL(null,"","text/html", "utf-8",null);
            mainFloor.clearHistory();
            listView.removeHeaderView(mainFloor);
            mainFloor.destroy();
            mainFloor=null;
        }
        super.onDestroy();
    }
}
