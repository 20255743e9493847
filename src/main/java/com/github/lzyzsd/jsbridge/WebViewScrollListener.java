/*
 * Callback that receives a web view's scroll position and up/down direction flags.
 */
package com.github.lzyzsd.jsbridge;

public interface WebViewScrollListener {
	public void onScrollChanged(int x,int y,boolean down,boolean up);
}
