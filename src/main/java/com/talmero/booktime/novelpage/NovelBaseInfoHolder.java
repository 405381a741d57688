/*
 * Finds the name, author, introduction and icon views of the novel header layout once, when the
 * holder is created, so RecylerViewAdapter's onBindViewHolder can fill them.
 */
package com.talmero.booktime.novelpage;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmero.booktime.R;

public class NovelBaseInfoHolder extends RecyclerView.ViewHolder{
    public TextView tvNovelName;
    public TextView tvAuthorName;
    public TextView  tvIntroduce;
    public ImageView ivSmallIcon;
    public NovelBaseInfoHolder(View itemView) {
        super(itemView);
        tvNovelName = itemView.findViewById(R.id.info_novel_name);
        tvAuthorName = itemView.findViewById(R.id.info_author_name);
        tvIntroduce = itemView.findViewById(R.id.info_introduce);
        ivSmallIcon = itemView.findViewById(R.id.normal_novel_icon);
    }
}
