/*
 * A compound header view that inflates its layout into itself and shows a book list's name,
 * description and author line, along with two add buttons. Clicks on the buttons are passed to an
 * optional OnBtnClickListener as onAddByShelf or onAddByStacks. The add area can be shown or
 * hidden as a whole.
 */
package com.talmero.booktime.shudan;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmero.booktime.R;

public class ShuDanDetailsHeader extends LinearLayout implements View.OnClickListener {

    private TextView btnAddByShelf;
    private TextView btnAddByStacks;
    private OnBtnClickListener btnClickListener;

    private TextView sdNameView;
    private TextView sdDescView;
    /**
     * Keeps the author name as it was passed in, while the view shows it behind a prefix.
     */
    private CharSequence sdAuthorName;
    private TextView sdAuthorNameView;

    /**
     * Every constructor calls init, so the child views exist however the header is created.
     */
    public ShuDanDetailsHeader(Context context) {
        super(context);
        init();
    }

    public ShuDanDetailsHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShuDanDetailsHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating with this as the root adds the layout's views as children of this
        // LinearLayout, which is why findViewById on this view finds them.
        LayoutInflater.from(getContext())
                .inflate(R.layout.shu_dan_details_header, this);
        btnAddByShelf = findViewById(R.id.btn_add_by_shelf);
        btnAddByStacks = findViewById(R.id.btn_add_by_stacks);
        sdNameView = findViewById(R.id.shu_dan_name);
        sdDescView = findViewById(R.id.shu_dan_desc);
        sdAuthorNameView = findViewById(R.id.sd_author_name);
        btnAddByShelf.setOnClickListener(this);
        btnAddByStacks.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_by_shelf:
                // With no listener set, clicks are ignored.
                if (btnClickListener != null)
                    btnClickListener.onAddByShelf();
                break;
            case R.id.btn_add_by_stacks:
                if (btnClickListener != null)
                    btnClickListener.onAddByStacks();
                break;
        }
    }

    public void showAddBtn() {
        View v = findViewById(R.id.layout_add);
        v.setVisibility(VISIBLE);
    }

    public void hideAddBtn () {
        View v = findViewById(R.id.layout_add);
        // GONE also frees the space the add area took, unlike INVISIBLE.
        v.setVisibility(GONE);
    }

    public interface OnBtnClickListener {

        void onAddByShelf();

        void onAddByStacks();
    }

    public void setOnBtnClickListener(OnBtnClickListener btnClickListener) {
        this.btnClickListener = btnClickListener;
    }

    public void setSdAuthorName(CharSequence sdAuthorName) {
        this.sdAuthorName = sdAuthorName;
        this.sdAuthorNameView.setText("创建自: " + sdAuthorName);
    }

    public void setSdAuthorNameVisibility(int visibility) {
        this.sdAuthorNameView.setVisibility(visibility);
    }

    public void setSdName(CharSequence name) {
        this.sdNameView.setText(name);
    }

    public void setSdDesc(CharSequence sdDesc) {
        this.sdDescView.setText(sdDesc);
    }

    /**
     * Returns the text currently shown, so it reflects the last setSdName call or whatever the
     * layout held before.
     */
    public CharSequence getSdName() {
        return this.sdNameView.getText();
    }

    public CharSequence getSdDesc() {
        return this.sdDescView.getText();
    }
}
