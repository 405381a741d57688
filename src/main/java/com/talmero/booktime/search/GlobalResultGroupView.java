/*
 * A vertical group view that inflates a title, an optional "more" button and a container of items
 * that is horizontal by default. setMaxItemCount sets both the item cap and the container's weight
 * sum; addItem then ignores views beyond the cap. In horizontal mode it gives each item weight 1,
 * so items share the width equally and unused slots stay empty. maxItemCount starts at 0, so
 * setMaxItemCount has to be called before addItem or every item is dropped.
 */
package com.talmero.booktime.search;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmero.booktime.R;

/**
 * 组成为：  组名 | 更多按钮(可选) | items(多个元素，水平或垂直排放)
 */

public class GlobalResultGroupView extends LinearLayout {

    private TextView title;
    private View btnMore;
    private LinearLayout items;

    private int maxItemCount;

    public GlobalResultGroupView(Context context) {
        super(context);
        initView();
    }

    public GlobalResultGroupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GlobalResultGroupView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public GlobalResultGroupView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_search_result_normal_group, this);
        title = (TextView) findViewById(R.id.group_name);
        btnMore = findViewById(R.id.btn_more);
        items = (LinearLayout) findViewById(R.id.ll_items);
        items.setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setTitle(CharSequence title) {
        this.title.setText(title);
    }

    public void setBtnMoreVisibility(int visibility) {
        btnMore.setVisibility(visibility);
    }

    public void setMaxItemCount(int count) {
        this.maxItemCount = count;
        // A weight sum equal to the cap means that with a cap of 3 each item takes a third of the
        // width, even when only two are added.
        items.setWeightSum(count);
    }

    public void addItem(View view) {
        // Items beyond the cap are skipped silently: with a cap of 3, a fourth addItem adds
        // nothing.
        if (items.getChildCount() < maxItemCount) {
            if (items.getOrientation() == LinearLayout.HORIZONTAL) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                if (params == null) {
                    // A new view gets width 0, so its weight alone decides its share; a view that
                    // already has params keeps its width and only gets weight 1.
                    params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
                }
                params.weight = 1;
                view.setLayoutParams(params);
            }
            items.addView(view);
        }
    }

    public void clearItems() {
        items.removeAllViews();
    }

    public void setItemsContainerOrientation(int orientation) {
        // Weights are applied only when addItem runs, so the orientation should be set before
        // items are added.
        items.setOrientation(orientation);
    }

    public void setMoreBtnClickListener(OnClickListener listener) {
        btnMore.setOnClickListener(listener);
    }
}
