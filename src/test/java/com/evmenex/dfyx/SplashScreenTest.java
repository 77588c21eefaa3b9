/*
 * Checks SplashScreen's timing with the packaged assets, and its fallback when the splash config
 * is missing or bad. Time advances in 50 ms steps of the main looper. OtherAssets is a
 * SplashScreen subclass whose getResources reads assets from an APK file the test writes, so the
 * same activity code sees a different assets/splash.xml.
 */
package com.evmenex.dfyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
	/**
	 * Holds the APK files that assetsApk writes; JUnit deletes them after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String GAME_ACTIVITY = "com.elritia.df.GameUCNativeActivity";

	@Test
	public void showsEachSplashItemThenStartsTheGameActivity() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		ImageView image = (ImageView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		assertNotNull(image.getDrawable());

		// first item: 500 fade-in + 1500 + 500 fade-out
		idle(2600);
		// At 2600 ms the first item's 2500 ms are over but the second item is still running, so
		// nothing has been started yet.
		assertFalse(splash.isFinishing());
		assertNotNull(image.getDrawable());
		assertEquals(null, shadowOf(splash).getNextStartedActivity());

		// second item: the defaults, 1000 + 2000 + 1000
		idle(4100);
		// 2600 + 4100 = 6700 ms covers 2500 + 4000 = 6500 ms for both items, so the splash has
		// finished and started the game activity.
		assertTrue(splash.isFinishing());
		assertEquals(GAME_ACTIVITY, shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void missingOrBadSplashConfigStartsTheGameActivityAtOnce() throws Exception {
		// null gives an APK with no splash.xml, and the second config uses duration="2s", which
		// counts as bad here. Both cases must finish during setup and start the game activity at
		// once.
		for (String config : new String[] { null, "<splash><item img=\"splash1.png\" duration=\"2s\"/></splash>" }) {
			// apk is static because Robolectric creates the activity, so the path reaches it
			// through the class. It must be set before buildActivity.
			OtherAssets.apk = assetsApk(config);
			SplashScreen splash = Robolectric.buildActivity(OtherAssets.class).setup().get();
			assertTrue(splash.isFinishing());
			assertEquals(GAME_ACTIVITY, shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** An APK holding only assets/splash.xml with the given text, or no file when it is null. */
	private String assetsApk(String splashXml) throws Exception {
		File apk = tmp.newFile();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			// With null, the zip holds assets/other.txt instead, so the assets folder exists
			// without splash.xml. String.valueOf writes the text "null" into that file.
			zip.putNextEntry(new ZipEntry(splashXml == null ? "assets/other.txt" : "assets/splash.xml"));
			zip.write(String.valueOf(splashXml).getBytes("UTF-8"));
		}
		return apk.getPath();
	}

	/** The splash screen reading its assets from another APK. */
	public static class OtherAssets extends SplashScreen {
		static String apk;
		private Resources resources;

		@Override
		public Resources getResources() {
			// Built once per activity and then cached. It keeps the app's display metrics and
			// configuration but reads assets through an AssetManager given the apk path.
			if (resources == null) {
				AssetManager assets = new AssetManager();
				assets.addAssetPath(apk);
				Resources app = super.getResources();
				resources = new Resources(assets, app.getDisplayMetrics(), app.getConfiguration());
			}
			return resources;
		}
	}

	/**
	 * Advances the main looper by ms in 50 ms steps. A value that is not a multiple of 50 is
	 * rounded up; for example, 2610 runs 53 steps, which is 2650 ms.
	 */
	private static void idle(long ms) {
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}
}
