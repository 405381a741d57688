/*
 * Shows a paged, pull-to-refresh list of books fetched over the app's socket channel. The caller's
 * mode picks the request command, getBookMore or searchTopWord, and key is sent with each page
 * number. Refresh and load-more both go through getData. The shared callBack then replaces or
 * appends rows depending on newPage, and advances currentPageNum only when a page had items. A
 * page shorter than LENGTH tells SmartRefreshLayout there is no more data.
 */
package com.talmero.booktime.readbook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.comm.AppTitleBar;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.me.MyCollectionActivity;
import com.talmero.booktime.readbook.bean.BookMarketBean.BookModleBean;
import com.talmero.booktime.readbook.bean.BookMarketBean.BookModleBean.BookBeanList.BookBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chemanman.lib_mgson.MGson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BookListActivity extends AppActivity implements OnLoadMoreListener,OnRefreshListener{

    /**
     * Expected page size: any reply with fewer than 10 books, including an empty one, turns off
     * further load-more.
     */
    private static final int LENGTH = 10;
    public static final int MODE_MORE = 0;
    public static final int MODE_TYPE = 1;
    /**
     * Read from the intent, defaulting to MODE_MORE; any other value than MODE_MORE or MODE_TYPE
     * sends no request.
     */
    private int mode;

    /**
     * Launches the list with the request key, a title and one of the MODE_ constants. An empty
     * title leaves the title bar's title untouched.
     */
    public static void startActivity(Context context,String key,String title,int mode){
        Intent localIntent = new Intent(context, BookListActivity.class);
        localIntent.putExtra("key", key);
        localIntent.putExtra("title", title);
        localIntent.putExtra("mode",mode);
        context.startActivity(localIntent);
    }

    private String key ;
    private String title;
    @BindView(R.id.refreshView)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    private BookAdapter adapter;
    /**
     * Last page that returned at least one book; load-more asks for the page after it.
     */
    int currentPageNum = 0;
    /**
     * Page of the request in flight. It starts at 1, so the first reply replaces the list instead
     * of appending to it.
     */
    int newPage = 1;

    private List<BookBean> bookList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list);
        ButterKnife.bind(this);
        key = getIntent().getStringExtra("key");
        mode = getIntent().getIntExtra("mode",MODE_MORE);
        title = getIntent().getStringExtra("title");
        AppTitleBar appTitleBar = getAppTitleBar();
        appTitleBar.showDividerLine(false);
        if (!TextUtils.isEmpty(title)){
            appTitleBar.setTitle(title);
        }
        // Adds the bookshelf button; its id R.id.tv_shujia is what the click listener below
        // matches to open MyCollectionActivity.
        View shujia = getLayoutInflater().inflate(R.layout.layout_shujia, null);
        appTitleBar.addRightBtn(R.id.tv_shujia, shujia);
        appTitleBar.setOnBtnClickListener(new AppTitleBar.OnBtnClickListener() {
            @Override
            public void onClick(View btn) {
                switch (btn.getId()) {
                    case R.id.title_bar_btn_back://返回
                        finish();
                        break;
                    case R.id.tv_shujia: //收藏
                        startActivity(new Intent(getActivityContext(), MyCollectionActivity.class));
                        break;
                }
            }
        });
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivityContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new BookAdapter(R.layout.listitem_bookmarket_ver_book,bookList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Indexes bookList by adapter position, so bookList has to stay in step with the
                // adapter's rows.
                BookBean bookBean = bookList.get(position);
                JumpUtil.goBookDetailActivity(getActivityContext(),bookBean.getId());
            }
        });
        startLoadingAnim();
        // The initial load is page 1, the same as a refresh, so its reply replaces the empty list.
        getData(1);

    }




    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        // Example: after pages 1 and 2 have loaded, currentPageNum is 2, so this requests page 3;
        // currentPageNum moves only once page 3 returns books.
        newPage = currentPageNum+1;
        getData(newPage);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Setting newPage to 1 makes the next reply clear the list instead of appending.
        newPage = 1;
        getData(1);
    }


    /**
     * 取消加载提示
     */
    private void getDataError(){
        // Closes whichever indicator is running, marking a refresh as failed.
        if(refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh(false);
        }else if(refreshLayout.isLoading()){
            refreshLayout.finishLoadMore();
        }
    }
    /**
     * Sends page and key under the command for the current mode. Every reply goes to callBack,
     * whichever page it answers.
     */
    private void getData(int pageNum) {
        try {
            Map<String,Object> map = new HashMap<>();
            map.put("page",pageNum);
            map.put("key",key);
            switch (mode){
                case MODE_MORE:
                    sendRequest("getBookMore", map, callBack);
                    break;
                case MODE_TYPE:
                    sendRequest("searchTopWord", map, callBack);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    WebSocketCallBack callBack = new WebSocketCallBack() {
        @Override
        public void onSocketTimeOut(boolean isSocketDisconnected) {
            // A timeout is treated like a load failure: the loading animation and the active
            // indicator are both closed.
            stopLoadingAnim();
           getDataError();
        }

        @Override
        public void onSocketResult(String object) {
            stopLoadingAnim();
            try {
                JSONObject json = new JSONObject(object);
                BookModleBean.BookBeanList bookBeanList = MGson.newGson().fromJson(json.toString(), BookModleBean.BookBeanList.class);
                // A reply with no list is treated as the end of the data, even during a refresh.
                if(bookBeanList == null || bookBeanList.getList() == null){
                    if(refreshLayout.isRefreshing()) {
                        refreshLayout.finishRefresh(false);
                    }
                    refreshLayout.finishLoadMoreWithNoMoreData();
                    return;
                }
                List<BookBean> bookList1 = bookBeanList.getList();
                // An empty page keeps the current rows and currentPageNum; the size check below
                // then disables load-more.
                if(bookList1.size() == 0 ){
                    if(refreshLayout.isRefreshing()) {
                        refreshLayout.finishRefresh(false);
                    }
                }else{
                    // newPage 1 (first load or refresh) replaces all rows; any later page is
                    // appended through the adapter.
                    if(newPage == 1) {
                        bookList.clear();
                        bookList.addAll(bookList1);
                        adapter.notifyDataSetChanged();
                    }else{
                        adapter.addData(bookList1);
                    }

                    if(refreshLayout.isRefreshing()) {
                        refreshLayout.finishRefresh(true);
                    }
                    // Advanced only here, after rows were added, so a page that failed is
                    // requested again on the next load-more.
                    currentPageNum = newPage;
                }
                // Example: page 3 returns 7 books, and 7 < 10, so load-more is switched off; a
                // full page of 10 keeps it on.
                if(bookList1.size() < LENGTH){
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }else{
                    refreshLayout.finishLoadMore(true);
                }
            }catch (Exception e){
                // Parsing or adapter errors close the indicators the same way as a timeout; the
                // loading animation was already stopped above.
                getDataError();
            }
        }
    };


    /**
     * Binds one book row: the cover via Picasso, the text fields, and up to three badges.
     */
    public class BookAdapter extends BaseQuickAdapter<BookBean, BaseViewHolder> {

        public BookAdapter(@LayoutRes int layoutResId, @Nullable List<BookBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, BookBean bookBean) {
            ImageView book = (ImageView) helper.getView(R.id.img_book);
            Picasso.with(getActivityContext()).load(bookBean.getImg()).into(book);
            helper.setText(R.id.tv_book_title, bookBean.getName());
            helper.setText(R.id.tv_book_content, bookBean.getText());
            helper.setText(R.id.tv_author_name, bookBean.getAuthor());
            helper.getView(R.id.tv_newest_chapter).setVisibility(View.VISIBLE);
            helper.getView(R.id.img_book_more).setVisibility(View.INVISIBLE);
            // count tallies the visible badges: recommend and choice are optional, and the
            // serial-state badge is always shown.
            int count = 0;
            boolean isRecommend = bookBean.isRecommend();
            helper.getView(R.id.tv_dashen).setVisibility(isRecommend?View.VISIBLE:View.GONE);
            if(isRecommend){
                count++;
            }
            boolean isChoice = bookBean.isChoice();
            helper.getView(R.id.tv_choice).setVisibility(isChoice?View.VISIBLE:View.GONE);
            if(isChoice){
                count++;
            }
            boolean isSerial = bookBean.isIsSerial();
            helper.getView(R.id.tv_lianzai).setVisibility(View.VISIBLE);
            // Shows the ongoing label when isIsSerial is true, otherwise the finished label.
            helper.setText(R.id.tv_lianzai,isSerial?"连载中":"已完结");
            count++;
            // tag1 shows only while fewer than three badges are visible. With both recommend and
            // choice set, count reaches 3 and the tag is hidden; with one or neither, count is 2
            // or 1 and the tag is shown.
            if(count<3){
                helper.getView(R.id.tv_tag1).setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_tag1,bookBean.getTag1());
            }else{
                helper.getView(R.id.tv_tag1).setVisibility(View.GONE);
            }
        }
    }
}
