/*
 * Checks the shared SensitivewordFilter instance: detection tells a text holding a listed word
 * from a harmless one, and replacement masks each character of a found word while the text around
 * it stays as it was.
 */
package com.talmero.booktime.comm.sensitive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SensitivewordFilterTest {

    @Test
    public void listedWordIsFoundAsRenameAndFormsAskIt() {
        SensitivewordFilter filter = SensitivewordFilter.getInstance();
        assertTrue(filter.isContaintSensitiveWord("周末一起去赌博吧", 1));
        assertFalse(filter.isContaintSensitiveWord("周末一起去读书吧", 1));
    }

    @Test
    public void chatMasksEachCharacterOfTheWordAndKeepsTheRest() {
        SensitivewordFilter filter = SensitivewordFilter.getInstance();
        assertEquals("别碰**，好好看书", filter.replaceSensitiveWord("别碰毒品，好好看书", 1, "*"));
        // The mask string is repeated once per matched character, so the two characters of 赌博 and
        // of 诈骗 each become two copies of ** and give four stars apiece.
        assertEquals("****和****", filter.replaceSensitiveWord("赌博和诈骗", 1, "**"));
    }
}
