/*
 * Process-wide singleton that exposes reading preferences. Every getter and setter passes straight
 * to MyConfig.INSTANCE, so the class holds no state of its own beyond that reference. Page mode,
 * page style and text spacing are read back as ints and turned into enum constants by their
 * position in values().
 */
package com.talmero.booktime.bookdetail.readbook;

import com.talmero.booktime.comm.MyConfig;

/**
 * 书籍设置信息管理
 */
public class ReadSettingManager {

    public static final int READ_BG_DEFAULT = 0;
    public static final int READ_BG_1 = 1;
    public static final int READ_BG_2 = 2;
    public static final int READ_BG_3 = 3;
    public static final int READ_BG_4 = 4;
    public static final int NIGHT_MODE = 5;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads. The second null check inside the lock stops two threads that both saw null
     * from each creating an instance.
     */
    private volatile static ReadSettingManager sInstance;
    private MyConfig myConfig = MyConfig.INSTANCE;

    public static ReadSettingManager getInstance() {
        if (sInstance == null) {
            synchronized (ReadSettingManager.class) {
                if (sInstance == null) {
                    sInstance = new ReadSettingManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private ReadSettingManager() {
    }

    public void setPageStyle(PageStyle pageStyle) {
        myConfig.setPageStyle(pageStyle);
    }

    public void setBrightness(int progress) {
        myConfig.setBrightness(progress);
    }

    public void setAutoBrightness(boolean isAuto) {
        myConfig.setAutoBrightness(isAuto);
    }

    public void setDefaultTextSize(boolean isDefault) {
        myConfig.setDefaultTextSize(isDefault);
    }
    public void setTextSize(int textSize){
        myConfig.setTextSize(textSize);
    }

    public void setPageMode(PageMode pageMode) {
        myConfig.setPageMode(pageMode);
    }

    public void setNightMode(boolean isNightMode) {
        myConfig.setNightMode(isNightMode);
    }

    public int getBrightness() {
        return myConfig.getBrightness();
    }

    public boolean isBrightnessAuto() {
        return myConfig.isBrightnessAuto();
    }


    public int getTextSize(){
        return myConfig.getTextSize();
    }

    public boolean isDefaultTextSize(){
        return myConfig.isDefaultTextSize();
    }

    public PageMode getPageMode(){
        // The stored int is used as an ordinal, so it must lie within 0 to 4, or values() throws
        // ArrayIndexOutOfBoundsException. Reordering the PageMode constants would change which
        // mode a saved value selects, and the same holds for PageStyle and TextSpace below.
        int index= myConfig.getPageMode();
        return PageMode.values()[index];
    }

    public PageStyle getPageStyle(){
        int index= myConfig.getPageStyle();
        return PageStyle.values()[index];
    }

    public boolean isNightMode(){
        return myConfig.isNightMode();
    }

    public void setVolumeTurnPage(boolean isVolumeTurnPage) {
        myConfig.setVolumeTurnPage(isVolumeTurnPage);
    }

    public boolean isVolumeTurnPage(){
        return myConfig.isVolumeTurnPage();
    }

    public void setFullScreen(boolean isFullScreen) {
        myConfig.setFullScreen(isFullScreen);
    }

    public boolean isFullScreen(){
        return myConfig.isFullScreen();
    }

    public void setChineseSimplified(boolean convertType) {
        myConfig.setChineseSimplified(convertType);
    }

    public boolean getChineseSimplified(){
        return myConfig.getChineseSimplified();
    }

    public TextSpace getTextSpace(){
        int index=myConfig.getTextSpace();
        return TextSpace.values()[index];
    }

    public void setTextSpace(TextSpace textSpace) {
        myConfig.setTextSpace(textSpace);
    }

}
