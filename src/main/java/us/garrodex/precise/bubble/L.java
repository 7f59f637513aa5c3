/*
 * Runs a bubble level screen. Accelerometer readings and orientation-listener angles are turned
 * into the public static angles my_X, my_Y, myOval_X and myOval_Y, each kept in -90 to 90. Touches
 * are matched against button rectangles that the view exposes. Both listeners are registered in
 * onResume and dropped in onPause, so readings only flow while the screen is in front. Ads are
 * shown from launch preferences and once after a delay, with one ad source as fallback for the
 * other, and the rate dialog shares the same preferences file.
 */
package us.garrodex.precise.bubble;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.appnext.ads.interstitial.Interstitial;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

/**
 * Activity that drives the bubble level: it feeds accelerometer and orientation readings into
 * static fields that BubbleLevelView reads, routes touches to the buttons drawn by
 * BubbleLevelView, and shows interstitial ads.
 */
public class L extends Activity implements SensorEventListener,
		View.OnTouchListener {
	private BubbleLevelView bubbleLevelSurfaceView;
	private SensorManager sensorManager;
	/** values computed from the sensors */
	public static float my_X, my_Y, myOval_X, myOval_Y, value0, value1, value2;
	private Context context;

	private OrientationEventListener myOrientationEventListener;
	private Handler handler;

	/**
	 * Set on ACTION_DOWN from the button rectangle the finger landed in; ACTION_UP fires a
	 * button's action only if its flag is set and the finger is still inside that button.
	 */
	private boolean calibrateButtonClicked, lockButtonClicked,
			modeChangeButtonClicked;

	private StartAppAd startAppAd;
	private Interstitial interstitial_Ad;

	/**
	 * Runs before onCreate; context keeps this activity for the isFinishing check in the delayed
	 * runnable.
	 */
	public L() {
		startAppAd = new StartAppAd(this);
		context = this;

		calibrateButtonClicked = false;
		lockButtonClicked = false;
		modeChangeButtonClicked = false;
	}

	@Override
	public void onBackPressed() {
		// Gives the ad object the Back press first, then lets the activity handle it as usual.
		startAppAd.onBackPressed();

		super.onBackPressed();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// sets the surface for the bubble level
		bubbleLevelSurfaceView = new BubbleLevelView(this);
		bubbleLevelSurfaceView.setOnTouchListener(this);

		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);

		// keeps the screen on at all times
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The interstitial is only created on API 14 and later; advertisings checks the same
		// version before touching it, since the field stays null otherwise.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			interstitial_Ad = new Interstitial(this, "YOUR_APPNEXT_PLACEMENT_ID");
			interstitial_Ad.loadAd();
		}

		setContentView(bubbleLevelSurfaceView);

		SharedPreferences prefs = getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE);
		// The first flag defaults to true, so the very first launch shows neither the rate dialog
		// nor an ad from here; the flag is then written false, and later launches take this
		// branch.
		boolean firstLaunch = prefs.getBoolean("first", true);
		if (!firstLaunch) {
			// show the rate dialog unless it was disabled or the app was
			// rated; otherwise show ads
			boolean neverShowRate = prefs.getBoolean("nevershowrate", false);
			boolean rated = prefs.getBoolean("rated", false);
			if (!neverShowRate && !rated) {
				// Any exception while showing the rate dialog is swallowed, so the activity still
				// starts without it.
				try {
					RateDialog alert = new RateDialog();
					alert.showDialog(this);
				} catch (Exception e) {
				}
			} else {
				advertisings();
			}
		} else {
			// commit writes synchronously, so the flag is stored before onCreate goes on.
			prefs.edit().putBoolean("first", false).commit();
		}

		// sets the sensor manager
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		handler = new Handler();
		// Shows one ad 20 seconds (20 * 1000 ms) after creation unless the activity is finishing;
		// onDestroy removes this callback if it has not yet run.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!((Activity) context).isFinishing()) {
					advertisings();
				}
			}
		}, 20 * 1000);

		// LISTENER FOR THE ORIENTATION OF THE LEVEL
		myOrientationEventListener = new OrientationEventListener(this,
				SensorManager.SENSOR_DELAY_NORMAL) {
			@Override
			public void onOrientationChanged(int degrees) {
				// A phone lying flat has no orientation; the last readings stay.
				if (degrees == ORIENTATION_UNKNOWN)
					return;
				// determines the orientation of the device
				int orientation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay().getRotation();
				// Adds the display rotation to the raw angle so the value follows the screen's
				// frame; for example 30 degrees on a screen rotated 90 becomes 120.
				if (orientation == Surface.ROTATION_90)
					degrees += 90;
				else if (orientation == Surface.ROTATION_180)
					degrees += 180;
				else if (orientation == Surface.ROTATION_270)
					degrees += 270;

				// in the case of an overflow
				if (degrees > 360)
					degrees = degrees - 360;

				// my_X is computed [-90;90]
				if (degrees >= 0 && degrees <= 90) {
					// Maps the angle to my_X: 0..90 gives 0..-90, 91..180 pins -90, 181..270 pins
					// 90, and anything higher gives 360 minus the angle, e.g. 300 gives 60.
					my_X = -degrees;
				} else if (degrees > 90 && degrees <= 180) {
					my_X = -90;
				} else if (degrees > 180 && degrees <= 270) {
					my_X = 90;
				} else {
					my_X = 360 - degrees;
				}
				my_X = my_X > 90 ? 90 : my_X;

				// my_Y depends on the second-mode angle the view holds, -90 or 90; for any other
				// value my_Y keeps its last reading.
				if (bubbleLevelSurfaceView
						.getDrawingDegreesesForSecondMode() == -90) {
					// my_Y is computed [-90;90]
					if (degrees >= 0 && degrees <= 90) {
						// With -90, angles 0..180 give 90 minus the angle, e.g. 30 gives 60 and
						// 150 gives -60; 181..270 pins -90 and higher angles pin 90.
						my_Y = -(degrees - 90);
					} else if (degrees > 90 && degrees <= 180) {
						my_Y = -(degrees - 90);
					} else if (degrees > 180 && degrees <= 270) {
						my_Y = -90;
					} else {
						my_Y = 90;
					}
					my_Y = my_Y > 90 ? 90 : my_Y;
					my_Y = my_Y < -90 ? -90 : my_Y;
				} else if (bubbleLevelSurfaceView
						.getDrawingDegreesesForSecondMode() == 90) {
					// my_Y is computed [-90;90]
					if (degrees >= 0 && degrees <= 90) {
						// With 90, 0..90 pins -90, 91..180 pins 90, and higher angles give 270
						// minus the angle, e.g. 300 gives -30.
						my_Y = -90;
					} else if (degrees > 90 && degrees <= 180) {
						my_Y = 90;
					} else if (degrees > 180 && degrees <= 270) {
						my_Y = 270 - degrees;
					} else {
						my_Y = 270 - degrees;
					}
					my_Y = my_Y > 90 ? 90 : my_Y;
					my_Y = my_Y < -90 ? -90 : my_Y;
				}

				// The mode only switches once the angle is well inside one side, 21..159 for -90
				// and 201..339 for 90, so angles near 0 and 180 keep the current mode. A switch
				// affects my_Y from the next call, since this call's my_Y was already computed.
				if (degrees > 20 && degrees < 160) {
					bubbleLevelSurfaceView.setDrawingDegreesesForSecondMode(-90);
				} else if (degrees > 200 && degrees < 340) {
					bubbleLevelSurfaceView.setDrawingDegreesesForSecondMode(90);
				}
			}
		};
	}

	/** Called when the activity is paused. */
	@Override
	protected void onPause() {
		super.onPause();
		bubbleLevelSurfaceView.localPause();
		// Unregisters on pause so the sensors do not keep running; onResume registers again.
		sensorManager.unregisterListener(this);
		// The orientation listener is disabled too; onResume enables it again only if the device
		// can detect orientation.
		myOrientationEventListener.disable();
	}

	/** Drops the pending ad, so a destroyed instance shows none. */
	@Override
	protected void onDestroy() {
		// A null token removes every pending callback and message on this handler, including the
		// delayed ad.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/** Called when the application is resumed. */
	@Override
	protected void onResume() {
		super.onResume();
		bubbleLevelSurfaceView.localResume();
		// Only the accelerometer is registered; onSensorChanged also ignores other sensor types.
		Sensor sensor_accel = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorManager.registerListener(this, sensor_accel,
				SensorManager.SENSOR_DELAY_NORMAL);
		if (myOrientationEventListener.canDetectOrientation()) {
			myOrientationEventListener.enable();
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// sensor return values for X [-10, 10] and Y [-10,10]
			float[] values = event.values;

			// determines the orientation of the device
			int orientation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay().getRotation();

			// Swaps and negates the raw X and Y so the bubble axes follow the screen, e.g. at
			// ROTATION_90 the screen's X is minus the device's Y. Unknown rotation values fall
			// back to the unrotated mapping.
			if (orientation == Surface.ROTATION_0) {
				myOval_X = values[0];
				myOval_Y = values[1];
			} else if (orientation == Surface.ROTATION_90) {
				myOval_X = -values[1];
				myOval_Y = values[0];
			} else if (orientation == Surface.ROTATION_180) {
				myOval_X = -values[0];
				myOval_Y = -values[1];
			} else if (orientation == Surface.ROTATION_270) {
				myOval_X = values[1];
				myOval_Y = -values[0];
			} else {
				myOval_X = values[0];
				myOval_Y = values[1];
			}
			// The raw, unrotated readings of all three axes are kept in value0..value2, before the
			// scaling below.
			value0 = values[0];
			value1 = values[1];
			value2 = values[2];

			// myOval_X is computed [-90;90]
			if (myOval_X >= 10) {
				myOval_X = 90;
			} else if (myOval_X <= -10) {
				myOval_X = -90;
			} else {
				myOval_X *= 9;
			}
			// myOval_Y is computed [-90;90]
			if (myOval_Y >= 10) {
				myOval_Y = 90;
			} else if (myOval_Y <= -10) {
				myOval_Y = -90;
			} else {
				myOval_Y *= 9;
			}
		}
	}

	/**
	 * Accuracy changes are ignored.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	// listener for touch events
	@Override
	public boolean onTouch(View v, MotionEvent m) {
		// Always returns true, so the view keeps receiving the rest of the gesture after
		// ACTION_DOWN.
		switch (m.getAction()) {
		case MotionEvent.ACTION_DOWN:
			calibrateButtonClicked = checkIfCalibrateClicked(m.getX(),
					m.getY());
			lockButtonClicked = checkIfLockButtonClicked(m.getX(), m.getY());
			modeChangeButtonClicked = checkIfModeChangeButtonClicked(m.getX(),
					m.getY());
			break;
		case MotionEvent.ACTION_UP:
			// Only the first set flag is checked, in the order calibrate, lock, mode. Its action
			// runs only if the lift point lies inside the same rectangle as the press, so sliding
			// off a button cancels it.
			if (calibrateButtonClicked) {
				if (checkIfCalibrateClicked(m.getX(), m.getY())) {
					Toast.makeText(this, "Calibrated", Toast.LENGTH_SHORT)
							.show();
					bubbleLevelSurfaceView.calibrateButtonClicked();
				}
			} else if (lockButtonClicked) {
				if (checkIfLockButtonClicked(m.getX(), m.getY())) {
					Toast.makeText(this, "Locked/Unlocked", Toast.LENGTH_SHORT)
							.show();
					bubbleLevelSurfaceView.lockButtonClicked();
				}
			} else if (modeChangeButtonClicked) {
				if (checkIfModeChangeButtonClicked(m.getX(), m.getY())) {
					Toast.makeText(this, "Mode changed", Toast.LENGTH_SHORT)
							.show();
					bubbleLevelSurfaceView.changeModeButtonClicked();
				}
			}
			break;
		}
		return true;
	}

	/**
	 * Strict inequalities mean a touch exactly on the edge counts as outside. The left and right Y
	 * fields serve as the lower and upper vertical bounds.
	 */
	private boolean checkIfCalibrateClicked(float pos_X, float pos_Y) {
		if (pos_X > bubbleLevelSurfaceView.calibrate_left_X
				&& pos_X < bubbleLevelSurfaceView.calibrate_right_X) {
			if (pos_Y > bubbleLevelSurfaceView.calibrate_left_Y
					&& pos_Y < bubbleLevelSurfaceView.calibrate_right_Y) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same strict rectangle test, against the lock button's bounds.
	 */
	private boolean checkIfLockButtonClicked(float pos_X, float pos_Y) {
		if (pos_X > bubbleLevelSurfaceView.lock_left_X
				&& pos_X < bubbleLevelSurfaceView.lock_right_X) {
			if (pos_Y > bubbleLevelSurfaceView.lock_left_Y
					&& pos_Y < bubbleLevelSurfaceView.lock_right_Y) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same strict rectangle test, against the mode button's bounds.
	 */
	private boolean checkIfModeChangeButtonClicked(float pos_X, float pos_Y) {
		if (pos_X > bubbleLevelSurfaceView.mode_left_X
				&& pos_X < bubbleLevelSurfaceView.mode_right_X) {
			if (pos_Y > bubbleLevelSurfaceView.mode_left_Y
					&& pos_Y < bubbleLevelSurfaceView.mode_right_Y) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows whichever ad is ready, then requests the next one so a later call has something to
	 * show. On API 14 and later the second source is used only when no interstitial is loaded, and
	 * the interstitial is reloaded either way.
	 */
	private void advertisings() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (interstitial_Ad.isAdLoaded()) {
				interstitial_Ad.showAd();
				interstitial_Ad.loadAd();
			} else {
				startAppAd.showAd();
				startAppAd.loadAd();
				interstitial_Ad.loadAd();
			}
		} else {
			startAppAd.showAd();
			startAppAd.loadAd();
		}
	}
}
