package com.talmero.booktime.comm.localfile;

import android.content.Context;

import com.talmero.booktime.base.BaseApplication;
import com.talmero.booktime.comm.http.HttpConnectionUtil;

import java.io.File;
import java.io.FileInputStream;

/**
 * The app's folders: the cache folder (downloaded resources, games, pictures), which the user may
 * clear, and the local storage folder holding the app's JSON files (sign-in, templates, history).
 */
public class FileCache {

    private final File cacheDir;
    private final File storageDir;

    public FileCache() {
        Context context = BaseApplication.getInstance();
        cacheDir = context.getCacheDir();
        storageDir = new File(context.getFilesDir(), "localfile");
        storageDir.mkdirs();
    }

    public File getCacheDir() {
        return cacheDir;
    }

    /** The local storage file of that name; it may not exist yet. */
    public File getLocalStorageFile(String name) {
        return new File(storageDir, name);
    }

    /** The file's text, trimmed, or null when it cannot be read. */
    public static String readJsonFile(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            return HttpConnectionUtil.readStream(new FileInputStream(file)).trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Empties the cache folder; with includeLocalStorage the local storage files go too.
     */
    public void clear(boolean includeLocalStorage) {
        deleteChildren(cacheDir);
        if (includeLocalStorage) {
            deleteChildren(storageDir);
        }
    }

    private static void deleteChildren(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteChildren(file);
            }
            file.delete();
        }
    }
}
