/*
 * Builds and shows a title-less rating dialog whose state lives in the private preferences file
 * named after the package, the same file the main activity reads. The close button stores the
 * checkbox as nevershowrate, and releasing the rate image sets rated and opens the store listing.
 */
package us.garrodex.precise.bubble;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;

public class RateDialog {

	private Activity activity;
	private SharedPreferences prefs;
	private CheckBox dontShow;
	private ImageView close, rate;

	public void showDialog(Activity activity) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_rate);

		this.activity = activity;
		prefs = this.activity.getSharedPreferences(this.activity
				.getPackageName(), Context.MODE_PRIVATE);
		dontShow = dialog.findViewById(R.id.dontshow);
		// The checkbox starts from the stored value, so reopening shows the earlier choice.
		dontShow.setChecked(prefs.getBoolean("nevershowrate", false));

		close = dialog.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The choice is saved only through this button; dismissing the dialog any other
				// way leaves the stored value unchanged.
				prefs.edit().putBoolean("nevershowrate", dontShow.isChecked())
						.commit();
				dialog.dismiss();
			}
		});
		rate = dialog.findViewById(R.id.imageView1);
		rate.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Swaps the image while pressed. The rated flag is written before the store intent
				// starts, so it stays set even if the intent fails and the catch only dismisses.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					rate.setImageResource(R.drawable.rateon);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					rate.setImageResource(R.drawable.rateoff);
					try {
						prefs.edit().putBoolean("rated", true).commit();
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://details?id="
								+ RateDialog.this.activity.getPackageName()));
						RateDialog.this.activity.startActivity(intent);
						dialog.dismiss();
					} catch (Exception e) {
						dialog.dismiss();
					}
				}
				// Returning true keeps the ACTION_UP that follows the press coming to this
				// listener.
				return true;
			}
		});

		dialog.show();
	}

}
