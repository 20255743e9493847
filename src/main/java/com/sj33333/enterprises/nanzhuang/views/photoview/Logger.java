package com.sj33333.enterprises.nanzhuang.views.photoview;

/**
 * The Logger interface. This can be used to have a logging implementation on the library.
 */
public interface Logger {
    /**
     * Each level has a pair of methods, with and without a Throwable; what the int return means is
     * left to the implementation.
     */
    int v(String tag, String msg, Throwable thr);

    int v(String tag, String msg);

    int d(String tag, String msg, Throwable thr);

    int d(String tag, String msg);

    int i(String tag, String msg, Throwable thr);

    int i(String tag, String msg);

    int w(String tag, String msg, Throwable thr);

    int w(String tag, String msg);

    int e(String tag, String msg, Throwable thr);

    int e(String tag, String msg);
}
