/*
 * Builds the search box in code with no layout XML. It is a horizontal row holding an 18dp icon on
 * the left and an EditText that takes the rest of the width. Callers attach a TextWatcher and an
 * editor-action listener, then read the typed text through getText or the EditText itself. The
 * view keeps no state beyond these two children.
 */
package com.talmero.booktime.search;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.DensityUtil;

/**
 * The search box the search screens put in their title bar: a search icon and a one-line input
 * whose keyboard action is "search".
 */
public class SearchView extends LinearLayout {

    private final ImageView icon;
    private final EditText editText;

    public SearchView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.bg_btn_gray);
        int pad = DensityUtil.dip2px(context, 8);
        setPadding(pad, 0, pad, 0);
        // Plain ViewGroup params, 32dp tall and as wide as the parent. A parent that adds this
        // view with its own LayoutParams replaces them.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(context, 32)));

        icon = new ImageView(context);
        icon.setImageResource(R.mipmap.icon_search);
        addView(icon, new LayoutParams(DensityUtil.dip2px(context, 18), DensityUtil.dip2px(context, 18)));

        editText = new EditText(context);
        // Dropping the EditText's own background removes its underline, so the box's gray
        // background shows through.
        editText.setBackground(null);
        editText.setPadding(pad, 0, 0, 0);
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        editText.setTextColor(getResources().getColor(R.color.text_default));
        // Width 0 with weight 1 gives the field all the width left after the icon and the padding.
        addView(editText, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    public void setIconVisibility(int visibility) {
        icon.setVisibility(visibility);
    }

    public void addTextChangeListener(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    /**
     * The listener gets the keyboard actions, among them EditorInfo.IME_ACTION_SEARCH.
     */
    public void addOnSearchListener(TextView.OnEditorActionListener listener) {
        // The EditText holds a single editor-action listener, so each call replaces the one set
        // before.
        editText.setOnEditorActionListener(listener);
    }

    public Editable getText() {
        return editText.getText();
    }

    public EditText getEditText() {
        return editText;
    }
}
