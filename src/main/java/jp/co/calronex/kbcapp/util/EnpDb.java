/*
 * Wraps the app's SQLite database, opened through MySQLiteOpenHelper, which holds four tables.
 * daily_step_log keeps one running total per date string, smart_step_log keeps raw timestamped
 * step records, minute_step_log keeps step counts grouped by minute, and utility_table keeps long
 * values by key. incrementTotalStep builds daily totals from successive cumulative counter
 * readings, and incrementMinuteStep adds counts into the row for the floored minute. Time-range
 * queries and deletes take local calendar fields, which createEpochTime turns into epoch
 * milliseconds. Several readers return a default value on error instead of throwing.
 */
package jp.co.calronex.kbcapp.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import jp.co.calronex.kbcapp.bean.StepInfo;

public class EnpDb {

    /**
     * Needed only to locate the database file in clearDatabaseAll.
     */
    private Context mContext;
    private MySQLiteOpenHelper mHelper;

    /**
     * コンストラクタ
     */
    public EnpDb(Context context) {
        mContext = context;
        mHelper = MySQLiteOpenHelper.getInstance(context);
    }

    /**
     * close
     */
    public void closeAll() {
        mHelper.close();
    }

    /**
     * Databaseを全て削除する
     */
    public void clearDatabaseAll() {
        // Deletes the database file, found by the helper's database name in the app's database
        // directory, which removes all four tables at once.
        SQLiteDatabase.deleteDatabase(mContext.getDatabasePath(mHelper.getDatabaseName()));
    }

    /**
     * daily_step_logテーブルを日時で検索して歩数合計を取得する
     *
     * @param date
     * @return StepInfo
     */
    public StepInfo selectDailyTotal(String date) {

        StepInfo stepInfo = new StepInfo();
        Cursor c = null;

        // 列名
        String[] columns = new String[]{
                "ymd",
                "total",
                "latestValue"
        };

        // 抽出条件
        String selection = "ymd = ?";
        String[] selectionArgs = new String[]{
                date
        };

        SQLiteDatabase db = mHelper.getReadableDatabase();
        try {
            c = db.query("daily_step_log", columns, selection, selectionArgs, null,
                    null, null);

            // Only the first matching row is read; when there is no row, or any exception occurs,
            // the new StepInfo is returned unchanged.
            if (c.moveToNext()) {
                // The index starts at 1 to skip the ymd column, so total is read into stepcount
                // and then latestValue is read.
                int idx = 1;
                stepInfo.stepcount = c.getInt(idx++);
                stepInfo.latestValue = c.getInt(idx++);
            }
        } catch (Exception e) {
            // 取得できない場合は初期値を返す
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return stepInfo;
    }

    /**
     * daily_step_logテーブルに歩数を登録する
     *
     * @param date
     * @param total
     * @param latestValue
     */
    public void insertTotalStep(String date, int total, int latestValue) {
        SQLiteDatabase db = mHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("ymd", date);
        values.put("total", total);
        values.put("latestValue", latestValue);
        // Inserts without checking for an existing row for the date; incrementTotalStep calls it
        // only after finding none.
        db.insert("daily_step_log", null, values);
    }

    /**
     * daily_step_logテーブルを更新する
     *
     * @param date
     * @param total
     * @param latestValue
     */
    private void updateTotalStep(String date, int total, int latestValue) {
        SQLiteDatabase db = mHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("total", total);
        values.put("latestValue", latestValue);
        String[] args = new String[]{date};

        db.update("daily_step_log", values, "ymd=?", args);
    }

    /**
     * daily_step_logテーブルに歩数を登録または更新する
     *
     * @param date
     * @param latestValue
     */
    public void incrementTotalStep(String date, int latestValue) {
        StepInfo stepInfo = selectDailyTotal(date);

        // The -1 check treats the date as having no row yet; selectDailyTotal leaves its StepInfo
        // at its initial values in that case. The first reading is stored with total 0, so it only
        // sets the baseline.
        if (stepInfo.latestValue == -1) {
            // 未登録の場合は新規登録する
            insertTotalStep(date, 0, latestValue);
        } else {
            // An equal reading adds nothing and skips the write.
            if (stepInfo.latestValue != latestValue) {
                // 前回との差分を取得する
                int increment = latestValue - stepInfo.latestValue;

                // Example: the stored total is 100 and the latest value is 500. A reading of 620
                // gives an increment of 120 and a total of 220. A reading of 30 is below 500, so
                // the counter is taken as restarted and the whole 30 is added, giving 130.
                if (increment < 0) {
                    // latestValueが前回の値を下回った場合、歩数のリセットが行われたものとする
                    updateTotalStep(date, stepInfo.stepcount + latestValue, latestValue);
                } else {
                    // 前回の値から差分を計上していく
                    updateTotalStep(date, stepInfo.stepcount + increment, latestValue);
                }
            }
        }
    }

    /**
     * smart_step_logテーブルにデータを登録する
     *
     * @param timestamp
     * @param stepcount
     */
    public void insertAllStep(long timestamp, int stepcount) {
        SQLiteDatabase db = mHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("timestamp", timestamp);
        values.put("stepcount", stepcount);
        // Each call adds a separate row, even when a row with the same timestamp exists;
        // sumTotalStepSpan adds all of them.
        db.insert("smart_step_log", null, values);
    }

    /**
     * smart_step_logテーブルを条件なしで全件検索する
     *
     * @return
     */
    public ArrayList<StepInfo> selectAllAllStep() {
        ArrayList<StepInfo> stepInfoList = new ArrayList<StepInfo>();
        Cursor c = null;

        // 列名
        String[] columns = new String[]{
                "timestamp",
                "stepcount"
        };

        SQLiteDatabase db = mHelper.getReadableDatabase();
        try {
            // There is no WHERE or ORDER BY, so rows come in whatever order SQLite returns them,
            // and exceptions are not caught here.
            c = db.query("smart_step_log", columns, null, null, null, null, null);

            while (c.moveToNext()) {
                StepInfo stepInfo = new StepInfo();
                stepInfo.timestamp = c.getLong(0);
                stepInfo.stepcount = c.getInt(1);

                stepInfoList.add(stepInfo);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return stepInfoList;
    }

    /**
     * smart_step_logテーブルを期間指定して検索して合計値を取得する
     *
     * @param year
     * @param month
     * @param day
     * @param hour
     * @param minute
     * @param second
     * @param year1
     * @param month1
     * @param day1
     * @param hour1
     * @param minute1
     * @param second1
     * @return
     */
    public long sumTotalStepSpan(int year, int month, int day, int hour, int minute, int second,
                                 int year1, int month1, int day1, int hour1, int minute1, int second1) {
        // The range is inclusive at both ends, and both ends use the device's default time zone
        // through createEpochTime.
        long sum = 0;
        Cursor c = null;

        // 開始日時をエポック時間に変換する
        long epochTime1 = createEpochTime(year, month, day, hour, minute, second);
        // 終了日時の秒内のミリ秒も含めるため999ms加算する
        long epochTime2 = createEpochTime(year1, month1, day1, hour1, minute1, second1) + 999;

        String[] selectionArgs = new String[]{
                String.valueOf(epochTime1),
                String.valueOf(epochTime2)
        };

        try {
            String SQL = "SELECT SUM( stepcount ) FROM smart_step_log WHERE timestamp >= ? AND timestamp <= ?";
            // Only a locked database is caught here; other exceptions from rawQuery reach the
            // caller.
            c = mHelper.getReadableDatabase().rawQuery(SQL, selectionArgs);

            try {
                // SUM without GROUP BY returns one row; a failure while reading it leaves sum at
                // 0.
                if (c.moveToNext()) {
                    sum = c.getLong(0);
                }
            } catch (Exception e) {
                // 読み取れない場合は0を返す
            }
        } catch (SQLiteDatabaseLockedException e) {
            // ロック中は0を返す
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return sum;
    }

    /**
     * 当日のSmartStep情報をタイムスタンプ指定で取得する
     *
     * @param year
     * @param month
     * @param day
     * @param hour
     * @param minute
     * @param second
     * @return
     */
    public ArrayList<StepInfo> getTodayStep(int year, int month, int day, int hour, int minute, int second) {
        ArrayList<StepInfo> stepInfoList = new ArrayList<StepInfo>();
        Cursor c = null;

        // 列名
        String[] columns = new String[]{
                "timestamp",
                "stepcount"
        };

        // 抽出条件
        String selection = "timestamp >= ?";

        // Only a lower bound is applied, so every record from the given moment onward is returned,
        // including those on later days.
        long epochTime = createEpochTime(year, month, day, hour, minute, second);
        String[] selectionArgs = new String[]{
                String.valueOf(epochTime)
        };

        SQLiteDatabase db = mHelper.getReadableDatabase();
        try {
            c = db.query("smart_step_log", columns, selection, selectionArgs, null, null, null);

            while (c.moveToNext()) {
                StepInfo stepInfo = new StepInfo();
                stepInfo.timestamp = c.getLong(0);
                stepInfo.stepcount = c.getInt(1);

                stepInfoList.add(stepInfo);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return stepInfoList;
    }

    /**
     * 指定日より前のSmartStep情報をタイムスタンプ指定で削除する
     *
     * @param year
     * @param month
     * @param day
     * @return
     */
    public int deleteSmartStepLog(int year, int month, int day) {
        int result = 0;

        // The cutoff is midnight at the start of the given day, so records from that day itself
        // are kept.
        long epochTime = createEpochTime(year, month, day, 0, 0, 0);

        String whereClause = "timestamp < ?";
        String[] whereArgs = new String[]{
                String.valueOf(epochTime)
        };

        SQLiteDatabase db = mHelper.getWritableDatabase();
        try {
            // Returns the number of deleted rows, or 0 if the delete throws.
            result = db.delete("smart_step_log", whereClause, whereArgs);
        } catch(Exception e) {
            // 何もしない
        }

        return result;
    }

    /**
     * 特定日のエポック値を取得する
     *
     * @param year
     * @param month
     * @param day
     * @param hour
     * @param minute
     * @param second
     * @return
     */
    private long createEpochTime(int year, int month, int day, int hour, int minute, int second) {

        // GregorianCalendar months are 0-based, so the 1-based month is reduced by one; the
        // default time zone applies and milliseconds are 0. Fields out of range roll over, e.g.
        // day 32 of month 1 becomes the first day of month 2.
        GregorianCalendar calendar = new GregorianCalendar(year, month-1, day, hour, minute, second);

        return calendar.getTimeInMillis();
    }

    /**
     * utility_tableテーブルにデータを登録する
     *
     * @param key
     * @param value
     */
    private void insertUtility(String key, long value) {
        SQLiteDatabase db = mHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        db.insert("utility_table", null, values);
    }

    /**
     * utility_tableテーブルを更新する
     *
     * @param key
     * @param value
     */
    private void updateUtility(String key, long value) {
        SQLiteDatabase db = mHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        String[] args = new String[]{key};

        db.update("utility_table", values, "key=?", args);
    }

    /**
     * テーブルに条件に該当するデータが1件以上あるか
     *
     * @return
     */
    private boolean existUtilityKey(final String key) {
        final SQLiteDatabase db = mHelper.getReadableDatabase();
        final String selection = "key = ?";
        final String[] selectionArgs = new String[]{key};

        return DatabaseUtils.queryNumEntries(db, "utility_table", selection, selectionArgs) > 0;
    }

    /**
     * utility_tableテーブルを登録または更新する
     *
     * @param key
     * @param value
     */
    public void writeUtilityTable(String key, long value) {
        // insertUtility would add a second row for a key that is already present, so the update
        // path is taken whenever a row exists.
        boolean isExist = existUtilityKey(key);

        if (isExist) {
            updateUtility(key, value);
        } else {
            insertUtility(key, value);
        }
    }

    /**
     * utility_tableテーブルから日時を取得する
     *
     * @param key
     * @return
     */
    public long readUtilityTable(String key) {
        Cursor c = null;
        // -1 is returned when the key has no row or the query throws.
        long value = -1;

        // 列名
        String[] columns = new String[]{
                "value"
        };

        // 抽出条件
        String selection = "key = ?";
        String[] selectionArgs = new String[]{
                key
        };

        SQLiteDatabase db = mHelper.getReadableDatabase();
        try {
            c = db.query("utility_table", columns, selection, selectionArgs, null,
                    null, null);
            if (c.moveToNext()) {
                value = c.getLong(0);
            }
        } catch (Exception e) {
            // 取得できない場合は-1を返す
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return value;
    }

    /**
     * 分単位のSmartStep情報を取得する
     *
     * @param timestamp
     * @return
     */
    private int selectMinuteStep(long timestamp) {

        Cursor c = null;
        // -1 marks a minute with no row, and incrementMinuteStep relies on it to choose between
        // insert and update.
        int stepcount = -1;

        // 列名
        String[] columns = new String[]{
                "timestamp",
                "stepcount"
        };

        // 抽出条件
        String selection = "timestamp = ?";

        String[] selectionArgs = new String[]{
                String.valueOf(timestamp)
        };

        SQLiteDatabase db = mHelper.getReadableDatabase();
        try {
            c = db.query("minute_step_log", columns, selection, selectionArgs, null, null, null);

            if (c.moveToNext()) {
                stepcount = c.getInt(1);
            }
        } catch (Exception e) {
            // 取得できない場合は-1を返す
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return stepcount;
    }

    /**
     * minute_step_logテーブルにデータを登録する
     *
     * @param timestamp
     * @param stepcount
     */
    private void insertMinuteStep(long timestamp, int stepcount) {
        SQLiteDatabase db = mHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("timestamp", timestamp);
        values.put("stepcount", stepcount);
        db.insert("minute_step_log", null, values);
    }

    /**
     * minute_step_logテーブルを更新する
     *
     * @param timestamp
     * @param stepcount
     */
    private void updateMinuteStep(long timestamp, int stepcount) {
        SQLiteDatabase db = mHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("timestamp", timestamp);
        values.put("stepcount", stepcount);
        String[] args = new String[]{String.valueOf(timestamp)};

        db.update("minute_step_log", values, "timestamp=?", args);
    }

    /**
     * minute_step_logテーブルを登録または更新する
     *
     * @param timestamp
     * @param stepcount
     */
    public void incrementMinuteStep(long timestamp, int stepcount) {
        // msecを分単位に切り捨てる
        long ts = timestamp / 60000 * 60000;
        // Flooring to the minute maps every timestamp in the same minute to one row, e.g. 125000
        // ms and 179999 ms both become 120000.
        int latestStepcount = selectMinuteStep(ts);

        // Example: a stored 40 for the minute plus a new stepcount of 15 updates the row to 55.
        if (latestStepcount == -1) {
            // 新規 分間のstep記録を登録する
            insertMinuteStep(ts, stepcount);
        } else {
            // 歩数を加算して更新する
            updateMinuteStep(ts, (latestStepcount + stepcount));
        }

    }
}
