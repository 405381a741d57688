/*
 * Drives SMS sign-in from the bookshelf gate: once the guest account exists, the bookshelf tap
 * opens LoginActivity, a code is requested and read back from StubServer. A wrong code goes first
 * and must leave LoginActivity on top and LoginContext signed out; the right code must return to
 * MainActivity signed in, after which the friend store, the "me" page and the bookshelf reflect
 * the account. The toast helper turns a toast text into a condition for host.until.
 */
package com.talmero.booktime.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.talmero.booktime.AppHost;
import com.talmero.booktime.MainActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.Screen;
import com.talmero.booktime.comm.localfile.LocalFileUtil;
import com.talmero.booktime.comm.methods.SQLUtil;
import com.talmero.booktime.me.MainMeActivity;
import com.talmero.booktime.me.MyCollectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * A guest meets the login gate at the bookshelf and signs in with an SMS code; a wrong code is
 * refused first.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @Test
    public void guestSignsInByPhoneAtTheBookshelfGate() throws Exception {
        final AppHost host = AppHost.launch();
        host.until(MainActivity.class, 20000);
        // Waits until the guest sign-in has stored its user info, so the bookshelf tap below
        // happens as a guest.
        host.until("the guest login", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LocalFileUtil.INSTANCE.getUserInfo() != null;
            }
        });
        Screen.tap(host, R.id.layout_shujia);
        LoginActivity login = host.until(LoginActivity.class, 5000);
        String phone = "13800000001";
        ((EditText) login.findViewById(R.id.login_phoneNumber)).setText(phone);
        Screen.tap(host, "获取验证码");
        host.until("the code sent", 5000, toast("验证码已发送"));
        // The code is fetched from the stub server by phone number only after the send toast
        // confirms it went out.
        String code = StubServer.smsCode(phone);

        ((EditText) login.findViewById(R.id.login_check_number)).setText(code.equals("123456") ? "654321" : "123456");
        Screen.tap(host, R.id.login_loginButton);
        host.until("the refusal", 5000, toast("请正确填写验证码"));
        assertTrue(host.top() instanceof LoginActivity);
        assertFalse(LoginContext.INSTANCE.isLoginState());

        ((EditText) login.findViewById(R.id.login_check_number)).setText(code);
        Screen.tap(host, R.id.login_loginButton);
        host.until(MainActivity.class, 10000);
        assertTrue(LoginContext.INSTANCE.isLoginState());
        // After sign-in the local friend store must hold friend 10002 under the name the server
        // gives.
        assertEquals("苏落", SQLUtil.getFriendById(10002).getUserName());

        Screen.tap(host, R.id.img_head);
        host.until(MainMeActivity.class, 5000);
        assertNotNull(Screen.withText(host.top().getWindow().getDecorView(), "林晓舟"));
        host.back();
        // The same bookshelf tap that gated the guest now opens the collection.
        Screen.tap(host, R.id.layout_shujia);
        host.until(MyCollectionActivity.class, 5000);
    }

    /**
     * Returns a condition that is true once the latest toast reads exactly text; calling equals on
     * the fixed text keeps a null toast from throwing.
     */
    private static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(Screen.toast());
            }
        };
    }
}
