/*
 * Installs one process-wide default handler on the first call only. Later calls just change
 * traceFile, which the handler reads on each crash. A failed write is ignored, so the earlier
 * handler still runs.
 */
package app.diagnostics;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Appends the stack trace of an uncaught exception to a file, then hands the exception on to the
 * handler that was installed before.
 */
public abstract class ErrorTrace {
	private static String traceFile;
	private static boolean installed;

	public static synchronized void setTraceFile(String path) {
		traceFile = path;
		// The installed flag stops the handler from wrapping itself, which would write every trace
		// twice.
		if (installed) return;
		installed = true;
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
			try (PrintWriter out = new PrintWriter(new FileWriter(traceFile, true))) {
				out.println(new Date() + " " + thread.getName());
				error.printStackTrace(out);
			} catch (Exception ignored) {
			}
			if (previous != null) previous.uncaughtException(thread, error);
		});
	}
}
