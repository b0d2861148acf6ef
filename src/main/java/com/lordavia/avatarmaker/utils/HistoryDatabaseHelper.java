/*
 * Opens the AvatarMaker.db SQLite database at version 2. When the database is first created, it
 * builds a history table of image paths keyed by an autoincrementing pid. onUpgrade does nothing,
 * so a database created at an older version keeps its existing tables.
 */
package com.lordavia.avatarmaker.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class HistoryDatabaseHelper extends SQLiteOpenHelper
    {
        private Context context = null;
        private final static String DB_NAME = "AvatarMaker.db";
        private final static int CURRENT_DB_VERSION = 2;
        /**
         * path is not unique, so the same path can be stored more than once.
         */
        public String createTableSql = "create table history(pid Integer primary key autoincrement, path varchar(255) not null )";

        public HistoryDatabaseHelper(Context context)
        {
            super(context, DB_NAME, null, CURRENT_DB_VERSION);
            this.context = context;
        }
        @Override
        public void onCreate(SQLiteDatabase db)
        {
            Log.i("UseDatabase", "创建数据库");
            // 执行SQL语句
            db.execSQL(createTableSql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {            
        }
    }
