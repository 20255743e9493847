package com.github.lzyzsd.jsbridge;

/**
 * Native side of a bridge handler: gets the data a page sent and answers through function. Called on
 * the main thread.
 */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
