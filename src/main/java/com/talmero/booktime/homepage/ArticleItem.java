/*
 * Plain field-only record for one article; HeaderView's ticker reads its title, linkUrl and type.
 */
package com.talmero.booktime.homepage;

class ArticleItem {
    int id;
    String title;
    String content;
    String picUrl;
    int type;
    String linkUrl;
    String authorIcon;
    String authorName;
    int authorId;
    long time;
    int targetId;
}
