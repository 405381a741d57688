/*
 * Covers book reviews for signed-in users: writing and editing one's review, following a reviewer,
 * commenting, replying, liking, paging, and opening a thread from the likes a user received.
 * bookPage and moreReviews take user 10001 from the main screen through one of their book lists to
 * a book's page and then its reviews. mine and rows read the stub server's tables as JSON, so the
 * tests can check what was stored as well as what is shown. rows keeps the objects whose named
 * field equals a number, and mine narrows one book's reviews to user 10001's as title and score.
 */
package com.talmero.booktime.shuping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talmero.booktime.AppHost;
import com.talmero.booktime.MainActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.Screen;
import com.talmero.booktime.bookdetail.BookDetailActivity;
import com.talmero.booktime.me.MainMeActivity;
import com.talmero.booktime.message_v3.LikeMeActivity;
import com.talmero.booktime.message_v3.MsgActivity;
import com.talmero.booktime.shudan.ActivityShuDanDetails;
import com.talmero.booktime.shudan.ShuDanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

/** Book reviews, reached from a book's page and from the likes a user received. */
@RunWith(RobolectricTestRunner.class)
public class ShuPingJobTest {

    @Test
    public void writeReadCommentReplyLikeAndFollow() {
        final AppHost host = bookPage("我收藏的", "只读完结", "青锋问剑录");
        moreReviews(host);
        host.until("others' reviews", 10000, () -> Screen.has(host, "断剑与道"));
        Screen.tap(host, "写书评");
        host.until(WriteShupingActivity.class, 10000);
        // A single touch on the star row gives a score of 3, which both the book page text and the
        // stored row check below expect.
        Screen.touch(host, R.id.ll_star);
        Screen.type(host, "标题", "江湖夜雨");
        Screen.type(host, "写下你对这本书的看法", "断剑那一章读了三遍。");
        Screen.touch(host, R.id.title_bar_btn_save);
        host.until(ShuPingV4Activity.class, 10000);
        // Back on the book page, the summary shows the user's own stars once the new review is
        // saved.
        host.back();
        host.until("my stars", 10000, () -> Screen.has(host, "我评了3星"));
        moreReviews(host);
        host.until("my review", 10000, () -> Screen.has(host, "江湖夜雨"));
        assertTrue(Screen.has(host, "我评了3星"));
        // Exactly one review by user 10001 is stored for book 1003, as title and score joined by a
        // space.
        assertEquals(Collections.singletonList("江湖夜雨 3"), mine(1003));

        // Following is done from the follow button inside that reviewer's row on the reviews list.
        Screen.tapIn(host, "断剑与道", R.id.follow);
        host.until("following", 10000, () -> Screen.texts(Screen.row(host, "断剑与道")).contains("已关注"));

        Screen.tap(host, "断剑与道");
        host.until(ShupingDetailActivityV4.class, 10000);
        host.until("the review", 10000, () -> Screen.texts(host.top()).contains("武侠写到最后都是在写人，这本也一样。"));
        Screen.type(host, "说点什么吧", "结尾那场雨也好。");
        Screen.tap(host, R.id.btn_send);
        host.until("my comment", 10000, () -> Screen.texts(host.top()).contains("结尾那场雨也好。"));
        // The Java literal holds one backslash, so the comment shown must keep a single backslash
        // intact.
        Screen.type(host, "说点什么吧", "好看\\(^o^)/");
        Screen.tap(host, R.id.btn_send);
        host.until("a comment with a backslash", 10000, () -> Screen.texts(host.top()).contains("好看\\(^o^)/"));
        Screen.tapIn(host, "结尾那场雨也好。", R.id.reply);
        // The typed reply starts with a reply prefix naming the comment's author, and the wait
        // below looks only for the text after it.
        Screen.type(host, "说点什么吧", "回复【林晓舟】：自问自答。");
        Screen.tap(host, R.id.btn_send);
        host.until("my reply", 10000, () -> Screen.texts(host.top()).contains("自问自答。"));
        Screen.tap(host, "0赞");
        host.until("my like", 10000, () -> Screen.texts(host.top()).contains("1赞"));
        // Unfollowing is done from the review's detail page, the same follow that was set from the
        // list.
        Screen.tap(host, "已关注");
        host.until("not following", 10000, () -> Screen.texts(host.top()).contains("+关注"));

        // Leaving and reopening the review shows whether the reply, like, comment and unfollow
        // were stored.
        host.back();
        Screen.tap(host, "断剑与道");
        host.until(ShupingDetailActivityV4.class, 10000);
        host.until("the review again", 10000, () -> Screen.has(host, "自问自答。"));
        assertTrue(Screen.has(host, "1赞") && Screen.has(host, "+关注") && Screen.has(host, "结尾那场雨也好。"));
    }

    /** Editing one's review keeps one review of the book, with the new text and score. */
    @Test
    public void oneReviewPerUserAndBook() {
        final AppHost host = bookPage("我收藏的", "星空与时间", "星槎纪行");
        moreReviews(host);
        host.until("my review", 10000, () -> Screen.has(host, "孤独的太空"));
        // Tapping one's own stars opens the writer filled with the saved review, as the next check
        // shows.
        Screen.tap(host, "我评了4星");
        host.until(WriteShupingActivity.class, 10000);
        assertTrue(Screen.has(host, "冥王星外那一段，读得我也觉得冷。"));
        Screen.touch(host, R.id.ll_star);
        Screen.type(host, "标题", "再读星槎");
        Screen.type(host, "写下你对这本书的看法", "第二遍读，船上的四个人都更可爱了。");
        Screen.touch(host, R.id.title_bar_btn_save);
        host.until(ShuPingV4Activity.class, 10000);
        host.back();
        host.until("my new stars", 10000, () -> Screen.has(host, "我评了3星"));
        moreReviews(host);
        host.until("my review", 10000, () -> Screen.has(host, "再读星槎"));
        // The old title must be gone, so editing replaced the review instead of adding a second
        // one.
        assertFalse(Screen.has(host, "孤独的太空"));
        // Book 1002 keeps exactly one review by user 10001, now carrying the new title and a score
        // of 3.
        assertEquals(Collections.singletonList("再读星槎 3"), mine(1002));
    }

    /** Reviews page; a like counts once; a comment's further replies and more comments load. */
    @Test
    public void pagesAndLikeOnce() {
        final AppHost host = bookPage("我创建的", "雨天必读的悬疑", "雾港灯塔");
        moreReviews(host);
        host.until("the second page of reviews", 10000, () -> {
            Screen.scrollToEnd(host, host.top().findViewById(R.id.list_view));
            return Screen.texts(host.top()).contains("邮局老太太");
        });
        // After paging, the section header must appear exactly once, so the second page did not
        // repeat it.
        assertEquals(1, Collections.frequency(Screen.rows(host.top().findViewById(R.id.list_view)), "书友评价"));
        Screen.tap(host, "雾气本身就是主角");
        host.until(ShupingDetailActivityV4.class, 10000);
        host.until("comments", 10000, () -> Screen.has(host, "查看更多回复>>"));
        Screen.tap(host, "0赞");
        host.until("my like", 10000, () -> Screen.texts(host.top()).contains("1赞"));
        // Tapping the count again must not add a second like: the stored row with id 1 keeps one
        // entry in its agree array.
        Screen.tap(host, "1赞");
        host.run(500);
        assertEquals(1, rows("reviews", "id", 1).get(0).getAsJsonArray("agree").size());

        Screen.tap(host, "查看更多回复>>");
        host.until("all replies", 10000, () -> Screen.has(host, "对，第五章的雾几乎是一个角色。"));
        // Once all replies are loaded, the link to load more must disappear.
        assertFalse(Screen.has(host, "查看更多回复>>"));
        // Each poll scrolls the detail list to its end to request the next page of comments.
        host.until("the second page of comments", 10000, () -> {
            Screen.scrollToEnd(host, host.top().findViewById(R.id.list_view));
            return Screen.texts(host.top()).contains("第一次读没注意，二刷才发现雾的浓淡跟着人物心情走。");
        });

        host.back();
        Screen.tap(host, "雾气本身就是主角");
        host.until(ShupingDetailActivityV4.class, 10000);
        host.until("the review again", 10000, () -> Screen.texts(host.top()).contains("1赞"));
    }

    /** A user opens a liked review from "liked me", replies in its thread and likes it. */
    @Test
    public void threadFromLikes() {
        final AppHost host = AppHost.launchAs(10003, "sb8b4c1");
        host.until(MainActivity.class, 20000);
        Screen.tap(host, R.id.message);
        host.until(MsgActivity.class, 10000);
        Screen.tap(host, R.id.msg_line_like);
        host.until(LikeMeActivity.class, 10000);
        host.until("likes", 10000, () -> Screen.texts(host.top()).contains("@林晓舟"));
        // Tapping the liked review's text in the likes list opens its comment thread.
        Screen.tap(host, "线索都摆在明面上，回头看每一处都对得上，作者很诚实。");
        host.until(CommentActivity.class, 10000);
        host.until("the thread", 10000, () -> Screen.texts(host.top()).contains("1赞"));
        Screen.type(host, "回复", "谢谢你也喜欢。");
        Screen.tap(host, R.id.btn_send);
        host.until("my reply", 10000, () -> Screen.has(host, "谢谢你也喜欢。"));
        // The thread starts with one like from someone else, so the user's like raises it to two.
        Screen.tap(host, "1赞");
        host.until("my like", 10000, () -> Screen.texts(host.top()).contains("2赞"));
    }

    /** Opens a book's page from one of the user's book lists, as user 10001 who signed in before. */
    public static AppHost bookPage(String tab, String list, String book) {
        // Always user 10001, the same uid that mine filters on, so mine reads the reviews this
        // helper's user wrote.
        final AppHost host = AppHost.launchAs(10001, "sb876e3");
        host.until(MainActivity.class, 20000);
        Screen.tap(host, R.id.img_head);
        host.until(MainMeActivity.class, 10000);
        Screen.tap(host, "我的书单");
        host.until(ShuDanActivity.class, 10000);
        Screen.tap(host, tab);
        host.until("the lists", 10000, () -> Screen.has(host, list));
        Screen.tap(host, list);
        host.until(ActivityShuDanDetails.class, 10000);
        host.until("the books", 10000, () -> Screen.has(host, book));
        Screen.tap(host, book);
        host.until(BookDetailActivity.class, 10000);
        // The wait ends once the book page shows its link to more reviews, which moreReviews taps
        // next.
        host.until("the book's reviews", 10000, () -> Screen.has(host, "更多书评"));
        return host;
    }

    /** From a book's page to its reviews. */
    public static void moreReviews(AppHost host) {
        Screen.tap(host, "更多书评");
        host.until(ShuPingV4Activity.class, 10000);
    }

    /** Title and score of each review user 10001 has of the book on the server. */
    private static List<String> mine(long bookId) {
        List<String> mine = new ArrayList<>();
        for (JsonObject r : rows("reviews", "bookId", bookId)) {
            // Rows of the book by any other uid are skipped, so an empty list means user 10001 has
            // no review there.
            if (r.get("uid").getAsInt() == 10001) {
                mine.add(r.get("title").getAsString() + " " + r.get("score").getAsInt());
            }
        }
        return mine;
    }

    /** Rows of a server table whose field holds the number. */
    public static List<JsonObject> rows(String table, String field, long value) {
        List<JsonObject> list = new ArrayList<>();
        // The server table is read as one JSON array, each element an object standing for a row.
        for (JsonElement e : JsonParser.parseString(StubServer.table(table)).getAsJsonArray()) {
            JsonObject row = e.getAsJsonObject();
            // Rows without the field are skipped; those that have it are compared as long values.
            if (row.has(field) && row.get(field).getAsLong() == value) {
                list.add(row);
            }
        }
        return list;
    }
}
