/*
 * Shows one book's detail page as a single ListView whose rows are ready-made Views held in
 * allList. Each time the activity starts or gets a new intent, it reads bookId from the intent and
 * sends two socket requests. The book-and-comments reply is turned into views added to allList in
 * a fixed order: book info, chat room, reviews, related books, book lists, footer. The
 * author-notice reply fills a panel inside the shared book info view. The book, the user's own
 * review and the chat room found while parsing are kept in fields that the click handlers read
 * later, and shelf changes come back as EventBus events that restyle the collect button.
 */
package com.talmero.booktime.bookdetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.account.LoginActivity;
import com.talmero.booktime.account.LoginContext;
import com.talmero.booktime.comm.AppTitleBar;
import com.talmero.booktime.comm.DensityUtil;
import com.talmero.booktime.comm.ImgUtil;
import com.talmero.booktime.comm.TimeUtil;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.parser.JsonParser;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.comm.websocket.WebSocketUtil;
import com.talmero.booktime.components.value.GlobalValue;
import com.talmero.booktime.entity.vo.BookV3;
import com.talmero.booktime.entity.vo.FloorVo;
import com.talmero.booktime.entity.vo.ShuDan;
import com.talmero.booktime.entity.vo.ShuDanItem;
import com.talmero.booktime.entity.vo.Tuishu;
import com.talmero.booktime.event.ColletBookChangeEvent;
import com.talmero.booktime.topic.FloorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class BookDetailActivity extends AppActivity {
    public static final int TYPE_GROUP_TAG   = 1;
    public static final int TYPE_GROUP_ITEM   = 2;
    public static final int TYPE_GROUP_BORDER   = 3;
    /**
     * Number of equal-width cells in the related-books and book-list rows; also caps how many
     * items each row shows.
     */
    public static final int GRID_COLUMN_COUNT   = 3 ;
    public static final int MAX_SHOW_GROUP_ITEM   = 3 ;

    /**
     * The current user's own review of this book, or null when the reply had none; the write and
     * list buttons pass it on so the existing review can be edited.
     */
    private FloorVo selfComment;
    /**
     * Star count of the user's own review; a value above zero switches the comment button to its
     * "rated" style.
     */
    private int selfScore;
    private ListView listView;

    private long bookId;
    /**
     * Id of the first chat room from the last reply, passed to the reader screen; -1 until a reply
     * containing a room arrives.
     */
    private int roomId = -1;
    private String roomName;
    private BookV3 book;
    /**
     * Header view built once in initView and added again as the first row after every reload, so
     * its listeners and notice panel survive reloads.
     */
    private BookInfoViewV4 biv;
    /**
     * Backing list of the adapter; parseData fills it and loadData calls notifyDataSetChanged
     * afterwards.
     */
    private List<View> allList;
    private ArrayAdapter<View> adapter;
    /**
     * Total review count taken from the reply's "commentTotal".
     */
    private int commentCount;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail);
        initView();
        initTitleBar();
        processIntent();
        // Registered here and unregistered in onDestroy, so shelf results are received for the
        // whole life of the activity, even while it is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first, because processIntent reads getIntent() and would otherwise
        // see the old book id.
        setIntent(intent);
        processIntent();
        loadData();
        loadAuthorNotice();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from the login, review or reader screens, so the
        // page refreshes state such as the user's own review and shelf status.
        loadData();
        loadAuthorNotice();
    }

    private void initTitleBar() {
        getAppTitleBar().setTitle("书籍详情");
        getAppTitleBar().setOnBtnClickListener(new AppTitleBar.OnBtnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.title_bar_btn_back:
                        finish();
                        break;
                }
            }
        });
    }

    private void processIntent() {
        Intent intent = getIntent();
        // A missing extra gives 0, and that id is still sent in both requests.
        bookId = intent.getLongExtra("bookId", 0);
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.all_data_list);
        biv = new BookInfoViewV4(this);

        allList = new ArrayList<>();
        // The adapter hands out the stored Views as rows, so the list shows exactly what allList
        // holds in that order.
        adapter = new MyArrayAdapter(this, allList);
        listView.setAdapter(adapter);

        biv.setCommentClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-in users go to the review editor, and guests go to the login screen; book
                // must already be set by parseData.
                if (LoginContext.INSTANCE.isLoginState()) {
                    if (selfComment==null){
                        // No own review yet, so the editor opens empty with id 0 and score 0.
                        JumpUtil.goWriteShupingActivity(v.getContext(), book.getId(), 0, null, null,0);
                    }else {
                        // An existing own review is passed in full so the editor starts from its
                        // title, content and score.
                        JumpUtil.goWriteShupingActivity(v.getContext(), book.getId(),
                                selfComment.getId(),selfComment.getTitle(),
                                selfComment.getContent(),selfScore);
                    }
                } else {
                    Intent intent = new Intent(getActivityContext(), LoginActivity.class);
                    getActivityContext().startActivity(intent);
                }
            }
        });
        biv.setCollectClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCollectClick(v);
            }
        });

        biv.setReadClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginContext.INSTANCE.isLoginState()) {
                    // roomId and roomName come from the last parsed reply, so the reader knows
                    // which chat room belongs to the book.
                    JumpUtil.goReadbookActivity(v.getContext(), book,roomId,roomName);
                } else {
                    Intent intent = new Intent(getActivityContext(), LoginActivity.class);
                    getActivityContext().startActivity(intent);
                }
            }
        });
    }

    /**
     * 作者的通知
     */
    private void loadAuthorNotice() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("bookId", bookId);
        try {
            // The reply is expected to be JSON with a "notice" string; a timeout is handed to the
            // shared timeout handler with the request name.
            this.sendRequest("getAuthorNotice", map, new WebSocketCallBack() {

                @Override
                public void onSocketTimeOut(boolean regist) {
                    dealSocketTimeOut("getAuthorNotice");
                }

                @Override
                public void onSocketResult(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        biv.setNoticeCotent(json.getString("notice"));
                        // On success the notice layout is made visible.
                        biv.setNoticeLayoutVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A reply that is not JSON or has no "notice" hides the panel instead of
                        // leaving stale text showing.
                        biv.setNoticeLayoutVisibility(View.GONE);
                    }

                }
            });
        } catch (Exception e) {
            // A failure to send is only logged, and the notice panel keeps whatever state it had.
            e.printStackTrace();
        }
    }

    private void loadData() {
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("bookId", bookId);
            // Timeouts go to the shared handler; a result rebuilds the whole list from the reply.
            this.sendRequest("getBookAndComments", map, new WebSocketCallBack() {

                @Override
                public void onSocketTimeOut(boolean regist) {
                    dealSocketTimeOut("getBookAndComments");

                }

                @Override
                public void onSocketResult(String result) {
                    try {
                        // The JSON is parsed before the list is cleared, so a reply that is not
                        // JSON leaves the current rows untouched.
                        JSONObject json = new JSONObject(result);
                        allList.clear();
                        parseData(json);
                        adapter.notifyDataSetChanged();
                        // Jumps back to the first row, since every reload rebuilds the list from
                        // the top.
                        listView.setSelection(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each section has its own try block, so a failure in one section drops the rest of that
     * section while later sections still add their rows. The order of the blocks sets the order of
     * rows in allList.
     */
    private void parseData(JSONObject json) {
        try {
            // A missing "selfScore" counts as 0, which shows the unrated button state. selfComment
            // is cleared when "selfComment" is absent.
            selfScore=json.optInt("selfScore", 0);
            JSONObject spJson=json.optJSONObject("selfComment");
            if (spJson!=null){
                selfComment= JsonParser.json2FloorVo(spJson);
                selfComment.setScore(selfScore);
            } else {
                selfComment = null;
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // "bookInfo" is required; without it this block throws, book keeps its previous value
            // and the header row is not added.
            JSONObject info = json.getJSONObject("bookInfo");
            BookV3 book = JsonParser.json2BookV3(info);
            this.book = book;

            biv.setBookName(book.getBookName());
            biv.setBookType("类别:" + book.getTag1());
            biv.setAuthorName("作者:" + book.getAuthorName());
            biv.setIntroduce("      本作品由阅文集团正版授权 侵权必究。" + book.getIntroduce());
            biv.setBookIcon(book.getImg());
            biv.setBookId(book.getId());
            biv.setScore(book.getScore());


            // nSerialState 0 hides the serial tag; any other value shows it, and only 1 counts as
            // serial, so 2 shows the finished style.
            if (book.getnSerialState() == 0) {
                biv.setTagSerialVisibility(View.GONE);
            } else {
                biv.setIsSerial(book.getnSerialState() == 1);
            }
            if (book.getHasCollect()) {
                setStateCollect();
            } else {
                setStateUncollect();
            }
            // Uses the selfScore read in the block above, so that block must run first.
            if (selfScore>0) {
                setStateCommnet();
            } else {
                setStateUncomment();
            }
            allList.add(biv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            JSONArray rooms=json.optJSONArray("rooms");
            // Only the first room is used; a missing or empty "rooms" array gives null and hides
            // the header's chat room tag.
            final JSONObject room=rooms != null ? rooms.optJSONObject(0) : null;
            if (room!=null){
                allList.add(createFatFilterLine());

                ChatRoomViewV4 roomViewV4=new ChatRoomViewV4(this);
                roomViewV4.setIcon(room.optString("img"));
                final String name=room.optString("name");
                roomViewV4.setChatRoomName(name);
                roomViewV4.setCurUsers(room.optInt("num"));
                // The local final copy is needed by the click listener below; the field copy is
                // for the read button.
                final int roomId=room.optInt("id",0);
                this.roomId = roomId;
                this.roomName = name;
                roomViewV4.setChatroomId(roomId);
                roomViewV4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The collected flag comes from a text search of the stored id string,
                        // e.g. ids ",12,30" and room 30 give index 4, so collected is 1.
                        String collect_ids = GlobalValue.getValue("collect_chatroom_ids");
                        int collected = 0;
                        if (collect_ids != null && collect_ids.indexOf("" + roomId) > 0) {
                            collected = 1;
                        }
                        JumpUtil.gotoChatroomActivity(v.getContext(), roomId, name, collected);
                    }
                });

                allList.add(roomViewV4);
            }else {
                biv.setTagChatroomVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // getInt throws when "commentTotal" is missing, which skips the whole review section.
            commentCount = json.getInt("commentTotal");
            JSONArray dashenArr = json.optJSONArray("tuishu");
            JSONArray commentArr = json.optJSONArray("comment");
            JSONArray reviewCountArr = json.optJSONArray("scoreList");

            // The group header with the "more reviews" link is added once, when there are
            // recommendations, comments or both.
            if (dashenArr.length() > 0 || commentArr.length() > 0) {
                allList.add(createFatFilterLine());
                ListGroupTag listGroupTag = new ListGroupTag(this);
                listGroupTag.setTag("书评:");
                listGroupTag.setMoreText("更多书评");
                listGroupTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Same rule as the header's comment button: the list screen gets the
                        // user's own review when one exists.
                        if (selfComment==null){
                            JumpUtil.goShuPingListActivity(v.getContext(), book.getId(), 0, null, null,0);
                        }else {
                            JumpUtil.goShuPingListActivity(v.getContext(), book.getId(),
                                    selfComment.getId(),selfComment.getTitle(),
                                    selfComment.getContent(),selfScore);
                        }
                    }
                });
                allList.add(listGroupTag);

            }

            if (dashenArr.length() > 0) {
                // Recommendations scroll sideways in one row that fills the list width, with 10dp
                // padding on both sides.
                RecyclerView dashenList = new RecyclerView(this);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                dashenList.setLayoutManager(linearLayoutManager);
                List<Tuishu> dataList = new ArrayList<Tuishu>();
                for (int i = 0; i < dashenArr.length(); i++) {
                    JSONObject obj = dashenArr.optJSONObject(i);
                    dataList.add(JsonParser.json2TuishuV4(obj));
                }
                TuiShuListAdapter adapter = new TuiShuListAdapter(this, dataList);
                dashenList.setAdapter(adapter);
                final AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                dashenList.setPadding(DensityUtil.dip2px(this, 10), 0, DensityUtil.dip2px(this, 10), 0);
                dashenList.setLayoutParams(params);
                allList.add(dashenList);
            }

            if (commentArr.length() > 0) {
                // At most three comments are shown inline, e.g. five comments give three review
                // views with two thin lines between them and none after the last.
                int spCount=Math.min(3, commentArr.length());
                for (int i=0;i<spCount;i++){
                    final FloorVo spvo = JsonParser.json2FloorVo(commentArr.optJSONObject(i));

                    // Scores are matched to comments by index in "scoreList"; a missing entry
                    // counts as 5 stars.
                    spvo.setScore(reviewCountArr.optInt(i, 5));

                    UserShuPing spview=new UserShuPing(this);
                    ImgUtil.fill(spview.icon, spvo.getCzIcon(), R.mipmap.img_photo_default);
                    spview.name.setText(spvo.getCzName());
                    spview.time.setText(TimeUtil.getTime(spvo.getTimestamp()));
                    spview.commentNum.setText(spvo.getCommentNum() + "回复");
                    spview.praiseNum.setText(spvo.getAgree().intValue() + "赞");
                    spview.starView.setStar(spvo.getScore());
                    String content = spvo.getContent();
                    spview.content.setText(content);
                    // The "long" tag stays visible for content of 140 characters or more and for
                    // null content.
                    if(content!=null&&content.length()<140){
                        spview.longTag.setVisibility(View.GONE);
                    }
                    String title=spvo.getTitle();
                    // An empty or null title hides the title view instead of showing a blank line.
                    if(title!=null&&title.length()>0){
                        spview.title.setText(spvo.getTitle() );
                    }else{
                        spview.title.setVisibility(View.GONE);
                    }

                    allList.add(spview);
                    if (i!=spCount-1){
                        allList.add(createSmallFilterLine());
                    }
                    // Copied into finals so each listener opens its own review and its own
                    // author's profile.
                    final int spId=spvo.getId();
                    final int uid=spvo.getCzUid();
                    spview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JumpUtil.goShupingDetailActivity(v.getContext(), spId);
                        }
                    });

                    spview.icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            JumpUtil.goUserInfoActivity(v.getContext(), uid, 0);

                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // getJSONArray throws when "books" is missing, which also skips the book lists and the
            // footer below, since they share this try block.
            JSONArray books = json.getJSONArray("books");
            if (books != null && books.length() > 0) {
                allList.add(createFatFilterLine());
                ListGroupTag groupTag = new ListGroupTag(this);
                groupTag.setTag("相关书籍:");
                groupTag.setMoreText("");
                allList.add(groupTag);
                LinearLayout linearLayout = new LinearLayout(this);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                // Each cell has width 0 and weight 1 against a sum of 3, so every cell takes a
                // third of the row; two books leave the last third empty.
                linearLayout.setWeightSum(GRID_COLUMN_COUNT);
                int count = Math.min(GRID_COLUMN_COUNT, books.length());
                for (int index = 0; index < count; index++) {
                    final JSONObject data = books.getJSONObject(index);
                    RelatedBook book = new RelatedBook(this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.weight = 1;
                    params.gravity = Gravity.CENTER;
                    linearLayout.addView(book, params);
                    book.setBookIcon(data.getString("img"));
                    book.setBookName(data.getString("name"));
                    // Local copy for the listener; it hides the field of the same name and opens a
                    // new detail page for the related book.
                    final long bookId = data.getLong("id");
                    book.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JumpUtil.goBookDetailActivity(v.getContext(), bookId);
                        }
                    });
                }
                allList.add(linearLayout);
            }
            try {
                // Book lists have their own try, so a missing "shudans" array skips only this
                // part, not the footer.
                JSONArray sdArr = json.getJSONArray("shudans");
                if (sdArr.length() > 0) {
                    ListGroupTag groupTag = new ListGroupTag(this);
                    groupTag.setTag("书单推荐:");
                    allList.add(groupTag);
                    LinearLayout linearLayout = new LinearLayout(this);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout.setWeightSum(GRID_COLUMN_COUNT);
                    int count = Math.min(GRID_COLUMN_COUNT, sdArr.length());
                    for (int index = 0; index < count; index++) {
                        ShuDan shuDan = JsonParser.json2ShuDan(sdArr.getJSONObject(index));
                        RelatedBook book = new RelatedBook(this);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.weight = 1;
                        params.gravity = Gravity.CENTER;
                        linearLayout.addView(book, params);
                        List<ShuDanItem> bookList = shuDan.getSDList();
                        // A book list's cover is its first book's image; an empty list leaves the
                        // cell's default icon.
                        if (bookList != null && !bookList.isEmpty()) {
                            book.setBookIcon(bookList.get(0).getImg());
                        }
                        book.setBookName(shuDan.getName());

                        final int sdid = shuDan.getId();
                        final String sdName=shuDan.getName();
                        final String sdDesc=shuDan.getDesc();
                        final String authorName=shuDan.getAuthorName();
                        book.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                JumpUtil.viewShuDanDetailActivity(v.getContext(),sdid,sdName,sdDesc,authorName);
                            }
                        });
                    }
                    allList.add(linearLayout);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Footer row that marks the end of the page; it is added whenever the "books" array
            // was read.
            TextView textView=new TextView(this);
            textView.setText("我也是有底线的");
            textView.setTextColor(getResources().getColor(R.color.color_7c7c7a));
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(11);
            textView.setPadding(0,DensityUtil.dip2px(this,20),0,DensityUtil.dip2px(this,10));
            allList.add(textView);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Thin separator used between inline reviews; setHeight on a TextView is in pixels, so the
     * line is 1 pixel tall.
     */
    private View createSmallFilterLine() {
        TextView textView=new TextView(this);
        textView.setHeight(1);
        textView.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        textView.setBackgroundColor(getResources().getColor(R.color.color_d7d7d7));
        return textView;
    }

    /**
     * Thick separator drawn before each main section; 20 pixels tall, not converted from dp.
     */
    private View createFatFilterLine() {
        TextView textView=new TextView(this);
        textView.setHeight(20);
        textView.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        textView.setBackgroundColor(getResources().getColor(R.color.color_eeeeee));
        return textView;
    }

    /**
     * Shelf styles for the collect button; parseData picks one from the book's flag and
     * onCollectResult switches between them.
     */
    private void setStateCollect() {
        biv.btnCollect.setText("已在书架");
        biv.btnCollect.setBackground(getResources().getDrawable(R.drawable.bg_btn_green));
        biv.btnCollect.setTextColor(getResources().getColor(R.color.white));
    }

    private void setStateUncollect() {
        biv.btnCollect.setText("加入书架");
        biv.btnCollect.setBackground(getResources().getDrawable(R.drawable.bg_btn_gray));
        biv.btnCollect.setTextColor(getResources().getColor(R.color.color_7c7c7a));
    }

    /**
     * Shows the user's own star count, e.g. selfScore 4 gives "我评了4星", so selfScore must be set
     * before this runs.
     */
    private void setStateCommnet() {
        biv.btnComment.setText("我评了" + selfScore + "星");
        biv.btnComment.setBackground(getResources().getDrawable(R.drawable.bg_btn_green));
        biv.btnComment.setTextColor(getResources().getColor(R.color.white));
    }

    private void setStateUncomment() {
        biv.btnComment.setText("写书评");
        biv.btnComment.setBackground(getResources().getDrawable(R.drawable.bg_btn_gray));
        biv.btnComment.setTextColor(getResources().getColor(R.color.color_7c7c7a));
    }

    private void onCollectClick(View v) {
        if (!LoginContext.INSTANCE.isLoginState()) {
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            // Guests are sent to the login screen with request code 506; the page then reloads in
            // onStart when it comes back.
            startActivityForResult(intent, 506);
        } else {
            // Asks for the opposite of the current state, adding when not on the shelf and
            // removing when it is; the result arrives later as a ColletBookChangeEvent.
            WebSocketUtil.sendBookCollect(book.getId(), book.getHasCollect() == false);
        }
    }

    /**
     * Runs on the main thread, so it may touch the button directly; events for other books,
     * timeouts or before the first book arrives are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollectResult(ColletBookChangeEvent event) {
        if (book != null && !event.isTimeOut() && event.getBookId() == book.getId()) {
            String content = null;
            if (!event.isCollected()) {
                setStateUncollect();
            } else {
                content = "加入书架成功";
                setStateCollect();
            }
            // The book's flag is updated so the next tap on the collect button asks for the
            // opposite state.
            book.setHasCollect(event.isCollected());
            // Only adding shows a toast, and only while the page is visible; removing just
            // restyles the button.
            if (mIsVisible && content != null) {
                Tips.toast(content);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the register call in onCreate so the bus keeps no reference to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Adapter that serves prebuilt Views stored as its items rather than inflating rows, so each
     * item is shown exactly as it was built.
     */
    private static class MyArrayAdapter extends ArrayAdapter<View> {
        public MyArrayAdapter(@NonNull Context context, List<View> data) {
            super(context, 0, data);
        }

        @Override
        public boolean isEnabled(int position) {
            // All rows are disabled as list items; taps reach the listeners set on each row's own
            // views instead.
            return false;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // The stored view is returned as is and convertView is never reused, since each row is
            // a different, prebuilt view.
            View v= getItem(position);
            if (position < getCount() - 1) {
                View next = getItem(position + 1);
                // When two FloorView rows follow each other, the first shows its split line so the
                // two are visibly separated.
                if (v.getClass() == next.getClass() && v.getClass() == FloorView.class) {
                    ((FloorView) v).setSplitLineVisibility(View.VISIBLE);
                }
            }

            return v;
        }
    }
}
