package com.talmero.booktime.bookdetail.bean;

/**
 * The chapter text answer of the read-book URL, read with Gson: {"result": "ok", "data":
 * {"content": "..."}}.
 */
public class ChapterContentBean {

    private String result;
    private DataBean data;

    public String getResult() {
        return result;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String content;

        public String getContent() {
            return content;
        }
    }
}
