/*
 * Builds an ImageFont from a glyph table written in memory, then checks the lookup of unknown
 * characters, widths that include the spacing, and where drawString puts each glyph quad. The
 * table is a short glyph count, line-height and spacing bytes, then for each glyph its char, x and
 * y as shorts, and width and height as bytes.
 */
package com.talriro.minigolfcommon.game;

import static org.junit.Assert.*;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.talriro.minigolfcommon.engine3D.DC3DTexture;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;

import org.junit.Test;

public class ImageFontTest
{
	// Line height 16, spacing 2; glyphs '?' 5 wide at x 0, 'A' 7 wide at x 8, 'B' 6 wide at x 16.
	private static ImageFont font(DC3DTexture image) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(3);
		out.writeByte(16);
		out.writeByte(2);
		char[] chars = { '?', 'A', 'B' };
		int[] widths = { 5, 7, 6 };
		for (int i = 0; i < 3; i++)
		{
			out.writeChar(chars[i]);
			out.writeShort(8 * i);
			out.writeShort(0);
			out.writeByte(widths[i]);
			out.writeByte(16);
		}
		return new ImageFont(image, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), null, 0, -1);
	}

	@Test
	public void unknownCharsUseGlyphZeroAndWidthsAddSpacing() throws Exception
	{
		ImageFont f = font(null);
		assertEquals(0, f.getCharIndex('Z'));
		assertEquals(2, f.getCharIndex('B'));
		// 'A' is 7 wide plus spacing 2, which gives 9.
		assertEquals(9, f.charWidth('A'));
		// 'Z' falls back to '?' for 5 + 2, 'A' gives 9 and 'B' gives 6 + 2.
		assertEquals(7 + 9 + 8, f.stringWidth("ZAB"));
	}

	@Test
	public void drawsGlyphRectanglesAtTheAnchor() throws Exception
	{
		GdxNativesLoader.load();
		GLRenderer._width = 480;
		GLRenderer._height = 320;
		final ArrayList<int[]> quads = new ArrayList<int[]>();
		GraphicsGL g = new GraphicsGL() {
			@Override
			public void drawImage(int textureId, int destX, int destY, int width, int height,
				float texX, float texY, float texW, float texH)
			{
				// Multiplying the texture x by the 32-pixel texture width turns it back into the
				// glyph's pixel x.
				quads.add(new int[] { textureId, destX, destY, width, height, (int)(texX * 32) });
			}
		};
		DC3DTexture image = new DC3DTexture();
		// Texture id 7, 32x16 pixels, so glyph x 8 maps to texture x 0.25.
		image.set(7, 32f, 16f, 32, 16);
		// "AB" is 17 wide: right edge at 100 puts it at 83; bottom at 50 gives GL y 320 - 50.
		font(image).drawString(g, "AB", 100, 50, GraphicsGL.RIGHT | GraphicsGL.BOTTOM);
		assertEquals(2, quads.size());
		// 'A' at x 83, 7 wide and 16 high, taken from glyph pixel x 8.
		assertArrayEquals(new int[] { 7, 83, 270, 7, 16, 8 }, quads.get(0));
		// 'B' starts 9 further on (A's width plus spacing), at 92, and comes from glyph pixel x
		// 16.
		assertArrayEquals(new int[] { 7, 92, 270, 6, 16, 16 }, quads.get(1));
	}
}
