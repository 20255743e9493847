package com.sj33333.enterprises.nanzhuang.models;

import java.util.HashMap;
import java.util.Map;

/**
 * A bag of request fields (m, a and the parameters), also posted as an EventBus event.
 */
public class PostData {
    private final Map<String, String> map = new HashMap<>();

    public PostData add(String key, String value) {
        map.put(key, value);
        return this;
    }

    public Map<String, String> getMap() {
        return map;
    }
}
