/*
 * Extracts a zip archive by streaming each entry into a file or folder at the entry's path under
 * the destination directory.
 */
package utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

	/**
	 * Unpacks every entry of the zip archive under the destination directory.
	 */
	public static void zipUnpack(String archive, String destDir) throws IOException {
		ZipInputStream in = new ZipInputStream(new FileInputStream(archive));
		try {
			ZipEntry entry = in.getNextEntry();
			while (entry != null) {
				File f = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					f.mkdirs();
				} else {
					// File entries can arrive without an earlier folder entry, as with
					// sub/nou2.txt in the updater tests, so their parent folders are created here.
					f.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(f);
					try {
						// The ZipInputStream reports end of stream at the end of the current
						// entry, so the copy stops at that entry's bytes. Only out is closed here,
						// because in must stay open for the next entry.
						FileUtils.copyFiles(in, out);
					} finally {
						out.close();
					}
				}
				// Advancing moves the stream to the next entry's data. The loop ends when no
				// entries remain.
				entry = in.getNextEntry();
			}
		} finally {
			in.close();
		}
	}
}
