// Stand-in for the Unity engine's UnityPlayerActivity: not the engine, only what this plug-in needs.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Unlike Unity's, it creates no player view.
		super.onCreate(savedInstanceState);
		// as the engine's player does for its activity
		UnityPlayer.currentActivity = this;
	}
}
