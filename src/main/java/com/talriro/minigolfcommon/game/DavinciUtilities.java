/*
 * Static helpers for animation resources: loading Animation objects from resource bytes, a slot
 * cache of SpriteObjects for nested animations, and reading image ids and movement offsets from
 * byte tables. The cache keeps a Vector of sprites and an id array in step, growing the id array
 * by doubling. Integer-only math helpers approximate distance and interpolate values and ARGB
 * colors linearly.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DTexture;

import java.io.IOException;
import java.util.Vector;

public class DavinciUtilities {


	/**
	 * Starting capacity of the cache arrays; it doubles whenever a slot index reaches the array
	 * length.
	 */
	private static final int INITIAL_SIZE = ResourceIDs.NUMBER_OF_RESOURCES >> 1;

	/**
	 * smSpriteObjectID[i] holds the resource id of the sprite in cache slot i;
	 * smSpriteObjectReference is grown in step with it.
	 */
	private static int[] smSpriteObjectID;

    private static short[] smSpriteObjectReference;

    private static Vector smSpriteObjectCache;

	/**
	 * Tells what type of object should be rendered. This value is defined by the animation file (.ANI).
	 */
	public static final int RENDERABLE_TYPE_IMAGE = 1;

	public static final int RENDERABLE_TYPE_FILLEDRECT = 2;

	public static final int RENDERABLE_TYPE_RECT = 3;

	public static final int RENDERABLE_TYPE_LINE = 4;

	public static final int RENDERABLE_TYPE_FILLEDCIRCLE = 5;

	public static final int RENDERABLE_TYPE_POLYGON = 6;

	public static final int RENDERABLE_TYPE_CLIP_RECT = 7;

	public static final int RENDERABLE_TYPE_BEZIER = 8;

	public static final int RENDERABLE_TYPE_NESTED_ANIMATION = 9;

	public static final int TRANSFORMATION_NONE = 0;
	public static final int TRANSFORMATION_FLIP_HORIZONTAL = 1;
	public static final int TRANSFORMATION_FLIP_VERTICAL = 2;

	public static final boolean USE_REALTIME_TRANSFORMATIONS = true;

	public static final int SCALE_ACCURACY = 10;

	/**
	 * Fixed-point 1.0 with 10 fractional bits, i.e. 1024.
	 */
	public static final int NO_SCALING = 1 << SCALE_ACCURACY;

	public static final int NEUTRAL_COLOR = 0xFF808080;

	/**
	 * These are the enabled renderable types.
	 */

	public static final boolean ENABLE_FILLED_POLYGONS = ResourceIDs.RENDERABLE_FILLED_PATH_USED;

	public static final boolean ENABLE_FILLED_CIRCLES = ResourceIDs.RENDERABLE_ELLIPSE_USED;

	public static final boolean ENABLE_CLIP_RECTS = ResourceIDs.RENDERABLE_CLIP_RECT_USED;

	public static final boolean ENABLE_NESTED_ANIMATIONS = ResourceIDs.RENDERABLE_NESTED_ANIMATION_USED;

	public static final boolean ENABLE_LINES = ResourceIDs.RENDERABLE_LINE_USED;

	public static final boolean ENABLE_FILLED_RECTS = ResourceIDs.RENDERABLE_FILLED_RECT_USED;

	public static final boolean ENABLE_COLLISION_BOXES = ResourceIDs.COLLISION_BOX_USED;

	public static final boolean ENABLE_RECTS = ResourceIDs.RENDERABLE_DRAW_RECT_USED;

    public static final int ANGLE_ACCURACY = 8;

	/**
	 * An entry is null where its animation failed to load.
	 */
	public static Animation[] loadAnimations(int ids[]) {
		
		Animation anims[] = new Animation[ids.length];
			
		for (int i = 0; i < ids.length; ++i) {

			anims[i] = loadAnimation(ids[i]);
		}

		return anims;
	}

	public static void initialize() {

        ResourceManager.readAllAnimations();
	}


    public static Animation loadAnimation(int resId) {

        byte[] array = Toolkit.getResourceBytes(resId);

        return loadAnimation(array, null);
    }

	/**
	 * Returns null if the Animation constructor throws IOException; the stack trace is printed
	 * only in debug builds.
	 */
	public static Animation loadAnimation(byte[] array, Vector metadata) {

		Animation instance = null;

		try {

			instance = new Animation(array, metadata);
		}
		catch(IOException e) {

			if (Debugger.DEBUG) {
				e.printStackTrace();
			}
		}

		return instance;
	}

	private static DC3DTexture getImage(int imageFileId) {
        return Toolkit.getImage(imageFileId);
	}

    /**
     * Reads bytes 1 to 4 of the resource as a big-endian int and uses it as the id of the texture
     * to fetch; byte 0 is not read, and fxId and transformationType are not used.
     */
    public static DC3DTexture getImage(int imageFileId, int fxId, int transformationType) {
        DC3DTexture image = null;
        if (imageFileId != ResourceIDs.RID_INVALID) {
            byte[] bytes = Toolkit.getResourceBytes(imageFileId);
            imageFileId = (bytes[1] << 24) | ((bytes[2] & 0xFF) << 16) | ((bytes[3] & 0xFF) << 8) |
                          (bytes[4] & 0xFF);
            image = getImage(imageFileId);
        }
        return image;
    }

    /**
     * The array starts with a table of two-byte big-endian record offsets, entry index at byte 2 *
     * index; if the record's first byte is zero, x is the signed 16-bit value after it. For
     * example, index 3 reads the offset from bytes 6 and 7.
     */
    public static int getMovementX(byte[] array, int index) {

        int x = 0, i = 0;
        if (index != ResourceIDs.RID_INVALID) {
            i = index << 1;
            i = ((array[i] << 8) | (0xFF & array[i + 1]));
            if (array[i++] == 0) { x = (short)((array[i++] << 8) | (0xFF & array[i++])); }
        }
        return x;
    }

    /**
     * Same lookup as getMovementX, except that y is read two bytes further on, after the x field.
     */
    public static int getMovementY(byte[] array, int index) {

        int y = 0, i = 0;
        if (index != ResourceIDs.RID_INVALID) {
            i = index << 1;
            i = ((array[i] << 8) | (0xFF & array[i + 1]));
            if (array[i++] == 0) { i += 2; y = (short)((array[i++] << 8) | (0xFF & array[i++])); }
        }
        return y;
    }

    /**
     * Approximates sqrt(dx² + dy²) as max + 106/256 × min; e.g. (3, 4) gives 4 + (318 >> 8) = 5,
     * and (100, 100) gives 100 + 41 = 141.
     */
    public static final int getRange(int dx, int dy) {
        int absDx = Math.abs(dx);
        int absDy = Math.abs(dy);

        return absDy < absDx ?  absDx+((106*absDy)>>8) :
                                absDy+((106*absDx)>>8);
    }

    /**
     * Swaps count pairs of elements, stepping both indices forward in lockstep.
     */
    public static void swap(int[] array, int index1, int index2, int count) {

        for (int jj = count; --jj >= 0; ) {
            int temp = array[index1];
            array[index1] = array[index2];
            array[index2] = temp;
            index1++;
            index2++;
        }
    }

    /**
     * Vector.elementAt throws for an index outside the cache; a freed slot returns null.
     */
    public static SpriteObject getSpriteObjectFromCache(int cache) {
        return (SpriteObject)smSpriteObjectCache.elementAt(cache);
    }

    /**
     * Returns the cache slot for the id, either an existing loaded slot or a new one filled at the
     * first null slot, or appended at the end.
     */
    public static int loadAnimationIntoCache(int id) {
        if (smSpriteObjectID == null)
        {
            smSpriteObjectID = new int[INITIAL_SIZE];
            smSpriteObjectReference = new short[INITIAL_SIZE];
            smSpriteObjectCache = new Vector(INITIAL_SIZE);
        }

        int sz = smSpriteObjectCache.size();

        // detect if nested animation has been loaded already
        for (int i = 0; i < sz; ++i) {
            // A slot whose sprite is null counts as free even if its id still matches.
            if (id == smSpriteObjectID[i] && DavinciUtilities.getSpriteObjectFromCache(i) != null )
            {
                if (Debugger.VERBOSE_ON) Debugger.verbose("Found nested animation " + id + " from cache at position " + i);
                return i;
            }
        }

        // find new position for current nested animation
        int cacheIdx = 0;
        for (; cacheIdx < sz; ++cacheIdx) {
            if (DavinciUtilities.getSpriteObjectFromCache(cacheIdx) == null ) {
                break;
            }
        }

        // Doubling is enough because a new slot is at most one past the current size.
        if (cacheIdx >= smSpriteObjectID.length)
        {
            int allocContinueIndex = smSpriteObjectID.length;
            int newSize = allocContinueIndex << 1;
            short[] newReference = new short[newSize];
            int[] newID = new int[newSize];
            System.arraycopy(smSpriteObjectReference, 0, newReference, 0, allocContinueIndex);
            System.arraycopy(smSpriteObjectID, 0, newID, 0, allocContinueIndex);
            smSpriteObjectReference = newReference;
            smSpriteObjectID = newID;
        }

        if (cacheIdx == sz) {
            smSpriteObjectCache.addElement(null);
        }

        // The id is written right after the placeholder, so a request for the same id made during
        // the load finds this slot instead of starting a second load.
        smSpriteObjectCache.setElementAt(new SpriteObject(), cacheIdx); // Reserve cache until loading has finished
        smSpriteObjectID[cacheIdx] = id;
        Animation anim = DavinciUtilities.loadAnimation(id);
        smSpriteObjectCache.setElementAt(new SpriteObject(anim),cacheIdx);

        if (Debugger.VERBOSE_ON) Debugger.verbose("Loaded nested animation " + id + " to cache at position " + cacheIdx);

        return cacheIdx;
    }

    /**
     * Integer arithmetic truncates toward zero; e.g. 0 to 100 at 1 of 3 gives 33. A totalDelta of
     * zero throws ArithmeticException.
     */
    public static int interpolateValue(int initialValue, int targetValue, int currentDelta, int totalDelta) {

        return initialValue + ((targetValue - initialValue) * currentDelta / totalDelta);
    }

    public static int interpolateColor(int initialColor, int targetColor, int currentDelta, int totalDelta) {

        int interpolatedColor;

        // Alpha is taken with >>> so that a top byte of 0x80 or above doesn't become negative;
        // e.g. 0xFF to 0x00 halfway gives 255 - 127 = 128.
        int interpolatedAlpha = interpolateValue(initialColor >>> 24, targetColor >>> 24, currentDelta, totalDelta);
        int interpolatedRed = interpolateValue((initialColor >> 16) & 0xFF, (targetColor >> 16) & 0xFF, currentDelta, totalDelta);
        // Green is interpolated in place at its shifted position, then masked with 0xFF00 so that
        // truncated low bits don't spill into blue.
        int interpolatedGreen = interpolateValue(initialColor & 0xFF00, targetColor & 0xFF00, currentDelta, totalDelta);
        int interpolatedBlue = interpolateValue(initialColor & 0xFF, targetColor & 0xFF, currentDelta, totalDelta);

        interpolatedColor = interpolatedAlpha << 24 | interpolatedRed << 16 | interpolatedGreen & 0xFF00 | interpolatedBlue;

        return interpolatedColor;
    }



}
