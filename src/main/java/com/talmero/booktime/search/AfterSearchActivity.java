/*
 * Shows book search results in a two-column grid, locked to portrait. The results arrive as a JSON
 * string in the "result" extra, and the "keyWord" extra becomes part of the action bar title.
 * Tapping a cell opens that book's detail screen by its id, and the home button closes the screen.
 */
package com.talmero.booktime.search;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.ImgUtil;
import com.talmero.booktime.comm.parser.JsonParser;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.entity.vo.BookV3;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.json.JSONObject;

public class AfterSearchActivity extends AppCompatActivity {

	private RecyclerView bookList;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// initViews needs the inflated layout to find the recycler, so this call must come first.
		setContentView(R.layout.activity_after_search);
		initViews();
		String json = getIntent().getStringExtra("result");
		getSupportActionBar().setTitle("搜索："+getIntent().getStringExtra("keyWord"));

		initData(json);
	}
	private void initViews(){
		bookList = (RecyclerView)findViewById(R.id.search_book_recycler_list);
		// The 2 sets the number of columns per row.
		bookList.setLayoutManager(new GridLayoutManager(this, 2));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	private void initData(String json){
		try {
			// The input must be a JSON object with a "bookList" array. Any exception, including a
			// missing "result" extra, is printed and no adapter is attached, so the grid stays
			// empty.
			final List<BookV3> books = JsonParser.json2BookV3List(new JSONObject(json).getJSONArray("bookList"));
			BaseQuickAdapter<BookV3, BaseViewHolder> adapter = new BaseQuickAdapter<BookV3, BaseViewHolder>(R.layout.layout_bookmarket_hor_book, books) {
				@Override
				protected void convert(BaseViewHolder helper, BookV3 item) {
					ImgUtil.fill((ImageView) helper.getView(R.id.img_book), item.getImg());
					helper.setText(R.id.tv_book_name, item.getBookName());
					helper.setText(R.id.tv_author_name, item.getAuthorName());
				}
			};
			adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
					// position indexes the same final books list the adapter was built with, so
					// each tap maps to the book shown in that cell.
					JumpUtil.goBookDetailActivity(view.getContext(), books.get(position).getId());
				}
			});
			bookList.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// finish() is called and then the event still goes on to the superclass handler.
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
