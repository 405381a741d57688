/*
 * Walks user 10001 through the profile screens and checks each edit where it lands: the avatar,
 * sex and birthday in GlobalValue, and the name in the visible text of both the profile and the me
 * page. Changes that finish later are awaited with host.until on the Callables built by global and
 * toast. The word filter's toast is read at once.
 */
package com.talmero.booktime.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.talmero.booktime.AppHost;
import com.talmero.booktime.MainActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.Screen;
import com.talmero.booktime.components.value.GlobalValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * The profile: a picked picture becomes the avatar, sex and birthday go through their pickers,
 * and a new name is refused by the word filter and by the server before one is taken.
 */
@RunWith(RobolectricTestRunner.class)
public class MyInfoJobTest {

    @Test
    public void editProfile() {
        final AppHost host = AppHost.launchAs(10001, "sb876e3");
        host.until(MainActivity.class, 20000);
        Screen.tap(host, R.id.img_head);
        final MainMeActivity me = host.until(MainMeActivity.class, 5000);
        Screen.tap(host, "林晓舟");
        host.until(MyInfoActivity.class, 5000);

        Screen.tap(host, R.id.user_head_big2_left_img);
        host.until("the new avatar", 10000, global("user_icon", "http://api.example/upload/1.jpg"));

        Screen.tap(host, "性别");
        // Index 1 of the sex wheel is stored as "2" and shown as the female label checked below.
        pick(host, 1);
        host.until("the sex", 5000, global("user_sex", "2"));
        Screen.tap(host, "生日");
        // The wheels are year, month and day, and the date is stored zero-padded as 1995-08-20.
        pick(host, 1995, 8, 20);
        host.until("the birthday", 5000, global("user_birth", "1995-08-20"));
        assertTrue(Screen.texts(host.top()).contains("女"));

        Screen.tap(host, R.id.user_head_big2_right_img);
        EditText name = host.until(RenameActivity.class, 5000).findViewById(R.id.rename_edit);
        name.setText("赌博大王");
        Screen.touch(host, R.id.title_bar_btn_save);
        assertEquals("含有非法字符", Screen.toast());
        name.setText("苏落");
        Screen.touch(host, R.id.title_bar_btn_save);
        // This name passes the local filter, so the refusal comes from the server and must be
        // awaited.
        host.until("the server's refusal", 5000, toast("该昵称已被使用"));
        name.setText("晓舟");
        Screen.touch(host, R.id.title_bar_btn_save);
        host.until(MyInfoActivity.class, 5000);
        assertTrue(Screen.texts(host.top()).contains("晓舟"));
        host.back();
        assertTrue(Screen.texts(me).contains("晓舟"));
    }

    /** Turns the wheels of the picker dialog in front to these values and confirms. */
    private static void pick(AppHost host, int... values) {
        // Uses the newest dialog, so pick must follow straight after the tap that opens the
        // picker.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup wheels = dialog.findViewById(R.id.wheel_picker_wheels);
        // Wheel i gets values[i], and any wheels past the last value keep their own.
        for (int i = 0; i < values.length; i++) {
            ((NumberPicker) wheels.getChildAt(i)).setValue(values[i]);
        }
        Screen.tap(host, dialog.getWindow().getDecorView(), "确定");
    }

    private static Callable<Boolean> global(final String key, final String value) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // equals is called on the non-null value, so an absent key gives false instead of
                // throwing.
                return value.equals(GlobalValue.getValue(key));
            }
        };
    }

    private static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The same order keeps a null toast from throwing.
                return text.equals(Screen.toast());
            }
        };
    }
}
