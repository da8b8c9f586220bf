/*
 * Keeps one shared SQLiteDatabase in static fields, opened through a helper that builds the three
 * tables on first creation. getDatabase must run before the transaction helpers, which skip their
 * work while the handle is unset or closed.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbManager {

    private static SQLiteOpenHelper openHelper;
    private static SQLiteDatabase db;

    /**
     * Reopens only when the cached handle is null or closed. If opening throws, the error is
     * logged and the old value is returned, which is null on a first call.
     */
    public static synchronized SQLiteDatabase getDatabase(Context context) {
        if (db == null || !db.isOpen()) {
            try {
                openHelper = new PlayTubeDbHelper(context);
                db = openHelper.getWritableDatabase();
                Log.i("open()", "BOB.JK------------>Create db");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("open()", "BOB.JK------------>" + e.getMessage());
            }
        }
        return db;
    }

    public static void beginTransaction() {
        if (db != null && db.isOpen()) {
            db.beginTransaction();
        }
    }

    public static void endTransaction() {
        if (db != null && db.isOpen()) {
            // Marking success first means endTransaction commits all work done since
            // beginTransaction.
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    static class PlayTubeDbHelper extends SQLiteOpenHelper {

        public PlayTubeDbHelper(Context context) {
            super(context, "PlayTubeDb", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            VideoDao.createTable(db);
            PlaylistLocalDao.createTable(db);
            PlaylistVideoDao.createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

    }

}
