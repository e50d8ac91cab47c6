/*
 * Runs every test once for each of the two Unity activity classes that the parameters list, and
 * passes each class in through the constructor. Each test builds the activity through its
 * lifecycle with start(), which must come first because it stores the controller that later pause
 * and destroy calls use. It then drives the activity with headset broadcasts, key events or calls
 * by method name. It checks the results through the shared AudioManager and its shadow, and
 * through ShadowLog, where the tag "Unity" holds what the game would receive.
 */
package jp.co.melvinor.android.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import jp.co.cyroRia.FPTsukuren1408.AndroidInterface1408;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLog;

/** What both Unity activities do, each started from the manifest and read through the Unity stand-in's log. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SoundEnvInterfaceTest
{
	/**
	 * The name "{0}" puts the activity class in each test's name, so a failure shows which
	 * activity broke.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> activities()
	{
		return Arrays.asList(new Object[][] {{AndroidInterfaceCapTsukuren1408.class}, {AndroidInterface1408.class}});
	}

	private final Class<? extends Activity> activityClass;
	/**
	 * The tests set headset state and stream volumes through this manager and read the activity's
	 * volume changes and focus requests back from it.
	 */
	private final AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
	private final ShadowAudioManager shadowAudio = shadowOf(audioManager);
	private ActivityController<? extends Activity> controller;

	public SoundEnvInterfaceTest(Class<? extends Activity> activityClass)
	{
		this.activityClass = activityClass;
	}

	private Activity start(boolean focus)
	{
		// setup() takes the activity through create, start, resume and visible; focus is given
		// separately so a test can keep the window unfocused.
		controller = Robolectric.buildActivity(activityClass).setup();
		return controller.windowFocusChanged(focus).get();
	}

	/** A headset broadcast with its plug state (1 plugged in, 0 out), after the 50 ms that the receiver drops. */
	private void plug(int state) throws InterruptedException
	{
		// 60 ms leaves a 10 ms margin past the 50 ms window, so the next broadcast is never
		// dropped for timing.
		Thread.sleep(60);
		plugNow(state);
	}

	private void plugNow(int state)
	{
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
		// Delivery is queued on the main looper; idling it runs the receiver before this returns,
		// so the log can be read at once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What was logged under the tag: under "Unity", what the game received, as the stand-in logs it. */
	private static List<String> log(String tag)
	{
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
		{
			messages.add(item.msg);
		}
		return messages;
	}

	/** Calls a public method by name, as the game's scripts do. */
	private static void call(Activity activity, String method, String... args) throws Exception
	{
		Class<?>[] types = new Class<?>[args.length];
		// Every parameter is a String; with no args the empty array finds the no-argument method.
		Arrays.fill(types, String.class);
		activity.getClass().getMethod(method, types).invoke(activity, (Object[]) args);
	}

	@Test
	public void appStartHandsTheKeyToTheSdk()
	{
		assertTrue(start(true).getApplication() instanceof MyApp);
		// Exactly one entry means the key is handed over once, at application start.
		assertEquals(Arrays.asList("app key YOUR_APP_KEY"), log("eyew"));
	}

	@Test
	public void startAndResumeSeedTheFlagFromTheHeadsetAndDestroyUnregistersTheReceiver() throws Exception
	{
		audioManager.setWiredHeadsetOn(false);
		start(true);
		plug(1);
		// Resume reseeds the flag from AudioManager, which still reports no headset, so the second
		// plug(1) is reported again instead of being seen as no change.
		controller.pause().resume();
		plug(1);
		assertEquals(Arrays.asList("SoundEnvInterface.OnHeadPhonePluggedIn()", "SoundEnvInterface.OnHeadPhonePluggedIn()"), log("Unity"));
		Intent headset = new Intent(Intent.ACTION_HEADSET_PLUG);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(headset));
		controller.pause().stop().destroy();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(headset));
	}

	@Test
	public void headsetBroadcastsReportEachPlugChangeOnceAndOneWithin50msIsDropped() throws Exception
	{
		audioManager.setWiredHeadsetOn(true);
		start(true);
		// Trace: plugged in at start, so plug(0) reports out; plugNow(1) comes within 50 ms and is
		// dropped; plug(1) reports in; the last plug(1) repeats the state and sends nothing.
		plug(0);
		plugNow(1);
		plug(1);
		plug(1);
		assertEquals(Arrays.asList("SoundEnvInterface.OnHeadPhonePluggedOut()", "SoundEnvInterface.OnHeadPhonePluggedIn()"), log("Unity"));
	}

	@Test
	public void withoutFocusTheFlagFollowsSilently() throws Exception
	{
		audioManager.setWiredHeadsetOn(true);
		start(false);
		plug(0);
		assertEquals(Arrays.asList(), log("Unity"));
		controller.windowFocusChanged(true);
		// If the unfocused plug(0) had not updated the flag, this plug(1) would look unchanged and
		// send nothing.
		plug(1);
		assertEquals(Arrays.asList("SoundEnvInterface.OnHeadPhonePluggedIn()"), log("Unity"));
	}

	@Test
	public void volumeUpSetsTheAlarmAboveTheMusicAndOtherKeysSendNothing()
	{
		Activity activity = start(true);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		audioManager.setStreamVolume(AudioManager.STREAM_ALARM, 1, 0);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		assertEquals(1, audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
		assertEquals(Arrays.asList(), log("Unity"));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// 4 is one above music's 3; the A key before it left the alarm at 1.
		assertEquals(4, audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
		assertEquals(Arrays.asList("SoundEnvInterface.OnVolumeButtonPressed()"), log("Unity"));
	}

	@Test
	public void audioFocusIsRequestedAndAbandoned() throws Exception
	{
		Activity activity = start(true);
		call(activity, "setAudioFocus");
		assertEquals(AudioManager.STREAM_MUSIC, shadowAudio.getLastAudioFocusRequest().streamType);
		assertEquals(AudioManager.AUDIOFOCUS_GAIN, shadowAudio.getLastAudioFocusRequest().durationHint);
		// The test abandons with its own listener first, so the null afterwards can only come from
		// restoreAudioFocus abandoning with a null listener.
		audioManager.abandonAudioFocus(change -> {});
		call(activity, "restoreAudioFocus");
		assertNull(shadowAudio.getLastAbandonedAudioFocusListener());
	}

	@Test
	public void setMuteOffUnmutesMusic() throws Exception
	{
		Activity activity = start(true);
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
		call(activity, "SetMuteOFF");
		assertFalse(audioManager.isStreamMute(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void eachDialogButtonSendsItsResultAndBackCannotClose() throws Exception
	{
		Activity activity = start(true);
		// Button i is expected to carry the i-th label (positive Yes, neutral No, negative Next)
		// and to send SetResult(i).
		int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE};
		for (int i = 0; i < buttons.length; i++)
		{
			call(activity, "GeneratePop", "Title", "Message", "Yes", "No", "Next");
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Title", shadowOf(dialog).getTitle().toString());
			assertEquals("Message", shadowOf(dialog).getMessage().toString());
			assertEquals(Arrays.asList("Yes", "No", "Next").get(i), dialog.getButton(buttons[i]).getText().toString());
			dialog.onBackPressed();
			assertTrue(dialog.isShowing());
			dialog.getButton(buttons[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// get(i) holds only if each pass adds exactly one "Unity" entry and nothing was logged
			// before.
			assertEquals("SoundEnvInterface.SetResult(" + i + ")", log("Unity").get(i));
		}
	}

	@Test
	public void onlyAndroidInterface1408LogsTheFlag() throws Exception
	{
		audioManager.setWiredHeadsetOn(false);
		Activity activity = start(true);
		plug(1);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		List<String> expected = activity instanceof AndroidInterface1408
				? Arrays.asList("first true", "Resume!!", "first true", "isHeadPhonePluggedOut true", "Button isHeadPhonePluggedOut false")
				: Arrays.asList();
		// The other activity must log nothing under this tag.
		assertEquals(expected, log("AndroidInterface"));
	}
}
