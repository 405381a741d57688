/*
 * Writes one messagessort row through SQLiteDao, with column names and values given as two
 * parallel lists, then queries it back by whoId as MessageSort objects named by their class.
 */
package com.talmero.booktime.comm.sqlite;

import static org.junit.Assert.assertEquals;

import com.talmero.booktime.entity.po.MessageSort;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SQLiteDaoTest {

    @Test
    public void rowWrittenComesBackThroughTheReflectionMapping() throws Exception {
        SQLiteDao dao = SQLiteDao.getInstance(RuntimeEnvironment.getApplication());
        dao.insertData("messagessort", Arrays.asList("whoId", "whoName", "newIndex"), Arrays.<Object>asList(7, "林晚", 3));

        // The selection whoId=? takes its one argument from the array, so only the row written
        // with whoId 7 is expected back.
        List<?> rows = dao.queryData(MessageSort.class.getName(), false, "messagessort", null, "whoId=?",
                new String[]{"7"}, null, null, null, null);

        MessageSort row = (MessageSort) rows.get(0);
        assertEquals("林晚", row.getWhoName());
        assertEquals(Integer.valueOf(3), row.getNewIndex());
        // readIndex was not among the three inserted columns, and the mapped object is expected to
        // carry 0 for it.
        assertEquals(Integer.valueOf(0), row.getReadIndex());
    }
}
