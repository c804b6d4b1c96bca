package j2ab.android.core;

import android.view.Menu;
import android.view.WindowManager;

import javax.microedition.midlet.MIDlet;

/**
 * Links the MIDlet to the activity's options menu. The game defines no MIDP commands, so there is
 * nothing to put into the menu.
 */
public class Core
{
	public static WindowManager DEFAULT_WINDOW_MANAGER;

	public Core(Menu menu)
	{
	}

	public static void setMidlet(MIDlet midlet)
	{
	}

	public static void handleOptionMenu(Menu menu)
	{
	}
}
