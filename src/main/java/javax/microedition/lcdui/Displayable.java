package javax.microedition.lcdui;

import javax.microedition.midlet.MIDlet;

/**
 * Base of everything a MIDlet can show; Display.setCurrent tells it which MIDlet shows it.
 */
public abstract class Displayable
{
	protected MIDlet midlet;
}
