package com.lordavia.avatarmaker.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class TempListStore {
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public TempListStore(Context context, String name) {
        // Mode 0 is MODE_PRIVATE.
        prefs = context.getSharedPreferences(name, 0);
        editor = prefs.edit();
    }
    public <T> void saveList(String key, List<T> list) {

        // A null or empty list writes nothing, so the previously stored value stays.
        if (null == list || list.size() <= 0)
            return;

        com.google.gson.d gson = new com.google.gson.d();
        String strJson = gson.a(list);

        // clear() removes every key in this preferences file, so after a save only this key
        // remains.
        editor.clear();
        editor.putString(key, strJson);
        editor.commit();
    }

    public  <T> List<T> loadList(String key) {

        // A missing key gives a new empty list, never null.
        List<T> list = new ArrayList<T>();
        String strJson = prefs.getString(key, null);
        if (null == strJson) {
            return list;
        }
        com.google.gson.d gson = new com.google.gson.d();
        list = gson.a(strJson, new com.google.gson.b.a_2<List<T>>() {
        }.b());

        return list;
    }
}
