/*
 * Builds the screen shown before a keyword book search: a fixed set of hot-search tags, the search
 * history kept by BookSearchActivity shown newest first, and a category grid with a male/female
 * toggle. Tapping a tag or a history entry sets the activity's query key and then calls its
 * onSearch; tapping a category hands the gender and position to the activity's
 * showTypeSearchFragment. onCreateView binds the ButterKnife views before initView, because
 * initView uses them. onViewCreated then applies the showType flag, and onActivityCreated fills
 * the tags and scrolls to the top.
 */
package com.talmero.booktime.search;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.DensityUtil;
import com.talmero.booktime.comm.LineWrapLayout;
import com.talmero.booktime.comm.NonRollingListView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Arrays;
import java.util.List;

/**
 * 关键字搜书的搜索前用户界面
 */

public class BookSearchBeforeFragment extends Fragment {

    /**
     * These five views are looked up by hand in initView; the fields further down are bound by
     * ButterKnife instead.
     */
    private ScrollView scrollView;
    private TextView hotTitle;
    private LineWrapLayout hotTags;
    private TextView historyTitle;
    private NonRollingListView historyList;

    /**
     * The hotTags click listener uses the tag position as an index into this array, so tags must
     * be added in exactly this order.
     */
    private String[] hotTagData = {
            "圣墟", "飞剑问道", "一念永恒", "火影", "重生", "帝霸", "诡秘之主", "赘婿", "牧神记"
    };

    private ArrayAdapter<String> adapter;
    /**
     * Holds the list returned by the activity's getHistoryData; entries are stored oldest first
     * and shown in reverse order.
     */
    private List<String> dataList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_search_before, container, false);
        // Kept for the category grid listener, which calls showTypeSearchFragment on it.
        activity = (BookSearchActivity) getActivity();
        // Binding must happen before initView, which uses recyclerType and clicks the man view.
        unbinder = ButterKnife.bind(this, view);
        initView(view);
        return view;
    }

    /**
     * Read only in onViewCreated, so showTypeSearch has to be called before the view is created to
     * have any effect.
     */
    private boolean showType = true;

    /**
     * 是否显示分类查找的功能。
     */
    public void showTypeSearch(boolean isShow) {
        showType = isShow;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (showType) {
            layoutSearchByType.setVisibility(View.VISIBLE);
        } else {
            layoutSearchByType.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clearing first keeps the tag positions matched to hotTagData indexes if this method runs
        // again for a new view.
        hotTags.removeAllViews();
        for (String str : hotTagData) {
            addTag(str);
        }
        adapter.notifyDataSetChanged();

        // Posting defers the scroll until the queued layout work has run, so fullScroll(FOCUS_UP)
        // acts on the measured content.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    private void initView(View view) {
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        hotTitle = (TextView) view.findViewById(R.id.hot_search_title);
        hotTags = (LineWrapLayout) view.findViewById(R.id.hot_search_tags);
        historyTitle = (TextView) view.findViewById(R.id.search_history_title);
        historyList = (NonRollingListView) view.findViewById(R.id.search_history_list);

        recyclerType.setItemAnimator(new DefaultItemAnimator());
        // The category grid has five columns.
        recyclerType.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        typeAdapter = new TypeAdapter(R.layout.search_element);
        typeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The gender comes from the adapter's flag, which follows the last setType call,
                // so the position indexes the category array that is currently shown.
                boolean man = typeAdapter.getIsMan();
                activity.showTypeSearchFragment(man, position);
            }
        });
        recyclerType.setAdapter(typeAdapter);
        // The click goes through the ButterKnife @OnClick handler, which selects the man tab and
        // loads the male categories as the default.
        man.performClick();


        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list shows the history newest first
                String key = adapter.getItem(dataList.size() - position - 1);
                search(key);
            }
        });

        hotTags.setOnItemClickListener(new LineWrapLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View parent, View view, int position) {
                // The position equals the index in hotTagData because addTag is called in array
                // order.
                String key = hotTagData[position];
                search(key);
            }

            @Override
            public void onOtherItemClick(View parent, View thisView, View clickedView, int thisPos, int clickedPos) {

            }
        });

        dataList = ((BookSearchActivity) getActivity()).getHistoryData();
        adapter = new ArrayAdapter<String>(getContext(), 0, dataList) {
            @NonNull
            @Override
            public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.search_history_item, null);
                    HistoryHolder holder = new HistoryHolder();
                    holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                    holder.key = (TextView) convertView.findViewById(R.id.history_key);
                    holder.remove = (ImageView) convertView.findViewById(R.id.btn_close);
                    convertView.setTag(R.id.view_holder, holder);
                }
                HistoryHolder holder = (HistoryHolder) convertView.getTag(R.id.view_holder);
                // newest entries first
                final String key = getItem(dataList.size() == 0 ? 0 : dataList.size() - position - 1);

                holder.key.setText(key);
                // The listener is set again on each bind so that it captures the key this recycled
                // row shows now.
                holder.remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The list is refreshed only when the activity reports that the key was
                        // removed.
                        if (((BookSearchActivity) getActivity()).removeHistory(key)) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
                return convertView;
            }
        };
        historyList.setAdapter(adapter);
    }

    public void hideHotSearch() {
        hotTitle.setVisibility(View.GONE);
        hotTags.setVisibility(View.GONE);
    }

    public void showHotSearch() {
        hotTitle.setVisibility(View.VISIBLE);
        hotTags.setVisibility(View.VISIBLE);
    }

    /**
     * The key has to be set before onSearch, which runs the search with the activity's current
     * query key.
     */
    private void search(String key) {
        BookSearchActivity activity = (BookSearchActivity) getActivity();
        activity.setQueryKey(key);
        activity.onSearch();
    }

    private void addTag(String tag) {
        TextView textView = new TextView(getContext());
        textView.setText(tag);
        // The tag padding is 10 dp to the left and right and 5 dp above and below, converted to
        // pixels.
        int lr = DensityUtil.dip2px(getContext(), 10);
        int tb = DensityUtil.dip2px(getContext(), 5);
        textView.setBackground(getResources().getDrawable(R.drawable.bg_btn_gray));
        textView.setPadding(lr, tb, lr, tb);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        hotTags.addView(textView, params);
    }

    private static class HistoryHolder {
        private ImageView icon;
        private TextView key;
        private ImageView remove;
    }

    Unbinder unbinder;
    @BindView(R.id.man)
    TextView man;
    @BindView(R.id.woman)
    TextView woman;
    @BindView(R.id.recycler_type)
    RecyclerView recyclerType;
    @BindView(R.id.layout_type_search)
    LinearLayout layoutTypeSearch;
    @BindView(R.id.layout_searchByType)
    LinearLayout layoutSearchByType;


    TypeAdapter typeAdapter;
    BookSearchActivity activity;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView.
        unbinder.unbind();
    }

    /**
     * Keeps exactly one of the man and woman buttons selected and loads the matching categories
     * into the grid.
     */
    @OnClick({R.id.man, R.id.woman})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.man:
                woman.setSelected(false);
                man.setSelected(true);
                typeAdapter.setType(true);
                break;
            case R.id.woman:
                man.setSelected(false);
                woman.setSelected(true);
                typeAdapter.setType(false);
                break;
            default:
                break;
        }
    }

    private class TypeAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        /**
         * Records which gender's category list is loaded, for the grid click listener.
         */
        private boolean man;

        public TypeAdapter(@LayoutRes int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            helper.setText(R.id.tv_type, item);
        }

        public void setType(boolean man) {
            this.man = man;
            if (man) {
                // replaceData swaps the grid contents for that gender's category names from
                // TypeSearchFragment.
                replaceData(Arrays.asList(TypeSearchFragment.searchTypesMan));
            } else {
                replaceData(Arrays.asList(TypeSearchFragment.searchTypesWoMan));
            }

        }

        public boolean getIsMan() {
            return man;
        }
    }
}
