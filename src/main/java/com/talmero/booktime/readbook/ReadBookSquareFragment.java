/*
 * Shows a ranked book list for one of four ranking types, chosen from a tab grid, in a
 * pull-to-refresh list that loads more pages on scroll. The first page is requested only the first
 * time the fragment becomes visible. Refresh, load-more and type changes all go through loadData,
 * which sends a "get_book_rank" request. Its callback uses the shared newPage field to decide
 * whether to replace or append to bookList, the list the RankAdapter renders. Collecting a book
 * sends a request when logged in. The row's collected flag is updated later by an EventBus
 * subscriber.
 */
package com.talmero.booktime.readbook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.account.LoginActivity;
import com.talmero.booktime.account.LoginContext;
import com.talmero.booktime.base.BaseFragment;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.recyclerview.BaseRecyclerAdapter;
import com.talmero.booktime.comm.recyclerview.RecyclerViewHolder;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.comm.websocket.WebSocketUtil;
import com.talmero.booktime.components.AppComponent;
import com.talmero.booktime.components.ViewFactory;
import com.talmero.booktime.event.ColletBookChangeEvent;
import com.talmero.booktime.readbook.bean.RankBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chemanman.lib_mgson.MGson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ReadBookSquareFragment extends BaseFragment  implements OnRefreshListener, OnLoadMoreListener {
    private View rootView;
    private RecyclerView recyclerViewBook;
    private RecyclerView typeRecyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Set once the first page has been requested on becoming visible, so later visibility changes
     * do not reload.
     */
    private boolean visibleGetData;
    private static final String[] titles = {"精选榜", "畅销榜", "新书榜", "女频榜"};
    private final int PAGE_LENGTH = 20;
    private BaseRecyclerAdapter typeAdapter;
    private List<AppComponent> typeList = new ArrayList<>();
    /**
     * Same list instance the RankAdapter holds, so adapter positions index directly into it in the
     * click listeners and the collect handler.
     */
    private List<RankBean.DataBean.RankBook> bookList = new ArrayList<>();
    Context context;
    RankAdapter rankAdapter;
    //默认选择第一项(精选榜:1,畅销榜：2,新书榜：3,女频榜：4)
    int selectedType = 1;
    //当前页数
    int currentPageNum = 0;
    /**
     * Page number of the request in flight. The loadData callback reads this field rather than its
     * parameter, so it must be set before each loadData call.
     */
    int newPage = 1;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        rootView = inflater.inflate(R.layout.fragment_read_book_square,null);
        initView(rootView);
        return rootView;
    }
    private void initView(View view){
        typeRecyclerView = (RecyclerView) view.findViewById(R.id.fragment_readbook_square_type_view);
        typeRecyclerView.setHasFixedSize(true);
        ((SimpleItemAnimator) typeRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        GridLayoutManager typeManager = new GridLayoutManager(getActivity(), 4);
        typeRecyclerView.setLayoutManager(typeManager);
        // Adds one component per title. The components only set how many cells the grid has,
        // because bindData labels each cell from titles by position. A factory call that throws is
        // skipped, leaving fewer cells than titles.
        for (int i = 0; i < titles.length; i++) {
            AppComponent typeObject = null;
            try {
                typeObject = ViewFactory.LabelAppComponent(getContext(),"ReadBookType", null);
                typeList.add(typeObject);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        typeAdapter = new BaseRecyclerAdapter<AppComponent>(getContext(), typeList) {
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_readbook_type;
            }

            @Override
            public void bindData(RecyclerViewHolder holder, int position, AppComponent item) {
                // Cells 1 to 3 get the gray unselected style here, while cell 0 keeps its layout's
                // default look as the initial selection.
                switch (position){
                    case 0:
                        holder.getTextView(R.id.readbook_type_name).setText(titles[position]);
                        break;
                    case 1:
                        holder.getTextView(R.id.readbook_type_name).setText(titles[position]);
                        holder.getTextView(R.id.readbook_type_name).setTextColor(getResources().getColor(R.color.text_light));
                        holder.getTextView(R.id.readbook_type_name).setBackgroundResource(R.drawable.shape_corner_gray);
                        break;
                    case 2:
                        holder.getTextView(R.id.readbook_type_name).setText(titles[position]);
                        holder.getTextView(R.id.readbook_type_name).setTextColor(getResources().getColor(R.color.text_light));
                        holder.getTextView(R.id.readbook_type_name).setBackgroundResource(R.drawable.shape_corner_gray);
                        break;
                    case 3:
                        holder.getTextView(R.id.readbook_type_name).setText(titles[position]);
                        holder.getTextView(R.id.readbook_type_name).setTextColor(getResources().getColor(R.color.text_light));
                        holder.getTextView(R.id.readbook_type_name).setBackgroundResource(R.drawable.shape_corner_gray);
                        break;
                    default:
                        break;
                }
                holder.getTextView(R.id.readbook_type_name).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignores taps while a request is running, so a type switch cannot clear
                        // bookList under a pending page response.
                        if (refreshLayout.isRefreshing() || refreshLayout.isLoading()) {
                            return;//刷新或加载时不让点击
                        }
                        changeType(position);
                    }
                });
            }
        };
        typeRecyclerView.setAdapter(typeAdapter);
        //上拉加载更多
        recyclerViewBook = (RecyclerView) view.findViewById(R.id.recycler_book);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshView);

        // Load-more and refresh both report back through onLoadMore and onRefresh on this
        // fragment.
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setPrimaryColorsId(R.color.shu_gray, R.color.text_default);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);

        recyclerViewBook.setHasFixedSize(true);
        recyclerViewBook.setLayoutManager(new LinearLayoutManager(context));
        rankAdapter = new RankAdapter(R.layout.listitem_panghang, bookList);
        recyclerViewBook.setAdapter(rankAdapter);

        rankAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the detail screen for the tapped row, using the id from the shared
                // bookList.
                long bookId = bookList.get(position).getId();
                JumpUtil.goBookDetailActivity(getActivity(), bookId);
            }
        });
        rankAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only uncollected rows send a collect request; RankAdapter also disables the
                // button once the row is collected.
                if (!bookList.get(position).isHasCollect()){
                    //加入书架
                    onBookCollectClick(position, bookList.get(position).getId());
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads page 1 (newPage starts at 1) the first time the fragment is shown, and only that
        // time.
        if (isVisibleToUser && !visibleGetData) {
           loadData(newPage);
           visibleGetData = true;
        }
    }

    //加载更多
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Asks for the page after the last one that loaded successfully. For example, after pages
        // 1 and 2 succeed, currentPageNum is 2 and this requests page 3. A failed load leaves
        // currentPageNum unchanged, so the same page is retried.
        newPage = currentPageNum + 1;
        loadData(newPage);
    }

    //刷新
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Page 1 makes the result callback clear bookList before adding, so a refresh replaces the
        // list instead of appending to it.
        newPage = 1;
        loadData(newPage);
    }
    //跳转加书架
    private void onBookCollectClick(int position,long bookId){
        // Without a login, opens the login screen with request code 506 instead of sending
        // anything. When logged in, onBookCollectResult later updates the row once a matching
        // ColletBookChangeEvent is posted.
        if (!LoginContext.INSTANCE.isLoginState()) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(intent,506);
        } else {
            WebSocketUtil.sendBookCollect(bookId, true);
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is paired with the unregister in onDestroy, so events stop reaching this
        // fragment once it is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookCollectResult(ColletBookChangeEvent event) {
        if (event.isTimeOut()) {
            Tips.serverTimeOut("加入书架超时");
        } else {
            // Updates only the first row whose id matches and redraws just that row. If no row
            // matches, nothing changes.
            if (bookList.size() > 0 && rankAdapter != null) {
                for (int i = 0; i < bookList.size(); i++) {
                    RankBean.DataBean.RankBook rankBook = bookList.get(i);
                    if (rankBook.getId() == event.getBookId()) {
                        rankBook.setHasCollect(event.isCollected());
                        rankAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        }
    }
    //改变排行
    private void changeType(int position){
        // Restyles only the cells currently attached to the grid, highlighting the one whose child
        // index equals the tapped position.
        RecyclerView.LayoutManager manager = typeRecyclerView.getLayoutManager();
        for (int childIndex = 0; childIndex < manager.getChildCount(); childIndex++) {
            View clickView = manager.getChildAt(childIndex);
            RecyclerViewHolder holder =
            (RecyclerViewHolder)typeRecyclerView.getChildViewHolder(clickView);
            if (childIndex == position) {
                holder.getTextView(R.id.readbook_type_name).setTextColor(
                    getResources().getColor(R.color.white));
                holder.getTextView(R.id.readbook_type_name).setBackgroundResource(R.drawable.shape_corner_green);
            } else {
                holder.getTextView(R.id.readbook_type_name).setTextColor(getResources().getColor(R.color.text_light));
                holder.getTextView(R.id.readbook_type_name).setBackgroundResource(R.drawable.shape_corner_gray);
            }
        }
        int oldType = selectedType;
        selectedType = position + 1;
        // Re-tapping the current type changes only the styling. A new type clears the list, resets
        // paging and fetches page 1. Load-more stays disabled until that page's result re-enables
        // it.
        if (oldType != selectedType) {
            newPage = 1;
            //清空数据重新拉取
            refreshLayout.setNoMoreData(false);
            refreshLayout.setEnableLoadMore(false);
            bookList.clear();
            rankAdapter.notifyDataSetChanged();
            loadData(newPage);
        }
    }
   //拉取书籍
    private void loadData(int pageNum) {
        try {
            HashMap<String, Object> map = new HashMap<>();
            map.put("type3", selectedType);
            map.put("page", pageNum);
            sendRequest("get_book_rank", map, new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean isTimeOut) {
                    // Stops whichever spinner is running, a refresh or a load-more.
                    Tips.serverTimeOut("get_book_rank");
                    if(refreshLayout.isRefreshing()){
                        refreshLayout.finishRefresh(false);
                    } else if(refreshLayout.isLoading()){
                        refreshLayout.finishLoadMore();
                    }
                }
                @Override
                public void onSocketResult(String response) {
                    // A page-1 result replaces the list and turns load-more back on after
                    // changeType disabled it.
                    if (newPage == 1) {
                        bookList.clear();
                        refreshLayout.setEnableLoadMore(true);
                    }
                    try {
                        JSONObject json = new JSONObject(response);
                        //拿书籍列表
                        RankBean rankBean = MGson.newGson().fromJson(json.toString(), RankBean.class);
                        List<RankBean.DataBean.RankBook> rankBooks = new ArrayList<RankBean.DataBean.RankBook>();
                        if (rankBean == null || rankBean.getData() == null || rankBean.getData().size() < 1) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            if (rankBean.getData().get(0).getrankBooks() != null) {
                                rankBooks.addAll(rankBean.getData().get(0).getrankBooks());
                            }
                            if (rankBooks != null) {
                                bookList.addAll(rankBooks);
                            }
                        }
                        rankAdapter.notifyDataSetChanged();
                        // An empty page marks the list as having no more data, which stops further
                        // auto load-more.
                        if (rankBooks.size() == 0) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            refreshLayout.finishLoadMore(true);
                        }
                        if(refreshLayout.isRefreshing()){
                            refreshLayout.finishRefresh(true);
                        }
                        // currentPageNum advances only after a successful parse, which is what
                        // onLoadMore builds the next page number from.
                        currentPageNum = newPage;
                    } catch (Exception e) {
                        // A parse failure keeps whatever rows were already in bookList, redraws
                        // them and stops both spinners without advancing the page.
                        e.printStackTrace();
                        rankAdapter.notifyDataSetChanged();
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.finishRefresh(false);
                        }
                        refreshLayout.finishLoadMore();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //排行榜的adapter
    public class RankAdapter extends BaseQuickAdapter<RankBean.DataBean.RankBook, BaseViewHolder> {
        public RankAdapter(@LayoutRes int layoutResId, @Nullable List<RankBean.DataBean.RankBook> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, RankBean.DataBean.RankBook item) {
            // Routes taps on the collect button to the fragment's item-child click listener.
            helper.addOnClickListener(R.id.tv_add_market);//加入书架监听

            Picasso.with(context).load(item.getImg()).into((ImageView) helper.getView(R.id.img_book));
            helper.setText(R.id.tv_book_title, item.getName());
            helper.setText(R.id.tv_author_name, item.getAuthor());

            // Doubles the score and rounds it to one decimal, half up, capped at 10. For example,
            // 4.26 becomes 8.52, shown as "8.5分", and 5.1 becomes 10.2, capped and shown as
            // "10.0分".
            float tempScore = item.getScore() * 2;
            BigDecimal scaled = new BigDecimal(tempScore).setScale(1, RoundingMode.HALF_UP);
            tempScore = (float) scaled.doubleValue();
            if (tempScore > 10) {
                tempScore = 10;
            }
            helper.setText(R.id.tv_book_score, tempScore + "分");

            TextView tvAddMarket = helper.getView(R.id.tv_add_market);
            tvAddMarket.setEnabled(!item.isHasCollect()); //加入书架 按钮
            tvAddMarket.setTextColor(getResources().getColor(item.isHasCollect() ? R.color.text_a8a8a8 : R.color.shu_green));
            // The serial or finished tag is always shown and counted, so tagCount ends at 1 to 3.
            // tag1 is hidden only when both recommend and choice are set, which keeps at most
            // three tags per row.
            int tagCount = 0;
            boolean recommend = item.isRecommend();
            helper.getView(R.id.tv_dashen).setVisibility(recommend ? View.VISIBLE : View.GONE);
            if (recommend) tagCount++;
            boolean choice = item.isChoice();
            helper.getView(R.id.tv_choice).setVisibility(choice ? View.VISIBLE : View.GONE);
            if (choice) tagCount++;
            boolean isSerial = item.isIsSerial();
            helper.getView(R.id.tv_lianzai).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_lianzai, isSerial ? "连载中" : "已完结");
            tagCount++;
            if (tagCount < 3) {
                helper.getView(R.id.tv_tag1).setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_tag1, item.getTag1());
            } else {
                helper.getView(R.id.tv_tag1).setVisibility(View.GONE);
            }

            // Rank number is the adapter position plus one, so position 0 shows "TOP.1" in the
            // top1 color. Ranks 1 to 3 get their own colors, and later rows show "4." and so on.
            int index = helper.getAdapterPosition() + 1;
            //设置编号
            TextView bookIndex = helper.getView(R.id.tv_no);
            if (index == 1) {
                bookIndex.setText("TOP." + index);
                bookIndex.setTextColor(getResources().getColor(R.color.top1));
            } else if (index == 2) {
                bookIndex.setText("TOP." + index);
                bookIndex.setTextColor(getResources().getColor(R.color.top2));
            } else if (index == 3) {
                bookIndex.setText("TOP." + index);
                bookIndex.setTextColor(getResources().getColor(R.color.top3));
            } else {
                bookIndex.setText(index + ".");
                bookIndex.setTextColor(getResources().getColor(R.color.text_default));
            }
        }
    }
}
