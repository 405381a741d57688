/*
 * Loads friends from the local SQLite "friends" table and turns them into contact items sorted by
 * a key taken from each user name. One eagerly created instance holds a CharacterParser and the
 * SQLiteDao. readContacts builds each item's key with getSortKey and then sorts with
 * PinyinComparator, while readUpdate returns rows flagged for an info refresh. The public methods
 * synchronize on that one instance.
 */
package com.talmero.booktime.message_v3.contact;

import com.talmero.booktime.base.BaseApplication;
import com.talmero.booktime.comm.sqlite.SQLiteDao;
import com.talmero.booktime.entity.po.Friend;
import com.talmero.booktime.entity.vo.friend.LinkmanItemVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactManager {

    /**
     * Built when the class is first initialized, so BaseApplication.getInstance() must already
     * return the application by then.
     */
    private static ContactManager contactManager =new ContactManager();
    private CharacterParser characterParser = null;
    private SQLiteDao sqlite = null;

    public static ContactManager getInstance(){
        return contactManager;
    }
    private  ContactManager(){
        characterParser = CharacterParser.getInstance();
        sqlite = SQLiteDao.getInstance(BaseApplication.getInstance());
    }


    /**
     * 从数据库读取联系人信息，并按拼音排序
     */
    public synchronized ArrayList<LinkmanItemVo> readContacts(){
        ArrayList<LinkmanItemVo> linkmanItemVos = new ArrayList<>();
        try {
            List<Friend> exist = (List<Friend>) sqlite.queryData(Friend.class.getName(), false,
                    "friends",
                    new String[]{"*"},
                    null, null, null,null,"userName asc", null);
            // A null or empty result leaves the list empty, and a thrown exception is only
            // printed.
            if (exist!=null && exist.size()>0){
                for(Friend f:exist){
                    LinkmanItemVo linkmanItemVo=new LinkmanItemVo();
                    linkmanItemVo.setSortKey(getSortKey(f.getUserName()));
                    linkmanItemVo.setUserId(f.getUserId());linkmanItemVo.setUserImg(f.getUserImg());
                    linkmanItemVo.setUserName(f.getUserName());
                    linkmanItemVos.add(linkmanItemVo);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The SQL order by userName is replaced here by the sort-key order, which puts items with
        // empty names last.
        mergeContacts(linkmanItemVos);
        return linkmanItemVos;
    }

    public synchronized List<Friend> readUpdate(){
        List<Friend> exist =new ArrayList<>();
        try {
            // Only rows with needsInfo = 1 are read; if the query throws, the empty list created
            // above is returned.
            exist = (List<Friend>) sqlite.queryData(Friend.class.getName(), false,
                    "friends",
                    new String[]{"*"},
                    "needsInfo = 1", null, null,null,null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exist;
    }

    public synchronized boolean deleteContact(LinkmanItemVo contact){
        boolean flag=false;

        return flag;
    }

    public synchronized boolean addContact(LinkmanItemVo contact){
        boolean flag=false;

        return flag;
    }

    private  String getSortKey(String sortKeyString){
        String key=null;

        // Null or empty names get "~", which PinyinComparator places after every other key.
        if(sortKeyString==null || sortKeyString.equals("")){
            key="~";
        }else {
            // Other names use the string from getSelling, upper-cased so letter case does not
            // split the order.
            String sortString = characterParser.getSelling(sortKeyString);
            key=sortString.toUpperCase();
        }

        return key;
    }

    /**
     * 对联系人按拼音进行排序
     * @param contacts
     */
    private  void mergeContacts(List<LinkmanItemVo> contacts){
        ContactManager.PinyinComparator pinyinComparator=new ContactManager.PinyinComparator();
        Collections.sort(contacts, pinyinComparator);

    }

    public class PinyinComparator implements Comparator<LinkmanItemVo>{

        @Override
        public int compare(LinkmanItemVo lhs, LinkmanItemVo rhs) {

            // A null key is replaced by "~" on the item itself, so sorting changes the items.
            if(lhs.getSortKey()==null || rhs.getSortKey()==null){
                if(lhs.getSortKey()==null)
                    lhs.setSortKey("~");
                else
                    rhs.setSortKey("~");
            }

            // Equal keys tie, "@" sorts first, "~" sorts last, and the rest use String.compareTo;
            // for example "~", "B", "@", "A" sort to "@", "A", "B", "~".
            if(lhs.getSortKey().equals(rhs.getSortKey())){
                return 0;
            }else if(lhs.getSortKey().equals("@") || rhs.getSortKey().equals("~")){
                return -1;
            }else if(lhs.getSortKey().equals("~") || rhs.getSortKey().equals("@")){
                return 1;
            }else {
                return lhs.getSortKey().compareTo(rhs.getSortKey());
            }
        }
    }


}
