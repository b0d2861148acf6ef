/*
 * Keeps image paths in the history table. Each method creates the database helper on first use
 * with the given context, opens a writable database and runs one insert, delete or query. Later
 * calls reuse the first helper, so their context argument goes unused.
 */
package com.lordavia.avatarmaker.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lordavia.avatarmaker.sticker.TitledOption;

import java.util.List;

public class HistoryLoader {
    private HistoryDatabaseHelper dbHelper = null;
    private SQLiteDatabase database = null;

    public void insertHistory(Context context, String strPath){
        if (dbHelper == null){
            dbHelper = new HistoryDatabaseHelper(context);
        }
        database = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("path",strPath);
        // The returned row id is ignored, and inserting the same path twice gives two rows.
        database.insert("history",null, values);
    }

    public void deleteHistory(Context context, String strPath){
        if (dbHelper == null){
            dbHelper = new HistoryDatabaseHelper(context);
        }
        database = dbHelper.getWritableDatabase();
        // Deletes every row whose path exactly equals strPath.
        database.delete("history", "path = ? ", new String[]{strPath});
    }

    public void loadHistory(Context context, List<TitledOption> rows){
        if (dbHelper == null){
            dbHelper = new HistoryDatabaseHelper(context);
        }
        database = dbHelper.getWritableDatabase();

        String sqlString = "select * from history";
        Cursor cursor = database.rawQuery(sqlString,null);
        // Rows are appended to the caller's list without clearing it, and an empty table leaves
        // the list unchanged.
        if(cursor.moveToFirst()){
            while(!cursor.isAfterLast()){
                String imagePath = cursor.getString(cursor.getColumnIndex("path"));
                rows.add(new TitledOption(imagePath));
                cursor.moveToNext();
            }
        }
        // Logs every title in the list, including entries that were there before this call.
        for (int index = 0; index < rows.size(); index++)
            Log.i("UseDatabase",rows.get(index).getTitle());
        cursor.close();
    }

}
