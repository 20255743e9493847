package com.github.lzyzsd.jsbridge;

/**
 * Answers a page's message that names no registered handler with the bridge's error response.
 */
public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack(BridgeAction.errorResponse());
        }
    }
}
