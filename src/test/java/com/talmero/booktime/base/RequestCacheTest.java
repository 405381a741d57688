/*
 * Exercises both RequestCache stores with real writes and reads, closing and reopening the socket
 * cache to show that entries outlive one instance. A socket answer is found by its command and
 * parameters: the uid and sid present on write do not stop a later read by a map without them, and
 * key order does not matter. The catalogue cache is keyed by book id alone, and a second write for
 * the same id replaces the first.
 */
package com.talmero.booktime.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RequestCacheTest {

    @Test
    public void offlineReadGetsTheAnswerWrittenForTheSameCommandAndParameters() {
        // As sent: the socket has added uid and sid to the map by the time the answer is written.
        Map<String, Object> sent = new HashMap<>();
        sent.put("page", 2);
        sent.put("type", "hot");
        sent.put("uid", 7);
        sent.put("sid", "s-7");
        RequestCache cache = RequestCache.getSocketCache();
        cache.writeCache("getBookStore", sent, "{\"books\":[1,2]}");
        // Closed and reopened so the read below cannot come from the writing instance.
        cache.close();

        Map<String, Object> asked = new HashMap<>();
        asked.put("type", "hot");
        asked.put("page", 2);
        cache = RequestCache.getSocketCache();
        assertEquals("{\"books\":[1,2]}", cache.readCache("getBookStore", asked));
        asked.put("page", 3);
        // Only the page differs from the write, yet the lookup misses; the same parameters under
        // another command miss too.
        assertNull(cache.readCache("getBookStore", asked));
        asked.put("page", 2);
        assertNull(cache.readCache("getHomePage", asked));
        cache.close();
    }

    @Test
    public void catalogueIsKeptByBookId() {
        RequestCache cache = RequestCache.getBookCatalogCache();
        cache.writeCache("42", "{\"result\":\"ok\"}");
        cache.writeCache("42", "{\"result\":\"ok\",\"data\":[]}");
        assertEquals("{\"result\":\"ok\",\"data\":[]}", cache.readCache("42"));
        assertNull(cache.readCache("43"));
        cache.close();
    }
}
