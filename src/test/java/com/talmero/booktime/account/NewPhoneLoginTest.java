/*
 * Follows a guest from the "me" page through login with a number no account has: tapping the
 * guest's own name opens LoginActivity, the agreement link is checked on the way, and a correct
 * SMS code leads to Login2Activity instead of straight home. There a name and the second sex
 * option are entered, and finishing must land back on MainMeActivity. The instance kept from
 * before login must show the new name, and global values must hold the phone and sex "2".
 */
package com.talmero.booktime.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.talmero.booktime.AppHost;
import com.talmero.booktime.MainActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.Screen;
import com.talmero.booktime.comm.localfile.LocalFileUtil;
import com.talmero.booktime.components.value.GlobalValue;
import com.talmero.booktime.me.MainMeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * A new number: from the "me" page a guest reads the agreement, signs in with a number no
 * account has, names the account in Login2Activity and comes back to a "me" page showing it.
 */
@RunWith(RobolectricTestRunner.class)
public class NewPhoneLoginTest {

    @Test
    public void newNumberBindsTheGuestAccountAndNamesIt() {
        final AppHost host = AppHost.launch();
        host.until(MainActivity.class, 20000);
        host.until("the guest login", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LocalFileUtil.INSTANCE.getUserInfo() != null;
            }
        });
        // The guest's generated name is the text shown on the "me" page, and tapping it is the way
        // into login.
        String guest = GlobalValue.getValue("user_name");
        Screen.tap(host, R.id.img_head);
        final MainMeActivity me = host.until(MainMeActivity.class, 5000);
        Screen.tap(host, guest);
        LoginActivity login = host.until(LoginActivity.class, 5000);

        Screen.tap(host, "《用户协议》");
        // One heading from the agreement is checked to show the document text loaded, not just the
        // screen.
        assertNotNull(Screen.withText(host.until(RegisterProtocolActivity.class, 5000).getWindow().getDecorView(),
                "四、虚拟货币与付费内容"));
        host.back();

        String phone = "13912345678";
        ((EditText) login.findViewById(R.id.login_phoneNumber)).setText(phone);
        Screen.tap(host, "获取验证码");
        // A fixed half-second run, with no toast awaited, lets the code request finish before the
        // code is read from the stub.
        host.run(500);
        ((EditText) login.findViewById(R.id.login_check_number)).setText(StubServer.smsCode(phone));
        Screen.tap(host, R.id.login_loginButton);
        Login2Activity profile = host.until(Login2Activity.class, 10000);
        ((EditText) profile.findViewById(R.id.login2_phoneNumber)).setText("雨夜读者");
        // The second sex option is what the later check of user_sex equal to "2" depends on.
        Screen.tap(host, R.id.login2_sex2);
        Screen.tap(host, "完成");

        host.until(MainMeActivity.class, 10000);
        // Polls the instance captured before login, so the new name must appear in that existing
        // screen.
        host.until("the new name on the me page", 5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Screen.withText(me.getWindow().getDecorView(), "雨夜读者") != null;
            }
        });
        assertTrue(LoginContext.INSTANCE.isLoginState());
        assertEquals(phone, GlobalValue.getValue("user_phone"));
        assertEquals("2", GlobalValue.getValue("user_sex"));
    }
}
