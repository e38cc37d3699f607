/*
 * Converts between JSON text and beans or lists of beans with one shared Gson instance, logging
 * parse failures through LogWriter and returning null instead of throwing. jsonToList builds a
 * runtime List<modelClass> type with the inner ParameterizedTypeImpl, because the erased parameter
 * T cannot be handed to Gson directly.
 */
package com.peldetro.base.utils;

import com.peldetro.logreport.save.imp.LogWriter;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Json解析工具
 */
public class JsonUtils<T> {
    private static Gson sGson = new Gson();

    /**
     * json解析
     *
     * @param json       json字符串
     * @param modelClass Json模型对应的JavaBean
     * @return
     */
    public T parse(String json, Class<T> modelClass) {
        T t = null;
        try {
            // Malformed JSON throws JsonSyntaxException, which is caught so the caller gets null.
            t = sGson.fromJson(json, modelClass);
        } catch (JsonSyntaxException e) {
            LogWriter.d("JsonUtils", "modelClass :" + modelClass.getName() + ":" + e.toString());
        }
        return t;
    }

    /**
     * 解析
     *
     * @param model Model对象
     * @return 返回json
     */
    public String parse(T model) {
        return sGson.toJson(model);
    }

    /**
     * json to List
     *
     * @return
     */
    public List<T> jsonToList(String json, Class<T> modelClass) {
        List<T> list = null;
        try {
            // Gson reads the raw type List and its single type argument, so elements are built as
            // modelClass instances rather than generic maps.
            ParameterizedType type = new ParameterizedTypeImpl(modelClass);
            list = sGson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            LogWriter.d("JsonUtils", e.toString());
        }
        return list;
    }

    /**
     * 将List解析成Json
     *
     * @param list List对象
     * @return 返回json
     */
    public String listToJson(List<T> list) {
        String json = null;
        try {
            json = sGson.toJson(list);
        } catch (IllegalStateException e) {
            LogWriter.d("JsonUtils", e.toString());
        }
        return json;
    }

    /**
     * Describes List<clazz> with no owner type, which is all Gson needs to deserialize the list.
     */
    private class ParameterizedTypeImpl implements ParameterizedType {

        Class clazz;

        public ParameterizedTypeImpl(Class clz) {
            clazz = clz;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{clazz};
        }

        @Override
        public Type getRawType() {
            return List.class;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }

    }

}
