package com.talmero.booktime.entity.vo.userinfo;

/**
 * An expert recommendation as getTuiShuInfo answers it, read with Gson: keys book, info and
 * number (the like count).
 */
public class TuishuV2 {

    private BookBean book;
    private InfoBean info;
    private int number;

    public BookBean getBook() {
        return book;
    }

    public InfoBean getInfo() {
        return info;
    }

    public int getNumber() {
        return number;
    }

    /**
     * The recommended book: keys id, name, author, img, type1, type2.
     */
    public static class BookBean {
        private long id;
        private String name;
        private String author;
        private String img;
        private String type1;
        private String type2;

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

        public String getType1() {
            return type1;
        }

        public String getType2() {
            return type2;
        }
    }

    /**
     * The recommendation itself: key text.
     */
    public static class InfoBean {
        private String text;

        public String getText() {
            return text;
        }
    }
}
