/*
 * Shows a shudan, which is a list of books with one comment per book, in create, edit or view
 * mode, chosen by the "type" extra that processIntent reads. Edit and view send getShuDanInfo over
 * the socket, and shudanInfoCallBack fills dataList, which MyArrayAdapter renders. In create and
 * edit mode, books picked in other activities come back through onActivityResult and are put at
 * the top of the list. Tapping a row's comment opens the input bar and the keyboard, and the
 * keyboard-hide listener writes the typed text into curItem. Save sends createSD or modifySD, and
 * view mode offers a popup to toggle collecting. initViews must run before processIntent, because
 * processIntent uses header and dataList, and initTitleBar must run after it, because it reads
 * currentType.
 */
package com.talmero.booktime.shudan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.base.ActivityLifecycleHelper;
import com.talmero.booktime.base.BaseApplication;
import com.talmero.booktime.comm.AppTitleBar;
import com.talmero.booktime.comm.ImgUtil;
import com.talmero.booktime.comm.InputBar;
import com.talmero.booktime.comm.SoftKeyBoardListener;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.comm.websocket.WebSocketUtil;
import com.talmero.booktime.entity.vo.BookV3;
import com.talmero.booktime.entity.vo.ShuDan;
import com.talmero.booktime.search.BookSearchActivity;
import com.talmero.booktime.shudan.bean.ShuDanDetailBean;
import com.chemanman.lib_mgson.MGson;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ActivityShuDanDetails extends AppActivity {
    /**
     * Adapter wrapping dataList itself, so every change to dataList must be followed by
     * notifyDataSetChanged to reach the ListView.
     */
    private ArrayAdapter<ShuDanDetailBean.SdListBean> adapter;
    private List<ShuDanDetailBean.SdListBean> dataList;
    private InputBar inputBar;
    private View rootView;
    private int screenHeight;
    private PopupWindow popupWindow;
    /**
     * Row whose comment is being edited; set when a row's reason text is tapped and read by both
     * keyboard callbacks.
     */
    private ShuDanDetailBean.SdListBean curItem;

    /**
     * Collect and cancel-collect entries of the popup; assigned the first time the popup is built
     * and toggled on each later show.
     */
    private View collect;
    private View cancelCollect;
    private ShuDanDetailsHeader header;

    public enum TYPE {
        CREATE, VIEW, EDIT;
    }

    /**
     * Set only by processIntent and null until then; it decides title bar buttons and row click
     * behaviour.
     */
    public TYPE currentType;
    private ListView listView;
    private Integer sdId;
    /**
     * Null until a getShuDanInfo response is parsed; onAddBtnClick does nothing while it is null.
     */
    private ShuDanDetailBean shuDan;
    /**
     * Holds "edit" or "view" only when processIntent took those branches; save and the adapter
     * compare this string, not currentType.
     */
    private String type;
    /**
     * Request codes that tell onActivityResult a book came back from the shelf picker or from the
     * search screen; both are handled the same way.
     */
    private static final int REQUEST_SHUJIA = 1001;
    private static final int REQUEST_SHUKU = 1002;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shu_dan_details);
        // Screen height in pixels, read once when the activity is created.
        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        initViews();
        processIntent();
        initTitleBar();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        processIntent();
    }

    /**
     * Matches "create", "edit" or "view" ignoring case; any other or missing value leaves
     * currentType and the screen unchanged.
     */
    private void processIntent() {
        String type = getIntent().getStringExtra("type");
        if ("create".equalsIgnoreCase(type)) {
            currentType = TYPE.CREATE;
            onCreateShuDan();
        } else if ("edit".equalsIgnoreCase(type)) {
            this.type = "edit";
            currentType = TYPE.EDIT;
            onEdit();
        } else if ("view".equalsIgnoreCase(type)) {
            this.type = "view";
            currentType = TYPE.VIEW;
            onView();
        }
    }

    /**
     * Reuses onCreateShuDan to fill the name and description, then switches to read-only controls:
     * the more button is shown, save is hidden and the header's add button is hidden.
     */
    private void onView() {
        onCreateShuDan();
        getAppTitleBar().showRightBtn(R.id.title_bar_btn_add);
        getAppTitleBar().hideRightBtn(R.id.title_bar_btn_save);
        header.hideAddBtn();
        Bundle bundle = getIntent().getBundleExtra("bundle");
        // Bundle.getInt returns 0 when "shudan_id" is absent, so the request would then be sent
        // with id 0.
        sdId = bundle.getInt("shudan_id");
        header.setSdAuthorName(bundle.getString("author_name"));
        header.setSdAuthorNameVisibility(View.VISIBLE);
        Map<String, Object> map = new HashMap<>();
        map.put("sdId", sdId);
        // An exception thrown while sending is only printed; the list stays empty.
        try {
            sendRequest("getShuDanInfo", map, shudanInfoCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by edit and view mode; it expects a JSON object with a "shudan" object, which MGson
     * maps to ShuDanDetailBean before its books replace dataList.
     */
    WebSocketCallBack shudanInfoCallBack = new WebSocketCallBack() {
        @Override
        public void onSocketTimeOut(boolean noConnection) {
            dealSocketTimeOut("getShuDanInfo");
        }

        @Override
        public void onSocketResult(String response) {
            try {
                JSONObject json = new JSONObject(response).getJSONObject("shudan");
                Gson gson = MGson.newGson();
                shuDan = gson.fromJson(json.toString(),
                        ShuDanDetailBean.class);
                dataList.clear();
                dataList.addAll(shuDan.getSdList());
                // The server's author name replaces the one from the bundle only when both author
                // and name are present.
                if (shuDan.getAuthor() != null && shuDan.getAuthor().getName() != null) {
                    header.setSdAuthorName(shuDan.getAuthor().getName());
                }
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Edit mode receives the whole ShuDan as a Serializable and takes only its id to fetch the
     * full contents.
     */
    private void onEdit() {
        onCreateShuDan();
        ShuDan sd = (ShuDan) getIntent().getBundleExtra("bundle").getSerializable("shudan");
        sdId=sd.getId();
        Map<String, Object> map = new HashMap<>();
        map.put("sdId", sdId);
        try {
            sendRequest("getShuDanInfo", map, shudanInfoCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Base setup for every mode: copies name and description from the bundle only when they are
     * present, and shows the add controls and the save button.
     */
    private void onCreateShuDan() {
        Bundle bundle = getIntent().getBundleExtra("bundle");
        CharSequence text = bundle.getCharSequence("shu_dan_name");
        if (text != null) {
            header.setSdName(text);
        }
        text = bundle.getCharSequence("shu_dan_desc");
        if (text != null) {
            header.setSdDesc(text);
        }
        header.showAddBtn();
        getAppTitleBar().hideRightBtn(R.id.title_bar_btn_add);
        getAppTitleBar().showRightBtn(R.id.title_bar_btn_save);
    }


    /**
     * Comparing the enum name with "view" ignoring case matches TYPE.VIEW only; view mode gets a
     * more button under the add id, and other modes get a save button.
     */
    private void initTitleBar() {
        setTitle("书单详情");
        getAppTitleBar().showBackBtn();
        if ("view".equalsIgnoreCase(currentType.toString())) {
            ImageView iv = new ImageView(this);
            iv.setImageResource(R.mipmap.btn_more);
            getAppTitleBar().addRightBtn(R.id.title_bar_btn_add, iv);
        } else {
            ImageView iv = new ImageView(this);
            iv.setImageResource(R.mipmap.save);
            getAppTitleBar().addRightBtn(R.id.title_bar_btn_save, iv);
        }
        getAppTitleBar().setOnBtnClickListener(new AppTitleBar.OnBtnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.title_bar_btn_back:
                        finish();
                        break;
                    case R.id.title_bar_btn_add:
                        onAddBtnClick(view);
                        break;
                    case R.id.title_bar_btn_save:
                        onSaveBtnClick(view);
                        break;
                }
            }
        });
    }

    /**
     * Both pickers return a BookV3 under "select_book" in the result bundle; it becomes a list
     * item with an empty comment and is inserted at index 0, so the newest pick shows first.
     * Duplicates are not checked here; onSaveBtnClick rejects them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && (requestCode == REQUEST_SHUJIA || requestCode == REQUEST_SHUKU)) {
            BookV3 book = (BookV3) data.getBundleExtra("bundle").getSerializable("select_book");
            ShuDanDetailBean.SdListBean item = new ShuDanDetailBean.SdListBean();
            item.setBookId(book.getId());
            item.setAuthor(book.getAuthorName());
            item.setImg(book.getImg());
            item.setComment("");
            item.setName(book.getBookName());
            dataList.add(0, item);
            adapter.notifyDataSetChanged();
        }
    }

    protected void onAddBtnClick(View view) {
        if (shuDan == null) {
            return;
        }
        // The popup and its listeners are built once and reused on later clicks.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(this);
            popupWindow.setWidth(getResources().getDimensionPixelSize(R.dimen.title_bar_pop_menu_width));
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            View popView = LayoutInflater.from(this).inflate(R.layout.pop_menu_sd_detail_activity_add_btn, null);
            popupWindow.setContentView(popView);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setClippingEnabled(false);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        // Share only closes the popup.
                        case R.id.btn_share:
                            popupWindow.dismiss();
                            break;
                        // Collect and cancel-collect both call collectShudan, which picks the
                        // direction from the current hasCollect flag.
                        case R.id.btn_collect:
                            popupWindow.dismiss();
                            collectShudan();
                            break;
                        case R.id.btn_cancel_collect:
                            popupWindow.dismiss();
                            collectShudan();
                            break;
                    }
                }
            };
            collect = popView.findViewById(R.id.btn_collect);
            collect.setOnClickListener(listener);
            cancelCollect = popView.findViewById(R.id.btn_cancel_collect);
            cancelCollect.setOnClickListener(listener);
            popView.findViewById(R.id.btn_share).setOnClickListener(listener);
        }

        // Visibility is refreshed on every show because a collect request may have flipped
        // hasCollect since the last one.
        if (shuDan.isHasCollect()) {
            collect.setVisibility(View.GONE);
            cancelCollect.setVisibility(View.VISIBLE);
        } else {
            collect.setVisibility(View.VISIBLE);
            cancelCollect.setVisibility(View.GONE);
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int popWidth = getResources().getDimensionPixelSize(R.dimen.title_bar_pop_menu_width);
        // The x offset aligns the popup's right edge with the button's right edge. For example, a
        // button at x=900 and 100 wide with a 300-wide popup gives x=700, so the popup spans 700
        // to 1000. The y value places it just below the button.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] - (popWidth - view.getWidth()),
                location[1] + view.getHeight());
    }

    /**
     * Refuses to save an empty list with a toast. Otherwise it sends sub (the description), title
     * (the name) and list, which holds bookId and comment per item in display order.
     */
    protected void onSaveBtnClick(View view) {
        if (dataList.size() == 0) {
            String message = getResources().getString(R.string.sd_empty_can_not_save);
            Tips.toast(message);
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("sub", header.getSdDesc().toString());
        map.put("title", header.getSdName().toString());
        List<Map<String, Object>> bl = new ArrayList<>();
        Set<Long> set = new HashSet<>();
        for (int i = 0; i < dataList.size(); i++) {
            ShuDanDetailBean.SdListBean item = dataList.get(i);
            Map<String, Object> m = new HashMap<>();
            m.put("bookId", item.getBookId());
            m.put("comment", item.getComment());
            bl.add(m);

            // Set.add returns false for a bookId already seen, so the whole save stops with a
            // toast at the first repeat, before any request is sent.
            if (!set.add(item.getBookId())) {
                Tips.toast("书单中存在重复书籍");
                return;
            }
        }
        map.put("list", bl);
        WebSocketUtil.getInstance();
        try {
            // Only edit mode sends modifySD with the id; create mode leaves type null and sends
            // createSD.
            if ("edit".equalsIgnoreCase(type)) {
                map.put("id", sdId);
                sendRequest("modifySD", map, savaShudanCallBack);
            } else {
                sendRequest("createSD", map, savaShudanCallBack);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles both createSD and modifySD, so a timeout of either is reported as "modifySD".
     */
    WebSocketCallBack savaShudanCallBack = new WebSocketCallBack() {
        @Override
        public void onSocketTimeOut(boolean noConnection) {
            dealSocketTimeOut("modifySD");
        }

        @Override
        public void onSocketResult(String response) {
            try {
                Log.d("jsc=====>", response);
                // Only a "result" of "ok" closes CrateShuDanActivity through the lifecycle helper
                // and then this activity; any other reply leaves the screen open.
                if ("ok".equalsIgnoreCase(new JSONObject(response).getString("result"))) {
                    ActivityLifecycleHelper helper = BaseApplication.getInstance().getActivityHelper();
                    helper.finishActivity(CrateShuDanActivity.class);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Must run before processIntent, since the mode setup writes into header and dataList.
     */
    private void initViews() {
        rootView = findViewById(R.id.activity_root);
        inputBar = (InputBar) findViewById(R.id.input_bar);
        inputBar.setMaxLines(4);
        listView = (ListView) findViewById(R.id.book_list_in_shu_dan);
        header = (ShuDanDetailsHeader) findViewById(R.id.header);
        header.setOnBtnClickListener(new ShuDanDetailsHeader.OnBtnClickListener() {
            @Override
            public void onAddByShelf() {
                Intent intent = new Intent(getActivityContext(), AddBookIntoShuDanActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("add_type", "shelf");
                intent.putExtra("bundle", bundle);
                startActivityForResult(intent, REQUEST_SHUJIA);
            }

            @Override
            public void onAddByStacks() {
                Bundle bundle = new Bundle();
                bundle.putString("add_type", "stacks");
                Intent intent = new Intent(getActivityContext(), BookSearchActivity.class);
                intent.putExtra("bundle", bundle);
                startActivityForResult(intent, REQUEST_SHUKU);
            }
        });
        // dataList is created before the adapter so that both refer to the same list for the life
        // of the activity.
        dataList = new ArrayList<>();
        adapter = new MyArrayAdapter(this, dataList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In view mode a row tap opens the book's detail screen. In the other modes it
                // hides the keyboard, which makes keyBoardHide store the comment being typed.
                if (currentType == TYPE.VIEW) {
                    ShuDanDetailBean.SdListBean sdListBean = dataList.get(position);
                    JumpUtil.goBookDetailActivity(getActivityContext(), sdListBean.getBookId());
                } else {
                    hideKeyBoard();
                }
            }
        });
        initKeyBoard();
        // Submitting only hides the keyboard; the text is saved by keyBoardHide.
        inputBar.setTextListener(new InputBar.TextListener() {
            @Override
            public void onSubmit(InputBar inputBar, CharSequence text) {
                hideKeyBoard();
            }
        });
    }

    /**
     * When the keyboard shows, it loads curItem's comment into the input bar with the cursor at
     * its end. When it hides, it hides the bar, copies the text back into curItem and clears the
     * bar.
     */
    private void initKeyBoard() {
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                if (curItem != null) {
                    inputBar.setText(curItem.getComment());
                    inputBar.getEditTextView().setSelection(curItem.getComment().length());
                }
            }

            @Override
            public void keyBoardHide(int height) {
                inputBar.setVisibility(View.GONE);
                if (curItem != null) {
                    curItem.setComment(inputBar.getText().toString());
                }
                inputBar.clearText();
            }
        });
    }

    /**
     * Caches a row's child views and is stored on the row under the R.id.view_holder tag so
     * recycled rows skip findViewById.
     */
    private static class ItemHolder {
        ImageView icon;
        TextView bookName;
        TextView authorName;
        TextView hotCount;
        TextView reason;
        View removeBtn;
    }

    private class MyArrayAdapter extends ArrayAdapter<ShuDanDetailBean.SdListBean> {
        private boolean isView = false;

        public MyArrayAdapter(@NonNull Context context, List<ShuDanDetailBean.SdListBean> dataList) {
            super(context, 0, dataList);
        }

        public void setIsView(boolean isView) {
            this.isView = isView;
        }

        @NonNull
        @Override
        public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Inflates and builds a holder only when there is no recycled view to reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.shu_dan_book_list_item, null);
                ItemHolder holder = new ItemHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.bookName = (TextView) convertView.findViewById(R.id.book_name);
                holder.authorName = (TextView) convertView.findViewById(R.id.author_name);
                holder.hotCount = (TextView) convertView.findViewById(R.id.num_hot);
                holder.reason = (TextView) convertView.findViewById(R.id.recommend_reason);
                holder.removeBtn = convertView.findViewById(R.id.remove_book);
                convertView.setTag(R.id.view_holder, holder);
            }
            ItemHolder holder = (ItemHolder) convertView.getTag(R.id.view_holder);
            final ShuDanDetailBean.SdListBean item = getItem(position);
            if (item != null) {
                // The mode comes from the activity's type string, so create mode, where type is
                // null, renders as editable.
                boolean isView = "view".equalsIgnoreCase(type);
                holder.bookName.setText(item.getName());
                holder.authorName.setText(item.getAuthor());
                ImgUtil.fill(holder.icon, item.getImg());
                String reson = item.getComment();
                holder.reason.setText(reson);
                // View mode shows the comment as plain text and hides it when it is null or empty.
                // Editable modes always show it, with the tag background and a hint.
                if (isView) {
                    holder.reason.setBackground(null);
                    holder.reason.setHint(null);
                    if (reson == null || reson.length() == 0) {
                        holder.reason.setVisibility(View.GONE);
                    } else {
                        holder.reason.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.reason.setVisibility(View.VISIBLE);
                    holder.reason.setBackground(getResources().getDrawable(R.mipmap.icon_tag));
                    holder.reason.setHint("说说你推荐这本书的理由吧。");
                }
                if (isView) {
                    holder.removeBtn.setVisibility(View.GONE);
                } else {
                    holder.removeBtn.setVisibility(View.VISIBLE);
                    // Listeners are set on every bind so that a recycled row acts on the item it
                    // currently shows.
                    holder.removeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes the item from the same list the adapter wraps, then redraws.
                            dataList.remove(item);
                            adapter.notifyDataSetChanged();
                        }
                    });
                    holder.reason.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Setting curItem before showing the keyboard lets keyBoardShow load
                            // this item's comment into the input bar.
                            curItem = item;
                            inputBar.setVisibility(View.VISIBLE);
                            inputBar.getEditTextView().requestFocus();
                            showKeyBoard();
                        }
                    });
                }
            }
            return convertView;
        }
    }

    /**
     * Sends the inverse of hasCollect and flips the local flag only after an "ok" reply. The
     * message is chosen from the old state: for example, hasCollect false sends true, shows the
     * collected message and then sets the flag to true.
     */
    private void collectShudan() {
        Map<String, Object> map = new HashMap<>();
        map.put("sdId", shuDan.getId());
        map.put("trueorfalse", !shuDan.isHasCollect());
        try {
            sendRequest("collectSD", map, new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean noConnection) {
                    dealSocketTimeOut("collectSD");
                }

                @Override
                public void onSocketResult(String response) {
                    try {
                        Log.d("jsc=====>", response);
                        if ("ok".equalsIgnoreCase(new JSONObject(response).getString("result"))) {
                            String showMsg;
                            if (shuDan.isHasCollect()) {
                                showMsg = "取消收藏成功";
                            } else {
                                showMsg = "收藏成功";
                            }
                            Tips.toast(showMsg);
                            shuDan.setHasCollect(!shuDan.isHasCollect());
                        }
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
     * Hides the soft keyboard using the input bar's window token.
     */
    protected void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputBar.getWindowToken(), 0);
    }

    protected void showKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard for the input bar's edit text right after it has
        // requested focus.
        imm.showSoftInput(inputBar.getEditTextView(), InputMethodManager.SHOW_FORCED);
    }


    @Override
    public void dealSocketTimeOut(String command) {
        // Timeout handling is passed to the base activity first.
        super.dealSocketTimeOut(command);
        if (command.equals("getShuDanInfo")) {

        }
    }

}
