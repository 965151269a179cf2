/* Small working replacement for the MobCells share dialog: offers to share the app through ACTION_SEND. */
package rate.mobcells;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

public class ShareDialog {
	public static void show(final Activity activity, long delayMs) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (activity.isFinishing()) return;
				new AlertDialog.Builder(activity).setMessage("Share this app with your friends?")
						.setPositiveButton("Share", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
										.putExtra(Intent.EXTRA_TEXT, "market://details?id=" + activity.getPackageName());
								activity.startActivity(Intent.createChooser(send, "Share"));
							}
						}).setNegativeButton(android.R.string.cancel, null).show();
			}
		}, delayMs);
	}
}
