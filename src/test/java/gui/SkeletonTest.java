/*
 * End-to-end tests that drive the real updater window. Each test fills the address field, clicks
 * the button and polls the log for the last expected message, then inspects the lib, update_bkp
 * and update_versions folders in the working directory. The window is shown once for the whole
 * class. Before each test, the four working folders are wiped and lib holds only vechi.txt
 * containing vechi.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.Permission;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import utils.FileUtils;
import utils.ZipUtilsTest;

class SkeletonTest {

	@BeforeAll
	static void showWindow() {
		Skeleton.main(new String[0]);
	}

	@BeforeEach
	void oldLib() throws IOException {
		// Wiping stops backups and copied archives from earlier tests from leaking into later
		// ones. For example, update_bkp must hold exactly one backup.
		String[] dirs = { "lib", "update_bkp", "update_versions", "update_tmp" };
		for (int i = 0; i < dirs.length; i++)
			FileUtils.removeFileRecurse(new File(dirs[i]));
		new File("lib").mkdir();
		Files.writeString(new File("lib/vechi.txt").toPath(), "vechi");
	}

	private String pressUpdate(String address, String lastStep) throws InterruptedException {
		Skeleton skeleton = Skeleton.getInstance();
		skeleton.urlField.setText(address);
		skeleton.updateButton.doClick();
		// Polls every 100 ms, up to 300 times (about 30 seconds), in case the update finishes
		// after doClick returns. The log is returned even if lastStep never appears, so the
		// failing assertion can show it.
		for (int i = 0; i < 300 && !skeleton.unfoldedActions.getText().contains(lastStep); i++)
			Thread.sleep(100);
		return skeleton.unfoldedActions.getText();
	}

	private String read(File f) throws IOException {
		return Files.readString(f.toPath());
	}

	@Test
	void updateFromArchivePath() throws Exception {
		File archive = new File("arhive/update.zip").getAbsoluteFile();
		archive.getParentFile().mkdirs();
		// Includes a nested entry, so extraction must create lib/sub before writing nou2.txt.
		ZipUtilsTest.zip(archive, "nou.txt", "nou", "sub/nou2.txt", "nou2");
		String actions = pressUpdate(archive.getPath(), "Am copiat fisierele din arhiva in lib...");
		assertTrue(actions.endsWith("Am creat folder-ul de versiuni...\nAm descarcat arhiva...\nAm facut backup...\n"
				+ "Am despachetat arhiva...\nAm copiat fisierele din arhiva in lib...\n"), actions);
		assertTrue(new File("update_versions/update.zip").isFile());
		File[] backups = new File("update_bkp").listFiles();
		assertEquals(1, backups.length);
		// Backups go into a folder named year-month-day_hour-minute in digits, which holds a copy
		// of the old lib.
		assertTrue(backups[0].getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d"));
		assertEquals("vechi", read(new File(backups[0], "lib/vechi.txt")));
		assertEquals("nou", read(new File("lib/nou.txt")));
		assertEquals("nou2", read(new File("lib/sub/nou2.txt")));
	}

	@Test
	void wrongAddressLeavesLibAsItWas() throws Exception {
		// An absolute path to an archive that does not exist, so the update must stop before
		// touching lib.
		String actions = pressUpdate(new File("lipsa.zip").getAbsolutePath(), "Update-ul a fost intrerupt!");
		assertTrue(actions.contains("Update-ul a fost intrerupt!"), actions);
		assertArrayEquals(new String[] { "vechi.txt" }, new File("lib").list());
		assertEquals("vechi", read(new File("lib/vechi.txt")));
	}

	@Test
	void failedCopyIntoLibEndsWithoutSuccess() throws Exception {
		// A folder occupying lib/nou.txt blocks copying the archive's nou.txt into lib, which
		// forces the copy-failure path.
		new File("lib/nou.txt").mkdir();
		File archive = new File("arhive/update.zip").getAbsoluteFile();
		archive.getParentFile().mkdirs();
		ZipUtilsTest.zip(archive, "nou.txt", "nou");
		final CountDownLatch exit = new CountDownLatch(1);
		// Any System.exit call counts down the latch and is turned into a SecurityException. The
		// test JVM therefore survives and can still check that the failure path asked to exit.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
				if (perm.getName().startsWith("exitVM")) {
					exit.countDown();
					throw new SecurityException(perm.getName());
				}
			}
		});
		try {
			String actions = pressUpdate(archive.getPath(), "Au intervenit probleme la copierea fisierelor in lib...");
			assertTrue(actions.endsWith("Am despachetat arhiva...\nAu intervenit probleme la copierea fisierelor in lib...\n"), actions);
			assertTrue(exit.await(30, TimeUnit.SECONDS));
		} finally {
			// Removed in finally, so later code can exit normally whatever the outcome.
			System.setSecurityManager(null);
		}
	}
}
