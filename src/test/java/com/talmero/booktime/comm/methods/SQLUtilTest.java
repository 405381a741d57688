/*
 * Writes a friend and a book chapter through SQLUtil on a Robolectric application and reads each
 * back by its key, checking that the fields written, and a field left unset, come back as
 * expected.
 */
package com.talmero.booktime.comm.methods;

import static org.junit.Assert.assertEquals;

import com.talmero.booktime.entity.po.Friend;
import com.talmero.booktime.entity.po.ReadBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SQLUtilTest {

    @Test
    public void friendAndChapterWrittenComeBackThroughTheReflectionMapping() throws Exception {
        // init gets the Robolectric application before the first SQLUtil read or write, the order
        // the rest of this test relies on.
        SQLUtil.init(RuntimeEnvironment.getApplication());

        Friend friend = new Friend();
        friend.setUserId(42);
        friend.setUserName("林晚");
        friend.setUserImg("img_photo_default");
        friend.setLv(3);
        SQLUtil.addNewFriend(friend);

        Friend storedFriend = SQLUtil.getFriendById(42);
        assertEquals(Integer.valueOf(42), storedFriend.getUserId());
        assertEquals("林晚", storedFriend.getUserName());
        assertEquals(Integer.valueOf(3), storedFriend.getLv());
        // needsInfo was never set on the friend, yet the stored friend is expected to yield 0 for
        // it rather than null.
        assertEquals(Integer.valueOf(0), storedFriend.getNeedsInfo());

        ReadBook chapter = new ReadBook();
        chapter.setBid("b1024");
        chapter.setExt1("c7");
        chapter.setContent("第七章 正文");
        SQLUtil.insertOrUpdateBookChapter(chapter);

        // The chapter is looked up by book id and chapter id together, here b1024 and c7, the same
        // pair set as bid and ext1 above.
        ReadBook storedChapter = SQLUtil.getReadBookContent("b1024", "c7");
        assertEquals("第七章 正文", storedChapter.getContent());
        assertEquals("c7", storedChapter.getExt1());
    }
}
