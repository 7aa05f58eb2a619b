/*
 * Builds and shows a dialog without a title from the login layout as soon as it is constructed,
 * with the three fields filled from the arguments. Each close reports to the subclass through one
 * path only: the negative button calls cancel(), which fires the cancel listener, while the
 * positive button calls dismiss(), which does not.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.EditText;

import com.oblazo.multilayerphoto.R;

/**
 * Asks for a host, a user and a password. OK reports the three values; Cancel, back or an outside
 * tap reports a cancel.
 */
public abstract class LoginDialog {

    /**
     * The dialog is shown before any subclass constructor body runs, so subclasses cannot use
     * their own fields here; the callbacks fire only on later taps.
     */
    public LoginDialog(Context ctx, String host, String user, String password) {
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_login);
        dialog.setCancelable(true);
        final EditText etHost = (EditText) dialog.findViewById(R.id.etHost);
        final EditText etUser = (EditText) dialog.findViewById(R.id.etUser);
        final EditText etPassword = (EditText) dialog.findViewById(R.id.etPassword);
        etHost.setText(host);
        etUser.setText(user);
        etPassword.setText(password);
        // Back, an outside tap and the negative button all end up here through cancel().
        dialog.setOnCancelListener(d -> onCancel());
        dialog.findViewById(R.id.negativeButton).setOnClickListener(v -> dialog.cancel());
        dialog.findViewById(R.id.positiveButton).setOnClickListener(v -> {
            // dismiss() skips the cancel listener, so OK never also reports a cancel.
            dialog.dismiss();
            onLogin(etHost.getText().toString(), etUser.getText().toString(), etPassword.getText().toString());
        });
        dialog.show();
    }

    public abstract void onLogin(String host, String user, String password);

    public abstract void onCancel();
}
