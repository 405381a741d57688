package com.talmero.booktime.bookdetail.readbook;

import java.util.List;

//一页
public class TxtPage {
    /**
     * Plain data holder; its fields are package-private and are set and read only within this
     * package.
     */
    int position;
    int titleLines;//标题占多少行
    String title;//标题
    List<String> lines;//行内容
}
