/*
 * Checks UpdaterLogic.handlePIDLogic against real processes. A renamed copy of /bin/sleep runs for
 * 60 seconds, and its pid is written into fiscalwire.pid. After the call, the pid file must hold
 * the current process id and a millisecond timestamp.
 */
package pid;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dever.UpdaterLogic;

class PIDUtilsTest {

	private static final File PID_FILE = new File("fiscalwire.pid");

	@TempDir
	File dir;

	/**
	 * The copy's file name becomes the process command name that PIDUtils compares with the
	 * possible process names.
	 */
	private Process startSleepAs(String name) throws IOException {
		File exe = new File(dir, name);
		Files.copy(Paths.get("/bin/sleep"), exe.toPath());
		return new ProcessBuilder(exe.getPath(), "60").start();
	}

	private void handlePIDLogicWithPidFileOf(Process process) throws IOException {
		Files.writeString(PID_FILE.toPath(), "{\"processId\":" + process.pid() + ",\"startedAt\":\"2020-01-01 00:00:00.000\"}");
		UpdaterLogic.handlePIDLogic();
		String pidFile = Files.readString(PID_FILE.toPath());
		assertTrue(pidFile.matches("\\{\"processId\":" + ProcessHandle.current().pid()
				+ ",\"startedAt\":\"\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}\"\\}"), pidFile);
	}

	@Test
	void oldProgramIsStopped() throws Exception {
		// A process named fprint counts as the old program, so it must be stopped within 5
		// seconds.
		Process old = startSleepAs("fprint");
		handlePIDLogicWithPidFileOf(old);
		assertTrue(old.waitFor(5, TimeUnit.SECONDS));
	}

	@Test
	void endedOrOtherProcessesAreLeftAlone() throws Exception {
		// A pid whose process has already exited is simply overwritten. A live process with a
		// non-matching name, altceva, must keep running.
		Process ended = startSleepAs("fprint");
		ended.destroy();
		ended.waitFor();
		handlePIDLogicWithPidFileOf(ended);
		Process other = startSleepAs("altceva");
		try {
			handlePIDLogicWithPidFileOf(other);
			assertTrue(other.isAlive());
		} finally {
			other.destroy();
		}
	}
}
