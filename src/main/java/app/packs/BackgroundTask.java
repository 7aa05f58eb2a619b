/*
 * Runs a task in three hops: onPreExecute is posted to the main handler, doInBackground then runs
 * on the shared executor, and its result is posted back for onPostExecute. Progress and cancel
 * callbacks go through that handler as well, so every hook except doInBackground runs there.
 */
package app.packs;

public abstract class BackgroundTask {
	private boolean cancelled = false;

	protected BackgroundTask() {
	}

	public void cancel(boolean mayInterruptIfRunning) {
		this.cancelled = true;
		ThreadUtils.getMainHandler().post(() -> onCancelled());
	}

	protected abstract Integer doInBackground(String... input);

	public void execute(String input) {
		ThreadUtils.getMainHandler().post(() -> {
			onPreExecute();
			ThreadUtils.getExecutor().execute(() -> {
				final Integer result = doInBackground(input);
				ThreadUtils.getMainHandler().post(() -> {
					// A cancel that lands before this posted callback runs skips onPostExecute,
					// but the background work has already run to its end.
					if (!isCancelled()) {
						onPostExecute(result);
					}
				});
			});
		});
	}

	public boolean isCancelled() {
		return this.cancelled;
	}

	protected void onCancelled() {
	}

	protected abstract void onPostExecute(Integer result);

	protected abstract void onPreExecute();

	protected abstract void onProgressUpdate(String... progress);

	public void publishProgress(String... progress) {
		ThreadUtils.getMainHandler().post(() -> onProgressUpdate(progress));
	}
}
