/*
 * A title bar view that inflates its own layout and exposes a title, a back button, and left,
 * middle and right containers that callers fill with views. Clicks on the back button and on
 * right-container children go to one OnBtnClickListener. The default listener finishes the hosting
 * Activity on back. setOnBtnClickListener replaces that listener, so a caller that sets its own
 * must handle the back button ID itself. An overlay image and a divider line can be tinted and
 * faded together.
 */
package com.talmero.booktime.comm;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.bookdetail.readbook.ScreenUtils;

@SuppressWarnings("unused")

public class AppTitleBar extends LinearLayout {

    private TextView mTitle;
    /**
     * Single receiver for back and right-button clicks. It is read at click time, so replacing it
     * takes effect immediately.
     */
    private OnBtnClickListener listener;
    private LinearLayout mRightBtns;
    private LinearLayout mLeftBtns;
    private ImageView mBackBtn;
    private LinearLayout middleViews;
    private ImageView alphaImage;//透明度色块
    private TextView  divideLine;//分割线

    public AppTitleBar(Context context) {
        super(context);
        init();
    }

    public AppTitleBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AppTitleBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AppTitleBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor calls this, so the child views exist before any setter runs. If the layout
     * lacks one of these IDs, the field stays null and later calls throw a NullPointerException.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_custom_title_bar, this);
        mTitle = findViewById(R.id.title_bar_title);
        mBackBtn = findViewById(R.id.title_bar_btn_back);

        mRightBtns = findViewById(R.id.right_btns);
        mLeftBtns = findViewById(R.id.left_btns);
        middleViews = findViewById(R.id.middle_view);
        alphaImage = findViewById(R.id.title_bar_alpha);
        divideLine = findViewById(R.id.title_bar_divide_line);

        //默认后退键返回，activity不需要关心
        mBackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });

        // 当触摸右边按钮时，回调点击回调事件
        mRightBtns.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (listener != null) {
                    // Only ACTION_DOWN is checked, so the click fires on press rather than
                    // release, and returning true consumes the gesture.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        Rect rect = new Rect();
                        float eventX = event.getX();
                        float eventY = event.getY();
                        for (int i = 0; i < mRightBtns.getChildCount(); i++) {
                            View child = mRightBtns.getChildAt(i);
                            // getHitRect gives the child's bounds in the container's coordinates,
                            // the same space as the event's x and y, so no offset is needed.
                            child.getHitRect(rect);
                            if (rect.contains((int) eventX, (int) eventY)) {
                                listener.onClick(child);
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
        });

        // Default listener: it closes the Activity on back only when the view's context is an
        // Activity, and it ignores every other button ID.
        setOnBtnClickListener(new OnBtnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.title_bar_btn_back) {
                    if (getContext() instanceof Activity) {
                        ((Activity) getContext()).finish();
                    }
                }
            }
        });
        showBackBtn();
    }



    /**
     * 中间的view内容
     */
    public void addMiddleView(View view) {
        middleViews.addView(view);
    }

    /**
     * 设置中间布局的visibility
     * @param visibility
     */

    public void setMiddleViewsVisibility(int visibility){
        middleViews.setVisibility(visibility);
    }


    /**
     * 设置标题
     *
     * @param title
     */
    public void setTitle(CharSequence title) {
        // A null title leaves the current text unchanged.
        if (title != null) {
            mTitle.setText(title);
        }
    }

    //隐藏或者显示文本标题
    public void hideTitle() {
        mTitle.setVisibility(View.GONE);
    }

    public void showTitle() {
        mTitle.setVisibility(View.VISIBLE);
    }


    /**
     * 设置标题颜色
     *
     * @param color
     */
    public void setTitleColor(int color) {
        mTitle.setTextColor(color);
    }

    /**
     * alpha: 0为完全透明
     *
     * @param colorId 为透明状颜色
     */
    public void setTitleAlpha(int colorId, float alpha) {
        // The same alpha goes to the overlay and to the divider. colorId is a color resource ID,
        // not a color value.
        alphaImage.setAlpha(alpha);
        alphaImage.setBackgroundColor(getResources().getColor(colorId));
        divideLine.setAlpha(alpha);
    }

    /**
     * 设置标题底部分割线
     *
     * @param height
     * @param colorId
     */
    public void setTitleDivideLine(int height, int colorId) {
        // TextView.setHeight takes pixels, so height must already be converted.
        divideLine.setHeight(height);
        divideLine.setBackgroundColor(getResources().getColor(colorId));
    }

    public void showDividerLine(boolean show) {
        divideLine.setVisibility(show ? View.VISIBLE:View.GONE);
    }

    public void showBackBtn() {
        mBackBtn.setClickable(true);
        mBackBtn.setVisibility(VISIBLE);
    }

    public void hideBackBtn() {
        mBackBtn.setClickable(false);
        mBackBtn.setVisibility(View.GONE);
    }

    public void hideRightBtn(int id){
        // Only the first child with a matching ID is changed, and unknown IDs are ignored;
        // showRightBtn and setRightBtnClickable match the same way.
        for(int i = 0 ; i < mRightBtns.getChildCount(); i++){
            if(mRightBtns.getChildAt(i).getId() == id){
                mRightBtns.getChildAt(i).setVisibility(View.GONE);
                break;
            }
        }
    }

    public void showRightBtn(int id){
        for(int i = 0 ; i < mRightBtns.getChildCount(); i++){
            if(mRightBtns.getChildAt(i).getId() == id){
                mRightBtns.getChildAt(i).setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * Making a child clickable lets it consume its own touches, so the container's touch listener
     * no longer reports that child to the OnBtnClickListener.
     */
    public void setRightBtnClickable(int id, final boolean isClickable){
        for(int i = 0 ; i < mRightBtns.getChildCount(); i++){
            if(mRightBtns.getChildAt(i).getId() == id){
                mRightBtns.getChildAt(i).setClickable(isClickable);
                break;
            }
        }
    }

    /**
     * 清空右边按钮
     */
    public void clearRightBtns() {
        mRightBtns.removeAllViews();
    }

    public void clearMiddleViews(){
        middleViews.removeAllViews();
    }

    /**
     * 插入右边按钮
     *
     * @param id   按钮id
     * @param view 按钮
     */
    public void addRightBtn(int id, int index, View view) {
        // This ID is what the OnBtnClickListener receives on the clicked view, and what the
        // ID-based show, hide and clickable methods match on.
        view.setId(id);
        LayoutParams params = generateDefaultLayoutParams();
        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(params);

        // A 10dp left margin separates each button after the first. It still takes effect here
        // because params is the same object already set on the view.
        if (mRightBtns.getChildCount() != 0) {
            params.setMargins(DensityUtil.dip2px(getContext(), 10), 0, 0, 0);
        }
        // An index of -1 appends at the end, which is what the two-argument overload passes.
        mRightBtns.addView(view, index);
    }

    public void addRightBtn(int id, View view) {
        addRightBtn(id, -1, view);
    }

    public void addMoreBtn(Context context) {
        ImageView iv = new ImageView(context);
        iv.setImageResource(R.mipmap.ic_more);
        int padding = ScreenUtils.dpToPx(4);
        // Horizontal padding is converted from dp, while the vertical value of 4 is raw pixels.
        iv.setPadding(padding, 4, padding, 4);
        addRightBtn(R.id.title_bar_btn_more, iv);
    }

    //增加分享按钮
    public void addShareBtn(Context context) {
        ImageView iv = new ImageView(context);
        iv.setImageResource(R.drawable.share);
        int padding = ScreenUtils.dpToPx(2);
        iv.setPadding(padding, 4, padding, 4);
        addRightBtn(R.id.title_bar_share, iv);
    }


    /**
     * 插入左边按钮
     *
     * @param id   按钮id
     * @param view 按钮
     */
    public void addLeftBtn(int id, int index, View view) {
        // A negative id keeps whatever ID the view already has.
        if (id >= 0) {
            view.setId(id);
        }
        LayoutParams params = generateDefaultLayoutParams();
        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(params);

        if (mLeftBtns.getChildCount() != 0) {
            params.setMargins(DensityUtil.dip2px(getContext(), 10), 0, 0, 0);
        }
        mLeftBtns.addView(view, index);
    }

    public void addLeftBtn(View view) {
        // Adds the view with no ID, size or margin changes, unlike the three-argument overload.
        mLeftBtns.addView(view);
    }

    public void setOnBtnClickListener(OnBtnClickListener listener) {
        this.listener = listener;
    }

    /**
     * 添加文字按钮
     *
     * @param context
     * @param id
     * @param text
     */
    public void addTextViewAsRightBtn(Context context, int id, CharSequence text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setPadding(2, 2, 5, 2);
        tv.setTextColor(getResources().getColor(R.color.black));
        // getDimensionPixelSize already returns pixels, so the size is set in px units to avoid
        // scaling it a second time.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_main_tab_bar));
        tv.setBackground(getResources().getDrawable(R.drawable.selector_primary));
        addRightBtn(id, tv);
    }

    public interface OnBtnClickListener {
        void onClick(View view);
    }

}
