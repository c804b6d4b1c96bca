/*
 * Maps the MIDP drawing API onto an Android Canvas, either one passed in or one wrapping a Bitmap.
 * All drawing shares one Paint that holds colour, typeface and text alignment; the outline and arc
 * methods draw with a stroked copy of it. Anchors are bit masks that shift the drawing point
 * before each call. The Canvas keeps one saved state from construction, which reset and setClip
 * restore and save again, so translate keeps its own tx/ty total to re-apply afterwards.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class Graphics
{
	/**
	 * Anchor values are bit flags that can be OR-ed together, such as TOP | LEFT; HCENTER and
	 * VCENTER are low bits separate from the edge flags.
	 */
	public static final int	SOLID			= 0;
	public static final int	DOTTED			= 1;
	public static final int	LEFT			= 4;
	public static final int	RIGHT			= 8;
	public static final int	TOP				= 16;
	public static final int	BOTTOM			= 32;
	public static final int	BASELINE		= 64;
	public static final int	HCENTER			= 1;
	public static final int	VCENTER			= 2;


	/**
	 * The shared paint, created by the first setFont call and reused for every text and fill call.
	 */
	private Paint paint;
	private android.graphics.Canvas canvas;
	private Bitmap bitmap;
	private Font font;
	private Rect srcRec = new Rect();
	private Rect dstRec = new Rect();

	// Translation offset
	private int tx;
	private int ty;


	public Graphics(android.graphics.Canvas canvas)
	{
		setFont(Font.getDefaultFont());
		this.paint = new Paint(paint);
		this.paint.setAntiAlias(true);

		this.canvas = canvas;

		// This saved state is the base that reset and setClip restore to.
		canvas.save();
	}

	public Graphics(Bitmap bitmap)
	{
		this(new android.graphics.Canvas(bitmap), bitmap);
	}

	public Graphics(android.graphics.Canvas canvas, Bitmap bitmap)
	{
		setFont(Font.getDefaultFont());

		this.canvas = canvas;
		this.bitmap = bitmap;

		canvas.save();
	}

	public void clipRect(int x, int y, int width, int height)
	{
		canvas.clipRect(x, y, x + width, y + height);
	}

	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle)
	{
		Paint p = new Paint(paint);
		p.setStyle(Paint.Style.STROKE);
		p.setAntiAlias(true);
		// Passing false draws only the arc, without lines to the centre. Angles are negated
		// because Android measures them clockwise.
		canvas.drawArc(new RectF(x, y, x + width, y + height), -startAngle, -arcAngle, false, p);
	}

	public void drawChar(char character, int x, int y, int anchor)
	{
		drawString(String.valueOf(character), x, y, anchor);
	}

	/**
	 * A right or centre anchor moves the top-left corner left or up. For example, RIGHT with a
	 * 40-pixel-wide image at x=100 draws from x=60; HCENTER would draw from x=80.
	 */
	public void drawImage(Image img, int x, int y, int anchor)
	{
		if ((anchor & RIGHT) != 0) {
			x -= img.getWidth();
		} else if ((anchor & HCENTER) != 0) {
			x -= img.getWidth() / 2;
		}

		if ((anchor & BOTTOM) != 0) {
			y -= img.getHeight();
		} else if ((anchor & VCENTER) != 0) {
			y -= img.getHeight() / 2;
		}
		
		canvas.drawBitmap(img.getBitmap(), x, y, null);
	}

	public void drawLine(int x1, int y1, int x2, int y2)
	{
		canvas.drawLine(x1, y1, x2, y2, paint);
	}

	/**
	 * The pixel array is drawn straight through the Canvas; processAlpha decides whether the alpha
	 * bytes are honoured.
	 */
	public void drawRGB(int[] rgb, int offset, int scansize, int x, int y, int width, int height, boolean processAlpha)
	{
		canvas.drawBitmap(rgb, offset, scansize, x, y, width, height, processAlpha, null);
	}

	public void drawRect(int x, int y, int width, int height)
	{
		Paint p = new Paint(paint);
		p.setStyle(Paint.Style.STROKE);
		p.setAntiAlias(true);
		canvas.drawRect(x, y, x + width, y + height, p);
	}

	public void drawRegion(Image src, int xSrc, int ySrc, int width, int height, int transform, int xDest, int yDest,
			int anchor)
	{
		// srcRec and dstRec are fields reused on every call, so each call overwrites them in
		// place.
		srcRec.left = xSrc;
		srcRec.top = ySrc;
		srcRec.right = srcRec.left + width;
		srcRec.bottom = srcRec.top + height;

		int rot = 0;
		boolean mirror = false;
		// Each transform code becomes a rotation plus an optional mirror; any code not listed,
		// including 0, leaves the region upright.
		switch (transform) {
			case 1: mirror = true; rot = 180; break;
			case 2: mirror = true; break;
			case 3: rot = 180; break;
			case 4: mirror = true; rot = 270; break;
			case 5: rot = 90; break;
			case 6: rot = 270; break;
			case 7: mirror = true; rot = 90; break;
		}
		// A quarter turn swaps the on-screen size, so anchoring uses the swapped size. For
		// example, transform 5 with a 30x20 region gives w=20, h=30.
		int w = (rot == 90 || rot == 270) ? height : width;
		int h = (rot == 90 || rot == 270) ? width : height;
		if ((anchor & RIGHT) != 0) {
			xDest -= w;
		} else if ((anchor & HCENTER) != 0) {
			xDest -= w / 2;
		}
		if ((anchor & BOTTOM) != 0) {
			yDest -= h;
		} else if ((anchor & VCENTER) != 0) {
			yDest -= h / 2;
		}

		// The region is drawn at the origin of a local coordinate system that the transforms below
		// put in place.
		dstRec.left = 0;
		dstRec.top = 0;
		dstRec.right = dstRec.left + width;
		dstRec.bottom = dstRec.top + height;
		
		canvas.save();
		// Order matters: move to the centre of the destination box, rotate and mirror about that
		// point, then step back half the unrotated size, so the rotated region fills the anchored
		// box.
		canvas.translate(xDest + w / 2f, yDest + h / 2f);
		canvas.rotate(rot);
		if (mirror) {
			canvas.scale(-1, 1);
		}
		canvas.translate(-width / 2f, -height / 2f);
		canvas.drawBitmap(src.getBitmap(), srcRec, dstRec, null);
		canvas.restore();
	}

	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
	{
		Paint p = new Paint(paint);
		p.setStyle(Paint.Style.STROKE);
		p.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(x, y, x + width, y + height), arcWidth, arcHeight, p);
	}

	/**
	 * The alignment is written into the shared paint and stays set there for later text calls.
	 */
	public void drawString(String str, int x, int y, int anchor)
	{
		Paint.Align align = Paint.Align.LEFT;
		if ((anchor & HCENTER) != 0) {
			align = Paint.Align.CENTER;
		} else if ((anchor & RIGHT) != 0) {
			align = Paint.Align.RIGHT;
		}
		paint.setTextAlign(align);

		// Correct position after scale of the canvas
		canvas.save();
		float yOffset = 0;
		// Text is drawn in a scaled space, so x and y are divided by the scale below. For example,
		// scale 2 and x=100 draws at 50, which lands at 100 on screen.
		float scale = font.getScale();
		canvas.scale(scale, scale);
		
		// The offsets are in scaled units. TOP moves the baseline down by textSize minus descent,
		// BOTTOM lifts it by the descent, and BASELINE keeps 0.
		if ((anchor & TOP) != 0) {
			yOffset = paint.getTextSize() - paint.descent();
		} else if ((anchor & BOTTOM) != 0) {
			yOffset = -paint.descent();
		} else if ((anchor & VCENTER) != 0) {
			yOffset = paint.getTextSize() / 2 - paint.descent();
		}

		float invScale = 1 / scale;
		canvas.drawText(str, x * invScale, y * invScale + yOffset, paint);

		canvas.restore();
	}

	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle)
	{
		Paint p = new Paint(paint);
		p.setStyle(Paint.Style.FILL);
		p.setAntiAlias(true);
		// Passing true closes the arc through the centre, giving a filled wedge.
		canvas.drawArc(new RectF(x, y, x + width, y + height), -startAngle, -arcAngle, true, p);
	}

	public void fillRect(int x, int y, int width, int height)
	{
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
	{
		canvas.drawRoundRect(new RectF(x, y, x + width, y + height), arcWidth, arcHeight, paint);
	}

	public void fillTriangle( int x1, int y1, int x2, int y2, int x3, int y3 )
	{

	}

	public Bitmap getBitmap()
	{
		return bitmap;
	}

	public android.graphics.Canvas getCanvas()
	{
		return canvas;
	}

	public int getClipHeight()
	{
		// The clip bounds come back in the Canvas's current coordinates, so they reflect any
		// translation.
		return canvas.getClipBounds().height();
	}

	public int getClipWidth()
	{
		return canvas.getClipBounds().width();
	}

	public int getClipX()
	{
		return canvas.getClipBounds().left;
	}

	public int getClipY()
	{
		return canvas.getClipBounds().top;
	}

	public int getColor()
	{
		// The alpha byte that setColor forces on is masked off, returning 0xRRGGBB.
		return paint.getColor() & 0x00ffffff;
	}

	public Font getFont()
	{
		return font;
	}

	public int getTranslateX()
	{
		return tx;
	}

	public int getTranslateY()
	{
		return ty;
	}

	/**
	 * Restoring drops the translation and any clip set since the last save; saving again keeps a
	 * base state for the next restore.
	 */
	public void reset()
	{
		// Reset translation
		canvas.restore();
		tx = 0;
		ty = 0;
		canvas.save();
	}

	public void setClip(int x, int y, int width, int height)
	{
		// An IllegalStateException from restore is swallowed, so the new clip is still applied.
		try {
			canvas.restore();
		} catch (IllegalStateException e) {
		}

		canvas.save();
		// The restore also undid the translation, so tx/ty are applied again before clipping in
		// translated coordinates.
		canvas.translate(tx, ty);
		canvas.clipRect(x, y, x + width, y + height);
	}

	public void setColor(int color)
	{
		// The colour is always made fully opaque; for example, 0xFF8000 becomes 0xFFFF8000.
		paint.setColor(0xff000000 | color);
	}

	public void setColor(int red, int green, int blue)
	{
		// Each channel is expected in 0–255, since nothing masks it. For example, (255, 128, 0)
		// packs to 0xFF8000.
		setColor((red << 16) | (green << 8) | blue);
	}

	/**
	 * Once paint exists, only the typeface and underline are copied, so colour and alignment
	 * survive a font change.
	 */
	public void setFont(Font f)
	{
		Paint p = f.getTypefacePaint();
		if (paint != null) {
			// Change typeface and other attributes for our current paint
			paint.setTypeface(p.getTypeface());
			paint.setUnderlineText(p.isUnderlineText());
		} else {
			// Create new paint from our font
			paint = new Paint(p);
			paint.setAntiAlias(true);
		}
		font = f;
	}

	public void setStrokeStyle(int style)
	{
	}

	/**
	 * The running total is kept because setClip and reset restore the Canvas and need to know what
	 * to put back.
	 */
	public void translate(int x, int y)
	{
		tx += x;
		ty += y;
		canvas.translate(x, y);
	}

}
