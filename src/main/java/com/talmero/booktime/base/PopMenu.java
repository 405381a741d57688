/*
 * A popup menu whose content is a RecyclerView list of icon-and-text rows. The constructor sets
 * size, touch behavior, animation and background, and then initData attaches an adapter backed by
 * the list field. addMenu and modifyMenu change that data, and showAsDropDown refreshes the
 * adapter before the popup appears.
 */
package com.talmero.booktime.base;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.talmero.booktime.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PopMenu extends PopupWindow {
    private RecyclerView recyclerView;
    /**
     * The same list object is handed to the adapter, so modifyMenu can index the entries that
     * addMenu appended.
     */
    private List<MenuData> list = new ArrayList<>();
    private PopMenuAdapter menuAdapter;
    private Context context;
    private View view;
    /**
     * An imgId of -1 hides the row's icon, and any other value is used as a background resource.
     */
    public static class MenuData{
        private int imgId;
        private String text;
        public MenuData(int imgId,String text){
            this.imgId=imgId;
            this.text=text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImgId(int imgId) {
            this.imgId = imgId;
        }
    }
    /**
     * Takes pixel sizes or a LayoutParams constant, and the one-argument constructor passes
     * WRAP_CONTENT for both.
     */
    public PopMenu(Context context,int with,int height){
        this.context=context;
        this.setWidth(with);
        this.setHeight(height);
        this.setFocusable(true);
        this.setTouchable(true);
        // Focusable and outside-touchable with a background drawable, so a touch outside the popup
        // closes it.
        this.setOutsideTouchable(true);
        view = LayoutInflater.from(context).inflate(R.layout.layout_popmenu, null);
        this.setContentView(view);
        // 设置弹出窗体的显示和消失动画
        this.setAnimationStyle(R.style.PopupAnimation);
        this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pg_more0));
        // Must run after the content view is inflated, since it looks up the RecyclerView inside
        // it.
        initData();
    }
    public PopMenu(Context context){
       this(context, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void initData() {
        recyclerView =  view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        menuAdapter = new PopMenuAdapter(R.layout.listitem_popmenu,list);
        recyclerView.setAdapter(menuAdapter);
    }

    /**
     * 添加菜单项
     */
    public void addMenu(int imgId,String text){
        // Goes through the adapter so that the new row is appended and shown.
        menuAdapter.addData(new MenuData(imgId,text));
    }

    public void modifyMenu(int position,int imgId,String text){
        // Positions at or past the current list size are ignored.
        if(position<list.size()) {
            MenuData menuData = list.get(position);
            menuData.setImgId(imgId);
            menuData.setText(text);
            menuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // Refreshes the rows so that edits made while the popup was hidden appear when it opens.
        menuAdapter.notifyDataSetChanged();
        super.showAsDropDown(anchor, xoff, yoff);
    }

    /**
     * 设置列表item点击事件
     */
    public void setItemClickListener(BaseQuickAdapter.OnItemClickListener itemClickListener){
        menuAdapter.setOnItemClickListener(itemClickListener);
    }
    private class PopMenuAdapter extends BaseQuickAdapter<MenuData,BaseViewHolder>{

        public PopMenuAdapter(@LayoutRes int layoutResId, @Nullable List<MenuData> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, MenuData item) {
            ImageView imageView = helper.getView(R.id.img_pop);
            if(item.imgId==-1){
                imageView.setVisibility(View.GONE);
            }else {
                imageView.setVisibility(View.VISIBLE);
                helper.setBackgroundRes(R.id.img_pop, item.imgId);
            }
            helper.setText(R.id.tv_pop,item.text);
        }
    }
}
