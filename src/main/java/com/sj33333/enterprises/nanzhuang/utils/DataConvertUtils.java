/*
 * Converts data between Android cursors, org.json objects and arrays, maps, ContentValues and
 * fastjson beans. Most conversions build new lists of HashMaps keyed by column names or JSON keys.
 * Keys come from an explicit names array when one is given, otherwise from the cursor's columns, a
 * class's declared fields or the JSON object's own keys. Several methods catch exceptions, print
 * the stack trace and return what was built so far, so callers may receive partial results.
 * JSONArray_删除 is the only method that changes its argument in place.
 */
package com.sj33333.enterprises.nanzhuang.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 数据转换工具
 */
public class DataConvertUtils {

    /**
     * 将CURSOR转换为LIST
     *
     * @param cursor
     * @param names
     * @return
     */
    public static List<Map<String, Object>> converCursorToList(Cursor cursor, String[] names) {
        // Reads from the cursor's current position onward, one map per row, until moveToNext
        // returns false. Every value is read with getString, so a row with id 5 and name a becomes
        // {"id":"5","name":"a"}. Unlike the Class overload, the given names are not checked
        // against the cursor's columns.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        while (cursor.moveToNext()) {
            Map<String, Object> map = new HashMap<String, Object>();
            //如果字段名称为空，则从CURSOR获取字段名称
            String[] keys = names;
            if (names == null) {
                keys = cursor.getColumnNames();
            }
            for (int i = 0; i < keys.length; i++) {
                Log.d("smartcommunity", "key:" + keys[i]);
                map.put(keys[i], cursor.getString(cursor.getColumnIndex(keys[i])));
            }
            list.add(map);
        }
        return list;
    }

    /**
     * 将CURSOR转换为LIST
     *
     * @param cursor
     * @param clazz
     * @return
     */
    public static List<Map<String, Object>> converCursorToList(Cursor cursor, Class<?> clazz) {
        // Only fields declared directly on clazz are used, not inherited ones. If clazz is null or
        // has no fields, names stays null and each row uses the cursor's own column names instead.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        //根据ClASS获取字段名称
        String[] names = null;
        if (clazz != null) {
            Field[] fields = clazz.getDeclaredFields();
            if (fields != null && fields.length > 0) {
                names = new String[fields.length];
            }
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                names[i] = field.getName();

            }
        }

        while (cursor.moveToNext()) {
            Map<String, Object> map = new HashMap<String, Object>();
            //如果字段名称为空，则从CURSOR获取字段名称
            String[] keys = names;
            if (names == null) {
                keys = cursor.getColumnNames();
            }
            for (int i = 0; i < keys.length; i++) {
                Log.d("smartcommunity", "key:" + keys[i]);
                // A field with no column (a static constant, a synthetic field) is left out.
                if (cursor.getColumnIndex(keys[i]) < 0) {
                    continue;
                }
                map.put(keys[i], cursor.getString(cursor.getColumnIndex(keys[i])));
            }
            list.add(map);
        }
        return list;
    }

    /**
     * LIST转CONTENT VALUE LIST
     *
     * @param list
     * @param fields
     * @return
     */
    public static List ListToContentValuesList(List<Map<String, Object>> list, String[] fields) {
        // Builds one ContentValues per map, in list order, storing each value as its toString. A
        // field missing from a map throws inside the try; the exception is caught and printed, so
        // that key is simply absent from that row's ContentValues.
        List valueList = new ArrayList();
        int len = list.size();
        for (int i = 0; i < len; i++) {
            Map map = list.get(i);
            ContentValues contentValues = new ContentValues();
            for (int j = 0; j < fields.length; j++) {
                try {
                    contentValues.put(fields[j], map.get(fields[j]).toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            valueList.add(contentValues);

        }
        return valueList;
    }

    /**
     *@param o
     *
     *@param fields eg: new String[]{"name","address"}
     *
     *@return
     *
     * 将json数组实体+分页属性转换成当前map
     */
    public static Map<String, Object> JSONObjectToMap(JSONObject o, String[] fields) {
        // First copies every top-level key as a string, so "data" is also stored as text. It then
        // adds "list" holding "data" converted by JSONArrayToList. If "data" is missing or not an
        // array, the catch sets "list" to null and "count" to 0 but keeps the keys already copied.
        // An empty "data" array gives an empty list.
        Map<String, Object> map = new HashMap<String, Object>();
        List list = new ArrayList();
        try {
            //json基本属性转换
            Iterator iterator = o.keys();
            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                map.put(key, o.getString(key));
            }

            JSONArray array = o.getJSONArray("data");
            int len = array.length();
            for (int i = 0; i < len; i++) {
                list = JSONArrayToList(array, fields);
            }
            //重新放List属性
            map.put("list", list);
        } catch (Exception e) {
            e.printStackTrace();
            map.put("list", null);
            map.put("count", 0);
        }

        return map;
    }


    /**
     * JSONArray转LIST
     *
     * @param o
     * @param fields
     * @return
     */
    public static List<Map<String, Object>> JSONArrayToList(JSONArray o, String[] fields) {
        // When fields is given, only those keys that exist in each object are kept, as trimmed
        // strings. When fields is null, every key is copied with its raw JSON value, such as a
        // number or a nested JSONObject. An element that is not an object ends the loop, and the
        // maps built before it are returned.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        try {
            //json基本属性转换
            for (int i = 0; i < o.length(); i++) {
                JSONObject object = o.getJSONObject(i);
                Map<String, Object> map = new HashMap<String, Object>();
                if (fields != null) {
                    for (int j = 0; j < fields.length; j++) {
                        if (object.has(fields[j])) {
                            map.put(fields[j], object.getString(fields[j]).trim());
                        }
                    }
                } else {
                    Iterator iterator = object.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next().toString();
                        map.put(key, object.get(key));
                    }
                }
                list.add(map);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * JSONObject转BEAN
     *
     * @param o
     * @param clazz
     * @return
     */
    public static Object JSONObjectToBean(JSONObject o, Class<?> clazz) {
        // Turns the org.json object back into text and lets fastjson bind it to clazz. The caller
        // must cast the result.
        return JSON.parseObject(o.toString(), clazz);

    }

    /**
     * JSONArray转List<obj>
     *
     * @param o
     * @param clazz
     * @return
     */
    public static List<Object> JSONArrayToBean(JSONArray o, Class<?> clazz) {
        // fastjson parses the whole array in one call. An empty array, or a failure on the first
        // parse, leaves the initial empty list as the result.
        List<Object> list = new ArrayList<Object>();
        try {
            //json基本属性转换
            for (int i = 0; i < o.length(); i++) {
                list = (List) JSON.parseArray(o.toString(), clazz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }


    /**
     * Chooses a conversion by substring match on the type name, checked in order from String to
     * Boolean. For example, ("42", "java.lang.Long") gives 42L. A primitive name such as "int"
     * matches nothing, so v is returned unchanged. A malformed number throws NumberFormatException
     * to the caller.
     */
    private static Object changeClassType(String v, String type) {
        Object o = v;
        if (type.indexOf("String") > -1) {
            o = v.toString();
        } else if (type.indexOf("Integer") > -1) {
            o = Integer.parseInt(v);
        } else if (type.indexOf("Long") > -1) {
            o = Long.parseLong(v);
        } else if (type.indexOf("Double") > -1) {
            o = Double.parseDouble(v);
        } else if (type.indexOf("Float") > -1) {
            o = Float.parseFloat(v);
        } else if (type.indexOf("Boolean") > -1) {
            o = Boolean.parseBoolean(v);
        }
        return o;

    }


    /**
     * 获取类的字段
     *
     * @param clazz
     * @return
     */
    public static String[] getFields(Class<?> clazz) {
        // Names are returned in reflection order. A null clazz throws NullPointerException inside
        // the try, and the method then returns null.
        String[] fields = null;
        try {
            Field[] f = clazz.getDeclaredFields();
            fields = new String[f.length];
            for (int i = 0; i < f.length; i++) {
                Field field = f[i];
                fields[i] = field.getName();
            }

        } catch (Exception e) {
            fields = null;
        }

        return fields;
    }

    /**
     * 获得最大列数值
     *
     * @param list  数据源
     * @param field id字段
     * @param by    排序规则 desc,逆序排序；其它，顺序排序
     * @return
     */
    public static long getMaxId(List<Map<String, Object>> list, String field, String by) {
        // Expects the list to be already sorted by field. With by equal to "desc" it reads the
        // first entry, otherwise the last. For ascending ids 3, 7, 9 with by "asc", it reads index
        // 2 and returns 9. An empty field name falls back to "id". The list must be non-empty, and
        // by must be non-null.
        long maxId = 0;
        //设置默认属性值
        if (field == null || field.equals("")) {
            field = "id";
        }

        int listsize = list.size();
        int index = 0;
        if (!by.equals("desc")) {
            //将最大值放在数组最后，需要获得数据源数组的最大下标
            index = listsize - 1;
        }
        Map map = list.get(index);
        maxId = Long.parseLong(map.get(field).toString());

        return maxId;
    }

    /**
     * 将JSON字符串转换成MAp
     *
     * @param json
     * @return
     */
    public static Map stringToMap(String json) {
        // A null or blank string gives an empty map, while malformed JSON or a non-object gives
        // null. Callers therefore have to handle both results. Values are the raw org.json values,
        // not strings.
        Map<String, Object> map = null;
        try {
            map = new HashMap();
            if (json == null || json.trim().equals("")) {
                return map;
            }

            JSONObject o = new JSONObject(json);
            Iterator iterator = o.keys();
            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                Log.d("smartcommunity", "key:" + key);
                Object v = o.get(key);

                Log.d("smartcommunity", "value:" + v);
                map.put(key, v);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("smartcommunity", "e:" + e.toString());
            return null;
        }
        return map;
    }

    /**
     * 将List转成String
     * @param lst
     * @return
     */
    public static String listToString(List<String> lst) {
        // Joins entries with commas and no spaces, so ["a","b"] gives "a,b". An empty list gives
        // "", and a null entry is appended as the text "null".
        if (lst == null) return null;
        StringBuilder result = new StringBuilder();
        boolean firstEntry = true;
        for (String entry: lst) {
            if (firstEntry)
                firstEntry = false;
            else
                result.append(",");
            result.append(entry);
        }

        return result.toString();
    }
    /**
     * 在JSONArray中删除指定下标的对象
     * @param i
     * @param arr
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    public static void JSONArray_删除(int i,JSONArray arr)throws Exception{
        // Negative or out-of-range indexes are ignored, and later elements shift down by one. The
        // method reaches the array's private "values" list by reflection, so it throws if that
        // field does not exist, which is why it declares Exception.
        if(i<0){
            return;
        }
        Field valuesField = JSONArray.class.getDeclaredField("values");
        valuesField.setAccessible(true);
        List<Object> values = (List<Object>) valuesField.get(arr);
        if (i >= values.size()) {
            return;
        }
        values.remove(i);

    }
}
