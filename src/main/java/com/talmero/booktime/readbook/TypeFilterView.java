/*
 * Builds a filter panel of category and sort tags, split into a male tab and a female tab. init
 * inflates the layout, creates one TextView tag per row of the three label/value tables, and wires
 * a highlight-on-click listener for each tag group; reset then puts the panel into its default
 * state. The selected value of each group is kept in its own field, and getTypeValue picks the
 * male or female value by isMan, which after reset names the tab being shown. Once reset has
 * finished, each tag tap reports the current type and sort to the registered
 * OnTypeChangedListener; switching tabs does not.
 */
package com.talmero.booktime.readbook;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.LineWrapLayout;

/*
 * 顶部分类筛选控件
 */
public class TypeFilterView extends LinearLayout implements View.OnClickListener {
    /**
     * Every constructor runs init(), which inflates and wires the child views.
     */
    public TypeFilterView(Context context) {
        super(context);
        init();
    }

    public TypeFilterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TypeFilterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public TypeFilterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private TextView manBtn, womanBtn;

    private LinearLayout filterBar;

    private LineWrapLayout sortTypes;
    /**
     * Value from the sort table of the last handled sort tag click; it is 0 until such a click is
     * handled.
     */
    private int selectedSort;


    private LineWrapLayout manTypes;
    private LineWrapLayout womanTypes;
    /**
     * Kept separately for each tab, so switching tabs keeps each tab's choice, and getTypeValue
     * returns the one for the visible tab.
     */
    private int selectedManType;
    private int selectedWomanType;

    /**
     * Each row is {label, Integer value}. init shows the label and stores the value as a view tag,
     * and the click listeners cast it back to Integer, so every second column must stay an
     * Integer.
     */
    private Object[][] manTypeKeys = new Object[][]{
            {"全部", 998},
            {"玄幻", 1},
            {"奇幻", 2},
            {"武侠", 3},
            {"仙侠", 4},
            {"都市", 5},
            {"竞技", 6},
            {"游戏", 7},
            {"科幻", 8},
            {"惊悚", 9},
            {"其他", 10}
    };

    private Object[][] womanTypeKeys = new Object[][]{
            {"全部", 999},
            {"古代言情", 51},
            {"仙侠奇缘", 52},
            {"现代言情", 53},
            {"浪漫青春", 54},
            {"玄幻言情", 55},
            {"悬疑灵异", 56},
            {"科幻空间", 57},
            {"游戏竞技", 58},
            {"其他", 59},
    };

    /**
     * Sort tags in the same {label, value} form; the value becomes selectedSort.
     */
    private Object[][] sortKyes = new Object[][]{
            {"热门", 1},
            {"最新", 2}
    };

    private View manLayout, womanLayout;
    private boolean showFilterBar = false;
    /**
     * Flipped by every showManLayoutOrWomanLayout call. Its initial true is overwritten by reset
     * before init returns.
     */
    private boolean isMan = true;

    private void init() {
        // Inflated with this view as the parent, so the findViewById calls below search the
        // inflated children.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_type_filter, this);

        manBtn = (TextView) findViewById(R.id.type_man);
        womanBtn = (TextView) findViewById(R.id.type_woman);
        manLayout = findViewById(R.id.ll_man);
        womanLayout = findViewById(R.id.ll_woman);

        manTypes = (LineWrapLayout) findViewById(R.id.type_tags_man);
        womanTypes = (LineWrapLayout) findViewById(R.id.type_tags_woman);

        sortTypes = (LineWrapLayout) findViewById(R.id.sort_tags);

        filterBar = (LinearLayout) findViewById(R.id.types_page);

        TextView tv;

        // 添加男生分类标签
        for (int i = 0; i < manTypeKeys.length; i++) {
            tv = new TextView(getContext());
            tv.setText((CharSequence) manTypeKeys[i][0]);
            tv.setTag(R.id.text_btn_value, manTypeKeys[i][1]);
            tv.setTextColor(getResources().getColor(R.color.default_text_color));
            // Uses the pixel unit because getDimensionPixelSize has already converted the
            // dimension; the default sp unit would scale it a second time.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_read_square_types));
            manTypes.addView(tv);
        }

        // 添加女生分类标签
        for (int i = 0; i < womanTypeKeys.length; i++) {
            tv = new TextView(getContext());
            tv.setText((CharSequence) womanTypeKeys[i][0]);
            tv.setTag(R.id.text_btn_value, womanTypeKeys[i][1]);
            tv.setTextColor(getResources().getColor(R.color.default_text_color));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_read_square_types));
            womanTypes.addView(tv);
        }

        // 添加排序标签
        for (int i = 0; i < sortKyes.length; i++) {
            tv = new TextView(getContext());
            tv.setText((CharSequence) sortKyes[i][0]);
            tv.setTag(R.id.text_btn_value, sortKyes[i][1]);
            tv.setTextColor(getResources().getColor(R.color.default_text_color));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_read_square_types));
            sortTypes.addView(tv);
        }

        // 设置点击事件
        manBtn.setOnClickListener(this);
        womanBtn.setOnClickListener(this);

        // One listener serves both type groups and tells them apart by the parent's id. The tapped
        // tag gets the main color, and onOtherItemClick resets the other tags in that group to the
        // default color.
        LineWrapLayout.OnItemClickListener onItemClickListener = new LineWrapLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View parent, View view, int position) {
                TextView tv = (TextView) view;
                tv.setTextColor(getResources().getColor(R.color.main_color));

                if (parent.getId() == R.id.type_tags_man) {
                    selectedManType = (Integer) tv.getTag(R.id.text_btn_value);
                } else if (parent.getId() == R.id.type_tags_woman) {
                    selectedWomanType = (Integer) tv.getTag(R.id.text_btn_value);
                }
                // changeData is false while reset runs, so any click raised by the default
                // selections there does not reach the listener.
                if (changeData && null != typeChangedListener) {
                    typeChangedListener.onTypeChanged(getTypeValue(), getSortValue());
                }
            }

            @Override
            public void onOtherItemClick(View parent, View thisView, View clickedView, int thisPosition, int clickedViewPosition) {
                TextView tv = (TextView) thisView;
                tv.setTextColor(getResources().getColor(R.color.default_text_color));
            }
        };

        // 添加点击事件
        manTypes.setOnItemClickListener(onItemClickListener);
        womanTypes.setOnItemClickListener(onItemClickListener);
        // 添加排序的点击事件
        sortTypes.setOnItemClickListener(new LineWrapLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View parent, View view, int position) {
                TextView tv = (TextView) view;
                tv.setTextColor(getResources().getColor(R.color.main_color));

                selectedSort = (Integer) tv.getTag(R.id.text_btn_value);
                if (changeData && null != typeChangedListener) {
                    typeChangedListener.onTypeChanged(getTypeValue(), getSortValue());
                }
            }

            @Override
            public void onOtherItemClick(View parent, View thisView, View clickedView, int thisPosition, int clickedViewPosition) {
                TextView tv = (TextView) thisView;
                tv.setTextColor(getResources().getColor(R.color.default_text_color));
            }
        });

        reset();
    }

    /**
     * Gate for listener callbacks; it is false only while reset applies the default selections.
     */
    private boolean changeData = false;

    // 设置为默认的选择项
    public void reset() {
        // Set to false so the toggle below takes its else branch, shows the male layout and leaves
        // isMan true.
        isMan = false;
        // 初始化默认为男生
        showManLayoutOrWomanLayout();

        changeData = false;
        // 设置默认的分类
        sortTypes.setSelectedItem(0);
        womanTypes.setSelectedItem(0);
        manTypes.setSelectedItem(0);

        changeData = true;
    }


    /***
     * 显示男生女生的分类
     */
    private void showManLayoutOrWomanLayout() {
        // When isMan is true the female layout is shown, otherwise the male layout, and the flag
        // is inverted at the end so it then matches what is visible. Calling this twice returns to
        // the starting tab.
        if (isMan) {
            manLayout.setVisibility(GONE);
            womanLayout.setVisibility(VISIBLE);

            manBtn.setTextColor(getResources().getColor(R.color.default_text_color));
            womanBtn.setTextColor(getResources().getColor(R.color.main_color));

        } else {
            manLayout.setVisibility(VISIBLE);
            womanLayout.setVisibility(GONE);

            manBtn.setTextColor(getResources().getColor(R.color.main_color));
            womanBtn.setTextColor(getResources().getColor(R.color.default_text_color));
        }

        isMan = !isMan;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.type_man:
                onManBtnClick();
                break;

            case R.id.type_woman:
                onWomanBtnClick();
                break;
        }
    }

    private void onManBtnClick() {
        // Toggles only when the other tab is showing, so tapping the button of the active tab does
        // nothing.
        if (!isMan) {
            showManLayoutOrWomanLayout();
        }
    }

    private void onWomanBtnClick() {
        if (isMan) {
            showManLayoutOrWomanLayout();
        }
    }

    /**
     * For example, on the female tab after tapping the tag with value 51, this returns 51 even if
     * a male tag was chosen earlier.
     */
    public int getTypeValue() {
        if (isMan) {
            return selectedManType;
        } else {
            return selectedWomanType;
        }
    }

    public int getSortValue() {
        return selectedSort;
    }


    private OnTypeChangedListener typeChangedListener;

    /**
     * Replaces any earlier listener. Callbacks reach it only while changeData is true, which holds
     * after reset.
     */
    public void setOnTypeChanedListener(OnTypeChangedListener listener) {
        typeChangedListener = listener;
    }

    public interface OnTypeChangedListener {
        void onTypeChanged(int type, int sort);
    }
}
