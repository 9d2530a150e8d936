/*
 * Shares one writable gesture database across callers through a lazily created singleton.
 * setContext must be called before the first connect, because connect builds a GesDBOpenHelper
 * from the stored context. The open database is cached until disconnect closes it and clears the
 * field, so the next connect opens it again.
 */
package com.motorola.gesture.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class GesDBConnector
{
    private static final String TAG         = "GesDBConnector";
    
    private static GesDBConnector   mInstance = null;
    private GesDBConnector(){
    }
    
    public static GesDBConnector getInstance()
    {
        if (mInstance == null) {
            mInstance = new GesDBConnector();
        } 
        return mInstance;
    }
       
    protected Context   mContext            = null;
    protected SQLiteDatabase    mDatabase   = null;

    public void setContext (Context context)
    {
        // Only the first context is kept; later calls leave it unchanged.
        if (mContext == null) {
            mContext = context;
        }
    }
    
    public SQLiteDatabase connect()
    {
        if (mDatabase == null) {
            GesDBOpenHelper openHelper = new GesDBOpenHelper(mContext);
            mDatabase = openHelper.getWritableDatabase();
        }
        
        return mDatabase;
    }
    
    public void disconnect()
    {
        if (mDatabase != null) {
            mDatabase.close();
            mDatabase = null;
        }
    }
}
