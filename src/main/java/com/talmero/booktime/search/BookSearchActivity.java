/*
 * Specialises GlobalSearchActivity for books, with before- and after-search fragments and a
 * de-duplicated search history stored in "search_history". When the intent carries a "bundle"
 * extra, a search hands the query to AddBookIntoShuDanActivity inside that bundle and closes this
 * screen. Otherwise the search goes to the superclass. A non-empty "key" extra fills in the query
 * and runs it on the last fragment in fragmentList.
 */
package com.talmero.booktime.search;

import android.content.Intent;
import android.os.Bundle;

import com.talmero.booktime.comm.localfile.FileCache;
import com.talmero.booktime.comm.localfile.LocalFileUtil;
import com.talmero.booktime.shudan.AddBookIntoShuDanActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookSearchActivity extends GlobalSearchActivity {
    private List<String> historyData;
    private Bundle bundle;
    private String key;
    private String resultActivity;

    @Override
    protected void initFragment() {
        // The list must exist before loadHistory, which clears and refills it.
        historyData = new ArrayList<>();
        loadHistory();
        searchBeforeFragment = new BookSearchBeforeFragment();
        searchAfterFragment = new BookSearchAfterFragment();
        addFramgnet(searchBeforeFragment);
        addFramgnet(searchAfterFragment);
        // initFragment only sees bundle if processIntent has already run. A non-null bundle turns
        // off the type search in the before-search fragment.
        if (bundle != null) {
            searchBeforeFragment.showTypeSearch(false);
        }
    }

    @Override
    protected void processIntent() {
        super.processIntent();
        key = getIntent().getStringExtra("key");
        resultActivity = getIntent().getStringExtra("result_activity");
        bundle = getIntent().getBundleExtra("bundle");
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        searchView.getEditText().setHint("搜索书籍");
    }

    BookSearchBeforeFragment searchBeforeFragment;
    BookSearchAfterFragment searchAfterFragment;
    TypeSearchFragment typeSearchFragment;

    public void showTypeSearchFragment(boolean man, int type) {
        // The fragment is created once. Later calls reuse it and pass the new arguments through
        // show.
        if (typeSearchFragment == null) {
            typeSearchFragment = TypeSearchFragment.newInstance(man, type);
        } else {
            typeSearchFragment.show(man, type);
        }
        setTabSelection(typeSearchFragment);
    }

    @Override
    protected void selectDefaultFragment() {
        // A null or empty key falls back to the default tab. Otherwise the text is filled in and
        // the last fragment in fragmentList is selected.
        if (key == null|| key.length()==0) {
            super.selectDefaultFragment();
        } else {
            searchView.getEditText().setText(key);
            setTabSelection(fragmentList.size() - 1);
            // post defers the search to a later pass of the UI thread's message queue, after this
            // method and the tab switch return. That fragment must implement ISearchPage, or the
            // cast throws.
            searchView.post(new Runnable() {
                @Override
                public void run() {
                    ISearchPage fragment = (ISearchPage) fragmentList.get(fragmentList.size() - 1);
                    fragment.onSearch(getQueryKey());
                }
            });
        }
    }

    @Override
    public void onSearch() {
        String key = getQueryKey();
        // A query that is null or only whitespace is ignored and not added to history.
        if (key == null || key.trim().length() == 0) {
            return;
        }
        if (bundle != null) {
            hideKeyBoard();
            bundle.putString("query_key", key);
            Intent intent = new Intent(getActivityContext(), AddBookIntoShuDanActivity.class);
            intent.putExtra("bundle", bundle);
            // With this flag, a result the new activity sets goes to whoever started this screen,
            // which finish() then closes.
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
            finish();
        } else {
            super.onSearch();
        }
        // This runs after finish() as well, since finish does not end the method. The key is
        // stored untrimmed.
        addHistory(key);
    }

    protected boolean removeHistory(String keyWord) {
        // Removes the first equal entry and rewrites the file only when something was removed.
        boolean re = historyData.remove(keyWord);
        if (re) {
            saveHistory();
        }
        return re;
    }

    protected void addHistory(String keyWord) {
        // A keyword already present is not added again. A new one is appended at the end, so the
        // oldest search comes first.
        if (!historyData.contains(keyWord)) {
            historyData.add(keyWord);
            saveHistory();
        }
    }

    /**
     * Returns the live list itself, so callers see later changes. Edits made through it are not
     * saved until a save call runs.
     */
    public List<String> getHistoryData() {
        return historyData;
    }

    protected void loadHistory() {
        File defaultFile = new FileCache().getLocalStorageFile("search_history");
        String jsonString = FileCache.readJsonFile(defaultFile);
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray array = jsonObject.getJSONArray("history");
            // The clear happens only after the "history" array parses. A missing or malformed file
            // therefore leaves historyData as it was, and a failure partway keeps the entries
            // already added.
            historyData.clear();
            for (int i = 0; i < array.length(); i++) {
                JSONObject historyJsonObject = array.getJSONObject(i);
                historyData.add(historyJsonObject.getString("keyword"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the whole list through LocalFileUtil under "search_history", in the same
     * {"history":[{"keyword":...}]} form that loadHistory reads. Errors are only printed.
     */
    protected void saveHistory() {
        JSONObject jsonObject = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < historyData.size(); i++) {
                JSONObject historyJsonObject = new JSONObject();
                historyJsonObject.put("keyword", historyData.get(i));
                array.put(historyJsonObject);
            }
            jsonObject.put("history", array);
            LocalFileUtil.INSTANCE.writeFile("search_history", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
