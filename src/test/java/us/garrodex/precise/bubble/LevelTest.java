/*
 * Drives the level activity L under Robolectric. Accelerometer events go in through tilt(), and
 * what the view draws comes back through DeviceSurfaceView, which counts posted frames and keeps
 * the last canvas or bitmap. Frames arrive while the test thread sleeps, so the helpers wait in
 * real time, read the drawn text and, for gliding readings, wait until the text stops changing.
 * Taps land at the middle of the calibrate, lock and mode rectangles that BubbleLevelView exposes,
 * and each tap helper waits for one frame before reading them. Raw readings are checked through
 * static fields of L.
 */
package us.garrodex.precise.bubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LevelTest.DeviceSurfaceView.class)
public class LevelTest {

	/**
	 * The device's part that Robolectric lacks: a surface that is valid once the view has its size,
	 * and a canvas for each frame (drawing into a bitmap under native graphics).
	 */
	@Implements(SurfaceView.class)
	public static class DeviceSurfaceView extends ShadowSurfaceView {
		/**
		 * Written by the thread that posts frames and read by the test thread, hence volatile. The
		 * count is never reset, so waits compare against a saved value.
		 */
		static volatile int frames;
		/**
		 * The last posted canvas, read for its drawn text and drawing description.
		 */
		static volatile Canvas frame;
		/**
		 * The last frame's bitmap; under legacy graphics each post sets it to null, because no
		 * bitmap is then drawn into.
		 */
		static volatile Bitmap picture;

		@Implementation
		protected SurfaceHolder getHolder() {
			// A new holder on every call, each keeping its own last bitmap.
			return new FakeSurfaceHolder() {
				private Bitmap drawing;

				@Override
				public Surface getSurface() {
					return new Surface() {
						@Override
						public boolean isValid() {
							// The surface counts as valid only once layout has given the view a
							// width, so nothing is drawn before that.
							return realView.getWidth() > 0;
						}
					};
				}

				@Override
				public Canvas lockCanvas() {
					// Legacy graphics give a canvas sized to the view that records draw calls;
					// native graphics draw into a new bitmap for each frame.
					if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.LEGACY) {
						Canvas canvas = new Canvas();
						((ShadowLegacyCanvas) shadowOf(canvas)).setWidth(realView.getWidth());
						((ShadowLegacyCanvas) shadowOf(canvas)).setHeight(realView.getHeight());
						return canvas;
					}
					drawing = Bitmap.createBitmap(realView.getWidth(), realView.getHeight(), Bitmap.Config.ARGB_8888);
					return new Canvas(drawing);
				}

				@Override
				public void unlockCanvasAndPost(Canvas canvas) {
					// Publishes the frame before counting it, so a waiter that sees the count rise
					// finds this frame's canvas and bitmap.
					frame = canvas;
					picture = drawing;
					frames++;
				}
			};
		}
	}

	private ActivityController<L> controller;
	private BubbleLevelView view;
	private Sensor accelerometer;

	@Before
	public void addAccelerometer() {
		// Robolectric offers no accelerometer unless one is added; each test adds one so that L
		// can register for it.
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensorManager()).addSensor(accelerometer);
	}

	@After
	public void finish() {
		controller.pause().stop().destroy();
	}

	private static SensorManager sensorManager() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("us.garrodex.precise.bubble", 0);
	}

	private L start() {
		controller = Robolectric.buildActivity(L.class).setup();
		// The first child of the content view is the level view, read for its size and its icon
		// rectangles.
		view = (BubbleLevelView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
		return controller.get();
	}

	/** The phone held with gravity (x, y, z), as the accelerometer reports it. */
	private void tilt(float x, float y, float z) {
		// Goes only to listeners registered at that moment, so a paused activity that has
		// unregistered receives nothing.
		shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { x, y, z }).setTimestamp(1).build());
	}

	private static void frames(int count) throws InterruptedException {
		int seen = DeviceSurfaceView.frames;
		// Polls every 10 ms for at most count seconds (100 × count polls). If the frames never
		// come it returns silently, and the caller's assertion fails instead.
		for (int i = 0; i < 100 * count && DeviceSurfaceView.frames < seen + count; i++) {
			Thread.sleep(10);
		}
	}

	/** Waits for three more frames; the last one's text. */
	private String text() throws InterruptedException {
		frames(3);
		// Text event 0 is the first text drawn in that frame, which these tests read as the
		// level's reading.
		return shadowOf(DeviceSurfaceView.frame).getDrawnTextEvent(0).text;
	}

	/** The text once the bubble has glided to rest. */
	private String settled() throws InterruptedException {
		// Starting from "" makes the loop read at least twice. It stops when two readings in a row
		// match, or after 100 more, and returns the last one.
		String before = "", now = text();
		for (int i = 0; i < 100 && !now.equals(before); i++) {
			before = now;
			now = text();
		}
		return now;
	}

	private static double number(String text, int index) {
		// Matches signed numbers with one decimal: "X: 18.0°    Y: -27.0°" gives 18.0 at index 0
		// and -27.0 at index 1. An index past the last match makes group() throw
		// IllegalStateException.
		Matcher m = Pattern.compile("-?\\d+\\.\\d").matcher(text);
		for (int i = 0; i <= index; i++) {
			m.find();
		}
		return Double.parseDouble(m.group());
	}

	private boolean drawn(String drawable) throws InterruptedException {
		text();
		String description = shadowOf(DeviceSurfaceView.frame).getDescription();
		// The name must be followed by a space or a line end, so drawn("v") does not match a
		// longer name that begins with v.
		return Pattern.compile("drawable/" + drawable + "( |$)", Pattern.MULTILINE).matcher(description).find();
	}

	private static void touch(View target, int action, float x, float y) {
		target.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** A finger down and up at the middle of the rectangle (left, top, right, bottom). */
	private void tap(int left, int top, int right, int bottom) {
		touch(view, MotionEvent.ACTION_DOWN, (left + right) / 2f, (top + bottom) / 2f);
		touch(view, MotionEvent.ACTION_UP, (left + right) / 2f, (top + bottom) / 2f);
	}

	private void tapCalibrate() throws InterruptedException {
		// Waits for at least one posted frame before the rectangle fields are read.
		frames(1);
		tap(view.calibrate_left_X, view.calibrate_left_Y, view.calibrate_right_X, view.calibrate_right_Y);
	}

	private void tapLock() throws InterruptedException {
		frames(1);
		tap(view.lock_left_X, view.lock_left_Y, view.lock_right_X, view.lock_right_Y);
	}

	private void tapMode() throws InterruptedException {
		frames(1);
		tap(view.mode_left_X, view.mode_left_Y, view.mode_right_X, view.mode_right_Y);
	}

	@Test
	public void tubeLevelGlidesToTheTilt() throws Exception {
		start();
		tilt(4.9f, 8.49f, 0); // turned 30° to one side
		// atan2(4.9, 8.49) is about 30°. my_X already holds it when tilt() returns, while the
		// drawn reading glides there over several frames.
		assertEquals(30, L.my_X, 0.5);
		String gliding = text();
		String reading = settled();
		assertTrue(reading.matches("X: -?\\d+\\.\\d°"));
		assertEquals(30, number(reading, 0), 0.5);
		// The reading drawn early in the glide still lags well behind 30.
		assertTrue(number(gliding, 0) < 29);

		tilt(-3.35f, 9.21f, 0); // 20° to the other side
		assertEquals(-20, number(settled(), 0), 0.5);
	}

	@Test
	public void rotatedTubeTurnsWithThePhoneWithLockBesideIt() throws Exception {
		start();
		tapMode();
		tilt(8.49f, 4.9f, 0); // turned 60° clockwise
		// For this tilt the second mode turns its drawing by 90° and reads the Y axis: 90 − 60 =
		// 30, shown as -30.
		assertEquals(90, view.getDrawingDegreesesForSecondMode());
		String reading = settled();
		assertTrue(reading.startsWith("Y: "));
		assertEquals(-30, number(reading, 0), 0.5);
		assertTrue(drawn("stopmeasure"));
		// With the tube turned, the lock icon sits at mid-height in the left half; after turning
		// the other way it moves to the right half.
		assertEquals(view.getHeight() / 2, (view.lock_left_Y + view.lock_right_Y) / 2, 1);
		assertTrue(view.lock_right_X < view.getWidth() / 2);
		tapLock();
		assertEquals("Locked/Unlocked", ShadowToast.getTextOfLatestToast());
		assertTrue(drawn("v"));
		tapLock();

		tilt(-8.49f, 4.9f, 0); // turned 60° the other way: the tube turns
		// This second, slightly different event sets the final reading: 90° − atan(8.4 / 5) ≈ 90 −
		// 59.2 = 30.8, hence 31.
		tilt(-8.4f, 5f, 0);
		assertEquals(-90, view.getDrawingDegreesesForSecondMode());
		assertEquals(31, number(settled(), 0), 0.5);
		assertTrue(view.lock_left_X > view.getWidth() / 2);
	}

	@Test
	public void roundLevelShowsBothAxes() throws Exception {
		start();
		tapMode();
		tapMode();
		// The expected readings are the x and y inputs times nine: 2 gives 18 and -3 gives -27.
		tilt(2, -3, 9);
		String reading = settled();
		assertTrue(reading.matches("X: -?[\\d.]+°    Y: -?[\\d.]+°"));
		assertEquals(18, number(reading, 0), 0.5);
		assertEquals(-27, number(reading, 1), 0.5);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void roundLevelKeepsTheBubbleInsideTheCircle() throws Exception {
		start();
		tapMode();
		tapMode();
		tilt(10, 10, 0); // far past the edge, up and to the right
		frames(60);
		Bitmap picture = DeviceSurfaceView.picture;
		int width = picture.getWidth(), height = picture.getHeight(), count = 0;
		double farthest = 0, sumX = 0, sumY = 0;
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				// y grows downward, so a bubble up and to the right gives a positive summed x
				// offset and a negative summed y offset.
				if (picture.getPixel(x, y) == 0xFFF4FFF0) { // the bubble's fill
					count++;
					sumX += x - width / 2;
					sumY += y - height / 2;
					farthest = Math.max(farthest, Math.hypot(x - width / 2, y - height / 2));
				}
			}
		}
		assertTrue(count > 0);
		// Every bubble pixel must lie within 0.4 of the width from the centre, however far the
		// tilt goes.
		assertTrue(farthest < 0.4 * width);
		assertTrue(sumX > 0 && sumY < 0);
	}

	@Test
	public void calibrateMakesTheCurrentReadingZeroInEachMode() throws Exception {
		start();
		tilt(4.9f, 8.49f, 0);
		// Calibrating at 30° zeroes the reading, so the later tilt to -20° reads -20 − 30 = -50.
		tapCalibrate();
		assertEquals("Calibrated", ShadowToast.getTextOfLatestToast());
		assertEquals("X: 0.0°", text());
		tilt(-3.35f, 9.21f, 0);
		assertEquals(-50, number(settled(), 0), 0.5);

		// Calibrate is tried again in the second and third modes, where it zeroes Y and then both
		// axes.
		tapMode();
		tapCalibrate();
		assertEquals("Y: 0.0°", text());
		tapMode();
		tapCalibrate();
		assertEquals("X: 0.0°    Y: 0.0°", text());
	}

	@Test
	public void lockFreezesTheReadingUntilReleased() throws Exception {
		start();
		tilt(4.9f, 8.49f, 0);
		String reading = settled();
		tapLock();
		assertEquals("Locked/Unlocked", ShadowToast.getTextOfLatestToast());
		assertTrue(drawn("v"));
		tilt(-3.35f, 9.21f, 0);
		// The first wait lets any frame already under way pass; the next frame must still show the
		// locked reading.
		text();
		assertEquals(reading, text());

		tapLock();
		// Unlocking brings the stop icon back and lets the reading glide to the new tilt.
		assertTrue(drawn("stopmeasure"));
		assertEquals(-20, number(settled(), 0), 0.5);
	}

	@Test
	public void modeCyclesShowingTheNextAndReleasesTheLock() throws Exception {
		start();
		assertTrue(drawn("two"));
		// Locking before the mode change shows that changing mode releases the lock, as
		// stopmeasure is drawn again. The icon shown is two in the first mode, three in the second
		// and one in the third.
		tapLock();
		tapMode();
		assertEquals("Mode changed", ShadowToast.getTextOfLatestToast());
		assertTrue(drawn("three") && drawn("stopmeasure"));
		assertTrue(text().startsWith("Y: "));
		tapMode();
		assertTrue(drawn("one"));
		assertTrue(text().contains("    Y: "));
		tapMode();
		assertTrue(drawn("two"));
		assertTrue(text().matches("X: [^Y]*"));
	}

	@Test
	public void touchThatEndsOffTheIconDoesNothing() throws Exception {
		start();
		frames(1);
		// The press lands 5 px inside the mode icon's corner; the release lands at the view
		// centre, off every icon.
		touch(view, MotionEvent.ACTION_DOWN, view.mode_left_X + 5, view.mode_left_Y + 5);
		touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
		assertEquals(0, ShadowToast.shownToastCount());
		assertTrue(drawn("two"));
	}

	@Test
	public void accelerometerFollowsTheDisplayRotationAndStaysWithin90() {
		L activity = start();
		// Rows give the expected (X, Y) for rotations 0 to 3 with input (2, 3). Rotation 1 gives
		// (-27, 18), that is (-y, x) times nine; rotation 2 negates both; rotation 3 gives (y,
		// -x).
		float[][] expected = { { 18, 27 }, { -27, 18 }, { -18, -27 }, { 27, -18 } };
		for (int rotation = 0; rotation < 4; rotation++) {
			shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(rotation);
			tilt(2, 3, 9);
			assertEquals(expected[rotation][0], L.myOval_X, 0.01);
			assertEquals(expected[rotation][1], L.myOval_Y, 0.01);
		}
		shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(0);
		// Times nine, 12 and -15 would give 108 and -135, which must be held at 90 and -90.
		tilt(12, -15, 0);
		assertEquals(90, L.myOval_X, 0);
		assertEquals(-90, L.myOval_Y, 0);
	}

	@Test
	public void orientationBandsGiveTheTubeReading() {
		OrientationEventListener listener = ReflectionHelpers.getField(start(), "myOrientationEventListener");
		// Pairs a raw orientation angle with the expected tube reading at rotation 0. For example
		// 330 reads 30 and 45 reads -45, while 120 and 200 read -90 and 90.
		int[][] degreesToX = { { 45, -45 }, { 120, -90 }, { 200, 90 }, { 330, 30 } };
		for (int[] pair : degreesToX) {
			listener.onOrientationChanged(pair[0]);
			assertEquals(pair[1], L.my_X, 0);
		}
		// With the display at ROTATION_90, the angle 300 must read -30.
		shadowOf(controller.get().getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		listener.onOrientationChanged(300);
		assertEquals(-30, L.my_X, 0);
	}

	@Test
	public void rateDialogFromTheSecondStartSavesDontShow() {
		start();
		// The first start only clears "first"; the rate dialog appears only from the second start.
		assertFalse(prefs().getBoolean("first", true));
		assertNull(ShadowDialog.getLatestDialog());
		controller.pause().stop().destroy();

		start();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((CheckBox) dialog.findViewById(R.id.dontshow)).setChecked(true);
		dialog.findViewById(R.id.close).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(prefs().getBoolean("nevershowrate", false));
		controller.pause().stop().destroy();

		// Old dialogs and logs are dropped, so the checks see only the third start, whose first
		// StartAppAd call is showAd and which shows no dialog.
		ShadowDialog.reset();
		ShadowLog.clear();
		start();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("showAd: no ad loaded", ShadowLog.getLogsForTag("StartAppAd").get(0).msg);
	}

	@Test
	public void rateImageSavesRatedAndOpensStorePage() {
		// Clearing "first" beforehand makes this very first start show the rate dialog.
		prefs().edit().putBoolean("first", false).commit();
		L activity = start();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ImageView rate = dialog.findViewById(R.id.imageView1);

		touch(rate, MotionEvent.ACTION_DOWN, 1, 1);
		assertEquals(R.drawable.rateon, shadowOf(rate.getDrawable()).getCreatedFromResId());
		touch(rate, MotionEvent.ACTION_UP, 1, 1);
		assertEquals(R.drawable.rateoff, shadowOf(rate.getDrawable()).getCreatedFromResId());
		assertTrue(prefs().getBoolean("rated", false));
		assertEquals("market://details?id=us.garrodex.precise.bubble",
				shadowOf(activity).getNextStartedActivity().getDataString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void adComesTwentySecondsAfterCreationUnlessFinishing() {
		start();
		ShadowLog.clear();
		// At 19 s of looper time no ad call has been made; one more second brings showAd. A
		// finishing activity gets no call even after 20 s.
		ShadowLooper.idleMainLooper(19, TimeUnit.SECONDS);
		assertTrue(ShadowLog.getLogsForTag("StartAppAd").isEmpty());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("showAd: no ad loaded", ShadowLog.getLogsForTag("StartAppAd").get(0).msg);
		controller.pause().stop().destroy();

		start().finish();
		ShadowLog.clear();
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		assertTrue(ShadowLog.getLogsForTag("StartAppAd").isEmpty());
	}

	@Test
	public void pauseStopsDrawingAndSensorAndResumeStartsThem() throws Exception {
		L activity = start();
		tilt(4.9f, 8.49f, 0);
		text();
		controller.pause();
		// After pause the listener is gone, so the next tilt leaves my_X at 30, and no frame is
		// posted during 200 ms of real time.
		assertFalse(shadowOf(sensorManager()).hasListener(activity));
		tilt(-3.35f, 9.21f, 0);
		assertEquals(30, L.my_X, 0.5);
		int frames = DeviceSurfaceView.frames;
		Thread.sleep(200);
		assertEquals(frames, DeviceSurfaceView.frames);

		controller.resume();
		assertTrue(shadowOf(sensorManager()).hasListener(activity));
		// Resume registers the listener again, and drawing restarts.
		tilt(-3.35f, 9.21f, 0);
		assertEquals(-20, L.my_X, 0.5);
		text();
		assertTrue(DeviceSurfaceView.frames > frames);
	}
}
