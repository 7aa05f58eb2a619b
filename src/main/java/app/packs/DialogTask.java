/*
 * Adds a progress dialog to BackgroundTask, driven by two-string commands that doInBackground
 * sends through publish. "showSpinner" and "showPercent" open a dialog with the second string as
 * its message, "closeDialog" dismisses it, and "updateProgress" sets its value. The context is
 * held weakly and set by run just before the task starts.
 */
package app.packs;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblazo.multilayerphoto.R;

import java.lang.ref.WeakReference;

public abstract class DialogTask extends BackgroundTask {
	/**
	 * Weak so a running task does not keep the context alive; getContext returns null once the
	 * context has been collected.
	 */
	private WeakReference contextRef;
	/**
	 * Replaced on each show command, so closeDialog and updateProgress act on the dialog shown
	 * last.
	 */
	protected ProgressDialog dialog;

	@Override
	protected void onPreExecute() {
		
	}

	private Context getContext() {
		return (Context) contextRef.get();
	}

	private void showDialog(String title, String message, int style) {
		dialog = new ProgressDialog(getContext());
		Window window = dialog.getWindow();
		window.setLayout(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		window.setBackgroundDrawable(new ColorDrawable(0x66000000));
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setCancelable(false);
		dialog.setProgressStyle(style);
		// The "updateProgress" values are on this 0 to 100 scale.
		dialog.setMax(100);
		dialog.show();
		// Tint the framework title and divider, if this platform has them
		try {
			int titleId = dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
			if (titleId != 0) {
				TextView tvTitle = dialog.findViewById(titleId);
				tvTitle.setTextColor(getContext().getResources().getColor(R.color.titulo_dialogo));
				tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			}

			int dividerId = dialog.getContext().getResources().getIdentifier("titleDivider", "id", "android");
			View titleDivider = dialog.findViewById(dividerId);
			if (titleDivider != null) {
				titleDivider.setBackgroundColor(dialog.getContext().getResources().getColor(R.color.titulo_dialogo));
			}
		} catch (Exception ignored) {
		}
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		// progress holds the command and then its argument, as publish passes them.
		String command = progress[0];
		String commandArg = progress[1];
		try {
			if (command.equals("showSpinner")) {
				showDialog(getContext().getResources().getString(R.string.wait), commandArg, ProgressDialog.STYLE_SPINNER);
			} else if (command.equals("showPercent")) {
				showDialog(getContext().getResources().getString(R.string.wait), commandArg, ProgressDialog.STYLE_HORIZONTAL);
			} else if (command.equals("closeDialog")) {
				dialog.dismiss();
			} else if (command.equals("updateProgress")) {
				// For example, "updateProgress" with "45" moves the bar to 45 of 100; a
				// non-numeric argument or a dialog never shown is swallowed by the catch.
				dialog.setProgress(Integer.parseInt(commandArg));
			}
		} catch (Exception ignored) {
		}
	}

	public void run(Context context) {
		// Must be set before execute, because the dialog commands read the context on the main
		// thread.
		contextRef = new WeakReference(context);
		execute("");
	}
	
	/**
	 * The command is not applied at once; publishProgress posts it to the main handler, where
	 * onProgressUpdate runs it later.
	 */
	protected void publish(String command, String commandArg) {
		publishProgress(command, commandArg);
	}
}
