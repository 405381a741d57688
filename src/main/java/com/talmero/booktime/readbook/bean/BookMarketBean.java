/*
 * Holds the book-market response model as nested plain beans and turns a JSON object of sections
 * into the flat row list that the market screen shows. getBookMarketList walks each section in the
 * top-level list array and first emits a header BookMarket. It then picks a content type from the
 * section's styleId through BookMarket's tables. Sections whose content is a bare book array
 * become one row per book; other sections are walked item by item, and each item becomes a
 * horizontal book strip or an image strip. The nested bean classes are the targets that MGson
 * fills from those JSON fragments.
 */
package com.talmero.booktime.readbook.bean;

import com.chemanman.lib_mgson.MGson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookMarketBean {

    /**
     * topWord and topBanner are plain holders; getBookMarketList neither reads nor fills them.
     */
    private List<TopWordBean> topWord;

    private List<TopBannerBean> topBanner;

    public List<TopBannerBean> getTopBanner() {
        return topBanner;
    }

    public List<TopWordBean> getTopWord() {
        return topWord;
    }

    public void setTopBanner(List<TopBannerBean> topBanner) {
        this.topBanner = topBanner;
    }

    public void setTopWord(List<TopWordBean> topWord) {
        this.topWord = topWord;
    }

    /**
     * Accessors only, with no validation, so any value passed to a setter is kept as given.
     */
    public static class TopWordBean {
        private String id;
        private String title;
        private int type1;
        private int type2;
        private int type3;
        private int type4;

        public String getTitle() {
            return title;
        }

        public int getType1() {
            return type1;
        }

        public int getType2() {
            return type2;
        }

        public int getType3() {
            return type3;
        }

        public int getType4() {
            return type4;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType1(int type1) {
            this.type1 = type1;
        }

        public void setType2(int type2) {
            this.type2 = type2;
        }

        public void setType3(int type3) {
            this.type3 = type3;
        }

        public void setType4(int type4) {
            this.type4 = type4;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    /**
     * Banner entry; stoptime is stored as a long, and nothing in this class compares it with the
     * clock.
     */
    public static class TopBannerBean {
        private int id;
        private String picUrl;
        private long stoptime;
        private String target;
        private int targetId;
        private int type;

        public int getId() {
            return id;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public long getStoptime() {
            return stoptime;
        }

        public String getTarget() {
            return target;
        }

        public int getTargetId() {
            return targetId;
        }

        public int getType() {
            return type;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public void setStoptime(long stoptime) {
            this.stoptime = stoptime;
        }

        public void setTarget(String target) {
            this.target = target;
        }

        public void setTargetId(int targetId) {
            this.targetId = targetId;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Three-level shape for image sections: a section holds groups, and each group holds
     * SubjectBean entries. getBookMarketList deserializes only the middle SubjectList level, one
     * JSON item at a time.
     */
    public static class SubjectModelBean {
        private List<SubjectList> list;
        private String name;
        private String styleId;

        public List<SubjectList> getList() {
            return list;
        }

        public String getName() {
            return name;
        }

        public String getStyleId() {
            return styleId;
        }

        public void setList(List<SubjectList> list) {
            this.list = list;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setStyleId(String styleId) {
            this.styleId = styleId;
        }

        /**
         * MGson fills this from one item of a section's list array. Its inner list becomes the
         * row's urlList, while the parser reads the item's styleId from the raw JSON before this
         * object is built.
         */
        public static class SubjectList {
            private List<SubjectBean> list;
            private String styleId;

            public List<SubjectBean> getList() {
                return list;
            }

            public String getStyleId() {
                return styleId;
            }

            public void setList(List<SubjectBean> list) {
                this.list = list;
            }

            public void setStyleId(String styleId) {
                this.styleId = styleId;
            }

            /**
             * Same fields as TopBannerBean but a separate type, so image-strip entries and top
             * banners cannot be passed interchangeably.
             */
            public static class SubjectBean {
                private int id;
                private String picUrl;
                private long stoptime;
                private String target;
                private int targetId;
                private int type;

                public int getId() {
                    return id;
                }

                public String getPicUrl() {
                    return picUrl;
                }

                public long getStoptime() {
                    return stoptime;
                }

                public String getTarget() {
                    return target;
                }

                public int getTargetId() {
                    return targetId;
                }

                public int getType() {
                    return type;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public void setPicUrl(String picUrl) {
                    this.picUrl = picUrl;
                }

                public void setStoptime(long stoptime) {
                    this.stoptime = stoptime;
                }

                public void setTarget(String target) {
                    this.target = target;
                }

                public void setTargetId(int targetId) {
                    this.targetId = targetId;
                }

                public void setType(int type) {
                    this.type = type;
                }
            }
        }
    }

    /**
     * Three-level shape for book sections. The parser reads endTime straight from the section JSON
     * rather than from this bean, and it deserializes only BookBeanList and BookBean.
     */
    public static class BookModleBean {
        private long endTime;

        private List<BookBeanList> list;
        private String name;
        private String styleId;

        public List<BookBeanList> getList() {
            return list;
        }

        public String getName() {
            return name;
        }

        public String getStyleId() {
            return styleId;
        }

        public void setList(List<BookBeanList> list) {
            this.list = list;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setStyleId(String styleId) {
            this.styleId = styleId;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        /**
         * Target for one item of a horizontal book section; only its list reaches the resulting
         * row, and name is not copied.
         */
        public static class BookBeanList {
            private List<BookBean> list;
            private String name;
            private String styleId;

            public List<BookBean> getList() {
                return list;
            }

            public String getName() {
                return name;
            }

            public String getStyleId() {
                return styleId;
            }

            public void setList(List<BookBean> list) {
                this.list = list;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setStyleId(String styleId) {
                this.styleId = styleId;
            }

            /**
             * One book as shown in any book row. For sections mapped to TYPE_BOOK or
             * TYPE_BOOK_MENU, a JSON array of these is parsed directly with a TypeToken, while
             * strip sections carry them inside a BookBeanList.
             */
            public static class BookBean {
                private String author;
                private String bid;
                private boolean choice;
                private boolean hasCollect;
                private int id;
                private String img;
                private boolean isSerial;
                private String lastChapter;
                private String name;
                private boolean recommend;
                private String tag1;
                private String text;

                public String getAuthor() {
                    return author;
                }

                public String getBid() {
                    return bid;
                }

                public int getId() {
                    return id;
                }

                public String getImg() {
                    return img;
                }

                public String getLastChapter() {
                    return lastChapter;
                }

                public String getName() {
                    return name;
                }

                public String getTag1() {
                    return tag1;
                }

                public String getText() {
                    return text;
                }

                public boolean isChoice() {
                    return choice;
                }

                public boolean isHasCollect() {
                    return hasCollect;
                }

                public boolean isIsSerial() {
                    return isSerial;
                }

                public boolean isRecommend() {
                    return recommend;
                }

                public void setAuthor(String author) {
                    this.author = author;
                }

                public void setBid(String bid) {
                    this.bid = bid;
                }

                public void setChoice(boolean choice) {
                    this.choice = choice;
                }

                public void setHasCollect(boolean hasCollect) {
                    this.hasCollect = hasCollect;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public void setImg(String img) {
                    this.img = img;
                }

                public void setIsSerial(boolean isSerial) {
                    this.isSerial = isSerial;
                }

                public void setLastChapter(String lastChapter) {
                    this.lastChapter = lastChapter;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public void setRecommend(boolean recommend) {
                    this.recommend = recommend;
                }

                public void setTag1(String tag1) {
                    this.tag1 = tag1;
                }

                public void setText(String text) {
                    this.text = text;
                }
            }
        }
    }

    // 生成分类下的书籍列表
    public List<BookMarket> getBookMarketList(JSONObject jsonObject) throws JSONException {
        // Rows come out in display order, with each section's header first and then its content
        // rows, so the adapter can render the list without regrouping.
        List<BookMarket> bookMarketList = new ArrayList<>();
        // org.json's getJSONArray throws JSONException when list is absent or is not an array, and
        // that exception propagates to the caller.
        JSONArray listArrays = jsonObject.getJSONArray("list");
        if (listArrays != null) {
            for (int i = 0; i < listArrays.length(); i++) {
                // Each section element must be a JSON object; any other value fails the cast with
                // ClassCastException.
                JSONObject listObject = (JSONObject) listArrays.get(i);
                String styleId = listObject.optString("styleId");
                String title = listObject.optString("name");

                // 内容的数组
                JSONArray contentJsonArray = listObject.optJSONArray("list");
                // The header row is built before the content check, so a section with no content
                // array still shows its title. getTitleType throws if styleId is not one of the
                // nine known keys.
                BookMarket header = new BookMarket(styleId, title, BookMarket.getTitleType(styleId));
                // endTime becomes the header's freeTime; when the key is absent, freeTime stays 0.
                if (listObject.has("endTime")) header.setFreeTime(listObject.getLong("endTime"));
                bookMarketList.add(header);
                // 首先判断大的分类模块，然后在键入内容数组
                int contentType = BookMarket.getContentType(styleId);
                // Skipping here keeps the header while adding no content rows.
                if (contentJsonArray == null) continue;
                switch (contentType) {
                    case BookMarket.TYPE_BOOK_MENU:
                    case BookMarket.TYPE_BOOK: {
                        // newUpdate,friendRead,guessLike 是直接是jsonarray，不是one object
                        List<BookModleBean.BookBeanList.BookBean> bookList = MGson.newGson().fromJson(contentJsonArray.toString(), new TypeToken<List<BookModleBean.BookBeanList.BookBean>>() {
                        }.getType());
                        // Each book becomes its own row with the section's key, title and type. A
                        // guessLike section with three books therefore yields one header of type 4
                        // followed by three rows of type 7.
                        if (bookList != null) {
                            for (BookModleBean.BookBeanList.BookBean book : bookList) {
                                bookMarketList.add(new BookMarket(styleId, title, contentType, book));
                            }
                        }
                        break;
                    }
                    // Other sections hold an array of objects, each a strip of its own, so
                    // contentType is recomputed for every item.
                    default:
                        for (int j = 0; j < contentJsonArray.length(); j++) {
                            JSONObject item = (JSONObject) contentJsonArray.get(j);
                            // An item's own styleId overrides the section's. Because the variable
                            // is reassigned, later items without a styleId inherit the last value
                            // seen in this section, and that value also becomes the row's key.
                            if (item.has("styleId")) styleId = item.getString("styleId");
                            // Looked up again so that an item can switch between a book strip and
                            // an image strip; an unknown item styleId throws NullPointerException
                            // here.
                            contentType = BookMarket.getContentType(styleId);
                            switch (contentType) {
                                // For example, a bestBook section with two items that lack styleId
                                // yields a header of type 1 and then two rows of type 5, each
                                // holding its item's book list.
                                case BookMarket.TYPE_LIST_HOR_BOOK:
                                    BookModleBean.BookBeanList bookModleBookBeanList = MGson.newGson().fromJson(item.toString(), BookModleBean.BookBeanList.class);
                                    // A strip whose list is missing is dropped instead of adding
                                    // an empty row.
                                    if (bookModleBookBeanList.getList() != null) {
                                        bookMarketList.add(new BookMarket(styleId, title, contentType, bookModleBookBeanList.getList()));
                                    }
                                    break;
                                case BookMarket.TYPE_LIST_HOR_IMAGE:
                                    BookMarketBean.SubjectModelBean.SubjectList bookMarketBookBeanList = MGson.newGson().fromJson(item.toString(), BookMarketBean.SubjectModelBean.SubjectList.class);
                                    // An image strip becomes a row built without payload, with the
                                    // subject entries attached through setUrlList.
                                    if (bookMarketBookBeanList != null && bookMarketBookBeanList.getList() != null) {
                                        BookMarket bm = new BookMarket(styleId, title, contentType);
                                        bm.setUrlList(bookMarketBookBeanList.getList());
                                        bookMarketList.add(bm);
                                    }
                                    break;
                                // Items whose styleId maps to TYPE_BOOK or TYPE_BOOK_MENU add
                                // nothing in this per-item loop.
                                default:
                                    break;
                            }
                        }
                        break;
                }
            }
        }
        // Empty when the list array is empty.
        return bookMarketList;
    }
}
