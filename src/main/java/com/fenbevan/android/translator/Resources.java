/*
 * Static fields typed as the generated R classes, so resource ids are also reachable through
 * Resources.
 */
package com.fenbevan.android.translator;

public class Resources {
	public static R.drawable drawable;
	public static R.layout layout;
	public static R.id id;
	public static R.string string;
	public static R.xml xml;
	public static R.array array;
	public static R.attr attr;
	public static R.raw raw;
}
