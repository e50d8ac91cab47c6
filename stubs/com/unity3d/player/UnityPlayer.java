// Stand-in for the Unity engine's UnityPlayer: not the engine, only the members this plug-in calls.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
	public static Activity currentActivity;

	/** Hands the message on to the log under tag "Unity", as GameObject.Method(argument). */
	public static void UnitySendMessage(String gameObject, String method, String argument)
	{
		// Unity instead calls that GameObject's script method.
		Log.i("Unity", gameObject + "." + method + "(" + argument + ")");
	}
}
