/*
 * Keeps one SQLite row per download, keyed by the download id, holding sizes, url, folder, file
 * name and status. Writes replace the whole row, reads rebuild a DownloadEntity, and each access
 * method is synchronized on the instance.
 */
package app.download.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Record store of downloads (SQLite), keyed by downloadId: update writes or replaces a record.
 */
public class DownloadDao extends SQLiteOpenHelper {
    private static final String TABLE = "download";

    public DownloadDao(Context context) {
        super(context, "download.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // download_id is the primary key, which the replace-on-conflict in update depends on.
        db.execSQL("CREATE TABLE " + TABLE + " (download_id TEXT PRIMARY KEY, total_size INTEGER, completed_size INTEGER,"
                + " url TEXT, save_dir TEXT, file_name TEXT, status INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void update(DownloadEntity entity) {
        ContentValues v = new ContentValues();
        v.put("download_id", entity.getDownloadId());
        v.put("total_size", entity.getTotalSize());
        v.put("completed_size", entity.getCompletedSize());
        v.put("url", entity.getUrl());
        v.put("save_dir", entity.getSaveDirPath());
        v.put("file_name", entity.getFileName());
        v.put("status", entity.getDownloadStatus());
        // CONFLICT_REPLACE drops any row with the same download_id before inserting, so saving
        // progress again and again keeps a single row per download.
        getWritableDatabase().insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized DownloadEntity findByDownloadId(String downloadId) {
        // try-with-resources closes the cursor on every path, the null return included.
        try (Cursor c = getReadableDatabase().query(TABLE, null, "download_id = ?", new String[]{downloadId}, null, null, null)) {
            if (!c.moveToFirst()) return null;
            // Columns are looked up by name, but the constructor arguments must stay in this
            // order: id, total, completed, url, folder, file name, status.
            return new DownloadEntity(c.getString(c.getColumnIndexOrThrow("download_id")),
                    c.getLong(c.getColumnIndexOrThrow("total_size")),
                    c.getLong(c.getColumnIndexOrThrow("completed_size")),
                    c.getString(c.getColumnIndexOrThrow("url")),
                    c.getString(c.getColumnIndexOrThrow("save_dir")),
                    c.getString(c.getColumnIndexOrThrow("file_name")),
                    c.getInt(c.getColumnIndexOrThrow("status")));
        }
    }

    public synchronized void delete(DownloadEntity entity) {
        // Removes only the row for this id; no file is deleted here.
        getWritableDatabase().delete(TABLE, "download_id = ?", new String[]{entity.getDownloadId()});
    }
}
