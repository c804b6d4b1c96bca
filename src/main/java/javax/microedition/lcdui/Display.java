package javax.microedition.lcdui;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet's display. The activity's GL view is what the user sees, so setCurrent only binds the
 * displayable to the MIDlet.
 */
public class Display
{
	private static Display sm_display;

	private final MIDlet midlet;

	private Display(MIDlet midlet)
	{
		this.midlet = midlet;
	}

	/**
	 * One Display per MIDlet; a re-created MIDlet gets a new one.
	 */
	public static Display getDisplay(MIDlet midlet)
	{
		Display display = sm_display;
		if (display == null || display.midlet != midlet) {
			display = new Display(midlet);
			sm_display = display;
		}
		return display;
	}

	/**
	 * Runs the runnable on the activity's UI thread, after the events already queued there.
	 */
	public void callSerially(Runnable runnable)
	{
		midlet.getToolkit().getHandler().post(runnable);
	}

	public void setCurrent(Displayable displayable)
	{
		displayable.midlet = midlet;
	}
}
