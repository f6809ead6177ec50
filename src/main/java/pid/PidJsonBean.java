/*
 * Holds the pid file content: a process id and a start-time string, set by callers.
 */
package pid;

/**
 * The content of the pid file.
 */
public class PidJsonBean {
	private int processId;
	private String startedAt;

	public int getProcessId() {
		return processId;
	}

	public void setProcessId(int processId) {
		this.processId = processId;
	}

	public void setStartedAt(String startedAt) {
		this.startedAt = startedAt;
	}
}
