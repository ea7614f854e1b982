/*
 * Opens the SDK's SQLite database and manages the schema of its event table: onCreate builds the
 * table at the current schema, and onUpgrade brings older databases forward one version step at a
 * time.
 */
package com.velvonex.sdk.framework.business.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velvonex.sdk.utils.Log;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "jh_oversea_sdk_db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion.
     */
    private static final int VERSION = 3;

    public static final String EVENT_TABLE = "event";

    public DBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        Log.d("DbHelper onCreate");

        // New databases get every column at once, including uid and user_name, which onUpgrade
        // adds to older tables; is_send defaults to 0, the value EventDao's pending query matches.
        String sql = "create table if not exists " + EVENT_TABLE +
                " (id INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", uid varchar(128) not null" +
                ", user_name varchar(128) not null" +
                ", name varchar(128) not null" +
                ", is_send bit(1) not null default 0" +
                ", type bit(1) not null" +
                ", create_time INTEGER not null);";

        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("DbHelper onUpgrade " + oldVersion + " to " + newVersion);

        String sql;
        // The steps chain: a version-1 database runs the uid step and becomes 2, then runs the
        // user_name step and ends at 3, while a version-2 database runs only the second step.
        int tempVersion = oldVersion;

        if (1 == tempVersion) {
            Log.d("upgrade database, oldVersion is " + oldVersion);

            // SQLite needs a default to add a not null column, so existing rows are filled with an
            // empty string.
            sql = "alter table " + EVENT_TABLE + " add uid varchar(128) not null default ''";
            db.execSQL(sql);

            tempVersion++;
        }

        if (2 == tempVersion) {
            Log.d("upgrade database, oldVersion is " + oldVersion);

            sql = "alter table " + EVENT_TABLE + " add user_name varchar(128) not null default ''";
            db.execSQL(sql);

            tempVersion++;
        }

        if (tempVersion == newVersion) {
            Log.d("the database is already update");
        }
    }
}
