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
        if (!isChapterListPrepare || isClose || mChapterList.isEmpty()) {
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

    /** The view's size, known or changed: the chapter is split again to fit it. */
    void prepareDisplay(int width, int height) {
        mVisibleWidth = width - mMarginWidth * 2;
        mVisibleHeight = height - mMarginHeight * 2;
        reload();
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
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int index = SIMPLIFIED.indexOf(c);
            sb.append(index < 0 ? c : TRADITIONAL.charAt(index));
        }
        return sb.toString();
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

    /* 简繁对照（常用字） */
    private static final String SIMPLIFIED =
            "们这个来时为说国过对还会没样发经头问见长开关现进动话里后间两学东车门马鸟鱼龙风飞气电书听让认识请谁读写记论语讲设许证谈该" +
            "调谢讯议计订诉试诗诚误课谋谜谓爱罢备贝笔边变宾补参仓产尘称惩迟齿冲虫丑处础传创从丛达带担单当党导灯邓敌递点淀钓顶冻独断队" +
            "吨夺恶儿尔坟奋粪凤妇复盖干赶巩沟构购顾观广归龟柜汉号轰壶沪护划怀坏欢环获击鸡积极际继价艰歼茧拣舰浆桨奖酱胶阶洁仅惊竞旧剧" +
            "据惧垦恳夸块亏腊蜡兰拦栏烂垒类礼隶帘联怜炼练粮疗辽猎临邻岭庐芦炉陆驴乱么梦庙灭亩恼脑拟酿盘苹凭扑仆启签牵纤窍窃寝庆琼权劝" +
            "确扰热洒伞丧扫涩晒伤声胜湿实适势兽术树帅苏虽随态坛叹体铁厅图团袜网卫稳务雾牺习戏虾吓显宪县响协胁兴悬选压盐阳养痒钥药爷叶" +
            "医亿忆应拥忧优邮誉渊园远愿跃运酝杂枣灶斋战赵钟肿种众昼烛筑庄桩妆装壮状浊总钻觉视亲规览财货质贵费资赏赛赢负贡责贤败账贩贪" +
            "贫贯贴贸贺赐赔赖钱银针钉锁错镜钢锅铜锋链销键铺镇红绿线细给结统级纪约纸终组织绝续绍绘维缘编缓绪纷纳纯绳绕绑绵缩综绩紧讨训" +
            "访评词译诊详谊谎谣谦谨谱询谅诸闪闭闲闹闻阅阔闯阁闷驾驶驻驱验骑骗骄骂骚驰骤项顺须顿颁预领颇频题颜额颗颈饭饮饱饿饼馆饶饰饥" +
            "饲轮软转轻较载辆辈输辑轨辅辉辖鸣鸭鹅鹰劳荣营举与无万于云乐乔乡买卖亚严丽义乌争仪伟伦伪侠侣侦侧侨俭债倾偿储冈册军农冯决况" +
            "净凉减凑凯刘则刚删剂剑办励劲勋区华卢厂历厌厕厢厦厨双叙叠吗吴员呜哑唤喷围圆圣场坚坝坠垄报执扩扬抚抛抢拢择挡挤挥损换捡掷揽" +
            "携摄摆摇撑数旷晋晓晕暂机杀条杨枪标栋档桥检楼横欧岁毕毙汇汤泪泽浅济浑浓涌润涨渐渔温湾满滚滥潜灵灾烟烦烧焕犹狮狭猪猫献画畅" +
            "疯瘾皱盏盗着睁矿码砖硕碍祸离穷竖笼简纱纲纵纹络缝罗罚职聪肃肠肤胀胆脉脚脸腾艺节苍茎荐莲萝蓝虑虚蚁蛮衬贱贷赚赞赠趋践踪辞辩" +
            "迁迈违连逻遗郑释鉴钦铃铅锡锦锻阴阵陈险隐难韦韩飘鲜麦齐龄专业丝俩妈婴孙宁宝宠审宽寻寿将尝层属岂岛峡币师帐帮并库废异弃张弯" +
            "弹录彻径恋惨惯愤懒挣捞搂斩杰残测涛滨滩灿烫狱监矫纠缴荡莱萧袭几尽厉逊轿";
    private static final String TRADITIONAL =
            "們這個來時為說國過對還會沒樣發經頭問見長開關現進動話裡後間兩學東車門馬鳥魚龍風飛氣電書聽讓認識請誰讀寫記論語講設許證談該" +
            "調謝訊議計訂訴試詩誠誤課謀謎謂愛罷備貝筆邊變賓補參倉產塵稱懲遲齒衝蟲醜處礎傳創從叢達帶擔單當黨導燈鄧敵遞點澱釣頂凍獨斷隊" +
            "噸奪惡兒爾墳奮糞鳳婦復蓋幹趕鞏溝構購顧觀廣歸龜櫃漢號轟壺滬護劃懷壞歡環獲擊雞積極際繼價艱殲繭揀艦漿槳獎醬膠階潔僅驚競舊劇" +
            "據懼墾懇誇塊虧臘蠟蘭攔欄爛壘類禮隸簾聯憐煉練糧療遼獵臨鄰嶺廬蘆爐陸驢亂麼夢廟滅畝惱腦擬釀盤蘋憑撲僕啟簽牽纖竅竊寢慶瓊權勸" +
            "確擾熱灑傘喪掃澀曬傷聲勝濕實適勢獸術樹帥蘇雖隨態壇嘆體鐵廳圖團襪網衛穩務霧犧習戲蝦嚇顯憲縣響協脅興懸選壓鹽陽養癢鑰藥爺葉" +
            "醫億憶應擁憂優郵譽淵園遠願躍運醞雜棗竈齋戰趙鐘腫種眾晝燭築莊樁妝裝壯狀濁總鑽覺視親規覽財貨質貴費資賞賽贏負貢責賢敗賬販貪" +
            "貧貫貼貿賀賜賠賴錢銀針釘鎖錯鏡鋼鍋銅鋒鏈銷鍵鋪鎮紅綠線細給結統級紀約紙終組織絕續紹繪維緣編緩緒紛納純繩繞綁綿縮綜績緊討訓" +
            "訪評詞譯診詳誼謊謠謙謹譜詢諒諸閃閉閒鬧聞閱闊闖閣悶駕駛駐驅驗騎騙驕罵騷馳驟項順須頓頒預領頗頻題顏額顆頸飯飲飽餓餅館饒飾飢" +
            "飼輪軟轉輕較載輛輩輸輯軌輔輝轄鳴鴨鵝鷹勞榮營舉與無萬於雲樂喬鄉買賣亞嚴麗義烏爭儀偉倫偽俠侶偵側僑儉債傾償儲岡冊軍農馮決況" +
            "淨涼減湊凱劉則剛刪劑劍辦勵勁勳區華盧廠歷厭廁廂廈廚雙敘疊嗎吳員嗚啞喚噴圍圓聖場堅壩墜壟報執擴揚撫拋搶攏擇擋擠揮損換撿擲攬" +
            "攜攝擺搖撐數曠晉曉暈暫機殺條楊槍標棟檔橋檢樓橫歐歲畢斃匯湯淚澤淺濟渾濃湧潤漲漸漁溫灣滿滾濫潛靈災煙煩燒煥猶獅狹豬貓獻畫暢" +
            "瘋癮皺盞盜著睜礦碼磚碩礙禍離窮豎籠簡紗綱縱紋絡縫羅罰職聰肅腸膚脹膽脈腳臉騰藝節蒼莖薦蓮蘿藍慮虛蟻蠻襯賤貸賺贊贈趨踐蹤辭辯" +
            "遷邁違連邏遺鄭釋鑒欽鈴鉛錫錦鍛陰陣陳險隱難韋韓飄鮮麥齊齡專業絲倆媽嬰孫寧寶寵審寬尋壽將嘗層屬豈島峽幣師帳幫並庫廢異棄張彎" +
            "彈錄徹徑戀慘慣憤懶掙撈摟斬傑殘測濤濱灘燦燙獄監矯糾繳蕩萊蕭襲幾盡厲遜轎";
}
