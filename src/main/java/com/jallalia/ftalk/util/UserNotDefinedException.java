/*
 * A checked exception with no state; RootService.onStartCommand catches it and skips connecting.
 */
package com.jallalia.ftalk.util;

public class UserNotDefinedException extends Exception {
	private static final long serialVersionUID = -378873255307930256L;

}
