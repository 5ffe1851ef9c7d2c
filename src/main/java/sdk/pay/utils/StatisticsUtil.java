/*
 * Keeps one process-wide timing record, saves it to an SQLite table and uploads records as text
 * lines to firstServerUrl plus "/statistics". The Activity constructor opens the shared database
 * once and sends any rows stored earlier. The no-arg constructor only gives access to the same
 * record. Stored rows are deleted only after an upload answered with 200. close drops the shared
 * database, so the next Activity constructor reopens it.
 */
package sdk.pay.utils;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import sdk.pay.constant.ServerUrls;
import sdk.pay.db.PayDbHelper;
import sdk.pay.db.TimeStatisticsDao;
import sdk.pay.model.TimeStatisticsModel;

/**
 * 耗时统计：记录保存在 SDK 的数据库中，下次启动时上报并清除；错误记录立即上报
 */
public class StatisticsUtil {

    private static OkHttpClient httpClient = new OkHttpClient();
    /**
     * Shared by every instance. It is null until an Activity constructor opens it and again after
     * close; while it is null, stampAndSave skips saving.
     */
    private static SQLiteDatabase db;

    // 进程内唯一的记录，所有 StatisticsUtil 共用
    private static TimeStatisticsModel record = new TimeStatisticsModel();

    /**
     * 打开数据库，并上报之前保存的记录，网关返回 200 后删除它们
     */
    public StatisticsUtil(Activity activity) {
        if (null == db) {
            // The application context keeps the helper from holding the activity. StatisticsTest
            // reads the same "paySdk" database back.
            db = new PayDbHelper(activity.getApplicationContext(), "paySdk", null).getWritableDatabase();
        }
        List<TimeStatisticsModel> stored = TimeStatisticsDao.queryAll(db);
        if (null != stored && !stored.isEmpty()) {
            // With clearStored true, the rows are deleted in the callback only on a 200 answer. If
            // the gateway is unreachable they stay for the next start, as StatisticsTest checks.
            upload(stored, true);
        }
    }

    public StatisticsUtil() {
    }

    public TimeStatisticsModel getRecord() {
        return record;
    }

    public void stampAndSave() {
        // The stamp is epoch milliseconds as a string. It is set even when the database is closed,
        // so the in-memory record still carries it.
        record.setSystemTime(String.valueOf(System.currentTimeMillis()));
        if (null == db) {
            Logger.logError("stampAndSave database not open");
            return;
        }
        TimeStatisticsDao.insertTimeStatistic(db, record);
    }

    public void doErrorUpload() {
        // Sends only the current record and never clears stored rows, so an error goes out at once
        // even without an open database.
        upload(Collections.singletonList(record), false);
    }

    public void close() {
        // db is static, so this closes the database for every instance. Nulling it makes
        // stampAndSave and a pending upload callback leave it alone.
        if (null != db) db.close();
        db = null;
    }

    private void upload(List<TimeStatisticsModel> records, final boolean clearStored) {
        StringBuilder lines = new StringBuilder();
        for (TimeStatisticsModel model : records) {
            // One line per record in the model's toString form. StatisticsTest finds fields such
            // as payInfo='wechat-h5' in the stub's received text.
            lines.append(model.toString()).append('\n');
        }
        Request request = new Request.Builder().url(ServerUrls.firstServerUrl + "/statistics")
                .post(RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), lines.toString()))
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logWarn("statistics upload onFailure IOException = " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                Logger.logWarn("statistics upload onResponse code = " + response.code());
                // db is read again here on the OkHttp thread, so a close between sending and the
                // answer leaves the rows for the next start.
                if (response.code() == 200 && clearStored && null != db) {
                    TimeStatisticsDao.deleteAll(db);
                }
                response.close();
            }
        });
    }
}
