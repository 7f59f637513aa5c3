package us.garrodex.precise.bubble;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

/**
 * Help dialog opened from the launcher's menu; it tells what the level screen's three buttons do.
 */
public class HelpDialog {

	public void showDialog(Activity activity) {
		closableDialog(activity, R.layout.dialog_help).show();
	}

	/**
	 * A dialog with no title showing the given layout, whose close control dismisses it.
	 */
	static Dialog closableDialog(Activity activity, int layout) {
		final Dialog dialog = new Dialog(activity);
		// Must come before setContentView, since Android refuses window features requested once
		// content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);

		// Every layout given here needs an ImageView with id close, or this lookup fails.
		ImageView close = dialog.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

}
