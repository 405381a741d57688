/*
 * Shows a bottom panel of three radio buttons that choose a TextSpace preset for the reader, and
 * keeps that choice in step with a PageLoader. initView must run first, because it inflates the
 * layout and fills the radio fields that setPageLoader later reads and writes. setPageLoader
 * checks the button for the loader's current preset and gives it white text. It then listens for
 * changes, recolors the buttons and passes each new preset back to the loader. show and hide slide
 * the panel in and out from the bottom and record the result in isShowing.
 */
package com.talmero.booktime.bookdetail.readbook;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talmero.booktime.R;

//设置文字间距
public class SettingViewTextPace extends FrameLayout {

    private Animation mBottomInAnim;
    private Animation mBottomOutAnim;
    private PageLoader mPageLoader;
    /**
     * These fields are filled only by initView and stay null until it runs.
     */
    RadioGroup radioGroup;
    RadioButton radioSpace0;
    RadioButton radioSpace1;
    RadioButton radioSpace2;

    /**
     * Holds the preset read from the loader in setPageLoader; later choices go straight to the
     * loader and are not stored here.
     */
    private TextSpace textSpace;

    boolean isShowing;

    public SettingViewTextPace(Context context) {
        super(context);
    }

    public SettingViewTextPace(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingViewTextPace(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The layout is inflated with this view as its parent, so its views become children of this
     * FrameLayout. The IDs radio_space1 to radio_space3 are bound to radioSpace0 to radioSpace2,
     * one lower than the number in each ID.
     */
    public void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_readbook_setting_space, this);

        radioGroup = (RadioGroup) view.findViewById(R.id.radiogroup_space);
        radioSpace0 = (RadioButton) view.findViewById(R.id.radio_space1);
        radioSpace1 = (RadioButton) view.findViewById(R.id.radio_space2);
        radioSpace2 = (RadioButton) view.findViewById(R.id.radio_space3);
    }

    public void setPageLoader(PageLoader pageLoader) {
        this.mPageLoader = pageLoader;
        textSpace = pageLoader.getTextSpace();

        // The checked button gets book_white text and the other two get book_text_default, so
        // exactly one button reads as selected. The listener is attached only after this switch,
        // so on the first call setChecked does not send the value back to the loader.
        switch (textSpace) {
            case SPACE_0:
                radioSpace0.setChecked(true);
                radioSpace0.setTextColor(getResources().getColor(R.color.book_white));
                radioSpace1.setTextColor(getResources().getColor(R.color.book_text_default));
                radioSpace2.setTextColor(getResources().getColor(R.color.book_text_default));
                break;
            case SPACE_1:
                radioSpace1.setChecked(true);
                radioSpace1.setTextColor(getResources().getColor(R.color.book_white));
                radioSpace0.setTextColor(getResources().getColor(R.color.book_text_default));
                radioSpace2.setTextColor(getResources().getColor(R.color.book_text_default));
                break;
            case SPACE_2:
                radioSpace2.setChecked(true);
                radioSpace2.setTextColor(getResources().getColor(R.color.book_white));
                radioSpace1.setTextColor(getResources().getColor(R.color.book_text_default));
                radioSpace0.setTextColor(getResources().getColor(R.color.book_text_default));
                break;
            default:

                break;
        }


        // IDs map one step down: radio_space1 gives SPACE_0, radio_space2 gives SPACE_1 and
        // radio_space3 gives SPACE_2.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                TextSpace currentSapce;

                switch (checkedId) {
                    case R.id.radio_space1:
                        currentSapce = TextSpace.SPACE_0;
                        radioSpace0.setTextColor(getResources().getColor(R.color.book_white));
                        radioSpace1.setTextColor(getResources().getColor(R.color.book_text_default));
                        radioSpace2.setTextColor(getResources().getColor(R.color.book_text_default));
                        break;
                    case R.id.radio_space2:
                        currentSapce = TextSpace.SPACE_1;
                        radioSpace1.setTextColor(getResources().getColor(R.color.book_white));
                        radioSpace0.setTextColor(getResources().getColor(R.color.book_text_default));
                        radioSpace2.setTextColor(getResources().getColor(R.color.book_text_default));

                        break;
                    case R.id.radio_space3:
                        currentSapce = TextSpace.SPACE_2;


                        radioSpace2.setTextColor(getResources().getColor(R.color.book_white));
                        radioSpace1.setTextColor(getResources().getColor(R.color.book_text_default));
                        radioSpace0.setTextColor(getResources().getColor(R.color.book_text_default));

                        break;
                    // Any other ID, such as the -1 that RadioGroup reports when the check is
                    // cleared, falls back to SPACE_2 and leaves the colors unchanged.
                    default:
                        currentSapce = TextSpace.SPACE_2;
                }

                if (mPageLoader != null) {
                    mPageLoader.setTextSpace(currentSapce);
                }
            }
        });
    }

    /**
     * 显示
     */
    public void show() {
        //初始化动画
        initMenuAnim();
        // isShowing is set before the animation starts, so isShowing() reports the target state
        // even while the slide is still running.
        isShowing = true;
        setVisibility(VISIBLE);
        startAnimation(mBottomInAnim);
    }

    /**
     * 隐藏
     */
    public void hide() {
        //初始化动画
        initMenuAnim();
        isShowing = false;
        startAnimation(mBottomOutAnim);
        setVisibility(GONE);
    }

    /**
     * 初始化菜单动画
     */
    private void initMenuAnim() {
        // Both animations are loaded together, so a non-null in-animation means the out-animation
        // exists too, and later calls reuse them.
        if (mBottomInAnim != null) {
            return;
        }
        mBottomInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_in);
        mBottomOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_out);
        // Overrides any duration declared in bottom_out, so the hide animation is always set to
        // 200 ms.
        mBottomOutAnim.setDuration(200);
    }

    public boolean isShowing() {
        return isShowing;
    }
}
