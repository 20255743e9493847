/*
 * Builds fixed JSON status replies with the code as a quoted string, such as
 * {"status_code":"200"}.
 */
package com.github.lzyzsd.jsbridge;

public class BridgeAction {
	public static int ACTION_ERROR = 500;
	public static int ACTION_SUCCESS = 200;

	public static String successResponse() {
		return String.format("{\"status_code\":\"%d\"}", ACTION_SUCCESS);
	}

	public static String errorResponse() {
		return String.format("{\"status_code\":\"%d\"}", ACTION_ERROR);
	}
}
