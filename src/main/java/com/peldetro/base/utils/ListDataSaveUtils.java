/*
 * Stores a list as one JSON string under a key in a private SharedPreferences file and reads it
 * back as a typed list. The editor is created once in the constructor and reused by every save.
 */
package com.peldetro.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用Sharedpreferences保存List对象
 */

public class ListDataSaveUtils {
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public ListDataSaveUtils(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * 保存List，必须是一个listbean 的数组。。
     *
     * @param key 系统键
     * @param list 数据
     */
    @SuppressWarnings("unchecked")
    public <T> void setDataList(String key, List<T> list) {

        // A null list leaves the stored data untouched.
        if (null == list)
            return;

        Gson gson = new Gson();
        // 转换成json数据，再保存
        String strJson = gson.toJson(list);
        // 抹除旧的数据。。
        editor.clear();
        // The clear() queued before this put erases every key in the file, so only the latest key
        // survives; commit() then writes synchronously.
        editor.putString(key, strJson);
        editor.commit();

    }

    /**
     * 获取保存的List
     *
     * @param key 系统键
     * @param cls 元素的类型
     * @return List
     */
    public <T> List<T> getDataList(String key, Class<T> cls) {

        List<T> dataList = new ArrayList<T>();
        // An absent key yields an empty list rather than null.
        String strJson = preferences.getString(key, null);
        if (null == strJson) {
            return dataList;
        }

        Gson gson = new Gson();
        dataList = gson.fromJson(strJson, TypeToken.getParameterized(List.class, cls).getType());
        return dataList;
    }

}
