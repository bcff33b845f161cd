package org.videolan.libvlc;

import android.os.Build;

/**
 * Stand-in for the one check of the video library's utilities that the player calls.
 */
public class LibVlcUtil {

	public static boolean isJellyBeanOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}
}
