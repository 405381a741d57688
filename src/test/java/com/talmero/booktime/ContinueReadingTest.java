package com.talmero.booktime;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.talmero.booktime.bookdetail.readbook.ReadBookV2Activity;
import com.talmero.booktime.comm.MyConfig;
import com.talmero.booktime.comm.methods.SQLUtil;
import com.talmero.booktime.entity.vo.BookV3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start for a user who signed in before and left the app while reading: the stored account
 * signs in, its friends are fetched into the device's store, and the book opens again.
 */
@RunWith(RobolectricTestRunner.class)
public class ContinueReadingTest {

    @Test
    public void theLastBookOpensAgain() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("10001", Context.MODE_PRIVATE).edit()
                .putString(MyConfig.SHARED_READ_CONTINUE, "{\"id\":1001,\"bid\":\"bt1001\",\"bookName\":\"雾港灯塔\","
                        + "\"authorName\":\"林栖\",\"rooms\":[{\"id\":1,\"name\":\"雾港灯塔书友会\"}]}").commit();
        AppHost host = AppHost.launchAs(10001, "sb876e3");
        ReadBookV2Activity reader = host.until(ReadBookV2Activity.class, 20000);
        assertEquals(1001, ((BookV3) reader.getIntent().getSerializableExtra("bookv3")).getId());
        assertEquals(1, reader.getIntent().getIntExtra("chatRoomId", 0));
        assertEquals("苏落", SQLUtil.getFriendById(10002).getUserName());
    }
}
