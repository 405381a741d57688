package com.talmero.booktime.bookdetail.readbook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;

import com.github.stuxuhai.jpinyin.ChineseHelper;
import com.talmero.booktime.R;
import com.talmero.booktime.bookdetail.bean.BookChapterBean.BookChapterV2;
import com.talmero.booktime.comm.MyConfig;
import com.talmero.booktime.entity.vo.BookV3;

import java.io.BufferedReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Page engine of the reader: splits the current chapter's text into {@link TxtPage}s that fit
 * the {@link PageView}, keeps the current chapter and page, turns pages across chapter ends and
 * draws a page with its title, page number, battery, time and bookmark mark. Subclasses say where
 * the chapter list and the chapter texts come from.
 */
public abstract class PageLoader {
    /** The current chapter's text is not there yet (being fetched). */
    public static final int STATUS_LOADING = 1;
    /** The current chapter is split into pages. */
    public static final int STATUS_FINISH = 2;

    protected BookV3 bookV3;
    protected List<BookChapterV2> mChapterList = new ArrayList<>();
    protected boolean isChapterListPrepare;
    protected OnPageChangeListener mPageChangeListener;
    protected int mStatus = STATUS_LOADING;
    protected int mCurChapterPos;

    private final PageView mPageView;
    private final Context mContext;
    private final ReadSettingManager mSettings = ReadSettingManager.getInstance();

    private List<TxtPage> mPrePageList;
    private List<TxtPage> mCurPageList;
    private List<TxtPage> mNextPageList;
    private TxtPage mCurPage;
    /** Page shown before the turn in progress, and its chapter, to go back on a cancel. */
    private TxtPage mCancelPage;
    private int mCancelChapterPos;
    /**
     * Page to show when the current chapter is next split: the saved reading position, a skip
     * target, or the first/last page after turning into a chapter that was still loading.
     * -1 keeps the page already shown.
     */
    private int mOpenPage;
    private boolean isChapterOpen;
    private boolean isClose;

    private PageStyle mPageStyle;
    private TextSpace mTextSpace;
    private boolean isSimplified;
    private final boolean isNightMode;
    private int mBatteryLevel = 100;

    int mMarginWidth;
    int mMarginHeight;
    int mVisibleWidth;
    int mVisibleHeight;
    int mTextSize;
    int mTitleSize;
    /** Gap below a line inside a paragraph, below the last line of a paragraph, and the same for the title. */
    int mTextInterval;
    int mTextPara;
    int mTitleInterval;
    int mTitlePara;

    final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    final TextPaint mTitlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mTipPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mBgColor;
    private Bitmap mBgBitmap;

    public PageLoader(PageView pageView, BookV3 book) {
        mPageView = pageView;
        mContext = pageView.getContext();
        bookV3 = book;
        mPageStyle = mSettings.getPageStyle();
        mTextSpace = mSettings.getTextSpace();
        isSimplified = mSettings.getChineseSimplified();
        isNightMode = mSettings.isNightMode();
        mTextSize = mSettings.getTextSize();
        // 上次阅读的章节和页码
        int[] record = MyConfig.INSTANCE.getLastReadBookChapter(book.getId());
        mCurChapterPos = Math.max(0, record[0]);
        mOpenPage = Math.max(0, record[1]);

        mMarginWidth = dp(16);
        mMarginHeight = dp(28);
        mTitlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTipPaint.setTextSize(dp(12));
        mMarkPaint.setColor(ContextCompat.getColor(mContext, R.color.red));
        applyTextSize();
        applyStyle();
        pageView.setPageMode(mSettings.getPageMode());
    }

    /** Loads the chapter list; opens the current chapter when the list is there. */
    public abstract void refreshChapterList();

    /** Reader over the chapter's stored text, or null when there is none. */
    protected abstract BufferedReader getChapterReader(BookChapterV2 chapter) throws Exception;

    /** Whether the chapter's text is stored. */
    protected abstract boolean hasChapterData(BookChapterV2 chapter);

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mPageChangeListener = listener;
    }

    public boolean isChapterOpen() {
        return isChapterOpen;
    }

    public BookV3 getCollBook() {
        return bookV3;
    }

    public int getChapterPos() {
        return mCurChapterPos;
    }

    public int getPagePos() {
        return mCurPage == null ? 0 : mCurPage.position;
    }

    public TxtPage getCurrentPage() {
        return mCurPage;
    }

    /** Whether {@code pagePos} is the last page of the current chapter. */
    public boolean isLastPageNum(int pagePos) {
        return mCurPageList != null && pagePos == mCurPageList.size() - 1;
    }

    /** Keeps the current chapter and page as this book's reading position. */
    public void saveRecord() {
        if (isChapterListPrepare) {
            MyConfig.INSTANCE.setLastReadBookChapter(bookV3.getId(), mCurChapterPos, getPagePos());
        }
    }

    public void openChapter() {
        openChapter(true);
    }

    /**
     * Splits the current chapter again and shows it. {@code isNext} is passed to
     * {@link #parseCurChapter(boolean)}: true when the chapters around it may need fetching.
     */
    public void openChapter(boolean isNext) {
        // without the view's size it waits for prepareDisplay
        if (!isChapterListPrepare || isClose || mChapterList.isEmpty() || mVisibleWidth <= 0) {
            return;
        }
        mCurChapterPos = Math.max(0, Math.min(mCurChapterPos, mChapterList.size() - 1));
        int oldCount = mCurPageList == null ? 0 : mCurPageList.size();
        int oldPos = getPagePos();
        mPrePageList = null;
        mNextPageList = null;
        mCancelPage = null;
        if (parseCurChapter(isNext)) {
            int count = mCurPageList.size();
            int pos;
            if (mOpenPage >= 0) {
                pos = mOpenPage;
            } else if (oldCount > 0) {
                // same share of the chapter as before, e.g. after a text size change
                pos = Math.round(oldPos * (float) count / oldCount);
            } else {
                pos = 0;
            }
            mCurPage = mCurPageList.get(Math.max(0, Math.min(pos, count - 1)));
            mOpenPage = -1;
            isChapterOpen = true;
        } else {
            mCurPage = emptyPage();
        }
        chapterChanged();
        pageChanged();
        mPageView.drawCurPage();
        if (mPageChangeListener != null) {
            mPageChangeListener.onPageRealChange(mCurChapterPos, getPagePos());
        }
    }

    /** Splits the current chapter; true when its pages are ready. */
    boolean parseCurChapter(boolean isNext) {
        setCurPages(loadPageList(mCurChapterPos));
        return mCurPageList != null;
    }

    /** Makes the chapter before the current one current; true when its pages are ready. */
    boolean parsePrevChapter() {
        mCurChapterPos--;
        mNextPageList = mCurPageList;
        setCurPages(mPrePageList != null ? mPrePageList : loadPageList(mCurChapterPos));
        mPrePageList = null;
        chapterChanged();
        return mCurPageList != null;
    }

    /** Makes the chapter after the current one current; true when its pages are ready. */
    boolean parseNextChapter() {
        mCurChapterPos++;
        mPrePageList = mCurPageList;
        setCurPages(mNextPageList != null ? mNextPageList : loadPageList(mCurChapterPos));
        mNextPageList = null;
        chapterChanged();
        return mCurPageList != null;
    }

    /** Splits the next chapter ahead of time, if its text is stored. */
    public void preLoadNextChapter() {
        int next = mCurChapterPos + 1;
        if (isChapterListPrepare && !isClose && next < mChapterList.size()
                && hasChapterData(mChapterList.get(next))) {
            mNextPageList = loadPageList(next);
        }
    }

    public void skipToChapter(int pos) {
        skipToChapterPage(pos, 0);
    }

    public void skipToChapterPage(int chapterPos, int pagePos) {
        if (!isChapterListPrepare || mChapterList.isEmpty()) {
            return;
        }
        mCurChapterPos = chapterPos;
        mCurPageList = null;
        mOpenPage = Math.max(0, pagePos);
        openChapter(true);
    }

    public void skipPreChapter() {
        if (isChapterListPrepare && mCurChapterPos > 0) {
            skipToChapter(mCurChapterPos - 1);
        }
    }

    public void skipNextChapter() {
        if (!isChapterListPrepare) {
            return;
        }
        if (mCurChapterPos + 1 < mChapterList.size()) {
            skipToChapter(mCurChapterPos + 1);
        } else if (mPageChangeListener != null) {
            mPageChangeListener.onNoMorePage();
        }
    }

    /** Redraws the page, e.g. after its bookmark was added or removed. */
    public void refreshShuqian() {
        mPageView.drawCurPage();
    }

    public void updateBattery(int level) {
        mBatteryLevel = level;
        mPageView.drawCurPage();
    }

    public void updateTime() {
        mPageView.drawCurPage();
    }

    public void setPageMode(PageMode pageMode) {
        mSettings.setPageMode(pageMode);
        mPageView.setPageMode(pageMode);
    }

    public void setPageStyle(PageStyle pageStyle) {
        mPageStyle = pageStyle;
        mSettings.setPageStyle(pageStyle);
        applyStyle();
        mPageView.drawCurPage();
    }

    public void setChineseSimplifiedStyle(boolean simplified) {
        isSimplified = simplified;
        mSettings.setChineseSimplified(simplified);
        reload();
    }

    /** Text size in pixels. */
    public void setTextSize(int textSize) {
        mTextSize = textSize;
        mSettings.setTextSize(textSize);
        applyTextSize();
        reload();
    }

    public TextSpace getTextSpace() {
        return mTextSpace;
    }

    public void setTextSpace(TextSpace textSpace) {
        mTextSpace = textSpace;
        mSettings.setTextSpace(textSpace);
        applyTextSize();
        reload();
    }

    public void closeBook() {
        isClose = true;
        isChapterListPrepare = false;
        isChapterOpen = false;
        mPrePageList = null;
        mCurPageList = null;
        mNextPageList = null;
        mCurPage = null;
        mCancelPage = null;
        mBgBitmap = null;
    }

    /* ---------------- called by PageView ---------------- */

    /** The view's size, known or changed: the chapter is opened, or split again to fit it. */
    void prepareDisplay(int width, int height) {
        mVisibleWidth = width - mMarginWidth * 2;
        mVisibleHeight = height - mMarginHeight * 2;
        if (isChapterListPrepare && !isChapterOpen) {
            openChapter(true);
        } else {
            reload();
        }
    }

    /** Moves to the next page, into the next chapter at a chapter's end. False at the book's end. */
    boolean next() {
        if (!canTurn()) {
            return false;
        }
        if (mStatus == STATUS_FINISH && mCurPage.position < mCurPageList.size() - 1) {
            keepCancelPage();
            mCurPage = mCurPageList.get(mCurPage.position + 1);
        } else if (mCurChapterPos + 1 < mChapterList.size()) {
            keepCancelPage();
            if (parseNextChapter()) {
                mCurPage = mCurPageList.get(0);
                mOpenPage = -1;
            } else {
                mCurPage = emptyPage();
                mOpenPage = 0;
            }
        } else {
            if (mPageChangeListener != null) {
                mPageChangeListener.onNoMorePage();
            }
            return false;
        }
        pageChanged();
        return true;
    }

    /** Moves to the previous page, onto the previous chapter's last page at a chapter's start. */
    boolean prev() {
        if (!canTurn()) {
            return false;
        }
        if (mStatus == STATUS_FINISH && mCurPage.position > 0) {
            keepCancelPage();
            mCurPage = mCurPageList.get(mCurPage.position - 1);
        } else if (mCurChapterPos > 0) {
            keepCancelPage();
            if (parsePrevChapter()) {
                mCurPage = mCurPageList.get(mCurPageList.size() - 1);
                mOpenPage = -1;
            } else {
                mCurPage = emptyPage();
                mOpenPage = Integer.MAX_VALUE;
            }
        } else {
            return false;
        }
        pageChanged();
        return true;
    }

    /** The turn was taken back: the page (and chapter) before it comes back. */
    void pageCancel() {
        if (mCancelPage == null) {
            return;
        }
        if (mCancelChapterPos < mCurChapterPos) {
            mCurChapterPos = mCancelChapterPos;
            mNextPageList = mCurPageList;
            setCurPages(mPrePageList);
            mPrePageList = null;
            chapterChanged();
        } else if (mCancelChapterPos > mCurChapterPos) {
            mCurChapterPos = mCancelChapterPos;
            mPrePageList = mCurPageList;
            setCurPages(mNextPageList);
            mNextPageList = null;
            chapterChanged();
        }
        mCurPage = mCancelPage;
        mCancelPage = null;
        mOpenPage = -1;
        pageChanged();
    }

    /** The turn is done and its page shown. */
    void turnFinished() {
        mCancelPage = null;
        if (mPageChangeListener != null) {
            mPageChangeListener.onPageRealChange(mCurChapterPos, getPagePos());
        }
    }

    /** Draws the current page, with its background and tips, over the whole bitmap. */
    void drawPage(Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        if (mBgBitmap != null) {
            canvas.drawBitmap(mBgBitmap, null, new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
        } else {
            canvas.drawColor(mBgColor);
        }
        if (isClose) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float tipBottom = height - dp(10);
        // 顶部：章节名
        String title = mCurPage != null && mCurPage.title != null ? mCurPage.title : "";
        canvas.drawText(ellipsize(title, width - mMarginWidth * 2 - dp(20)), mMarginWidth,
                mMarginHeight - dp(10), mTipPaint);
        // 书签
        if (mCurPage != null && mCurChapterPos < mChapterList.size()
                && mChapterList.get(mCurChapterPos).isShuqian(mCurPage.position)) {
            float right = width - mMarginWidth;
            float left = right - dp(12);
            Path mark = new Path();
            mark.moveTo(left, 0);
            mark.lineTo(right, 0);
            mark.lineTo(right, dp(20));
            mark.lineTo((left + right) / 2, dp(15));
            mark.lineTo(left, dp(20));
            mark.close();
            canvas.drawPath(mark, mMarkPaint);
        }
        // 底部：电池、时间、页码
        int batteryW = dp(20);
        int batteryH = dp(10);
        float bTop = tipBottom - batteryH + dp(1);
        mTipPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(mMarginWidth, bTop, mMarginWidth + batteryW, bTop + batteryH, mTipPaint);
        mTipPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(mMarginWidth + batteryW, bTop + batteryH / 3f,
                mMarginWidth + batteryW + dp(2), bTop + batteryH * 2 / 3f, mTipPaint);
        float inner = (batteryW - dp(4)) * Math.max(0, Math.min(100, mBatteryLevel)) / 100f;
        canvas.drawRect(mMarginWidth + dp(2), bTop + dp(2), mMarginWidth + dp(2) + inner,
                bTop + batteryH - dp(2), mTipPaint);
        String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        canvas.drawText(time, mMarginWidth + batteryW + dp(8), tipBottom, mTipPaint);
        if (mStatus == STATUS_FINISH && mCurPageList != null && mCurPage != null) {
            String num = (mCurPage.position + 1) + "/" + mCurPageList.size();
            canvas.drawText(num, width - mMarginWidth - mTipPaint.measureText(num), tipBottom, mTipPaint);
        }
        // 正文
        if (mStatus != STATUS_FINISH || mCurPage == null || mCurPage.lines == null) {
            String tip = "正在拼命加载中...";
            canvas.drawText(tip, (width - mTextPaint.measureText(tip)) / 2, height / 2f, mTextPaint);
            return;
        }
        float top = mMarginHeight;
        List<String> lines = mCurPage.lines;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            boolean isTitle = i < mCurPage.titleLines;
            top += isTitle ? mTitleSize : mTextSize;
            boolean paraEnd = line.endsWith("\n");
            String text = paraEnd ? line.substring(0, line.length() - 1) : line;
            canvas.drawText(text, mMarginWidth, top, isTitle ? mTitlePaint : mTextPaint);
            if (isTitle) {
                top += i == mCurPage.titleLines - 1 ? mTitlePara : mTitleInterval;
            } else {
                top += paraEnd ? mTextPara : mTextInterval;
            }
        }
    }

    /* ---------------- splitting ---------------- */

    /** Pages of the chapter at {@code pos}, or null when its text is not there (or no view size yet). */
    private List<TxtPage> loadPageList(int pos) {
        if (mVisibleWidth <= 0 || mVisibleHeight <= 0 || pos < 0 || pos >= mChapterList.size()) {
            return null;
        }
        BookChapterV2 chapter = mChapterList.get(pos);
        if (!hasChapterData(chapter)) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = getChapterReader(chapter);
            return reader == null ? null : splitPages(chapter, reader);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Breaks the chapter title and each paragraph into lines that fit the visible width, and the
     * lines into pages that fit the visible height. The last line of a paragraph ends with "\n".
     */
    private List<TxtPage> splitPages(BookChapterV2 chapter, BufferedReader reader) throws Exception {
        List<TxtPage> pages = new ArrayList<>();
        List<String> lines = new ArrayList<>();
        String chapterTitle = convert(chapter.getChapterTitle() == null ? "" : chapter.getChapterTitle().trim());
        float rest = mVisibleHeight;
        int titleLines = 0;
        String paragraph = chapterTitle;
        boolean isTitle = paragraph.length() > 0;
        if (!isTitle) {
            paragraph = nextParagraph(reader);
        }
        while (paragraph != null) {
            TextPaint paint = isTitle ? mTitlePaint : mTextPaint;
            int size = isTitle ? mTitleSize : mTextSize;
            while (paragraph.length() > 0) {
                if (rest < size && !lines.isEmpty()) {
                    pages.add(newPage(pages.size(), chapterTitle, titleLines, lines));
                    lines = new ArrayList<>();
                    titleLines = 0;
                    rest = mVisibleHeight;
                }
                int count = Math.max(1, paint.breakText(paragraph, true, mVisibleWidth, null));
                lines.add(paragraph.substring(0, count));
                paragraph = paragraph.substring(count);
                if (isTitle) {
                    titleLines++;
                    rest -= size + mTitleInterval;
                } else {
                    rest -= size + mTextInterval;
                }
            }
            if (isTitle) {
                rest += mTitleInterval - mTitlePara;
                isTitle = false;
            } else {
                lines.set(lines.size() - 1, lines.get(lines.size() - 1) + "\n");
                rest += mTextInterval - mTextPara;
            }
            paragraph = nextParagraph(reader);
        }
        if (!lines.isEmpty() || pages.isEmpty()) {
            pages.add(newPage(pages.size(), chapterTitle, titleLines, lines));
        }
        return pages;
    }

    /** Next non-blank paragraph, trimmed, indented and converted; null at the end. */
    private String nextParagraph(BufferedReader reader) throws Exception {
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.replaceAll("^[\\s\u3000]+|[\\s\u3000]+$", "");
            if (line.length() > 0) {
                return "\u3000\u3000" + convert(line);
            }
        }
        return null;
    }

    private static TxtPage newPage(int position, String title, int titleLines, List<String> lines) {
        TxtPage page = new TxtPage();
        page.position = position;
        page.title = title;
        page.titleLines = titleLines;
        page.lines = lines;
        return page;
    }

    /** Stand-in page of a chapter whose text is not there yet. */
    private TxtPage emptyPage() {
        String title = mCurChapterPos < mChapterList.size()
                ? mChapterList.get(mCurChapterPos).getChapterTitle() : null;
        return newPage(0, title == null ? null : convert(title), 0, new ArrayList<String>());
    }

    /** Simplified to traditional characters when the traditional choice is on. */
    private String convert(String text) {
        if (isSimplified) {
            return text;
        }
        return ChineseHelper.convertToTraditionalChinese(text);
    }

    /* ---------------- helpers ---------------- */

    private boolean canTurn() {
        return isChapterListPrepare && !isClose && mCurPage != null && !mChapterList.isEmpty();
    }

    private void keepCancelPage() {
        mCancelPage = mCurPage;
        mCancelChapterPos = mCurChapterPos;
    }

    private void setCurPages(List<TxtPage> pages) {
        mCurPageList = pages;
        mStatus = pages == null ? STATUS_LOADING : STATUS_FINISH;
    }

    private void reload() {
        if (isChapterListPrepare && !mChapterList.isEmpty()) {
            openChapter(false);
        } else {
            mPageView.drawCurPage();
        }
    }

    private void chapterChanged() {
        if (mPageChangeListener != null) {
            mPageChangeListener.onChapterChange(mCurChapterPos);
            mPageChangeListener.onPageCountChange(mCurPageList == null ? 0 : mCurPageList.size());
        }
    }

    private void pageChanged() {
        if (mPageChangeListener != null) {
            mPageChangeListener.onPageChange(getPagePos());
        }
    }

    private void applyTextSize() {
        mTitleSize = mTextSize * 5 / 4;
        mTextInterval = (int) (mTextSize * mTextSpace.getLineSpace());
        mTextPara = (int) (mTextSize * (mTextSpace.getParagraphSpace() - 1));
        mTitleInterval = mTextInterval;
        mTitlePara = mTextSize;
        mTextPaint.setTextSize(mTextSize);
        mTitlePaint.setTextSize(mTitleSize);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mTextPaint.setLetterSpacing(mTextSpace.getTextSpace());
            mTitlePaint.setLetterSpacing(mTextSpace.getTextSpace());
        }
    }

    private void applyStyle() {
        PageStyle style = isNightMode ? PageStyle.NIGHT : mPageStyle;
        int textColor = ContextCompat.getColor(mContext, style.getFontColor());
        mBgColor = ContextCompat.getColor(mContext, style.getBgColor());
        mTextPaint.setColor(textColor);
        mTitlePaint.setColor(textColor);
        mTipPaint.setColor(textColor);
        mTipPaint.setAlpha(160);
        mBgBitmap = style == PageStyle.BG_1
                ? BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.fangzhen) : null;
    }

    private String ellipsize(String text, int width) {
        if (mTipPaint.measureText(text) <= width) {
            return text;
        }
        int count = mTipPaint.breakText(text, true, width - mTipPaint.measureText("…"), null);
        return text.substring(0, count) + "…";
    }

    private int dp(int dp) {
        return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** What the reader hears of the loader. */
    public interface OnPageChangeListener {
        /** The current chapter changed. */
        void onChapterChange(int pos);

        /** These chapters' texts are wanted. */
        void requestChapters(List<BookChapterV2> requestChapters);

        /** The chapter list is ready. */
        void onCategoryFinish(List<BookChapterV2> chapters);

        /** The current chapter has this many pages (0 while loading). */
        void onPageCountChange(int count);

        /** The current page changed, a turn may still be running. */
        void onPageChange(int pos);

        /** There is no page after the last one. */
        void onNoMorePage();

        /** This chapter and page are now shown. */
        void onPageRealChange(int chapterPos, int pagePos);
    }
}
