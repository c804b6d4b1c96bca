/*
 * Draws one small challenge card on a map screen and tracks its tap state and its score and unlock
 * changes. The static init() reads the card layout from the collision boxes of animation 97, along
 * with the screen size, into static fields that every card shares. It must run before cards are
 * built, drawn or hit-tested, because the constructor already reads mPointsToUnlockW. The owner
 * places each card with setPosition and feeds pointer events to pointerEventOccurred. It polls
 * logicUpdate for clicks, and after a result it calls updatePoints and then drives
 * setAnimationTimer and doDraw to play the new-score or unlock animation.
 */
package com.talriro.minigolfcommon.game;

public class MapChallengeCardSmall
{
	/**
	 * Maps a challenge number to the animation ID of its theme image; doDraw only uses it when the
	 * number is below the array length.
	 */
	private static int[] THEME_IMAGES;
	
	/**
	 * Layout offsets relative to the card's top-left corner, filled by init from the collision
	 * boxes and shared by all cards.
	 */
	private static int mTitleX, mTitleY;
	private static int mNumberImageX, mNumberImageY;
	private static int mPointsTextX, mPointsTextY;
	private static int mThemeImageX, mThemeImageY;
	private static int mPointsToUnlockX, mPointsToUnlockY;
	private static int mPointsToUnlockW;
	private static int mWidth, mHeight, mScreenWidth, mScreenHeight;
	/**
	 * Static, so the unlock sound plays only once across all cards until any card's updatePoints
	 * clears it again.
	 */
	private static boolean mHiscoreSoundPlayed;
	
	private boolean mIsLocked, mIsBonusTrack;
	
	/**
	 * mAnimationTimer is in milliseconds and is only set from outside through setAnimationTimer;
	 * every animation threshold in the draw code is compared against it.
	 */
	private int mX, mY, mCurrentPoints, mPreviousPoints, mChallengeNumber, mAnimationTimer;
	/**
	 * mPointsToUnlock caches the last shown count, so updatePoints rebuilds the text only when
	 * that count changes.
	 */
	private int mPointsToUnlock, mPointsToUnlockTextHeight;
	private Challenge mChallenge;
	/**
	 * A fraction of a full turn: it goes straight to g.setRotation and is turned into radians as
	 * 2π·mRotation when placing the number.
	 */
	private float mRotation;
	/**
	 * mState holds the press state, mReturnState holds a click until logicUpdate takes it, and
	 * mStateChange holds the result of the last updatePoints.
	 */
	private int mState, mReturnState, mStateChange;
	private MenusTextField mPointsToUnlockStr;
	/**
	 * One-shot guard for the particle burst and sound in each animation pass; it is cleared when
	 * the timer drops back under the trigger time and in updatePoints.
	 */
	private boolean mStarsFired;
	
	public static final int NEW_SCORE_ANIMATION_DURATION = 1700;
	public static final int UNLOCKING_ANIMATION_DURATION = 1200;
	
	public static final int CARD_NO_CHANGE = 0;
	public static final int CARD_SCORE_CHANGED = 1;
	public static final int CARD_UNLOCKED = 2;
	
	public static final int EVENT_NONE = 0;
	public static final int EVENT_CLICK = 1;
	
	private static final int STATE_POINTER_UP = 0;
	private static final int STATE_POINTER_DOWN = 1;

	public MapChallengeCardSmall(int trackNumber, Challenge challenge, boolean isLocked, int points, float rotation, boolean isBonusTrack)
	{
		mChallengeNumber = trackNumber;
		mChallenge = challenge;
		mIsLocked = isLocked;
		mIsBonusTrack = isBonusTrack;
		mCurrentPoints = points;
		// Stored as a fraction of a turn, so 90 degrees becomes 0.25.
		mRotation = rotation / 360f;
		mPointsToUnlockStr = new MenusTextField(30 * 2 + 20);
		mPointsToUnlockStr.setFont(DCMinigolf3D.smFontHeadlineSmall);
		// mPointsToUnlockW is static and set by init; it stays 0 if init has not run.
		mPointsToUnlockStr.setWidth(mPointsToUnlockW);
		mPointsToUnlockStr.setAlignment(17);
		if (mIsLocked)
		{			
			int name = 71;
			// The count can be zero or negative; 1 or less picks text 71 and more picks text 72.
			// For example, 30 required minus a total of 27 gives 3, so text 72 is filled with "3".
			int pointsToUnlock = challenge.getRequiredPoints() - DCMinigolf3D.getTotalPoints();
			if (pointsToUnlock > 1)
			{
				name = 72;
			}
				
			if (!mIsBonusTrack)
			{
				String[] param = new String[1];
				param[0] = Integer.toString(pointsToUnlock);
				mPointsToUnlockStr.setText(Toolkit.replaceParameters(Toolkit.getText(name), param));
			}
			else
			{
				// Bonus cards 20 to 23 get text 73 and other bonus cards get text 74; neither
				// carries a count.
				if (trackNumber > 19 && trackNumber < 24)
				{
					mPointsToUnlockStr.setText(Toolkit.getText(73));
				}
				else
				{
					mPointsToUnlockStr.setText(Toolkit.getText(74));
				}
			}
			
			// The height is cached so doDraw can lift the text above its bottom anchor without
			// measuring it each frame.
			mPointsToUnlockTextHeight = mPointsToUnlockStr.getHeight();
			mPointsToUnlock = pointsToUnlock;
		}
	}
	
	public int getCurrentPoints()
	{
		return mCurrentPoints;
	}
	
	public int getHeight()
	{
		return mHeight;
	}
	
	public boolean getIsLocked()
	{
		return mIsLocked;
	}
	
	public int getPreviousPoints()
	{
		return mPreviousPoints;
	}
	
	public int getStateChange()
	{
		return mStateChange;
	}
	
	public int getWidth()
	{
		return mWidth;
	}
	
	public int getX()
	{
		return mX;
	}
	
	public int getY()
	{
		return mY;
	}
	
	/**
	 * Bounds are strict, so a point on the card's edge is outside; pointerEventOccurred uses the
	 * same test.
	 */
	public boolean isPointerWithin(int x, int y)
	{
		return ((x > mX) && (x < mX + mWidth) && (y > mY) && (y < mY + mHeight));
	}
	
	public boolean isVisible()
	{
		// The 15 px margin above and below keeps cards that are just off screen counted as
		// visible.
		return ((mX > -mWidth && mX < mScreenWidth) && mY > -mHeight - 15 && mY < mScreenHeight + 15);
	}

	/**
	 * Hands out a pending click once and then clears it, so each tap is reported a single time.
	 */
	public int logicUpdate(int msSinceLastUpdate)
	{
		int returnState = EVENT_NONE;
		if (mReturnState == EVENT_CLICK)
		{
			returnState = mReturnState;
			mReturnState = EVENT_NONE;
		}
		return returnState;
	}
	
	/**
	 * Locked cards ignore all input. Type 0 is handled as a press and type 1 as a release; a click
	 * needs both inside the card, and other types are ignored.
	 */
	public void pointerEventOccurred(int x, int y, int eventType)
	{
		if (!mIsLocked)
		{
			switch (eventType)
			{
				case 0:
					{
						if ((x > mX) && (x < mX + mWidth) && (y > mY) && (y < mY + mHeight))
						{
							mState = STATE_POINTER_DOWN;
						}
						else
						{
							mState = STATE_POINTER_UP;
						}
					}
					break;
				case 1:
					{
						if (mState == STATE_POINTER_DOWN)
						{
							if ((x > mX) && (x < mX + mWidth) && (y > mY) && (y < mY + mHeight))
							{
								mReturnState = EVENT_CLICK;
							}
						}
						// A release always clears the press, so dragging off the card before
						// lifting cancels the click.
						mState = STATE_POINTER_UP;
					}
					break;
			}
		}
	}
	
	/**
	 * Timeline: alpha fades in over the first 400 ms. Scale runs from 4 to 1 by 650 ms, up to 1.2
	 * by 850 ms and back to 1 by 1050 ms. A star burst shows from 650 to 1050 ms, and particles
	 * and the high-score sound fire once after 650 ms.
	 */
	private void drawNewScoreAnimation(GraphicsGL g)
	{
		SpriteObject anim = null;
		// For normal cards the previous score's digit is drawn plainly underneath, and the new
		// digit scales in over it.
		if (!mIsBonusTrack)
		{
			anim = ResourceManager.getAnimation(102);
			anim.setAnimationFrame(mPreviousPoints);
			anim.draw(g, mX + mNumberImageX, mY + mNumberImageY);
		}
		
		float alpha = 1;
		// For example, a timer of 200 gives alpha 0.5, and from 400 on it stays 1.
		alpha = Math.min(1f, Math.max(0f, mAnimationTimer / 400f));
		float starScale = -1;
		float starAlpha = 1;
		float scale = 1;

		// Past 1050 ms none of the branches match, so the scale stays at 1.
		if (mAnimationTimer <= 650)
		{
			scale = MapScreen.cubicEaseOut(mAnimationTimer, 4, -3, 650);
		}
		else if (mAnimationTimer > 650 && mAnimationTimer <= 850)
		{
			scale = MapScreen.cubicEaseIn(mAnimationTimer - 650, 1, 0.2f, 200);
		}
		else if (mAnimationTimer > 850 && mAnimationTimer <= 1050)
		{
			scale = MapScreen.cubicEaseOut(mAnimationTimer - 650 - 200, 1.2f, -0.2f, 200);
		}

		int oldX = g.getPivotX();
		int oldY = g.getPivotY();
		float oldScaleX = g.getScaleX();
		float oldScaleY = g.getScaleY();
		float oldAlpha = g.getAlpha();
		float oldRot = g.getRotation();
		
		// rotate the number position around the card centre
        float relX = mNumberImageX - mWidth / 2;
        float relY = mNumberImageY - mHeight / 2;
        float cos = (float) Math.cos(2f * mRotation * Math.PI);
        float sin = (float) Math.sin(2f * mRotation * Math.PI);

		int scalePosX = mX + mWidth / 2 + (int)(relX * cos - relY * sin);
		int scalePosY = mY + mHeight / 2 + (int)(relX * sin + relY * cos);
		
		g.setAlpha(alpha);
		g.setScale(scale, scale);
		g.setPivotPoint(scalePosX, scalePosY);
		g.setRotation(mRotation);
		
		if (mIsBonusTrack)
		{
			anim = ResourceManager.getAnimation(123);
			anim.setAnimationFrame(0);
		}
		else
		{
			anim.setAnimationFrame(mCurrentPoints);
		}
		
		anim.draw(g, scalePosX, scalePosY);
		
		// Only the rotation is restored here, so the star burst below is drawn unrotated around
		// the same pivot.
		g.setRotation(oldRot);
		
		if (mAnimationTimer >= 1050)
		{
			starScale = -1;
		}
		else if (mAnimationTimer >= 650)
		{
			// Grows from 0.2 at 650 ms to 3.0 at 1050 ms. Alpha holds at 0.5 until 80% (970 ms)
			// and then fades to 0 at 1050 ms.
			starScale = 0.2f + 2.8f * (1 * (mAnimationTimer - 650) / 400f);
			float pct = (1 * (mAnimationTimer - 650) / 400f); 	
			if (pct < 0.8f)
			{
				starAlpha = 0.5f;
			}
			else
			{
				starAlpha = 0.5f * (1 - (pct - 0.8f) / 0.2f);
			}
		}
		
		if (starScale > 0)
		{
			g.setScale(starScale, starScale);
			g.setAlpha(starAlpha);
			g.setPivotPoint(scalePosX, scalePosY);
			anim = ResourceManager.getAnimation(82);
			anim.draw(g, scalePosX, scalePosY);
		}
		
		g.setAlpha(oldAlpha);
		g.setScale(oldScaleX, oldScaleY);
		g.setPivotPoint(oldX, oldY);
		
		// Fires once when the timer passes 650; the reset branch lets a replayed animation fire
		// again.
		if (mAnimationTimer > 650)
		{
			if (!mStarsFired)
			{
				MapScreen.startStarParticles(scalePosX, scalePosY);
				SoundManager.getInstance().playSound(ResourceIDs.RID_SND_HIGH_SCORE);
				mStarsFired = true;
			}
		}
		else
		{
			mStarsFired = false;
		}
	}

	/**
	 * Must run once before any card is created or drawn, since all layout fields are static.
	 */
	public static void init()
	{
		if (Statics.IPHONE_LITE_VERSION)
		{
			// With the lite flag set, only challenges 0 and 1 get a theme image.
			THEME_IMAGES = new int[] 
			{
				0, 21
			};
		}
		else
		{
			THEME_IMAGES = new int[] 
			{
				0, 1, 2, 3, 4, 21, 22, 23, 24, 25,
				7, 8, 9, 10, 11, 14, 15, 16, 17, 18,
				12, 5, 19, 13, 20, 26, 6, 27
			};
		}
		
		SpriteObject challengeCard = ResourceManager.getAnimation(97);
		// Box 0 gives the card size. Box 1 gives the title (centre x, bottom y), box 5 the unlock
		// text (left, bottom, width), box 2 the theme image centre, box 3 the number centre and
		// box 4 the points label (centre x, bottom y).
		CollisionBox main = challengeCard.getCollisionBox(0);
		mWidth = main.getWidth();
		mHeight = main.getHeight();
		
		CollisionBox thumb = challengeCard.getCollisionBox(1);
		mTitleX = thumb.getX() + (thumb.getWidth() >> 1);
		mTitleY = thumb.getY() + thumb.getHeight();
		
		thumb = challengeCard.getCollisionBox(5);
		mPointsToUnlockX = thumb.getX();
		mPointsToUnlockY = thumb.getY() + thumb.getHeight();
		mPointsToUnlockW = thumb.getWidth();
		
		thumb = challengeCard.getCollisionBox(2);
		mThemeImageX = thumb.getX() + (thumb.getWidth() >> 1);
		mThemeImageY = thumb.getY() + (thumb.getHeight() >> 1);
		
		thumb = challengeCard.getCollisionBox(3);
		mNumberImageX = thumb.getX() + (thumb.getWidth() >> 1);
		mNumberImageY = thumb.getY() + (thumb.getHeight() >> 1);
		
		thumb = challengeCard.getCollisionBox(4);
		mPointsTextX = thumb.getX() + (thumb.getWidth() >> 1);
		mPointsTextY = thumb.getY() + thumb.getHeight();

		mScreenWidth = Toolkit.getScreenWidth();
		mScreenHeight = Toolkit.getScreenHeight();
	}
	
	public void setAnimationTimer(int timer)
	{
		mAnimationTimer = timer;
	}
	
	public void doDraw(GraphicsGL g, boolean newScore, boolean playAnimation)
	{
		// The card is scaled about its horizontal centre while its top edge stays at mY.
		float scale = GLRenderer.getDeviceScaleFactor();
		int scaledWidth = (int)(mWidth * scale);
		int scaledHeight = (int)(mHeight * scale);
		
		int centerX = (int)(mX + mWidth / 2f); 
		int centerY = (int)(mY + mHeight / 2f);
		// For example, mX 100, width 200 and scale 0.5 give centerX 200, scaledWidth 100 and x
		// 150.
		int x = (int)(centerX - scaledWidth / 2f);
		int scaledY = mY;
		
		// Off-screen cards return before the graphics state is touched, so nothing needs to be
		// restored.
		if (!isVisible())
		{
			return;
		}
		
		float oldAlpha = g.getAlpha();
		g.setAlpha(oldAlpha * 1);
		// The pivot and rotation set here apply to everything drawn below until the reset at the
		// end.
		g.setPivotPoint(centerX, centerY);
		g.setRotation(mRotation);
		
		g.setNextDrawAsAnchor(0);

		ResourceManager.getAnimation(98).drawScaled(g, x, scaledY, scale, scale);
			
		// During an unlock animation, updatePoints has already cleared mIsLocked, so the info is
		// drawn and the lock is forced on top until 1100 ms; the fading lock then reveals the
		// info.
		boolean showLock = mIsLocked;
		boolean showInfo = !showLock;
		
		if (playAnimation)
		{
			if (mAnimationTimer < 1100)
			{
				showLock = true;
			}
		}
		
		int type = mChallenge.getType();
		
		SpriteObject set = ResourceManager.getAnimation(100);
		int addOn = 0;
		// On devices scaled below 1, the overlay frames shift down by half a frame height.
		if (scale < 1)
		{
			addOn = (int)(set.getFrameHeight() / 2f); 
		}
		if (showInfo)
		{
			set.setAnimationFrame(type);
			set.drawScaled(g, x, scaledY + addOn, scale, scale);
			
			if (mChallengeNumber < THEME_IMAGES.length)
			{
				g.setTextureBorder(0, 0.005f);
				SpriteObject image = ResourceManager.getAnimation(THEME_IMAGES[mChallengeNumber]);			
				int ix = (int)(mThemeImageX * scale + 1);
				int iy = (int)(mThemeImageY * scale) + (scale < 1 ? 5 : 0);
				g.setDrawAlignedToAnchor(0, 256);
				image.drawScaled(g, x + ix, scaledY + iy, scale, scale);
				g.setTextureBorder(0, 0);
				
			}
			
			if (mIsBonusTrack)
			{
				if (newScore)
				{
					drawNewScoreAnimation(g);
				}
				else if (mCurrentPoints > 0)
				{
					int ix = (int)(mNumberImageX * scale);
					int iy = (int)(mNumberImageY * scale);
					ResourceManager.getAnimation(123).drawScaled(g, x + ix, scaledY + iy, scale, scale);
				}
			}
			else
			{
				// Trial cards numbered 5 and up show text 151 in the heavy font instead of the
				// score. The font is switched back afterwards because the same field also renders
				// the unlock text.
				if (Toolkit.GetIsTrialVersion() && mChallengeNumber >= 5)
				{
					if (!playAnimation)
					{
						mPointsToUnlockStr.setFont(DCMinigolf3D.smChallengeFontHeavy);
						mPointsToUnlockStr.setText(Toolkit.getText(151));
						mPointsToUnlockStr.setX(mX + mPointsToUnlockX);
						mPointsToUnlockStr.setY(mY + mTitleY - mPointsToUnlockStr.getHeight());
						mPointsToUnlockStr.draw(g, true, false);
						mPointsToUnlockStr.setFont(DCMinigolf3D.smFontHeadlineSmall);
					}
				}
				else
				{
					if (newScore)
					{
						drawNewScoreAnimation(g);
					}
					else
					{
						SpriteObject numbers = ResourceManager.getAnimation(102);
						numbers.setAnimationFrame(mCurrentPoints);
						numbers.drawScaled(g, x + (int)(mNumberImageX * scale), scaledY + (int)(mNumberImageY * scale), scale, scale);
					}
					
					String str;
					// Text 98 is used for exactly 1 point, and for 0 when language index 1 is
					// selected; everything else uses text 97.
					if ((mCurrentPoints == 1 || (Toolkit.getSelectedLanguageIndex() == 1 && mCurrentPoints == 0)))
					{
						str = Toolkit.getText(98);
					}
					else
					{
						str = Toolkit.getText(97);
					}

					DCMinigolf3D.smFontHeadlineSmall.drawStringScaled(g, str, x + (int)(mPointsTextX * scale), scaledY + mPointsTextY, 33, 0.8f * scale, 0.9f * scale, false);
				}
			}
			
			if (!Toolkit.GetIsTrialVersion() || mChallengeNumber < 5)
			{
				String str = Toolkit.getText(Challenge.CHALLENGE_TITLES_UPPER[type]);
				int tx = (int)(mTitleX * scale);
				int ty = (int)(mTitleY / scale);
				if (scale < 1)
				{
					ty = (int)(ty + (DCMinigolf3D.smFontHeadlineSmall.getHeight() / 2f * scale));
				}
				
				DCMinigolf3D.smFontHeadlineSmall.drawStringScaled(g, str, x + tx, scaledY + ty, 33, scale, scale, false);
			}
		}

		if (showLock)
		{
			// save old settings
			int oldX = g.getPivotX();
			int oldY = g.getPivotY();
			float oldScaleX = g.getScaleX();
			float oldScaleY = g.getScaleY();
			float lockOldAlpha = g.getAlpha();
			
			float alpha = 1;
			// The lock stays opaque until 800 ms and then fades to 0 by 1100 ms, matching the 1100
			// ms cutoff for showLock; 950 ms gives alpha 0.5.
			if (playAnimation && mAnimationTimer >= 800 && mAnimationTimer < 300 + 800)
			{
				alpha = (1 * (mAnimationTimer - 800) / 300f);
				alpha = 1 - alpha;
			}

			g.setAlpha(alpha * 1);
			set.setAnimationFrame(4); // locked background
			set.drawScaled(g, x, scaledY + addOn, scale, scale);
			
			int ix = (int)(mThemeImageX * scale);
			int iy = (int)(mThemeImageY * scale);
			ResourceManager.getAnimation(79).drawScaled(g, x + ix, scaledY + iy, scale, scale);
						
			g.setAlpha(lockOldAlpha);
			
			float starScale = 1;
			float starAlpha = 1;
			// Star sprite 81 is used for bonus cards and 80 for others. While animating it grows
			// from scale 1 to 3.5 and fades between 300 and 650 ms, and it is hidden after that.
			set = ResourceManager.getAnimation(mIsBonusTrack ? 81 : 80);
			if (playAnimation)
			{
				if (mAnimationTimer >= 650)
				{
					starScale = -1;
				}
				else if (mAnimationTimer >= 300)
				{
					starScale = 1 + 2.5f * (1 * (mAnimationTimer - 300) / 350f);
					starAlpha = 1 - (1 * (mAnimationTimer - 300) / 350f);
				}
				
				// After 700 ms, particles burst at the theme image centre; the static flag lets
				// the unlock sound play once even if several cards animate.
				if (mAnimationTimer > 700)
				{
					if (!mStarsFired)
					{
						MapScreen.startStarParticles(mX + mThemeImageX, mY + mThemeImageY);
						if (!mHiscoreSoundPlayed)
						{
							SoundManager.getInstance().playSound(ResourceIDs.RID_SND_UNLOCK);
							mHiscoreSoundPlayed = true;
						}
						mStarsFired = true;
					}
				}
				else
				{
					mStarsFired = false;
				}
			}
			
			if (starScale > 0)
			{
				g.setAlpha(starAlpha * 1);
				g.setScale(starScale, starScale);
				g.setPivotPoint(mX + mThemeImageX, mY + mThemeImageY);
				set.drawScaled(g, x + ix, scaledY + iy, scale, scale);
			}
			
			// The title is drawn again so it stays above the lock overlay.
			if (!Toolkit.GetIsTrialVersion() || mChallengeNumber < 5)
			{
				String str = Toolkit.getText(Challenge.CHALLENGE_TITLES_UPPER[type]);
				int tx = (int)(mTitleX * scale);
				int ty = (int)(mTitleY / scale);
				if (scale < 1)
				{
					ty = (int)(ty + (DCMinigolf3D.smFontHeadlineSmall.getHeight() / 2f * scale));
				}
				DCMinigolf3D.smFontHeadlineSmall.drawStringScaled(g, str, x + tx, scaledY + ty, 33, scale, scale, false);
			}
			
			// A second burst with animation 82 runs from 400 to 800 ms, scaling from 0.2 to 3.0 at
			// alpha 0.5 and fading out from 720 ms.
			if (playAnimation)
			{
				starScale = 0.2f;
				if (mAnimationTimer >= 800)
				{
					starScale = -1;
				}
				else if (mAnimationTimer >= 400)
				{
					starScale = 0.2f + 2.8f * (1 * (mAnimationTimer - 400) / 400f);
					float pct = (1 * (mAnimationTimer - 400) / 400f); 	
					if (pct < 0.8f)
					{
						starAlpha = 0.5f;
					}
					else
					{
						starAlpha = 0.5f * (1 - (pct - 0.8f) / 0.2f);
					}
				}
				
				if (starScale > 0 && mAnimationTimer > 400)
				{
					g.setScale(starScale, starScale);
					g.setAlpha(starAlpha);
					g.setPivotPoint(mX + mThemeImageX, mY + mThemeImageY);
					set = ResourceManager.getAnimation(82);
					set.draw(g, mX + mThemeImageX, mY + mThemeImageY);
				}
			}
			
			// The unlock text only shows on still cards. Its width is scaled just for this draw
			// and restored afterwards, so the scaling does not build up frame after frame.
			if (!playAnimation && (!Toolkit.GetIsTrialVersion() || mChallengeNumber < 5))
			{
				mPointsToUnlockStr.setX(mPointsToUnlockX + x);
				mPointsToUnlockStr.setY(mY + mPointsToUnlockY - mPointsToUnlockTextHeight);
				int w = mPointsToUnlockStr.getWidth();
				mPointsToUnlockStr.setWidth((int)(w * scale));
				mPointsToUnlockStr.draw(g, true, false);
				mPointsToUnlockStr.setWidth(w);
			}
			
			// Reset properties back to old values 
			g.setAlpha(lockOldAlpha);
			g.setScale(oldScaleX, oldScaleY);
			g.setPivotPoint(oldX, oldY);
		}
		
		// The pressed highlight is nudged 5 px right, and also 5 px down when the device scale is
		// below 1.
		if (mState == STATE_POINTER_DOWN)
		{
			AnimationFrame.setAlignQuad(true);
			int sx = x;
			int sy = scaledY;
			
			if (GLRenderer.getDeviceScaleFactor() < 1)
			{
				sx += 5;
				sy += 5;
			}
			else
			{
				sx += 5;
				sy += 0;
			}
			
			ResourceManager.getAnimation(58).drawScaled(g, sx, sy, scale, scale);
			
			AnimationFrame.clearAlignment();
		}
		// Rotation, scale and pivot are reset to defaults rather than to the caller's earlier
		// values.
		g.setAlpha(oldAlpha);
		g.setRotation(0);
		g.setScale(1, 1);
		g.setPivotPoint(0, 0);
	}

	/**
	 * Stores the old score for the new-score animation. Unlocking wins over a raised score, and an
	 * equal or lower score gives CARD_NO_CHANGE; for example, going from locked to unlocked with
	 * score 2 gives CARD_UNLOCKED. The flags are cleared so the next animation fires its effects.
	 */
	public void updatePoints(int score, boolean isLocked)
	{
		mHiscoreSoundPlayed = false;
		mStarsFired = false;
		mStateChange = 0;
		mPreviousPoints = mCurrentPoints;
		if (mIsLocked && !isLocked)
		{
			mStateChange = CARD_UNLOCKED;
		}
		else if (score > mCurrentPoints)
		{
			mStateChange = CARD_SCORE_CHANGED;
		}
		
		mIsLocked = isLocked;
		mCurrentPoints = score;
		
		if (mIsLocked)
		{	
			int name = 71;
			int pointsToUnlock = mChallenge.getRequiredPoints() - DCMinigolf3D.getTotalPoints();
			if (pointsToUnlock > 1)
			{
				name = 72;
			}
			
			if (!mIsBonusTrack)
			{
				// Only rebuilt when the remaining count differs from the cached one, which avoids
				// reformatting the text on every update.
				if (pointsToUnlock != mPointsToUnlock)
				{
					String[] param = new String[1];
					param[0] = Integer.toString(pointsToUnlock);
					mPointsToUnlockStr.setText(Toolkit.replaceParameters(Toolkit.getText(name), param));
					mPointsToUnlockTextHeight = mPointsToUnlockStr.getHeight();
					mPointsToUnlock = pointsToUnlock;
				}
			}
			else
			{
				if (mChallengeNumber > 19 && mChallengeNumber < 24)
				{
					mPointsToUnlockStr.setText(Toolkit.getText(73));
					mPointsToUnlockTextHeight = mPointsToUnlockStr.getHeight();
				}
				else
				{
					mPointsToUnlockStr.setText(Toolkit.getText(74));
					mPointsToUnlockTextHeight = mPointsToUnlockStr.getHeight();
				}
			}
		}
	}

	/**
	 * Rebuilds the unlock text from the cached count, so it shows the value last set by the
	 * constructor or updatePoints rather than the current totals.
	 */
	public void updateTexts()
	{
		int name = 71;
		if (mPointsToUnlock > 1)
		{
			name = 72;
		}
		
		if (!mIsBonusTrack)
		{
			String[] param = new String[1];
			param[0] = Integer.toString(mPointsToUnlock);
			mPointsToUnlockStr.setText(Toolkit.replaceParameters(Toolkit.getText(name), param));
		}
		else
		{
			if (mChallengeNumber > 19 && mChallengeNumber < 24)
			{
				mPointsToUnlockStr.setText(Toolkit.getText(73));
			}
			else
			{
				mPointsToUnlockStr.setText(Toolkit.getText(74));
			}
		}
		
		mPointsToUnlockTextHeight = mPointsToUnlockStr.getHeight();
	}

	/**
	 * Top-left corner in screen coordinates, used by the hit tests, the visibility check and all
	 * drawing.
	 */
	public void setPosition(int x, int y)
	{
		mX = x;
		mY = y;
	}
}
