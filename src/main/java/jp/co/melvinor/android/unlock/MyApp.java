/*
 * Runs eyew's startup, then passes a key string to eyew.a.
 */
package jp.co.melvinor.android.unlock;

import icyyl.oene.lusov.eyew;

public class MyApp extends eyew{
    @Override
    public void onCreate() {
      super.onCreate();
      eyew.a("YOUR_APP_KEY");
    }
}
