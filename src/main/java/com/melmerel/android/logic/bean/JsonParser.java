/*
 * Base for JSON-backed data objects: a subclass overrides parse or fromJson to read fields into
 * itself, and the static list helpers create one instance per array element by reflection and
 * collect the results. parseList reads each element through parse2 and parseArray through
 * fromJson, so a subclass is only filled by the helper whose entry point it overrides; one that
 * overrides only parse gets default-valued items from parseArray.
 */
package com.melmerel.android.logic.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 数据对象的基类：parse/parse2 把JSON读入本对象，fromJson 是带类型的形式。
 * 列表解析时 invalid 为 true 的对象被丢弃。
 */
public class JsonParser<T> {

    /** 无效数据（如已隐藏、已删除），列表解析时丢弃 */
    public boolean invalid = false;

    /** 读入本对象并返回；未覆盖时由 fromJson 读入 */
    public JsonParser parse(JSONObject json) {
        Object result = fromJson(json);
        // fromJson may hand back another object; it is used when it is a JsonParser, otherwise
        // this is returned, so parse never returns null even if fromJson does.
        return result instanceof JsonParser ? (JsonParser) result : this;
    }

    /** parseList 使用的读入方法；未覆盖时同 parse */
    public JsonParser parse2(JSONObject json) {
        return parse(json);
    }

    /** 带类型的读入；未覆盖时不读任何字段 */
    @SuppressWarnings("unchecked")
    public T fromJson(JSONObject json) {
        return (T) this;
    }

    /** 逐项 new 一个对象并 parse2，丢弃空的和无效的 */
    @SuppressWarnings("unchecked")
    public static <E> ArrayList<E> parseList(Class<E> clz, JSONArray array) {
        ArrayList<E> list = new ArrayList<E>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject gives null for an element that is not an object, such as a number or
            // JSON null, and that element is skipped.
            JSONObject json = array.optJSONObject(i);
            if (json == null) {
                continue;
            }
            try {
                // clz needs an accessible no-argument constructor and must extend JsonParser; a
                // failing constructor, a cast error or an exception from parse2 skips only that
                // element.
                JsonParser item = ((JsonParser) clz.newInstance()).parse2(json);
                if (item != null && !item.invalid) {
                    list.add((E) item);
                }
            } catch (Exception e) {
            }
        }
        return list;
    }

    /** 逐项 new 一个对象并 fromJson，丢弃空的和无效的 */
    @SuppressWarnings("unchecked")
    public static <E> ArrayList<E> parseArray(Class<E> clz, JSONArray array) {
        ArrayList<E> list = new ArrayList<E>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json == null) {
                continue;
            }
            try {
                Object item = ((JsonParser) clz.newInstance()).fromJson(json);
                // invalid is only checked when fromJson returns a JsonParser; any other non-null
                // result is kept as it is.
                if (item != null && !(item instanceof JsonParser && ((JsonParser) item).invalid)) {
                    list.add((E) item);
                }
            } catch (Exception e) {
            }
        }
        return list;
    }
}
