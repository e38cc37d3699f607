/*
 * Converts between JSON text and objects of T with Gson, with HTML escaping off so characters such
 * as < and = stay literal.
 */
package com.peldetro.base.update.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

/**
 * JSON转换工具类
 */
public class JsonUtils<T> {

    /**
     * 将json字符串转成实体类对象，解析失败返回null
     */
    public T parse(String json, Class<T> classOfT) {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();

        // Malformed JSON is logged and yields null instead of throwing.
        try {
            return gson.fromJson(json, classOfT);
        } catch (JsonSyntaxException e) {
            Log.d("devlog", "JsonSyntaxException" + e.getMessage());
        }

        return null;
    }


    /**
     * 将java实体类转换成json字符串
     *
     * @param t 实体类
     */
    public String parse(T t) {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        return gson.toJson(t);
    }
}
