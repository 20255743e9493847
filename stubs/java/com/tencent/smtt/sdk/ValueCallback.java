/*
 * Stand-in for the Tencent X5 browser engine (com.tencent.smtt.sdk): a value handed back later.
 */
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
