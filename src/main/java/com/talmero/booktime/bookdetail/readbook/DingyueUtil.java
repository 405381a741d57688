/*
 * Tallies the chapters of a book whose getIsTaked() is 0 and stores the tally in a parcelable
 * DingYueBean: how many there are, their summed price, and their cids joined by commas. The ranged
 * getDingyueData fills the bean's dingyueList from the full chapter list. The one-argument form
 * recomputes count, price and the cid string from whatever dingyueList already holds, so a caller
 * can edit that list and then run it again. The bean can be passed between Android components
 * through a Parcel.
 */
package com.talmero.booktime.bookdetail.readbook;

import android.os.Parcel;
import android.os.Parcelable;

import com.talmero.booktime.bookdetail.bean.BookChapterBean;

import java.util.ArrayList;
import java.util.List;

public class DingyueUtil {

    /**
     * Clears both lists in the bean, then walks from index begin and collects chapters whose
     * getIsTaked() is 0 until count of them are found or the list ends; chapters with any other
     * value are skipped and do not count toward count. Example: flags [1,0,0,1,0] with begin 1 and
     * count 2 collect indices 1 and 2, giving count 2 and chapters "cid1,cid2". A begin past the
     * end yields count 0, price 0 and an empty string.
     */
    public static void getDingyueData(int begin, int count, List<BookChapterBean.BookChapterV2> list, DingYueBean dingYueBean){
        dingYueBean.getDingyueList().clear();
        dingYueBean.getDownloadList().clear();
        int cout = 0;
        int price = 0;
        StringBuilder chapters = new StringBuilder();
        boolean isFirst = true;
        // Integer.MAX_VALUE means no limit, and the list size is a cap that can never be reached
        // early, since no more chapters than that can match.
        if(count == Integer.MAX_VALUE){
            count = list.size();
        }
        for(int i = begin; i < list.size() && cout < count; i ++){
            BookChapterBean.BookChapterV2 bookChapter = list.get(i);
            if(bookChapter.getIsTaked() == 0){
                cout ++;
                price += bookChapter.getPrice();
                // Cids are joined with commas and no leading or trailing separator; with no match
                // the string stays empty.
                if(isFirst){
                    chapters.append(bookChapter.getCid());
                    isFirst = false;
                } else {
                    chapters.append(",").append(bookChapter.getCid());
                }
                dingYueBean.getDingyueList().add(bookChapter);
            }
        }
        // With begin 0 and count 0 the loop above collects nothing, so this combination fills
        // downloadList instead, taking every chapter in the whole list whose needDownload() is
        // true.
        if(begin == 0 && count == 0){
            for(BookChapterBean.BookChapterV2 bookChapter: list){
                if(bookChapter.needDownload()){
                    dingYueBean.getDownloadList().add(bookChapter);
                }
            }
        }
        dingYueBean.setCount(cout);
        dingYueBean.setPrice(price);
        dingYueBean.setChapters(chapters.toString());
    }

    /**
     * Neither clears nor edits dingyueList; it filters it again by getIsTaked() equal to 0 and
     * overwrites count, price and chapters, so entries whose flag changed since the list was built
     * drop out of the totals.
     */
    public static void getDingyueData(DingYueBean dingYueBean){
        int cout = 0;
        int price = 0;
        StringBuilder chapters = new StringBuilder();
        boolean isFirst = true;
        ArrayList<BookChapterBean.BookChapterV2> list = dingYueBean.getDingyueList();
        for(int i = 0; i < list.size(); i ++){
            BookChapterBean.BookChapterV2 bookChapter = list.get(i);
            if(bookChapter.getIsTaked() == 0){
                cout ++;
                price += bookChapter.getPrice();
                if(isFirst){
                    chapters.append(bookChapter.getCid());
                    isFirst = false;
                } else {
                    chapters.append(",").append(bookChapter.getCid());
                }
            }
        }

        dingYueBean.setCount(cout);
        dingYueBean.setPrice(price);
        dingYueBean.setChapters(chapters.toString());
    }


    /**
     * bid is never set by getDingyueData; only setBid or the Parcel constructor gives it a value.
     */
    public static class DingYueBean implements Parcelable {
        private int count;
        private int price;
        private String chapters;
        private ArrayList<BookChapterBean.BookChapterV2> dingyueList = new ArrayList<>();
        private ArrayList<BookChapterBean.BookChapterV2> downloadList = new ArrayList<>();
        private String bid;

        public DingYueBean(){

        }

        /**
         * Leaves both lists empty and bid null.
         */
        public DingYueBean(int count, int price, String chapters) {
            this.count = count;
            this.price = price;
            this.chapters = chapters;
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them. A new field must take
         * the same position in both, or every later value is read from the wrong bytes.
         */
        protected DingYueBean(Parcel in) {
            count = in.readInt();
            price = in.readInt();
            chapters = in.readString();
            dingyueList = in.createTypedArrayList(BookChapterBean.BookChapterV2.CREATOR);
            downloadList = in.createTypedArrayList(BookChapterBean.BookChapterV2.CREATOR);
            bid = in.readString();
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getChapters() {
            return chapters;
        }

        public void setChapters(String chapters) {
            this.chapters = chapters;
        }

        public ArrayList<BookChapterBean.BookChapterV2> getDingyueList() {
            return dingyueList;
        }

        public void setDingyueList(ArrayList<BookChapterBean.BookChapterV2> dingyueList) {
            this.dingyueList = dingyueList;
        }

        public ArrayList<BookChapterBean.BookChapterV2> getDownloadList() {
            return downloadList;
        }

        public void setDownloadList(ArrayList<BookChapterBean.BookChapterV2> downloadList) {
            this.downloadList = downloadList;
        }

        public String getBid() {
            return bid;
        }

        public void setBid(String bid) {
            this.bid = bid;
        }

        public static final Creator<DingYueBean> CREATOR = new Creator<DingYueBean>() {
            @Override
            public DingYueBean createFromParcel(Parcel in) {
                return new DingYueBean(in);
            }

            @Override
            public DingYueBean[] newArray(int size) {
                return new DingYueBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(count);
            dest.writeInt(price);
            dest.writeString(chapters);
            dest.writeTypedList(dingyueList);
            dest.writeTypedList(downloadList);
            dest.writeString(bid);
        }
    }
}
