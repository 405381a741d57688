/*
 * Turns a list of URLs into the cells of a picture grid, one ImageView per position. A cell handed
 * back by the grid is reused instead of built again, and every cell, new or reused, is filled
 * through ImgUtil.fill. Each cell measures its height from its width, and centre-cropping trims
 * the picture to that square.
 */
package com.talmero.booktime.components.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talmero.booktime.comm.ImgUtil;

import java.util.List;

/**
 * The picture grid of a find-feed row: one square, centre-cropped image per URL.
 */
public class FindNewsAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Kept as passed in, so getCount and getView read whatever the caller's list holds at the time
     * they run.
     */
    private final List<String> imgList;

    public FindNewsAdapter(Context context, List<String> imgList) {
        this.context = context;
        this.imgList = imgList;
    }

    @Override
    public int getCount() {
        return imgList.size();
    }

    @Override
    public String getItem(int position) {
        return imgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context) {
                // Passing the width spec as both specs makes the cell square: in a grid whose
                // columns are 100px wide, each cell measures 100 by 100.
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // as tall as the column is wide
                    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
                }
            };
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // This runs for reused cells too, so a recycled cell shows the picture of its new position
        // and not the one it showed before.
        ImgUtil.fill(imageView, imgList.get(position));
        return imageView;
    }
}
