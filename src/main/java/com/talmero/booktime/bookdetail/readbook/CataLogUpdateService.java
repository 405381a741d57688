/*
 * Writes a book's chapter catalog to the local catalog cache without blocking the caller.
 * startUpdateCataLog packs the book id and chapters into an intent. onHandleIntent unpacks them on
 * the service's worker thread and hands the write to the application's shared executor. There,
 * handleActionUpdate serializes the list to JSON and stores it under the book id.
 */
package com.talmero.booktime.bookdetail.readbook;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.talmero.booktime.base.BaseApplication;
import com.talmero.booktime.base.RequestCache;
import com.talmero.booktime.bookdetail.bean.BookChapterBean;
import com.chemanman.lib_mgson.MGson;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class CataLogUpdateService extends IntentService {
    private static final String ACTION_UPDATE = "update";

    private static final String EXTRA_BOOKID = "book_id";
    private static final String EXTRA_CONTENT = "book_content";

    public CataLogUpdateService() {
        super("CataLogUpdateService");
    }

    /**
     * The chapters travel as a parcelable list extra, so BookChapterV2 must be Parcelable.
     */
    public static void startUpdateCataLog(Context context, long bookId, ArrayList<BookChapterBean.BookChapterV2> result) {
        Intent intent = new Intent(context, CataLogUpdateService.class);
        intent.setAction(ACTION_UPDATE);
        intent.putExtra(EXTRA_BOOKID, bookId);
        intent.putParcelableArrayListExtra(EXTRA_CONTENT, result);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_UPDATE.equals(action)) {
                // A missing id falls back to -1, which becomes the cache key "-1".
                final long bookId = intent.getLongExtra(EXTRA_BOOKID, -1);
                final ArrayList<BookChapterBean.BookChapterV2> content = intent.getParcelableArrayListExtra(EXTRA_CONTENT);
                // The write runs on the executor, so onHandleIntent returns at once instead of
                // waiting for it.
                BaseApplication.getInstance().getExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        handleActionUpdate(bookId, content);
                    }
                });

            }
        }
    }

    /**
     * 保存目录到缓存
     */
    private void handleActionUpdate(long bookId, ArrayList<BookChapterBean.BookChapterV2> content) {
        // Wraps the chapters in a BookChapterBean with result "ok", so the cached JSON has the
        // bean's full shape rather than a bare list.
        BookChapterBean bookChapterBean = new BookChapterBean();
        bookChapterBean.setResult("ok");
        bookChapterBean.setData(content);
        Gson gson = MGson.newGson();
        String result = gson.toJson(bookChapterBean);

        RequestCache requestCache = RequestCache.getBookCatalogCache();
        requestCache.writeCache(String.valueOf(bookId), result);
        // The cache is closed right after this single write.
        requestCache.close();
    }

}
