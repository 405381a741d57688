/*
 * Data holder for one book recommendation. It carries the book's identity and display fields
 * (name, author, icon, background image, two tags, an introduction and a reading URL), along with
 * the tjName, tjContent and tjTime strings, an order value, a title, and a like count with the
 * current like state. Every field has a getter and setter and starts as null, since all are object
 * types without initializers.
 */
package com.talmero.booktime.entity.vo;

public class Tuishu {
    private Integer id;
    private String authorName;
    private String bookName;
    private String bgImg;
    private String bookIcon;
    private String tjName;
    private String tjContent;
    private String readURL;
    private String bookTag1;
    private String bookTag2;
    private String bookIntroduce;

    /**
     * A Long, while id is an Integer, so the record id and book id are separate values of
     * different types.
     */
    private Long bookId;
    private Integer order;
    private Integer number;//点赞数
    private Boolean agree;//点赞状态
    private String tjTime;

    private String title;



    public Long getBookId() {
        return bookId;
    }

    public void setBookId(Long bookId) {
        this.bookId = bookId;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBgImg() {
        return bgImg;
    }

    public void setBgImg(String bgImg) {
        this.bgImg = bgImg;
    }

    public String getTjName() {
        return tjName;
    }

    public void setTjName(String tjName) {
        this.tjName = tjName;
    }

    public String getTjContent() {
        return tjContent;
    }

    public void setTjContent(String tjContent) {
        this.tjContent = tjContent;
    }

    /**
     * Null until set, so code that sorts or unboxes by order must handle missing values.
     */
    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public String getBookIcon() {
        return bookIcon;
    }

    public void setBookIcon(String bookIcon) {
        this.bookIcon = bookIcon;
    }

    public String getBookTag1() {
        return bookTag1;
    }

    public void setBookTag1(String bookTag1) {
        this.bookTag1 = bookTag1;
    }

    public String getBookTag2() {
        return bookTag2;
    }

    public void setBookTag2(String bookTag2) {
        this.bookTag2 = bookTag2;
    }

    /**
     * Held as a plain string. Nothing here checks its format.
     */
    public String getReadURL() {
        return readURL;
    }

    public void setReadURL(String readURL) {
        this.readURL = readURL;
    }

    public String getBookIntroduce() {
        return bookIntroduce;
    }

    public void setBookIntroduce(String bookIntroduce) {
        this.bookIntroduce = bookIntroduce;
    }

    /**
     * Returns a boxed Integer that is null until set; unboxing it to int without a check throws
     * NullPointerException.
     */
    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    /**
     * Boxed Boolean: null means the state was never set, which differs from false.
     */
    public Boolean getAgree() {
        return agree;
    }

    public void setAgree(Boolean agree) {
        this.agree = agree;
    }

    public String getTjTime() {
        return tjTime;
    }

    public void setTjTime(String tjTime) {
        this.tjTime = tjTime;
    }

    /**
     * Separate from bookName, so a recommendation can carry its own heading.
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
