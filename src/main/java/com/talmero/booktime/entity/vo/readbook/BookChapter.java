package com.talmero.booktime.entity.vo.readbook;

import com.talmero.booktime.bookdetail.bean.BookChapterBean;

/**
 * A catalog chapter as the older reader pop-ups read it: the reader's BookChapterV2 under the
 * names title and vip.
 */
public class BookChapter extends BookChapterBean.BookChapterV2 {

    public String getTitle() {
        return getChapterTitle();
    }

    /**
     * True for a paid (VIP) chapter.
     */
    public boolean getVip() {
        return getVipFlag() == 1;
    }
}
