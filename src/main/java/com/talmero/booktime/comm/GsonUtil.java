/*
 * Parses JSON array text one element at a time with a single Gson instance and returns a list of
 * cls in array order. Text that is not a JSON array makes getAsJsonArray throw.
 */
package com.talmero.booktime.comm;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson helpers.
 */
public class GsonUtil {

    /** Parses a JSON array into a list of cls. */
    public static <T> List<T> jsonToArrayList(String json, Class<T> cls) {
        Gson gson = new Gson();
        List<T> list = new ArrayList<>();
        for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
            list.add(gson.fromJson(element, cls));
        }
        return list;
    }
}
