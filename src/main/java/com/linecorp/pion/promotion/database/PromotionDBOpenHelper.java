package com.linecorp.pion.promotion.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * This is {@link SQLiteOpenHelper} subclass implemented to create database which will be used in SDK.
 */
public class PromotionDBOpenHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "promotion_data.db";
    /**
     * onUpgrade is empty, so raising this version leaves an existing table unchanged.
     */
    private static final int DB_VERSION = 1;

    public PromotionDBOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Creates DB tables
     * @param db the database
     */
    void createTables(SQLiteDatabase db) {
        // The composite primary key allows one row per promotionId and triggerId pair. hide
        // defaults to 0 when an insert omits it.
        String sql =
                "CREATE TABLE webview(promotionId text, triggerId text, lastAccessTimestamp text, allowCache boolean, hide integer default 0, channel text, frame text, type text,  PRIMARY KEY ( promotionId, triggerId) )";
        db.execSQL(sql);
    }
}
