/*
 * Checks every manifest-declared screen for a signed-in user, with each screen's opener kept in a
 * name-keyed map. A lifecycle callback records each activity's latest state in `states`, and
 * stderr is copied into a buffer so that inflation and resource faults can be found in the log.
 * The test checks that the declared names and the opener keys are the same set. It then opens each
 * screen from whatever activity is in front, checks it against the buffer and `states`, and
 * finishes activities until MainActivity is in front again. Failures pile up as strings and are
 * asserted empty once at the end, so one broken screen doesn't hide the others.
 */
package com.talmero.booktime;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmero.booktime.account.ExchangeActivity;
import com.talmero.booktime.account.Login2Activity;
import com.talmero.booktime.account.LoginActivity;
import com.talmero.booktime.account.LoginContext;
import com.talmero.booktime.account.RechargeActivity;
import com.talmero.booktime.account.RegisterActivity;
import com.talmero.booktime.account.RegisterProtocolActivity;
import com.talmero.booktime.account.WalletRecordActivity;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.comm.websocket.WebSocketUtil;
import com.talmero.booktime.entity.vo.BookV3;
import com.talmero.booktime.huati.HuatiListActivity;
import com.talmero.booktime.me.MainMeActivity;
import com.talmero.booktime.me.MyCollectionActivity;
import com.talmero.booktime.me.MyFansActivity;
import com.talmero.booktime.me.MyGuanzhuActivity;
import com.talmero.booktime.message_v3.ChatSettingActivity;
import com.talmero.booktime.message_v3.MessageHistoryActivity;
import com.talmero.booktime.message_v3.MsgActivity;
import com.talmero.booktime.readbook.BookListActivity;
import com.talmero.booktime.readbook.SearchBookResultActivity;
import com.talmero.booktime.readbook.SubjectListActivity;
import com.talmero.booktime.readbook.WebViewTestActivity;
import com.talmero.booktime.report.ReportDetailActivity;
import com.talmero.booktime.search.AfterSearchActivity;
import com.talmero.booktime.search.BeforeSearchActivity;
import com.talmero.booktime.shudan.AddBookIntoShuDanActivity;
import com.talmero.booktime.shuping.ShupingDetailActivity;
import com.talmero.booktime.topic.NormalTopicActivity;
import com.talmero.booktime.userinfo.UserInfoActivity;
import com.talmero.booktime.wxapi.WXPayEntryActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Every activity the manifest declares opens for a signed-in user, started from the screen in
 * front as its callers start it (JumpUtil where it has a method, else the caller's own intent),
 * with ids from the server's data: it is created and resumed, shows its content, and no resource
 * is missing and no layout fails to inflate.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Starts one screen from the activity in front, the way its callers do; anything it throws is
     * caught per screen and recorded as that screen's failure.
     */
    interface Opener {
        void open(Activity from) throws Exception;
    }

    /**
     * Used both for registering the lifecycle callbacks and for reading the manifest's declared
     * activities through its package manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keyed by identity so each activity instance counts once whatever its equals does. A state
     * only ever moves from "created" to "resumed": pause, stop and destroy are not recorded, so a
     * screen resumed and then covered still reads "resumed". Iteration in check holds the map's
     * lock, as a synchronized map requires.
     */
    private final Map<Activity, String> states = Collections.synchronizedMap(new IdentityHashMap<Activity, String>());
    /**
     * Set at the start of the test and read inside the UserDongtaiActivity opener, so screens()
     * must only be called after launchAs has assigned it.
     */
    private AppHost host;

    /**
     * The callbacks are registered before launchAs so that SplashActivity's and MainActivity's own
     * creation lands in `states` as well.
     */
    @Test
    public void everyDeclaredScreenOpens() throws Exception {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { states.put(a, "created"); }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { states.put(a, "resumed"); }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        final ByteArrayOutputStream err = new ByteArrayOutputStream();
        final PrintStream realErr = System.err;
        // Autoflush is on, so each line reaches the buffer as it is printed; the real stderr is
        // put back in the finally block, even when an assertion fails.
        System.setErr(new PrintStream(new Tee(realErr, err), true));
        try {
            host = AppHost.launchAs(10001, "sb876e3");
            final MainActivity main = host.until(MainActivity.class, 20000);
            List<String> failures = new ArrayList<>();
            // The buffer is not reset before these two checks, so they read everything logged
            // since launch.
            check("SplashActivity", SplashActivity.class, err, failures);
            check("MainActivity", MainActivity.class, err, failures);
            Map<String, Opener> screens = screens();
            // A sorted set, so the comparison ignores order and a mismatch prints both sides
            // alphabetically.
            Set<String> declared = new TreeSet<>();
            for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_ACTIVITIES).activities) {
                declared.add(info.name);
            }
            declared.remove(SplashActivity.class.getName());
            declared.remove(MainActivity.class.getName());
            // abstract, the base of the topic screens: nothing can start it (the manifest should not declare it)
            declared.remove(NormalTopicActivity.class.getName());
            // the gallery of the PictureSelector stand-in: a device, not a screen of the app
            declared.remove("com.luck.picture.lib.PictureSelectorActivity");
            // Fails if a declared activity has no opener, or if an opener names an activity the
            // manifest does not declare (after the four exclusions above).
            assertEquals(declared, new TreeSet<>(screens.keySet()));
            // The map is a LinkedHashMap, so screens open in the order they were put; each opens
            // from whatever is in front after the previous screen was closed.
            for (Map.Entry<String, Opener> e : screens.entrySet()) {
                // Clearing both per screen means a fault in the log or a recorded state can only
                // come from this screen's own opening.
                err.reset();
                states.clear();
                try {
                    e.getValue().open(host.top());
                    // Lets the app run after the opener so the new activity can be created,
                    // resumed and laid out before it is checked.
                    host.run(300);
                    check(e.getKey(), Class.forName(e.getKey()), err, failures);
                } catch (Throwable t) {
                    t.printStackTrace();
                    failures.add(e.getKey() + ": " + t);
                }
                // Finishes at most 20 activities per screen, stopping once MainActivity is back in
                // front or nothing is; a failure while closing is recorded but does not end the
                // loop.
                for (int i = 0; i < 20 && host.top() != main && host.top() != null; i++) {
                    try {
                        host.top().finish();
                        host.run(20);
                    } catch (Throwable t) {
                        failures.add(e.getKey() + " on closing: " + t);
                    }
                }
            }
            // Comparing the joined failures to "" puts every failure, one per line, into the
            // assertion message.
            assertEquals("", String.join("\n", failures));
        } finally {
            System.setErr(realErr);
        }
    }

    /** Created and resumed (or, for WeChat's answer screen, created and finished), content shown. */
    private void check(String name, Class<?> type, ByteArrayOutputStream err, List<String> failures) {
        // Only the first fault type found is reported, and check returns before looking at states.
        String log = err.toString();
        for (String fault : new String[] {"Resources$NotFoundException", "InflateException", "Error inflating"}) {
            if (log.contains(fault)) {
                int at = log.indexOf(fault);
                // The excerpt runs from 200 characters before the fault to 300 after, clipped to
                // the log. For example, a fault at index 50 in a 10,000-character log gives
                // substring(0, 350).
                failures.add(name + ": " + log.substring(Math.max(0, at - 200), Math.min(log.length(), at + 300)));
                return;
            }
        }
        Activity found = null;
        String state = null;
        // If two instances of the type were recorded, the one seen last wins, and an
        // IdentityHashMap defines no iteration order.
        synchronized (states) {
            for (Map.Entry<Activity, String> s : states.entrySet()) {
                if (s.getKey().getClass() == type) {
                    found = s.getKey();
                    state = s.getValue();
                }
            }
        }
        if (found == null) {
            failures.add(name + ": not created; in front " + host.top());
        } else if (type == WXPayEntryActivity.class) {
            if (!found.isFinishing()) {
                failures.add(name + ": stays open without a WeChat answer");
            }
        } else if (!"resumed".equals(state)) {
            failures.add(name + ": " + state + ", not resumed");
        } else if (type != RegisterActivity.class) {
            // RegisterActivity is a bare Activity with no content of its own
            ViewGroup content = (ViewGroup) found.findViewById(android.R.id.content);
            // An empty content frame, or a first child of height zero, means nothing was laid out
            // for the user to see.
            if (content.getChildCount() == 0 || content.getChildAt(0).getHeight() == 0) {
                failures.add(name + ": shows no content");
            }
        }
    }

    /** Each screen and how its callers open it from the screen in front. */
    private Map<String, Opener> screens() {
        // The book and its single room are built for ReadBookV2Activity's opener, the only one
        // here that takes a BookV3.
        final BookV3 book = new BookV3();
        book.setId(1001);
        book.setBid("bt1001");
        book.setBookName("雾港灯塔");
        book.setAuthorName("林栖");
        BookV3.RoomsBean room = new BookV3.RoomsBean();
        room.setId(1);
        room.setName("雾港灯塔书友会");
        book.setRooms(Collections.singletonList(room));
        // Read once when the map is built, after sign-in, and shared by every web-based opener
        // below.
        final String web = WebSocketUtil.hostInfo.getGameweb();
        Map<String, Opener> t = new LinkedHashMap<>();
        // Keys must match the manifest's class names exactly, because the key set is compared to
        // the declared names and passed to Class.forName.
        t.put("com.talmero.booktime.account.WalletActivity", a -> JumpUtil.gotoTargetActivity(a, 2, "openQianBao", null));
        t.put("com.talmero.booktime.account.WalletRecordActivity", a -> a.startActivity(new Intent(a, WalletRecordActivity.class)));
        t.put("com.talmero.booktime.account.RechargeActivity", a -> a.startActivityForResult(new Intent(a, RechargeActivity.class).putExtra("coin", 120), 1));
        t.put("com.talmero.booktime.account.ExchangeActivity", a -> a.startActivityForResult(new Intent(a, ExchangeActivity.class).putExtra("cash", 560), 2));
        t.put("com.talmero.booktime.account.ExchangeOrRechargeSuccessActivity", a -> a.startActivity(RechargeActivity.successIntent(a, 600)));
        t.put("com.talmero.booktime.account.LoginActivity", a -> LoginContext.INSTANCE.startLoginActivity(a, true));
        t.put("com.talmero.booktime.account.Login2Activity", a -> a.startActivityForResult(new Intent(a, Login2Activity.class), 501));
        t.put("com.talmero.booktime.account.RegisterProtocolActivity", a -> a.startActivity(new Intent(a, RegisterProtocolActivity.class)));
        t.put("com.talmero.booktime.account.RegisterActivity", a -> a.startActivity(new Intent(a, RegisterActivity.class)));
        t.put("com.talmero.booktime.bookdetail.BookDetailActivity", a -> JumpUtil.goBookDetailActivity(a, 1001));
        // An implicit intent by action name: it only reaches the activity if the manifest gives
        // that activity a matching intent filter.
        t.put("com.talmero.booktime.bookdetail.AuthorNoticeListActivity", a -> a.startActivity(new Intent("AuthorNoticeListActivity").putExtra("bookId", 1001L)));
        t.put("com.talmero.booktime.bookdetail.readbook.ReadBookV2Activity", a -> JumpUtil.goReadbookActivity(a, book));
        t.put("com.talmero.booktime.chatroom_v3.ChatroomActivity", a -> JumpUtil.gotoChatroomActivity(a, 1, "雾港灯塔书友会", 1));
        t.put("com.talmero.booktime.chatroom_v3.ChatroomManageActivity", a -> JumpUtil.gotoChatroomManageActivity(a, 1, "雾港灯塔书友会"));
        // Several screens open by a route name and a JSON array through gotoTargetActivity; an
        // empty array passes no parameters.
        t.put("com.talmero.booktime.chatroom_v3.ChatroomAdminListActivity", a -> JumpUtil.gotoTargetActivity(a, 2, "chatroomadminlist", new JSONArray()));
        t.put("com.talmero.booktime.chatroom_v3.AddFriendActivity", a -> JumpUtil.gotoAddFriendActivity(a, 10009, "沈默", "http://pic.app.example/avatar/10009.png"));
        t.put("com.talmero.booktime.comm.WebActivity", a -> JumpUtil.dynamicJump(a, 3, 0, web));
        t.put("com.talmero.booktime.game.H5GameActivity", a -> JumpUtil.dynamicJump(a, 4, 0, web));
        t.put("com.talmero.booktime.me.CommWebActivity", a -> JumpUtil.goCommWebActivity(a, web, "社区", null, false, true, false, false, null));
        // Opens a web topic on the shared game-web address; like the other web screens, its
        // content comes from the server's host info.
        t.put("com.talmero.booktime.topic.WebTopicActivity", a -> JumpUtil.goWebTopicActivity(a, web, 2, 1));
        t.put("com.talmero.booktime.huati.HuatiListActivity", a -> a.startActivity(new Intent(a, HuatiListActivity.class)));
        t.put("com.talmero.booktime.huati.HuatiTypeListActivity", a -> JumpUtil.gotoTargetActivity(a, 2, "huatitypelist", new JSONArray()));
        t.put("com.talmero.booktime.huati.HuatiCreateMsgActivity", a -> JumpUtil.gotoTargetActivity(a, 2, "CreateNormalHuaTiViewController", new JSONArray()));
        t.put("com.talmero.booktime.huati.HuatiDatailActivity", a -> JumpUtil.gotoHuatiDetail(a, 1));
        t.put("com.talmero.booktime.me.MainMeActivity", a -> a.startActivity(new Intent(a, MainMeActivity.class)));
        t.put("com.talmero.booktime.me.MyInfoActivity", a -> JumpUtil.gotoMyInfo(a, 2, "myinfo", new JSONArray()));
        t.put("com.talmero.booktime.me.RenameActivity", a -> JumpUtil.gotoRename(a, "林晓舟"));
        t.put("com.talmero.booktime.me.SettingActivity", a -> JumpUtil.gotoTargetActivity(a, 2, "setting", new JSONArray()));
        t.put("com.talmero.booktime.me.adapter.AboutAppActivity", a -> JumpUtil.gotoAbout(a));
        t.put("com.talmero.booktime.me.MyCollectionActivity", a -> LoginContext.INSTANCE.startActivity(a, new Intent(a, MyCollectionActivity.class)));
        t.put("com.talmero.booktime.me.MyFansActivity", a -> a.startActivity(new Intent(a, MyFansActivity.class)));
        t.put("com.talmero.booktime.me.MyGuanzhuActivity", a -> a.startActivity(new Intent(a, MyGuanzhuActivity.class)));
        t.put("com.talmero.booktime.message_v3.MsgActivity", a -> a.startActivity(new Intent(a, MsgActivity.class)));
        t.put("com.talmero.booktime.message_v3.MessageDetailActivity", a -> JumpUtil.gotoDetailActivity(a, 10002, "苏落", "http://pic.app.example/avatar/10002.png"));
        t.put("com.talmero.booktime.message_v3.ChatSettingActivity", a -> a.startActivity(friend(new Intent(a, ChatSettingActivity.class))));
        t.put("com.talmero.booktime.message_v3.MessageHistoryActivity", a -> a.startActivity(friend(new Intent(a, MessageHistoryActivity.class))));
        t.put("com.talmero.booktime.message_v3.LinkmanActivity", a -> JumpUtil.goLinkmanActivity(a));
        t.put("com.talmero.booktime.message_v3.NewFriendActivity", a -> JumpUtil.goNewFriendsActivity(a));
        t.put("com.talmero.booktime.message_v3.LikeMeActivity", a -> JumpUtil.goLikeMeActivity(a));
        t.put("com.talmero.booktime.message_v3.SystemActivity", a -> JumpUtil.goSystemMessageActivity(a));
        t.put("com.talmero.booktime.readbook.BookListActivity", a -> BookListActivity.startActivity(a, "悬疑", "悬疑", 1));
        t.put("com.talmero.booktime.readbook.SubjectListActivity", a -> SubjectListActivity.startActivity(a, "subject", "专题"));
        t.put("com.talmero.booktime.readbook.DaShenTuiShuDetailActivity", a -> JumpUtil.goDaShenTuiShuDetailActivity(a, 1, web));
        // SearchBookResultActivity takes its query inside a nested bundle under "bundle"; query()
        // builds it.
        t.put("com.talmero.booktime.readbook.SearchBookResultActivity", a -> a.startActivity(new Intent(a, SearchBookResultActivity.class).putExtra("bundle", query("雾港"))));
        t.put("com.talmero.booktime.readbook.WebViewTestActivity", a -> a.startActivity(new Intent(a, WebViewTestActivity.class)));
        t.put("com.talmero.booktime.report.ReportDetailActivity", a -> JumpUtil.goReportDetailActivity(a, 2, 10002L, 1L));
        t.put("com.talmero.booktime.search.GlobalSearchActivity", a -> JumpUtil.goGlobalSearchActivity(a));
        t.put("com.talmero.booktime.search.BookSearchActivity", a -> JumpUtil.goBookSearchActivity(a, "雾港"));
        t.put("com.talmero.booktime.search.UserSearchActivity", a -> JumpUtil.goUserSearchActivity(a, "苏"));
        t.put("com.talmero.booktime.search.ChatRoomSearchActivity", a -> JumpUtil.goChatRoomSearchActivity(a, "雾港"));
        t.put("com.talmero.booktime.search.BeforeSearchActivity", a -> a.startActivity(new Intent(a, BeforeSearchActivity.class)
                .putExtra("result_activity", AfterSearchActivity.class.getName()).putExtra("bundle", new Bundle())));
        t.put("com.talmero.booktime.search.AfterSearchActivity", a -> a.startActivity(new Intent(a, AfterSearchActivity.class)
                .putExtra("keyWord", "雾港").putExtra("result", "[]")));
        t.put("com.talmero.booktime.shudan.ShuDanActivity", a -> JumpUtil.goShuDanActivity(a));
        t.put("com.talmero.booktime.shudan.ShuDanBangActivity", a -> JumpUtil.goShuDanBangActivity(a));
        t.put("com.talmero.booktime.shudan.ActivityShuDanDetails", a -> JumpUtil.viewShuDanDetailActivity(a, 1, "雨天必读的悬疑", "适合窗外下雨时读的几本书。", "林晓舟"));
        // Another implicit intent by action name, with the "type" extra set to "create".
        t.put("com.talmero.booktime.shudan.CrateShuDanActivity", a -> a.startActivity(new Intent("CrateShuDanActivity").putExtra("type", "create")));
        t.put("com.talmero.booktime.shudan.AddBookIntoShuDanActivity", a -> {
            Bundle b = new Bundle();
            b.putString("add_type", "shelf");
            // The bundle, under "add_type", asks for books to be added from the shelf; 3 is only a
            // request code, and no result is read.
            a.startActivityForResult(new Intent(a, AddBookIntoShuDanActivity.class).putExtra("bundle", b), 3);
        });
        t.put("com.talmero.booktime.shuping.ShuPingV4Activity", a -> JumpUtil.goShuPingListActivity(a, 1001, 0, null, null, 0));
        t.put("com.talmero.booktime.shuping.ShuPingV3Activity", a -> JumpUtil.goShuPingV3Activity(a, 1001));
        t.put("com.talmero.booktime.shuping.WriteShupingActivity", a -> JumpUtil.goWriteShupingActivity(a, 1001, 0, null, null, 0));
        t.put("com.talmero.booktime.shuping.ShupingDetailActivityV4", a -> JumpUtil.goShupingDetailActivity(a, 1));
        t.put("com.talmero.booktime.shuping.ShupingDetailActivity", a -> a.startActivity(new Intent(a, ShupingDetailActivity.class)
                .putExtra("bookId", 1001).putExtra("tjNameString", "夜读先生").putExtra("tjDateString", "2017-08-31")
                .putExtra("tjTextString", "推荐《雾港灯塔》：读来如饮一杯热茶。")));
        t.put("com.talmero.booktime.shuping.CommentActivity", a -> JumpUtil.goCommentActivity(a, 1));
        t.put("com.talmero.booktime.userinfo.UserInfoActivity", a -> JumpUtil.goUserInfoActivity(a, 10002));
        // This screen is reached only through a user's profile: the opener waits until
        // userinfo_news2 has text, then taps userinfo_linear. The resulting UserInfoActivity is
        // also recorded in `states`, but check only looks at the UserDongtaiActivity class.
        t.put("com.talmero.booktime.userinfo.UserDongtaiActivity", a -> {
            JumpUtil.goUserInfoActivity(a, 10002);
            final UserInfoActivity info = host.until(UserInfoActivity.class, 5000);
            host.until("the user's news", 10000, () -> ((TextView) info.findViewById(R.id.userinfo_news2)).length() > 0);
            Screen.tap(host, R.id.userinfo_linear);
        });
        // Started with no WeChat payment data, so check expects it to finish rather than resume.
        t.put("com.talmero.booktime.wxapi.WXPayEntryActivity", a -> a.startActivity(new Intent(a, WXPayEntryActivity.class)));
        return t;
    }

    /** The four extras MessageDetailActivity hands on to the chat settings, and those to the history. */
    private static Intent friend(Intent intent) {
        // My id 10001 and friend 10002 match the signed-in user and the friend used by
        // MessageDetailActivity's opener.
        return intent.putExtra("myId", 10001).putExtra("friendId", 10002).putExtra("friendName", "苏落")
                .putExtra("friendImg", "http://pic.app.example/avatar/10002.png");
    }

    /**
     * Wraps a search key under "query_key", the form SearchBookResultActivity's opener passes
     * inside its "bundle" extra.
     */
    private static Bundle query(String key) {
        Bundle b = new Bundle();
        b.putString("query_key", key);
        return b;
    }

    /** Writes to two streams: the real stderr and the log each screen is checked against. */
    private static final class Tee extends OutputStream {
        /**
         * The real stderr, written first so output still shows while the test runs.
         */
        private final OutputStream a;
        /**
         * The buffer each screen's log is checked against, reset before each screen is opened.
         */
        private final OutputStream b;

        /**
         * The order of the two streams matters only for which one receives each byte first.
         */
        Tee(OutputStream a, OutputStream b) {
            this.a = a;
            this.b = b;
        }

        /**
         * Only the single-byte write is overridden, so OutputStream's array writes reach both
         * streams one byte at a time. The buffer is written under its own monitor, the lock
         * ByteArrayOutputStream's methods use, so a reset or toString on the test thread never
         * sees half a write.
         */
        @Override
        public void write(int c) throws java.io.IOException {
            a.write(c);
            synchronized (b) {
                b.write(c);
            }
        }
    }
}
