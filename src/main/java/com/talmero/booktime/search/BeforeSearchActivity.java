/*
 * Runs the pre-search screen. A SearchView sits in the title bar, fixed tag labels fill in the
 * query, and a history list is loaded from the "search_history" JSON file. A search, started from
 * the title-bar text button or the keyboard submit, records the query in keyWords and rewrites the
 * whole file. It then starts the activity whose action string comes from "result_activity",
 * carrying the caller's "bundle" extra with the query added under "query_key". keyWords backs the
 * history adapter, and each change to it is followed by notifyDataSetChanged.
 */
package com.talmero.booktime.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.comm.AppTitleBar;
import com.talmero.booktime.comm.LineWrapLayout;
import com.talmero.booktime.comm.NonRollingListView;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.http.InterfaceUtil;
import com.talmero.booktime.comm.localfile.FileCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeforeSearchActivity extends AppActivity {

	private SearchView searchView;

	/**
	 * Each tag becomes a clickable TextView in wrapLayout.
	 */
	private String[] tags = new String[]{
			"圣墟", "飞剑问道", "永夜君王", "一念永恒", "火影", "重生", "帝霸", "系统", "无限"
	};
	private LineWrapLayout wrapLayout;
	private NonRollingListView historyList;
	private SearchHistoryItemAdapter historyItemAdapter;
	private List<String> keyWords;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search_before);
		initViews();
	}

	private void initViews() {
		searchView = new SearchView(this);
		searchView.setQueryHint("在此搜索");
		searchView.setIconifiedByDefault(true);
		// The view is iconified by default but expanded right away, so the search field is open
		// when the screen appears.
		searchView.setIconified(false);
		searchView.setFocusable(true);
		searchView.requestFocusFromTouch();
		getAppTitleBar().addMiddleView(searchView);
		getAppTitleBar().hideTitle();
		getAppTitleBar().showBackBtn();
		getAppTitleBar().addTextViewAsRightBtn(this, R.id.title_bar_btn_search_text, "搜索");
		getAppTitleBar().setOnBtnClickListener(new AppTitleBar.OnBtnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.title_bar_btn_back:
						finish();
						break;
					case R.id.title_bar_btn_search_text:
						search();
						break;
				}
			}
		});

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				search();
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
		wrapLayout = (LineWrapLayout) findViewById(R.id.tags);

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v instanceof TextView) {
					CharSequence content = ((TextView) v).getText();
					// Passing false fills the query without submitting it, so the user still has
					// to press search.
					searchView.setQuery(content, false);
				}
			}
		};

		for (int i = 0; i < tags.length; i++) {
			TextView tv = new TextView(wrapLayout.getContext());
			tv.setText(tags[i]);
			tv.setTextColor(getResources().getColor(R.color.main_color));
			tv.setTextSize(16);
			tv.setOnClickListener(clickListener);
			wrapLayout.addView(tv);
		}
		File defaultFile = new FileCache().getLocalStorageFile("search_history");
		historyList = (NonRollingListView) findViewById(R.id.list_search_history);
		historyItemAdapter = new SearchHistoryItemAdapter(this, R.layout.search_history_item);
		keyWords = new ArrayList<>();
		// The expected form is {"history":[{"keyword":...}]}. If parsing fails partway, entries
		// read before the failure stay in keyWords. A missing or malformed file leaves the list
		// empty.
		String jsonString = FileCache.readJsonFile(defaultFile);
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONArray array = jsonObject.getJSONArray("history");
			for (int i = 0; i < array.length(); i++) {
				JSONObject historyJsonObject = array.getJSONObject(i);
				keyWords.add(historyJsonObject.getString("keyword"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		historyItemAdapter.setData(keyWords);
		historyItemAdapter.setItemClickListener(new SearchHistoryItemAdapter.HistoryItemClickListener() {
			@Override
			public void onClickText(CharSequence text) {
				searchView.setQuery(text, false);
			}

			@Override
			public void onDelete(CharSequence data) {
				// The cast assumes the history adapter passes back the String stored in keyWords.
				deleteSearchHistory((String) data);
			}
		});
		historyList.setAdapter(historyItemAdapter);
	}

	private void deleteSearchHistory(String keyWord) {
		// Removes only the first equal entry, and duplicates can exist because addSearchHistroy
		// does not check for them.
		keyWords.remove(keyWord);
		saveSearchHistory();
		historyItemAdapter.notifyDataSetChanged();
	}

	private void addSearchHistroy(String keyWord) {
		// A new query goes to the front, so the newest search is listed first. Repeating a query
		// adds another copy.
		keyWords.add(0, keyWord);
		saveSearchHistory();
		historyItemAdapter.notifyDataSetChanged();
	}

	/**
	 * Serialises the entire keyWords list in its current order and writes it under the name
	 * "search_history", replacing the earlier content.
	 */
	private void saveSearchHistory() {
		JSONObject jsonObject = new JSONObject();
		JSONArray array = new JSONArray();
		try {
			for (int i = 0; i < keyWords.size(); i++) {
				JSONObject historyJsonObject = new JSONObject();
				historyJsonObject.put("keyword", keyWords.get(i));
				array.put(historyJsonObject);
			}
			jsonObject.put("history", array);
			InterfaceUtil.getInstance(getApplicationContext()).writeJsonFile(jsonObject.toString(), "search_history");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An empty query is not filtered out. The intent must carry a "bundle" extra, or putString
	 * fails on null. It must also carry a "result_activity" action string, which is used as the
	 * new intent's action.
	 */
	private void search() {
		CharSequence keyWord = searchView.getQuery();
		searchView.clearFocus();
		String className = getIntent().getStringExtra("result_activity");
		Bundle bundle = getIntent().getBundleExtra("bundle");
		bundle.putString("query_key", keyWord.toString());
		Intent intent = new Intent(className);
		intent.putExtra("bundle", bundle);
		Tips.toast(keyWord.toString());
		// History is saved before the result activity starts.
		addSearchHistroy(keyWord.toString());
		startActivity(intent);
	}
}
