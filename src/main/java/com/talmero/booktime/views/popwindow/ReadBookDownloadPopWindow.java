/*
 * A bottom popup that shows the current chapter name and four download-range options, each holding
 * one of three states in options, which runs parallel to optionViews. updateOptions derives the
 * states from chapterList and nowOrder. updateSelected then paints the views from those states and
 * records which one is selected in selectedDownLoad. A click on an option moves the Selected state
 * to it and repaints. setChapter supplies real chapter data after construction and runs both steps
 * in that order.
 */
package com.talmero.booktime.views.popwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.entity.po.ReadBook;
import com.talmero.booktime.entity.vo.readbook.BookChapter;

import java.util.ArrayList;
import java.util.List;

public class ReadBookDownloadPopWindow extends PopupWindow {


    private Context                     context;
    private View                        view;
    private Handler changeFromPopWindowHandler;
    TextView                            chapterView;
    TextView                            downlaod1;
    TextView                            downlaod2;
    TextView                            downlaod3;
    TextView                            downlaod4;
    /**
     * Slot i holds the view for options[i], and selectedDownLoad is i + 1 when that slot is
     * selected.
     */
    TextView[] optionViews = new TextView[4];
    List<BookChapter> chapterList;

    int nowOrder;

    String                              bid = "";
    String nowName;
    /**
     * 1-based number of the selected option, written by updateSelected and the click handlers; it
     * is -1 until some option has been painted as Selected.
     */
    int selectedDownLoad = -1;

    /**
     * Untouchable options are drawn greyed and set non-clickable, Normal ones are clickable, and
     * Selected ones are highlighted and clickable.
     */
    enum OptionType {
        Untouchable,
        Normal,
        Selected
    }
    OptionType[] options = new OptionType[] {
          OptionType.Untouchable, OptionType.Untouchable, OptionType.Untouchable, OptionType.Untouchable};

    public ReadBookDownloadPopWindow(Context context){
        // With an empty chapter list and nowOrder 0, updateOptions marks all four options
        // Untouchable, and a null handler makes sendMessageToParent a no-op.
        this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT ,"", new ArrayList<BookChapter>(), null);
    }

    public ReadBookDownloadPopWindow(Context context, int with, int height,  String bid, List<BookChapter> chapterList, Handler handler)
    {
        this.context = context;
        this.changeFromPopWindowHandler = handler;
        this.bid = bid;
        this.chapterList = chapterList;

        setWidth(with);
        setHeight(height);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        // The BitmapDrawable has no bitmap, so it draws nothing, but it gives the window the
        // non-null background that PopupWindow uses for outside-touch dismissal on older platform
        // versions.
        setBackgroundDrawable(new BitmapDrawable(this.context.getResources(),(Bitmap) null));
        view = LayoutInflater.from(context).inflate(R.layout.popwindow_readbook_download, null);

        setContentView(view);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setAnimationStyle(R.style.readbookBottom);
        // initData looks up child views in view, so it must run after the layout is inflated.
        initData(this);

    }

    /**
     * updateOptions rewrites every option state, and only then can updateSelected repaint from
     * them, so the two calls must stay in this order.
     */
    public void setChapter(List<BookChapter> chapterList, int nowOrder, String nowName) {
        this.chapterList = chapterList;
        this.nowOrder = nowOrder;
        this.nowName = nowName;
        chapterView.setText(nowName);
        updateOptions();
        updateSelected();

    }

    private void initData(final ReadBookDownloadPopWindow pop){

        chapterView = (TextView) view.findViewById(R.id.readbook_download_chaptername);

        downlaod1 = (TextView) view.findViewById(R.id.readbook_download_1);
        downlaod2 = (TextView) view.findViewById(R.id.readbook_download_2);
        downlaod3 = (TextView) view.findViewById(R.id.readbook_download_3);;
        downlaod4 = (TextView) view.findViewById(R.id.readbook_download_4);;

        optionViews[0] = downlaod1;
        optionViews[1] = downlaod2;
        optionViews[2] = downlaod3;
        optionViews[3] = downlaod4;

        downlaod1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previously selected slot (selectedDownLoad - 1) is demoted to Normal before
                // this option becomes Selected; updateSelected then repaints and sets
                // selectedDownLoad again.
                if (selectedDownLoad != 1) {
                    options[selectedDownLoad-1] = OptionType.Normal;
                    options[0] = OptionType.Selected;
                    selectedDownLoad = 1;
                    updateSelected();
                }
            }
        });

        downlaod2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedDownLoad != 2) {
                    options[selectedDownLoad-1] = OptionType.Normal;
                    options[1] = OptionType.Selected;
                    selectedDownLoad = 2;
                    updateSelected();
                }
            }
        });

        downlaod3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedDownLoad != 3) {
                    options[selectedDownLoad-1] = OptionType.Normal;
                    options[2] = OptionType.Selected;
                    selectedDownLoad = 3;
                    updateSelected();
                }
            }
        });
        downlaod4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedDownLoad != 4) {
                    options[selectedDownLoad-1] = OptionType.Normal;
                    options[3] = OptionType.Selected;
                    selectedDownLoad = 4;
                    updateSelected();
                }
            }
        });

        updateOptions();
        updateSelected();
    }

    /**
     * Posts a Message whose Bundle carries only "code"; nothing is sent when no handler was given.
     */
    private void sendMessageToParent(int i) {
        if (changeFromPopWindowHandler != null) {
            Bundle         bundle = new Bundle();
            bundle.putInt("code", i);
            Message msg = new Message();
            msg.setData(bundle);
            changeFromPopWindowHandler.sendMessage(msg);
        }
    }

    /**
     * Each branch overwrites all four states, so a Selected state left from a previous chapter
     * never survives a recompute.
     */
    private void updateOptions() {
        // Covers an empty list and a nowOrder past the last chapter, so get(nowOrder) below cannot
        // go out of range.
        if (chapterList.size() <= nowOrder) {
            for(int i =0; i < options.length; ++i) {
                options[i] = OptionType.Untouchable;
            }
        }
        else if (chapterList.get(nowOrder).getVip()) {
            for(int i =0; i < options.length; ++i) {
                options[i] = OptionType.Untouchable;
            }
        }
        else {
            for (int i = 0; i < 4; ++i) {
                int s = nowOrder+1;
                // e is exclusive and j is 1-based, so option 0 scans 10 chapters from index
                // nowOrder, option 1 scans 50 and option 2 scans 100. For example, nowOrder 5
                // makes option 0 check indices 5 to 14.
                int e = nowOrder+11;
                if (i==1) {
                    e = nowOrder+51;
                }
                else if (i==2) {
                    e = nowOrder+101;
                }
                else if (i==3) {
                    // For the last option the scan runs up to index size - 2. With nowOrder 5 and
                    // size 6, s equals e, so the loop never runs and that option stays
                    // Untouchable.
                    e = chapterList.size();
                }
                boolean finded = false;
                for(int j = s; j < e; ++j) {
                    try {
                        // 不是VIP并且未下载，设为可下载
                        ReadBook config = null;
                        if (!chapterList.get(j-1).getVip() && (config == null || config.getContent().trim().equals(""))) {
                            finded = true;
                            break;
                        }
                    }catch (Exception ex) {
                        break;
                    }
                }
                if (finded) {
                    options[i] = OptionType.Normal;
                }
                else {
                    options[i] = OptionType.Untouchable;
                }
            }
        }
        // 选择第一个可选的设置为默认选择
        for (int i = 0; i<3; ++i) {
            if (options[i] == OptionType.Normal) {
                options[i] = OptionType.Selected;
                break;
            }
            else if (options[i] == OptionType.Untouchable && options[i+1] == OptionType.Normal) {
                options[i+1] = OptionType.Selected;
                break;
            }
        }
    }

    /**
     * A Selected slot also writes selectedDownLoad = i + 1, which is how the default chosen in
     * updateOptions becomes the current selection; if no slot is Selected, the old value is kept.
     */
    private void updateSelected() {
        for(int i =0; i < options.length; ++i) {
            if (options[i] == OptionType.Untouchable) {
                setColor(optionViews[i], R.drawable.shape_corner_readbook_setting_untouchable, R.color.green);
                optionViews[i].setClickable(false);
            }
            else if (options[i] == OptionType.Normal) {
                setColor(optionViews[i], R.drawable.shape_corner_readbook_setting, R.color.color_readbook_setting_option_text);
                optionViews[i].setClickable(true);
            }
            else {
                setColor(optionViews[i], R.drawable.shape_corner_readbook_setting_selected, R.color.red);
                optionViews[i].setClickable(true);
                selectedDownLoad = i + 1;
            }
        }

    }

    /**
     * The colour id is resolved through the view's own resources; bgid names a drawable, not a
     * colour.
     */
    private void setColor(TextView v, int bgid, int textColorId) {
        v.setTextColor(v.getResources().getColor(textColorId));
        v.setBackgroundResource(bgid);
    }
}
