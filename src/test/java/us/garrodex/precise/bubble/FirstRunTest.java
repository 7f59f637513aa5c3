/*
 * Drives the launcher activity FirstRun under Robolectric and checks its screen, menu, ads,
 * house-ad dialog and icon shaking through what it starts, shows and logs. Each test builds a
 * fresh activity with start(), and finish() tears it down unless the test already did so, then
 * empties SERVED. The state the tests set up or read is preferences, installed packages and the ad
 * classes' log lines. The ad classes write one log line per call, so logs() counts calls. serve()
 * must run before start() so the house-ad download finds its answers.
 */
package us.garrodex.precise.bubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Each test gets a fresh Robolectric application, but SERVED, serving and the installed URL
 * handler factory are static and outlive a test.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

	/**
	 * The two URLs serve() answers: the house-ad text and the icon shown in its dialog.
	 */
	private static final String HOUSE_AD = "https://ads-host.example/wp-content/uploads/house.html";
	private static final String HOUSE_ICON = "https://ads-host.example/wp-content/uploads/iconeads.png";
	/** What the ad host answers, by URL; set URL.setURLStreamHandlerFactory once per JVM. */
	private static final Map<String, byte[]> SERVED = new HashMap<>();
	/**
	 * URL.setURLStreamHandlerFactory throws an Error when called a second time in one JVM, so this
	 * flag makes serve() install the factory only on its first call.
	 */
	private static boolean serving;

	private ActivityController<FirstRun> controller;

	/**
	 * setup() takes the activity through create, start, resume and becoming visible; the
	 * controller is kept for finish() and for reading started intents.
	 */
	private FirstRun start() {
		controller = Robolectric.buildActivity(FirstRun.class).setup();
		return controller.get();
	}

	@After
	public void finish() {
		// Some tests destroy the controller themselves, and this check skips destroying it a
		// second time.
		if (!controller.get().isDestroyed()) {
			controller.pause().stop().destroy();
		}
		// Clears the answers so that a later test which never calls serve() gets
		// FileNotFoundException for every URL.
		SERVED.clear();
	}

	/**
	 * The same preferences file and mode the app reads, so tests can preset or check keys such as
	 * "runned".
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("us.garrodex.precise.bubble", 0);
	}

	/**
	 * Registers bare package entries so the package manager reports those apps as installed.
	 */
	private static void install(String... packages) {
		for (String name : packages) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		}
	}

	/**
	 * Counts this test's log lines under the tag that begin with the given text; since each ad
	 * call writes one line, the count equals the number of calls.
	 */
	private static int logs(String tag, String start) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.startsWith(start)) {
				n++;
			}
		}
		return n;
	}

	/**
	 * The resource id the view's drawable was created from, which tells which picture an ImageView
	 * shows.
	 */
	private static int iconOf(View view) {
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	/**
	 * One touch event of the given action at (1, 1), inside any laid-out view.
	 */
	private static void touch(View view, int action) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
	}

	/**
	 * getNextStartedActivity removes the intent from the queue, so each call reads the next one
	 * started.
	 */
	private String nextStartedData() {
		return shadowOf(controller.get()).getNextStartedActivity().getDataString();
	}

	@Test
	public void startOpensLauncherAndStartButtonOpensLevel() {
		FirstRun activity = start();

		// Besides the fullscreen flag, four other-app icons and the share button, a first launch
		// raises the launch counter from 0 to 1.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(4, ((LinearLayout) activity.findViewById(R.id.houseapps)).getChildCount());
		assertTrue(activity.findViewById(R.id.imageView2).isShown());
		assertEquals(1, prefs().getLong("runned", 0));

		activity.findViewById(R.id.imageView1).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(L.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void splashIsAskedForOnLaunchesThatAreNotAMultipleOfThree() {
		// Each pass presets the counter. For runned 3, 3 % 3 is 0, so no splash is asked for,
		// while 1 and 2 each ask once. Every launch stores runned + 1.
		for (long runned = 0; runned < 4; runned++) {
			prefs().edit().putLong("runned", runned).commit();
			ShadowLog.clear();
			start();
			assertEquals(runned % 3 == 0 ? 0 : 1, logs("StartAppAd", "showSplash"));
			assertEquals(runned + 1, prefs().getLong("runned", 0));
			// Destroyed here so the next pass builds a new activity that reads the new counter.
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void shareOffersSendChooserWithStoreLink() {
		// The share button's intent arrives wrapped in a chooser, so the send intent is read from
		// its EXTRA_INTENT.
		start().findViewById(R.id.imageView2).performClick();

		Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Bubble Level", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("https://play.google.com/store/apps/details?id=us.garrodex.precise.bubble",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void otherAppsShowsFirstFourMissingIconsAndOpensTheirStorePage() {
		// With one listed app installed, the row holds the first four of the rest in order; the
		// third is the beer app, whose store page a tap opens.
		install("us.garrodex.callsimulation");
		LinearLayout row = start().findViewById(R.id.houseapps);

		int[] expected = { R.drawable.whistlephonefinder, R.drawable.zoom, R.drawable.beer, R.drawable.fakecall };
		assertEquals(4, row.getChildCount());
		for (int i = 0; i < 4; i++) {
			assertEquals(expected[i], iconOf(row.getChildAt(i)));
		}
		row.getChildAt(2).performClick();
		assertEquals("market://details?id=com.drinkbeer.withphone", nextStartedData());
	}

	@Test
	public void otherAppsAllInstalledShowsOneImageThatShowsAdsOnRelease() {
		// With these three installed, the row holds one image instead of icons. Pressing swaps its
		// picture and starts no load; releasing swaps it back and starts the loads.
		install("us.garrodex.callsimulation", "us.garrodex.whistle.finder.phone", "com.drinkbeer.withphone");
		LinearLayout row = start().findViewById(R.id.houseapps);
		assertEquals(1, row.getChildCount());
		View image = row.getChildAt(0);
		assertEquals(R.drawable.appdayoff, iconOf(image));

		ShadowLog.clear();
		touch(image, MotionEvent.ACTION_DOWN);
		assertEquals(R.drawable.appdayon, iconOf(image));
		assertEquals(0, logs("InterstitialAd", "loadAd"));
		touch(image, MotionEvent.ACTION_UP);
		assertEquals(R.drawable.appdayoff, iconOf(image));
		// Appnext has no ad and reports it, so FirstRun turns to AdMob a second time.
		assertEquals(1, logs("Interstitial", "loadAd"));
		assertEquals(2, logs("InterstitialAd", "loadAd"));
	}

	@Test
	public void failedStoreOrShareFallsBackToAds() {
		FirstRun activity = start();
		// Makes startActivity throw when no activity resolves the intent, as no store or share
		// target is installed here. Each of the three failing actions then loads one ad under the
		// "Interstitial" tag.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ShadowLog.clear();

		activity.findViewById(R.id.imageView2).performClick();
		((LinearLayout) activity.findViewById(R.id.houseapps)).getChildAt(0).performClick();
		shadowOf(activity).clickMenuItem(R.id.action_settings2);

		assertEquals(3, logs("Interstitial", "loadAd"));
	}

	/** The kinds of animation the icons start within the given time, each caught as it starts. */
	private static Set<Class<?>> shakes(LinearLayout row, int millis) throws InterruptedException {
		Set<Class<?>> kinds = new HashSet<>();
		// Sleeps 50 ms of real time per step, then runs queued main-looper tasks one at a time. It
		// checks the icons after each task, so an animation that a later task replaces is still
		// counted. Clearing a found animation lets the next one on that icon show as new.
		for (int waited = 0; waited < millis; waited += 50) {
			Thread.sleep(50);
			while (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).runOneTask();
				for (int i = 0; i < row.getChildCount(); i++) {
					Animation animation = row.getChildAt(i).getAnimation();
					if (animation != null) {
						kinds.add(animation.getClass());
						row.getChildAt(i).clearAnimation();
					}
				}
			}
		}
		return kinds;
	}

	@Test
	public void iconsShakeInTurnAndStopWhilePaused() throws Exception {
		controller = Robolectric.buildActivity(FirstRun.class);
		// The field is set before setup() so that onCreate already uses 50 ms between shakes;
		// within a second both a scaling and a sliding shake should appear.
		ReflectionHelpers.setField(controller.get(), "timeBetweenShakes", 50);
		controller.setup();
		LinearLayout row = controller.get().findViewById(R.id.houseapps);
		assertEquals(new HashSet<>(Arrays.asList(ScaleAnimation.class, TranslateAnimation.class)), shakes(row, 1000));

		controller.pause();
		// The first 300 ms after pausing let shakes already under way finish; only the next 500 ms
		// must be empty.
		shakes(row, 300);
		assertTrue(shakes(row, 500).isEmpty());

		controller.resume();
		assertFalse(shakes(row, 500).isEmpty());
	}

	/** Serves the house ad text and icon from SERVED, as the ad host would. */
	private static void serve(String houseText) throws Exception {
		if (!serving) {
			// Only https URLs get this handler; for other protocols the factory returns null, and
			// Java keeps its own handler.
			URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
				@Override
				protected java.net.URLConnection openConnection(URL url) {
					return new HttpURLConnection(url) {
						@Override
						public InputStream getInputStream() throws FileNotFoundException {
							// A URL missing from SERVED answers the way HttpURLConnection answers
							// a missing page, so the download fails.
							byte[] body = SERVED.get(url.toString());
							if (body == null) {
								throw new FileNotFoundException(url.toString());
							}
							return new ByteArrayInputStream(body);
						}

						@Override
						public void connect() {
						}

						@Override
						public void disconnect() {
						}

						@Override
						public boolean usingProxy() {
							return false;
						}
					};
				}
			});
			serving = true;
		}
		SERVED.put(HOUSE_AD, houseText.getBytes("UTF-8"));
		// The relative path resolves against the working directory, so these tests need the
		// project directory as it.
		SERVED.put(HOUSE_ICON, Files.readAllBytes(Paths.get("src/main/res/drawable/beer.png")));
		// Runs AsyncTask work inline on the calling thread, so the download and its result happen
		// during start() and the idle that follows.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private Dialog houseAdShown() {
		// Runs what was posted to the main looper, so the dialog, if any, is showing before it is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	@Test
	public void houseAdShowsMissingAppsIconAndOpensItsStorePage() throws Exception {
		// The text carries the package after "="; that package is not installed, so its dialog
		// opens with the downloaded icon.
		serve("x=com.example.house");
		start();

		Dialog dialog = houseAdShown();
		assertNotNull(dialog);
		assertNotNull(((ImageView) dialog.findViewById(R.id.icon)).getDrawable());
		dialog.findViewById(R.id.icon).performClick();
		assertEquals("market://details?id=com.example.house", nextStartedData());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void houseAdCanBeClosedAndIsSkippedForInstalledAppsOrBadText() throws Exception {
		// Extra words after the package name still give a dialog.
		serve("name=com.example.house more words");
		start();
		Dialog dialog = houseAdShown();
		dialog.findViewById(R.id.close).performClick();
		assertFalse(dialog.isShowing());
		controller.pause().stop().destroy();

		install("com.example.house");
		for (String text : new String[] { "x=com.example.house", "no package here" }) {
			// Each launch gets the same counter as the first, so only the installed apps and the
			// text change. Resetting the dialog record stops an earlier dialog from being
			// returned.
			prefs().edit().putLong("runned", 0).commit();
			ShadowDialog.reset();
			serve(text);
			start();
			assertNull(houseAdShown());
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void menuHelpOpensClosableHelpAndRateOpensOwnStorePage() {
		FirstRun activity = start();

		// The first menu item opens the closable help dialog; the second opens this app's store
		// page.
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		help.findViewById(R.id.close).performClick();
		assertFalse(help.isShowing());

		shadowOf(activity).clickMenuItem(R.id.action_settings2);
		assertEquals("market://details?id=us.garrodex.precise.bubble", nextStartedData());
	}

	@Test
	public void backButtonReachesStartAppHook() {
		FirstRun activity = start();
		ShadowLog.clear();
		// Back reaches the StartAppAd hook, which logs one line, and then finishes the activity.
		activity.onBackPressed();
		assertEquals(1, logs("StartAppAd", "onBackPressed"));
		assertTrue(activity.isFinishing());
	}
}
