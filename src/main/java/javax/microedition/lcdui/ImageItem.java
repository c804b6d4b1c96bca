/*
 * Item that stores a label, an image and alternative text. Its Item and Runnable methods do
 * nothing beyond keeping the MIDlet passed to init.
 */
package javax.microedition.lcdui;

import android.view.View;
import android.view.ViewGroup;

import javax.microedition.midlet.MIDlet;

// Dummy implementation
public class ImageItem extends Item implements Runnable
{
	/**
	 * Nothing in this class assigns view, so getView returns null.
	 */
	private View view;
	private MIDlet midlet;

	private String altText;
	private Image image;

	/**
	 * The layout argument is not stored.
	 */
	public ImageItem(String label, Image img, int layout, String altText)
	{
		this.setLabel(label);
		this.image = img;
		this.altText = altText;
	}

	@Override
	public void dispose()
	{
	}

	@Override
	public View getView()
	{
		return view;
	}

	@Override
	public void init(MIDlet midlet, ViewGroup parent)
	{
		this.midlet = midlet;
	}

	@Override
	public void run()
	{
	}

}
