// Writes the nine bitmap fonts: for each a glyph sheet PNG (RID_GFX_FONT_*) and its metrics
// (RID_DAT_FONT_*), rasterised from DejaVu Sans with AWT, covering every character of the texts.
import com.talriro.minigolfcommon.game.ResourceIDs;

import java.awt.*;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.*;
import java.util.TreeSet;
import javax.imageio.ImageIO;

public class GenFonts
{
	static final String DEJAVU = "/usr/share/fonts/truetype/dejavu/";
	static final int SHEET_WIDTH = 256;

	/** gfx rid, dat rid, bold, point size, italic, fill ARGB, outline ARGB, outline width */
	static final Object[][] FONTS = {
		{ ResourceIDs.RID_GFX_FONT_LIGHT2, ResourceIDs.RID_DAT_FONT_LIGHT2, false, 11f, false, 0xFF202020, 0x99FFFFFF, 1 },
		{ ResourceIDs.RID_GFX_FONT_BUTTONS, ResourceIDs.RID_DAT_FONT_BUTTONS, true, 15f, false, 0xFF1B2A4A, 0xB3FFFFFF, 1 },
		{ ResourceIDs.RID_GFX_FONT_CHALLENGE_HEAVY, ResourceIDs.RID_DAT_FONT_CHALLENGE_HEAVY, true, 12f, false, 0xFF1B2A4A, 0xB3FFFFFF, 1 },
		{ ResourceIDs.RID_GFX_FONT_HAND_BLUE, ResourceIDs.RID_DAT_FONT_HAND_BLUE, true, 12f, true, 0xFF1F4FBF, 0, 0 },
		{ ResourceIDs.RID_GFX_FONT_HAND_BLACK, ResourceIDs.RID_DAT_FONT_HAND_BLACK, false, 11f, true, 0xFF1A1A1A, 0, 0 },
		{ ResourceIDs.RID_GFX_FONT_HAND_GREEN, ResourceIDs.RID_DAT_FONT_HAND_GREEN, true, 13f, true, 0xFF1E8C2E, 0x99FFFFFF, 1 },
		{ ResourceIDs.RID_GFX_FONT_HEADLINE, ResourceIDs.RID_DAT_FONT_HEADLINE, true, 13f, false, 0xFFFFD54A, 0xFF3A2000, 2 },
		{ ResourceIDs.RID_GFX_FONT_HEADLINE_SMALL, ResourceIDs.RID_DAT_FONT_HEADLINE_SMALL, true, 11f, false, 0xFFFFE27A, 0xFF3A2000, 1 },
		{ ResourceIDs.RID_GFX_FONT_HUD, ResourceIDs.RID_DAT_FONT_HUD, true, 14f, false, 0xFFFFFFFF, 0xFF000000, 2 },
	};

	public static void main(String[] args) throws Exception
	{
		System.setProperty("java.awt.headless", "true");
		char[] chars = characters();
		Font plain = Font.createFont(Font.TRUETYPE_FONT, new File(DEJAVU + "DejaVuSans.ttf"));
		Font bold = Font.createFont(Font.TRUETYPE_FONT, new File(DEJAVU + "DejaVuSans-Bold.ttf"));
		for (Object[] f : FONTS)
		{
			// Column 2 picks the bold face and column 3 is the point size; the casts must match
			// the boxed types in FONTS (Boolean, Float, Integer) or a ClassCastException is
			// thrown.
			Font font = (((Boolean) f[2]) ? bold : plain).deriveFont((Float) f[3]);
			// Italic comes from a horizontal shear of -0.2: a point 10 pixels above the baseline
			// (y = -10) moves 2 pixels right, so glyphs lean forward.
			if ((Boolean) f[4])
				font = font.deriveFont(AffineTransform.getShearInstance(-0.2, 0));
			// args[0] is the assets directory, and both output files are named by their resource
			// id numbers.
			writeFont(args[0], (Integer) f[0], (Integer) f[1], font, chars, (Integer) f[5], (Integer) f[6], (Integer) f[7]);
		}
	}

	/** '?' (the fallback, glyph 0), then printable ASCII and every character of the texts and their case pairs. */
	static char[] characters() throws IOException
	{
		// A TreeSet drops duplicates and sorts by char value, so every glyph after index 0 comes
		// in ascending code-unit order.
		TreeSet<Character> set = new TreeSet<Character>();
		for (char c = 32; c < 127; c++)
			set.add(c);
		for (String[] language : GenTexts.readAll())
		{
			for (String text : language)
			{
				// Adding both case forms means a text shown upper- or lower-cased at run time
				// still finds its glyphs.
				String all = text + text.toUpperCase() + text.toLowerCase();
				for (int i = 0; i < all.length(); i++)
					set.add(all.charAt(i));
			}
		}
		// '?' is removed and then put first, so it sits at index 0 exactly once.
		set.remove('?');
		char[] chars = new char[set.size() + 1];
		chars[0] = '?';
		int n = 1;
		for (char c : set)
			chars[n++] = c;
		return chars;
	}

	static void writeFont(String assets, int gfxRid, int datRid, Font font, char[] chars, int fill, int outline, int border) throws IOException
	{
		BufferedImage scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		Graphics2D sg = scratch.createGraphics();
		sg.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		sg.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		FontMetrics fm = sg.getFontMetrics(font);
		FontRenderContext frc = sg.getFontRenderContext();
		// The baseline sits one margin pixel, the outline width and the ascent below the cell top;
		// with ascent 13, border 2 and descent 4, baseline = 16 and height = 16 + 4 + 2 + 1 = 23.
		int baseline = 1 + border + fm.getAscent();
		int height = baseline + fm.getDescent() + border + 1;

		// Glyph cells: the advance, widened by any overhang and the outline on both sides.
		int n = chars.length;
		GlyphVector[] gv = new GlyphVector[n];
		int[] dx = new int[n], w = new int[n], x = new int[n], y = new int[n];
		int px = 0, py = 0;
		for (int i = 0; i < n; i++)
		{
			if (!font.canDisplay(chars[i]))
				throw new IOException(font + " lacks U+" + Integer.toHexString(chars[i]));
			gv[i] = font.createGlyphVector(frc, String.valueOf(chars[i]));
			// These are the pixel bounds at the pen origin: b.x is negative for ink left of the
			// pen, and b.width is 0 for blank glyphs such as space.
			Rectangle b = gv[i].getPixelBounds(frc, 0, 0);
			int adv = fm.charWidth(chars[i]);
			// left is at most 0 and right at least the advance, so a cell spans both the pen
			// advance and any overhang; with adv 7, b.x -1, width 9 and border 1, left = -1, right
			// = 8, dx = 2 and w = 11.
			int left = b.width > 0 ? Math.min(0, b.x) : 0;
			int right = b.width > 0 ? Math.max(adv, b.x + b.width) : adv;
			dx[i] = border - left;
			w[i] = right - left + 2 * border;
			// Cells are separated by a 1-pixel gap, and each new row starts height + 1 below the
			// last.
			if (px + w[i] > SHEET_WIDTH)
			{
				px = 0;
				py += height + 1;
			}
			x[i] = px;
			y[i] = py;
			px += w[i] + 1;
		}
		// The height is the smallest power of two covering the last row; for example, py + height
		// = 70 gives 128.
		int sheetHeight = 1;
		while (sheetHeight < py + height)
			sheetHeight <<= 1;

		BufferedImage sheet = new BufferedImage(SHEET_WIDTH, sheetHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = sheet.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
		for (int i = 0; i < n; i++)
		{
			Shape s = gv[i].getOutline(x[i] + dx[i], y[i] + baseline);
			// The clip keeps each glyph's stroke and antialiasing inside its own cell.
			g.setClip(x[i], y[i], w[i], height);
			if (border > 0)
			{
				g.setColor(new Color(outline, true));
				// The stroke is centred on the outline, so border pixels reach outside the shape;
				// the fill drawn next covers the inner half.
				g.setStroke(new BasicStroke(2 * border, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
				g.draw(s);
			}
			g.setColor(new Color(fill, true));
			g.fill(s);
		}
		g.dispose();
		ImageIO.write(sheet, "png", new File(assets, Integer.toString(gfxRid)));

		// Metrics: count, line height, spacing (the outline overlaps the next cell), glyphs.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The header holds a short count, a byte line height and a signed byte spacing; writeByte
		// keeps the low 8 bits, so -2 is stored as 0xFE.
		out.writeShort(n);
		out.writeByte(height);
		out.writeByte(-border);
		for (int i = 0; i < n; i++)
		{
			// Each record is a UTF-16 char, short x and y in the sheet, then byte width and byte
			// height (low 8 bits only).
			out.writeChar(chars[i]);
			out.writeShort(x[i]);
			out.writeShort(y[i]);
			out.writeByte(w[i]);
			out.writeByte(height);
		}
		out.flush();
		Files.write(Paths.get(assets, Integer.toString(datRid)), bytes.toByteArray());
	}
}
