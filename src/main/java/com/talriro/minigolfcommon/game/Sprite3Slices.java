/*
 * Draws a sprite stretched to a set width and height, either as three slices (frames 0, 1 and 2:
 * left cap, repeated middle, right cap) or, after setAs9Slices(true), as nine slices from frames 0
 * to 8 laid out row by row. Each piece's size is the first collision box of its frame, so the
 * shared SpriteObject's current frame must be set before a box is read. The alignment flags shift
 * the stored position before drawing.
 */
package com.talriro.minigolfcommon.game;

public class Sprite3Slices 
{
	protected SpriteObject mSprite;
	
	/**
	 * Bit 8 or 1 shifts x by the full or half width, bit 0x20 or 2 shifts y by the full or half
	 * height; the default 20 sets none of these bits.
	 */
	protected int mButtonAlignment;
	
	private int mX, mY, mWidth, mHeight;
	
	private boolean mIs9Slices;
	
	CollisionBox[] mCollisionBoxes;
	
	public Sprite3Slices(SpriteObject pSprite)
	{
		mSprite = pSprite;
		mButtonAlignment = 20;
		mIs9Slices = false;
	}
	
	private int correctXAlignment(int pX)
	{
		// Bit 8 wins over bit 1: with x 200 and width 100, bit 8 gives 100 and bit 1 alone gives
		// 150.
		if ((mButtonAlignment & 8) != 0)
		{
			pX -= getWidth();
		}
		
		else if ((mButtonAlignment & 1) != 0)
		{
			pX -= getWidth() >> 1;
		}
		
		return pX;
	}
	
	private int correctYAlignment(int pY)
	{
		if ((mButtonAlignment & 0x20) != 0)
		{
			pY -= getHeight();
		}
		
		else if ((mButtonAlignment & 2) != 0)
		{
			pY -= getHeight() >> 1;
		}
		
		return pY;
	}
	
	private void draw9Slices(GraphicsGL pG)
	{
		int x = getX();
		int y = getY();
		if (mSprite != null)
		{
			//clipping the graphicsGL context
			x = correctXAlignment(x);
			y = correctYAlignment(y);
			// The clip trims the last partial tiles to the panel; it is reset to the full screen
			// at the end, even without a sprite.
			pG.setClip(x, y, mWidth, mHeight);
			// Requires setAs9Slices(true) beforehand so all nine boxes are cached, and nonzero
			// tile sizes for the divisions below.
			int innerWidth = mWidth - mCollisionBoxes[0].getWidth() - mCollisionBoxes[2].getWidth();
			int numTilesX = innerWidth / mCollisionBoxes[1].getWidth();
			// Tile count rounds up: width 100 with 10-pixel caps and 25-pixel top tiles leaves 80,
			// giving 3 full tiles plus one clipped, so 4.
			if ((innerWidth - mCollisionBoxes[1].getWidth()*numTilesX) > 0)
			{
				numTilesX++;
			}
			int innerHeight = mHeight - mCollisionBoxes[0].getHeight() - mCollisionBoxes[6].getHeight();
			int numTilesY = innerHeight / mCollisionBoxes[3].getHeight();
			if ((innerHeight - mCollisionBoxes[3].getHeight()*numTilesY) > 0)
			{
				numTilesY++;
			}
			//Drawing middle
			for (int j = 0; j < numTilesY; j++)
			{
				int midX = x+mCollisionBoxes[0].getWidth();
				int midY = y+mCollisionBoxes[0].getHeight();
				for (int i = 0; i < numTilesX; i++)
				{
					mSprite.setAnimationFrame(4);
					mSprite.draw(pG, midX + (i* mCollisionBoxes[4].getWidth()), midY+ (j* mCollisionBoxes[4].getHeight()));
				}
			}
			//Drawing top
			for (int i = 0; i < numTilesX; i++)
			{
				mSprite.setAnimationFrame(1);
				mSprite.draw(pG, x  + mCollisionBoxes[0].getWidth()+( i* mCollisionBoxes[1].getWidth()), y);
			}
			
			//Drawing bottom
			for (int i = 0; i < numTilesX; i++)
			{
				mSprite.setAnimationFrame(7);
				mSprite.draw(pG, x + mCollisionBoxes[6].getWidth()+mCollisionBoxes[7].getWidth()*i , y+mHeight-mCollisionBoxes[6].getHeight());
			}
			//Drawing left
			for (int j = 0; j < numTilesY; j++)
			{
				mSprite.setAnimationFrame(3);
				mSprite.draw(pG, x, y+mCollisionBoxes[0].getHeight()+(j*mCollisionBoxes[3].getHeight()));
			}
			//drawing right
			for (int j = 0; j < numTilesY; j++)
			{
				mSprite.setAnimationFrame(5);
				mSprite.draw(pG, x+ mWidth, y+mCollisionBoxes[2].getHeight()+(j*mCollisionBoxes[5].getHeight()));
			}
			//Drawing top left, top right
			mSprite.setAnimationFrame(0);
			mSprite.draw(pG, x, y);
			mSprite.setAnimationFrame(2);
			mSprite.draw(pG, x + mWidth, y);
			//Drawing bottom left, bottom right
			mSprite.setAnimationFrame(6);
			mSprite.draw(pG, x, y+mHeight-mCollisionBoxes[6].getHeight());
			mSprite.setAnimationFrame(8);
			mSprite.draw(pG, x+mWidth, y+mHeight- mCollisionBoxes[6].getHeight());
		}
		pG.setClip(0, 0, Toolkit.getScreenWidth(), Toolkit.getScreenHeight());
	}
	
	public void draw( GraphicsGL pG, boolean pSelected)
	{
		if (mIs9Slices)
		{
			draw9Slices(pG);
		}
		else
		{
			int x = getX();
			int y = getY();
			if (mSprite != null)
			{
				//applying the alignment
				x = correctXAlignment(x);
				y = correctYAlignment(y);
				mSprite.setAnimationFrame(0);
				mSprite.draw(pG, x, y);
				
				// draw mid
				
				CollisionBox box = mSprite.getCollisionBox(0);
				int tempX = 0;
				if (box != null)
				{
					tempX = box.getWidth();
				}
				
				mSprite.setAnimationFrame(2);
				CollisionBox box2 = mSprite.getCollisionBox(0);
				int tempX2 = 0;
				if (box2 != null)
				{
					tempX2 = box2.getWidth();
				}
				
				int right = x + mWidth - tempX2;
				
				tempX = x + tempX;
				
				mSprite.setAnimationFrame(1);
				CollisionBox collision = mSprite.getCollisionBox(0);
				if (collision != null)
				{
					int stepX = collision.getWidth();
					// With x 0, width 100, caps 10 and 12 and a 20-pixel middle, tiles go at 10,
					// 30, 50 and 70 and stop before 88; the last one reaches 90.
					for (; tempX < right; tempX += stepX)
					{
						mSprite.draw(pG, tempX, y);
					}
				}
				
				mSprite.setAnimationFrame(2);
				mSprite.draw(pG, x + mWidth, y);
			}
		}
	}
	
	public int getHeight() { return mHeight; }
	public int getWidth() { return mWidth; }
	public int getX() { return mX; }
	public int getY() { return mY; }
	
	public void setAs9Slices(boolean pFlag)
	{
		mIs9Slices = pFlag;
		
		if (mIs9Slices)
		{
			mCollisionBoxes = new CollisionBox[9];
			
			// Caches each frame's box once, leaving the sprite on frame 8; call again after
			// setGraphics so the cache matches the new sprite.
			for (int i = 0 ; i < 9 ; i++)
			{
				mSprite.setAnimationFrame(i);
				mCollisionBoxes[i] = mSprite.getCollisionBox(0);
			}	
		}
	}
	
	public void setGraphics(SpriteObject pSo) { mSprite = pSo; }
	public void setHeight(int pVal) { mHeight = pVal; }
	public void setWidth(int pVal) { mWidth = pVal; }
	public void setX(int pX) { mX = pX; }
	public void setY(int pY) { mY = pY; }
}
