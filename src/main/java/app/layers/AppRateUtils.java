/*
 * Keeps launch and version bookkeeping in AppState's shared static fields and builds the
 * rate-or-share dialog. onAppLaunched counts the session, detects a version-code change, sets
 * rateDialogPending when a prompt is due, and saves. showRateDialog wires each dialog row to a
 * listener that opens the store, shares the store link, dismisses, or opts out for good.
 */
package app.layers;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.Window;

import com.oblazo.multilayerphoto.R;

public abstract class AppRateUtils {

    /**
     * Gives whole days since the last recorded version change, truncated. For example, 36 hours
     * gives 129600000 / 86400000 = 1, and the result is 0 when no change was ever recorded.
     */
    public static int daysSinceVersionChange() {
        return AppState.versionChangedAt > 0
                ? (int) ((System.currentTimeMillis() - AppState.versionChangedAt) / (1000L * 60 * 60 * 24))
                : 0;
    }

    /**
     * Any lookup failure yields 0, which onAppLaunched then compares as if it were a real version
     * code.
     */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static void openStore(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.oblazo.multilayerphoto")));
    }

    /**
     * Also shows the share text as a toast, then lets the user pick a target app for plain-text
     * sharing.
     */
    public static void shareApp(Context context) {
        String shareBody = context.getResources().getString(R.string.help__share_txt) + "\n" +
                "https://play.google.com/store/apps/details?id=com.oblazo.multilayerphoto";
        AppState.getActivity().showToast(shareBody);
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sharingIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(sharingIntent, context.getResources().getString(R.string.help__share_via)));
    }

    public static void onAppLaunched() {
        Context context = AppState.getContext();
        AppState.getActivity().logState("onApplaunched");

        AppState.launchCount++;
        if (AppState.firstLaunchTime == 0)
            AppState.firstLaunchTime = System.currentTimeMillis();
        AppState.sessionsSinceRatePrompt++;
        // Shifts the old code before reading the new one. For example, a stored 4 and an installed
        // 5 mark a version change and stamp its time.
        AppState.previousVersionCode = AppState.currentVersionCode;
        AppState.currentVersionCode = getVersionCode(context);
        AppState.versionChanged = AppState.previousVersionCode != AppState.currentVersionCode;
        if (AppState.versionChanged)
            AppState.versionChangedAt = System.currentTimeMillis();

        // Ask for a rating every third session unless the user declined for good
        AppState.rateDialogPending = false;
        // The counter carries on from its saved value, so starting at 0 the third launch reaches
        // 3, resets the counter and sets the flag.
        if (!AppState.neverRate &&
                AppState.sessionsSinceRatePrompt >= 3 &&
                System.currentTimeMillis() >= AppState.firstLaunchTime) {
            AppState.sessionsSinceRatePrompt = 0;
            AppState.rateDialogPending = true;
        }

        // Persists every field changed above so the counts carry over to the next launch.
        AppState.save(context);
    }

    public static void showRateDialog(Context context) {
        Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The listeners below need rate_share to have these ids, or the call throws.
        d.setContentView(R.layout.rate_share);
        d.setCancelable(true);
        d.findViewById(R.id.loRateApp).setOnClickListener(new StoreOpenListener(context));
        d.findViewById(R.id.loShareApp).setOnClickListener(new ShareClickListener(context));
        d.findViewById(R.id.loRateLater).setOnClickListener(new DismissClickListener(d));
        d.findViewById(R.id.loRateNever).setOnClickListener(new NeverRateClickListener(context, d));
        d.show();
    }
}
