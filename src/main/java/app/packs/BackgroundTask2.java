package app.packs;

import android.content.Context;

/**
 * A task that starts when it is constructed: a SpinnerTask shows the message while doWork runs on
 * the worker thread, then onWorkDone runs on the main thread. Subclasses override one work method
 * (doWork, doInBackground or runInBackground) and one finish method (onWorkDone, onDone,
 * onPostExecute or onFinished); each default passes the call on to the next name.
 */
public abstract class BackgroundTask2 {

	protected BackgroundTask2(Context context, String message) {
		// The worker starts from a posted runnable, after the subclass constructor has finished.
		new SpinnerTask(this, message).run(context);
	}

	public Integer doWork() {
		return doInBackground();
	}

	public Integer doInBackground() {
		return runInBackground();
	}

	public Integer runInBackground() {
		return null;
	}

	public void onWorkDone(Integer result) {
		onDone(result);
	}

	public void onDone(Integer result) {
		onPostExecute(result);
	}

	public void onPostExecute(Integer result) {
		onFinished(result);
	}

	public void onFinished(Integer result) {
	}
}
