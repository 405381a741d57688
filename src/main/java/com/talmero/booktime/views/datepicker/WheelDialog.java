/*
 * Wraps a Dialog with no title whose layout supplies cancel and confirm buttons and an empty row.
 * Pickers call addWheel once per wheel, in left-to-right order, and then call show. The confirm
 * action given to the constructor runs right after the dismiss, while the wheels still hold their
 * values. Cancel only dismisses. The window sits on the bottom edge at full width.
 */
package com.talmero.booktime.views.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.talmero.booktime.R;

/**
 * The bottom dialog both pickers use: 取消 and 确定 over a row of NumberPicker wheels. 确定 closes
 * it and runs the confirm action.
 */
class WheelDialog {

    private final Dialog dialog;
    private final LinearLayout wheels;

    WheelDialog(Context context, final Runnable onConfirm) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_wheel_picker);
        // The layout must contain a LinearLayout with this id, because addWheel adds into it.
        wheels = (LinearLayout) dialog.findViewById(R.id.wheel_picker_wheels);
        dialog.findViewById(R.id.wheel_picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.wheel_picker_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onConfirm.run();
            }
        });
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.readbookBottom);
    }

    /** Adds a wheel at the right end of the row. */
    NumberPicker addWheel() {
        NumberPicker wheel = new NumberPicker(wheels.getContext());
        // Blocking descendant focus stops the wheel's inner text field from taking focus and
        // opening the keyboard, so values change only by scrolling.
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Width 0 with weight 1 shares the row equally among the visible wheels; a GONE wheel
        // takes no space.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        wheels.addView(wheel, params);
        return wheel;
    }

    void show() {
        dialog.show();
    }
}
