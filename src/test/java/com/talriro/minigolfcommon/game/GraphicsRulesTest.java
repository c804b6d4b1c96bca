/*
 * Checks drawing rules one test at a time: GraphicsGL colour packing and alpha, sprite-batch
 * indices, DC3DMesh drawing from plain arrays, MeshAnimation after a failed read, and the lcdui
 * Sprite's mirroring on a Robolectric canvas. The GL-level tests give the code a proxy GL11 that
 * only records each call's arguments in smCalls, so the asserts read back what would have reached
 * OpenGL. natives() runs once before every test to load the libGDX natives and set a 480x320
 * renderer size.
 */
package com.talriro.minigolfcommon.game;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DTexture;
import com.talriro.minigolfcommon.host.GameHost;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.ShortBuffer;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL11;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadow.api.Shadow;

/** The drawing rules under the 2D and 3D views: colours, image alpha, sprite batches, meshes, animations, mirrored sprites. */
@RunWith(GameHost.Runner.class)
public class GraphicsRulesTest
{
	/** The last arguments of each GL call made. */
	private static final Map<String, Object[]> smCalls = new HashMap<String, Object[]>();

	/**
	 * Keyed by method name, so a later call to the same GL method overwrites the arguments of an
	 * earlier one.
	 */
	private static final GL11 smGl = (GL11)Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] { GL11.class },
		(proxy, method, args) -> {
			smCalls.put(method.getName(), args);
			// Methods returning int get 0 because a null cannot be unboxed to int; every other
			// method gets null.
			return method.getReturnType() == int.class ? 0 : null;
		});

	@BeforeClass
	public static void natives()
	{
		GdxNativesLoader.load();
		// GraphicsGL reads this renderer size, for example to flip y into GL coordinates.
		GLRenderer._width = 480;
		GLRenderer._height = 320;
	}

	@Test
	public void colourReadBackRestoresIt()
	{
		GraphicsGL g = new GraphicsGL();
		g.setColor(128, 64, 32);
		int colour = g.getColor();
		// The channels 128, 64 and 32 pack to 0x80, 0x40 and 0x20, under an opaque 0xFF alpha.
		assertEquals(0xFF804020, colour);
		g.setColor(0);
		// Setting 0 first shows that the packed value read back is enough to restore the colour.
		g.setColor(colour);
		assertEquals(colour, g.getColor());
	}

	@Test
	public void imageAlphaScalesTheGlobalAlpha() throws Exception
	{
		Field info = iWrapper.class.getDeclaredField("imageInfo");
		info.setAccessible(true);
		info.set(null, new byte[] { 0, 0, 0, 0, 0, 0, 16, 0, 16 });
		DC3DTexture texture = new DC3DTexture();
		texture.set(7, 16f, 16f, 16, 16);
		iWrapper.getImageTextures()[0] = texture;
		float[] drawnAlpha = new float[1];
		// The override records the alpha in force when the image reaches the textured draw,
		// instead of drawing.
		GraphicsGL g = new GraphicsGL() {
			@Override
			public void drawImage(int textureId, int destX, int destY, int width, int height,
				float texX, float texY, float texW, float texH)
			{
				drawnAlpha[0] = getAlpha();
			}
		};
		g.setAlpha(0.5f);
		g.drawImage(0, 0, 0, 128);
		// The global 0.5 times 128/255 is about 0.251, within the 0.01 tolerance.
		assertEquals(0.25f, drawnAlpha[0], 0.01f);
		// The image alpha applies only during the draw, so the global alpha is 0.5 again
		// afterwards.
		assertEquals(0.5f, g.getAlpha(), 0f);
	}

	/** Sprite 64 starts at vertex 256, past what a byte index holds. */
	@Test
	public void batchOfSixtyFiveSpritesIndexesEachOwnCorners()
	{
		GraphicsGL g = new GraphicsGL();
		g.reset(smGl);
		g.startSpriteBatch(1);
		for (int i = 0; i < 65; i++)
		{
			g.addToSpriteBatch(i, 0, 1, 1, 0f, 0f, 1f, 1f);
		}
		g.endSpriteBatch();
		// Each sprite uses six indices and four vertices, so index 64 * 6 = 384 must hold vertex
		// 64 * 4 = 256.
		assertEquals(256, ((ShortBuffer)smCalls.get("glDrawElements")[3]).get(64 * 6));
	}

	@Test
	public void meshFromPlainArraysDrawsItsTriangles()
	{
		DC3DMesh mesh = new DC3DMesh();
		// 18 floats are six vertices of three coordinates, with no other arrays.
		mesh.createFromArrays(new float[18], null, null, 6);
		mesh.renderMesh(smGl, false, 0);
		// Argument 2 of glDrawArrays is the vertex count.
		assertEquals(6, smCalls.get("glDrawArrays")[2]);
	}

	@Test
	public void animationThatFailsToReadHasNoFrames()
	{
		MeshAnimation animation = new MeshAnimation();
		animation.readAnimation(0);
		assertEquals(0, animation.getTotalFrames());
	}

	/**
	 * Robolectric's default canvas draws bitmaps untransformed but keeps the last scale set, which
	 * the draw reads.
	 */
	@Test
	public void mirroredSpriteIsDrawnFlipped() throws Exception
	{
		// The shadow class of a plain Canvas gives the private scaleX field, which the override
		// reads from its own shadow.
		Field scaleX = Shadow.extract(new Canvas()).getClass().getDeclaredField("scaleX");
		scaleX.setAccessible(true);
		float[] drawnScaleX = new float[1];
		Canvas canvas = new Canvas() {
			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint)
			{
				try
				{
					drawnScaleX[0] = scaleX.getFloat(Shadow.extract(this));
				}
				catch (IllegalAccessException e)
				{
					throw new AssertionError(e);
				}
			}
		};
		Sprite sprite = new Sprite(Image.createImage(2, 1));
		sprite.setTransform(Sprite.TRANS_MIRROR);
		sprite.paint(new Graphics(canvas));
		// TRANS_MIRROR must reach the canvas as a horizontal scale of -1.
		assertEquals(-1f, drawnScaleX[0], 0f);
	}
}
