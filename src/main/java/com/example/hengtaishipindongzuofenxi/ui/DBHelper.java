/*
 * Defines and creates the app's local SQLite schema of three tables: one for video records, one
 * for user accounts with profile fields, and one for entries that carry a user id column.
 * SQLiteOpenHelper calls onCreate only when the database file does not exist yet. It calls
 * onUpgrade when the version given to the constructor is higher than the stored one.
 */
package com.example.hengtaishipindongzuofenxi.ui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {//使用内置的SQLiteDatabase对象

    /**
     * Each row gets an autoincrement video_id as its key; video_size and video_fangxiang are
     * integers and every other column is text.
     */
    public static final String CREATE_LAND="create table hengtaishipindongzuofenxi (" +
            "video_id integer primary key autoincrement," +
            "video_name text," +
            "video_size integer," +
            "video_time text," +
            "video_src text," +
            "video_imgsrc text," +
            "video_src2 text," +
            "video_imgsrc2 text," +
            "video_src3 text," +
            "video_src4 text," +
            "video_text text," +
            "video_text2 text," +
            "video_fangxiang integer" +
            ")";

    /**
     * t_time is declared DATETIME, which SQLite maps to numeric type affinity rather than a
     * separate date type; t_u_id and t_complete hold integers.
     */
    public static final String CREATE_LAND_train="create table f_train (" +
            "t_id integer primary key autoincrement," +
            "t_content text," +
            "t_time DATETIME," +
            "t_u_id integer," +
            "t_complete integer," +
            "t_type text," +
            "t_custom1 text," +
            "t_custom2 text," +
            "t_custom3 text," +
            "t_custom4 text," +
            "t_bz text" +
            ")";

    /**
     * The account table keeps login fields and profile fields in the same row, keyed by an
     * autoincrement u_id.
     */
    public static final String CREATE_LAND_user="create table f_user (" +
            "u_id integer primary key autoincrement," +
            "u_name text," +
            "u_time text," +
            "u_pass text," +
            "openid text," +
            "nickname text," +
            "sex text," +
            "country text," +
            "province text," +
            "city text," +
            "unionid text," +
            "u_autologin integer," +
            "headimgurl text," +
            "u_bz text" +
            ")";


    private Context mContext;

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory  factory, int version) {
        super(context, name, factory, version);
        mContext=context;
    }
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // SQLiteOpenHelper runs onCreate inside one transaction, so if any of these three
        // statements throws, none of the tables is kept.
        db.execSQL(CREATE_LAND);
        db.execSQL(CREATE_LAND_user);
        db.execSQL(CREATE_LAND_train);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only writes a debug log entry; no statement runs against the existing tables here.
        Log.d("TAG", "onUpgrade: ");
    }
}
