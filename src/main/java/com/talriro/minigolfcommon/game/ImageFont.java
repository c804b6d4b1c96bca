package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DTexture;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Bitmap font: glyph rectangles in a glyph sheet texture plus metrics, in 480x320 layout units.
 * Metrics stream: short glyph count, byte line height, byte spacing, then per glyph a char code,
 * short x, short y, byte width and byte height. Characters not in the table use glyph 0.
 */
public class ImageFont
{
	private DC3DTexture mImage;
	private char[] mChars;
	private short[] mGlyphX;
	private short[] mGlyphY;
	private byte[] mWidths;
	private byte[] mHeights;
	private int mHeight;
	private int mSpacing;

	/**
	 * @param image The glyph sheet
	 * @param metrics The metrics stream, read whole
	 * @param unused1 Not read
	 * @param unused2 Not read
	 * @param unused3 Not read
	 */
	public ImageFont(DC3DTexture image, DataInputStream metrics, Object unused1, int unused2, int unused3)
	throws IOException
	{
		mImage = image;
		int count = metrics.readShort();
		mHeight = metrics.readByte();
		mSpacing = metrics.readByte();
		mChars = new char[count];
		mGlyphX = new short[count];
		mGlyphY = new short[count];
		mWidths = new byte[count];
		mHeights = new byte[count];
		for (int i = 0; i < count; i++)
		{
			mChars[i] = metrics.readChar();
			mGlyphX[i] = metrics.readShort();
			mGlyphY[i] = metrics.readShort();
			mWidths[i] = metrics.readByte();
			mHeights[i] = metrics.readByte();
		}
	}

	public DC3DTexture getImage()
	{
		return mImage;
	}

	/**
	 * The glyph index of a character; 0 for a character the font does not have.
	 */
	public int getCharIndex(char c)
	{
		for (int i = mChars.length; --i > 0; )
		{
			if (mChars[i] == c)
			{
				return i;
			}
		}
		return 0;
	}

	public byte[] getCharacterWidths()
	{
		return mWidths;
	}

	public byte[] getCharacterHeights()
	{
		return mHeights;
	}

	public int getCharacterSpacing()
	{
		return mSpacing;
	}

	public int getHeight()
	{
		return mHeight;
	}

	public int getEmptyStringWidth()
	{
		return 0;
	}

	/**
	 * Glyph width plus the spacing that follows every glyph.
	 */
	public int charWidth(char c)
	{
		return mWidths[getCharIndex(c)] + mSpacing;
	}

	public int stringWidth(String text)
	{
		int width = 0;
		for (int i = 0; i < text.length(); i++)
		{
			width += charWidth(text.charAt(i));
		}
		return width;
	}

	public int stringWidth(CharArrayString text)
	{
		int width = 0;
		for (int i = 0; i < text.getLength(); i++)
		{
			width += charWidth(text.getCharAt(i));
		}
		return width;
	}

	public void drawString(GraphicsGL g, String text, int x, int y, int anchor)
	{
		drawStringScaled(g, text, x, y, anchor, 1.0f, 1.0f, false);
	}

	public void drawString(GraphicsGL g, CharArrayString text, int x, int y, int anchor)
	{
		drawStringScaled(g, text.getString(), x, y, anchor, 1.0f, 1.0f, false);
	}

	/**
	 * Draws the text at a GraphicsGL anchor point (no vertical bit means TOP), in layout units.
	 * @param ignoreAspectRatio As GraphicsGL.setIgnoreAspectRatio: true stretches glyph widths with
	 *        the screen width, false scales them with the screen height and centres the run in its
	 *        stretched span, as GraphicsGL.drawImage(int, ...) does for images
	 */
	public void drawStringScaled(GraphicsGL g, String text, int x, int y, int anchor,
		float xScale, float yScale, boolean ignoreAspectRatio)
	{
		float width = stringWidth(text) * xScale;
		float height = mHeight * yScale;
		float left = x;
		float top = y;
		if ((anchor & GraphicsGL.RIGHT) != 0)
		{
			left -= width;
		}
		else if ((anchor & GraphicsGL.HCENTER) != 0)
		{
			left -= width / 2;
		}
		if ((anchor & GraphicsGL.BOTTOM) != 0)
		{
			top -= height;
		}
		else if ((anchor & GraphicsGL.VCENTER) != 0)
		{
			top -= height / 2;
		}

		// Layout to device pixels: y flips to GL's bottom-up origin, as in drawImage(int, ...).
		float scaleX = GLRenderer._width / 480.0f;
		float scaleY = GLRenderer._height / 320.0f;
		float scaleW = ignoreAspectRatio ? scaleX : scaleY;
		float penX = left * scaleX + width * (scaleX - scaleW) / 2;
		int textureId = mImage.getTextureId();
		float texWidth = mImage.getPaddedWidth();
		float texHeight = mImage.getPaddedHeight();
		int glyphTop = Math.round((320 - top) * scaleY);

		for (int i = 0; i < text.length(); i++)
		{
			int c = getCharIndex(text.charAt(i));
			int x0 = Math.round(penX);
			int x1 = Math.round(penX + mWidths[c] * xScale * scaleW);
			int y0 = Math.round((320 - top - mHeights[c] * yScale) * scaleY);
			g.drawImage(textureId, x0, y0, x1 - x0, glyphTop - y0,
				mGlyphX[c] / texWidth, mGlyphY[c] / texHeight, mWidths[c] / texWidth, mHeights[c] / texHeight);
			penX += (mWidths[c] + mSpacing) * xScale * scaleW;
		}
	}
}
