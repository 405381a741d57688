/*
 * Shows the rows of a book search as a list, appending each page of results to the same list and
 * asking for the next page when the user scrolls to the end. onSearchBack turns the result.books
 * array into BookV3 rows, adds them to dataList, reports the page size to pagerBox and refreshes
 * the adapter. onPageEnd starts the next request while pagerBox is not over. Each row highlights
 * the search key in the book name and author, and opens the book detail page when tapped.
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
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.parser.JsonParser;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.entity.vo.BookV3;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索书籍后的结果列表页
 */

public class BookSearchAfterFragment extends GlobalSearchAfterFragment {


    @Override
    protected void initView(View view) {
        super.initView(view);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.border_line_fat)));
        // dip2px turns 1 dp into pixels, so the divider stays one density-independent pixel thick
        // on every screen.
        listView.setDividerHeight(DensityUtil.dip2px(getActivity(), 1));
    }

    @Override
    protected void createListAdapter() {
        // The list is created before the adapter because the adapter wraps this same instance;
        // onSearchBack fills it and then only needs to notify.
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
        // Search type code for books; the chat room result page returns 2 for the same method.
        return 1;
    }

    @Override
    protected void onSearchBack(JSONObject data) throws JSONException {
        // Rows are appended, never cleared here, so a second page of 20 after a first page of 20
        // leaves 40 rows in dataList.
        JSONArray books = data.optJSONObject("result").optJSONArray("books");
        if (books.length() > 0) {
            for (int i = 0; i < books.length(); i++) {
                // getJSONObject throws JSONException when an element is not an object, and the
                // exception leaves this method as its signature declares.
                BookV3 bookV3 = JsonParser.json2BookV3(books.getJSONObject(i));
                dataList.add(bookV3);
            }
            // pagerBox is told this page's count only after every row has been added, and only for
            // a non-empty page.
            pagerBox.success(books.length());
            adapter.notifyDataSetChanged();
        } else {
            // An empty page only shows a toast and leaves both dataList and pagerBox as they were.
            Tips.toast("没有找到相关书籍");
        }
    }

    @Override
    protected void onPageEnd() {
        // Once pagerBox reports the paging is over, reaching the end of the list sends no further
        // request.
        if (!pagerBox.isOver()) {
            onSearch(key, false);
        }
    }

    /**
     * Caches a row's child views together with the id of the book currently bound to that row, so
     * that a reused row knows what it shows.
     */
    private static class BookHolder {
        TextView authorName;
        ImageView bookIcon;
        TextView bookName;
        TextView numberHot;
        ImageView selectBtn;

        long bookId;
    }

    private class MyArrayAdapter extends ArrayAdapter<Object> {

        public MyArrayAdapter(@NonNull Context context, List<Object> dataList) {
            super(context, 0, dataList);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // The views and the click listener are created only for a new row; the binding below
            // runs on every call, including for reused rows.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.add_book_into_shu_dan_item, null);
                final BookHolder holder = new BookHolder();
                holder.authorName = (TextView) convertView.findViewById(R.id.author_name);
                holder.bookIcon = (ImageView) convertView.findViewById(R.id.icon);
                holder.bookName = (TextView) convertView.findViewById(R.id.book_name);
                holder.numberHot = (TextView) convertView.findViewById(R.id.num_hot);
                holder.selectBtn = (ImageView) convertView.findViewById(R.id.btn_select_add);
                convertView.setTag(R.id.view_holder, holder);
                // The listener reads the holder from the view's tag at click time instead of
                // capturing a book, so a recycled row opens the book it shows now.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BookHolder holder = (BookHolder) v.getTag(R.id.view_holder);
                        JumpUtil.goBookDetailActivity(v.getContext(), holder.bookId);
                    }
                });
            }

            final BookV3 bookV3 = (BookV3) getItem(position);
            final BookHolder holder = (BookHolder) convertView.getTag(R.id.view_holder);
            // This list does not use the item layout's select button, so it is hidden on every
            // bind.
            holder.selectBtn.setVisibility(View.GONE);
            // The current search key and the main color are passed to colorKeyWords for both the
            // book name and the author name.
            holder.bookName.setText(StringUtil.colorKeyWords(bookV3.getBookName(), key, getContext().getResources().getColor(R.color.main_color)));
            holder.authorName.setText(StringUtil.colorKeyWords(bookV3.getAuthorName(), key, getContext().getResources().getColor(R.color.main_color)));
            ImgUtil.fill(holder.bookIcon, bookV3.getImg());
            // Updated on every bind because the click listener, set only once per row, reads this
            // id.
            holder.bookId = bookV3.getId();
            return convertView;
        }
    }
}
