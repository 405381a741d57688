/*
 * Drives the reading-screen settings panel: it shows the stored reading settings in its controls,
 * then sends user changes on to a PageLoader, to the window brightness and to a host callback.
 * Call initView first to inflate the layout and find the views, then setPageLoader, which stores
 * the activity and loader, fills the controls through initSetting and only then attaches listeners
 * through initListener. Because listeners come last, the initial setChecked and setProgress calls
 * fire no handlers. On API 23 and above, every brightness action first checks write-settings
 * access and, without it, opens the system permission screen and stops. show and hide slide the
 * panel with animations that are loaded on first use.
 */
package com.talmero.booktime.bookdetail.readbook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.MyConfig;

/**
 * 阅读页设置主界面
 */
public class SettingViewMain extends FrameLayout implements View.OnClickListener {
    /**
     * Set by setPageLoader and null before it; used to apply brightness and to start the
     * permission screen.
     */
    Activity activity;
    /**
     * Assigned in initView from getContext().
     */
    Context context;
    /**
     * Receives page mode, page style, text size and the simplified/traditional choice; listeners
     * use it without a null check, so setPageLoader must run before any control can be touched.
     */
    private PageLoader pageLoader;
    /**
     * Optional host listener; onClick checks it for null before use.
     */
    private onSettingCallback settingCallback;
    @BindView(R.id.seekbar_brightness)
    SeekBar seekbarBrightness;
    @BindView(R.id.checkbox_brightness_system)
    CheckBox checkboxBrightnessSystem;
    @BindView(R.id.checkbox_fanti)
    CheckBox checkboxFanti;
    @BindView(R.id.tv_font)
    TextView tvFont;
    /**
     * Built lazily in changeReadBg; position i holds radio_bg_(i+1) and matches the i-th PageStyle
     * constant.
     */
    private RadioButton[] readBgButtons;
    @BindView(R.id.radio_bg_1)
    RadioButton radioBg1;
    @BindView(R.id.radio_bg_2)
    RadioButton radioBg2;
    @BindView(R.id.radio_bg_3)
    RadioButton radioBg3;
    @BindView(R.id.radio_bg_4)
    RadioButton radioBg4;
    @BindView(R.id.radio_bg_5)
    RadioButton radioBg5;
    @BindView(R.id.radiogroup_read_bg)
    RadioGroup radiogroupReadBg;
    @BindView(R.id.radio_simulation)
    RadioButton radioSimulation;
    @BindView(R.id.radio_cover)
    RadioButton radioCover;
    @BindView(R.id.radio_scroll)
    RadioButton radioScroll;
    @BindView(R.id.radio_none)
    RadioButton radioNone;
    @BindView(R.id.radiogroup_page_style)
    RadioGroup radiogroupPageStyle;
    @BindView(R.id.tv_huyan)
    TextView tvHuyan;
    @BindView(R.id.tv_space)
    TextView tvSpace;
    @BindView(R.id.setting_view)
    LinearLayout settingView;

    /**
     * Can be set at any time; a null value turns the click callbacks into no-ops.
     */
    public void setSettingCallback(onSettingCallback settingCallback) {
        this.settingCallback = settingCallback;
    }

    //设置动画的执行者
    private Animation mBottomInAnim, mBottomOutAnim;

    /**
     * Reflects the last show or hide call; it is set before the animation starts.
     */
    private boolean isShowing;

    //护眼模式
    private boolean isHuyan;


    /**
     * No constructor inflates anything; the owner must call initView before using the view.
     */
    public SettingViewMain(Context context) {
        super(context);
    }

    public SettingViewMain(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingViewMain(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must run before setPageLoader. tv_font_small, tv_font_big, the brightness buttons and
     * tv_space only get this class as click listener; no field is assigned for them here.
     */
    public void initView() {
        //绑定布局
        context = getContext();
        // Passing this as root attaches the layout as children of this FrameLayout and returns
        // this, so view.findViewById and findViewById search the same tree.
        View view = LayoutInflater.from(context).inflate(R.layout.view_readbook_setting_main, this);
        tvFont = (TextView) findViewById(R.id.tv_font);
        view.findViewById(R.id.tv_font_small).setOnClickListener(this);
        view.findViewById(R.id.tv_font_big).setOnClickListener(this);
        view.findViewById(R.id.imgBrightSmall).setOnClickListener(this);
        view.findViewById(R.id.imgBrightBig).setOnClickListener(this);
        seekbarBrightness = (SeekBar) view.findViewById(R.id.seekbar_brightness);
        checkboxBrightnessSystem = (CheckBox) view.findViewById(R.id.checkbox_brightness_system);
        checkboxFanti = (CheckBox) view.findViewById(R.id.checkbox_fanti);
        radiogroupReadBg = (RadioGroup) view.findViewById(R.id.radiogroup_read_bg);
        radioBg1 = (RadioButton) view.findViewById(R.id.radio_bg_1);
        radioBg2 = (RadioButton) view.findViewById(R.id.radio_bg_2);
        radioBg3 = (RadioButton) view.findViewById(R.id.radio_bg_3);
        radioBg4 = (RadioButton) view.findViewById(R.id.radio_bg_4);
        radioBg5 = (RadioButton) view.findViewById(R.id.radio_bg_5);
        radiogroupPageStyle = (RadioGroup) view.findViewById(R.id.radiogroup_page_style);
        radioSimulation = (RadioButton) view.findViewById(R.id.radio_simulation);
        radioCover = (RadioButton) view.findViewById(R.id.radio_cover);
        radioScroll = (RadioButton) view.findViewById(R.id.radio_scroll);
        radioNone = (RadioButton) view.findViewById(R.id.radio_none);
        tvHuyan = (TextView) view.findViewById(R.id.tv_huyan);
        tvHuyan.setOnClickListener(this);
        view.findViewById(R.id.tv_space).setOnClickListener(this);
    }

    /**
     * 设置pageloader
     *
     * @param pageLoader
     */
    public void setPageLoader(Activity activity, PageLoader pageLoader) {
        // Both fields must be stored before initSetting and initListener, which read them.
        this.pageLoader = pageLoader;
        this.activity = activity;

        //初始化设置
        initSetting();
        //初始化事件
        initListener();
    }

    /**
     * 初始化事件
     */
    void initListener() {
        //亮度调节监听
        seekbarBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // The bar does nothing while dragging; brightness is applied and stored only when the
            // touch ends, with the final position.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Without write access the screen opens for this package and the method returns,
                // so nothing is applied or stored, though the bar keeps its moved position.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(activity)) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivityForResult(intent, 0);
                        return;
                    }
                }

                int progress = seekBar.getProgress();
                // Unchecking fires the checkbox listener, which already applies the bar's new
                // progress and stores auto as false; the lines below then apply and store the same
                // value again.
                if (checkboxBrightnessSystem.isChecked()) {
                    checkboxBrightnessSystem.setChecked(false);
                }
                // Applied to the screen first, then saved so initSetting restores it next time.
                BrightnessUtils.setBrightness(activity, progress);
                ReadSettingManager.getInstance().setBrightness(progress);
            }
        });
        //亮度跟随系统事件监听
        checkboxBrightnessSystem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Without write access, checking the box is undone and unchecking opens the
                    // permission screen; in both cases nothing is stored.
                    if (!Settings.System.canWrite(activity)) {
                        // Reverts the box so it never shows system brightness without access. The
                        // revert re-enters this listener with isChecked false, and that call opens
                        // the settings screen.
                        if (isChecked) {
                            checkboxBrightnessSystem.setChecked(false);
                            return;
                        }
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivityForResult(intent, 0);
                        return;
                    }
                }
                //设置屏幕亮度，由系统调节
                if (isChecked) {
                    // When checked, the screen is set to the value
                    // BrightnessUtils.getScreenBrightness returns, and the text turns green.
                    BrightnessUtils.setBrightness(activity, BrightnessUtils.getScreenBrightness(activity));
                    checkboxBrightnessSystem.setTextColor(getResources().getColor(R.color.book_green));
                } else {
                    // When unchecked, the manual level from the seek bar takes over again.
                    BrightnessUtils.setBrightness(activity, seekbarBrightness.getProgress());
                    checkboxBrightnessSystem.setTextColor(getResources().getColor(R.color.book_text_default));
                }
                // Saved for both states, so initSetting can restore the box.
                ReadSettingManager.getInstance().setAutoBrightness(isChecked);
            }
        });
        //翻页模式监听
        radiogroupPageStyle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked id to a PageMode and colours the chosen button white and the
                // other three default; an unknown id falls back to SIMULATION and leaves the
                // colours unchanged.
                PageMode pageMode;
                switch (checkedId) {
                    case R.id.radio_simulation:
                        pageMode = PageMode.SIMULATION;
                        radioSimulation.setTextColor(getResources().getColor(R.color.book_white));
                        radioScroll.setTextColor(getResources().getColor(R.color.book_text_default));
                        radioCover.setTextColor(getResources().getColor(R.color.book_text_default));
                        radioNone.setTextColor(getResources().getColor(R.color.book_text_default));
                        break;
                    case R.id.radio_cover:
                        pageMode = PageMode.COVER;
                        radioCover.setTextColor(getResources().getColor(R.color.book_white));
                        radioScroll.setTextColor(getResources().getColor(R.color.book_text_default));
                        radioSimulation.setTextColor(getResources().getColor(R.color.book_text_default));
                        radioNone.setTextColor(getResources().getColor(R.color.book_text_default));
                        break;
                    case R.id.radio_scroll:
                        pageMode = PageMode.SCROLL;
                        radioScroll.setTextColor(getResources().getColor(R.color.book_white));
                        radioSimulation.setTextColor(getResources().getColor(R.color.book_text_default));
                        radioCover.setTextColor(getResources().getColor(R.color.book_text_default));
                        radioNone.setTextColor(getResources().getColor(R.color.book_text_default));
                        break;
                    case R.id.radio_none:
                        pageMode = PageMode.NONE;
                        radioNone.setTextColor(getResources().getColor(R.color.book_white));
                        radioScroll.setTextColor(getResources().getColor(R.color.book_text_default));
                        radioCover.setTextColor(getResources().getColor(R.color.book_text_default));
                        radioSimulation.setTextColor(getResources().getColor(R.color.book_text_default));
                        break;
                    default:
                        pageMode = PageMode.SIMULATION;
                }
                // The loader gets the mode on every change, including the fallback case.
                pageLoader.setPageMode(pageMode);
            }
        });

        //背景改变监听
        radiogroupReadBg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Buttons radio_bg_1 to radio_bg_5 map to indices 0 to 4; init false makes
                // changeReadBg notify the loader and the callback.
                switch (checkedId) {
                    case R.id.radio_bg_1:
                        changeReadBg(0, false);
                        break;
                    case R.id.radio_bg_2:
                        changeReadBg(1, false);
                        break;
                    case R.id.radio_bg_3:
                        changeReadBg(2, false);
                        break;
                    case R.id.radio_bg_4:
                        changeReadBg(3, false);
                        break;
                    case R.id.radio_bg_5:
                        changeReadBg(4, false);
                        break;
                    default:
                        break;
                }
            }
        });
        //繁体
        checkboxFanti.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means traditional, so the loader is told simplified false; unchecked
                // sends true. Only the loader is told here.
                if (isChecked) {
                    pageLoader.setChineseSimplifiedStyle(false);
                    checkboxFanti.setTextColor(getResources().getColor(R.color.book_green));
                } else {
                    pageLoader.setChineseSimplifiedStyle(true);
                    checkboxFanti.setTextColor(getResources().getColor(R.color.book_text_default));
                }
            }
        });

    }

    /**
     * 初始化阅读配置
     */
    private void initSetting() {
        // Runs before initListener, so nothing set here fires a listener or reaches the loader.
        ReadSettingManager settingManager = ReadSettingManager.getInstance();
        //亮度
        boolean isAuto = settingManager.isBrightnessAuto();
        // On API 23 and above this can show the box checked even without write access, since no
        // listener is attached yet.
        checkboxBrightnessSystem.setChecked(isAuto);
        checkboxBrightnessSystem.setTextColor(getResources().getColor(isAuto ? R.color.book_green : R.color.book_text_default));

        //繁体
        boolean isFanti = !settingManager.getChineseSimplified();
        checkboxFanti.setChecked(isFanti);
        checkboxFanti.setTextColor(getResources().getColor(isFanti ? R.color.book_green : R.color.book_text_default));

        //亮度
        seekbarBrightness.setProgress(settingManager.getBrightness());
        //字体大小
        tvFont.setText(String.valueOf(settingManager.getTextSize()));
        //翻页模式
        PageMode pageMode = settingManager.getPageMode();
        // Checks the radio for the saved mode and colours it white; with no default, a mode
        // outside these four leaves no button checked.
        switch (pageMode) {
            case SIMULATION:
                radioSimulation.setChecked(true);
                radioSimulation.setTextColor(getResources().getColor(R.color.book_white));
                radioScroll.setTextColor(getResources().getColor(R.color.book_text_default));
                radioCover.setTextColor(getResources().getColor(R.color.book_text_default));
                radioNone.setTextColor(getResources().getColor(R.color.book_text_default));
                break;
            case COVER:
                radioCover.setChecked(true);
                radioCover.setTextColor(getResources().getColor(R.color.book_white));
                radioScroll.setTextColor(getResources().getColor(R.color.book_text_default));
                radioSimulation.setTextColor(getResources().getColor(R.color.book_text_default));
                radioNone.setTextColor(getResources().getColor(R.color.book_text_default));
                break;
            case NONE:
                radioNone.setChecked(true);
                radioNone.setTextColor(getResources().getColor(R.color.book_white));
                radioSimulation.setTextColor(getResources().getColor(R.color.book_text_default));
                radioCover.setTextColor(getResources().getColor(R.color.book_text_default));
                radioScroll.setTextColor(getResources().getColor(R.color.book_text_default));
                break;
            case SCROLL:
                radioScroll.setChecked(true);
                radioScroll.setTextColor(getResources().getColor(R.color.book_white));
                radioNone.setTextColor(getResources().getColor(R.color.book_text_default));
                radioCover.setTextColor(getResources().getColor(R.color.book_text_default));
                radioSimulation.setTextColor(getResources().getColor(R.color.book_text_default));
                break;
        }

        //背景
        PageStyle pageStyle = settingManager.getPageStyle();
        // BG_0 to BG_4 map to radioBg1 to radioBg5 and indices 0 to 4; init true updates colours
        // only, with no loader or callback call.
        switch (pageStyle) {
            case BG_0:
                radioBg1.setChecked(true);
                changeReadBg(0, true);
                break;
            case BG_1:
                radioBg2.setChecked(true);
                changeReadBg(1, true);
                break;
            case BG_2:
                radioBg3.setChecked(true);
                changeReadBg(2, true);
                break;
            case BG_3:
                radioBg4.setChecked(true);
                changeReadBg(3, true);
                break;
            case BG_4:
                radioBg5.setChecked(true);
                changeReadBg(4, true);
                break;
        }
        //护眼模式
        isHuyan = MyConfig.INSTANCE.getHuyan();
        changeHuyan(isHuyan);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_font_small:
                adjustTextSize(false);
                break;
            case R.id.tv_font_big:
                adjustTextSize(true);
                break;
            case R.id.imgBrightSmall://亮度 - 1
                addBrightNess(false);
                break;
            case R.id.imgBrightBig://亮度 + 1
                addBrightNess(true);
                break;
            case R.id.tv_huyan:
                // Toggles the state, updates the label, tells the host, then saves it to MyConfig
                // so initSetting restores it.
                isHuyan = !isHuyan;
                changeHuyan(isHuyan);
                if (settingCallback != null) {
                    settingCallback.onHuyanChange(isHuyan);
                }
                MyConfig.INSTANCE.setHuyan(isHuyan);
                break;
            case R.id.tv_space:
                // The text-space setting itself is left to the host; this panel only forwards the
                // click.
                if (settingCallback != null) {
                    settingCallback.onSetTextSpace();
                }
                break;
        }
    }

    /**
     * 调节字体大小
     */
    private void adjustTextSize(boolean add) {
        // The label must hold a plain integer; any other text throws NumberFormatException here.
        int fontSize = Integer.valueOf(tvFont.getText().toString());
        // A size of 0 with add false returns here, before the range checks.
        if (!add && fontSize == 0) {
            return;
        }
        // Each click moves the size one step within 20 to 100: 25 becomes 26 or 24, while 100 with
        // add or 20 without add returns with nothing changed.
        if (add && fontSize < 100) {
            fontSize = fontSize + 1;
        } else if (!add && fontSize > 20) {
            fontSize = fontSize - 1;
        } else {
            return;
        }
        // The label is updated before the loader, so the next click reads the new value.
        tvFont.setText(String.valueOf(fontSize));
        pageLoader.setTextSize(fontSize);
    }

    /**
     * 调节亮度
     */
    private void addBrightNess(boolean add) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Same permission gate as the seek bar, but the package name comes from context here.
            if (!Settings.System.canWrite(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivityForResult(intent, 0);
                return;
            }
        }
        int progress;
        // Unchecking fires the checkbox listener, which applies the bar's current, not yet
        // stepped, level and stores auto as false.
        if (checkboxBrightnessSystem.isChecked()) {
            checkboxBrightnessSystem.setChecked(false);
        }
        // Steps by one: a progress of 10 becomes 11 or 9.
        if (add) {
            progress = seekbarBrightness.getProgress() + 1;
        } else {
            progress = seekbarBrightness.getProgress() - 1;
        }
        // Stepping below 0 or above the bar's max returns, so 0 minus one or max plus one changes
        // nothing.
        if (progress > seekbarBrightness.getMax() || progress < 0) {
            return;
        }
        // Updates the bar, the screen and the saved value together, so all three stay equal.
        seekbarBrightness.setProgress(progress);
        BrightnessUtils.setBrightness(activity, progress);
        ReadSettingManager.getInstance().setBrightness(progress);
    }

    /**
     * 改变背景,并且是否禁止回调(用于初始化值)
     *
     * @param index 索引
     * @param init  是否禁止回调
     */
    private void changeReadBg(int index, boolean init) {
        // Built on first call, after initView has filled the button fields; a call before that
        // would store nulls.
        if (readBgButtons == null) {
            readBgButtons = new RadioButton[]{radioBg1, radioBg2, radioBg3, radioBg4, radioBg5};
        }
        for (int i = 0; i < readBgButtons.length; i++) {
            if (i == index) {
                readBgButtons[i].setTextColor(getResources().getColor(R.color.book_white));
                if (!init) {
                    // Index i is read as the i-th PageStyle constant in declaration order, the
                    // same order initSetting uses for BG_0 to BG_4; an index outside the array
                    // throws.
                    PageStyle pageStyle = PageStyle.values()[index];
                    pageLoader.setPageStyle(pageStyle);
                    // Reached only when a user picks a background, never from initSetting.
                    settingCallback.onChangeFangzhenBg(pageStyle);
                }
            } else {
                readBgButtons[i].setTextColor(getResources().getColor(R.color.book_text_default));
            }
        }
    }

    /**
     * 改变眼睛护眼模式
     *
     * @param huyan
     */
    private void changeHuyan(boolean huyan) {
        // On shows the icon_eye drawable with green text, off shows icon_eye_n with default text;
        // both use 6 dp padding between icon and text.
        if (huyan) {
            tvHuyan.setTextColor(getResources().getColor(R.color.book_green));
            Drawable drawableTop = getResources().getDrawable(R.mipmap.icon_eye);
            tvHuyan.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
            tvHuyan.setCompoundDrawablePadding(ScreenUtils.dpToPx(6));

        } else {
            tvHuyan.setTextColor(getResources().getColor(R.color.book_text_default));
            Drawable drawableTop = getResources().getDrawable(R.mipmap.icon_eye_n);
            tvHuyan.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
            tvHuyan.setCompoundDrawablePadding(ScreenUtils.dpToPx(6));
        }
    }


    //<editor-fold desc="底部菜单显示隐藏">
    private void initMenuAnim() {
        // Loads both animations once; later calls return here.
        if (mBottomInAnim != null) return;

        mBottomInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_in);
        mBottomOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_out);
        // The out animation is fixed at 200 ms, overriding whatever the resource sets.
        mBottomOutAnim.setDuration(200);

    }

    public void show() {
        //初始化 menu 动画
        initMenuAnim();
        // The view is made visible before the in animation so the animation can be seen.
        isShowing = true;
        setVisibility(VISIBLE);
        startAnimation(mBottomInAnim);
    }

    public void hide() {
        initMenuAnim();
        // Clears the flag and starts the out animation, then sets the view to GONE.
        isShowing = false;
        startAnimation(mBottomOutAnim);
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return isShowing;
    }


    //</editor-fold>

    public interface onSettingCallback {
        void onHuyanChange(boolean isHuyan);

        void onSetTextSpace();

        void onChangeFangzhenBg(PageStyle pageStyle);
    }

}
