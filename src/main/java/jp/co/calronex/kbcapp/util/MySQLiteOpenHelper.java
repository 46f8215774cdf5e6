/*
 * Owns the app's SQLite file, system.db, with five tables: three timestamped step logs, a per-day
 * step table and an integer key/value table. getInstance() hands out one shared helper. The
 * platform calls onCreate() the first time the file is opened and onUpgrade() when the stored
 * schema version is below DB_VERSION.
 */
package jp.co.calronex.kbcapp.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {

    /*DBバージョン*/
	static final int DB_VERSION = 3; 
	static final String DB = "system.db";

    /**
     * raw_step_log, smart_step_log and minute_step_log use the same columns: an integer timestamp
     * and an integer step count per row.
     */
    static final String CREATE_TABLE_RAW_STEP_LOG = "create table raw_step_log ( _id integer primary key autoincrement, timestamp  integer , stepcount  integer  );";

    /**
     * One row per day keyed by the ymd text, holding a total and a latestValue.
     */
    static final String CREATE_TABLE_DAILY_STEP_LOG = "create table daily_step_log ( _id integer primary key autoincrement, ymd  text           , total integer       , latestValue integer  );";

    static final String CREATE_TABLE_SMART_STEP_LOG = "create table smart_step_log ( _id integer primary key autoincrement, timestamp  integer , stepcount  integer  );";

    static final String CREATE_TABLE_MINUTE_STEP = "create table minute_step_log ( _id integer primary key autoincrement, timestamp  integer , stepcount  integer  );";

    /**
     * Key/value table whose values are integers only.
     */
    static final String CREATE_TABLE_UTILITY = "create table utility_table ( _id integer primary key autoincrement, key    text , value  integer  );";

    static final String DROP_TABLE_RAW_STEP_LOG = "drop table if exists raw_step_log;";

    static final String DROP_TABLE_DAILY_STEP_LOG = "drop table if exists daily_step_log;";

    static final String DROP_TABLE_SMART_STEP_LOG = "drop table if exists smart_step_log;";

    static final String DROP_TABLE_MINUTE_STEP_LOG = "drop table if exists minute_step_log;";

    static final String DROP_TABLE_UTILITY = "drop table if exists utility_table;";

    /**
     * Created lazily in getInstance(), which is synchronized, so concurrent first calls still
     * produce a single helper for the whole process.
     */
    private static MySQLiteOpenHelper sSingleton = null;
	public synchronized static MySQLiteOpenHelper getInstance(Context context) {
		if (sSingleton == null) {
			sSingleton = new MySQLiteOpenHelper(context);
		}
		return sSingleton;
	}
	/**
	 * Private so every caller goes through getInstance(); the null cursor factory selects the
	 * default cursor.
	 */
	private  MySQLiteOpenHelper(Context context) {
        super(context, DB, null, DB_VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs only for a file with no schema yet; all five tables are created in one pass.
        sqLiteDatabase.execSQL(CREATE_TABLE_RAW_STEP_LOG);
        sqLiteDatabase.execSQL(CREATE_TABLE_DAILY_STEP_LOG);
        sqLiteDatabase.execSQL(CREATE_TABLE_SMART_STEP_LOG);
        sqLiteDatabase.execSQL(CREATE_TABLE_MINUTE_STEP);
        sqLiteDatabase.execSQL(CREATE_TABLE_UTILITY);
    }
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Any version increase drops all five tables and recreates them empty, so stored rows are
        // lost. For example, a file at version 2 opened with DB_VERSION 3 runs onUpgrade(2, 3) and
        // ends with empty tables. The drops use "if exists", so a table missing from an older
        // schema does not stop the upgrade.
        sqLiteDatabase.execSQL(DROP_TABLE_RAW_STEP_LOG);
        sqLiteDatabase.execSQL(DROP_TABLE_DAILY_STEP_LOG);
        sqLiteDatabase.execSQL(DROP_TABLE_SMART_STEP_LOG);
        sqLiteDatabase.execSQL(DROP_TABLE_MINUTE_STEP_LOG);
        sqLiteDatabase.execSQL(DROP_TABLE_UTILITY);
        onCreate(sqLiteDatabase);
    }
}
