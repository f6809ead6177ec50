/*
 * Builds small zip archives from name and content pairs, and checks that ZipUtils.zipUnpack
 * rebuilds folders and nested files.
 */
package utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ZipUtilsTest {

	/**
	 * Arguments alternate name and content, so the count must be even. For example, ("a.txt", "a",
	 * "sub/", "") gives a file entry and, because the second name ends in '/', a directory entry.
	 */
	public static void zip(File archive, String... namesAndContents) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive));
		for (int i = 0; i < namesAndContents.length; i += 2) {
			out.putNextEntry(new ZipEntry(namesAndContents[i]));
			out.write(namesAndContents[i + 1].getBytes());
		}
		out.close();
	}

	@Test
	void zipUnpackKeepsFoldersAndNestedFiles(@TempDir File dir) throws IOException {
		File archive = new File(dir, "update.zip");
		zip(archive, "a.txt", "a", "sub/", "", "sub/b.txt", "b");
		ZipUtils.zipUnpack(archive.getPath(), dir + "/out");
		assertEquals("a", Files.readString(new File(dir, "out/a.txt").toPath()));
		assertEquals("b", Files.readString(new File(dir, "out/sub/b.txt").toPath()));
	}
}
