/* Small working replacement for the MobCells rate library: dp conversion and the rate-or-quit dialog. */
package rate.mobcells;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class Rate {
	public static int dp2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Asks to rate the app in the store before leaving; either answer but cancel finishes the activity. */
	public static void showQuitRate(final Activity activity) {
		new AlertDialog.Builder(activity).setMessage("Enjoying the app? Rate it before you go.")
				.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							activity.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=" + activity.getPackageName())));
						} catch (Exception e) {
						}
						activity.finish();
					}
				}).setNegativeButton("Quit", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).setNeutralButton(android.R.string.cancel, null).show();
	}
}
