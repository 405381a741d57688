/*
 * Runs a two-panel search screen whose panels are stacked in one content frame: a pre-search panel
 * and a results panel. Only one panel is shown at a time. onCreate builds the fragment list, then
 * the title-bar search box, then selects index 0. onSearch checks the keyword, passes it to the
 * last fragment in fragmentList as an ISearchPage, and then shows that fragment. Clearing the box
 * switches back to index 0. setTabSelection is the single switching path: it hides every listed
 * fragment and then shows one in the same transaction.
 */
package com.talmero.booktime.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.comm.AppTitleBar;
import com.talmero.booktime.comm.Tips;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 搜索页面
 */
public class GlobalSearchActivity extends AppActivity {

    /**
     * Search type codes. TYPE_ALL is what GlobalSearchAfterFragment.getSearchType returns, and it
     * is sent as the request's "type" field.
     */
    public static final byte TYPE_ALL = 0;//全部
    public static final byte TYPE_BOOK = 1;
    public static final byte TYPE_CHATROOM = 2;
    public static final byte TYPE_USER = 3;

    /**
     * Order matters: index 0 is the panel shown by default and when the text is cleared, and the
     * last index is the fragment onSearch casts to ISearchPage.
     */
    protected List<Fragment> fragmentList;//管理一级Fragment
    private FrameLayout contentLayout; //fragment显示区域

    GlobalSearchBeforeFragment searchBeforeFragment;
    GlobalSearchAfterFragment searchAfterFragment;

    protected SearchView searchView;    //搜索框

    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_search);

        processIntent();
        // 获取Fragment
        fragmentManager = getSupportFragmentManager();
        // The list must exist before initFragment runs, because addFramgnet appends to it.
        fragmentList = new ArrayList<>();

        initView();
        initFragment();
        // initTitleBar runs after initFragment and creates searchView, so searchView is null until
        // this line.
        initTitleBar();
        //设置默认选中
        selectDefaultFragment();
    }

    /***********************
     * 供子类实现。
     */
    protected void processIntent() {
    }

    /***********************
     * 选中默认的Fragment。
     */
    protected void selectDefaultFragment() {
        // Index 0 is searchBeforeFragment, because initFragment adds it first.
        setTabSelection(0);
    }

    /***********************
     * 初始化控件。<br>
     * 获取控件的实例。
     */
    private void initView() {
        contentLayout = (FrameLayout) findViewById(R.id.content);
    }

    /********
     * 初始化Fragment
     */
    protected void initFragment() {
        searchBeforeFragment = new GlobalSearchBeforeFragment();
        // The field is declared as GlobalSearchAfterFragment but holds a BookSearchAfterFragment.
        // Being added last, this is the fragment that receives onSearch, so it must implement
        // ISearchPage for the cast there.
        searchAfterFragment = new BookSearchAfterFragment();

        addFramgnet(searchBeforeFragment);
        addFramgnet(searchAfterFragment);
    }

    protected void initEditText() {
        // 添加文本改变监听器，文本为空时切回搜索前页面
        searchView.addTextChangeListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only fully empty text switches back. Whitespace-only text leaves the current
                // panel visible.
                if (s == null || s.length() == 0) {
                    setTabSelection(0);
                }
            }
        });
        // 添加editorAction监听器,通过是否是搜索事件，执行搜索操作。
        searchView.addOnSearchListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //按下了搜索按钮
                    onSearch();
                }
                // Returning false leaves the action unconsumed, so the default editor-action
                // handling still runs after onSearch.
                return false;
            }
        });
    }

    /**
     * 把fragment添加到Activity去
     */
    protected void addFramgnet(Fragment fragment) {
        // Each fragment is added in its own committed transaction. onClearSelection is called
        // first so subclasses can reset tab state.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        onClearSelection();
        addFragment(transaction, fragment);
        transaction.commit();
    }

    /**
     * 把fragment添加到集合
     * 如果集合长度大于1，就放在次序1;否则按序添加
     */
    private void addFragment(FragmentTransaction transaction, Fragment fragment) {
        transaction.add(R.id.content, fragment);
        // With two or more entries, new fragments go to index 1, so the first and last entries
        // keep their places. For example, [A, B] plus C gives [A, C, B], and B stays the onSearch
        // target.
        if (fragmentList.size() >= 2)
            fragmentList.add(1, fragment);
        else
            fragmentList.add(fragment);
    }

    /**
     * 显示所选的Fragment
     */
    protected void setTabSelection(Fragment fragment) {
        // Hides every listed fragment and shows the given one, adding it first if it is not yet
        // listed. All of this happens in one transaction.
        onClearSelection();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // 先隐藏所有
        hideFragments(transaction);

        // 显示选中
        if (fragmentList.contains(fragment)) {
            transaction.show(fragment);
        } else {
            addFragment(transaction, fragment);
        }

        // indexOf runs after any addFragment call, so a newly added fragment reports its real
        // position rather than -1.
        onFragmentSelect(fragmentList.indexOf(fragment), fragment, transaction);
        transaction.commit();
    }

    /**
     * 显示所选的Fragment
     */
    protected void setTabSelection(int index) {
        // Throws IndexOutOfBoundsException if index is outside fragmentList.
        setTabSelection(fragmentList.get(index));
    }

    /**
     * 在这里显示tab的选中状态
     */
    protected void onFragmentSelect(int index, Fragment fragment, FragmentTransaction transaction) {
    }

    /**
     * 隐藏所有的Fragment
     */
    protected void hideFragments(FragmentTransaction transaction) {
        for (Fragment fragment : fragmentList) {
            // The target fragment is hidden here too. The show call queued later in the same
            // transaction leaves it visible.
            transaction.hide(fragment);
        }
    }

    /**
     * 清除掉所有的选中状态。
     */
    protected void onClearSelection() {
    }

    /*******
     * 初始化标题栏（AppTitleBar）
     */
    protected void initTitleBar() {
        AppTitleBar titleBar = getAppTitleBar();
        titleBar.showBackBtn();
        titleBar.setTitle("");

        // The search icon uses the id title_bar_btn_search, so tapping it runs onSearch through
        // the click listener below.
        ImageView find = new ImageView(this);
        find.setImageResource(R.mipmap.icon_search);
        titleBar.addRightBtn(R.id.title_bar_btn_search, find);

        searchView = new SearchView(this);
        searchView.setIconVisibility(View.GONE);
        // Needs searchView assigned on the line above, because initEditText registers listeners on
        // it.
        initEditText();

        titleBar.addMiddleView(searchView);

        titleBar.setOnBtnClickListener(new AppTitleBar.OnBtnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.title_bar_btn_back:
                        GlobalSearchActivity.this.finish();
                        break;
                    case R.id.title_bar_btn_search:
                        onSearch();
                        break;
                }
            }
        });
    }

    /***
     * 搜索方法，统一处理搜索功能
     */
    public void onSearch() {
        String key = getQueryKey();
        // A null, empty or blank key returns with no message.
        if (key == null || key.trim().length() == 0) {
            return;
        }
        // 防止输入特殊字符
        Pattern p = Pattern.compile("^[A-Za-z0-9\\u4e00-\\u9fa5]+$"); // 正则表达式
        Matcher m = p.matcher(key);
        if (!m.matches()) {
            Tips.toast("搜索关键字不正确");
            return;
        }

        // 隐藏键盘
        hideKeyBoard();

        // 搜索内容，切换到搜索后页面
        ISearchPage fragment = (ISearchPage) fragmentList.get(fragmentList.size() - 1);
        fragment.onSearch(key);
        setTabSelection(fragmentList.size() - 1);
    }

    protected void onSaveHistory() {
    }


    /***********************
     * 获取输入搜索关键字。
     */
    public String getQueryKey() {
        // Returns the raw text, untrimmed. onSearch does its own blank check.
        return searchView.getText().toString();
    }

    /***********************
     * 设置搜索关键字。
     */
    public void setQueryKey(String key) {
        searchView.getEditText().setText(key);
        // Places the cursor at the end of the new text. key must not be null, because length() is
        // called on it.
        searchView.getEditText().setSelection(key.length());
    }

    /***********************
     * 隐藏键盘。
     */
    protected void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard with no extra conditions, using the search box's window token.
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        // Empties and drops the fragment list before the superclass teardown.
        fragmentList.clear();
        fragmentList = null;
        super.onDestroy();
    }
}
