package r.zbu.clw.bv;

import android.app.Activity;

/**
 * Stand-in for obfuscated code of the app store's DRM wrapper, called once from the activity's
 * onCreate; it does nothing.
 */
public class d
{
	public static void h(Activity activity)
	{
	}
}
