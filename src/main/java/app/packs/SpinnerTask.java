package app.packs;

import app.layers.AppState;

class SpinnerTask extends DialogTask {
	final BackgroundWorker worker;
	final String message;

	SpinnerTask(BackgroundWorker worker, String message) {
		this.worker = worker;
		this.message = message;
	}

	/**
	 * publish posts to the main thread, so closeDialog runs before the posted onPostExecute and
	 * onFinished.
	 */
	@Override
	protected Integer doInBackground(String... params) {
		publish("showSpinner", this.message);
		Integer result = worker.runInBackground();
		publish("closeDialog", "");
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// A task started while busy was set ends the busy state.
		AppState.busy = false;
		this.worker.onFinished(result);
	}
}
