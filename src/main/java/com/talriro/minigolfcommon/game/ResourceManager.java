/*
 * Loads and hands out the game's packed texture images and sprite animations. initializeTextures
 * must run first: it reads the texture table that getPackedImageForTextureId and setTexture index,
 * and loads every image not claimed by a theme slot. loadThemeTextures then swaps in the images
 * for one theme, and setTexture turns a texture id into a GL id, normalized coordinates and padded
 * size on a caller's DC3DTexture. readAllAnimations fills the shared animation array from a single
 * resource blob.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DTexture;

public class ResourceManager
{
	//const
	private static final int BYTES_PER_IMAGE = 9;
	private static final String ANIMATION_FILE_NAME = "anim";
	
	//Animation data
	private static byte[] mAnimationBytes;
	private static final SpriteObject[] mAnimationList = new SpriteObject[131];
	
	
	//Texture data
	public static DC3DTexture[] mTextures = new DC3DTexture[17];
	private static byte[] textureInfo;
	/**
	 * Four entries per theme, read at theme * 4 + i; RID_INVALID marks an unused slot. Images
	 * referenced here are skipped at startup and loaded only per theme.
	 */
	private static final int[] THEME_TEXTURES = 
	{
		17,
		21,
		22,
		ResourceIDs.RID_INVALID,
		18,
		23,
		24,
		ResourceIDs.RID_INVALID,
		19,
		27,
		28,
		30,
		20,
		25,
		26,
		29,
	};
	
	/**
	 * Unregisters and drops every image and both byte tables; mAnimationList keeps its sprites, so
	 * a later readAllAnimations skips those slots.
	 */
	public static void cleanup()
	{
		for (int i = 0 ; i < mTextures.length ; i++)
		{
			GLRenderer.unregisterResource(mTextures[i]);
			mTextures[i] =  null;
		}
		
		mAnimationBytes = null;
		textureInfo = null;
		
	}
	
	public static SpriteObject  getAnimation(int pRID)
	{
		if (pRID == ResourceIDs.RID_INVALID)
			return null;
		return mAnimationList[pRID];
	}
	
	public static SpriteObject getLocalizedAnimation(int id)
	{
		return null;
	}
	
	public static int getPackedImageForTextureId(int textureId)
	{
		return textureInfo[textureId * BYTES_PER_IMAGE];
	}
	
	public static void initializeTextures(Object pContext)
	{
		textureInfo = iWrapper.readResourceBytes("tex");
		
		for (int i = 0 ; i < 17 ; i++)
		{
			mTextures[i] = null;
			
			boolean shouldLoad = true;
			for (int j = 0 ; j < THEME_TEXTURES.length; j++)
			{
				// An image used by any theme slot is left null here; loadThemeTextures loads it on
				// demand.
				if (THEME_TEXTURES[j] != ResourceIDs.RID_INVALID && getPackedImageForTextureId(THEME_TEXTURES[j]) == i)
				{
					shouldLoad = false;
					break;
				}
			}
			
			if (shouldLoad)
			{
				DC3DTexture t = null;
				
				if (i == 0)
				{
					t = new DC3DTexture("tex"+i+".png");
				}
				
				else
				{
					t = new DC3DTexture("tex" + i + ".mp3");
				}
				
				mTextures[i] = t;
			}
		}
	}
	
	public static void loadThemeTextures(int theme, Object pContext)
	{
		// Frees every theme image first, including ones the new theme also uses, then reloads the
		// chosen theme's four slots, so no earlier theme's image stays resident.
		for (int i = 0 ; i < THEME_TEXTURES.length; i++)
		{
			if (THEME_TEXTURES[i] != ResourceIDs.RID_INVALID)
			{
				int tex = getPackedImageForTextureId(THEME_TEXTURES[i]);
				
				if (mTextures[tex] != null)
				{
					GLRenderer.queueAction(GLRenderer.Action.FREE_TEXTURE, mTextures[tex].getTextureId());
					GLRenderer.unregisterResource(mTextures[tex]);
					mTextures[tex] = null;
				}
			}
		}
		
		for (int i = 0 ; i < 4 ; i++)
		{
			// theme must be 0 to 3, since the table holds 16 entries.
			if (THEME_TEXTURES[(theme * 4) + i] != ResourceIDs.RID_INVALID)
			{
				int tex = getPackedImageForTextureId(THEME_TEXTURES[(theme * 4) + i]);
				DC3DTexture t = null;

				if (tex == 0)
				{
					t = new DC3DTexture("tex" + tex+ ".png");
				}
				
				else
				{
					t = new DC3DTexture("tex" + tex + ".mp3");
				}

				mTextures[tex] = t;
			}
		}
	}
	
	private static boolean noLooping(int pRID)
	{
		return (false);
	}
	
	public static void readAllAnimations()
	{
		mAnimationBytes = iWrapper.readResourceBytes(ANIMATION_FILE_NAME);
		// Blob layout: an int count at offset 0, then one 6-byte entry per animation, a 4-byte
		// data offset and a 2-byte size; animation 2's entry starts at 4 + 2 * 6 = 16.
		int numAnims = Utils.readInt(mAnimationBytes, 0);
		int ptr = 4;
		
		for (int i = 0 ; i < numAnims ; i++)
		{
			int offset = Utils.readInt(mAnimationBytes, ptr);
			ptr += 4;
			
			int size = Utils.readShort(mAnimationBytes, ptr);
			ptr += 2;
			
			if (mAnimationList[i] == null)
			{
				byte[] animationData = new byte[size];
				System.arraycopy(mAnimationBytes, offset, animationData, 0, size);
				
				SpriteObject so = new SpriteObject(DavinciUtilities.loadAnimation(animationData, null), true); 
				mAnimationList[i] = so;
				if (noLooping(i))
				{
					mAnimationList[i].setAnimation(0, 1, false);
				}
			}
		}
		
		mAnimationBytes = null;
	}
	
	public static final void setTexture(DC3DTexture pTex, int pTexID)
	{
		int imageID = getPackedImageForTextureId(pTexID);
		
		DC3DTexture image = mTextures[imageID];
		// Without a loaded image these defaults give GL id -1 and divide by 1, leaving the
		// coordinates as raw table values.
		int textureId = -1;
		int imageHeight = 1;
		int imageWidth = 1;

		int realWidth = 1;
		int realHeight = 1;

		if (image != null)
		{
			textureId = image.getTextureId();
			imageHeight = (int) image.getHeight();
			imageWidth = (int) image.getWidth();
			realWidth = image.getPaddedWidth();
			realHeight = image.getPaddedHeight();

			image.setObserver(pTex);
		}

		// Each short is divided by the image size, e.g. a short of 64 over a 256-pixel-wide image
		// gives 0.25.
		pTex.set(textureId,
				1.0f * Utils.readShort(textureInfo,
						(pTexID * BYTES_PER_IMAGE) + 1) / imageWidth,
				1.0f * Utils.readShort(textureInfo,
						(pTexID * BYTES_PER_IMAGE) + 3) / imageHeight,
				1.0f * Utils.readShort(textureInfo,
						(pTexID * BYTES_PER_IMAGE) + 5) / imageWidth,
				1.0f * Utils.readShort(textureInfo,
						(pTexID * BYTES_PER_IMAGE) + 7) / imageHeight,
				realWidth, realHeight);

	}
}
