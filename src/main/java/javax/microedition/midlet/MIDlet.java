package javax.microedition.midlet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import j2ab.android.lcdui.Toolkit;

import java.util.Properties;

/**
 * MIDP's application base on Android: the hosting activity publishes itself in the DEFAULT_*
 * fields before it builds the MIDlet, and the activity's lifecycle calls reach the MIDlet through
 * the do*App wrappers.
 */
public abstract class MIDlet
{
	public static Activity DEFAULT_ACTIVITY;
	public static Toolkit DEFAULT_TOOLKIT;
	public static Properties DEFAULT_APPLICATION_PROPERTIES;

	private final Activity activity;
	private final Toolkit toolkit;

	protected MIDlet()
	{
		activity = DEFAULT_ACTIVITY;
		toolkit = DEFAULT_TOOLKIT;
	}

	protected abstract void startApp() throws MIDletStateChangeException;

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean unconditional) throws MIDletStateChangeException;

	public void doStartApp() throws MIDletStateChangeException
	{
		startApp();
	}

	public void doPauseApp()
	{
		pauseApp();
	}

	public void doDestroyApp(boolean unconditional) throws MIDletStateChangeException
	{
		destroyApp(unconditional);
	}

	/**
	 * The MIDlet has ended, so the activity hosting it ends too.
	 */
	public final void notifyDestroyed()
	{
		activity.finish();
	}

	/**
	 * Hands the URL to whichever app views it. False: the MIDlet need not exit first.
	 */
	public boolean platformRequest(String url)
	{
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		return false;
	}

	public Activity getActivity()
	{
		return activity;
	}

	public Toolkit getToolkit()
	{
		return toolkit;
	}
}
