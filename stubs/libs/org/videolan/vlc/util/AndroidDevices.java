package org.videolan.vlc.util;

import android.os.Build;

/**
 * Stand-in for the one device check of the video player's utilities that the player calls.
 */
public class AndroidDevices {

	/** Honeycomb tablets (API 11 to 13) have one combined system bar and no separate status bar. */
	public static boolean hasCombBar() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
}
