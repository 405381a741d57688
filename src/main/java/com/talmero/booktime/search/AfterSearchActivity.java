package com.talmero.booktime.search;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.talmero.booktime.R;

public class AfterSearchActivity extends AppCompatActivity {

	private RecyclerView bookList;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Portrait is forced here, whatever the manifest says.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_after_search);
		initViews();
		String json = getIntent().getStringExtra("result");
		// A missing keyWord extra makes the title read "null" after the prefix.
		getSupportActionBar().setTitle("搜索："+getIntent().getStringExtra("keyWord"));

		initData(json);
	}
	private void initViews(){
		bookList = (RecyclerView)findViewById(R.id.search_book_recycler_list);
		// Results are laid out two per row.
		bookList.setLayoutManager(new GridLayoutManager(this, 2));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	private void initData(String json){

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
