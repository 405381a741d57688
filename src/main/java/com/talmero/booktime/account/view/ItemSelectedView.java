/*
 * A LinearLayout that inflates one item layout holding two text lines and a tag area, styles the
 * two lines from XML attributes, and switches their colors when selected. Both constructors read
 * the attributes first and then call init, which applies them to the inflated views. Callers
 * attach an int value and an extra value. A non-zero extra value shows the tag with its number,
 * and zero hides it.
 */
package com.talmero.booktime.account.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.DensityUtil;

/*充值选中的Item*/
public class ItemSelectedView extends LinearLayout {
    RelativeLayout layoutYouHui;
    TextView tvYouHui;
    TextView textViewFirst;
    TextView textViewSecond;
    /**
     * Used as the text color of both lines while the item is selected, and as the fallback color
     * when an attribute is absent. It can call getResources() because field initializers run after
     * the super constructor returns.
     */
    final int defaultColor = getResources().getColor(R.color.shu_green);
    /**
     * In dp, and converted to pixels with DensityUtil.dip2px when used as the fallback text size.
     */
    final int defaultSize=8;//dp
    int tv1Size;
    int tv2Size;
    int colorFirst;
    int colorSecond;
    private int value;//面额或游币
    String tv1;
    String tv2;
    private int extraValue;//赠送的游币

    public ItemSelectedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by index within ItemSelectedStyle: 0 and 1 are the two texts, 2 and
        // 3 their sizes, and 4 and 5 their colors.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemSelectedStyle, 0, 0);
        tv1Size = a.getDimensionPixelSize(2, DensityUtil.dip2px(getContext(), defaultSize));
        tv2Size = a.getDimensionPixelSize(3, DensityUtil.dip2px(getContext(), defaultSize));
        colorFirst = a.getColor(4, defaultColor);
        colorSecond = a.getColor(5, defaultColor);
        tv1 = a.getString(0);
        tv2 = a.getString(1);
        // The array is recycled before init runs, so init works only from the copied fields.
        a.recycle();
        init();
    }

    public ItemSelectedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemSelectedStyle, defStyleAttr, 0);
        tv1Size = a.getDimensionPixelSize(2, DensityUtil.dip2px(getContext(), defaultSize));
        tv2Size = a.getDimensionPixelSize(3, DensityUtil.dip2px(getContext(), defaultSize));
        colorFirst = a.getColor(4, defaultColor);
        colorSecond = a.getColor(5, defaultColor);
        tv1 = a.getString(0);
        tv2 = a.getString(1);
        a.recycle();
        init();
    }

    private void init() {
        // Inflated without a parent and then added as a child of this view.
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_item_recharge, null, false);
        addView(view);
        textViewFirst = view.findViewById(R.id.tv1);
        textViewSecond = view.findViewById(R.id.tv2);
        tvYouHui= view.findViewById(R.id.tv_youhui);
        layoutYouHui = view.findViewById(R.id.layout_youhui);
        if (!TextUtils.isEmpty(tv1)) {
            textViewFirst.setText(tv1);
            textViewFirst.setVisibility(VISIBLE);
        } else {
            textViewFirst.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(tv2)) {
            textViewSecond.setText(tv2);
            textViewSecond.setVisibility(VISIBLE);
        } else {
            textViewSecond.setVisibility(GONE);
        }
        textViewFirst.setTextColor(colorFirst);
        textViewSecond.setTextColor(colorSecond);
        // The sizes came from getDimensionPixelSize, so they are applied in pixel units rather
        // than sp.
        textViewFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX,tv1Size);
        textViewSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX,tv2Size);

    }

    public TextView getText1() {
        return textViewFirst;
    }

    public TextView getText2() {
        return textViewSecond;
    }

    /**
     * A selected item shows defaultColor on both lines, and deselecting restores the per-view
     * colors read from XML.
     */
    public void setItemSelected(boolean flag) {
        setSelected(flag);
        if (flag) {
            textViewFirst.setTextColor(defaultColor);
            textViewSecond.setTextColor(defaultColor);
        } else {
            textViewFirst.setTextColor(colorFirst);
            textViewSecond.setTextColor(colorSecond);
        }
    }


    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;//value:面额/游币
    }

    /**
     * An empty or null tip leaves the tag area as it is, neither showing nor hiding it.
     */
    public void showYouHui(String tips){
        if(!TextUtils.isEmpty(tips)) {
            layoutYouHui.setVisibility(VISIBLE);
            tvYouHui.setText(tips);
        }
    }
    public void hideYouHui(){
         layoutYouHui.setVisibility(GONE);
    }

    public int getExtraValue() {
        return extraValue;
    }

    /**
     * For example, setExtraValue(50) shows the tag with the text " 送50", and setExtraValue(0)
     * hides it. Negative values are shown too.
     */
    public void setExtraValue(int extraValue) {
        this.extraValue = extraValue;
        if(extraValue!=0) {
            showYouHui(" 送" + extraValue);
        }else{
            hideYouHui();
        }
    }
}
