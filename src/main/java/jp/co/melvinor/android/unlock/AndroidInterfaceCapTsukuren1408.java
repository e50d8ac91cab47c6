package jp.co.melvinor.android.unlock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

/**
 * Unity activity that reports headphone plug changes, volume key presses and dialog choices to the
 * Unity object "SoundEnvInterface".
 */
public class AndroidInterfaceCapTsukuren1408 extends UnityPlayerActivity 
{
	/**
	 * Static reference to the most recently created instance.
	 */
	private static AndroidInterfaceCapTsukuren1408 mInstans = null;
	private AudioManager mAudioManager;
	
	private boolean isHeadPhonePluggedOut = false;
	
	/**
	 * Starts at construction time, so a headset broadcast arriving within 50 ms of creation is
	 * dropped as a repeat.
	 */
	private long oldTime = System.currentTimeMillis();
	
	public BroadcastReceiver mReceiver;
	
 	 public void onCreate(Bundle savedInstanceState)
	 {
		 mInstans = this;
	  
		 super.onCreate(savedInstanceState);
		 // create AudioManager
		 mAudioManager = (AudioManager)super.getSystemService(Context.AUDIO_SERVICE);
		 initializeBroadCastReceiver();
		 
		 // Seeds the flag from the actual headset state.
		 isHeadPhonePluggedOut = !mAudioManager.isWiredHeadsetOn();
		 
	 	}
 
	 protected void onResume()
	 {
		 super.onResume();
		 // A dropped broadcast can leave the flag behind the hardware; this resyncs it.
		 initHeadPhonePluggedOut();
	 }
	 
	 protected void onDestroy()
	 {
		 // the receiver registered in onCreate goes with this activity
		 super.unregisterReceiver(mReceiver);
		 super.onDestroy();
	 }
	 
	 public void setAudioFocus()
	 {
		 // With a null listener, a later loss of focus is never reported back here.
		 mAudioManager.requestAudioFocus(null,AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
		 
	 }

	 public void restoreAudioFocus()
	 {
		 mAudioManager.abandonAudioFocus(null);
	 }
	 
	 public void initHeadPhonePluggedOut()
	 {
		 isHeadPhonePluggedOut = !mAudioManager.isWiredHeadsetOn();
	 }
	 
	 private void initializeBroadCastReceiver()
	{
		mReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// ignore broadcasts arriving within 50 ms of the previous one
				long ctime = System.currentTimeMillis();
				// oldTime also moves on a dropped broadcast, so a burst at 0, 30 and 60 ms passes
				// only the first one.
				if((ctime - oldTime ) < 50)
				{
					oldTime = ctime;
					return;
				}
				oldTime = ctime;
				// "state" is 0 when unplugged, 1 when plugged in
				boolean pluggedOut = intent.getIntExtra("state", 0) == 0;
				// Unity is told of a change only when the window has focus.
				if(UnityPlayer.currentActivity.hasWindowFocus() && !isHeadPhonePluggedOut && pluggedOut)
				{
					isHeadPhonePluggedOut = true;
					UnityPlayer.UnitySendMessage("SoundEnvInterface", "OnHeadPhonePluggedOut", ""); 
				}
				else if(UnityPlayer.currentActivity.hasWindowFocus() && isHeadPhonePluggedOut && !pluggedOut)
				{
					isHeadPhonePluggedOut = false;
					UnityPlayer.UnitySendMessage("SoundEnvInterface", "OnHeadPhonePluggedIn", "");
				}
				else
				{
					isHeadPhonePluggedOut = pluggedOut;
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		super.registerReceiver(mReceiver, filter);
	}
	 
	 public void SetMuteOFF()
	 {
		 mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
	 }
	 
	 public boolean onKeyDown(int keyCode, KeyEvent event) 
	 {
        switch (keyCode) 
        {
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_VOLUME_UP:
               			// Read before super.onKeyDown passes the key on, so this is the music
               			// level before this press.
               			int nowVolIndex = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
               			int maxVolIndex = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
               			// the press moves the music one step up or down, and the alarm follows it
               			int step = (keyCode == KeyEvent.KEYCODE_VOLUME_UP) ? 1 : -1;
               			// 最大値を超えてたら、同じ音量にする
               			if((nowVolIndex + step) > maxVolIndex)
               			{
                   			// Keeps the alarm index within the music maximum: music 15 of 15 gives
                   			// alarm 15, music 7 gives alarm 8 (6 on down). Flag 0 shows no volume panel.
                   			nowVolIndex = maxVolIndex - 1;
               			}
                    	// mirror the music volume onto the alarm stream
                    	mAudioManager.setStreamVolume(
                                    AudioManager.STREAM_ALARM, nowVolIndex + step, 0);
                    	UnityPlayer.UnitySendMessage("SoundEnvInterface", "OnVolumeButtonPressed", ""); 
                    	                    	
                    	return super.onKeyDown(keyCode, event);
                default:
                	return super.onKeyDown(keyCode, event);
             }      
     }
   
	public void GeneratePop(final String title, final String mess, final String yes, final String no, final String nextNo )
		{	        
        // show a three-button dialog and report the chosen button to Unity
		final Activity activity = UnityPlayer.currentActivity;
	    // The dialog must be built on the UI thread, and Unity calls this from its own thread.
	    activity.runOnUiThread(new Runnable() {
	        public void run() { 
		        DialogInterface.OnClickListener posListener = new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	// Results follow the listeners, not the button roles: positive "yes" sends
		            	// 0, neutral "no" 1, negative "nextNo" 2.
		            	UnityPlayer.UnitySendMessage("SoundEnvInterface", "SetResult", "0");
		            	
		            }
		        };
		        DialogInterface.OnClickListener negListener = new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	UnityPlayer.UnitySendMessage("SoundEnvInterface", "SetResult", "1");
		            	
		            }
		        };

		        DialogInterface.OnClickListener nextListener = new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	UnityPlayer.UnitySendMessage("SoundEnvInterface", "SetResult", "2");
		            	
		            }
		        };
		        AlertDialog dialog = new AlertDialog.Builder(activity)
		                .setTitle(title)
		                .setMessage(mess)
		                .setPositiveButton(yes, posListener)
		                .setNeutralButton(no, negListener)
		                .setNegativeButton(nextNo, nextListener)
		                .show();     
		        // Back and outside touches cannot close it, so every close comes from a button and
		        // sends a SetResult.
		        dialog.setCanceledOnTouchOutside(false); 
		        dialog.setCancelable(false); 
	        }
	    });
	}
	
}
