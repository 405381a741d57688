/*
 * Resolves a picked picture's Uri to a file path by its kind: a document Uri from the external
 * storage, downloads or media provider, a plain content Uri, or a file Uri. Every provider lookup
 * goes through getDataColumn, which reads the DATA column of the first matching row. mCropFile is
 * one fixed file under external storage that callers share as the crop output.
 */
package com.talmero.booktime.comm;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

/**
 * The file path behind a picked picture's Uri (document, media or file Uri), and the file a
 * cropped avatar is written to.
 */
public class GetPathFromUri4kitkatAndNougat {

    /** Where the crop screen writes the cropped avatar. */
    public static File mCropFile = new File(Environment.getExternalStorageDirectory(), "booktime_crop.jpg");

    /** The path of the file behind uri, or null when it has none. */
    public static String getPath(Context context, Uri uri) {
        // Document ids are split on ':'. Depending on the authority, the part after the ':' is a
        // path or a row id.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String[] split = docId.split(":");
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // The part after ':' is taken as a path under the primary external storage
                // directory, so an id x:DCIM/a.jpg gives the storage directory plus /DCIM/a.jpg.
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                try {
                    // Download ids are numeric row ids appended to the public downloads Uri. An id
                    // that does not parse as a long gives null instead of throwing.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.parseLong(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // The type before ':' picks the video or audio table, and any other type falls
                // back to images. The part after ':' is then matched against _id.
                Uri contentUri = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
            return null;
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * Returns null when the query gives no cursor, no rows or throws. The finally block closes the
     * cursor on every path.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
