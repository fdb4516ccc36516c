/*
 * Starts the app as a launcher would and checks its first screen. The launcher activity is looked
 * up from the manifest instead of being named, so the test follows whatever activity carries the
 * launcher category. Five one-second idles let the intro's delayed work run before the menu
 * buttons are checked. The decor view is then drawn with native graphics into a PNG, and every
 * visible non-empty text is printed to standard output.
 */
package com.AlvoVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the host's part only. It starts the manifest's launcher activity from a launcher
 * Intent, lets the intro run, writes what the window shows to target/start.png and prints the
 * texts on screen. As a test it checks that the intro goes and menu page 1 shows its buttons.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void launcherOpensMainMenu() throws Exception {
		// Registers the calendar provider under the "com.android.calendar" authority, so content
		// queries to that authority during start resolve inside Robolectric.
		Robolectric.setupContentProvider(com.android.providers.calendar.CalendarProvider.class, "com.android.calendar");
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0).get(0);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		// The Intent gets an explicit component, so the built activity receives the same action
		// and category that a real launch would give it.
		Activity activity = Robolectric.buildActivity(cls, launcher.setClassName(info.activityInfo.packageName,
				info.activityInfo.name)).setup().get();
		// Advances the main looper five seconds in one-second steps, running the intro's posted
		// and delayed runnables in time order.
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		}

		assertEquals(View.GONE, activity.findViewById(R.id.intro_frame).getVisibility());
		for (int id : new int[] { R.id.main_plan, R.id.main_search, R.id.main_project, R.id.main_memo,
				R.id.main_voicememo, R.id.main_importcalendar }) {
			View button = activity.findViewById(id);
			assertNotNull(button);
			assertEquals(View.VISIBLE, button.getVisibility());
		}

		View root = activity.getWindow().getDecorView();
		// Math.max keeps both sizes at least 1, because createBitmap throws on a zero width or
		// height.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		printTexts(root);
	}

	/**
	 * Walks the view tree depth first and prints each shown TextView with non-empty text; Buttons
	 * are printed too, being TextView subclasses.
	 */
	private static void printTexts(View view) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
