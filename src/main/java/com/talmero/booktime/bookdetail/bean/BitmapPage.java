/*
 * Holds one rendered page bitmap with its chapter position, the chapter's page count and its page
 * number.
 */
package com.talmero.booktime.bookdetail.bean;

import android.graphics.Bitmap;

public class BitmapPage {
    public Bitmap bitmap;
    //章节
    public int chapterPos;
    //该章的总页数
    public int totalPageNum;
    //页码
    public int pageNum;
    boolean subscribed;

}
