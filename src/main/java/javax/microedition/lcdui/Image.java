/*
 * Wraps an Android Bitmap as a MIDP image. The factory methods make a blank ARGB bitmap, decode
 * one from a stream, an asset file or a byte range, or build one from an int pixel array.
 * getGraphics returns a Graphics that draws into the bitmap, and the size and pixel queries read
 * it directly.
 */
package javax.microedition.lcdui;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talriro.minigolfcommon.engine3D.DC3DTexture;
import com.talriro.minigolfcommon.game.Toolkit;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

public class Image
{
	public DC3DTexture	glTexture;
	
	private Bitmap bitmap;

	protected Image(Bitmap bmp)
	{
		bitmap = bmp;
	}

	public static Image createImage(int width, int height)
	{
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		return new Image(bmp);
	}

	/**
	 * A decode that yields null is reported as an IOException.
	 */
	public static Image createImage(InputStream stream) throws IOException
	{
		Bitmap bmp = BitmapFactory.decodeStream(stream);
		if (bmp == null) {
			throw new IOException();
		}

		return new Image(bmp);
	}

	/**
	 * The asset is opened through the current activity from Toolkit, and the stream is closed in
	 * finally even when decoding throws.
	 */
	public static Image createImage(String filename) throws IOException
	{
		AssetManager assets = Toolkit.GetCurrentActivity().getResources().getAssets();

		InputStream is = assets.open(filename);
		try {
			return createImage(is);
		} finally {
			is.close();
		}
	}

	/**
	 * Returns a blank image the size of aImg; mGl plays no part and aImg's pixels are not copied.
	 */
	public static Image createImage( GL10 mGl, Image aImg )
	{
		return createImage( aImg.getWidth(), aImg.getHeight() );
	}
	
	/**
	 * A failed decode here throws IllegalArgumentException rather than IOException.
	 */
	public static Image createImage(byte[] imageData, int imageOffset, int imageLength)
	{
		Bitmap bmp = BitmapFactory.decodeByteArray(imageData, imageOffset, imageLength);
		if (bmp == null) {
			throw new IllegalArgumentException("Could not decode image data");
		}

		return new Image(bmp);
	}
	
	public static Image createImageFromStream(InputStream is) {
		Bitmap bmp = BitmapFactory.decodeStream(is);
		if (bmp == null) {
			throw new IllegalArgumentException("Could not decode image data");
		}

		return new Image(bmp);
	}
	
	/**
	 * A true flag keeps alpha with ARGB_8888; false uses RGB_565, which has no alpha.
	 */
	public static final Image createRGBImage(int[] b, int width, int height, boolean flag)
	{
		Bitmap.Config config = flag ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
		Bitmap bmp = Bitmap.createBitmap(b, width, height, config);

		return new Image(bmp);
	}
	
	public Bitmap getBitmap()
	{
		return bitmap;
	}

	public Graphics getGraphics()
	{
		return new Graphics(bitmap);
	}

	/**
	 * A null bitmap counts as size 0.
	 */
	public int getHeight()
	{
		return (bitmap == null) ? 0 : bitmap.getHeight();
	}

	public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height)
	{
		if (bitmap != null) {
			bitmap.getPixels(rgbData, offset, scanlength, x, y, width, height);
		}
	}

	public int getWidth()
	{
		return (bitmap == null) ? 0 : bitmap.getWidth();
	}

	public boolean isMutable()
	{
		return (bitmap != null) && bitmap.isMutable();
	}
	
}
