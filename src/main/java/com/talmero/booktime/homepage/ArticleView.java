/*
 * A list row view that shows one article: author avatar and name, publish time, title, body,
 * picture, and read, comment and praise counts. The single-argument constructor inflates the row
 * layout and looks up every child once in initView. The public setters then write straight into
 * those cached children, so callers build the view with that constructor and fill it through the
 * setters. Image setters hand the address to ImgUtil.fill, and the count setters turn an int into
 * a labelled string.
 */
package com.talmero.booktime.homepage;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.ImgUtil;

public class ArticleView extends RelativeLayout{
    private ImageView authorIcon;
    private TextView authorName,publishTime,articleTitle,articleContent,readText,commentText,praiseText;
    private ImageView articleImg;
    private RelativeLayout authorInfo;

    public ArticleView(Context context) {
        super(context);
        initView();
    }

    /**
     * This constructor and the two below do not call initView, so every child field stays null and
     * any setter would fail; only the single-argument constructor prepares the view.
     */
    public ArticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ArticleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.layout_main_pag_list_item_1,this);
        authorIcon = (ImageView) findViewById(R.id.author_icon);
        authorName = (TextView) findViewById(R.id.author_name);
        publishTime = (TextView) findViewById(R.id.publish_time);
        articleTitle = (TextView) findViewById(R.id.article_title);
        articleContent = (TextView) findViewById(R.id.article_content);
        articleImg = (ImageView) findViewById(R.id.article_img);
        readText = (TextView) findViewById(R.id.read_count);
        commentText = (TextView) findViewById(R.id.comment_count);
        praiseText = (TextView) findViewById(R.id.praise_count);
        authorInfo = (RelativeLayout) findViewById(R.id.ll_author);
        authorInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public void setAuthorIcon(String imgAddress){
        ImgUtil.fill(authorIcon,imgAddress);
    }

    public void setArticleImg(String imgAddress){
        ImgUtil.fill(articleImg,imgAddress);
    }

    public void setAuthorName(CharSequence name){
        authorName.setText(name);
    }

    public void setPublishTime(CharSequence time){
        publishTime.setText(time);
    }

    public void setArticleTitle(CharSequence title){
        articleTitle.setText(title);
    }

    public void setArticleContent(CharSequence content){
        articleContent.setText(content);
    }

    /**
     * The count is put directly before the read label with no separator, so 12 shows as "12"
     * followed by that label; the comment and praise setters build their text the same way.
     */
    public void setReadCount(int count){
        readText.setText(count+"阅读");
    }

    public void setCommentCount(int count){
        commentText.setText(count+"评论");
    }

    public void setPraiseCount(int count){
        praiseText.setText(count+"赞");
    }
}
