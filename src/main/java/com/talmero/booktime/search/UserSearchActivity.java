/*
 * Reuses the global search screen for users, with a before-search page at position 0 and user
 * results at position 1. A non-empty "key" extra fills the search box, opens position 1 and runs
 * that search at once.
 */
package com.talmero.booktime.search;

/**
 * 用户搜索
 */
public class UserSearchActivity extends GlobalSearchActivity {

    private String key;

    @Override
    protected void initFragment() {
        addFramgnet(new NormalSearchBeforeFragment());
        addFramgnet(new UserSearchAfterFragment());
    }

    @Override
    protected void processIntent() {
        super.processIntent();
        key = getIntent().getStringExtra("key");
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        searchView.getEditText().setHint("搜索用户");
    }

    @Override
    protected void selectDefaultFragment() {
        if (key != null && key.length() != 0) {
            searchView.getEditText().setText(key);
            setTabSelection(1);
            // Posting queues the search on the UI thread, so it runs after the tab switch has been
            // handled.
            searchView.post(new Runnable() {
                @Override
                public void run() {
                    ISearchPage fragment = (ISearchPage) fragmentList.get(1);
                    fragment.onSearch(getQueryKey());
                }
            });
        } else {
            super.selectDefaultFragment();
        }
    }
}
