/*
 * Shows the user's contacts with an A–Z side bar. getData reads the locally stored friends through
 * ContactManager. With none, it draws at once. Otherwise it sends their ids to "getFriendsDetail",
 * writes each returned Friend through SQLUtil.updateFriend, and then redraws. reDrawUI reloads the
 * contacts, builds a new adapter and toggles the empty view. Touching a letter on the side bar
 * scrolls to the first contact whose sort key starts with that letter.
 */
package com.talmero.booktime.message_v3;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.base.BaseApplication;
import com.talmero.booktime.comm.AppTitleBar;
import com.talmero.booktime.comm.CircleImageView;
import com.talmero.booktime.comm.ImgMapping;
import com.talmero.booktime.comm.ImgUtil;
import com.talmero.booktime.comm.RecycleViewDivider;
import com.talmero.booktime.comm.methods.SQLUtil;
import com.talmero.booktime.comm.parser.JsonParser;
import com.talmero.booktime.comm.sqlite.SQLiteDao;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.entity.po.Friend;
import com.talmero.booktime.entity.vo.friend.LinkmanItemVo;
import com.talmero.booktime.message_v3.contact.ContactManager;
import com.talmero.booktime.views.ContactSlideBar;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LinkmanActivity extends AppActivity {

    /**
     * reDrawUI replaces this list, and both the letter lookup and the item click index into it, so
     * both follow the list on screen.
     */
    private List<LinkmanItemVo> contactList = new ArrayList<>();
    ContactAdapter adapter;
    private SQLiteDao sqlite;


    @BindView(R.id.recycler_contact)
    RecyclerView recyclerContact;
    @BindView(R.id.my_collection_empty_text)
    TextView myCollectionEmptyText;
    @BindView(R.id.my_collection_empty_img)
    ImageView myCollectionEmptyImg;
    @BindView(R.id.my_collection_empty)
    RelativeLayout myCollectionEmpty;
    @BindView(R.id.slidebar)
    ContactSlideBar slidebar;
    @BindView(R.id.sortkey_dialog)
    TextView sortkeyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sqlite = SQLiteDao.getInstance(BaseApplication.getInstance());
        setContentView(R.layout.activity_linkman_v3);
        // Binding must come after setContentView, because the views live in that layout. It must
        // also come before initView, which uses slidebar and recyclerContact.
        ButterKnife.bind(this);
        initTitleBar();
        initView();
        getData();
    }

    private void initTitleBar() {
        setTitle("联系人");
        getAppTitleBar().showBackBtn();
        getAppTitleBar().setOnBtnClickListener(new AppTitleBar.OnBtnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.title_bar_btn_back:
                        finish();
                        break;
                    default:

                        break;
                }
            }
        });
    }


    private void initView() {

        // The slide bar shows the touched letter in this TextView.
        slidebar.setTextView(sortkeyDialog);
        slidebar.setOnTouchingLetterChangedListener(new ContactSlideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                int pos = getScrollPosition(s);
                // -1 means no contact's key maps to this letter, so the list does not move.
                if (pos < 0) {
                    return;
                } else {
                    recyclerContact.scrollToPosition(pos);
                    LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerContact.getLayoutManager();
                    // scrollToPosition only brings the row into view; this call with offset 0 puts
                    // the matching row at the very top.
                    mLayoutManager.scrollToPositionWithOffset(pos, 0);
                }
            }
        });

        // This must be a LinearLayoutManager, because the letter listener casts the layout manager
        // to that type.
        recyclerContact.setLayoutManager(new LinearLayoutManager(getActivityContext()));
        recyclerContact.addItemDecoration(new RecycleViewDivider(getActivityContext(), 0));
    }

    /**
     * Maps a sort key to its section letter. For example, "bob" gives "B", while "3x", a non-Latin
     * first character or null gives "#". An empty string would throw, because substring(0, 1)
     * needs at least one character.
     */
    private String SortKey(String sortKeyString) {
        //取出首字符并转换为大写
        if (sortKeyString != null) {
            String firstLetter = sortKeyString.substring(0, 1).toUpperCase();
            if (firstLetter.matches("[A-Z]")) {
                return firstLetter;//是否正确匹配26个大写字母
            }
        }
        return "#";
    }

    private int getScrollPosition(String s) {
        // This scans in list order and returns the first match. For [Amy, Ben, Bob] and "B" it
        // returns 1.
        for (int i = 0; i < contactList.size(); i++) {
            String sortStr = SortKey(contactList.get(i).getSortKey());
            if (sortStr.equals(s)) {
                return i;
            }
        }
        return -1;
    }

    private void getData(){
        List<Friend> exist = ContactManager.getInstance().readUpdate();//得到好友id
        // With no stored friends there is nothing to ask the server, so the list, and its empty
        // view, is drawn straight from the local store.
        if(exist.size()==0){
            reDrawUI();
        }else{
            StringBuffer sb = new StringBuffer();
            for (Friend item : exist) {
                sb.append(item.getUserId()).append(",");
            }
            HashMap<String, Object> map = new HashMap<>();
            // For ids 3 and 8 the buffer holds "3,8," and dropping the last character gives "3,8".
            // The else branch guarantees at least one id, so the trim never goes below zero.
            map.put("friendsId", sb.toString().substring(0, sb.toString().length() - 1));
            try {
                sendRequest("getFriendsDetail", map, new WebSocketCallBack() {

                    @Override
                    public void onSocketTimeOut(boolean isTimeout) {
                        // The timeout path does not call reDrawUI, so only a reply leads to a
                        // redraw from this request.
                        dealSocketTimeOut("getFriendsDetail");
                    }

                    @Override
                    public void onSocketResult(String result) {
                        try {
                            List<Friend> infoList = JsonParser.json2FriendPoList(result);
                            for(Friend item:infoList){
                                // Details are written to the local table first, and reDrawUI then
                                // reads them back through ContactManager. If parsing fails, the
                                // stored contacts are drawn as they are.
                                SQLUtil.updateFriend(item);//更新好友信息表
                            }
                            //重新读取联系人列表
                            reDrawUI();

                        } catch (Exception e) {
                            e.printStackTrace();
                            reDrawUI();
                        }
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void reDrawUI(){
        // Every call builds a fresh adapter over the reloaded list instead of updating the old
        // one.
        contactList = ContactManager.getInstance().readContacts();
        adapter = new ContactAdapter(R.layout.item_linkman_v3, contactList);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The click reads contactList at click time. That is the same list this adapter
                // was built from, so the position matches.
                JumpUtil.goUserInfoActivity(getActivityContext(), contactList.get(position).getUserId(),
                        JumpUtil.INFO_FROM_WHERE_LINKMAN);
            }
        });
        recyclerContact.setAdapter(adapter);

        if (contactList.size() == 0) {
            myCollectionEmpty.setVisibility(View.VISIBLE);
        } else {
            myCollectionEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds one contact row: the name, and an avatar that comes from a URL or from a local image
     * name.
     */
    private class ContactAdapter extends BaseQuickAdapter<LinkmanItemVo, BaseViewHolder> {

        public ContactAdapter(@LayoutRes int layoutResId, @Nullable List<LinkmanItemVo> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, LinkmanItemVo item) {
            helper.setText(R.id.item_linkman_name, item.getUserName());
            // A local image is looked up through ImgMapping; anything else is loaded as a URL with
            // Picasso.
            boolean isLocal = ImgUtil.isLocalImage(item.getUserImg());
            // A null image shows the default icon.
            Picasso.with(getActivityContext()).cancelRequest((CircleImageView) helper.getView(R.id.item_linkman_icon));
            helper.setImageResource(R.id.item_linkman_icon, R.mipmap.img_photo_default);
            if (item.getUserImg() != null) {
                if (!isLocal) {
                    // If the download fails, the row falls back to the default picture.
                    Picasso.with(getActivityContext()).load(item.getUserImg())
                            .error(R.mipmap.img_photo_default)
                            .into((CircleImageView) helper.getView(R.id.item_linkman_icon));

                } else {
                    // Local image names map to drawable IDs. An unmapped name keeps the default
                    // icon.
                    Integer integer = ImgMapping.getImg(item.getUserImg());
                    if (integer != null) {
                        helper.setImageResource(R.id.item_linkman_icon, integer);

                    }
                }
            }

        }
    }
}
