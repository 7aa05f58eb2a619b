/*
 * Runnable posted by DelayedAction; running it calls that action's execute().
 */
package app.packs;

class DelayedTask implements Runnable {
    final DelayedAction action;
    DelayedTask(DelayedAction sender) {
        action = sender;
    }
    @Override
    public void run() {
        action.execute();
    }
}
