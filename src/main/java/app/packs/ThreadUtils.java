package app.packs;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * One worker thread for all background tasks, so tasks that change the shared document run one
 * after another in the order they were started.
 */
public abstract class ThreadUtils {
	private static final Executor executor = Executors.newSingleThreadExecutor();
	private static Handler mainHandler;

	public static synchronized Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	public static Executor getExecutor() {
		return executor;
	}
}
