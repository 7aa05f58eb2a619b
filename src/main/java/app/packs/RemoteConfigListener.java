package app.packs;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Logs the fetched flag, and only when the task succeeded.
 */
class RemoteConfigListener implements OnCompleteListener<Boolean> {

	@Override
	public void onComplete(Task<Boolean> task) {
		if (task.isSuccessful()) {
			boolean fetched = task.getResult();
			Log.d("TAG", "Config params updated: " + fetched);
		}
	}
}
