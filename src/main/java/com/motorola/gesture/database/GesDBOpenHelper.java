/*
 * Defines the gesture database file and version, and the single gestures table with a gesture ID,
 * an action type and five text parameters. Any version change drops the table and creates it again
 * empty.
 */
package com.motorola.gesture.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GesDBOpenHelper extends SQLiteOpenHelper 
{
    public static final String databaseName     = "motoges_db";
    /**
     * Raising this number makes existing databases run onUpgrade when next opened.
     */
    protected static final int databaseVersion  = 7;
 
    public GesDBOpenHelper(Context context) {
        super(context, databaseName, null, databaseVersion);
    }
  
    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = 
            "CREATE TABLE gestures (id integer primary key autoincrement," 
            + " gestureID short, actiontype short," 
            + " param1 varchar, param2 varchar, param3 varchar, param4 varchar, param5 varchar)";
        db.execSQL(sql);
    }
 
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading discards every stored gesture row instead of migrating it.
        String sql = "DROP TABLE gestures";
        db.execSQL(sql);
        onCreate(db);
    }
}
