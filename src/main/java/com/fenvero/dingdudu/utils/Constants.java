/*
 * Screen width and height as shared mutable statics, zero until assigned.
 */
package com.fenvero.dingdudu.utils;

public class Constants {

	public static int SCREEN_WIDTH = 0;
	public static int SCREEN_HEIGHT = 0;

}
