/*
 * Saves and restores lists as one JSON string under a key in a private SharedPreferences file,
 * with Gson for both directions.
 */
package com.lordavia.avatarmaker.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class TempListStore {
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public TempListStore(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }
    public <T> void saveList(String key, List<T> list) {

        // A null or empty list is ignored, so any previously saved value stays.
        if (null == list || list.size() <= 0)
            return;

        Gson gson = new Gson();
        String strJson = gson.toJson(list);

        // clear drops every other key in this preferences file first, so each store holds one
        // list. commit writes synchronously.
        editor.clear();
        editor.putString(key, strJson);
        editor.commit();
    }

    public  <T> List<T> loadList(String key) {

        List<T> list = new ArrayList<T>();
        String strJson = prefs.getString(key, null);
        // A missing key gives a new empty list.
        if (null == strJson) {
            return list;
        }
        Gson gson = new Gson();
        list = gson.fromJson(strJson, new TypeToken<List<T>>() {
        }.getType());

        return list;
    }
}
