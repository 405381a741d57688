package com.talmero.booktime.shudan.bean;

import java.util.List;

/**
 * A book list with its books, as getShuDanInfo answers it under "shudan", read with Gson: keys
 * id, hasCollect, author {name} and sdList [book, ...].
 */
public class ShuDanDetailBean {

    private int id;
    private boolean hasCollect;
    private AuthorBean author;
    private List<SdListBean> sdList;

    public int getId() {
        return id;
    }

    public boolean isHasCollect() {
        return hasCollect;
    }

    public void setHasCollect(boolean hasCollect) {
        this.hasCollect = hasCollect;
    }

    public AuthorBean getAuthor() {
        return author;
    }

    public List<SdListBean> getSdList() {
        return sdList;
    }

    public static class AuthorBean {
        private String name;

        public String getName() {
            return name;
        }
    }

    /**
     * A book in the list with its recommendation reason: keys bookId, name, author, img, comment.
     */
    public static class SdListBean {
        private long bookId;
        private String name;
        private String author;
        private String img;
        private String comment;

        public long getBookId() {
            return bookId;
        }

        public void setBookId(long bookId) {
            this.bookId = bookId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }
    }
}
