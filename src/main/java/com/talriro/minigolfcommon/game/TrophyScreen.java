/*
 * A trophy-cabinet screen kept entirely in static state: init lays out the back button, header box
 * and seven trophy centres from a background sprite's collision boxes, reset snapshots the current
 * scores as the "old" baseline, and setup compares new scores against it to find newly unlocked
 * trophies. After that, the game loop calls logicUpdate for timing and events, doDraw for
 * rendering and pointerEventOccurred for touches. A four-state machine drives a trophy close-up
 * that fades in, stays open and fades out. Its timers are shared between the update and draw
 * paths, so drawing only reflects what logicUpdate last advanced.
 */
package com.talriro.minigolfcommon.game;

public class TrophyScreen
{
	/**
	 * Length in milliseconds of the close-up fade in and fade out, and the divisor that turns
	 * sm_animationTime into an alpha, so 250 ms gives 0.5.
	 */
	private static final int ANIMATION_TIME = 500;
	
	private static final int CONTINUE_ANIMATION_TIME = 500;
	
	/**
	 * The footer text stays hidden for this many milliseconds of the open close-up and then fades
	 * in over CONTINUE_ANIMATION_TIME, reaching full alpha at 2500 ms.
	 */
	private static final int CONTINUE_TIME = 2000;
	
	/**
	 * Gap in pixels between the two copies of a scrolling header string.
	 */
	private static final int HEADER_ANIMATION_SPACING = 25;
	
	/**
	 * Scroll speed of an over-wide header string in pixels per millisecond, so 1000 ms moves it
	 * 180 px.
	 */
	private static final float HEADER_ANIMATION_SPEED = 0.18F;
	
	public static final int BACK_BUTTON_OFFSET = 5;
	
	private static final int HACK_TEXT_CLIP_X = -2000;
	
	private static final int HACK_TEXT_CLIP_W = 4000;

	/**
	 * Values returned by logicUpdate; EVENT_NONE means the screen stays open.
	 */
	public static int EVENT_NONE = -1;
    public static int EVENT_BACK_TO_MAP = 0;
    public static int EVENT_BACK_TO_MENU = 1;
    
    public static int BUTTON_BACK_EVENT = 0;
    
	/**
	 * Screen states, advanced in the order normal, opening, open, closing and back to normal.
	 */
	private static final int STATE_NORMAL = 0;
    private static final int STATE_OPENING_CLOSE_UP = 1;
    private static final int STATE_CLOSE_UP_OPEN = 2;
    private static final int STATE_CLOSING_CLOSE_UP = 3;

    /**
     * Indices into the background sprite's collision boxes; trophy boxes start at
     * BOX_INDEX_TOP_TROPHY and run for TOTAL_TROPHIES entries, so indices 2 to 8.
     */
    private static final int BOX_INDEX_HEADER = 0;
    private static final int BOX_INDEX_BACK_BUTTON = 1;
    private static final int BOX_INDEX_TOP_TROPHY = 2;

    private static MenusButton sm_backButton;
    
    private static final int TOTAL_TROPHIES = 7;
    
    private static final int TOTAL_CHALLENGES_PER_THEME = 5;
    
    private static final int TOTAL_THEMES = 4;
    
    /**
     * Trophy indices, shared by every per-trophy array and used as sprite frame numbers; the four
     * theme trophies must stay 0 to 3 because calculateUnlockedTrophies adds the theme number to
     * TROPHY_EXCALIBUR_THEME.
     */
    private static final int TROPHY_EXCALIBUR_THEME = 0;
    private static final int TROPHY_TRANSYLVANIA_THEME = 1;
    private static final int TROPHY_PIRATE_THEME = 2;
    private static final int TROPHY_SPACE_THEME = 3;
    private static final int TROPHY_MASTER = 4;
    private static final int TROPHY_EXPERT = 5;
    private static final int TROPHY_100_POINTS = 6;
    
    /**
     * A touch counts as on a trophy when its straight-line distance from the trophy centre is
     * under this many pixels.
     */
    private static final float TROPHY_COLLISION_RADIUS = 38.0F;
    
    /**
     * Trophy centre points, filled by init from the collision boxes.
     */
    private static int[] sm_trophiesX = new int[TOTAL_TROPHIES];
    private static int[] sm_trophiesY = new int[TOTAL_TROPHIES];
    
    /**
     * Unlock flags for the baseline scores and for the scores passed to setup; a trophy is newly
     * won when it is set in the new array and clear in the old one.
     */
    private static boolean[] sm_oldUnlockedTrophies = new boolean[TOTAL_TROPHIES];
    private static boolean[] sm_newUnlockedTrophies = new boolean[TOTAL_TROPHIES];
    
    /**
     * Per-challenge scores; reset resizes both arrays to the length of the game's score array.
     */
    private static int[] sm_newScores = new int[TOTAL_THEMES * TOTAL_CHALLENGES_PER_THEME];
    private static int[] sm_oldScores = new int[TOTAL_THEMES * TOTAL_CHALLENGES_PER_THEME];
    
    private static int sm_continueTime;
    private static int sm_headerW;
    private static int sm_headerH;
    private static int sm_headerX;
    private static int sm_headerY;
    private static int sm_trophyHeaderStringWidth;
    private static float sm_trophyHeaderOffset;
    
    /**
     * Text ids for each trophy's close-up header, indexed by trophy: this table is used when the
     * trophy was just unlocked, OLD_TROPHIES_TIDS when it was already held.
     */
    private static final int[] NEW_TROPHIES_TIDS =
    {
    	42,
    	43,
    	44,
    	45,
    	46,
    	47,
    	48
    };
    
    private static final int[] OLD_TROPHIES_TIDS =
    {
    	56,
    	57,
    	58,
    	59,
    	60,
    	61,
    	62
    };
    
    /**
     * Unlock hints shown in the close-up for locked trophies; the 100-points entry also carries
     * the current point total and is rebuilt whenever that total may have changed.
     */
    private static String[] TROPHIES_INSTRUCTIONS_TEXTS = new String[TOTAL_TROPHIES];

    private static int sm_animationTime; //used to animate state transitions
    private static int sm_state;

    private static CharArrayString sm_headerStringCloseUp = new CharArrayString(100);
    private static CharArrayString sm_footerStringCloseUp = new CharArrayString(100);
    
    private static boolean sm_backToMap = false; //true if the screen returns to the map when closed
    
    /**
     * Angle in radians of the rotating effect drawn behind new or close-up trophies, kept within 0
     * to 2π by logicUpdate.
     */
    private static float sm_EffectsRotation = 0.0F;
    private static float EFFECTS_ROTATION_SPEED = 0.0001F;
    /**
     * Trophy shown in the close-up, or -1 for none.
     */
    private static int sm_clickedTrophy = -1;
    /**
     * Trophy under the current press, or -1; a release only opens a close-up on this same trophy.
     */
    private static int sm_trophyDown = -1;
    private static int sm_firstNewTrophy = -1;
    
    private static int TEXT_OFFSET_Y = 3;
    
    private static float TROPHIES_SCALE = 0.44F;
    private static float FX_SCALE = 0.6F;

    /**
     * A theme trophy needs a score of at least 1 on each of that theme's five challenges. For
     * example, theme 2 checks indices 10 to 14. The master and expert trophies check indices 20 to
     * 23 and 24 to 27, so those need an array of at least 28 entries. The 100-points trophy needs
     * the first 20 scores to add up to exactly 100. A fresh array is returned on each call.
     */
    private static boolean[] calculateUnlockedTrophies(int[] a_scores)
    {
    	boolean[] unlockedTrofies = new boolean[TOTAL_TROPHIES];
    	
    	//Calculate Theme Trophies
    	for(int i = 0; i < TOTAL_THEMES; i++)
    	{
    		// Assume unlocked, then clear the flag at the first challenge with no score.
    		unlockedTrofies[TROPHY_EXCALIBUR_THEME + i ] = true;
    		for(int j = i * TOTAL_CHALLENGES_PER_THEME; j < ((i + 1) * TOTAL_CHALLENGES_PER_THEME); j++)
    		{
    			if(a_scores[j] < 1)
    			{
    				unlockedTrofies[TROPHY_EXCALIBUR_THEME + i] = false;
    				break;
    			}
    		}
    	}

    	//Calculate Master Trophy
		unlockedTrofies[TROPHY_MASTER] = true;
    	for(int i = 20; i < 24; i++)
		{
			if(a_scores[i] < 1)
			{
				unlockedTrofies[TROPHY_MASTER] = false;
				break;
			}
		}
    	
    	//Calculate Expert Trophy
		unlockedTrofies[TROPHY_EXPERT] = true;		
    	for(int i = 24; i < 28; i++)
		{
			if(a_scores[i] < 1)
			{
				unlockedTrofies[TROPHY_EXPERT] = false;
				break;
			}
		}
    	
    	//Calculate 100 Points Trophy
		int totalPoints = 0;
		for(int i = 0; i < TOTAL_THEMES * TOTAL_CHALLENGES_PER_THEME; i++)
		{
			totalPoints += a_scores[i];
		}
		unlockedTrofies[TROPHY_100_POINTS] = true;
		if(totalPoints != 100)
		{
			unlockedTrofies[TROPHY_100_POINTS] = false;
		}
		
		return unlockedTrofies;
    }
    
    /**
     * Single place where the state field is written.
     */
    private static void changeState(int state)
    {
        sm_state = state;
    }
    
    /**
     * Layers from back to front: background, locked trophies, unlocked trophies, state-specific
     * content, then the close-up header and footer last so they sit on top.
     */
    public static void doDraw(GraphicsGL g)
    {
    	//Draw menu background
		g.setIgnoreAspectRatio(true);
		ResourceManager.getAnimation(63).draw(g, 0, 0);
		g.setIgnoreAspectRatio(false);
    	
    	drawAllLockedTrophies(g);
    	drawAllUnlockedTrophies(g);
    	
    	switch(sm_state)
    	{
    	case STATE_NORMAL:
    		// Only in the normal state is the button drawn as enabled; the other states pass
    		// false.
    		sm_backButton.draw(g, sm_state == STATE_NORMAL);
    		if(sm_trophyDown > -1)
    		{
    			// Press highlight drawn over the trophy the finger is still holding.
    			ResourceManager.getAnimation(130).draw(g, sm_trophiesX[sm_trophyDown], sm_trophiesY[sm_trophyDown]);
    		}
    		break;
    	case STATE_OPENING_CLOSE_UP:
    		float alpha = g.getAlpha();
    		// The back button fades out while the close-up fades in: at 250 of 500 ms both are at
    		// 0.5.
    		g.setAlpha(1.0F - (float)sm_animationTime / (float)ANIMATION_TIME);
    		sm_backButton.draw(g, sm_state == STATE_NORMAL);
    		g.setAlpha(alpha);
    		drawCloseUp(g);
    		break;
    	case STATE_CLOSE_UP_OPEN:
    		drawCloseUp(g);
    		break;
    	case STATE_CLOSING_CLOSE_UP:
    		alpha = g.getAlpha();
    		// The mirror of the opening case: the button fades back in as the close-up fades out.
    		g.setAlpha((float)sm_animationTime / (float)ANIMATION_TIME);
    		sm_backButton.draw(g, sm_state == STATE_NORMAL);
    		g.setAlpha(alpha);
    		drawCloseUp(g);
    		break;
    	}

    	drawHeader(g);
    }
    
    /**
     * Each trophy that is neither old nor newly unlocked is drawn as frame i of the trophy sprite
     * at TROPHIES_SCALE, with a second sprite at half scale on top. Pivot, scale and alpha are
     * restored afterwards so later drawing is unaffected.
     */
    public static void drawAllLockedTrophies(GraphicsGL a_g)
    {
    	float prevScaleX = a_g.getScaleX();
    	float prevScaleY = a_g.getScaleY();
    	int prevPivotX = a_g.getPivotX();
    	int prevPivotY = a_g.getPivotY();
    	float prevAlpha = a_g.getAlpha();
    	
    	for(int i = 0; i < TOTAL_TROPHIES; i++)
    	{
    		// The pivot is set to the trophy centre so scaling shrinks the sprite around its own
    		// position rather than the screen origin.
    		a_g.setPivotPoint(sm_trophiesX[i], sm_trophiesY[i]);
    		if(!sm_oldUnlockedTrophies[i] && !sm_newUnlockedTrophies[i])
    		{
    			a_g.setScale(TROPHIES_SCALE, TROPHIES_SCALE);
    			ResourceManager.getAnimation(65).setAnimationFrame(i);
    			ResourceManager.getAnimation(65).draw(a_g, sm_trophiesX[i], sm_trophiesY[i]);
        		a_g.setScale(0.5F, 0.5F);
    			ResourceManager.getAnimation(80).draw(a_g, sm_trophiesX[i], sm_trophiesY[i]);
    		}
    	}
    	
    	a_g.setAlpha(prevAlpha);
    	a_g.setPivotPoint(prevPivotX, prevPivotY);
    	a_g.setScale(prevScaleX, prevScaleY);
    }
    
    /**
     * Draws frame i of the unlocked sprite for each trophy that is held in either the old or the
     * new set, scaled around its centre, then restores pivot and scale.
     */
    public static void drawAllUnlockedTrophies(GraphicsGL a_g)
    {
    	float prevScaleX = a_g.getScaleX();
    	float prevScaleY = a_g.getScaleY();
    	int prevPivotX = a_g.getPivotX();
    	int prevPivotY = a_g.getPivotY();
    	
    	for(int i = 0; i < TOTAL_TROPHIES; i++)
    	{
    		a_g.setPivotPoint(sm_trophiesX[i], sm_trophiesY[i]);
			a_g.setScale(TROPHIES_SCALE, TROPHIES_SCALE);
    		if(sm_oldUnlockedTrophies[i] || sm_newUnlockedTrophies[i])
    		{
    			ResourceManager.getAnimation(66).setAnimationFrame(i);
    			ResourceManager.getAnimation(66).draw(a_g, sm_trophiesX[i], sm_trophiesY[i]);
    		}
    	}
    	
    	a_g.setPivotPoint(prevPivotX, prevPivotY);
    	a_g.setScale(prevScaleX, prevScaleY);
    }
    
    /**
     * For each trophy that is newly unlocked, draws the effect sprite twice around the trophy
     * centre, rotated by +sm_EffectsRotation and by −sm_EffectsRotation, so the two copies spin in
     * opposite directions.
     */
    public static void drawAllUpdatingTrophiesEffects(GraphicsGL a_g)
    {
    	float prevScaleX = a_g.getScaleX();
    	float prevScaleY = a_g.getScaleY();
    	
    	a_g.setScale(FX_SCALE, FX_SCALE);
    	
    	for(int i = 0; i < TOTAL_TROPHIES; i++)
    	{
    		if(sm_newUnlockedTrophies[i] && !sm_oldUnlockedTrophies[i])
    		{
            	int prevPivotX = a_g.getPivotX();
            	int prevPivotY = a_g.getPivotY();
            	float prevRotation = a_g.getRotation();
            	
            	a_g.setPivotPoint(sm_trophiesX[i], sm_trophiesY[i]);
    			a_g.setRotation(sm_EffectsRotation);
    			ResourceManager.getAnimation(64).draw(a_g, sm_trophiesX[i], sm_trophiesY[i]);
    			a_g.setRotation(-sm_EffectsRotation);
    			ResourceManager.getAnimation(64).draw(a_g, sm_trophiesX[i], sm_trophiesY[i]);

    			a_g.setPivotPoint(prevPivotX, prevPivotY);
    			a_g.setRotation(prevRotation);
    		}
    	}
    	
    	a_g.setScale(prevScaleX, prevScaleY);

    }
    
    /**
     * Dims the whole screen with 60% black and shows the selected trophy at screen centre. Alpha
     * runs from 0 to 1 while opening and from 1 to 0 while closing, based on sm_animationTime.
     */
    public static void drawCloseUp(GraphicsGL g)
    {
    	float alpha = g.getAlpha();
    	float trans = (float)sm_animationTime / (float)ANIMATION_TIME;
    	g.setAlpha(sm_state == STATE_CLOSING_CLOSE_UP ? 1.0F - trans : trans);
    	
        g.fillRect(0, 0, GLRenderer._width, GLRenderer._height, 0.0F, 0.0F, 0.0F, 0.6F);

        // sm_clickedTrophy is -1 when nothing is selected, so the range check skips drawing the
        // trophy and only the dim overlay appears.
        if(sm_clickedTrophy < sm_newUnlockedTrophies.length &&
        		sm_clickedTrophy < sm_oldUnlockedTrophies.length && sm_clickedTrophy >= 0)
        {
        	if(sm_newUnlockedTrophies[sm_clickedTrophy] || sm_oldUnlockedTrophies[sm_clickedTrophy])
        	{
            	int prevPivotX = g.getPivotX();
            	int prevPivotY = g.getPivotY();
            	float prevRotation = g.getRotation();
            	
            	// Shifting right by 1 halves the screen size, which gives the centre point used
            	// both as pivot and as drawing position.
            	g.setPivotPoint(Toolkit.getScreenWidth() >> 1, Toolkit.getScreenHeight() >> 1);
            	g.setRotation(sm_EffectsRotation);
            	ResourceManager.getAnimation(64).draw(g, Toolkit.getScreenWidth() >> 1, Toolkit.getScreenHeight() >> 1);
            	g.setRotation(-sm_EffectsRotation);
            	ResourceManager.getAnimation(64).draw(g, Toolkit.getScreenWidth() >> 1, Toolkit.getScreenHeight() >> 1);
            	
            	g.setPivotPoint(prevPivotX, prevPivotY);
            	g.setRotation(prevRotation);

            	// A held trophy gets the counter-rotating effect and its unlocked frame; a locked
            	// one gets its locked frame with the same overlay used on the shelf.
            	ResourceManager.getAnimation(66).setAnimationFrame(sm_clickedTrophy);
            	ResourceManager.getAnimation(66).draw(g, Toolkit.getScreenWidth() >> 1,
            			Toolkit.getScreenHeight() >> 1);
        	}else
        	{
            	ResourceManager.getAnimation(65).setAnimationFrame(sm_clickedTrophy);
            	ResourceManager.getAnimation(65).draw(g, Toolkit.getScreenWidth() >> 1,
            			Toolkit.getScreenHeight() >> 1);
    			ResourceManager.getAnimation(80).draw(g, Toolkit.getScreenWidth() >> 1, Toolkit.getScreenHeight() >> 1);

        	}
        }
        
        g.setAlpha(alpha);
    }
    
    
    private static void drawCloseUpFooter(GraphicsGL g)
    {
        // Places the footer as far from the bottom as the header is from the top, less 7 px.
        int y = (Toolkit.getScreenHeight() - sm_headerY) - 7;

        switch (sm_state)
        {
            case STATE_CLOSE_UP_OPEN:
            {
            	// sm_continueTime is whole milliseconds, so this means at least 2000 ms; alpha
            	// then goes from 0 at 2000 to 1 at 2500, where logicUpdate caps the timer.
            	if (sm_continueTime > CONTINUE_TIME - 1)
                {
                    float alpha = (float)(sm_continueTime - CONTINUE_TIME) / (float)CONTINUE_ANIMATION_TIME;

                    g.fillRect(0, GLRenderer.scaleToCurrentHeight(sm_headerY), GLRenderer._width,
                		GLRenderer.scaleToCurrentHeight(sm_headerH), 0, 0, 0, 0.39f * alpha);

                    float prevAlpha = g.getAlpha();
                    g.setAlpha(alpha);

                    DCMinigolf3D.smChallengeFontHeavy.drawString(g, sm_footerStringCloseUp.getString(), sm_headerX + (sm_headerW >> 1),
                    		 y, 33);

                    g.setAlpha(prevAlpha);
                }

                break;
            }
            case STATE_CLOSING_CLOSE_UP:
            {
                float prevAlpha = g.getAlpha();
                // The footer fades relative to the alpha set by drawHeader, so it fades out
                // together with the rest of the close-up.
                g.setAlpha(((float)(sm_continueTime - CONTINUE_TIME) / (float)CONTINUE_ANIMATION_TIME) * prevAlpha);

                g.fillRect(0, 
                		GLRenderer.scaleToCurrentHeight(sm_headerY),
                		GLRenderer._width, GLRenderer.scaleToCurrentHeight(sm_headerH), 0, 0, 0, 0.39f);

                DCMinigolf3D.smChallengeFontHeavy.drawString(g, sm_footerStringCloseUp, sm_headerX + (sm_headerW >> 1),
                		 y, 33);

                g.setAlpha(prevAlpha);
            }
        }
    }
    /**
     * Draws the header band and the close-up string. A string wider than the header scrolls right
     * to left as a marquee. When it fits, it is drawn once at the header's horizontal centre.
     */
    private static void drawCloseUpHeader(GraphicsGL g)
    {
   		//Draw the trophy close up header background and text
        g.fillRect(sm_headerX, 
            GLRenderer.scaleToCurrentHeight(Toolkit.getScreenHeight() - sm_headerY - sm_headerH),
            GLRenderer._width, GLRenderer.scaleToCurrentHeight(sm_headerH), 0, 0, 0, 0.39f);

        // Marquee cases, with string width S, header width W and offset o. The first copy sits at
        // headerX + W − o and the second copy trails it by S + 25. For S = 300 and W = 200: at o =
        // 100 only the first copy is drawn; from o = 325 both are drawn; past o = 500 only the
        // second copy is drawn. At o = 624 that copy is at headerX − 99. logicUpdate then wraps
        // 625 to 300, which puts the first copy at headerX − 100, so the scroll continues without
        // a jump.
        if(sm_trophyHeaderStringWidth > sm_headerW)
        {
        	//Animate the string
        	if(sm_trophyHeaderOffset > sm_trophyHeaderStringWidth + sm_headerW)
        	{
        		DCMinigolf3D.smFontScorecardHeadline.drawString(g, sm_headerStringCloseUp.getString(),
        				sm_headerX + sm_headerW - (int)sm_trophyHeaderOffset + sm_trophyHeaderStringWidth + HEADER_ANIMATION_SPACING,
        				sm_headerY + TEXT_OFFSET_Y, 20);
        	}else if(sm_trophyHeaderOffset < sm_trophyHeaderStringWidth + HEADER_ANIMATION_SPACING)
        	{
        		DCMinigolf3D.smFontScorecardHeadline.drawString(g, sm_headerStringCloseUp.getString(),
        				sm_headerX + sm_headerW - (int)sm_trophyHeaderOffset, sm_headerY + TEXT_OFFSET_Y, 
        				20);
        	}else
        	{
        		DCMinigolf3D.smFontScorecardHeadline.drawString(g, sm_headerStringCloseUp.getString(),
        				sm_headerX + sm_headerW - (int)sm_trophyHeaderOffset, sm_headerY + TEXT_OFFSET_Y, 
        				20);
        		DCMinigolf3D.smFontScorecardHeadline.drawString(g, sm_headerStringCloseUp.getString(),
        				sm_headerX + sm_headerW - (int)sm_trophyHeaderOffset + sm_trophyHeaderStringWidth + HEADER_ANIMATION_SPACING,
        				sm_headerY + TEXT_OFFSET_Y,
        				20);
        	}        	
        }else //No need to animate just draw the static text
        {
            DCMinigolf3D.smFontScorecardHeadline.drawString(g, sm_headerStringCloseUp.getString(), sm_headerX + (sm_headerW >> 1), sm_headerY + TEXT_OFFSET_Y,
            		17);
        }
    }
    
    /**
     * Applies the close-up fade to both header and footer. The open state draws them at whatever
     * alpha is already set, and the normal state draws neither.
     */
    private static void drawHeader(GraphicsGL g)
    {
    	float prevAlpha = g.getAlpha();
    	
        switch (sm_state)
        {
        case STATE_OPENING_CLOSE_UP:
            g.setAlpha((sm_animationTime) / (float)ANIMATION_TIME);
            drawCloseUpHeader(g);
            drawCloseUpFooter(g);
            g.setAlpha(prevAlpha);
            break;
        case STATE_CLOSE_UP_OPEN:
        	drawCloseUpHeader(g);
        	drawCloseUpFooter(g);
        	break;
        case STATE_CLOSING_CLOSE_UP:
            g.setAlpha(1.0F - (sm_animationTime) / (float)ANIMATION_TIME);
            drawCloseUpHeader(g);
            drawCloseUpFooter(g);
            g.setAlpha(prevAlpha);
            break;
        }
    }
    
    /**
     * Returns true as soon as any trophy's unlock flag for the given scores differs from the
     * baseline from the last reset or setup. This reads only sm_oldUnlockedTrophies and changes no
     * state.
     */
    public static boolean hasNewTrophy(int[] a_matchScores)
    {
    	boolean result = false;
    	
    	boolean[] newPossibleTrophies = calculateUnlockedTrophies(a_matchScores);
    	
    	for(int i = 0; i < TOTAL_TROPHIES; i++)
    	{
    		if(newPossibleTrophies[i] != sm_oldUnlockedTrophies[i])
    		{
    			result = true;
    			break;
    		}
    	}
    	
    	return result;
    }
    
	/**
	 * Must run before any other method that touches sm_backButton or the layout fields. It loads
	 * the hint texts, builds the back button, anchors the button to the bottom-left corner inside
	 * a 5 px margin, and reads the header box and trophy centres from the background sprite.
	 */
	public static void init()
	{
	    TROPHIES_INSTRUCTIONS_TEXTS[TROPHY_EXCALIBUR_THEME] = Toolkit.getText(49); 
	    TROPHIES_INSTRUCTIONS_TEXTS[TROPHY_TRANSYLVANIA_THEME] = Toolkit.getText(50);
	    TROPHIES_INSTRUCTIONS_TEXTS[TROPHY_PIRATE_THEME] = Toolkit.getText(51);
	    TROPHIES_INSTRUCTIONS_TEXTS[TROPHY_SPACE_THEME] = Toolkit.getText(52);
	    TROPHIES_INSTRUCTIONS_TEXTS[TROPHY_MASTER] = Toolkit.getText(53);
	    TROPHIES_INSTRUCTIONS_TEXTS[TROPHY_EXPERT] = Toolkit.getText(54);
	    TROPHIES_INSTRUCTIONS_TEXTS[TROPHY_100_POINTS] = Toolkit.getText(55) + " (" + 
	    	DCMinigolf3D.getTotalPoints() + "/100)";
        
        sm_footerStringCloseUp.clear();
        sm_footerStringCloseUp.append(Toolkit.getText(11));
        sm_trophyHeaderOffset = 0.0F;
        //Create buttons
    	SpriteObject backButtonImages = ResourceManager.getAnimation(92);
        
        int backButtonWidth = DCMinigolf3D.smChallengeFontHeavy.stringWidth(Toolkit.getText(161));
        
        SpriteObject bkgImages = ResourceManager.getAnimation(122);
        bkgImages.getCollisionBox(BOX_INDEX_BACK_BUTTON);

        sm_backButton = new MenusButton();
        sm_backButton.setGraphics(backButtonImages);
        sm_backButton.setFont(DCMinigolf3D.smChallengeFontHeavy);
        sm_backButton.setText(Toolkit.getText(161));
        sm_backButton.setEvent(BUTTON_BACK_EVENT);
        sm_backButton.setWidth(backButtonWidth + 30);
        sm_backButton.setHeight(28);
        sm_backButton.setTextAlignment(33);
        sm_backButton.setButtonAlignment(20);
        sm_backButton.setTextYBorder(BACK_BUTTON_OFFSET);
        sm_backButton.setX(BACK_BUTTON_OFFSET);
        // The button's Y position depends on the height set just above, so setHeight must come
        // first.
        sm_backButton.setY(Toolkit.getScreenHeight() - sm_backButton.getHeight() - BACK_BUTTON_OFFSET);
        sm_headerX = bkgImages.getCollisionBox(BOX_INDEX_HEADER).getX();
        sm_headerY = bkgImages.getCollisionBox(BOX_INDEX_HEADER).getY();
        sm_headerW = bkgImages.getCollisionBox(BOX_INDEX_HEADER).getWidth();
        sm_headerH = bkgImages.getCollisionBox(BOX_INDEX_HEADER).getHeight();
        
        for (int i = 0; i < TOTAL_TROPHIES; i++)
        {
        	// Each trophy centre is its box origin plus half the box size; for example, a box at x
        	// 40 with width 60 gives a centre x of 70.
        	sm_trophiesX[i] = bkgImages.getCollisionBox(BOX_INDEX_TOP_TROPHY + i).getX() + 
        		(bkgImages.getCollisionBox(BOX_INDEX_TOP_TROPHY + i).getWidth() >> 1);
        	sm_trophiesY[i] = bkgImages.getCollisionBox(BOX_INDEX_TOP_TROPHY + i).getY() + 
            	(bkgImages.getCollisionBox(BOX_INDEX_TOP_TROPHY + i).getHeight() >> 1);
        }  
	}
	
    /**
     * The back button or the hardware back button always wins and ends the frame without advancing
     * any animation. In a screen opened with setup(..., true), the first frame in the closing
     * state returns EVENT_BACK_TO_MAP, so that close-up never finishes its fade out. Otherwise the
     * rotation, marquee and state timers advance by dt milliseconds.
     */
    public static int logicUpdate(int dt)
    {
    	int result = EVENT_NONE;
    	
		if(sm_backButton.update(dt) == BUTTON_BACK_EVENT || DCMinigolf3D.isBackButtonPressed())
		{
			result = sm_backToMap ? EVENT_BACK_TO_MAP : EVENT_BACK_TO_MENU;
		}else if(sm_backToMap && sm_state == STATE_CLOSING_CLOSE_UP)
		{
			result = EVENT_BACK_TO_MAP;
		}else
		{
			// At 0.0001 rad per ms one full turn takes about 62.8 seconds; subtracting 2π keeps
			// the angle small so float precision does not drift.
			sm_EffectsRotation += EFFECTS_ROTATION_SPEED * dt;
			if(sm_EffectsRotation > 2.0F * Math.PI)
			{
				sm_EffectsRotation -= 2.0F * Math.PI;
			}
			
			if(sm_trophyHeaderStringWidth > sm_headerW)
			{
				sm_trophyHeaderOffset += dt * HEADER_ANIMATION_SPEED;
				
	        	// Wraps once the offset reaches 2S + 25, moving it back by S + 25 to a position
	        	// where the trailing copy has taken the leading copy's place. See
	        	// drawCloseUpHeader for the worked numbers.
	        	if(sm_trophyHeaderOffset >= (sm_trophyHeaderStringWidth << 1) + HEADER_ANIMATION_SPACING)
	        	{
	        		sm_trophyHeaderOffset = (sm_trophyHeaderOffset - ((sm_trophyHeaderStringWidth << 1) 
	        			+ HEADER_ANIMATION_SPACING)) + sm_trophyHeaderStringWidth;
	        	}
			}
			
	        switch (sm_state)
	        {
		        case STATE_OPENING_CLOSE_UP:
		        {
		            sm_animationTime += dt;
		
		            // sm_animationTime is whole milliseconds, so this fires once 500 ms have
		            // passed. sm_continueTime is zeroed here so the footer delay starts from the
		            // moment the close-up is fully open.
		            if (sm_animationTime > (ANIMATION_TIME - 1))
		            {
		                sm_continueTime = 0;
		                changeState(STATE_CLOSE_UP_OPEN);
		            }
		        }
		        break;
		        
		        case STATE_CLOSE_UP_OPEN:
		        {
		        	sm_continueTime += dt;
		        	// Capping at 2500 ms keeps the footer alpha from rising above 1.
		        	sm_continueTime = Math.min((CONTINUE_TIME + CONTINUE_ANIMATION_TIME), sm_continueTime);
		        }
		        break;
		        
		        case STATE_CLOSING_CLOSE_UP:
		        {
		            sm_animationTime += dt;

		            if (sm_animationTime > (ANIMATION_TIME - 1))
		            {
		            	// The selection is cleared only after the fade out, because drawCloseUp
		            	// still needs the trophy while it fades.
		            	sm_clickedTrophy = -1;
		                changeState(STATE_NORMAL);
		                sm_continueTime = 0;
		            }
		        }
		        break;
	        }		
		}
		
		return result;
    }

	/**
	 * Input is handled only in the normal and open states; touches during either fade are ignored.
	 * Type 0 is treated as a press and type 1 as a release.
	 */
	public static void pointerEventOccurred(int a_x, int a_y, int a_type)
	{
		
		switch(sm_state)
		{
		case STATE_NORMAL:
			sm_backButton.pointerEvent(a_x, a_y, a_type);
			
			if(a_type == 0)
			{
				// A press outside every trophy leaves sm_trophyDown at -1, so a later release
				// there opens nothing.
				sm_trophyDown = -1;
				for(int i = 0; i < TOTAL_TROPHIES; i++)
				{
					float dx = Math.abs((float)a_x - sm_trophiesX[i]);
					float dy = Math.abs((float)a_y - sm_trophiesY[i]);
					// For example, a trophy at (100, 100) and a touch at (120, 125) give sqrt(400
					// + 625) ≈ 32, which is inside the 38 px radius.
					float dist = (float)Math.sqrt(dx * dx + dy * dy);
					if(dist < TROPHY_COLLISION_RADIUS)
					{
					    sm_trophyDown = i;
					    break;
					}
				}
			}else if(a_type == 1)
			{
				for(int i = 0; i < TOTAL_TROPHIES; i++)
				{
					float dx = Math.abs((float)a_x - sm_trophiesX[i]);
					float dy = Math.abs((float)a_y - sm_trophiesY[i]);
					float dist = (float)Math.sqrt(dx * dx + dy * dy);
					if(dist < TROPHY_COLLISION_RADIUS)
					{						
						// The close-up opens only when press and release land on the same trophy;
						// sliding from one trophy to another does nothing.
						if(i == sm_trophyDown)
						{
						    sm_clickedTrophy = i;
						    sm_animationTime = 0;
						    changeState(STATE_OPENING_CLOSE_UP);
						    sm_headerStringCloseUp.clear();
						    // Header text choice: newly unlocked uses NEW_TROPHIES_TIDS, already
						    // held uses OLD_TROPHIES_TIDS, and locked uses the unlock hint.
						    if(sm_newUnlockedTrophies[i] || sm_oldUnlockedTrophies[i])
						    {
							    if(!sm_oldUnlockedTrophies[i])
							    {
								    sm_headerStringCloseUp.append(Toolkit.getText(NEW_TROPHIES_TIDS[i]));
								    
							    }else
							    {
							    	sm_headerStringCloseUp.append(Toolkit.getText(OLD_TROPHIES_TIDS[i]));
							    }
						    }else
						    {
						    	sm_headerStringCloseUp.append(TROPHIES_INSTRUCTIONS_TEXTS[i]);
						    }
						    // The width is measured once per selection so the marquee logic in
						    // logicUpdate and drawCloseUpHeader can compare it against the header
						    // width on each frame.
						    sm_trophyHeaderStringWidth = DCMinigolf3D.smFontScorecardHeadline.stringWidth(sm_headerStringCloseUp);
						    sm_trophyHeaderOffset = 0.0F;
						}
						
						break;
					}
				}
				
				// Cleared on every release so the press highlight disappears whether or not a
				// trophy opened.
				sm_trophyDown = -1;
			}

			break;
			
		case STATE_CLOSE_UP_OPEN:
			// Any release while the close-up is open starts the fade out; touching elsewhere on
			// the screen also closes it.
			if(a_type == 1)
			{
				changeState(STATE_CLOSING_CLOSE_UP);
				sm_animationTime = 0;
			}
			break;
		}
	}
	
	/**
	 * Sets the baseline: both score arrays become copies of the game's current scores and the
	 * new-unlock flags are cleared, so no trophy counts as newly won until setup supplies
	 * different scores.
	 */
	public static void reset()
	{
		changeState(STATE_NORMAL);
		
		TROPHIES_INSTRUCTIONS_TEXTS[TROPHY_100_POINTS] = Toolkit.getText(55) + " (" + 
    		DCMinigolf3D.getTotalPoints() + "/100)";
		
		// Arrays are rebuilt at the game's score length, which decides how many entries
		// calculateUnlockedTrophies can read.
		int length = DCMinigolf3D.getScores().length;
		sm_newScores = new int[length];
		sm_oldScores = new int[length];
		for(int i = 0; i < length; i++)
		{
			sm_newScores[i] = DCMinigolf3D.getScores()[i];
			sm_oldScores[i] = DCMinigolf3D.getScores()[i];
		}
		
		for(int i = 0; i < TOTAL_TROPHIES; i++)
		{
			sm_newUnlockedTrophies[i] = false;
		}
		sm_oldUnlockedTrophies = calculateUnlockedTrophies(sm_oldScores);
		
	    sm_animationTime = 0;
	    sm_clickedTrophy = -1;
	    sm_firstNewTrophy = -1;
	    sm_backToMap = false;
	}
	
    /**
     * Compares a_newScores with the baseline from reset to find newly unlocked trophies. The
     * caller's array is stored directly, not copied. With a_backToMap set, the screen opens
     * straight into the close-up of the lowest-indexed new trophy, plays a sound and sends a
     * tracking event. Otherwise it starts in the normal state with nothing selected.
     */
    public static void setup(int[] a_newScores, boolean a_backToMap)
    {
        TROPHIES_INSTRUCTIONS_TEXTS[TROPHY_100_POINTS] = Toolkit.getText(55) + " (" + 
    		DCMinigolf3D.getTotalPoints() + "/100)";
        
    	sm_newScores = a_newScores;
    	sm_oldUnlockedTrophies = calculateUnlockedTrophies(sm_oldScores);
    	sm_newUnlockedTrophies = calculateUnlockedTrophies(sm_newScores);

    	sm_backToMap = a_backToMap;
    	
    	
    	sm_continueTime = 0;
    	
    	if(a_backToMap)
    	{
    		sm_animationTime = 0;
		    // Only the first new trophy found is shown, even when several were unlocked at once.
		    for(int i = 0; i < TOTAL_TROPHIES; i++)
		    {
		    	if(sm_newUnlockedTrophies[i] && !sm_oldUnlockedTrophies[i])
		    	{
				    sm_clickedTrophy = i;
				    sm_firstNewTrophy = i;
				    break;
		    	}
		    }
		    sm_headerStringCloseUp.clear();
		    sm_headerStringCloseUp.append(Toolkit.getText(NEW_TROPHIES_TIDS[sm_clickedTrophy]));
		    sm_trophyHeaderStringWidth = DCMinigolf3D.smFontScorecardHeadline.stringWidth(sm_headerStringCloseUp);
		    sm_trophyHeaderOffset = 0.0F;
		    changeState(STATE_OPENING_CLOSE_UP);
		    
		    SoundManager.getInstance().playSound(ResourceIDs.RID_SND_HIGH_SCORE);

			DCMinigolf3D.sendTrackingEvent(
				"IMINIGOLF_EVENT_AWARD_WON", 
				Integer.toString(sm_clickedTrophy), 
				null, 
				null);
    	}else
    	{
    		sm_firstNewTrophy = -1;
    		changeState(STATE_NORMAL);
    		sm_animationTime = -1;
    		sm_clickedTrophy = -1;
    	}
    }
    
    /**
     * Reloads every language-dependent string and resizes the back button to its new label,
     * keeping the 30 px padding used by init. The header offset is reset because the marquee width
     * is tied to the old text.
     */
    public static void updateTexts()
    {
        sm_footerStringCloseUp.clear();
        sm_footerStringCloseUp.append(Toolkit.getText(157));
        
        int backButtonWidth = DCMinigolf3D.smChallengeFontHeavy.stringWidth(Toolkit.getText(161));
        // sm_backButton is null until init runs, so the button is only updated once it exists.
        if(sm_backButton != null)
        {
	        sm_backButton.setText(Toolkit.getText(161));
	        sm_backButton.setWidth(backButtonWidth + 30);
        }
        
        sm_trophyHeaderOffset = 0.0F;
        
        TROPHIES_INSTRUCTIONS_TEXTS[TROPHY_EXCALIBUR_THEME] = Toolkit.getText(49); 
        TROPHIES_INSTRUCTIONS_TEXTS[TROPHY_TRANSYLVANIA_THEME] = Toolkit.getText(50);
        TROPHIES_INSTRUCTIONS_TEXTS[TROPHY_PIRATE_THEME] = Toolkit.getText(51);
        TROPHIES_INSTRUCTIONS_TEXTS[TROPHY_SPACE_THEME] = Toolkit.getText(52);
        TROPHIES_INSTRUCTIONS_TEXTS[TROPHY_MASTER] = Toolkit.getText(53);
        TROPHIES_INSTRUCTIONS_TEXTS[TROPHY_EXPERT] = Toolkit.getText(54);
        TROPHIES_INSTRUCTIONS_TEXTS[TROPHY_100_POINTS] = Toolkit.getText(55) + " (" + 
    		DCMinigolf3D.getTotalPoints() + "/100)";
	}
}
