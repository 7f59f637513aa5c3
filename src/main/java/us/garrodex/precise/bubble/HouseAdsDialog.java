package us.garrodex.precise.bubble;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

/**
 * House ad dialog: shows the downloaded icon of an app that is not installed; a tap on the icon
 * opens that app's store page, and its close control dismisses it.
 */
public class HouseAdsDialog {

	public void showDialog(final Activity activity, final String pack, Bitmap icon) {
		final Dialog dialog = HelpDialog.closableDialog(activity, R.layout.dialog_house_ads);

		ImageView ad = dialog.findViewById(R.id.icon);
		ad.setImageBitmap(icon);
		ad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed whether or not a store app can open the page.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// pack goes into the URI as is, so it should be a bare package name.
					intent.setData(Uri.parse("market://details?id=" + pack));
					// With no app for market: links this throws ActivityNotFoundException; the
					// catch keeps the tap from crashing.
					activity.startActivity(intent);
					dialog.dismiss();
				} catch (Exception e) {
					dialog.dismiss();
				}
			}
		});

		dialog.show();
	}

}
