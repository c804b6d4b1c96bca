/*
 * Drives a vertically scrolling map of challenge cards. init builds the challenge table and lays
 * out the small cards and logo rows once. reset picks an entry state from the first-time flag and
 * from each card's reported state change. logicUpdate then runs a per-frame state machine that
 * returns EVENT_BACK, EVENT_GAME_SELECTED or NO_EVENT, and doDraw renders everything shifted by
 * the shared scroll offset smOffsetY. All state is static and shared, so init must run before
 * reset, logicUpdate, pointerEventOccurred or doDraw. Scores from DCMinigolf3D.getScores() decide
 * which cards are locked, and a new high score triggers an animated scroll toward any unlocked
 * cards.
 */
package com.talriro.minigolfcommon.game;

import lanviLix.util.intVector;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class MapScreen
{
	/**
	 * Event codes returned by logicUpdate; EVENT_BACK is also the event given to the back button,
	 * so the button's update result can be compared with it directly.
	 */
	public static int NO_EVENT = -1;
	public static int EVENT_GAME_SELECTED = 0;
	
	public static int EVENT_BACK	= 3;
	/**
	 * Event given to the OK button of the all-themes tutorial box; logicUpdate waits for it in
	 * STATE_ALL_THEMES_DONE_TUTORIAL.
	 */
	public static int EVENT_TUTORIAL_BUTTON	= 4;
	
	/**
	 * Index into smChallenges and smChallengeSmallCards, set by a card tap, loadCurrentLevel or
	 * setCurrentLevel; reset raises a negative value to 0.
	 */
	private static int smCurrentChallenge = 0;
	private static int smCurrentChallengeLevelIndex = 4;
	
	
	/**
	 * 28 slots: indices 0–19 are the regular cards (4 rows of 5) and 20–27 the bonus cards; with
	 * Statics.IPHONE_LITE_VERSION only 0 and 1 are filled.
	 */
	private static Challenge[] smChallenges;
	
	private static MapChallengeCardSmall[] smChallengeSmallCards;
	/**
	 * Layout y of each card before scrolling; updateSmallCardsPositions adds smOffsetY to this
	 * every frame, so the card's own current y cannot serve as the base.
	 */
	private static int[] smChallengeSmallCardsY;
	
	private static final int NUMBER_OF_MASTER_CHALLENGES	= 4;
	private static final int TOTAL_CHALLENGES_PER_SCREEN	= 5;
	private static MapChallengeCardBig smChallengeBigCard;
	private static final String RS_NAME_IPHONE_MAP		= "iPhoneMap";
	/**
	 * Changed only through changeState, which also restarts smStateTimer.
	 */
	private static int smCurrentScreenState;
	public static final int STATE_NORMAL					= 0;
	public static final int STATE_OPENING_CHALLENGE			= 1;
	public static final int STATE_CLOSING_CHALLENGE			= 2;
	public static final int STATE_CHALLENGE_OPEN			= 3;
	public static final int STATE_UNLOCKING_ANIMATION		= 4;
	public static final int STATE_NEW_SCORE_ANIMATION		= 5;
	public static final int STATE_SCROLL_FROM_NEW_SCORE_TO_UNLOCK	= 6;
	public static final int STATE_INTRO_SCROLLING_TO_TARGET			= 7;
	public static final int STATE_FIRST_TIME_TUTORIAL 				= 8;
	public static final int STATE_ALL_THEMES_DONE_TUTORIAL 			= 9;
	private static final int OPENING_CARD_TIME					= 250;
	private static final int OPENING_CARD_SMALL_TIME			= 50;
	/**
	 * Milliseconds since the big card began opening or closing; doDraw divides it by
	 * OPENING_CARD_TIME, so 125 ms draws the card half open.
	 */
	private static int smOpeningCardTime;
	/**
	 * Pool of MAXIMUM_CARDS_UNLOCKED_AT_ONCE + 1 = 5 systems; startStarParticles takes the first
	 * one that is not enabled.
	 */
	private static ParticleSystem2DStars[] smStarParticles;
	
	
	/**
	 * Vertical scroll in pixels: 0 shows the top and values grow negative toward smMinOffset. A
	 * drag may overshoot by DRAG_MARGIN on either side, and the inertia code then pulls it back.
	 */
	private static float smOffsetY;
	private static int smPointerOldY;
	/**
	 * Sum of |dy| since the last press; a card release only counts as a tap while this stays below
	 * MAX_DRAG_OFFSET (5 pixels).
	 */
	private static int smDraggedPixels;
	private static final int MAX_DRAG_OFFSET = 5;
	private static final int DRAG_MARGIN = 50;
	
	/**
	 * Offset that the two auto-scroll states ease toward.
	 */
	private static float smAutoScrollingTarget;
	
	private static boolean sm_isDragging;
	
	private static int smMaxOffset;
	
	/**
	 * Most negative allowed offset, computed at the end of initializeChallenges.
	 */
	private static int smMinOffset;
	
	
	private static int smCardsHeight;
	private static int smOffsetBetweenCards;
	private static int smTotalScore;

	/**
	 * Index of the card that reported a new high score in reset, or -1 when there is none.
	 */
	private static int smNewHighscoreCardIdx;

	/**
	 * Cards that reported an unlock in reset; they blink and animate during states 4 to 6.
	 */
	private static intVector smUnlockedCardIndices;
	/**
	 * Milliseconds since the last changeState; it drives the 1200 ms unlock and 1700 ms new-score
	 * animations.
	 */
	private static int smStateTimer;
	
	private static final int SCROLLBAR_FADE_TIME 		= 2000; //2s

	/**
	 * Scroll-bar visibility from 0 to SCROLLBAR_FADE_TIME, used directly as alpha: 1000 draws at
	 * 0.5. It rises ten times faster than it falls.
	 */
	private static int smScrollBarTimer;
	private static int sm_draggingTime;
	/**
	 * Inertia speed in pixels per 11 ms step, set from the last drag delta.
	 */
	private static float sm_pointerSpeed;
	private static int[] smChallengeLogosY;
	
	private static MenusButton smBackButton;
	public static boolean smFirstTimeTutorialSeen;
	private static MenusTextbox smTutorialTextbox;
	public static boolean smAllThemesDoneTutorialSeen;
	private static TutorialTextBox smFirstTimeTutorialTextbox;
	private static final int ANIMATION_BORDER_FADE_TIME = 500;
	/**
	 * Fade timer for the dark bars at the top and bottom of the screen; reset starts it at
	 * ANIMATION_BORDER_FADE_TIME for the intro and new-score scrolls.
	 */
	public static int smAnimationBordersTimer;
	
	private static boolean sm_displayUpsaleScreen;
	private static final int UPSALE_DELAY = 500;

	private static int MAXIMUM_CARDS_UNLOCKED_AT_ONCE = 4;

	private static int sm_upsaleScreenDelayTime = 0;

	/**
	 * Leftover milliseconds under 11, carried between frames so that the inertia decay does not
	 * depend on the frame rate.
	 */
	private static int _accumulatedDeltaTime = 0;
	
	
	/**
	 * All state switches go through here so that smStateTimer always counts from the moment the
	 * state began.
	 */
	private static void changeState(int newState)
	{
		smCurrentScreenState=newState;
		smStateTimer=0;
	}
		
							
	/**
	 * Clamps the offset to [smMinOffset - 50, 50]; with smMinOffset = -2000 the range is -2050 to
	 * 50.
	 */
	private static void clipOffset()
	{
		smOffsetY=Math.min(DRAG_MARGIN, smOffsetY);
		smOffsetY=Math.max(smOffsetY, smMinOffset-DRAG_MARGIN);
	}
	
	
	/**
	 * Standard cubic easing: t is elapsed time, b the start value, c the change and d the
	 * duration. At t = d it returns b + c.
	 */
	public static float cubicEaseIn(float t, float b, float c, float d) 
    {
		t /= d;
        return c*t*t*t + b;
    }
	 
    /**
     * Shifts the normalized time to t/d - 1, so t = 0 gives b and t = d gives b + c, with the
     * fastest change at the start.
     */
    public static float cubicEaseOut(float t, float b, float c, float d) 
    {
                t /= d;
                t--;
                return c*(t*t*t + 1) + b;
    }
    
    /**
     * Splits the duration at its midpoint: at t = d/2 the second branch gives t = -1 and returns b
     * + c/2.
     */
    public static float cubicEasyInOut(float t, float b, float c, float d) 
    {
        t /= d/2;
        if (t < 1) return c/2*t*t*t + b;
        t -= 2;
        return c/2*(t*t*t + 2) + b;
    }
    
	/**
	 * Only sets the flag; logicUpdate decides when the upsale screen actually opens.
	 */
	public static void displayUpsale(boolean display)
	{
		sm_displayUpsaleScreen = display;
	}
	
	/**
	 * Later draws land on top: background, cards, back button, scroll bar, big card, particles,
	 * first-time tutorial, border bars, then the unlock tutorial box.
	 */
	public static void doDraw(GraphicsGL g)
	{
		g.setUseSourceAlpha(false);
		
		// Background
		g.setIgnoreAspectRatio(true);
		ResourceManager.getAnimation(63).draw(g,0, 0);
		g.setIgnoreAspectRatio(false);
		
		// Card positions are recomputed from smOffsetY before drawing, so the frame reflects the
		// latest drag or auto-scroll.
		updateSmallCardsPositions();
		drawChallengeCards(g);
	
		switch(smCurrentScreenState)
		{
			case STATE_FIRST_TIME_TUTORIAL:
			case STATE_NORMAL:
			case STATE_OPENING_CHALLENGE:
			case STATE_CLOSING_CHALLENGE:
			case STATE_CHALLENGE_OPEN:
					// The back button is drawn in every interactive state, but the second argument
					// is true only in STATE_NORMAL and STATE_FIRST_TIME_TUTORIAL.
					smBackButton.draw(g, smCurrentScreenState==STATE_NORMAL || smCurrentScreenState==STATE_FIRST_TIME_TUTORIAL);
				break;
			default:
				break;
		}
	
		if(smScrollBarTimer>0)
		{
			g.setUseSourceAlpha(true);
			float alpha = g.getAlpha();
	    	
			g.setAlpha((1.0f * smScrollBarTimer) / SCROLLBAR_FADE_TIME);
			
			// Scroll bar and its slider
			SpriteObject scrollBar  = ResourceManager.getAnimation(117);
			SpriteObject scrollThumb  = ResourceManager.getAnimation(118);
			scrollBar.draw(g, 0, 0);
			
			CollisionBox cb = scrollBar.getCollisionBox(0);
			int thumbHeight = scrollThumb.getHeight();
			int thumbOffsetRange = cb.getHeight() - thumbHeight; 
			int thumbX = cb.getX()+(cb.getWidth()>>1);
			// Maps the offset onto the track: 0 puts the thumb at the top and smMinOffset puts it
			// at thumbOffsetRange. With a range of 200, half of smMinOffset gives 100. An
			// overshooting drag pushes it past either end.
			float scrollValue = (smOffsetY * thumbOffsetRange) / smMinOffset;
			int thumbY = cb.getY()+((int)scrollValue) + thumbHeight/2;
			
			// The y is given as GLRenderer._height minus the scaled y, and the thumb is drawn at
			// the device scale factor.
			if(!Statics.IPHONE_LITE_VERSION)
				scrollThumb.drawScaled(g, GLRenderer.scaleToCurrentWidth(thumbX), 
			                GLRenderer._height-GLRenderer.scaleToCurrentHeight(thumbY), GLRenderer.getDeviceScaleFactor(), GLRenderer.getDeviceScaleFactor());
			
			// Restores the alpha saved before the fade so that later draws are unaffected.
			g.setAlpha(alpha);
			
			g.setUseSourceAlpha(false);
		}
		
		switch(smCurrentScreenState)
		{
			case STATE_OPENING_CHALLENGE:
				// Opening maps elapsed time to a rising open fraction and closing maps it to a
				// falling one: 100 ms gives 0.4 while opening and 0.6 while closing.
				float percentClosing = (1.0f * smOpeningCardTime) / OPENING_CARD_TIME;
				smChallengeBigCard.setOpenPercentage(percentClosing);
				smChallengeBigCard.doDraw(g);
				break;
			case STATE_CLOSING_CHALLENGE:
				percentClosing = 1.0f - (1.0f * smOpeningCardTime) / OPENING_CARD_TIME;
				smChallengeBigCard.setOpenPercentage(percentClosing);
				smChallengeBigCard.doDraw(g);
				break;
			case STATE_CHALLENGE_OPEN:
				smChallengeBigCard.setOpenPercentage(1.0f);
				smChallengeBigCard.doDraw(g);
				break;
		}
	
		drawStarParticles(g);
		
		if(smFirstTimeTutorialTextbox.isActive())
			smFirstTimeTutorialTextbox.draw(g, true);
		
		g.setUseSourceAlpha(true);
		
		drawScrollingBorders(g);
		
		if(smTutorialTextbox.isActive())
			smTutorialTextbox.draw(g, true);
	}
	
	
	/**
	 * Logos are centred horizontally and shifted by the scroll offset; card positions were already
	 * updated by updateSmallCardsPositions.
	 */
	private static void drawChallengeCards(GraphicsGL g)
	{
		final float deviceScale = GLRenderer.getDeviceScaleFactor();
		
		// Draw Logos
		SpriteObject anim = ResourceManager.getAnimation(61);
		// Six logo rows (4 regular and 2 bonus), or 2 in the lite version.
		int cardsLogos=6;
		if(Statics.IPHONE_LITE_VERSION)
			cardsLogos=2;
		
		
		for(int i=0; i<cardsLogos; i++)
		{
			anim.setAnimationFrame(i);
			int halfScreenWidth=Toolkit.getScreenWidth()>>1;
			int y=smChallengeLogosY[i];
			
			anim.drawScaled(g, halfScreenWidth, (int)smOffsetY+y, deviceScale, deviceScale);
		}
		
		
		int cards=TOTAL_CHALLENGES_PER_SCREEN * NUMBER_OF_MASTER_CHALLENGES + 8;
		
		if(Statics.IPHONE_LITE_VERSION)
			cards = 2;
		
		for (int i = 0; i < cards; i++)
		{
			// Blinking applies only in the three unlock-related states, and only to cards in
			// smUnlockedCardIndices.
			boolean blink = false;
			if (smCurrentScreenState >= STATE_UNLOCKING_ANIMATION
					&& smCurrentScreenState <= STATE_SCROLL_FROM_NEW_SCORE_TO_UNLOCK) {
				blink = smUnlockedCardIndices.contains(i);
			}
			
			// Only one card is highlighted, and only while the new-score animation runs.
			boolean newScore = smCurrentScreenState == STATE_NEW_SCORE_ANIMATION
					&& smNewHighscoreCardIdx == i;
			
			smChallengeSmallCards[i].doDraw(g, newScore, blink);

		}
	}
	
	private static void drawScrollingBorders(GraphicsGL g)
	{	
		if(smAnimationBordersTimer>0)
		{
			// Bars reach 0.75 alpha when the timer is full; 250 ms remaining gives 0.375.
			float alpha = 0.75f * smAnimationBordersTimer /  ANIMATION_BORDER_FADE_TIME;
			
			g.fillRect(0, 0, GLRenderer._width, 27, 0, 0, 0, alpha);
			g.fillRect(0, GLRenderer._height-27, GLRenderer._width, 27, 0, 0, 0, alpha);
		}
	}
	
	public static void drawStarParticles(GraphicsGL g)
	{
		for (int i = 0; i < smStarParticles.length; i++)
		{
			smStarParticles[i].draw(g);
		}	
	}

	public static int getCurrentChallengeIndex()
	{
		return smCurrentChallenge;
	}

	public static int getCurrentChallengeLevelIndex()
	{
		return smCurrentChallengeLevelIndex;
	}

	public static int getLoadingCount()
	{
		return 2;
	}
	
	
	/**
	 * Returns the entry for smCurrentChallenge, i.e. the last tapped card or the stored index.
	 */
	public static Challenge getSelectedChallenge()
	{
		return smChallenges[smCurrentChallenge];
	}
		
	/**
	 * Order matters: MapChallengeCardSmall.init runs before any card is built, and
	 * initializeChallenges fills the arrays that setScore, updateSmallCards and drawing index. The
	 * text boxes must also exist before any later reset or draw.
	 */
	public static void init()
	{
		smChallengeBigCard = new MapChallengeCardBig();
		smUnlockedCardIndices = new intVector(MAXIMUM_CARDS_UNLOCKED_AT_ONCE + 2);
		
		smStarParticles = new ParticleSystem2DStars[MAXIMUM_CARDS_UNLOCKED_AT_ONCE+1];
		for (int i = 0; i < smStarParticles.length; i++)
		{
			smStarParticles[i] = new ParticleSystem2DStars();
		}

		MapChallengeCardSmall.init();
		
		initializeChallenges();

		// setScore reads the first 20 entries, so the score array must hold at least 20 values;
		// updateSmallCards reads up to index 27.
		setScore(DCMinigolf3D.getScores());
		
		updateSmallCards();
		
		
		SpriteObject smBackButtonAnim = ResourceManager.getAnimation(92);
		
		String text = Toolkit.getText(161);
		
		int buttonLabelWidth = DCMinigolf3D.smChallengeFontHeavy.stringWidth(text);
		
		smBackButton= new MenusButton();
		
		smBackButton.setGraphics(smBackButtonAnim);
		smBackButton.setFont(DCMinigolf3D.smChallengeFontHeavy);
		smBackButton.setText(text);
		smBackButton.setEvent(EVENT_BACK);
		// The button is 30 pixels wider than its label and sits in the bottom-left corner with a
		// 5-pixel margin.
		smBackButton.setWidth(buttonLabelWidth+30);
		smBackButton.setHeight(28);
		smBackButton.setTextAlignment(33);
		smBackButton.setButtonAlignment(20);
		smBackButton.setTextYBorder(5);
		smBackButton.setX(5);
		smBackButton.setY(Toolkit.getScreenHeight()-smBackButton.getHeight()-5);
		
		makeUnlockTutorialTextBox();
		makeFirstTimeTutorialTextBox();

		changeState(STATE_NORMAL);
	}




	/**
	 * Fills the challenge table and then computes each card's layout y, each logo row's y and
	 * smMinOffset from collision boxes of the layout sprite.
	 */
	private static void initializeChallenges()
	{
		smChallenges = new Challenge[TOTAL_CHALLENGES_PER_SCREEN * NUMBER_OF_MASTER_CHALLENGES + 8];
		
		int[] modules0Course0 = new int[3];
		modules0Course0[0] = 0;
		
		if (Statics.IPHONE_LITE_VERSION)
		{
			int[] modules0 = { 0, 21, 23 };
			int[] holes0 = { 2, 4, 4 };
			smChallenges[0] = new Challenge(0, 0, 5, modules0, holes0, null, false);
			
			int[] modules1 = { 40 };
			int[] holes1 = { 5 };
			smChallenges[1] = new Challenge(1, 2, 5, modules1, holes1, null, false);


		}
		else
		{
			int[] modules0 = { 0, 1, 2 };
			int[] holes0 = { 2, 4, 4 };
			// Entries 20 to 27 below pass true as the last argument and are laid out as bonus
			// cards; all others pass false.
			smChallenges[0] = new Challenge(0, 0, 5, modules0, holes0, null, false);

			int[] modules1 = { 3, 4, 5, 6 };
			int[] holes1 = { 2, 2, 2, 3 };
			smChallenges[1] = new Challenge(1, 0, 5, modules1, holes1, null, false);

			int[] modules2 = { 7, 8, 9, 10, 11 };
			int[] holes2 = { 1, 1, 1, 1, 1 };
			smChallenges[2] = new Challenge(2, 5, 5, modules2, holes2, null, false);

			int[] modules3 = { 12, 13, 14, 15, 16, 17 };
			int[] holes3 = { 2, 4, 3, 4, 3, 5 };
			smChallenges[3] = new Challenge(1, 5, 5, modules3, holes3, null, false);

			int[] modules4 = { 18, 19, 21, 22, 23, 20 };
			int[] holes4 = { 2, 4, 4, 3, 4, 4 };
			smChallenges[4] = new Challenge(0, 10, 5, modules4, holes4, null, false);

			int[] modules5 = { 25, 26, 27, 28, 29 };
			int[] holes5 = { 15, 25, 20, 20, 20 };
			smChallenges[5] = new Challenge(3, 15, 5, modules5, holes5, null, false);

			int[] modules6 = { 30, 31, 32, 33 };
			int[] holes6 = { 4, 6, 5, 5 };
			smChallenges[6] = new Challenge(0, 20, 5, modules6, holes6, null, false);

			int[] modules7 = { 36, 35, 37, 38, 34 };
			int[] holes7 = { 5, 6, 6, 4, 8 };
			smChallenges[7] = new Challenge(0, 25, 5, modules7, holes7, null, false);

			int[] modules8 = { 39, 40, 41, 42, 43, 44 };
			int[] holes8 = { 6, 5, 5, 5, 8, 6 };
			smChallenges[8] = new Challenge(1, 30, 5, modules8, holes8, null, false);

			int[] modules9 = { 45, 46, 47, 48, 49 };
			int[] holes9 = { 25, 25, 30, 20, 20 };
			smChallenges[9] = new Challenge(3, 35, 5, modules9, holes9, null, false);

			int[] modules10 = { 50, 51, 52, 53, 54 };
			int[] holes10 = { 1, 1, 1, 1, 1 };
			smChallenges[10] = new Challenge(2, 40, 5, modules10, holes10, null, false);

			int[] modules11 = { 55, 57, 56 };
			int[] holes11 = { 6, 7, 7 };
			smChallenges[11] = new Challenge(0, 45, 5, modules11, holes11, null, false);

			int[] modules12 = { 61, 59, 60, 58, 62 };
			int[] holes12 = { 6, 6, 6, 6, 8 };
			smChallenges[12] = new Challenge(0, 50, 5, modules12, holes12, null, false);

			int[] modules13 = { 63, 64, 65, 66, 67, 68, 69 };
			int[] holes13 = { 4, 6, 6, 7, 6, 6, 7 };
			smChallenges[13] = new Challenge(0, 55, 5, modules13, holes13, null, false);

			int[] modules14 = { 70, 71, 72, 73, 74 };
			int[] holes14 = { 25, 25, 30, 20, 20 };
			smChallenges[14] = new Challenge(3, 60, 5, modules14, holes14, null, false);

			int[] modules15 = { 75, 76, 77, 78, 79 };
			int[] holes15 = { 5, 8, 5, 8, 5 };
			smChallenges[15] = new Challenge(0, 65, 5, modules15, holes15, null, false);

			int[] modules16 = { 80, 81, 82, 83 };
			int[] holes16 = { 5, 6, 7, 7 };
			smChallenges[16] = new Challenge(0, 70, 5, modules16, holes16, null, false);

			int[] modules17 = { 84, 85, 86, 88, 87 };
			int[] holes17 = { 1, 1, 1, 1, 1 };
			smChallenges[17] = new Challenge(2, 75, 5, modules17, holes17, null, false);

			int[] modules18 = { 89, 90, 91, 92, 93, 94 };
			int[] holes18 = { 4, 5, 6, 6, 5, 7 };
			smChallenges[18] = new Challenge(1, 80, 5, modules18, holes18, null, false);

			int[] modules19 = { 95, 96, 97, 98, 99 };
			int[] holes19 = { 20, 25, 30, 30, 20 };
			smChallenges[19] = new Challenge(3, 85, 5, modules19, holes19, null, false);

			// Bonus challenges
			int[] modules20 = { 55, 57, 56 };
			int[] holes20 = { 4, 5, 5 };
			smChallenges[20] = new Challenge(0, 0, 1, modules20, holes20, null, true);

			int[] modules21 = { 3, 4, 5, 6 };
			int[] holes21 = { 1, 2, 2, 3 };
			smChallenges[21] = new Challenge(1, 0, 1, modules21, holes21, null, true);

			int[] modules22 = { 75, 76, 77, 78, 79 };
			int[] holes22 = { 4, 7, 4, 7, 4 };
			smChallenges[22] = new Challenge(0, 0, 1, modules22, holes22, null, true);

			int[] modules23 = { 61, 59, 60, 58, 62 };
			int[] holes23 = { 5, 5, 5, 5, 7 };
			smChallenges[23] = new Challenge(0, 0, 1, modules23, holes23, null, true);

			int[] modules24 = { 80, 81, 82, 83 };
			int[] holes24 = { 3, 5, 6, 6 };
			smChallenges[24] = new Challenge(0, 4, 1, modules24, holes24, null, true);

			int[] modules25 = { 30, 31, 32, 33 };
			int[] holes25 = { 2, 4, 4, 4 };
			smChallenges[25] = new Challenge(0, 4, 1, modules25, holes25, null, true);

			int[] modules26 = { 12, 13, 14, 15, 16, 17 };
			int[] holes26 = { 2, 4, 3, 3, 3, 5 };
			smChallenges[26] = new Challenge(1, 4, 1, modules26, holes26, null, true);

			int[] modules27 = { 36, 35, 37, 38, 34 };
			int[] holes27 = { 4, 5, 5, 3, 7 };
			smChallenges[27] = new Challenge(0, 4, 1, modules27, holes27, null, true);
		}

		
		
		smChallengeSmallCards = new MapChallengeCardSmall[TOTAL_CHALLENGES_PER_SCREEN * NUMBER_OF_MASTER_CHALLENGES + 8];
		smChallengeSmallCardsY= new int[TOTAL_CHALLENGES_PER_SCREEN * NUMBER_OF_MASTER_CHALLENGES + 8];
		smChallengeLogosY= new int[6];
		
		// Card layout sprite
		SpriteObject anim = ResourceManager.getAnimation(95);
		CollisionBox cb = anim.getCollisionBox(0);
		

		int smallCardX=0;
		
		int startY = cb.getY()+10; 
		
		CollisionBox topCardCB4Challenges = anim.getCollisionBox(4);
		CollisionBox topCardCB2Bonus = anim.getCollisionBox(3);
		
		int heightForCards = (topCardCB4Challenges.getY()+topCardCB4Challenges.getHeight());
		int heightForCardsWithBonus = (topCardCB2Bonus.getY()+topCardCB2Bonus.getHeight());
		
		// One value per card index, read by index, so its length must cover index 27.
		float [] randomRotations = {-5, 4, +7, 0, -7, -5, 4, 7, 0, -7, -5, 4, 7, 0, -7, -5, 4,  7, 0, -7, -5, 4, 7, 0, -5, 4, 7, 0};
		
		// Running layout cursor; each row adds its logo height, the card block height and two
		// startY gaps.
		int currentY = 20;
		
		// Map logos sprite
		SpriteObject logosAnim = ResourceManager.getAnimation(61);
		
		int loops=4;
		int challengesPerLoop=TOTAL_CHALLENGES_PER_SCREEN;
		
		if(Statics.IPHONE_LITE_VERSION)
		{
			loops=2;
			challengesPerLoop=1;
			// The lite version has one centred card per row, so the row height is just the height
			// of box 4.
			heightForCards=topCardCB4Challenges.getHeight();
		}
		
		for(int loopIdx=0; loopIdx<loops; loopIdx++)
		{
			logosAnim.setAnimationFrame(loopIdx);
			CollisionBox cbLogos = logosAnim.getCollisionBox(0);
			// The logo y is chosen so that the logo's collision box top lands on the cursor.
			smChallengeLogosY[loopIdx]=currentY-cbLogos.getY();
			currentY += cbLogos.getHeight() + startY ;
			
			for(int eachLoopCounter=0; eachLoopCounter<challengesPerLoop; eachLoopCounter++)
			{
				// Column c of a row uses collision box c of the layout sprite for its offset
				// within the row.
				CollisionBox cbSmallCard = anim.getCollisionBox(eachLoopCounter);
				
				// Row-major numbering: row 2, column 3 gives index 2*5 + 3 = 13.
				int index = loopIdx * challengesPerLoop + eachLoopCounter;
				smChallengeSmallCards[index] = new MapChallengeCardSmall(index, smChallenges[index], false, -1, randomRotations[index], false);
				
				int y=currentY+cbSmallCard.getY();
				
				if(Statics.IPHONE_LITE_VERSION)
				{
					smChallengeSmallCards[index].setPosition((Toolkit.getScreenWidth()>>1)-(cbSmallCard.getWidth() >>1), y);
				}
				else
				{
					smChallengeSmallCards[index].setPosition(smallCardX+cbSmallCard.getX(), y);
						
				}
				
				
				smChallengeSmallCardsY[index] = smChallengeSmallCards[index].getY();
			}
		
		
			currentY += heightForCards + startY;
		}


		
		if(!Statics.IPHONE_LITE_VERSION)
		{
			// Two rows of four bonus challenges
			loops+=2;
			// Bonus rows 4 and 5 hold four cards each, numbered from 20: row 5, column 2 gives
			// (5-4)*4 + 20 + 2 = 26.
			for(int loopIdx=4; loopIdx<loops; loopIdx++)
			{
				int LOOP = loopIdx-4;


				CollisionBox cbLogos = logosAnim.getCollisionBox(0);
				smChallengeLogosY[loopIdx]=currentY-cbLogos.getY();
				currentY += cbLogos.getHeight() + startY ;

				for(int eachLoopCounter=0; eachLoopCounter<4; eachLoopCounter++)
				{
					CollisionBox cbSmallCard = anim.getCollisionBox(eachLoopCounter);

					int index = LOOP * 4 + 20 + eachLoopCounter;
					smChallengeSmallCards[index] = new MapChallengeCardSmall(index, smChallenges[index], false, -1, randomRotations[index], true);

					int y=currentY+cbSmallCard.getY();
					smChallengeSmallCards[index].setPosition(smallCardX+cbSmallCard.getX(), y);
					smChallengeSmallCardsY[index] = smChallengeSmallCards[index].getY();
				}


				currentY += heightForCardsWithBonus + startY;
			}
		}
		
		
		CollisionBox cbSmallCard = anim.getCollisionBox(2);

		
		
		smMaxOffset=0;
		
		int totalHeight = currentY;
		
		// The most negative scroll is the content height minus one card block, one logo height and
		// one gap, which leaves the last row on screen.
		smMinOffset = -totalHeight+heightForCards-logosAnim.getHeight()-startY;
		
		if(Statics.IPHONE_LITE_VERSION)
			smMinOffset = -(totalHeight-Toolkit.getScreenHeight());
		
		smOffsetBetweenCards = cbSmallCard.getY()-(cb.getY()+cb.getHeight());
		smCardsHeight = cb.getHeight(); 
	}
	
	
	
	public static void load(int challengeLevelIdx)
	{
		
	}


	/**
	 * Reads one int from the stored record into smCurrentChallenge. With no record, or on an
	 * IOException such as a record shorter than 4 bytes, the current value is kept; the trace is
	 * printed only when Debugger.DEBUG is set.
	 */
	public static void loadCurrentLevel()
	{
		byte[] data = Toolkit.readRecord(RS_NAME_IPHONE_MAP);

		if (data != null)
		{
			try
			{
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);

				smCurrentChallenge = dis.readInt();
			}
			catch (IOException ex)
			{
				if (Debugger.DEBUG)
					ex.printStackTrace();
			}
		}
	}

	
	/**
	 * Advances one frame and returns an event for the caller. It returns early on back, on a card
	 * tap and when a game is chosen, and those frames skip the particle and border updates at the
	 * end.
	 */
	public static int logicUpdate(int deltaTime)
	{
		smStateTimer+=deltaTime;

		// The hardware back key is ignored while the big card is open, because
		// STATE_CHALLENGE_OPEN uses it to close the card instead.
		if (smBackButton.update(deltaTime) == EVENT_BACK || 
			(DCMinigolf3D.isBackButtonPressed() && smCurrentScreenState!=STATE_CHALLENGE_OPEN) )
		{
			return EVENT_BACK;
		}
		
		// Stays -1 while the unlock tutorial box is inactive, so the
		// STATE_ALL_THEMES_DONE_TUTORIAL check cannot fire.
		int tutorialEvent=-1;
		if(smTutorialTextbox.isActive())
			tutorialEvent = smTutorialTextbox.update(deltaTime);
		
		if(smFirstTimeTutorialTextbox.isActive())
			smFirstTimeTutorialTextbox.update(deltaTime);
		
		
		
		// In the lite version the upsale opens only after a 500 ms delay and only while there is
		// no new high score; in that case the end of STATE_NEW_SCORE_ANIMATION opens it instead. A
		// trial opens it at once. Otherwise the flag stays set.
		if(sm_displayUpsaleScreen)
		{
			if(Statics.IPHONE_LITE_VERSION)
			{
				boolean anyNewHighScore=smNewHighscoreCardIdx>-1;
				
				if(!anyNewHighScore)
				{
					sm_upsaleScreenDelayTime += deltaTime;
					if(sm_upsaleScreenDelayTime>UPSALE_DELAY-1)
					{
						MenusWindowsManager.openUpsaleScreen();
						sm_upsaleScreenDelayTime = 0;
						sm_displayUpsaleScreen=false;
					}
				}
			}
			else if(Toolkit.GetIsTrialVersion())
			{
				MenusWindowsManager.openUpsaleScreen();
				sm_upsaleScreenDelayTime = 0;
				sm_displayUpsaleScreen=false;
			}
			
		}
		
		switch(smCurrentScreenState)
		{
			case STATE_NORMAL:
				//---------------------------- Drag Inertia
				
				_accumulatedDeltaTime+=deltaTime;
				// Speed decays by a factor of 0.9 per whole 11 ms step: 25 ms gives two decays and
				// carries 3 ms to the next frame.
				int frameCount = _accumulatedDeltaTime/11;
				_accumulatedDeltaTime %= 11;
				for(int frameIdx=0; frameIdx<frameCount; frameIdx++)
				{
					sm_pointerSpeed*=0.9f;
				}
				
				if (!sm_isDragging)
				{
					if (sm_pointerSpeed != 0.0f)
					{
						smOffsetY += sm_pointerSpeed * (deltaTime / 11f);
						clipOffset();
					}

					// Overshoot above 0 shrinks by 10% per frame, and overshoot below smMinOffset
					// moves 10% of the way back per frame; both cancel inertia.
					if (smOffsetY > 0)
					{
						smOffsetY *= (1.0f - 0.1f);
						sm_pointerSpeed = 0.0f;
					}
					else if (smOffsetY < smMinOffset)
					{
						smOffsetY = smOffsetY * (1.0f - 0.1f) + smMinOffset * (0.1f);
						sm_pointerSpeed = 0.0f;
					}
				}
				else
				{
					sm_draggingTime += deltaTime;
				}
				
				
				
				// The bar appears quickly while dragging or coasting: 16 ms adds 160 but later
				// removes only 16.
				if(sm_isDragging || Math.abs(sm_pointerSpeed) > 0.1f )
				{
					smScrollBarTimer +=deltaTime*10;
					smScrollBarTimer = Math.min(smScrollBarTimer, SCROLLBAR_FADE_TIME);
				}
				 else
				{
					smScrollBarTimer -=deltaTime;
					smScrollBarTimer = Math.max(smScrollBarTimer, 0);
				}
				
				
				int cards=TOTAL_CHALLENGES_PER_SCREEN * NUMBER_OF_MASTER_CHALLENGES + 8;
				
				if(Statics.IPHONE_LITE_VERSION)
					cards = 2;
				
				for (int i = 0; i < cards; i++)
				{
					int event = smChallengeSmallCards[i].logicUpdate(deltaTime);
					
					// Event 1 from a card counts as a tap only if the finger moved less than
					// MAX_DRAG_OFFSET pixels. Trial versions may open only cards 0 to 4; other
					// taps just request the upsale.
					if(event==1 && smDraggedPixels < MAX_DRAG_OFFSET)
					{
						
						
						if (!Toolkit.GetIsTrialVersion() || i <= 4)
						{
							smCurrentChallenge = i;
							changeState(STATE_OPENING_CHALLENGE);
							smOpeningCardTime = 0;

							smChallengeBigCard.setup(smCurrentChallenge, smChallenges[smCurrentChallenge], smChallengeSmallCards[i].getCurrentPoints(), Toolkit.getScreenWidth() >> 1, Toolkit.getScreenHeight() >> 1);

							SoundManager.getInstance().playSound(ResourceIDs.RID_SND_MENUBUTTON);
							// Returning here skips updating the remaining cards for this frame.
							return NO_EVENT;
						} else
						{
							displayUpsale(true);
						}
					}
				}
				
				break;
			case STATE_OPENING_CHALLENGE:
				smOpeningCardTime+=deltaTime;
				
				// The comparison amounts to smOpeningCardTime >= 250.
				if(smOpeningCardTime > OPENING_CARD_TIME-1)
				{
					changeState(STATE_CHALLENGE_OPEN);
					smOpeningCardTime=0;
				}
				
				break;
			case STATE_CLOSING_CHALLENGE:
				smOpeningCardTime+=deltaTime;
				
				if(smOpeningCardTime > OPENING_CARD_TIME-1)
				{
					// smOpeningCardTime is not cleared here; the next opening sets it back to 0.
					changeState(STATE_NORMAL);
				}
				break;
			case STATE_CHALLENGE_OPEN:
				int eventBigCard=smChallengeBigCard.logicUpdate(deltaTime);
				
				// 0: play the game, 1: close the big card
				if(eventBigCard==0)
				{
					return EVENT_GAME_SELECTED;
				}
				else if(eventBigCard==1 
						|| DCMinigolf3D.isBackButtonPressed())
				{
					smOpeningCardTime=0;
					changeState(STATE_CLOSING_CHALLENGE);
				}
				break;
			case STATE_UNLOCKING_ANIMATION:
				// Each unlocked card animates from the shared state timer, and after 1200 ms the
				// state ends.
				int unlockedSlot = smUnlockedCardIndices.size();
				if(unlockedSlot>0)
				{
					for (int i = 0; i < unlockedSlot; i++)
					{
						smChallengeSmallCards[smUnlockedCardIndices.elementAt(i)].setAnimationTimer(smStateTimer);
					}
				}
				
				if(smStateTimer>1200)
				{
					// The all-themes tutorial is shown once, and only when all 20 regular
					// challenges have a score of at least 1.
					if(!smAllThemesDoneTutorialSeen)
					{
						boolean allCoursesCompleted=true;
						
						//check the regular challenges only
						for(int i=0; i<NUMBER_OF_MASTER_CHALLENGES*TOTAL_CHALLENGES_PER_SCREEN; i++)
						{
							
							int course0Points=DCMinigolf3D.getScores()[i];
							if(course0Points<1)
							{
								allCoursesCompleted=false;
								break;
							}
						}
						
						if(allCoursesCompleted)
						{
							smTutorialTextbox.setVisible(true);
							smTutorialTextbox.setActive(true);
							smTutorialTextbox.open();
							changeState(STATE_ALL_THEMES_DONE_TUTORIAL);
						}
						else
						{
							changeState(STATE_NORMAL);
						}
					}
					else
					{
						changeState(STATE_NORMAL);
					}
				}
				break;
			case STATE_ALL_THEMES_DONE_TUTORIAL:
				if(tutorialEvent == EVENT_TUTORIAL_BUTTON)
				{
					// The seen flag is saved before closing, so the tutorial does not return on
					// the next visit.
					smAllThemesDoneTutorialSeen=true;
					DCMinigolf3D.saveForIPhone();
					smTutorialTextbox.close(-1);
					changeState(STATE_NORMAL);
				}
				break;
			case STATE_FIRST_TIME_TUTORIAL:
				
				// During the first-time tutorial only card 0 receives updates, so that card is the
				// only one that can be opened.
				int event = smChallengeSmallCards[0].logicUpdate(deltaTime);
				
				if(event==1)
				{
					smCurrentChallenge = 0;
					changeState(STATE_OPENING_CHALLENGE);
					smOpeningCardTime = 0;

					smChallengeBigCard.setup(smCurrentChallenge, smChallenges[smCurrentChallenge], smChallengeSmallCards[0].getCurrentPoints(), Toolkit.getScreenWidth() >> 1, Toolkit.getScreenHeight() >> 1);

					SoundManager.getInstance().playSound(ResourceIDs.RID_SND_MENUBUTTON);
					smFirstTimeTutorialSeen=true;
					DCMinigolf3D.saveForIPhone();
					smFirstTimeTutorialTextbox.close(-1); 
					
					return NO_EVENT;
				}
				
				break;
			case STATE_NEW_SCORE_ANIMATION:
				
				
				unlockedSlot = smUnlockedCardIndices.size(); 
				if(unlockedSlot>0)
				{
					for (int i = 0; i < unlockedSlot; i++)
					{
						// Unlocked cards are held at the start of their animation while the
						// high-score card animates from the state timer.
						smChallengeSmallCards[smUnlockedCardIndices.elementAt(i)].setAnimationTimer(0);
					}
				}
				smChallengeSmallCards[(smNewHighscoreCardIdx)].setAnimationTimer(smStateTimer);
				
				if(smStateTimer>1700)
				{
					
					
					if(unlockedSlot>0)
					{
						changeState(STATE_SCROLL_FROM_NEW_SCORE_TO_UNLOCK);
						// The target puts the first unlocked card DRAG_MARGIN (50) pixels below
						// the top of the view.
						smAutoScrollingTarget = -smChallengeSmallCardsY[smUnlockedCardIndices.elementAt(0)] + DRAG_MARGIN;
					}
					else	
					{
						changeState(STATE_NORMAL);
						
						if(sm_displayUpsaleScreen)
						{
							MenusWindowsManager.openUpsaleScreen();
							sm_displayUpsaleScreen=false;
						}
					}
				}
				
				break;
			
			case STATE_SCROLL_FROM_NEW_SCORE_TO_UNLOCK:
				unlockedSlot = smUnlockedCardIndices.size();
				if(unlockedSlot>0)
				{
					for (int i = 0; i < unlockedSlot; i++)
					{
						smChallengeSmallCards[smUnlockedCardIndices.elementAt(i)].setAnimationTimer(0);
					}
				}
				// falls through to the auto scrolling
			case STATE_INTRO_SCROLLING_TO_TARGET:
				
				// Step = 10% of the remaining distance, capped at 0.5 pixels per millisecond:
				// offset 0, target -1000 and 16 ms give -100, clamped to -8.
				float newY = smOffsetY * 0.9f + smAutoScrollingTarget*(1-0.9f) - smOffsetY;
				
			
				if(newY>0)
					newY = Math.min(deltaTime * 0.5f, newY);
				else
					newY = Math.max((-deltaTime) * 0.5f, newY);
				
				
				smOffsetY += newY;
	

				// Within half a pixel the scroll ends: the intro opens the first-time tutorial and
				// the score scroll starts the unlock animation.
				if(Math.abs(smOffsetY - smAutoScrollingTarget)<=0.5f)
				{
					if(smCurrentScreenState==STATE_INTRO_SCROLLING_TO_TARGET)
					{
						smFirstTimeTutorialTextbox.setVisible(true);
						smFirstTimeTutorialTextbox.setActive(true);
						smFirstTimeTutorialTextbox.open();
						changeState(STATE_FIRST_TIME_TUTORIAL);
					}
					else
					{
						changeState(STATE_UNLOCKING_ANIMATION);
					}
				
				}
				break;
		}
		
		updateStarParticles(deltaTime);
		updateScrollingBorders(deltaTime);
		return NO_EVENT;
	}

	
	
	/**
	 * Rebuilt by updateTexts, so any open or active state of the previous box is lost; it is
	 * placed 145 pixels above the bottom, at x 250 (320 in the lite version).
	 */
	private static void makeFirstTimeTutorialTextBox()
	{
		String text = Toolkit.getText(96);
		smFirstTimeTutorialTextbox = new TutorialTextBox(0, text);
		
		int toolBorder =250;
		
		if(Statics.IPHONE_LITE_VERSION)
			toolBorder=320;
		smFirstTimeTutorialTextbox.setX(toolBorder);
		smFirstTimeTutorialTextbox.setY(Toolkit.getScreenHeight()-smFirstTimeTutorialTextbox.getHeight()-145);
	}


	/**
	 * Builds the dialog shown after all themes are done. It is a 260-pixel-wide box centred on
	 * screen, holding a text field and an OK button that emits EVENT_TUTORIAL_BUTTON.
	 */
	private static void makeUnlockTutorialTextBox()
	{
		int BUTTON_WIDTH = 100;
		
		int screenWidth = Toolkit.getScreenWidth();
		int screenHeight = Toolkit.getScreenHeight();
		
		String text = Toolkit.getText(63);
		
		SpriteObject textboxAnim = ResourceManager.getAnimation(77);
		textboxAnim.setAnimationFrame(0);
		
		CollisionBox boxCB =  textboxAnim.getCollisionBox(0);
		
		int entryHeight = 50;
		
		MenusTextbox tutorialTextBox = new MenusTextbox();
		
		tutorialTextBox.setColor(0xFFFFFFFE);
		tutorialTextBox.setSprite(textboxAnim);
		// tutorialTextbox (the text field) and tutorialTextBox (the container) differ only in
		// letter case.
		MenusTextField tutorialTextbox = new MenusTextField();
		tutorialTextbox.setAlignment(17);
		tutorialTextbox.setX(-20);
		tutorialTextbox.setY(entryHeight-boxCB.getHeight());
		tutorialTextbox.setWidth(300);
		tutorialTextbox.setFont(DCMinigolf3D.smLightTextFont);
		tutorialTextbox.setText(text);

		tutorialTextBox.addComponent(tutorialTextbox);
		
		
		
		// The box height is the fixed entry height plus the wrapped text height, and it is used to
		// centre the box vertically.
		int totalTextboxHeight = entryHeight + tutorialTextbox.getHeight(); 
		
		
		tutorialTextBox.setX((screenWidth>>1)-130);
		tutorialTextBox.setY((screenHeight>>1)-(totalTextboxHeight>>1));
		tutorialTextBox.setWidth(260);
		tutorialTextBox.setHeight(totalTextboxHeight);
		
		
		MenusButton tutorialTextBoxButton = new MenusButton();
		
		SpriteObject okButtonAnim = ResourceManager.getAnimation(92);
		
		tutorialTextBoxButton.setGraphics(okButtonAnim);
		tutorialTextBoxButton.setText(Toolkit.getText(157));
		tutorialTextBoxButton.setX(130);
		tutorialTextBoxButton.setY(tutorialTextBox.getHeight()+boxCB.getHeight());
		tutorialTextBoxButton.setWidth(BUTTON_WIDTH);
		tutorialTextBoxButton.setHeight(37);
		tutorialTextBoxButton.setTextYBorder(13);
		tutorialTextBoxButton.setFont(DCMinigolf3D.smChallengeFontHeavy);
		tutorialTextBoxButton.setButtonAlignment(33);
		tutorialTextBoxButton.setTextAlignment(33);
		tutorialTextBoxButton.setEvent(EVENT_TUTORIAL_BUTTON);
		
		tutorialTextBox.addComponent(tutorialTextBoxButton);
		
		smTutorialTextbox = tutorialTextBox;
	}

	
	
	/**
	 * Input is processed unless the upsale screen is showing in a lite or trial build. In states
	 * not listed below, touches are dropped.
	 */
	public static void pointerEventOccurred(int x, int y, int eventType)
	{
		if ((!Statics.IPHONE_LITE_VERSION && !Toolkit.GetIsTrialVersion()) ||
				!MenusWindowsManager.getUpsaleScreen().isUpsaleScreenOn())
            switch(smCurrentScreenState)
            {
                    case STATE_NORMAL:
                    	
                        smBackButton.pointerEvent(x, y, eventType);
                        
                        
                        // Each card sees every touch so it can track its own press and release;
                        // tap detection is finished in logicUpdate.
                        int cards=TOTAL_CHALLENGES_PER_SCREEN * NUMBER_OF_MASTER_CHALLENGES + 8;
                        
                        if(Statics.IPHONE_LITE_VERSION)
                			cards = 2;
                        
                        // Touches on the back button don't reach the cards
                        if(x>smBackButton.getX() && x<smBackButton.getX()+smBackButton.getWidth()
                         		&& y>smBackButton.getY() && y<smBackButton.getY()+smBackButton.getHeight())
                         {
                        	cards=0;
                         }
                        
                        
                        for (int i = 0; i < cards; i++)
                        {
                                smChallengeSmallCards[i].pointerEventOccurred(x, y, eventType);
                        }
                    	
                    	// 0: pressed, 2: dragged, 1: released
                    	if(eventType == 0)
                        {
                                sm_isDragging = true;
                                smPointerOldY=y;
                                sm_draggingTime=0;
                                smDraggedPixels=0;
                        }
                        else if(eventType==2)
                        {
                                int dy=y-smPointerOldY;
                                // Beyond either bound a drag moves at half speed, which gives the
                                // edge its stretchy feel before clipOffset stops it.
                                if((smOffsetY>0) || (smOffsetY<smMinOffset))
                                        smOffsetY+=dy*0.5f;
                                else
                                        smOffsetY+=dy;
                                
                                sm_draggingTime=0;
                                // Inertia speed is set from the last move only; releasing just
                                // clears the dragging flag, and logicUpdate then coasts with this
                                // speed.
                                sm_pointerSpeed = dy*2.5f;
                                
                                smDraggedPixels += Math.abs(dy);
                                clipOffset();
                                smPointerOldY=y;
                        }
                        else if(eventType==1)
                        {
                                sm_isDragging=false;
                        }
                        break;
                    case STATE_CHALLENGE_OPEN:
                        smChallengeBigCard.pointerEventOccurred(x, y, eventType);
                        break;
                    case STATE_FIRST_TIME_TUTORIAL:
                    	smBackButton.pointerEvent(x, y, eventType);
                        smChallengeSmallCards[0].pointerEventOccurred(x, y, eventType);
                        break;
                    case STATE_ALL_THEMES_DONE_TUTORIAL:
                        smTutorialTextbox.pointerEvent(x, y, eventType);
                        break;
            }
	}
	
	/**
	 * Picks the entry state each time the map is shown, and rebuilds the unlock and high-score
	 * lists from the cards' reported state changes.
	 */
	public static void reset()
	{
		smUnlockedCardIndices.removeAllElements();
		
		smNewHighscoreCardIdx=-1;
		boolean noScroll=false;
		smAnimationBordersTimer=0;
		
		if(!smFirstTimeTutorialSeen)
		{
			// First visit: start at 4/6 of the maximum scroll (for example -2000 of -3000) and
			// auto-scroll toward smAutoScrollingTarget as last set, 0 after resetScrollingOffset.
			if(Statics.IPHONE_LITE_VERSION)
				smOffsetY =0;
			else
				smOffsetY =4.0f*smMinOffset/6.0f;
			changeState(STATE_INTRO_SCROLLING_TO_TARGET);
			noScroll=true;
			smAnimationBordersTimer = ANIMATION_BORDER_FADE_TIME;
		}
		else
		{
			int cards=TOTAL_CHALLENGES_PER_SCREEN * NUMBER_OF_MASTER_CHALLENGES + 8;
			
			if(Statics.IPHONE_LITE_VERSION)
    			cards = 2;
			
			for (int i = 0; i < cards; i++)
			{
				// Change 2 marks an unlock and change 1 a new high score; if several cards report
				// 1, the highest index wins.
				int change = smChallengeSmallCards[i].getStateChange();
				
				if(change==2)
					smUnlockedCardIndices.addElement(i);
				
				if(change==1)
					smNewHighscoreCardIdx = i;
			}
			
			boolean anyNewHighScore=smNewHighscoreCardIdx>-1;
			
			if(anyNewHighScore)
			{
				changeState(STATE_NEW_SCORE_ANIMATION);
				noScroll=true;
				smAnimationBordersTimer = ANIMATION_BORDER_FADE_TIME;
				
				smOffsetY = -smChallengeSmallCardsY[smNewHighscoreCardIdx]+DRAG_MARGIN;
			}
		}
		
		// Without a new high score, even unlocked cards go straight to STATE_NORMAL with no unlock
		// animation.
		if(!noScroll)
			changeState(STATE_NORMAL);
		
		smScrollBarTimer=0;
		
		if(smCurrentChallenge<0)
			smCurrentChallenge = 0;
		
		smTutorialTextbox.setActive(false);
		smFirstTimeTutorialTextbox.setActive(false);
	}
	
	
	public static void resetScrollingOffset()
	{
		smAutoScrollingTarget = 0;
		smOffsetY=0;
	}
	
	
	public static void setCurrentChallengeLevelIndex(int currentChallengeLevelIndex)
	{
		smCurrentChallengeLevelIndex = currentChallengeLevelIndex;
	}
	
	
	public static void setCurrentLevel(int value)
	{
		smCurrentChallenge = value;
	}
	
	/**
	 * Sums the non-negative scores of the 20 regular challenges only.
	 */
	public static void setScore(int[] scores)
	{
		smTotalScore=0;
		for(int i=0; i<20; i++)
		{
			if(scores[i]>-1)
				smTotalScore+=scores[i];
		}
	}

	/**
	 * If all five systems are running, the request is dropped.
	 */
	public static void startStarParticles(int starX, int starY)
	{
		// Start the first particle system that is not running yet
		for (int i = 0; i < smStarParticles.length; i++)
		{
			if (!smStarParticles[i].getEnabled())
			{
				smStarParticles[i].setOrigin(starX, starY, 0);
				smStarParticles[i].reset();
				
				smStarParticles[i].restartCounters();
				smStarParticles[i].setEnabled(true);
				break;
			}
		}
	}
	

	
	public static void stopStarParticles()
	{
		for (int i = 0; i < smStarParticles.length; i++)
		{
			smStarParticles[i].reset();
			smStarParticles[i].restartCounters();
			smStarParticles[i].setEnabled(false);
		}
	
	}
	
	
	/**
	 * Bars fade only in interactive states, so they stay fully dark throughout the intro,
	 * new-score and unlock animations.
	 */
	private static void updateScrollingBorders(int deltaTime)
	{	
		switch(smCurrentScreenState)
		{
		case MapScreen.STATE_FIRST_TIME_TUTORIAL:
		case MapScreen.STATE_NORMAL :
		case MapScreen.STATE_CHALLENGE_OPEN :
		case MapScreen.STATE_CLOSING_CHALLENGE:
		case MapScreen.STATE_OPENING_CHALLENGE:
					smAnimationBordersTimer = Math.max(0, smAnimationBordersTimer - deltaTime);
				break;
		}
	}

	/**
	 * Recomputes each card's lock state. A regular card is locked when its required points exceed
	 * the sum of regular scores (45 required against 42 earned stays locked). A bonus card also
	 * needs every regular score to be at least 1.
	 */
	public static void updateSmallCards()
	{
		int cardsCount= NUMBER_OF_MASTER_CHALLENGES * TOTAL_CHALLENGES_PER_SCREEN;
		
		
		if(Statics.IPHONE_LITE_VERSION)
			cardsCount=2;
		
		
		int pointSum=0;
		for(int i=0; i<cardsCount; i++)
		{
			pointSum+=DCMinigolf3D.getScores()[i];
		}
		
		
		
		int totalNOChalleges =  cardsCount;  
		
	
		int totalPoints=0; 
		for (int i = 0; i < totalNOChalleges; i++)
		{
			totalPoints += DCMinigolf3D.getScores()[i];
		}

		int bonusPointSum=0;
		
		
		boolean completed4Normal=true;

		if(!Statics.IPHONE_LITE_VERSION)
		{
			for (int i = 20; i < 28; i++)
			{
				bonusPointSum += DCMinigolf3D.getScores()[i];
			}

			for(int i=0; i<20; i++)
			{
				if(DCMinigolf3D.getScores()[i]<1)
				{
					completed4Normal=false;
					break;
				}
			}
		}

		cardsCount = 28;
		
		if(Statics.IPHONE_LITE_VERSION)
			cardsCount = 2;

		// Any running star effects are cleared before the cards are refreshed.
		stopStarParticles();

		for (int i = 0; i < cardsCount; i++)
		{
			if(smChallenges[i].getIsBonus())
			{
				boolean lockedState = smChallenges[i].getRequiredPoints() > bonusPointSum || !completed4Normal;
				smChallengeSmallCards[i].updatePoints(DCMinigolf3D.getScores()[i], lockedState);

			}
			else
			{
				boolean lockedState = smChallenges[i].getRequiredPoints() > pointSum;
				smChallengeSmallCards[i].updatePoints(DCMinigolf3D.getScores()[i], lockedState);
			}
		}

	}
	
	
	private static void updateSmallCardsPositions()
	{
		int cards=TOTAL_CHALLENGES_PER_SCREEN * NUMBER_OF_MASTER_CHALLENGES + 8;
		
		if(Statics.IPHONE_LITE_VERSION)
			cards = 2;
		
		for(int i=0; i<cards; i++)
		{
			// Only y follows the scroll; the offset is truncated to whole pixels.
			smChallengeSmallCards[i].setPosition(smChallengeSmallCards[i].getX(),smChallengeSmallCardsY[i]+(int)smOffsetY);
		}
	}

	
	
	public static void updateStarParticles(int frameTime)
	{
		for (int i = 0; i < smStarParticles.length; i++)
		{			
			smStarParticles[i].update(frameTime);
		}		
	}
	
	/**
	 * The null checks allow calls before init, but the two text boxes are rebuilt in every case,
	 * which drops their current open or active state.
	 */
	public static void updateTexts()
	{
		if(smBackButton!=null)
			smBackButton.setText(Toolkit.getText(161));
		
		if(smChallengeBigCard!=null)
			smChallengeBigCard.updateTexts();
		
		int cards=TOTAL_CHALLENGES_PER_SCREEN * NUMBER_OF_MASTER_CHALLENGES + 8;
		
		if(Statics.IPHONE_LITE_VERSION)
			cards = 2;
		
		if(smChallengeSmallCards!=null)
		{
			for (int i = 0; i < cards; i++)
			{
				smChallengeSmallCards[i].updateTexts();
			}
		}
		
		makeUnlockTutorialTextBox();
		makeFirstTimeTutorialTextBox();
	}
}
