/*
 * Gson target for the book-rank answer: the top object holds a list of groups, and each group
 * holds a list of ranked books. Gson fills the fields by their names, so renaming a field stops
 * its JSON key from reaching it. Keys absent from the answer leave Java defaults: null lists and
 * strings, 0, and false. Only hasCollect has a setter, so the screen can flip the collected state
 * on its own copy.
 */
package com.talmero.booktime.readbook.bean;

import java.util.List;

/**
 * The get_book_rank answer, read with Gson: {"data": [{"rankBooks": [book, ...]}]}.
 */
public class RankBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private List<RankBook> rankBooks;

        /**
         * Returns null when the group's JSON has no rankBooks key.
         */
        public List<RankBook> getrankBooks() {
            return rankBooks;
        }

        /**
         * A ranked book: keys id, name, author, img, score (out of 5), tag1, hasCollect,
         * recommend, choice, isSerial.
         */
        public static class RankBook {
            private long id;
            private String name;
            private String author;
            private String img;
            private float score;
            private String tag1;
            private boolean hasCollect;
            private boolean recommend;
            private boolean choice;
            private boolean isSerial;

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

            public float getScore() {
                return score;
            }

            public String getTag1() {
                return tag1;
            }

            public boolean isHasCollect() {
                return hasCollect;
            }

            /**
             * Changes only this object in memory; nothing in this class sends the change anywhere.
             */
            public void setHasCollect(boolean hasCollect) {
                this.hasCollect = hasCollect;
            }

            public boolean isRecommend() {
                return recommend;
            }

            public boolean isChoice() {
                return choice;
            }

            public boolean isIsSerial() {
                return isSerial;
            }
        }
    }
}
