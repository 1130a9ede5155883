/*
 * Packs a list of files into one zip archive, and extracts a zip archive into a directory,
 * streaming both ways through a buffer of BUFFER_SIZE bytes. zip names each entry by the text
 * after the last "/" of its path, so folders are flattened. unzip rebuilds the entry tree under
 * the target directory and skips any entry whose canonical path falls outside it. Any unzip
 * failure is logged under TAG and then rethrown.
 */
package com.linecorp.LGBB3.zip;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
	static String TAG = "unity";

	static int BUFFER_SIZE = 512;

	/**
	 * zip 적용
	 *
	 * @param outputPath String 생성할 zip 파일 경로
	 * @param files      String[] 여러 파일의 경로
	 */
	public static void zip(String outputPath, String[] files) throws IOException {

		// 파일 압축
		FileInputStream fi;
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(outputPath)));
		try {
			byte data[] = new byte[BUFFER_SIZE];

			for (int i = 0; i < files.length; i++) {

				fi = new FileInputStream(files[i]);
				BufferedInputStream origin = new BufferedInputStream(fi, BUFFER_SIZE);
				try {
					// "/data/a/log.txt" becomes the entry "log.txt"; a path with no "/" gives
					// lastIndexOf -1, so substring(0) keeps the whole path. Two files with the
					// same base name produce duplicate entry names, which ZipOutputStream rejects
					// with a ZipException.
					ZipEntry entry = new ZipEntry(files[i].substring(files[i].lastIndexOf("/") + 1));
					out.putNextEntry(entry);

					int count;

					// read returns up to BUFFER_SIZE bytes and -1 at end of file; only count bytes
					// are written, so the last partial chunk carries no stale bytes from the
					// previous read.
					while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
						out.write(data, 0, count);
					}
				} finally {
					origin.close();
				}

			}

		} finally {
			// Closing the stream also finishes the archive, and the finally runs this even when a
			// file in the loop fails to open or read.
			out.close();
		}
	}

	public static void unzip(String zipFile, String location) throws IOException {
		int size;
		byte[] buffer = new byte[BUFFER_SIZE];

		try {
			// The trailing "/" makes location + entry name a child path: "out" + "a.txt" would
			// otherwise give "outa.txt".
			if (!location.endsWith("/")) {
				location += "/";
			}
			File f = new File(location);
			if (!f.isDirectory()) {
				f.mkdirs();
			}
			// The separator is appended so that a target such as "/x/out" does not accept the
			// sibling "/x/outside" in the prefix check below.
			String canonicalLocation = f.getCanonicalPath() + File.separator;
			ZipInputStream zin;
			zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile), BUFFER_SIZE));

			try {
				ZipEntry ze = null;
				while ((ze = zin.getNextEntry()) != null) {
					String path = location + ze.getName();
					File unzipFile = new File(path);

					// skip entries whose path would escape the target directory
					if (!unzipFile.getCanonicalPath().startsWith(canonicalLocation)) {
						continue;
					}

					// Directory entries only create folders. File entries create their parent
					// folders first, because an archive may list a file without a separate entry
					// for its folder.
					if (ze.isDirectory()) {
						if (!unzipFile.isDirectory()) {
							unzipFile.mkdirs();
						}
					} else {
						// check for and create parent directories if they don't exist
						File parentDir = unzipFile.getParentFile();

						if (null != parentDir) {
							if (!parentDir.isDirectory()) {
								parentDir.mkdirs();
							}
						}

						// unzip the file
						FileOutputStream out = new FileOutputStream(unzipFile, false);
						BufferedOutputStream fout = new BufferedOutputStream(out, BUFFER_SIZE);
						try {
							// zin.read returns -1 at the end of the current entry, not of the
							// whole archive, so the outer loop moves on to the next entry.
							while ((size = zin.read(buffer, 0, BUFFER_SIZE)) != -1) {
								fout.write(buffer, 0, size);
							}

							zin.closeEntry();
						} finally {
							fout.flush();
							fout.close();
						}
					}
				}
			} finally {
				zin.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "Unzip exception", e);
			// Rethrown after logging, so the caller still sees the failure.
			throw e;
		}
	}

}
