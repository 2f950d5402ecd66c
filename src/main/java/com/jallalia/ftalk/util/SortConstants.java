/*
 * Integer codes for two sort orders, by name and by date.
 */
package com.jallalia.ftalk.util;

public class SortConstants {
	public static final int SORT_BY_NAME = 1;
	public static final int SORT_BY_DATE = 2;
}
