/*
 * Draws 27 index labels in equal-height cells and maps each touch's vertical position to one of
 * them. The field chosen is the shared state between the two methods. onTouchEvent sets chosen and
 * fires the listener and the TextView only when the touched cell changes. onDraw then highlights
 * the label at chosen. Lifting or cancelling the gesture clears chosen and hides the TextView.
 * Both the listener and the TextView are optional.
 */
package com.talmero.booktime.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.talmero.booktime.R;

/**
 * The A-Z and # index bar beside the contact list. Touching or sliding over a letter reports it
 * and shows it large in the TextView given to setTextView until the finger is lifted.
 */
public class ContactSlideBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    /** Index of the letter under the finger, or -1. */
    private int chosen = -1;

    public ContactSlideBar(Context context) {
        this(context, null);
    }

    public ContactSlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** The view that shows the touched letter large. */
    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each letter gets getHeight()/27 pixels; for example, a 540px view has 20px cells.
        float cell = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(ContextCompat.getColor(getContext(), i == chosen ? R.color.main_color : R.color.text_666666));
            // Subtracting half of ascent plus descent moves the baseline so each letter sits
            // centred in its cell.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell / 2 - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Uses the same cell mapping as onDraw. With a 540px view, y=250 gives 250/540*27 = 12.5,
        // cut to 12, which is M. The cast truncates toward zero, so a point less than one cell
        // above the top still maps to A. Points at or below the bottom give 27 or more and are
        // ignored below.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setBackgroundColor(0x22000000);
                // Further MOVE events inside the same cell do nothing, so the listener hears each
                // letter once each time the finger enters its cell.
                if (index != chosen && index >= 0 && index < LETTERS.length) {
                    chosen = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    if (textView != null) {
                        textView.setText(LETTERS[index]);
                        textView.setVisibility(VISIBLE);
                    }
                    invalidate();
                }
                // Returning true on DOWN is what keeps the later MOVE and UP events coming to this
                // view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(0);
                // Resetting chosen to -1 lets the next touch on the same letter be reported again.
                chosen = -1;
                if (textView != null) {
                    textView.setVisibility(INVISIBLE);
                }
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
