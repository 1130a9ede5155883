package com.linecorp.pion.promotion.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.util.Log;

import com.linecorp.pion.promotion.exception.DBException;
import com.linecorp.pion.promotion.model.PromotionTrigger;

/**
 * Manage sqlite db
 */
public class DBManager {

    private static final String TAG = "PION_DBManager";

    private PromotionDBOpenHelper mOpenHelper;

    /**
     * volatile lets the unlocked first check in createInstance see only a fully constructed
     * DBManager. Without it, another thread could read a partly built object.
     */
    private static volatile DBManager instance = null;

    private DBManager(Context context) {
        mOpenHelper = new PromotionDBOpenHelper(context);
    }

    /**
     * Creates an instance.
     *
     * @param context A Context
     * @return the DBManager
     */
    public static DBManager createInstance(Context context) {
        // Only the first call builds the open helper. Later calls return the existing instance and
        // ignore their context.
        if (instance == null) {
            synchronized (DBManager.class) {
                if (instance == null) {
                    instance = new DBManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Gets instance.
     *
     * @return a DBManager
     */
    public static DBManager getInstance() {
        // Returns null until createInstance has run once.
        return instance;
    }

    /**
     * Inserts webview promotion.
     *
     * @param promotionTrigger the promotion trigger
     * @throws DBException the db exception
     */
    public void insertWebView(@NonNull PromotionTrigger promotionTrigger) throws DBException {
        Log.i(TAG, String.format("insertWebView: promotionTrigger:%s", promotionTrigger));

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // insert returns -1 on failure. This includes a second row with the same (promotionId,
        // triggerId) primary key, so a duplicate surfaces as DBException rather than replacing the
        // row.
        if (db.insert("webview", null, promotionTrigger.toContentValuesWithPk()) == -1L) {
            throw new DBException(String.format("an error occured while inserting.(promotionTrigger:%s)", promotionTrigger));
        }
    }

    /**
     * Checks whether cached promotion view exists
     *
     * @param triggerId   the trigger id
     * @param promotionId the promotion id
     * @return if the promotion trigger exists return true, false otherwise
     */
    public boolean hasWebView(@NonNull String triggerId, @NonNull String promotionId) {
        // True only when a row exists for exactly this pair; it runs and logs a full select.
        return selectWebView(triggerId, promotionId) != null;
    }

    /**
     * Updates webview promotion.
     *
     * @param promotionTrigger the promotion trigger
     * @throws DBException the db exception
     */
    public void updateWebView(@NonNull PromotionTrigger promotionTrigger) throws DBException {
        Log.i(TAG, String.format("updateWebView: promotionTrigger:%s", promotionTrigger));

        String whereClause = "triggerId = ? AND promotionId = ?";
        String[] whereArgs = {promotionTrigger.getTriggerId(), promotionTrigger.getPromotionId()};
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int result = db.update("webview", promotionTrigger.toContentValues(), whereClause, whereArgs);
        // Zero rows means no row has this trigger/promotion pair. update never inserts, so
        // insertWebView must have run first.
        if(result == 0) {
            throw new DBException(String.format("webview is not updated.(promotionTrigger:%s)", promotionTrigger));
        }
    }

    /**
     * Gets webview promotion.
     *
     * @param triggerId   the trigger id
     * @param promotionId the promotion id
     * @return the webview promotion
     */
    public PromotionTrigger selectWebView(@NonNull String triggerId, @NonNull String promotionId) {
        Log.i(TAG, String.format("selectWebView: triggerId:%s, promotionId:%s", triggerId, promotionId));

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        String selection = "triggerId = ? AND promotionId = ?";
        String[] selectionArgs = {triggerId, promotionId};
        // The primary key on (promotionId, triggerId) allows at most one match, so only the first
        // row is read. No match returns null.
        Cursor c = db.query("webview", null, selection, selectionArgs, null, null, null);
        PromotionTrigger promotionTrigger = null;
        if (c.moveToFirst()) {
            ContentValues contentValues = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(c, contentValues);
            promotionTrigger = new PromotionTrigger(contentValues);
        }
        c.close();
        Log.i(TAG, String.format("selectWebView: promotionTrigger:%s", promotionTrigger));
        return promotionTrigger;
    }

    /**
     * Updates hide.
     *
     * @param triggerId   the trigger id
     * @param promotionId the promotion id
     * @param hide        the hide
     * @throws DBException the db exception
     */
    public void updateWebViewHide(@NonNull String triggerId, @NonNull String promotionId, boolean hide)
            throws DBException {
        Log.i(TAG, String.format("updateWebViewHide: triggerId:%s, promotionId:%s, hide:%b", triggerId, promotionId, hide));

        String whereClause = "triggerId = ? AND promotionId = ?";
        String[] whereArgs = {triggerId, promotionId};
        ContentValues contentValues = new ContentValues();
        contentValues.put("hide", hide ? 1 : 0);   //the hide column is stored as an integer

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int result = db.update("webview", contentValues, whereClause, whereArgs);
        // Zero rows means the pair does not exist; the hide flag is not created on the fly.
        if(result == 0) {
            throw new DBException(String.format("webview is not updated.(triggerId:%s, promotionId:%s, hide:%b)",
                    triggerId, promotionId, hide));
        }
    }

    /**
     * Truncate webview tables.
     *
     * @throws DBException the db exception
     */
    public void truncateWebViewTables() throws DBException {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        try {
            // endTransaction in the finally block rolls both deletes back unless
            // setTransactionSuccessful was reached.
            db.beginTransaction();

            db.delete("webview", null, null);
            String truncateWebViewTable = "DELETE FROM webview";
            db.execSQL(truncateWebViewTable);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Only the message is kept; the original exception and its stack trace are not
            // attached.
            throw new DBException("truncateWebViewTables error: " + e.getMessage());
        } finally {
            db.endTransaction();
        }
    }
}
