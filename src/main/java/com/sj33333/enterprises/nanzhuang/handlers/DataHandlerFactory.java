/*
 * Builds one data handler in the constructor and forwards getData and setAccessURL to it, so a URL
 * set here applies to every later getData call on this factory.
 */
package com.sj33333.enterprises.nanzhuang.handlers;

import android.content.Context;

import java.util.Map;

public class DataHandlerFactory {
    public IDataHandler iDataHandler;

    public DataHandlerFactory(Context context, boolean isLocalData) {
        iDataHandler = createDataHandler(context, isLocalData);
    }

    public IDataHandler createDataHandler(Context context, boolean isLocalData) {
        if (isLocalData)
            return new RemoteDataHandler(context);
        return new RemoteDataHandler(context);
    }

    public Map<String, Object> getData(Map<String, String> descSql) {
        return iDataHandler.getData(descSql);
    }

    public IDataHandler createLocalDataHandler(Context context) {
        return new RemoteDataHandler(context);
    }

    /**
     * Unlike the other creators, this handler has no context, which the RemoteDataHandler
     * form-POST path needs for the area id, token and device id.
     */
    public IDataHandler createRemoteDataHandler() {
        return new RemoteDataHandler();
    }

    public void setAccessURL(String url) {
        iDataHandler.setAccessURL(url);
    }
}
