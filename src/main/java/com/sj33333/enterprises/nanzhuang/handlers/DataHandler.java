/*
 * Base handler whose interface methods all return null or do nothing; subclasses override the ones
 * they serve and may keep their last result in the shared mData field.
 */
package com.sj33333.enterprises.nanzhuang.handlers;

import java.util.List;
import java.util.Map;

public class DataHandler implements IDataHandler {
    protected Map<String, Object> mData = null;

    @Override
    public List<Map<String, Object>> getAll(String tableName) {
        return null;
    }

    @Override
    public Map<String, Object> getRow(String tableName) {
        return null;
    }

    @Override
    public void setAccessURL(String URL) {

    }

    @Override
    public Map<String, Object> getData(Map<String, String> descSql) {
        return null;
    }

    @Override
    public String getValue(String url) {
        return null;
    }
}
