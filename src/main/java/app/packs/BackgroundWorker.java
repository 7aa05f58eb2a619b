/*
 * Subclasses override runInBackground to do the work and return a result code, and onFinished to
 * receive that code. By default the work returns null and the finish does nothing.
 */
package app.packs;

import android.content.Context;

/**
 * A task that starts when it is constructed: a SpinnerTask shows the message while
 * runInBackground runs on the worker thread, then onFinished runs on the main thread.
 */
public abstract class BackgroundWorker {

	protected BackgroundWorker(Context context, String message) {
		// The worker starts from a posted runnable, after the subclass constructor has finished.
		new SpinnerTask(this, message).run(context);
	}

	public Integer runInBackground() {
		return null;
	}

	public void onFinished(Integer result) {
	}
}
