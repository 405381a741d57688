/*
 * Holds one chat room search hit as a plain bean. Only id, name, image, tag1 and the admin name
 * can be read back; bookId, createType, adminUid and adminIcon are stored through setters only.
 */
package com.talmero.booktime.entity.vo.chatroom;

/**
 * A chat room in search results (JsonParser.json2ChatRoomVo); admin* describe its manager.
 */
public class ChatRoomVo {

    private int id;
    private String name;
    private String img;
    //热度
    private int tag1;
    /**
     * A long, wider than the int room id, so a book id beyond the int range fits here.
     */
    private long bookId;
    /**
     * createType is free text; nothing here checks its value.
     */
    private String createType;
    private int adminUid;
    private String adminName;
    private String adminIcon;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getTag1() {
        return tag1;
    }

    public void setTag1(int tag1) {
        this.tag1 = tag1;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public void setCreateType(String createType) {
        this.createType = createType;
    }

    public void setAdminUid(int adminUid) {
        this.adminUid = adminUid;
    }

    public String getAdminName() {
        return adminName;
    }

    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }

    public void setAdminIcon(String adminIcon) {
        this.adminIcon = adminIcon;
    }
}
