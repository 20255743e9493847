package com.sj33333.enterprises.nanzhuang.models;

import android.content.Context;

import com.sj33333.enterprises.nanzhuang.handlers.DataHandlerFactory;

import java.util.List;
import java.util.Map;

/**
 * One request and its reply, over the handlers package: select posts m/a and the fields through the
 * RemoteDataHandler and keeps the parsed reply (top-level keys as text, the "data" rows under "list").
 */
public class Model extends DataHandlerFactory {
    private Map<String, Object> map;

    public Model(Context context, boolean isLocal) {
        super(context, isLocal);
    }

    /** Synchronous: call it off the main thread. */
    public void select(PostData data) {
        map = getData(data.getMap());
    }

    public Map<String, Object> getData() {
        return map;
    }

    public Object get(String key) {
        return map == null ? null : map.get(key);
    }

    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> getList() {
        return (List<Map<String, Object>>) get("list");
    }

    /** The reply's status, or 0 when there is none. */
    public int getStatus() {
        try {
            return Integer.parseInt(String.valueOf(get("status")));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getInfo() {
        Object info = get("info");
        return info == null ? "" : info.toString();
    }
}
