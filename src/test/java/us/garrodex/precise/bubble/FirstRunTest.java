package us.garrodex.precise.bubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.WindowManager;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

	private ActivityController<FirstRun> controller;

	private FirstRun start() {
		controller = Robolectric.buildActivity(FirstRun.class).setup();
		return controller.get();
	}

	@After
	public void finish() {
		controller.pause().stop().destroy();
	}

	@Test
	public void startOpensLauncherAndStartButtonOpensLevel() {
		FirstRun activity = start();

		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(4, ((LinearLayout) activity.findViewById(R.id.houseapps)).getChildCount());
		assertTrue(activity.findViewById(R.id.imageView2).isShown());
		assertEquals(1, activity.getSharedPreferences(activity.getPackageName(), 0).getLong("runned", 0));

		activity.findViewById(R.id.imageView1).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(L.class.getName(), started.getComponent().getClassName());
	}
}
