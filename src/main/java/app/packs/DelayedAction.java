package app.packs;

import android.os.Handler;
import android.os.Looper;

// Runs execute() on the main thread after the given delay in milliseconds
public abstract class DelayedAction {
    public abstract void execute();
    /**
     * Scheduling happens in the constructor, so creating an instance is enough to queue execute()
     * on the main thread.
     */
    public DelayedAction(int delay) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new DelayedTask(this), delay);
    }
}
