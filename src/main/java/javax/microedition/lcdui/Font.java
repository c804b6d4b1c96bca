package javax.microedition.lcdui;

import android.graphics.Paint;

/**
 * A MIDP font as Graphics draws it: a paint that carries the typeface, and a scale for the text.
 */
public class Font
{
	private static final Font DEFAULT_FONT = new Font();

	private final Paint typefacePaint = new Paint();

	private Font()
	{
	}

	public static Font getDefaultFont()
	{
		return DEFAULT_FONT;
	}

	public float getScale()
	{
		return 1f;
	}

	public Paint getTypefacePaint()
	{
		return typefacePaint;
	}
}
