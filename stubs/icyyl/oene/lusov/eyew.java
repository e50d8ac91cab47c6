// Stand-in for a third-party SDK's Application class (no registry serves it): it checks nothing.
package icyyl.oene.lusov;

import android.app.Application;
import android.util.Log;

public class eyew extends Application
{
	/** Takes the app key and logs that it arrived. */
	public static void a(String key)
	{
		Log.i("eyew", "app key " + key);
	}
}
