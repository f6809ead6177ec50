package pid;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import utils.FileUtils;
import utils.Logger;

public class PIDUtils {

	/**
	 * Stops the old process named in the pid file <appName>.pid of the current
	 * folder, when it still runs under one of the possible names, then writes
	 * the current process into the pid file.
	 */
	public static void pidCheckingsAtStartup(String appName, PidCheckingInterface pidInterface) throws IOException {
		File pidFile = new File(appName + ".pid");
		if (pidFile.exists()) {
			PidJsonBean oldProcess = pidInterface.decodePidFile(FileUtils.readFileToString(pidFile.getPath()));
			if (oldProcess != null && isRunningUnder(oldProcess.getProcessId(), pidInterface.getPossibleProcessNames()))
				pidInterface.handleOldProcessRunning(oldProcess);
		}
		Files.write(pidFile.toPath(), pidInterface.generatePidFile((int) ProcessHandle.current().pid()).getBytes());
		if (pidInterface.deletePidFileWithShutdownHook())
			pidFile.deleteOnExit();
	}

	private static boolean isRunningUnder(int processId, String[] possibleNames) {
		Optional<ProcessHandle> process = ProcessHandle.of(processId);
		if (!process.isPresent() || !process.get().isAlive())
			return false;
		String name = new File(process.get().info().command().orElse("")).getName();
		if (name.lastIndexOf('.') > 0)
			name = name.substring(0, name.lastIndexOf('.'));
		for (int i = 0; i < possibleNames.length; i++) {
			if (possibleNames[i].equals(name))
				return true;
		}
		return false;
	}

	/**
	 * Ends the process forcibly and waits a few seconds for it to go.
	 * 
	 * @return true when the process no longer runs
	 */
	public static boolean killProcess(int processId) {
		Optional<ProcessHandle> process = ProcessHandle.of(processId);
		if (!process.isPresent())
			return true;
		process.get().destroyForcibly();
		try {
			process.get().onExit().get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			Logger.logException(PIDUtils.class, e);
		}
		return !process.get().isAlive();
	}
}
