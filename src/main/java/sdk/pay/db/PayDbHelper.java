/*
 * Opens the statistics database at schema version 1. When the database is first created, it builds
 * the timing table and its index through TimeStatisticsDao.
 */
package sdk.pay.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PayDbHelper extends SQLiteOpenHelper {

    public PayDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Passes false, so a plain CREATE runs; createTable catches and logs any failure.
        TimeStatisticsDao.createTable(db, false);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

}
