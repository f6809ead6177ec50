/*
 * Callbacks that PIDUtils uses to parse, write and name-check pid files and to deal with an older
 * running process.
 */
package pid;

public interface PidCheckingInterface {

	PidJsonBean decodePidFile(String existentPidContent);

	void handleOldProcessRunning(PidJsonBean oldProcess);

	String generatePidFile(int processId);

	String[] getPossibleProcessNames();

	boolean deletePidFileWithShutdownHook();
}
