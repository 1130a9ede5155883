/*
 * Two media helpers. One checks that an activity holds READ_EXTERNAL_STORAGE. The other looks up a
 * file path in the MediaStore image or video table and turns the matching row id into a content
 * Uri, or returns null.
 */
package com.linecorp.pion.share.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import java.io.File;

public class DeviceUtil {

    public static boolean checkAccessPermission(Activity context) {
        // A null activity counts as no permission instead of throwing.
        if (context == null) return false;

        if (ContextCompat.checkSelfPermission(context.getApplicationContext(),
                android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        return true;
    }

    public static    @Nullable Uri searchFilePathFromContentResolver(Activity context, String filePath, String type) {
        Uri resultUri = null;
        Cursor cursor = null;
        Uri contentUri = null;
        String where = null;
        // The type is matched by substring, so "image/jpeg" picks the image table and "video/mp4"
        // the video table. Anything else, such as "audio/mpeg", returns null without a query. A
        // null type throws here, outside the try.
        if (type.contains("image")) {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            where = MediaStore.Images.Media.DATA;
        } else if (type.contains("video")) {
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            where = MediaStore.Video.Media.DATA;
        } else {
            return resultUri;
        }

        try {
            String[] projection = null;

            String selectClause = "";
            String [] selectArgs = null;


            selectClause =    where + " = ?";
            // The path goes through Uri.fromFile and back to a path string, which is then compared
            // against the DATA column.
            selectArgs = new String [] { Uri.fromFile(new File(filePath)).getPath() };

            // Only the row id column is fetched. The images _ID constant also serves the video
            // table, since both tables name the column _ID.
            projection = new String [] { MediaStore.Images.ImageColumns._ID };

            cursor = context.getContentResolver().query(
                    contentUri,
                    projection,
                    selectClause,
                    selectArgs,
                    null
            );

            // Only the first matching row is used. For example, id 42 in the image table yields
            // the external images content Uri with "/42" appended.
            if (cursor != null && cursor.moveToFirst()) {
                int idColIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                int id = cursor.getInt(idColIndex);
                resultUri = Uri.withAppendedPath(contentUri, Integer.toString(id));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return resultUri;
    }
}
