/*
 * Gson target for a classified book search: a list of books, each with an id, name, author and
 * cover image. When the answer has no bookList key, getBookList returns null.
 */
package com.talmero.booktime.search.bean;

import java.util.List;

/**
 * The classfiySearchBooks answer, read with Gson: {"bookList": [{"id", "name", "author", "img"},
 * ...]}.
 */
public class BookTypeSearchBean {

    private List<BookListBean> bookList;

    public List<BookListBean> getBookList() {
        return bookList;
    }

    public static class BookListBean {
        private long id;
        private String name;
        private String author;
        private String img;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAuthor() {
            return author;
        }

        public String getImg() {
            return img;
        }
    }
}
