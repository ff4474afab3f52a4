package org.renvivel.util.misc;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.apache.commons.io.IOUtils;

/**
 * Runs a command line, split on white space, in its working directory when one is set, and keeps
 * its standard output and error.
 */
public class SystemCommand {

	private String commandLine;
	private File workingDirectory;
	/**
	 * Volatile so interrupt on another thread sees the current process; null when idle.
	 */
	private volatile Process process;
	private String standardOutput = "";
	private String standardError = "";

	/** Runs the command, waits for it and returns its exit code. */
	public int execute() throws IOException, InterruptedException, ExecutionException {
		// A plain whitespace split with no quoting, so no argument can hold a space.
		ProcessBuilder builder = new ProcessBuilder(commandLine.trim().split("\\s+"));
		// A null directory runs in the JVM's current directory.
		builder.directory(workingDirectory);
		final Process started = builder.start();
		process = started;
		try {
			// Closing stdin gives the process end of input at once instead of a wait on it.
			started.getOutputStream().close();
			// Standard error drains on its own thread while standard output drains here, so
			// neither pipe fills and stalls the child.
			FutureTask<String> error = new FutureTask<String>(
					() -> IOUtils.toString(started.getErrorStream(), Charset.defaultCharset()));
			new Thread(error).start();
			standardOutput = IOUtils.toString(started.getInputStream(), Charset.defaultCharset());
			standardError = error.get();
			return started.waitFor();
		} finally {
			// Cleared even on failure, so isExecuting is false afterwards.
			process = null;
		}
	}

	public boolean isExecuting() {
		return process != null;
	}

	/** Ends the running process. */
	public void interrupt() {
		// A local copy, so clearing the field after the null check cannot cause a
		// NullPointerException.
		Process running = process;
		if (running != null)
			running.destroy();
	}

	public String getStandardOutputString() {
		return standardOutput;
	}

	public String getStandardErrorString() {
		return standardError;
	}

	public void setCommandLine(String commandLine) {
		this.commandLine = commandLine;
	}

	public File getWorkingDirectory() {
		return workingDirectory;
	}

	public void setWorkingDirectory(File workingDirectory) {
		this.workingDirectory = workingDirectory;
	}
}
