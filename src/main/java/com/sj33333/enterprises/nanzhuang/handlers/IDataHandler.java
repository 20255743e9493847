/*
 * Contract for data sources: set a base URL, then fetch a map, a row, a list or a raw string.
 */
package com.sj33333.enterprises.nanzhuang.handlers;

import java.util.List;
import java.util.Map;

public interface IDataHandler {
    void setAccessURL(String URL);
    Map<String, Object> getData(Map<String, String> descSql);
    Map getRow(String tableName);
    List getAll(String tableName);
    String getValue(String url);
}
