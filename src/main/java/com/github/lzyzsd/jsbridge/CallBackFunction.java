package com.github.lzyzsd.jsbridge;

/**
 * The answer to a bridge call. The bridge's own functions may be called from any thread; they pass
 * the answer on on the main thread.
 */
public interface CallBackFunction {
    void onCallBack(String data);
}
