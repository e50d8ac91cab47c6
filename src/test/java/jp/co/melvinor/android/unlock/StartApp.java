/*
 * Runs the app as a launcher would rather than testing it. It sends every log line to standard
 * output and asks the package manager for this package's MAIN/LAUNCHER activities. It then builds
 * each one through its lifecycle with window focus, so its start-up log can be read.
 */
package jp.co.melvinor.android.unlock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The launcher's part, not a test: starts the app from its manifest under Robolectric and each of
 * its MAIN/LAUNCHER activities as the phone does, printing Android's log. Run by
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@BeforeClass
	public static void printLog()
	{
		// Set before any test runs, so log lines print as they are written.
		ShadowLog.stream = System.out;
	}

	@Test
	public void start() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcher, 0))
		{
			System.out.println("Starting " + info.activityInfo.name);
			// Copying the launcher intent gives each activity the MAIN action and LAUNCHER
			// category that a tap on the home screen would.
			Intent intent = new Intent(launcher).setClassName(app, info.activityInfo.name);
			Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent)
					.setup().windowFocusChanged(true);
		}
	}
}
