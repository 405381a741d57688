package com.talmero.booktime.views.datepicker;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Bottom picker with year, month, day, hour and minute wheels, limited to the range given as
 * "yyyy-MM-dd HH:mm" strings. 确定 hands the chosen moment to the ResultHandler in the same form.
 */
public class CustomDatePicker {

    private static final String FORMAT = "yyyy-MM-dd HH:mm";

    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    private final WheelDialog dialog;
    /** Year, month (1-12), day, hour, minute. */
    private final NumberPicker[] wheels = new NumberPicker[5];
    private final int[] fields = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE};
    private boolean loop = true;

    public CustomDatePicker(Context context, final ResultHandler handler, String startDate, String endDate)
            throws ParseException {
        start.setTime(new SimpleDateFormat(FORMAT, Locale.CHINA).parse(startDate));
        end.setTime(new SimpleDateFormat(FORMAT, Locale.CHINA).parse(endDate));
        dialog = new WheelDialog(context, new Runnable() {
            @Override
            public void run() {
                handler.handle(new SimpleDateFormat(FORMAT, Locale.CHINA).format(selected().getTime()));
            }
        });
        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                setWheels(selected());
            }
        };
        for (int i = 0; i < wheels.length; i++) {
            wheels[i] = dialog.addWheel();
            wheels[i].setOnValueChangedListener(onChange);
        }
    }

    /** Whether the hour and minute wheels are shown; without them the time is 00:00. */
    public void showSpecificTime(boolean show) {
        wheels[3].setVisibility(show ? View.VISIBLE : View.GONE);
        wheels[4].setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Whether the wheels run round from their last value to the first. */
    public void setIsLoop(boolean isLoop) {
        loop = isLoop;
        for (NumberPicker wheel : wheels) {
            wheel.setWrapSelectorWheel(isLoop);
        }
    }

    /**
     * Opens the picker on this moment, "yyyy-MM-dd HH:mm" or "yyyy-MM-dd"; one outside the range
     * starts at its nearer end, one that cannot be read at the end.
     */
    public void show(String time) {
        Calendar c = (Calendar) end.clone();
        try {
            String pattern = time.length() > 10 ? FORMAT : "yyyy-MM-dd";
            c.setTime(new SimpleDateFormat(pattern, Locale.CHINA).parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        setWheels(c);
        dialog.show();
    }

    /** The moment the wheels show, with a day past the month's end taken as its last day. */
    private Calendar selected() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(wheels[0].getValue(), wheels[1].getValue() - 1, 1);
        c.set(Calendar.DAY_OF_MONTH, Math.min(wheels[2].getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        if (wheels[3].getVisibility() == View.VISIBLE) {
            c.set(Calendar.HOUR_OF_DAY, wheels[3].getValue());
            c.set(Calendar.MINUTE, wheels[4].getValue());
        }
        return c;
    }

    /**
     * Shows c, moved into the range, and gives each wheel the values the range allows below the
     * wheels left of it: e.g. in the start year the months begin at the start month.
     */
    private void setWheels(Calendar c) {
        if (c.before(start)) {
            c = (Calendar) start.clone();
        } else if (c.after(end)) {
            c = (Calendar) end.clone();
        }
        boolean atStart = true;
        boolean atEnd = true;
        for (int i = 0; i < wheels.length; i++) {
            int value = value(c, i);
            int min = atStart ? value(start, i) : (i == 2 ? 1 : 0);
            int max = atEnd ? value(end, i) : c.getActualMaximum(fields[i]) + (i == 1 ? 1 : 0);
            if (i == 1 && !atStart) {
                min = 1;
            }
            NumberPicker wheel = wheels[i];
            wheel.setMinValue(0);
            wheel.setMaxValue(max);
            wheel.setMinValue(min);
            wheel.setValue(value);
            wheel.setWrapSelectorWheel(loop);
            atStart &= value == min;
            atEnd &= value == max;
        }
    }

    private int value(Calendar c, int wheel) {
        return c.get(fields[wheel]) + (wheel == 1 ? 1 : 0);
    }

    public interface ResultHandler {
        void handle(String time);
    }
}
