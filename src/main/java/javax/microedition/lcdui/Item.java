package javax.microedition.lcdui;

import android.view.View;
import android.view.ViewGroup;

import javax.microedition.midlet.MIDlet;

/**
 * Base of the parts of a MIDP form; each part builds its own Android view under the given parent.
 */
public abstract class Item
{
	private String label;

	public void setLabel(String label)
	{
		this.label = label;
	}

	public abstract void dispose();

	public abstract View getView();

	public abstract void init(MIDlet midlet, ViewGroup parent);
}
