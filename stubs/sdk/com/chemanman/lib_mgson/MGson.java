// Stand-in for lib_mgson's MGson: hands out the Gson the app parses its server answers with.
package com.chemanman.lib_mgson;

import com.google.gson.Gson;

public class MGson {

    public static Gson newGson() {
        return new Gson();
    }
}
