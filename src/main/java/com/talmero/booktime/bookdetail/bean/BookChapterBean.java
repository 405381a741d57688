/*
 * Holds a chapter-list response made of a result string and a list of chapters. Each chapter
 * carries its title, pay flags, price, word count, download state, selection flag and a lazily
 * created set of bookmarked page numbers. From its pay flags and download state, a chapter decides
 * whether it needs downloading or subscribing. Chapters can move between Android components as a
 * Parcelable, or through Java serialization. The parcel writes and reads its fields in one fixed
 * order.
 */
package com.talmero.booktime.bookdetail.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BookChapterBean {

    private String result;
    private List<BookChapterV2> data;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public List<BookChapterV2> getData() {
        return data;
    }

    public void setData(List<BookChapterV2> data) {
        this.data = data;
    }

    public static class BookChapterV2 implements Parcelable, Serializable {
        /**
         * Download states stored in catchState; a new chapter starts at 0, the not-downloaded
         * state, because an int field defaults to 0.
         */
        public static int STATE_NOT_DOWN = 0;//未下载
        public static int STATE_DOWN_WAIT = 1;//等待下载
        public static int STATE_DOWNING = 2;//正在下载
        public static int STATE_DOWN_FINISH = 3;//下载完成

        private String chapterTitle;
        private int vipFlag;
        private String cid;
        private int isTaked;
        private int price;
        private int words;

        //下载状态
        private int catchState;
        private long bookId;

        /**
         * True only when the chapter is not downloaded yet and is readable, meaning it is either
         * free (vipFlag 0) or already taken (isTaked 1). For example, catchState 0, vipFlag 1 and
         * isTaked 0 gives false, while the same chapter with isTaked 1 gives true; any catchState
         * other than 0 gives false.
         */
        public boolean needDownload() {
            return catchState == STATE_NOT_DOWN && ((getVipFlag() == 0) || (getIsTaked() == 1));
        }

        //是否需要订阅
        public boolean needSubscribe() {
            // Only vipFlag 1 together with isTaked 0 counts; vipFlag 1 with isTaked 1 is already
            // taken and needs no subscription.
            return getVipFlag() == 1 && getIsTaked() == 0;
        }

        //书签，值是页码
        private Set<Integer> shuqianList;

        private int selected;//是否选中

        /**
         * Creates the set on the first bookmark; adding a page that is already present leaves the
         * set unchanged.
         */
        public void addShuqian(int pageNum) {
            if (shuqianList == null) {
                shuqianList = new HashSet<>();
            }
            shuqianList.add(pageNum);
        }

        /**
         * Returns false when no set exists yet or the page was not bookmarked, and true when it
         * was removed; the int is boxed, so the set removes by value, not by position.
         */
        public boolean deleteShuqian(int pageNum) {
            if (shuqianList == null) {
                return false;
            }
            return shuqianList.remove(pageNum);
        }

        /**
         * Sets the whole set to null rather than emptying it, so getShuqianList returns null
         * afterwards, while isShuqian and deleteShuqian treat null as having no bookmarks.
         */
        public void clearShuqian() {
            shuqianList = null;
        }

        public int getSelected() {
            return selected;
        }

        public void setSelected(int selected) {
            this.selected = selected;
        }

        public String getChapterTitle() {
            return chapterTitle;
        }

        public void setChapterTitle(String chapterTitle) {
            this.chapterTitle = chapterTitle;
        }

        public int getVipFlag() {
            return vipFlag;
        }

        public void setVipFlag(int vipFlag) {
            this.vipFlag = vipFlag;
        }

        public String getCid() {
            return cid;
        }

        public void setCid(String cid) {
            this.cid = cid;
        }

        public int getIsTaked() {
            return isTaked;
        }

        public void setIsTaked(int isTaked) {
            this.isTaked = isTaked;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public int getWords() {
            return words;
        }

        public void setWords(int words) {
            this.words = words;
        }

        public BookChapterV2() {
        }

        /**
         * Returns the download state, one of the STATE_ constants above, rather than a yes/no
         * flag.
         */
        public int getCatched() {
            return catchState;
        }

        public void setCatched(int catchState) {
            this.catchState = catchState;
        }

        public long getBookId() {
            return bookId;
        }

        public void setBookId(long bookId) {
            this.bookId = bookId;
        }

        public Set<Integer> getShuqianList() {
            return shuqianList;
        }

        public boolean isShuqian(int pos) {
            if (shuqianList == null)
                return false;
            return shuqianList.contains(pos);
        }

        public void setShuqianList(Set<Integer> shuqianList) {
            this.shuqianList = shuqianList;
        }

        private String bid;
        private int chapterIndex;

        public String getBid() {
            return bid;
        }

        public void setBid(String bid) {
            this.bid = bid;
        }

        public int getChapterIndex() {
            return chapterIndex;
        }

        public void setChapterIndex(int chapterIndex) {
            this.chapterIndex = chapterIndex;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.chapterTitle);
            dest.writeInt(this.vipFlag);
            dest.writeString(this.cid);
            dest.writeInt(this.isTaked);
            dest.writeInt(this.price);
            dest.writeInt(this.words);
            dest.writeInt(this.catchState);
            dest.writeLong(this.bookId);
            dest.writeString(this.bid);
            dest.writeInt(this.chapterIndex);
            dest.writeInt(this.selected);
        }

        /**
         * Reads fields in exactly the order writeToParcel wrote them.
         */
        protected BookChapterV2(Parcel in) {
            this.chapterTitle = in.readString();
            this.vipFlag = in.readInt();
            this.cid = in.readString();
            this.isTaked = in.readInt();
            this.price = in.readInt();
            this.words = in.readInt();
            this.catchState = in.readInt();
            this.bookId = in.readLong();
            this.bid = in.readString();
            this.chapterIndex = in.readInt();
            this.selected = in.readInt();
        }

        /**
         * Lets Android rebuild chapters, and arrays of them, from a parcel through the protected
         * constructor.
         */
        public static final Creator<BookChapterV2> CREATOR = new Creator<BookChapterV2>() {
            @Override
            public BookChapterV2 createFromParcel(Parcel source) {
                return new BookChapterV2(source);
            }

            @Override
            public BookChapterV2[] newArray(int size) {
                return new BookChapterV2[size];
            }
        };
    }
}
