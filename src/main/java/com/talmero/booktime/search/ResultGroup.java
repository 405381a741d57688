/*
 * Holds one titled category of search results, shown as a single list row.
 */
package com.talmero.booktime.search;

import java.util.ArrayList;
import java.util.List;

//每一个小组
public class ResultGroup {
    /**
     * The header text the adapter sets on the group view.
     */
    String title;
    /**
     * The cap passed to setMaxItemCount. onSearchBack still adds every item.
     */
    int maxItemCount;
    boolean horizontal = true;
    /**
     * Holds mixed item types. The adapter picks row layouts from the first item's class.
     */
    List<Object> itemList = new ArrayList<>();
}
