/*
 * Reports how many bytes remain free for the app on the file system that holds a path, using the
 * StatFs block counts.
 */
package com.linecorp.LGBB3.util;

import android.os.StatFs;

public class DiskUtil {
	/**
	 * Free bytes of the file system that holds path, as getFreeDisk counts them (available
	 * blocks × block size).
	 */
	public static long getFreeSpaceAtPath(String path) {
		StatFs stat = new StatFs(path);
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}
}
