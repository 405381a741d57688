/*
 * Each start request carries a DingYueBean naming a book id and the chapters to fetch.
 * onStartCommand passes it to handleActionDownload, which either starts a fresh CacheThread for
 * that book or appends the chapters to the queue of one still running. The thread drains its queue
 * one chapter at a time. For each chapter it fetches the content over HTTP, stores it through
 * SQLUtil, marks the chapter downloaded and posts a Cache progress event on EventBus. threadList,
 * keyed by book id, is the state shared between the service's main-thread callbacks and these
 * workers.
 */
package com.talmero.booktime.bookdetail.readbook;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.talmero.booktime.bookdetail.BookApi;
import com.talmero.booktime.bookdetail.bean.BookChapterBean;
import com.talmero.booktime.bookdetail.bean.ChapterContentBean;
import com.talmero.booktime.comm.StringUtil;
import com.talmero.booktime.comm.http.HttpConnectionUtil;
import com.talmero.booktime.comm.methods.SQLUtil;
import com.talmero.booktime.comm.websocket.WebSocketUtil;
import com.talmero.booktime.components.value.GlobalValue;
import com.talmero.booktime.entity.po.ReadBook;
import com.chemanman.lib_mgson.MGson;
import com.google.gson.Gson;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.greenrobot.eventbus.EventBus;

/**
 * Downloads chapter contents in the background, one worker thread per book.
 */
public class ChapterDownLoadService extends Service {

    private static final String EXTRA_BID = "bid";
    private static final String EXTRA_DATA = "dingyuebean";

    RequestQueue requestQueue;

    /**
     * Maps a book id to its worker. Once a worker has finished, its entry is replaced on the next
     * request rather than removed.
     */
    ConcurrentHashMap<String, CacheThread> threadList = new ConcurrentHashMap<>();


    public ChapterDownLoadService() {
        super();
    }

    public static void startDownload(Context context, DingyueUtil.DingYueBean param1) {
        Intent intent = new Intent(context, ChapterDownLoadService.class);
        intent.putExtra(EXTRA_DATA, param1);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        requestQueue = Volley.newRequestQueue(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null when the system restarts the service, hence the check. The return
        // value keeps Service's default restart behavior.
        if (intent != null) {
            final DingyueUtil.DingYueBean param1 = intent.getParcelableExtra(EXTRA_DATA);
            if (param1 != null) {
                handleActionDownload(param1);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void handleActionDownload(DingyueUtil.DingYueBean dingYueBean) {

        CacheThread cacheThread = threadList.get(dingYueBean.getBid());

        // A worker is reused only while it is alive and not interrupted; otherwise a new one
        // replaces the map entry.
        if (cacheThread == null || cacheThread.isInterrupted() || !cacheThread.isAlive()) {
            cacheThread = new CacheThread();
            threadList.put(dingYueBean.getBid(), cacheThread);
            // The queue and bid must be set before start, because run exits at once on an empty
            // queue and the request URL needs the bid.
            cacheThread.setDingYueBean(dingYueBean);
            cacheThread.setBid(dingYueBean.getBid());
            cacheThread.start();
        } else {
            cacheThread.addDingyueBean(dingYueBean);
        }

    }

    public class CacheThread extends Thread {
        /**
         * Chapters waiting to be fetched. The queue is concurrent because the service adds to it
         * while this thread polls.
         */
        private ConcurrentLinkedQueue<BookChapterBean.BookChapterV2> cacheList = new ConcurrentLinkedQueue<>();
        private DingyueUtil.DingYueBean dingYueBean;
        private String bid;
        /**
         * Total chapters ever queued on this worker, reported as totalCount in each progress
         * event.
         */
        int count;

        @Override
        public void run() {
            super.run();
            // Runs until the queue is empty or the thread is interrupted. A chapter whose request
            // fails is skipped, as a refused one is, and the chapters still queued are fetched.
            while (!cacheList.isEmpty()&&!isInterrupted()) {
                BookChapterBean.BookChapterV2 bookChapterV2 = cacheList.poll();
                try {
                    getNetChapterContent(bookChapterV2);
                    // A 50 ms pause between chapters spaces out requests to the server.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    // sleep clears the interrupt flag when it throws, so it is set again here to
                    // end the loop.
                    interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private void getNetChapterContent(final BookChapterBean.BookChapterV2 bookChapterV2) throws Exception {
            // The query holds the user id, the book id and the chapter id, with both ids passed
            // through StringUtil.encode, plus the identity parameters from BookApi.
            StringBuilder builder = new StringBuilder(WebSocketUtil.hostInfo.getReadBookUrl());
            builder.append("?").append("uid=").append(GlobalValue.getValue("user_id")).append("&bid=").append(StringUtil.encode(bid))
                    .append("&cid=").append(StringUtil.encode(bookChapterV2.getCid())).append("&").append(BookApi.getIdentifyInfo());
            String findResponse = HttpConnectionUtil.requestGet(builder.toString(), null);


            Gson gson = MGson.newGson();
            ChapterContentBean findChapterBean = gson.fromJson(findResponse, ChapterContentBean.class);
            // Only a response marked ok is stored. Any other result skips the chapter without a
            // retry.
            if ("ok".equalsIgnoreCase(findChapterBean.getResult())) {
                String content = findChapterBean.getData().getContent();
                ReadBook remoteBook = new ReadBook();
                remoteBook.setBid(bid);
                remoteBook.setExt1(bookChapterV2.getCid());
                remoteBook.setContent(content);
                // Chapters that need a subscription are still saved but keep their download state,
                // because only free chapters are marked finished.
                remoteBook.setNeedSubscribe(bookChapterV2.needSubscribe());
                SQLUtil.insertOrUpdateBookChapter(remoteBook);
                if (!bookChapterV2.needSubscribe()) {
                    bookChapterV2.setCatched(BookChapterBean.BookChapterV2.STATE_DOWN_FINISH);
                }
                // Progress uses the queue size after this chapter was polled. For example, with 10
                // chapters queued, the first success posts total 10 and rest 9.
                Cache cache = new Cache(bid, bookChapterV2.getCid(), count, cacheList.size());
                EventBus.getDefault().post(cache);
                Log.e("bid", "bid=" + bid + "   count:" + cache.restCount + "/" + cache.totalCount);
            }
        }


        public void setDingYueBean(DingyueUtil.DingYueBean dingyuebean) {
            this.dingYueBean = dingyuebean;
            cacheList.addAll(dingyuebean.getDownloadList());
            // Taken from the queue's size, so it also counts anything already queued.
            count = (cacheList.size());
        }

        private void addDingyueBean(DingyueUtil.DingYueBean dingYueBean) {
            int addCount = dingYueBean.getDownloadList().size();
            // Grows with each merged request, so later events report a total that covers every
            // chapter added.
            count += addCount;
            cacheList.addAll(dingYueBean.getDownloadList());
        }

        public String getBid() {
            return bid;
        }

        public void setBid(String bid) {
            this.bid = bid;
        }

        public DingyueUtil.DingYueBean getDingYueBean() {
            return dingYueBean;
        }
    }

    /**
     * Progress event posted after each stored chapter; getRotalCount returns totalCount.
     */
    public class Cache {
        private String bid;
        private String cid;
        private int totalCount;
        private int restCount;

        public Cache(String bid, String cid, int total, int rest) {
            this.bid = bid;
            this.cid = cid;
            totalCount = total;
            restCount = rest;
        }

        public String getBid() {
            return bid;
        }

        public int getRotalCount() {
            return totalCount;
        }

        public int getRestCount() {
            return restCount;
        }

        public String getCid() {
            return cid;
        }
    }


}
