/*
 * Chat room search screen: it registers a pre-search page at index 0 and the chat room result page
 * at index 1. When it is opened with a non-empty "key" extra, it puts that key in the search box,
 * switches to the result page and runs the search.
 */
package com.talmero.booktime.search;

public class ChatRoomSearchActivity extends GlobalSearchActivity {

    private String key;

    @Override
    protected void initFragment() {
        addFramgnet(new NormalSearchBeforeFragment());
        addFramgnet(new ChatRoomSearchAfterFragment());
    }

    @Override
    protected void processIntent() {
        super.processIntent();
        key = getIntent().getStringExtra("key");
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        searchView.getEditText().setHint("搜索聊天室");
    }

    @Override
    protected void selectDefaultFragment() {
        if (key == null || key.length() == 0) {
            super.selectDefaultFragment();
            return;
        }
        searchView.getEditText().setText(key);
        setTabSelection(1);
        // Posting delays the search until after the tab switch has been handled, and the search
        // uses whatever text the box holds by then.
        searchView.post(new Runnable() {
            @Override
            public void run() {
                ISearchPage fragment = (ISearchPage) fragmentList.get(1);
                fragment.onSearch(getQueryKey());
            }
        });
    }

}
