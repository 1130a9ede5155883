/*
 * Opens an SQLite database through SQLiteOpenHelper, creates the banner image table on first use,
 * and writes image bytes into it. Each insert opens the writable database and closes it afterward
 * in a finally block, so the connection is released whether or not the insert succeeds. The table
 * has no version migration steps.
 */
package jp.quatenex.common.android.notice.notification.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The notice database: here the downloaded banner images, one per URL and notice id.
 */
public class NotificationPrefDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "notice_notification_pref.db";

    private static final int DB_VERSION = 1;

    private static final String TABLE_BANNER_IMG = "banner_img";

    public NotificationPrefDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The key is the pair, so one URL can hold a separate image for each notice id, and one
        // notice id can hold images for several URLs.
        db.execSQL("CREATE TABLE " + TABLE_BANNER_IMG
                + "(url text, noti_id integer, img blob, PRIMARY KEY (url, noti_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores the image bytes under url and notiId, replacing an image stored there before.
     */
    public void insertBannerImg(String url, long notiId, byte[] img) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("noti_id", notiId);
        values.put("img", img);
        SQLiteDatabase db = getWritableDatabase();
        try {
            // With CONFLICT_REPLACE, a row with the same url and noti_id is deleted and the new
            // one inserted, so a second store overwrites instead of failing.
            db.insertWithOnConflict(TABLE_BANNER_IMG, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            db.close();
        }
    }
}
