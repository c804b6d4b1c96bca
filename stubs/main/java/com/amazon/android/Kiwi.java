package com.amazon.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

/**
 * Stand-in for the app store's DRM entry point, to which the activity forwards its lifecycle.
 * Asked for a licence check, it refuses like a licence server that always refuses: the activity
 * ends. Otherwise it does nothing and leaves results and dialogs to the activity.
 */
public class Kiwi
{
	public static void onCreate(Activity activity, boolean checkLicense)
	{
		if (checkLicense) {
			activity.finish();
		}
	}

	public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	public static Dialog onCreateDialog(Activity activity, int id)
	{
		return null;
	}

	public static void onStart(Activity activity)
	{
	}

	public static void onResume(Activity activity)
	{
	}

	public static void onPause(Activity activity)
	{
	}

	public static void onStop(Activity activity)
	{
	}

	public static void onDestroy(Activity activity)
	{
	}
}
