/*
 * Lets the search activity hand a keyword to its results fragment.
 */
package com.talmero.booktime.search;

// 搜索页面的简单调用接口
public interface ISearchPage {

    /**
     * 按关键字搜索。
     */
    void onSearch(String key);

    byte getSearchType();
}
