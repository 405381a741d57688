/*
 * Page loader that takes its chapter list from the BookV3 it already holds and reads chapter text
 * from local storage through SQLUtil. After the superclass parses a chapter, the overrides ask
 * mPageChangeListener to fetch a window of chapters around the current position, so nearby
 * chapters are requested before the reader turns to them. Chapters that needSubscribe() read their
 * text from the stored record's ext2 field and others from its content field, and hasChapterData
 * checks the same choice.
 */
package com.talmero.booktime.bookdetail.readbook;

import com.talmero.booktime.bookdetail.bean.BookChapterBean;
import com.talmero.booktime.comm.methods.SQLUtil;
import com.talmero.booktime.entity.po.ReadBook;
import com.talmero.booktime.entity.vo.BookV3;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 网络页面加载器
 */
public class NetPageLoader extends PageLoader {
    private static final String TAG = "PageFactory";

    public NetPageLoader(PageView pageView, BookV3 bookMixAToc) {
        super(pageView, bookMixAToc);
    }

    /**
     * Sets bid and position index on each bean in place and returns a new list holding the same
     * bean objects, so each chapter's index matches its position in mChapterList.
     */
    private List<BookChapterBean.BookChapterV2> convertTxtChapter(List<BookChapterBean.BookChapterV2> bookChapters, BookV3 book) {
        List<BookChapterBean.BookChapterV2> txtChapters = new ArrayList<>(bookChapters.size());
        for (int i = 0; i < bookChapters.size(); i++) {
            BookChapterBean.BookChapterV2 bean = bookChapters.get(i);
            bean.setBid(book.getBid());
            bean.setChapterIndex(i);
            txtChapters.add(bean);
        }
        return txtChapters;
    }

    @Override
    public void refreshChapterList() {
        // Does nothing while the book has no chapter list. The listener receives the list before
        // openChapter runs.
        if (bookV3.getList() != null) {
            mChapterList = convertTxtChapter(bookV3.getList(), bookV3);
            isChapterListPrepare = true;
            // 目录加载完成的时候，首先回调
            if (mPageChangeListener != null) {
                mPageChangeListener.onCategoryFinish(mChapterList);
            }
            // 如果章节未打开
            if (!isChapterOpen()) {
                openChapter();
            }
        }
    }

    @Override
    protected BufferedReader getChapterReader(BookChapterBean.BookChapterV2 chapter) throws Exception {
        ReadBook readBook = SQLUtil.getReadBookContent(chapter.getBid(), chapter.getCid());
        String content = "";
        InputStream is;
        InputStreamReader isr;
        // With no stored record this returns null rather than throwing.
        if(readBook == null){
            return null;
        }else {
            if(chapter.needSubscribe()){
                content = readBook.getExt2();
            }else{
                content = readBook.getContent();
            }
            // getBytes and InputStreamReader both use the platform default charset, so the text is
            // decoded the same way it was encoded.
            byte[] by = content.getBytes();
            is = new ByteArrayInputStream(by);
            isr = new InputStreamReader(is);
        }
        return new BufferedReader(isr);
    }

    @Override
    protected boolean hasChapterData(BookChapterBean.BookChapterV2 chapter) {
        boolean res = false;
        // Any lookup error is printed and treated as missing data.
        try {
            res = SQLUtil.getReadBookContentExist(chapter.getBid(),chapter.getCid(), chapter.needSubscribe());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    boolean parsePrevChapter() {
        // The superclass parses first. When mStatus is 2, chapters cur-2 through cur are
        // requested; when it is 1, the window around the current chapter is requested.
        boolean isRight = super.parsePrevChapter();

        // 加载前一页
        if (mStatus == 2) loadPrevChapter();
            // 预加载当前章节附近的章节
        else if (mStatus == 1) loadCurrentChapter();

        return isRight;
    }

    @Override
    boolean parseCurChapter(boolean isNext) {

        boolean isRight = super.parseCurChapter(isNext);

        // Only a forward move requests chapters here.
        if(isNext){
            loadCurrentChapter();
        }
        return isRight;
    }

    @Override
    boolean parseNextChapter() {
        // When mStatus is 2, the chapters after the current one are requested; when it is 1, the
        // window around the current chapter is requested.
        boolean isRight = super.parseNextChapter();

        // 加载下一页
        if (mStatus == 2) loadNextChapter();
            // 预加载当前章节附近的章节
        else if (mStatus == 1) loadCurrentChapter();

        return isRight;
    }

    private void loadPrevChapter() {
        if (mPageChangeListener != null) {
            // Requests cur-2 through cur inclusive. At position 1, begin becomes -1 and is clamped
            // to 0, so chapters 0 and 1 are requested.
            int end = mCurChapterPos;
            int begin = end - 2;

            if (begin < 0) begin = 0;

            requestChapters(begin, end);
        }
    }

    private void loadCurrentChapter() {
        if (mPageChangeListener != null) {
            // Requests from one chapter before to ten after the current one, clamped to the list.
            // At position 5 of 8 chapters, end becomes 15 and then 7, and begin becomes 4, so
            // chapters 4 to 7 are requested. At position 0, begin stays 0.
            int begin = mCurChapterPos;
            int end = mCurChapterPos;

            // 向后多加载十章
            if (end < mChapterList.size()) {
                end += 10;
                if (end >= mChapterList.size()) end = mChapterList.size() - 1;
            }

            // 同时加载前一章
            if (begin != 0 && --begin < 0) begin = 0;

            requestChapters(begin, end);
        }
    }

    private void loadNextChapter() {
        if (mPageChangeListener != null) {

            // 提示加载下一章
            int begin = mCurChapterPos + 1;
            // Position 3 of 20 chapters gives chapters 4 to 14. When the current chapter is the
            // last one, begin equals the size and nothing is requested.
            int end = begin + 10;

            if (begin >= mChapterList.size()) return;

            if (end > mChapterList.size()) end = mChapterList.size() - 1;

            requestChapters(begin, end);
        }
    }

    /**
     * Both bounds are inclusive and are clamped again here. An empty mChapterList gives end -1, an
     * empty selection and no callback. Callers must ensure mPageChangeListener is non-null.
     */
    private void requestChapters(int start, int end) {
        if (start < 0) start = 0;
        if (end >= mChapterList.size()) end = mChapterList.size() - 1;

        List<BookChapterBean.BookChapterV2> chapters = new ArrayList<>();
        for (int i = start; i <= end; i++) {
            BookChapterBean.BookChapterV2 txtChapter = mChapterList.get(i);
            chapters.add(txtChapter);
        }
        if(!chapters.isEmpty()){
            // 调用接口进行加载数据
            mPageChangeListener.requestChapters(chapters);
        }
    }

    @Override
    public void saveRecord() {
        super.saveRecord();
    }
}
