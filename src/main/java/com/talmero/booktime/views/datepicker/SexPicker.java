package com.talmero.booktime.views.datepicker;

import android.content.Context;
import android.widget.NumberPicker;

/**
 * Bottom picker with one wheel, 男 or 女. 确定 hands the chosen one to the ResultHandler.
 */
public class SexPicker {

    private static final String[] SEXES = {"男", "女"};

    private final NumberPicker wheel;
    private final WheelDialog dialog;

    public SexPicker(Context context, final ResultHandler handler) {
        dialog = new WheelDialog(context, new Runnable() {
            @Override
            public void run() {
                handler.handle(SEXES[wheel.getValue()]);
            }
        });
        wheel = dialog.addWheel();
        wheel.setMinValue(0);
        wheel.setMaxValue(SEXES.length - 1);
        wheel.setDisplayedValues(SEXES);
    }

    /** Whether the wheel runs round from the last entry to the first. */
    public void setIsLoop(boolean isLoop) {
        wheel.setWrapSelectorWheel(isLoop);
    }

    /** Opens the picker on this sex; anything else starts on 男. */
    public void show(String sex) {
        wheel.setValue(SEXES[1].equals(sex) ? 1 : 0);
        dialog.show();
    }

    public interface ResultHandler {
        void handle(String sex);
    }
}
