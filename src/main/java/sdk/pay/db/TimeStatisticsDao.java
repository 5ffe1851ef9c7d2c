/*
 * Static helpers for TBL_TIME_STATISTICS. Each row stores the time and info strings for the stages
 * of one payment flow, along with device and order details. A row is first written by
 * insertTimeStatistic. updateTimeStatistic later fills in its callback columns, matching the row
 * on SYSTEM_TIME. Every method catches its own errors and logs them instead of throwing, so a
 * caller sees a failure only as a missing change or a null list. createTable is package-private
 * and is run from PayDbHelper.onCreate.
 */
package sdk.pay.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import sdk.pay.model.TimeStatisticsModel;
import sdk.pay.utils.Logger;

public class TimeStatisticsDao {
    /**
     * 删除表中所有数据
     */
    public static void deleteAll(SQLiteDatabase db) {
        try {
            // Removes every row but keeps the table. SQLite does not reset its AUTOINCREMENT
            // counter here, so new _id values keep rising.
            db.execSQL("DELETE FROM TBL_TIME_STATISTICS");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError("DatabaseControl sql deleteTable sqlite error");
        }
    }

    /**
     * 查询所有数据
     */
    public static ArrayList<TimeStatisticsModel> queryAll(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // The result is an empty list when the table has no rows and null on any error, so
            // callers must handle both cases.
            ArrayList<TimeStatisticsModel> models = new ArrayList<TimeStatisticsModel>();
            // The column indexes below depend on the order in createTable: index 0 is _id, then 1
            // is PLATFORM through 21, which is USERCODE. Reordering or inserting columns there
            // shifts every read.
            cursor = db.rawQuery("select * from TBL_TIME_STATISTICS", null);
            while (cursor.moveToNext()) {
                TimeStatisticsModel model = new TimeStatisticsModel();
                model.setId(cursor.getInt(0));
                model.setPlatform(cursor.getString(1));
                model.setArea(cursor.getString(2));
                model.setDeviceType(cursor.getString(3));
                model.setOperator(cursor.getString(4));
                model.setServiceTime(cursor.getString(5));
                model.setServiceInfo(cursor.getString(6));
                model.setTokenTime(cursor.getString(7));
                model.setTokenInfo(cursor.getString(8));
                model.setPaylistTime(cursor.getString(9));
                model.setPaylistInfo(cursor.getString(10));
                model.setPayUrlTime(cursor.getString(11));
                model.setPayUrlInfo(cursor.getString(12));
                model.setPayTime(cursor.getString(13));
                model.setPayInfo(cursor.getString(14));
                model.setCallbackTime(cursor.getString(15));
                model.setCallbackInfo(cursor.getString(16));
                model.setSystemTime(cursor.getString(17));
                model.setRemark(cursor.getString(18));
                model.setOrderNumber(cursor.getString(19));
                // Index 20 is the GET_TOKEN_URL column, which is stored as tokenUrl.
                model.setTokenUrl(cursor.getString(20));
                model.setUserCode(cursor.getString(21));
                models.add(model);
            }
            return models;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError("DatabaseControl sql select all sqlite data error");
            return null;
        } finally {
            // The cursor is closed on both the success and error paths; it stays null if rawQuery
            // itself threw.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 根据时间的来修改数据
     */
    public static void updateTimeStatistic(SQLiteDatabase db, TimeStatisticsModel model) {
        try {
            // Only the two callback columns change. Every row whose SYSTEM_TIME equals the model's
            // is updated, so duplicate times update several rows, and no match changes nothing,
            // silently.
            db.execSQL("UPDATE TBL_TIME_STATISTICS SET CALLBACK_TIME = ?, CALLBACK_INFO = ? WHERE SYSTEM_TIME = ?",
                    new Object[]{model.getCallbackTime(), model.getCallbackInfo(), model.getSystemTime()});
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError("DatabaseControl sql updateData sqlite data error");
        }
    }

    /**
     * 插入数据
     */
    public static void insertTimeStatistic(SQLiteDatabase db, TimeStatisticsModel model) {
        try {
            // _id is left out so SQLite assigns it. db.insert reports a constraint or SQL failure
            // by returning -1 rather than throwing, so the catch below mainly sees errors such as
            // a null model.
            ContentValues contentValues = new ContentValues();
            // Each key must match a column name from createTable; for example, getTokenUrl feeds
            // the GET_TOKEN_URL column.
            contentValues.put("PLATFORM", model.getPlatform());
            contentValues.put("AREA", model.getArea());
            contentValues.put("DEVICE_TYPE", model.getDeviceType());
            contentValues.put("OPERATOR", model.getOperator());
            contentValues.put("SERVICE_TIME", model.getServiceTime());
            contentValues.put("SERVICE_INFO", model.getServiceInfo());
            contentValues.put("TOKEN_TIME", model.getTokenTime());
            contentValues.put("TOKEN_INFO", model.getTokenInfo());
            contentValues.put("PAYLIST_TIME", model.getPaylistTime());
            contentValues.put("PAYLIST_INFO", model.getPaylistInfo());
            contentValues.put("PAYURL_TIME", model.getPayUrlTime());
            contentValues.put("PAYURL_INFO", model.getPayUrlInfo());
            contentValues.put("PAY_TIME", model.getPayTime());
            contentValues.put("PAY_INFO", model.getPayInfo());
            contentValues.put("CALLBACK_TIME", model.getCallbackTime());
            contentValues.put("CALLBACK_INFO", model.getCallbackInfo());
            contentValues.put("SYSTEM_TIME", model.getSystemTime());
            contentValues.put("REMARK", model.getRemark());
            contentValues.put("ORDER_NUMBER", model.getOrderNumber());
            contentValues.put("GET_TOKEN_URL", model.getTokenUrl());
            contentValues.put("USERCODE", model.getUserCode());
            db.insert("TBL_TIME_STATISTICS", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError("DatabaseControl sql insert sqlite data error");
        }
    }

    /**
     * 创建表
     */
    static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With true, the clause is "IF NOT EXISTS " including a trailing space, giving "CREATE
        // TABLE IF NOT EXISTS 'TBL_TIME_STATISTICS' ...". With false, a plain CREATE runs, which
        // fails if the table already exists.
        String clause = (ifNotExists ? "IF NOT EXISTS " : "");
        try {
            StringBuilder sb = new StringBuilder();
            // _id comes first, followed by 21 TEXT columns in the order queryAll reads them by
            // index.
            sb.append("CREATE TABLE " + clause + "'TBL_TIME_STATISTICS' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT ,")
                    .append("'").append("PLATFORM").append("' TEXT,")
                    .append("'").append("AREA").append("' TEXT,")
                    .append("'").append("DEVICE_TYPE").append("' TEXT,")
                    .append("'").append("OPERATOR").append("' TEXT,")
                    .append("'").append("SERVICE_TIME").append("' TEXT,")
                    .append("'").append("SERVICE_INFO").append("' TEXT,")
                    .append("'").append("TOKEN_TIME").append("' TEXT,")
                    .append("'").append("TOKEN_INFO").append("' TEXT,")
                    .append("'").append("PAYLIST_TIME").append("' TEXT,")
                    .append("'").append("PAYLIST_INFO").append("' TEXT,")
                    .append("'").append("PAYURL_TIME").append("' TEXT,")
                    .append("'").append("PAYURL_INFO").append("' TEXT,")
                    .append("'").append("PAY_TIME").append("' TEXT,")
                    .append("'").append("PAY_INFO").append("' TEXT,")
                    .append("'").append("CALLBACK_TIME").append("' TEXT,")
                    .append("'").append("CALLBACK_INFO").append("' TEXT,")
                    .append("'").append("SYSTEM_TIME").append("' TEXT,")
                    .append("'").append("REMARK").append("' TEXT,")
                    .append("'").append("ORDER_NUMBER").append("' TEXT,")
                    .append("'").append("GET_TOKEN_URL").append("' TEXT,")
                    .append("'").append("USERCODE").append("' TEXT);");
            db.execSQL(sb.toString());
            // This index backs the SYSTEM_TIME lookup in updateTimeStatistic. It is skipped
            // whenever the table statement above throws, since both share one try block.
            db.execSQL("CREATE INDEX " + clause + "IDX_TBL_TIME_STATISTICS_SYSTEM_TIME ON TBL_TIME_STATISTICS (SYSTEM_TIME);");
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.logError("DatabaseControl sql create table error");
        }
    }

}
