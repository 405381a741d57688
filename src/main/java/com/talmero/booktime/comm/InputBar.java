/*
 * Provides a chat-style input bar that inflates its own layout, wires a text field, a send button,
 * an emoji toggle button and a sideways-scrolling emoji grid, and reports user actions through two
 * listener callbacks. Pressing send reads the field, masks sensitive words when enabled, and hands
 * the result to the TextListener. Tapping an emoji only forwards its string to the EmojiListener,
 * so the host decides whether to insert it. The back-press hook hides an open emoji panel and
 * reports whether it consumed the event.
 */
package com.talmero.booktime.comm;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.chatroom_v3.emoji.EmojiManager;
import com.talmero.booktime.comm.sensitive.SensitivewordFilter;
import com.talmero.booktime.views.OnBackPressed;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class InputBar extends RelativeLayout implements View.OnClickListener,OnBackPressed{
    private TextView btEmotion;
    private TextListener textListener;
    private EmojiListener emojiListener;

    private EditText editText;
    private View btnSend;
    RecyclerView recyclerView;

    /**
     * When true, which is the default, the text passed to onSubmit has sensitive words replaced by
     * the filter first.
     */
    private boolean replaceSensitiveEnabled = true;

    public InputBar(Context context) {
        super(context);
        init();
    }

    public InputBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InputBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public InputBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void setTextListener(TextListener textListener) {
        this.textListener = textListener;
    }

    public void setEmojiListener(EmojiListener emojiListener) {
        this.emojiListener = emojiListener;
    }

    /**
     * Every constructor calls this. It inflates input_bar with this view as the parent so the
     * inflated children become this layout's own, which is why the findViewById lookups only work
     * after the inflate call.
     */
    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.input_bar, this);
        editText = (EditText) findViewById(R.id.edit_text);

        btnSend = findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_emotion);
        btEmotion = (TextView) findViewById(R.id.emotion);
        btEmotion.setOnClickListener(this);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Three rows laid out horizontally, so the emoji panel scrolls sideways rather than down.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, OrientationHelper.HORIZONTAL));
        // The same list instance goes to the adapter and is captured by the click handler, so a
        // clicked position indexes the emoji string shown there.
        final List<String> list = EmojiManager.INSTANCE.getEmojiStrList();
        EmotionAdapter adapter = new EmotionAdapter(list);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // With no listener set, emoji taps are ignored, because the bar itself never
                // inserts the emoji into the text field.
                if (emojiListener != null){
                    emojiListener.onEmojiClicked(InputBar.this,list.get(position));
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private class EmotionAdapter extends BaseQuickAdapter<String,BaseViewHolder> {

        public EmotionAdapter(@Nullable List<String> data) {
            super(R.layout.item_emotion, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            helper.setText(R.id.tvEmotionName,item);
        }
    }

    public EditText getEditTextView() {
        return editText;
    }

    public void setText(CharSequence message) {
        editText.setText(message);
    }

    public CharSequence getText() {
        return editText.getText();
    }

    /**
     * A value of 1 switches to single-line mode, values above 1 allow wrapping up to that many
     * lines, and zero or negative values leave the field unchanged.
     */
    public void setMaxLines(int maxLines) {
        if (maxLines == 1) {
            editText.setSingleLine();
        } else if (maxLines > 1) {
            editText.setSingleLine(false);
            editText.setMaxLines(maxLines);
        }
    }

    public void showEmojiView(boolean show){
        if (show){
            recyclerView.setVisibility(VISIBLE);
        }else{
            recyclerView.setVisibility(GONE);
        }
    }

    public void showEmojiButton(boolean show){
        if (show){
            btEmotion.setVisibility(VISIBLE);
        }else{
            btEmotion.setVisibility(GONE);
        }
    }


    public void enableSend(boolean enable){
        if (btnSend != null){
            btnSend.setEnabled(enable);
        }
    }

    public void showKeyBoardOrHide() {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Shows the keyboard if it is hidden and hides it if it is shown; HIDE_NOT_ALWAYS lets the
        // hide happen unless the keyboard was forced open.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void setHint(CharSequence hint){
        editText.setHint(hint);
    }

    public void setReplaceSensitiveEnabled(boolean enabled){
        replaceSensitiveEnabled = enabled;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                // The field is not cleared after submitting, so callers that want it empty must
                // call clearText.
                String string = editText.getText().toString();

                // Masking happens before the listener is called, so while it is enabled the
                // listener never sees the raw input.
                if (replaceSensitiveEnabled){
                    //替换敏感字符
                    SensitivewordFilter filter = SensitivewordFilter.getInstance();
                    String sencoded = "*";
                    if (System.currentTimeMillis() % 2 == 0) {
                        sencoded = "**";
                    }
                    string = filter.replaceSensitiveWord(string, 1, sencoded);
                }

                if (textListener != null) {
                    textListener.onSubmit(this, string);
                }
                break;
            case R.id.emotion:
                // The emoji button toggles the panel: VISIBLE becomes GONE, and GONE or INVISIBLE
                // becomes VISIBLE.
                recyclerView.setVisibility(recyclerView.getVisibility() == VISIBLE
                        ? View.GONE : VISIBLE);

        }
    }

    public void clearText() {
        editText.setText("");
    }

    @Override
    public boolean onBaclkpressed() {
        boolean ret = false;
        if (recyclerView.getVisibility() == VISIBLE){
            recyclerView.setVisibility(GONE);
            ret = true;
        }
        return ret;
    }

    /**
     * Receives the submitted text, already masked when sensitive-word replacement is enabled.
     */
    public interface TextListener {
        void onSubmit(InputBar inputBar, CharSequence text);
    }

    public interface EmojiListener {
        void onEmojiClicked(InputBar inputBar, String emoji);
    }
}
