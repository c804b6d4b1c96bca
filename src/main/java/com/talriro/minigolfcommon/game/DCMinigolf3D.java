/*
 * Runs a minigolf game as a tick-driven state machine on a MIDlet base class. Each logicUpdate
 * call paces itself to a fixed 11 ms step, latches the back button, applies the game and menu
 * state requested on the previous tick, drains buffered pointer input, and runs the current
 * state's logic, the fade, music and menu events. Screen changes mostly go through a fade:
 * setFadeEffectNextState records the target and fades in, and handleFadeEffectFinished switches
 * state and fades out. changeGameState only queues a state (plus some entry setup), and
 * updateGameState commits it on the next tick. Career progress is stored as one byte record that
 * saveForIPhone writes and loadCareerForIPhone reads in the same field order.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DTexture;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Nearly all state is static and shared between the logic tick, the input callbacks and the
 * drawing helpers; only the pacing counters and the pointer buffers belong to the instance.
 */
public class DCMinigolf3D extends DChocMIDlet {

	/**
	 * The order inside a tick matters: the pending game state is committed before the per-state
	 * switch reads getGameState, and input is drained before that logic runs. Each call advances
	 * game logic by exactly UPDATE_DELTA_TIME, while the fade effect is advanced with the raw dt.
	 */
	@Override
	public void logicUpdate(int dt) {
		// While the renderer reloads, the whole tick is skipped, including FPS counting and the
		// pacing accumulator.
		if (GLRenderer.isReloading()) {
			return;
		}

		// Counts calls; once at least 1000 ms of dt has been summed, the call count is stored in
		// smPrevDeltaTime and both counters restart at 0, dropping any overshoot past 1000.
		smFPSTimer += dt;
		smFPS++;
		if (smFPSTimer >= 1000) {
			smFPSTimer = 0;
			smPrevDeltaTime = smFPS;
			smFPS = 0;
		}
		// Pacing: when less than one step of time has built up, the thread sleeps the rest, then
		// one step is always subtracted. Example: dt 7 sleeps 4 ms and leaves _accumDt at -4; dt
		// 30 does not sleep and carries 19 into the next call, shortening later sleeps.
		_accumDt += dt;
		if (_accumDt < UPDATE_DELTA_TIME) {
			try {
				Thread.sleep(UPDATE_DELTA_TIME - _accumDt);
			} catch (InterruptedException ex) {
			}
		}
		_accumDt -= UPDATE_DELTA_TIME;
		
		
		// Check back button
		synchronized (BackButtonLock) {
			// Copies the flag set by setBackButtonPressed and clears it under the same lock, so a
			// press is seen by isBackButtonPressed for exactly one tick and a press arriving
			// mid-tick waits for the next one.
			_backButtonPressedThisUpdate = _backButtonPressed;
			_backButtonPressed = false;
		}
		
		// Update Game State
		updateGameState();
		// Runs after updateGameState so a menu change queued together with GS_MENU is applied in
		// the same tick that GS_MENU becomes current.
		updateMenuState();
		
		// Handle Pointer Events
		handlePointerEvents(UPDATE_DELTA_TIME);
				
		// Update current game state
		switch (DCMinigolf3D.getGameState()) {
            // Dispatches on the state committed above; a state queued by changeGameState during
            // this switch only takes effect next tick.
            case GS_DCHOC_SPLASH:
                updateDChocSplash();
                break;

            case GS_MENU:
				// sm_cheatsHoldTime is -1 when idle and is set to 0 by a pointer press in the
				// menu; each tick adds 11 ms, so after 455 ticks (5005 ms, over 4999) the cheat
				// flag flips and the timer goes back to -1, giving one toggle per hold.
				if (Statics.USE_CHEATS && sm_cheatsHoldTime > -1) {
					sm_cheatsHoldTime += UPDATE_DELTA_TIME;
					if (sm_cheatsHoldTime > CHEATS_ON_TIME-1) {
						sm_cheatsOn = !sm_cheatsOn;
						sm_cheatsHoldTime = -1;
						sm_cheatsText.clear();
						if (sm_cheatsOn) {
							sm_cheatsText.append("Cheats On");
						} else {
							sm_cheatsText.append("Cheats Off");
						}
						GameEngine.enableCheat(sm_cheatsOn);
					}
				}
                GameEngine.updateMainMenu(UPDATE_DELTA_TIME);
                iWrapper.initIREG();
                break;

            case GS_PLAY:
            	// Elapsed time and the game simulation stop while a text box is shown, but the
            	// tutorial handler still runs.
            	if(!MenusWindowsManager.isTextBoxShown()){
            		smElapsedTime += UPDATE_DELTA_TIME;
            		
            		// If game over, switch to debriefing screen
            		updateGame(UPDATE_DELTA_TIME);
            	}
            	handleTutorialEvents();
                break;
                
            case GS_PAUSE:
				// Back only leaves the pause menu when no dialog is open over it.
				if (isBackButtonPressed() && !MenusWindowsManager.isDialogShowing()) {
					MenusWindowsManager.closePauseMenu();
					changeGameState(GS_PLAY);
				}
				break;

            case GS_DEBRIEF:
            	updateGameOnDebrief(UPDATE_DELTA_TIME);
            	if (DebriefingScreen.logicUpdate(UPDATE_DELTA_TIME) == 0) { // 0 means end debriefing screen
            		int trackCount = MapScreen.getSelectedChallenge().getTrackIndices().length;
            		int levelIndex = MapScreen.getCurrentChallengeLevelIndex();
            		// Only on the last track of the challenge are the score compared, saved and
            		// trophies checked; earlier tracks just advance the level index and fade back
            		// into the game, where handleFadeEffectFinished loads the next track.
            		if (levelIndex == trackCount - 1) { // End of challenge level
            			sendTrackingEvent("IMINIGOLF_EVENT_FINISHED_CHALLENGE", Integer.toString(MapScreen.getCurrentChallengeIndex()), Integer.toString(DebriefingScreen.getScore()), null);
            			// The best score is replaced and written to storage only when the new
            			// score is strictly higher; an equal score saves nothing.
            			if (smChallengeScores[MapScreen.getCurrentChallengeIndex()] < DebriefingScreen.getScore()) {
            				smChallengeScores[MapScreen.getCurrentChallengeIndex()] = DebriefingScreen.getScore();
            				saveForIPhone();
            			}
            			if (TrophyScreen.hasNewTrophy(smChallengeScores)) {
            				TrophyScreen.setup(smChallengeScores, true);
            				
            				// Set fade effect for transition to Trophy Screen
            				setFadeEffectNextState(FADE_TRANSITION_FROM_DEBRIEF_TO_TROPHY_SCREEN);
            			} else {
            				// The level index goes back to 0 here; on the trophy path it is left
            				// at the last track.
            				MapScreen.setCurrentChallengeLevelIndex(0);
            				setFadeEffectNextState(FADE_TRANSITION_FROM_DEBRIEF_TO_MAP);
            			}
            		} else {
            			// handleFadeEffectFinished reads this index to pick the par, coin target
            			// and level of the next track.
            			MapScreen.setCurrentChallengeLevelIndex(levelIndex + 1); // Move to next level in challenge
            			setFadeEffectNextState(FADE_TRANSITION_FROM_DEBRIEF_TO_GAME);
            		}
            	}
            	break;

            case GS_LOADING:
            	// Level loading is spread over six ticks, one sub-stage each (0 to 5); after the
            	// sixth, memory is collected and play is queued.
            	GameEngine.loadLevel(smLevelIdx, smLoadingStage);
                smLoadingStage++;
                if (smLoadingStage >= 6) {
                	System.gc();
                	
                	changeGameState(GS_PLAY);
                }
                break;

            case GS_INTRO_LOADING:
                updateIntroLoading(UPDATE_DELTA_TIME);
                break;

            case GS_MAP_SCREEN:
            	int mapEvent = MapScreen.logicUpdate(UPDATE_DELTA_TIME);
            	if (mapEvent == MapScreen.EVENT_GAME_SELECTED) {
            		GameEngine.setCharacterIndex(smCharacterSelected);
            		MapScreen.setCurrentChallengeLevelIndex(0);
            		// The per-track score arrays are sized for the chosen challenge here, before
            		// the game starts, so the GS_DEBRIEF entry code in changeGameState can write
            		// at the current level index.
            		resetCurrentChallengeScores();
                	// Set fade effect for transition to first level in selected challenge
                    setFadeEffectNextState(FADE_TRANSITION_FROM_MAP_SCREEN_TO_GAME);
            	} else if (mapEvent == MapScreen.EVENT_BACK) {
                	// Set fade effect for transition to main menu
                    setFadeEffectNextState(FADE_TRANSITION_FROM_MAP_TO_MENU);
            	}
            	break;
            	
            case GS_TROPHY_SCREEN:
            	int trophyEvent = TrophyScreen.logicUpdate(UPDATE_DELTA_TIME);
            	if (trophyEvent == TrophyScreen.EVENT_BACK_TO_MAP) {
            		// Set fade effect for transition to map screen
                    setFadeEffectNextState(FADE_TRANSITION_FROM_TROPHY_SCREEN_TO_MAP_SCREEN);
            	} else if (trophyEvent == TrophyScreen.EVENT_BACK_TO_MENU) {
            		// Only the menu path resets the trophy screen here; the map path resets it
            		// when the fade finishes.
            		TrophyScreen.reset();
            		
                	// Set fade effect for transition to main menu
                    setFadeEffectNextState(FADE_TRANSITION_FROM_TROPHY_SCREEN_TO_MENU);
            	}
            	break;

            case GS_CHARACTER_SELECTION_SCREEN:
            	int selectCharEvent = CharacterSelectionScreen.logicUpdate(UPDATE_DELTA_TIME);
            	if (selectCharEvent == CharacterSelectionScreen.EVENT_CHARACTER_SELECTED) {
            		smCharacterSelected = CharacterSelectionScreen.getSelectedCharacter();
					// The chosen character is stored at once so the menu's map shortcut in
					// HandleMenusEvent works after a restart.
					saveForIPhone();

					// Set fade effect for transition to map screen
            		setFadeEffectNextState(FADE_TRANSITION_FROM_CHARACTER_SELECTION_TO_MAP);
            	} else if (selectCharEvent == CharacterSelectionScreen.EVENT_BACK) {
            		// Set fade effect for transition to main menu
                    setFadeEffectNextState(FADE_TRANSITION_FROM_CHARACTER_SELECTION_TO_MENU);
            	}
            	break;
		}
		
		// Update fade effect
		updateFadeEffect(dt);

		// Update music
		updateMusic(DCMinigolf3D.getGameState());

		// Handle event
		HandleMenusEvent(MenusWindowsManager.update(UPDATE_DELTA_TIME));

		// Gives other threads, such as the input callbacks, a chance to run between ticks.
		Thread.yield();
	}
	
	/**
	 * Keeps the engine simulating behind the debriefing screen; every result code falls into the
	 * default branch and is ignored.
	 */
	private void updateGameOnDebrief(int dt) {
        switch (GameEngine.logicUpdate(dt)) {
            default:
            	break;
        }
    }
	
	/**
	 * Advances the game by at most one engine step per call and turns a result of 1 into the
	 * debriefing state; mGameTime and mUpdateTime are per-instance counters kept across calls.
	 */
	private void updateGame(int dt) {
        mGameTime += dt;
        
        int result = 0;
        mUpdateTime += dt;
        // dt / 10 is then limited to change by at most one from the previous call. With the
        // caller's dt of 11, dt / 10 is 1, and starting from 0 the bounds give min(1, 1) then
        // max(-1, 1), so numUpdates is 1.
        int numUpdates = dt / 10;
        numUpdates = Math.min(mPreviousNumOfUpdates + 1, numUpdates);
        numUpdates = Math.max(mPreviousNumOfUpdates - 1, numUpdates);
        mPreviousNumOfUpdates = numUpdates;
        mUpdateTime -= numUpdates * 10;
        
        // The cap of one means the loop runs once or not at all, so a single engine step of
        // UPDATE_DELTA_TIME is taken regardless of the numUpdates computed above.
        numUpdates = Math.min(numUpdates, 1);
        for (int i = 0; i < numUpdates; i++) {
        	result = GameEngine.logicUpdate(UPDATE_DELTA_TIME);
            totalUpdates++;
            // Any non-zero engine result stops stepping for this call; only 1 is acted on below.
            if (result != 0) {
            	break;
            }
        }
        // After more than 1000 ms of game time (92 calls of 11 ms) the update counter restarts and
        // both timers are pulled back by 1000.
        if (mGameTime > 1000) {
          totalUpdates = 0;
          mGameTime -= 1000;
          mUpdateTime -= 1000;
        }
       
        switch (result) {
        	case 1: // Game over, go to debriefing
        		changeGameState(GS_DEBRIEF);
        		break;
        }
    }
	
	// Map native keys to event masks
    public static final int KEY_ACTION_MASK = 1 << 4;
    /**
     * Bit flags for smKeys: key presses OR them in and releases clear them, so several directions
     * can be held at once; the action bit also skips the splash wait.
     */
    public static final int KEY_LEFT_MASK   = 1 << 0;
    public static final int KEY_RIGHT_MASK  = 1 << 1;
    public static final int KEY_UP_MASK     = 1 << 2;
    public static final int KEY_DOWN_MASK   = 1 << 3;
    
    public static final int MAX_ACCELERATION_VALUE = 100;
    /**
     * Integer division gives 100 / 20 = 5.
     */
    public static final int ACCELERATION_BRAKE_LIMIT = MAX_ACCELERATION_VALUE/20;
    
    public static int smAccelerating = 0;
    
    /**
     * Set from the edge zones of the look-around pointer handling and from key codes 49 and 50; 0
     * means no zoom.
     */
    public static int mZoomDown = 0;
    
    /**
     * Pointer handling in play only updates mMouseX, mMouseY and mZoomDown while this is true.
     */
    public static boolean lookAroundOn = false;
    
    /**
     * The constructor is private, so instances are created only through this factory.
     */
    public static DCMinigolf3D createInstance() {
		return new DCMinigolf3D();
	}
    
    public static int getLoadingStage() {
		return smLoadingStage;
	}
    
    public static int getGameState() {
		return smGameState;
	}
    
    /**
     * Returns the stored array itself, not a copy, so writes by a caller change the career scores
     * that saveForIPhone persists.
     */
    public static int[] getScores() {
		return smChallengeScores;
	}
    
    public static int[] getCurrentChallengeScores() {
		return smCurrentChallengeScores;
	}
    
    public static int[] getCurrentNPCScores() {
		return smCurrentNPCScores;
	}
    
    /**
     * Sums only the first 20 of the 28 challenge entries and counts negative entries as 0; for
     * example entries 5, -1 and 3 add up to 8.
     */
    public static int getTotalPoints() {
    	int total = 0;
    	for (int i = 0; i < 20; i++) {
    		total += Math.max(0, smChallengeScores[i]);
    	}
    	return total;
    }
    
    /**
     * -1 marks a track not yet played; both arrays are replaced on every call, so older references
     * keep the old values.
     */
    private static void resetCurrentChallengeScores() {
    	int trackCount = MapScreen.getSelectedChallenge().getTrackIndices().length;
    	smCurrentChallengeScores = new int[trackCount];
    	for (int i = 0; i < trackCount; i++) {
    		smCurrentChallengeScores[i] = -1;
    	}
    	smCurrentNPCScores = new int[trackCount];
    	for (int i = 0; i < trackCount; i++) {
    		smCurrentNPCScores[i] = -1;
    	}
    }
    
    /**
     * A request for the transition that is already pending is ignored, so a screen that repeats
     * its event does not restart the fade; the target is cleared to -1 once the fade completes.
     */
    private static void setFadeEffectNextState(int nextState) {
    	if (smFadeEffectNextState != nextState) {
    		FadeEffect.start(FadeEffect.FADE_IN);
        	smFadeEffectNextState = nextState;
    	}
    }
    
    /**
     * The transition only runs on the tick where the fade reports that its fade-in has finished.
     */
    private static void updateFadeEffect(int dt) {
    	if (FadeEffect.logicUpdate(dt) == FadeEffect.STATE_FADE_IN_FINISHED) {
    		handleFadeEffectFinished();
    	}
    }
    
    /**
     * Runs when the screen is fully covered by the fade, switches to the recorded target with its
     * setup, then clears the target and fades back out. A target with no case here, such as 7,
     * only fades out.
     */
    private static void handleFadeEffectFinished() {
    	switch (smFadeEffectNextState) {
	    	case FADE_TRANSITION_FROM_INTRO_TO_MAIN_MENU:
	    		iWrapper.setupCBAR();
	    		changeGameState(GS_MENU);
	        	// Change menu state
	        	changeMenuState(MENU_MAIN);
	    		break;
	    	case FADE_TRANSITION_FROM_MENU_TO_MAP:
	    		MapScreen.resetScrollingOffset();
	    		changeGameState(GS_MAP_SCREEN);
	    		break;
        	case FADE_TRANSITION_FROM_MAP_SCREEN_TO_GAME:
        		// Starting a challenge: the engine gets the first track's par, type and, for type
        		// 4, its coin target, and the level index is set to the first track before loading
        		// starts from sub-stage 0.
        		Challenge selectedChallenge = MapScreen.getSelectedChallenge();
        		GameEngine.setStrokeCount(0);
        		int challengeType = selectedChallenge.getType();
        		GameEngine.setCurrentChallengeType(challengeType);
        		GameEngine.setCurrentParScore(selectedChallenge.getTrackParNumbers()[0]);
        		// Set Coin Score Number when its "COIN CHALLENGE"
        		if(challengeType == 4)	{
        			GameEngine.setRequiredCoinNumber(selectedChallenge.getTrackRequiredCoins()[0]);
        		}
        		smLevelIdx = selectedChallenge.getTrackIndices()[0];
        		smLoadingStage = 0;
        		changeGameState(GS_LOADING);
        		sendTrackingEvent("IMINIGOLF_EVENT_STARTED_CHALLENGE", Integer.toString(MapScreen.getCurrentChallengeIndex()), null, null);
        		MenusWindowsManager.resetState(1);
        		MenusWindowsManager.forceRootToNull();
        		break;
    		// Uses the level index that logicUpdate already advanced in the debrief state, so par,
    		// coins and level all come from the next track.
    		case FADE_TRANSITION_FROM_DEBRIEF_TO_GAME:
    			GameEngine.setStrokeCount(0);
    			int index = MapScreen.getCurrentChallengeLevelIndex();
    			GameEngine.setCurrentParScore(MapScreen.getSelectedChallenge().getTrackParNumbers()[index]);
    			
    			// Set Coin Score Number when its "COIN CHALLENGE"
        		if(MapScreen.getSelectedChallenge().getType() == 4)	{
        			GameEngine.setRequiredCoinNumber(MapScreen.getSelectedChallenge().getTrackRequiredCoins()[index]);
        		}
    			
        		smLevelIdx = MapScreen.getSelectedChallenge().getTrackIndices()[MapScreen.getCurrentChallengeLevelIndex()];
        		smLoadingStage = 0;
        		changeGameState(GS_LOADING);
        		MenusWindowsManager.resetState(1);
        		MenusWindowsManager.forceRootToNull();
        		break;
    		// Replays the current track by resetting the engine and going straight to play,
    		// without a loading pass.
    		case FADE_TRANSITION_FROM_DEBRIEF_RESTART_TO_GAME:
    			GameEngine.setStrokeCount(0);
        		// Reset the physics engine
        		GameEngine.resetGame(true);
        		changeGameState(GS_PLAY);
        		MenusWindowsManager.resetState(1);
        		MenusWindowsManager.forceRootToNull();
        		break;
    		case FADE_TRANSITION_FROM_DEBRIEF_TO_TROPHY_SCREEN:
    			changeGameState(GS_TROPHY_SCREEN);
    			break;
    		case FADE_TRANSITION_FROM_DEBRIEF_TO_MAP:
    			// In the lite build, returning to the map after challenge index 1 shows the upsale
    			// screen.
    			if (Statics.IPHONE_LITE_VERSION && MapScreen.getCurrentChallengeIndex() == 1) {
		    		sendTrackingEvent("IMINIGOLF_EVENT_STARTED_CHALLENGE", null, null, null);
		    		MapScreen.displayUpsale(true);
				} else {
					MapScreen.displayUpsale(false);
				}
				changeGameState(GS_MAP_SCREEN);
        		break;
    		case FADE_TRANSITION_FROM_MAP_TO_MENU:
    			changeGameState(GS_MENU);
	        	// Change menu state
	        	changeMenuState(MENU_MAIN);
	    		break;
	    	case FADE_TRANSITION_FROM_CHARACTER_SELECTION_TO_MENU:
	    		changeGameState(GS_MENU);
	        	// Change menu state
	        	changeMenuState(MENU_MAIN);
	    		break;
	    	case FADE_TRANSITION_FROM_MENU_TO_TROPHY_SCREEN:
	    		TrophyScreen.reset();
	    		changeGameState(GS_TROPHY_SCREEN);
	    		break;
	    	case FADE_TRANSITION_FROM_MENU_TO_CHARACTER_SELECTION:
	    		CharacterSelectionScreen.reset();
        		changeGameState(GS_CHARACTER_SELECTION_SCREEN);
	    		break;
            case FADE_TRANSITION_FROM_CHARACTER_SELECTION_TO_MAP:
            	// Change game state to map screen
            	MapScreen.resetScrollingOffset();
	    		changeGameState(GS_MAP_SCREEN);
            	
            	CharacterSelectionScreen.reset();
            	break;
            case FADE_TRANSITION_FROM_TROPHY_SCREEN_TO_MAP_SCREEN:
            	TrophyScreen.reset();
    			changeGameState(GS_MAP_SCREEN);
    			break;
            case FADE_TRANSITION_FROM_TROPHY_SCREEN_TO_MENU:
            	changeGameState(GS_MENU);
            	// Change menu state
            	changeMenuState(MENU_MAIN);
            	break;
            case FADE_TRANSITION_FROM_GAME_TO_MAP:
            	MapScreen.reset();
            	changeGameState(GS_MAP_SCREEN);
            	break;
    	}
    	// Clearing the target lets the same transition be requested again later and stops the
    	// switch from repeating.
    	smFadeEffectNextState = -1;
		FadeEffect.start(FadeEffect.FADE_OUT);
    }
    
    private static void handleTutorialEvents() {
    }
    
    /**
     * Codes come from MenusWindowsManager.update and any code not listed is ignored. Code 0
     * returns to the main menu and code 1 to play without a fade; 2, 5 and 6 start fades, and 5
     * goes to character selection when no character is chosen yet (-1).
     */
    private static void HandleMenusEvent(int event) {
        switch (event) {
			case 0:
				// Back to main menu
				MapScreen.reset();
				changeGameState(GS_MENU);
				changeMenuState(MENU_MAIN);
				break;
			case 1:
				changeGameState(GS_PLAY);
				break;
			case 2:
				// Set fade effect for transition to map screen
                setFadeEffectNextState(FADE_TRANSITION_FROM_GAME_TO_MAP);
				break;
			case 5:
				if (smCharacterSelected != -1) {
					// Set fade effect for transition to map screen
					setFadeEffectNextState(FADE_TRANSITION_FROM_MENU_TO_MAP);
				} else {
					// Set fade effect for transition to character selection screen
					setFadeEffectNextState(FADE_TRANSITION_FROM_MENU_TO_CHARACTER_SELECTION);
				}
				break;
			case 6:
				// Set fade effect for transition to trophy screen
				setFadeEffectNextState(FADE_TRANSITION_FROM_MENU_TO_TROPHY_SCREEN);
		        break;
		}
    }

	public static int getCharacterIndex() {
		return smCharacterSelected;
	}

	/**
	 * Loads the ten packed images with indices 0 to 9: the first ones through the PVR loader and
	 * the rest through the plain loader. Example: in the lite build 0 and 1 use PVR and 2 to 9 do
	 * not; otherwise 0 to 2 use PVR.
	 */
	public static void initializeGraphics() {
		int gfxSizesIndex = 3;
		if (Statics.IPHONE_LITE_VERSION) gfxSizesIndex = 2;
		
		if (Statics.IPHONE_LITE_VERSION || Toolkit.GetIsTrialVersion()) {
			iWrapper.loadUpsellBackgrounds();
		}
		
		int i = 0;
		// i is declared outside the loop so the second loop continues from where the first
		// stopped.
		for (; i < gfxSizesIndex; i++) {
			iWrapper.loadPackedImagePVR(i);
		}

		for (; i < 10; i++) {
			iWrapper.loadPackedImage(i);
		}
	}

	private static void loadIRegTexts() {
		iWrapper.setLanguage();
	}

	private static void loadLocalizedGraphics() {
	}

	/**
	 * Applies the stored language index first so every screen's updateTexts reads strings in that
	 * language.
	 */
	public static void updateAllTexts() {
		Toolkit.setSelectedLanguage(smIPhoneSelectedLanguageIndex);
		
		loadLocalizedGraphics();

		MenusWindowsManager.updateTexts();
		MapScreen.updateTexts();
		GameEngine.updateTexts();
		DebriefingScreen.updateTexts();
		TrophyScreen.updateTexts();
		CharacterSelectionScreen.updateTexts();

		loadIRegTexts();
	}

	/**
	 * Stores the index, which saveForIPhone persists, and refreshes all texts at once.
	 */
	public static void setLanguageIndex(int languageIndex) {
		smIPhoneSelectedLanguageIndex = languageIndex;
		updateAllTexts();
	}
	
	public static boolean includeMultiplayer() {
		return Statics.ENABLE_MULTIPLAYER && supports30Features;
	}

	public static boolean soundsInitialised() {
		return _soundsInitialised;
	}
	
	/**
	 * True only in the menu state while the menu manager reports its main menu.
	 */
	public static boolean isAtMainMenuRoot() {
		if (smGameState != GS_MENU) {
			return false;
		}
		
		return MenusWindowsManager.isMainMenu();
	}
	
	/**
	 * Returns the latched value, which is true for one tick after a press and can be cleared early
	 * by handlePointerEvents.
	 */
	public static boolean isBackButtonPressed() {
		return _backButtonPressedThisUpdate;
	}
	
	/**
	 * Called from the input side; the lock pairs with the latch copy in logicUpdate.
	 */
	public static void setBackButtonPressed(boolean pressed) {
		synchronized (BackButtonLock) {
			_backButtonPressed = pressed;
		}
	}
	
	/**
	 * The second argument to sendITrackEvent is always passed as null.
	 */
	public static void sendTrackingEvent(String eventName, String parameter1, String parameter2, String parameter3) {
		iWrapper.sendITrackEvent(eventName, null, parameter1, parameter2, parameter3);
	}

	// Keys
    static private int smKeys;
    
    // Update constants
    public static final int NUMBER_OF_PHYSICS_UPDATES = 4;
	public static final int NUMBER_OF_LOGIC_UPDATES = 3;
    
    // Game state
    int totalUpdates;
    /**
     * Used by updateGame to limit how far the update count can change between calls.
     */
    int mPreviousNumOfUpdates;
    
    /* GAME STATES */
    public static final int GS_NONE 				 = -1;
    public static final int GS_DCHOC_SPLASH          = 0;
    public static final int GS_MENU                  = 1;
    public static final int GS_PLAY                  = 2;    
    public static final int GS_LOADING              = 3;
    public static final int GS_INTRO_LOADING         = 4;
    public static final int GS_PLAY_INTRO            = 5;    
    public static final int GS_PAUSE                 = 6;
    public static final int GS_MAP_SCREEN            = 7;
    public static final int GS_DEBRIEF               = 8;
    public static final int GS_CHARACTER_SELECTION_SCREEN = 9;
    public static final int GS_TROPHY_SCREEN = 10;
    public static final int GS_RELOADING = 11;
    
    /**
     * Values stored in smFadeEffectNextState to pick the work handleFadeEffectFinished does; -1
     * there means no transition is pending.
     */
    private static final int FADE_TRANSITION_FROM_INTRO_TO_MAIN_MENU = 0;
    private static final int FADE_TRANSITION_FROM_MENU_TO_MAP = 1;
    private static final int FADE_TRANSITION_FROM_MAP_SCREEN_TO_GAME = 2;
    private static final int FADE_TRANSITION_FROM_DEBRIEF_TO_MAP = 3;
    private static final int FADE_TRANSITION_FROM_MAP_TO_MENU = 4;
    private static final int FADE_TRANSITION_FROM_DEBRIEF_TO_GAME = 5;
    private static final int FADE_TRANSITION_FROM_DEBRIEF_RESTART_TO_GAME = 6;
    private static final int FADE_TRANSITION_FROM_GAME_TO_CHALLENGE_RESTART = 7;
    private static final int FADE_TRANSITION_FROM_MENU_TO_CHARACTER_SELECTION = 8;
    private static final int FADE_TRANSITION_FROM_CHARACTER_SELECTION_TO_MENU = 9;
    private static final int FADE_TRANSITION_FROM_CHARACTER_SELECTION_TO_MAP = 10;
    private static final int FADE_TRANSITION_FROM_DEBRIEF_TO_TROPHY_SCREEN = 11;
    private static final int FADE_TRANSITION_FROM_TROPHY_SCREEN_TO_MAP_SCREEN = 12;
    private static final int FADE_TRANSITION_FROM_MENU_TO_TROPHY_SCREEN = 13;
    private static final int FADE_TRANSITION_FROM_TROPHY_SCREEN_TO_MENU = 14;
    private static final int FADE_TRANSITION_FROM_GAME_TO_MAP = 15;
    
    /**
     * smNextMenu uses -1 for "no menu change pending"; updateMenuState writes -1 after applying a
     * change.
     */
    private static final int MENU_NONE = -1;
    private static final int MENU_MAIN = 0;
    
    // Game states
    private static int smNextGameState;
    /**
     * Committed only by updateGameState; changeGameState writes smNextGameState instead.
     */
    private static int smGameState;
    private static int _pausedGameState;
    
    /**
     * Starts at -1 so the first setFadeEffectNextState call always starts a fade.
     */
    private static int smFadeEffectNextState = -1;
    
    // Menu states
    private static int smNextMenu;
    /**
     * Set from smNextMenu by updateMenuState when in the menu state.
     */
    private static int smCurrentMenu;
    
    /**
     * smFPS counts ticks and smFPSTimer sums their dt; smPrevDeltaTime holds the last full
     * second's tick count.
     */
    private static int smFPS;
    private static int smFPSTimer;
    private static int smPrevDeltaTime;
    private static CharArrayString fpsString = new CharArrayString(5);

    // Timer
    public static int smTimer;
    public static int smIntroTime;
    
    // Cheats
    public static boolean sm_cheatsOn = false;
    static CharArrayString sm_cheatsText = new CharArrayString(20);
    /**
     * -1 while no press is being timed, otherwise the milliseconds the press has lasted in the
     * menu.
     */
    private static int sm_cheatsHoldTime;
    private static final int CHEATS_ON_TIME = 5000;
    
    // Variables
	private static final int VAR_LOADING_PERCENT = 0;
	private static final int VAR_LANG_SET = 1;
	private static final int NUM_VARS = 2;
    private static int[] smVars = new int[NUM_VARS]; // Variables

    // Loading stage
    private static int smLoadingStage = 0;
    
    // Level index
    private static int smLevelIdx = 0;
    
    // Characters
    private static int smCharacterSelected;
    
    // Challenge scores
    private static int[] smChallengeScores;
    
    // Current challenge scores
    private static int[] smCurrentChallengeScores;
    
    // Current NPC scores
    private static int[] smCurrentNPCScores;
    
    // Images
    public static DC3DTexture smImageSplash = null;

    // Fonts
    public static ImageFont smButtonsFont = null;
    public static ImageFont smLightTextFont = null;
    public static ImageFont smChallengeFontHeavy = null;
    public static ImageFont smFontHandBlue = null;
    public static ImageFont smFontHandGreen = null;
    public static ImageFont smFontHandBlack = null;
    public static ImageFont smFontScorecardHeadline = null;
    public static ImageFont smFontHeadlineSmall = null;
    public static ImageFont smFontHud = null;
    
    // Elapsed time
    private static int smElapsedTime = 0;
    
    // Back button pressed
    private static boolean _backButtonPressed = false;
    /**
     * The copy taken at the start of each tick; the game logic reads only this one.
     */
    private static boolean _backButtonPressedThisUpdate = false;
    /**
     * Guards _backButtonPressed between the caller of setBackButtonPressed and the logic tick.
     */
    public static Object BackButtonLock = new Object();
    
    // Mouse position
    public static int mMouseX = 240;
    /**
     * Resting pointer position that look-around resets to on release or in the edge zones.
     */
    public static int mMouseY = 160;
    
    /**
     * Last music ID passed through updateMusic, used to avoid restarting the same track each tick.
     */
    private static int mCurrentMusic = ResourceIDs.RID_INVALID;
    
    /**
     * 1000 ms; the splash timing adds 1000 and 300 ms on top of it.
     */
    static final int DURATION_DCHOC = 2 * 500;
    
    /**
     * Up to five pointer events are buffered per tick; further events are dropped by
     * pointerEventOccurred.
     */
    private static final int MOUSE_EVENT_BUFFER_SIZE = 5;
    
    /**
     * mGameTime and mUpdateTime are advanced by updateGame and pulled back by 1000 each game
     * second.
     */
    int mGameTime = 0;
    int mUpdateTime = 0;
    /**
     * Pacing remainder in ms; it can be negative after a sleep.
     */
    private int _accumDt = 0;
    
    // Sound flags
    public static boolean _soundsInitialised = false;
    
    /**
     * Fixed logic step in ms, roughly 91 steps per second.
     */
    private static final int UPDATE_DELTA_TIME = 11;
    
    /**
     * Filled by pointerEventOccurred; -1 in mPointerEvents marks a free slot.
     */
    private int[] mPointerEvents = new int[MOUSE_EVENT_BUFFER_SIZE];
    private int[] mPointerX = new int[MOUSE_EVENT_BUFFER_SIZE];
    private int[] mPointerY = new int[MOUSE_EVENT_BUFFER_SIZE];

    /**
     * Copies taken under the lock so the buffered events can be handled without holding
     * GameEngine._impulseLock.
     */
    private int[] mPointerEventsTmp = new int[MOUSE_EVENT_BUFFER_SIZE];
    private int[] mPointerXTmp = new int[MOUSE_EVENT_BUFFER_SIZE];
    private int[] mPointerYTmp = new int[MOUSE_EVENT_BUFFER_SIZE];
    
    public static int smIPhoneSelectedLanguageIndex;
    
    /**
     * Record name shared by the career load and save routines.
     */
    private static final String RS_NAME_IPHONE_CAREER = "iPhoneCareer";
    
    /**
     * Set once at startup from iWrapper.isVersion30 and combined with Statics.ENABLE_MULTIPLAYER
     * in includeMultiplayer.
     */
    public static boolean supports30Features;

	private static final boolean USE_DEBUG_HUD = true;
	private static final boolean SIMULATE_IPHONE_FRAME_RATE = false;
	public static final boolean DEBUG_CHEAT_CONNECTION_STATE = false;
	public static final boolean DEBUG_UNLOCK_ALL_LEVELS = false;
	
	public static boolean DEBUG_TROPHY_MEDIEVAL = false;
	public static boolean DEBUG_TROPHY_TRANSYLVANIA = false;
	public static boolean DEBUG_TROPHY_PIRATE = false;
	public static boolean DEBUG_TROPHY_SPACE = false;
	public static boolean DEBUG_TROPHY_MASTER = false;
	public static boolean DEBUG_TROPHY_EXPERT = false;
	public static boolean DEBUG_TROPHY_100_POINTS = false;
	
	/**
	 * Marks every pointer slot free, since 0 would otherwise read as a press event.
	 */
	private DCMinigolf3D() {
		for (int i = 0; i < MOUSE_EVENT_BUFFER_SIZE; i++) {
			mPointerEvents[i] = -1;
		}
	}
    
    /**
     * Event 2 runs startup setup and enters the splash, event 0 pauses, and event 1 resets menu
     * scrolling; any other value does nothing.
     */
    @Override
    public void appEventOccurred(int event) {
        if (event == 2) {
			Tuner.initTunerValues();

			PhysicsAPI.init();

			supports30Features = iWrapper.isVersion30();
			// Only runs in a multi-language build when no language has been set yet.
			if (TextIDs.MULTI_LANGUAGE_BUILD && smVars[VAR_LANG_SET] == 0) {
				String[][] languagePairs = Toolkit.getLanguageDescriptions();
				if (TextIDs.MULTI_LANGUAGE_BUILD) {
					String defaultLang = Toolkit.getToolkitProperty(7);
					
 	        	   // The flag is set only when a default language string exists and more than one
 	        	   // language is available.
 	        	   if (defaultLang != null && languagePairs.length > 1) {
 	        		   smVars[VAR_LANG_SET] = 1;
 	        	   }
				}
			 }

			initLogo();
			changeGameState(GS_DCHOC_SPLASH);
		}

        // When graphics are loaded the app is destroyed through doDestroyApp(true); otherwise an
        // active game is switched to the pause menu.
        if (event == 0) // Pause
        {
        	if (GLRenderer.isGraphicsLoaded()) {
        		try {
    				DChocMIDlet.getInstance().doDestroyApp(true);
    				System.gc();
    			} catch (MIDletStateChangeException e) {
    				e.printStackTrace();
    			}
        	} else if (smGameState == GS_PLAY) {
                changeGameState(GS_PAUSE);
                MenusWindowsManager.openPauseMenu();
            }
        }
        
        if (event == 1) {
        	MenuObject.resetScrollAfterPause();
        }
    }
    
    /**
     * Copies and clears the shared buffer under the lock, then handles the events outside it, so
     * the input thread is blocked only for the copy.
     */
    public void handlePointerEvents(int dt) {
    	synchronized (GameEngine._impulseLock) {
    		for (int i = 0; i < MOUSE_EVENT_BUFFER_SIZE; i++) {
				mPointerEventsTmp[i] = mPointerEvents[i];
				mPointerXTmp[i] = mPointerX[i];
				mPointerYTmp[i] = mPointerY[i];
				mPointerEvents[i] = -1;
			}
		}

        // Handle back button
		if (smGameState == GS_PLAY && isBackButtonPressed()) {
			// Clearing the latch stops anything later in this tick from acting on the same press.
			_backButtonPressedThisUpdate = false;
			changeGameState(GS_PAUSE);
			MenusWindowsManager.openPauseMenu();
		}
        
        // Slots are handled in buffer order, which is arrival order because pointerEventOccurred
        // fills the first free slot.
        for (int i = 0; i < MOUSE_EVENT_BUFFER_SIZE; i++) {
			int event = mPointerEventsTmp[i];
			if (event != -1) {
				int x = mPointerXTmp[i];
				int y = mPointerYTmp[i];

				// Reset slot
				mPointerEventsTmp[i] = -1;
				
				// DChoc Logo (0: press)
				if (smGameState == GS_DCHOC_SPLASH && event == 0) {
	                // A press on the splash sets the action bit, which updateDChocSplash treats as
	                // a skip.
	                smKeys |= KEY_ACTION_MASK;
	            } else if (!FadeEffect.isFadingIn()) {
					switch (DCMinigolf3D.getGameState()) {
						case GS_MENU:
			        		// Press starts the cheat hold timer and release cancels it, so the
			        		// toggle in logicUpdate needs an unbroken five-second press.
			        		if (Statics.USE_CHEATS) {
				            	if (event == 0) { // press
				            		sm_cheatsHoldTime = 0;
				            	} else if (event == 1) { // release
				            		sm_cheatsHoldTime = -1;
				            	}
			        		}
							break;
		
						case GS_PLAY:
							if(GameEngine.pointerEventOccurred(x, y, event)){
				        		changeGameState(GS_PAUSE);
				        		MenusWindowsManager.openPauseMenu();
				        	}
							
							// Between x 50 and 430 the pointer position becomes the look target
							// with no zoom; outside that band the vertical position sets zoom and
							// the look target returns to its resting point.
							if(DCMinigolf3D.lookAroundOn){
								mMouseX = x;
								mMouseY = y;

								// 0: press, 2: drag
								if(event == 0 || event == 2){
									if(x <= 430 && x >= 50){
										mZoomDown = 0;
									}else{
										// Example: y 40 gives (160 - 40) / 3 = 40 and y 280 gives
										// -40; integer division truncates toward zero.
										final int ZOOM_DOWN_ITERATION = y;
										mZoomDown = (160-ZOOM_DOWN_ITERATION)/3;
										mMouseX = 240;
										mMouseY = 160;
									}
								}

								// 1: release
								if(event == 1){
									mZoomDown = 0;
									mMouseX = 240;
									mMouseY = 160;
								}
							}
							break;

						case GS_MAP_SCREEN:
							MapScreen.pointerEventOccurred(x, y, event);
			            	break;
						case GS_DEBRIEF:
							DebriefingScreen.pointerEventOccurred(x, y, event);
							break;
						case GS_CHARACTER_SELECTION_SCREEN:
							CharacterSelectionScreen.pointerEventOccurred(x, y, event);
							break;
						case GS_TROPHY_SCREEN:
							TrophyScreen.pointerEventOccurred(x, y, event);
							break;
					}
                	// Every event that got past the fade check also goes to the menu manager,
                	// whatever the game state.
                	MenusWindowsManager.pointerEvent(x, y, event);
				}
			}
		}
    }

    /**
     * Only the point count is shown; the time arguments are ignored.
     */
    @Override
    public String getFormattedScore(int timeMins, int timeSecs, int numPoints) {
        return "" + numPoints;
    }

	@Override
	public String[][] getHighscoreTables() {
		return null;
	}

    /**
     * Both the current and the next state are set, so the next updateGameState runs the splash
     * entry setup.
     */
    @Override
    protected void resetState() {
        super.resetState();

        // Time
        smElapsedTime = 0;
        
        // Game states
    	smGameState = GS_DCHOC_SPLASH;
    	smNextGameState = GS_DCHOC_SPLASH;

    }
    
    @Override
    public IMenu getNewMenuObject() {
        return new MenuObject();
    }
    
    
    /**
     * Records the next state and runs some entry setup immediately; if called twice in one tick,
     * the last state wins, though the setup of both runs.
     */
    private static final void changeGameState(int nextState) {
    	DCMinigolf3D.smNextGameState = nextState;
    	
		// Game states
		switch (DCMinigolf3D.smNextGameState) {
			case GS_MENU:
				GameEngine.loadMainMenu();
				break;
            case GS_MAP_SCREEN:
            	MapScreen.setScore(smChallengeScores);
        		MapScreen.updateSmallCards();
        		MapScreen.reset();
            	break;
            case GS_DEBRIEF:
            	// Writes into the per-track arrays at the current level index, so
            	// resetCurrentChallengeScores must have sized them for this challenge first.
            	smCurrentChallengeScores[MapScreen.getCurrentChallengeLevelIndex()] = GameEngine.getStrokeCount();
            	smCurrentNPCScores[MapScreen.getCurrentChallengeLevelIndex()] = GameEngine.getNPCCurrentScore();
            	DebriefingScreen.setup(MapScreen.getSelectedChallenge(), smCurrentChallengeScores, smCurrentNPCScores);
            	break;
		}
	}
    
    private static final void changeMenuState(int nextMenu) {
    	smNextMenu = nextMenu;
    }
    
    /**
     * Keeps dt between 20 and 120 ms; for example 5 becomes 20 and 200 becomes 120.
     */
    private static int clampDeltaTime(int dt) {
        return Math.min(Math.max(dt, 20), 120);
    }
    
    /**
     * Applies a queued menu only once the game is in the menu state; until then the request stays
     * pending.
     */
    private static final void updateMenuState() {
		if (smNextMenu == MENU_NONE) {
			return;
		}
		
		if (smGameState != GS_MENU) {
			return;
		}

		smCurrentMenu = smNextMenu;
		
		switch (smCurrentMenu) {
            case MENU_MAIN:
            	if (!MenusWindowsManager.smFlurryMenuSent) {
            		MenusWindowsManager.smFlurryMenuSent = true;
            		sendTrackingEvent("IMINIGOLF_EVENT_MENU_ENTERED_FIRST_TIME", Integer.toString(Toolkit.getSelectedLanguageIndex()), null, null);
            	}
            	
            	// Load menu background
            	GameEngine.setUpMainMenuLevel();
            	
            	MenusWindowsManager.resetState(MENU_MAIN);
            	break;
		}
		
		// Cleared after any value, so an unknown menu ID is dropped rather than retried.
		smNextMenu = -1;
	}
    
    /**
     * Runs entry resets for the pending state, commits it and sets the music for it; with nothing
     * pending (-1) it returns at once.
     */
    private static final void updateGameState() {
    	switch (DCMinigolf3D.smNextGameState) {
    		case -1:
    			return;
    		case GS_DCHOC_SPLASH:
    			smVars[VAR_LOADING_PERCENT] = 0;
                smTimer = 0;
                smKeys = 0;
                DChocMIDlet.getInstance().resetTimer();
    			Toolkit.removeAllSoftKeys();
    			break;
    		case GS_INTRO_LOADING:
    			Toolkit.removeAllSoftKeys();
    			smTimer = 0;
    			smLoadingStage = 0;
    			break;
    		case GS_LOADING:
    			Toolkit.removeAllSoftKeys();
    			smLoadingStage = 0;
    			break;
    		case GS_PLAY:
				smKeys = 0;
				Toolkit.removeAllSoftKeys();
    			break;
    	}
    	
    	// From here on getGameState returns the new state, in time for the per-state switch later
    	// in the same tick.
    	smGameState = smNextGameState;
    	smNextGameState = -1;
    	
		// Update music
		updateMusic(smGameState);
	}
    
	/**
	 * Runs the engine with a clamped dt and requests the fade to the main menu when intro time is
	 * not negative, the engine reports a result or a key is held.
	 */
	private void updateIntro(int dt) {
        dt = clampDeltaTime(dt);
        smIntroTime += dt;

        int result = GameEngine.logicUpdate(dt);

        // smIntroTime is set to 0 at the end of intro loading, and dt is at least 20 after
        // clamping, so the time test is met on any call after that.
        if (smIntroTime >= 0 || result != 0 || smKeys != 0) {
        	setFadeEffectNextState(FADE_TRANSITION_FROM_INTRO_TO_MAIN_MENU);
        }
    }

	/**
	 * One loading step per tick: stages 0 and 1 do nothing, 2 loads graphics and the career, 3
	 * builds fonts, texts and subsystems, and 4 to 9 load level 0 in sub-stages 0 to 5.
	 */
	private static final void updateIntroLoading(int dt) {
        smTimer += dt;
        
        // The career is loaded at stage 2, before updateAllTexts at stage 3, so the texts use the
        // saved language; resetCareer first allocates the array that loadCareerForIPhone fills.
        if (smLoadingStage >= 2) {
        	if (smLoadingStage == 2) {
	        	initializeGraphics();
	    		resetCareer();
	    		loadCareerForIPhone();
        	} else if (smLoadingStage == 3) {
	        	initGraphicalFont();
				initSoftKeys();

				updateAllTexts();
				TrophyScreen.reset();
				
				loadIRegTexts();

				initializeGame();
        	} else {
                // The sub-stage is the stage minus 4, so stage 4 passes 0.
                GameEngine.loadLevel(0, smLoadingStage - 4);
            }
        }

        smLoadingStage++;

        // The stage keeps growing after 10 and this block runs on each tick until the fade
        // finishes and the state changes; setFadeEffectNextState ignores the repeated request.
        if (smLoadingStage >= 10) {
            GameEngine.initIntroMode();

        	// Collect garbage
            System.gc();
            
            iWrapper.setupIREG();
            
            setFadeEffectNextState(FADE_TRANSITION_FROM_INTRO_TO_MAIN_MENU);
            smIntroTime = 0;
        }
    }
	
	/**
	 * Menu-type screens share the menu music and play-related states use the level's theme;
	 * loading returns before mCurrentMusic is touched, and other states turn music off except
	 * during intro loading.
	 */
	private static final void updateMusic(int gameState) {
		if (Statics.USE_SOUND) {
			int music;
			if (gameState == GS_MENU || gameState == GS_MAP_SCREEN || gameState == GS_CHARACTER_SELECTION_SCREEN || gameState == GS_TROPHY_SCREEN) {
				music = ResourceIDs.RID_SND_MUSIC_MENU;
			} else if (gameState == GS_PLAY || gameState == GS_PLAY_INTRO || gameState == GS_PAUSE || gameState == GS_DEBRIEF) {
				music = GameEngine.getThemeMusic();
			} else if (gameState == GS_LOADING) {
				// Returning here leaves both the playing music and mCurrentMusic unchanged through
				// level loads.
				return;
			} else {
				music = ResourceIDs.RID_INVALID;
			}

			// An invalid ID switches music off, but intro loading keeps whatever is playing.
			if (music == ResourceIDs.RID_INVALID) {
				if (gameState != GS_INTRO_LOADING) {
					SoundManager.getInstance().setMusicEnabled(false);
				}
	        } else if (music != mCurrentMusic){
				// Only restarts playback when the ID differs from the last one, since this runs at
				// least twice per tick.
				SoundManager.getInstance().playMusic(music);
	        }

			// Stored even for an invalid ID, so returning to a music state later starts its music
			// again.
			mCurrentMusic = music;
		}
    }
    
    /**
     * Called once from intro loading stage 3; puts the cheat text in its off state and initialises
     * the engine, the screens, the menus, sound effects and the connection module.
     */
    private static final void initializeGame() {
		if (Statics.USE_CHEATS) {
			sm_cheatsText.clear();
			sm_cheatsText.append("Cheats Off");
			sm_cheatsHoldTime = -1;
		}
		
		Utils.initMath();
		
		GameEngine.initEngine();
		
		FadeEffect.init();
		
		MapScreen.init();
		CharacterSelectionScreen.init();
		DebriefingScreen.init();
		TrophyScreen.init();
		MenusWindowsManager.initMenus();
		
		initSfx();
		
		BluetoothConnection.initialize();
	}
    
    /**
     * Builds each font from its data stream and image; an IOException skips the fonts after the
     * failing one, leaving them null, and the menu and softkey defaults are still set afterwards.
     */
    static final void initGraphicalFont() {
		try {
			DataInputStream is = Toolkit.getResourceStream(ResourceIDs.RID_DAT_FONT_LIGHT2);
			smLightTextFont = new ImageFont(Toolkit.getImage(ResourceIDs.RID_GFX_FONT_LIGHT2), is, null, 0, -1);
			
			is = Toolkit.getResourceStream(ResourceIDs.RID_DAT_FONT_BUTTONS);
			smButtonsFont = new ImageFont(Toolkit.getImage(ResourceIDs.RID_GFX_FONT_BUTTONS), is, null, 0, -1);
			
			is = Toolkit.getResourceStream(ResourceIDs.RID_DAT_FONT_CHALLENGE_HEAVY);
			smChallengeFontHeavy = new ImageFont(Toolkit.getImage(ResourceIDs.RID_GFX_FONT_CHALLENGE_HEAVY), is, null, 0, -1);

			is = Toolkit.getResourceStream(ResourceIDs.RID_DAT_FONT_HAND_BLUE);
			smFontHandBlue = new ImageFont(Toolkit.getImage(ResourceIDs.RID_GFX_FONT_HAND_BLUE), is, null, 0, -1);

			is = Toolkit.getResourceStream(ResourceIDs.RID_DAT_FONT_HAND_BLACK);
			smFontHandBlack = new ImageFont(Toolkit.getImage(ResourceIDs.RID_GFX_FONT_HAND_BLACK), is, null, 0, -1);
			
			is = Toolkit.getResourceStream(ResourceIDs.RID_DAT_FONT_HEADLINE);
			smFontScorecardHeadline = new ImageFont(Toolkit.getImage(ResourceIDs.RID_GFX_FONT_HEADLINE), is, null, 0, -1);

			is = Toolkit.getResourceStream(ResourceIDs.RID_DAT_FONT_HEADLINE_SMALL);
			smFontHeadlineSmall = new ImageFont(Toolkit.getImage(ResourceIDs.RID_GFX_FONT_HEADLINE_SMALL), is, null, 0, -1);
			
			is = Toolkit.getResourceStream(ResourceIDs.RID_DAT_FONT_HUD);
			smFontHud = new ImageFont(Toolkit.getImage(ResourceIDs.RID_GFX_FONT_HUD), is, null, 0, -1);
		} catch (IOException e) {
			if (Debugger.EXCEPTION_ON) {
				Debugger.exceptionCaught(e, "ImageFont init");
			}
		}

		// Both default font arguments use the heavy challenge font.
		MenuObject.setDefaultImageFonts(smChallengeFontHeavy, smChallengeFontHeavy);
		Toolkit.setSoftkeyImageFont(smChallengeFontHeavy);
	}

	/**
	 * Loaded during the splash, earlier than the other fonts, so the green font used by
	 * drawLoadingScreen exists before intro loading.
	 */
	static final void initLoadingScreenFont() {
		try {
			DataInputStream is = Toolkit.getResourceStream(ResourceIDs.RID_DAT_FONT_HAND_GREEN);
			smFontHandGreen = new ImageFont(Toolkit.getImage(ResourceIDs.RID_GFX_FONT_HAND_GREEN), is, null, 0, -1);
			// Registers the font image with the renderer as a priority resource.
			GLRenderer.registerPriorityResource(smFontHandGreen.getImage());
		} catch (IOException e) {
			if (Debugger.EXCEPTION_ON) {
				Debugger.exceptionCaught(e, "ImageFont init");
			}
		}
	}
	
	/**
	 * Called from startup event 2 before the splash state is queued.
	 */
	public static final void initLogo() {
		smImageSplash = Toolkit.getImage(ResourceIDs.RID_GFX_DC_LOGO);
    }

	/**
	 * Called both during the splash and again at intro loading stage 3.
	 */
	static final void initSoftKeys() {
		Toolkit.createSoftKey(0, 160, null, 0);
		Toolkit.createSoftKey(1, 160, null, 0);
		Toolkit.createSoftKey(2, 160, null, 0);
		
		Toolkit.createSoftKey(3, 160, null, 1);
		Toolkit.createSoftKey(4, 160, null, 1);
                
		Toolkit.createSoftKey(5, 160, null, 2);

		Toolkit.createSoftKey(6, 160, null, 3);
		Toolkit.createSoftKey(7, 160, null, 2);
		Toolkit.createSoftKey(8, 160, null, 4);

		Toolkit.createSoftKey(9, 160, Toolkit.getImage(ResourceIDs.RID_GFX_SOFTKEY_ICON), 2);
		Toolkit.createSoftKey(10, 160, null, 2);
		Toolkit.createSoftKey(11, 160, null, 2);
                
                Toolkit.createSoftKey(12, 160, null, 0);
                Toolkit.createSoftKey(13, 160, null, 2);
	}
	
	/**
	 * A step machine keyed on smVars[VAR_LOADING_PERCENT]: 0 and 10 each take one tick, 50 waits
	 * for time or a key and starts the intro movie, and 100 waits for the end of the splash.
	 */
	private static final void updateDChocSplash() {
        // Uses the real frame time instead of the fixed step, so the splash timing follows
        // wall-clock time.
        smTimer += DChocMIDlet.getInstance().getRealDeltaTime();

        if (smVars[VAR_LOADING_PERCENT] == 0) {
        	sendTrackingEvent("IMINIGOLF_EVENT_GAME_STARTED", null, null, null);
        	smVars[VAR_LOADING_PERCENT] = 10;
        } else if (smVars[VAR_LOADING_PERCENT] == 10) {
        	initLoadingScreenFont();
        	initSoftKeys();
			smVars[VAR_LOADING_PERCENT] = 50;
        } else if (smVars[VAR_LOADING_PERCENT] == 50) {
        	// Waits 1000 ms or until any key bit is set.
        	if (smTimer >= 1000 || smKeys != 0) {
        		iWrapper.playMovie("minigolf_intro_iPhone.m4v");
    			// Jumps the timer to 2000 so the final wait is measured from that point.
    			smTimer = 1000 + 1000;
    			smKeys = 0;
    			smVars[VAR_LOADING_PERCENT] = 100;
        	}
        } else if (smVars[VAR_LOADING_PERCENT] == 100) {
        	// The threshold is 1000 + 1000 + 300 = 2300, which is 300 ms after the jump, the same
        	// span drawSplashScreen uses for its fade.
        	if (smTimer >= DURATION_DCHOC + 1000 + 300) {
                changeGameState(GS_INTRO_LOADING);
                smKeys = 0;
        	}
        }
    }

	/**
	 * Allocates 28 zeroed challenge scores, clears the character (-1) and resets the tutorial
	 * flags; the debug flags then prefill scores. Example: with DEBUG_TROPHY_MEDIEVAL, challenges
	 * 0 to 3 get 5 and 4 onward get 0.
	 */
	private static final void resetCareer() {
		smElapsedTime = 0;
		smChallengeScores = new int[28];
		smCharacterSelected = -1;
		
		GameEngine.smShowSwingTutorial = true;
		GameEngine.smShowRotationTutorial = true;
		MapScreen.smFirstTimeTutorialSeen = false;
		MapScreen.smAllThemesDoneTutorialSeen = false;
		
		// Only one debug profile applies, taken in the order the conditions are checked.
		if (DEBUG_TROPHY_MEDIEVAL || DEBUG_TROPHY_TRANSYLVANIA || DEBUG_TROPHY_PIRATE || DEBUG_TROPHY_SPACE) {
			int lastChallenge;
			if (DEBUG_TROPHY_MEDIEVAL) {
				lastChallenge = 4;
			} else if (DEBUG_TROPHY_TRANSYLVANIA) {
				lastChallenge = 9;
			} else if (DEBUG_TROPHY_PIRATE) {
				lastChallenge = 14;
			} else {
				lastChallenge = 19;
			}
			for (int i = 0; i < 28; i++) {
				if (i > lastChallenge) {
					smChallengeScores[i] = 0;
				} else if (i == lastChallenge) {
					smChallengeScores[i] = 0;
				} else {
					smChallengeScores[i] = 5;
				}
			}
		} else if (DEBUG_TROPHY_MASTER) {
			for (int i = 0; i < 28; i++) {
				if (i < 20) {
					smChallengeScores[i] = 5;
				} else if (i < 23) {
					smChallengeScores[i] = 1;
				} else {
					smChallengeScores[i] = 0;
				}
			}
		} else if (DEBUG_TROPHY_EXPERT) {
			for (int i = 0; i < 28; i++) {
				if (i < 20) {
					smChallengeScores[i] = 5;
				} else if (i < 27) {
					smChallengeScores[i] = 1;
				} else {
					smChallengeScores[i] = 0;
				}
			}
		} else if (DEBUG_TROPHY_100_POINTS) {
			for (int i = 0; i < 19; i++) {
				smChallengeScores[i] = 5;
			}
			smChallengeScores[19] = 0;
		}
	}
	
	/**
	 * Reads the fields in the order saveForIPhone writes them: two sound bytes, the language int,
	 * 28 score ints, the character int and four tutorial bytes. Without a record, music and sounds
	 * stay on and the reset values remain.
	 */
	private static void loadCareerForIPhone() {
		SoundManager.getInstance().setMusicEnabled(true);
		SoundManager.getInstance().setSoundsEnabled(true);
		
		// A null result means no record has been stored yet.
		byte[] bf = Toolkit.readRecord(RS_NAME_IPHONE_CAREER);

		// If the record ends early, readByte or readInt throws: fields read so far keep the loaded
		// values and the rest keep the values from resetCareer.
		if (bf != null) {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(bf);
				DataInputStream dis = new DataInputStream(bais);

				SoundManager.getInstance().setMusicEnabled(dis.readByte() == 1);
				SoundManager.getInstance().setSoundsEnabled(dis.readByte() == 1);
				
				// The language index is applied with Toolkit.setSelectedLanguage at the end of
				// this method.
				smIPhoneSelectedLanguageIndex = dis.readInt();
				
				// Load career
				for (int i = 0; i < 28; i++) {
					smChallengeScores[i] = dis.readInt();
				}

				smCharacterSelected = dis.readInt();
				
				GameEngine.smShowSwingTutorial = dis.readByte() == 1;
				GameEngine.smShowRotationTutorial = dis.readByte() == 1;
				
				MapScreen.smFirstTimeTutorialSeen = dis.readByte() == 1;
				MapScreen.smAllThemesDoneTutorialSeen = dis.readByte() == 1;
			} catch (IOException e) {
				if (Debugger.DEBUG) {
					e.printStackTrace();
				}
			}
		}

		// The debug profiles are applied after loading, so they override saved scores.
		if (DEBUG_TROPHY_MEDIEVAL || DEBUG_TROPHY_TRANSYLVANIA || DEBUG_TROPHY_PIRATE || DEBUG_TROPHY_SPACE) {
			int lastChallenge;
			if (DEBUG_TROPHY_MEDIEVAL) {
				lastChallenge = 4;
			} else if (DEBUG_TROPHY_TRANSYLVANIA) {
				lastChallenge = 9;
			} else if (DEBUG_TROPHY_PIRATE) {
				lastChallenge = 14;
			} else {
				lastChallenge = 19;
			}
			for (int i = 0; i < 28; i++) {
				if (i > lastChallenge) {
					smChallengeScores[i] = 0;
				} else if (i == lastChallenge) {
					smChallengeScores[i] = 0;
				} else {
					smChallengeScores[i] = 5;
				}
			}
		} else if (DEBUG_TROPHY_MASTER) {
			for (int i = 0; i < 28; i++) {
				if (i < 20) {
					smChallengeScores[i] = 5;
				} else if (i < 23) {
					smChallengeScores[i] = 1;
				} else {
					smChallengeScores[i] = 0;
				}
			}
		} else if (DEBUG_TROPHY_EXPERT) {
			for (int i = 0; i < 28; i++) {
				if (i < 20) {
					smChallengeScores[i] = 5;
				} else if (i < 27) {
					smChallengeScores[i] = 1;
				} else {
					smChallengeScores[i] = 0;
				}
			}
		} else if (DEBUG_TROPHY_100_POINTS) {
			for (int i = 0; i < 19; i++) {
				smChallengeScores[i] = 5;
			}
			smChallengeScores[19] = 0;
		}
		
		Toolkit.setSelectedLanguage(smIPhoneSelectedLanguageIndex);
	}

	/**
	 * Writes the reset career at once so the stored record matches it.
	 */
	public static void iPhoneResetGame() {
		resetCareer();
		saveForIPhone();
		
		TrophyScreen.reset();
	}

	/**
	 * Writes 2 + 4 + 28 * 4 + 4 + 4 = 126 bytes in the order loadCareerForIPhone reads them; any
	 * change of layout must be made in both places.
	 */
	public static void saveForIPhone() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		try {
			// Settings
			dos.writeByte(SoundManager.getInstance().getMusicEnabled() ? 1 : 0);
			dos.writeByte(SoundManager.getInstance().getSoundsEnabled() ? 1 : 0);

			dos.writeInt(smIPhoneSelectedLanguageIndex);
			
			// Write career
			for (int i = 0; i < 28; i++) {
				dos.writeInt(smChallengeScores[i]);
			}
			
			dos.writeInt(smCharacterSelected);
			
			dos.writeByte(GameEngine.smShowSwingTutorial ? 1 : 0);
			dos.writeByte(GameEngine.smShowRotationTutorial ? 1 : 0);
			
			dos.writeByte(MapScreen.smFirstTimeTutorialSeen ? 1 : 0);
			dos.writeByte(MapScreen.smAllThemesDoneTutorialSeen ? 1 : 0);
		} catch (IOException e) {
			if (Debugger.DEBUG) {
				e.printStackTrace();
			}
		}

		// Runs even after an IOException, storing whatever bytes were written before it.
		Toolkit.writeRecord(RS_NAME_IPHONE_CAREER, baos.toByteArray());
	}

	@Override
	public void doDraw(GraphicsGL g) {
		
	}
	
	/**
	 * Key codes and game actions are matched as plain numbers; presses set bits in smKeys and
	 * releases clear them, but only in the splash and play states.
	 */
	@Override
	public void keyEventOccurred(int keyCode, int event) {
        System.out.println("Key event");
		
		// While a text box is open, all held keys are dropped and input is ignored.
		if (MenusWindowsManager.isTextBoxShown()) {
			smKeys = 0;
			return;
		}

        switch (smGameState) {
            case GS_DCHOC_SPLASH:
            	if (event == 0) { // press
            		smKeys |= KEY_ACTION_MASK;
            	}
                break;
            case GS_PLAY:
            	if (event == 0) { // press
					// Toolkit.getToolkitGameAction maps the key code to the game action values
					// matched below.
					int keyState = Toolkit.getToolkitGameAction(keyCode);
					switch (keyState) {
						case 52: // left
							smKeys |= KEY_LEFT_MASK;
							break;
						case 54: // right
							smKeys |= KEY_RIGHT_MASK;
							break;
						case 50: // up
							smKeys |= KEY_UP_MASK;
							break;
						case 56: // down
							smKeys |= KEY_DOWN_MASK;
							break;
						case 53: // select
							smKeys |= KEY_ACTION_MASK;
							break;
						default:
							break;
					}
					
					// These test the raw key code, unlike the switch above, which tests the mapped
					// game action.
					if(keyCode == 49){
						mZoomDown = 1;
					}else if(keyCode == 50){
						mZoomDown--;
					}

					// Up/down move the camera away/closer within fixed bounds
					if(keyState == 50){
						GameEngine.smEngine3d.smCamDist += 40;
						GameEngine.smEngine3d.smCamDist = Math.max(GameEngine.smEngine3d.smCamDist, 650*GameEngine.WORLD_SCALE);
						GameEngine.smEngine3d.smCamDist = Math.min(GameEngine.smEngine3d.smCamDist, 1200*GameEngine.WORLD_SCALE);
					}else if(keyState == 56){
						GameEngine.smEngine3d.smCamDist -= 40;
						GameEngine.smEngine3d.smCamDist = Math.max(GameEngine.smEngine3d.smCamDist, 650*GameEngine.WORLD_SCALE);
						GameEngine.smEngine3d.smCamDist = Math.min(GameEngine.smEngine3d.smCamDist, 1200*GameEngine.WORLD_SCALE);
					}
            	}

				// Release clears the zoom for codes 49 and 50 and removes the matching bit; the
				// camera distance is only changed on press.
				if (event == 1) { // release
					if(keyCode == 49 || keyCode == 50){
						mZoomDown = 0;
					}

					int keyState = Toolkit.getToolkitGameAction(keyCode);
					switch (keyState) {
						case 52: // left
							smKeys &= ~KEY_LEFT_MASK;
							break;
						case 54: // right
							smKeys &= ~KEY_RIGHT_MASK;
							break;
						case 50: // up
							smKeys &= ~KEY_UP_MASK;
							break;
						case 56: // down
							smKeys &= ~KEY_DOWN_MASK;
							break;
						case 53: // select
							smKeys &= ~KEY_ACTION_MASK;
							break;
						default:
							break;
					}
				}
				break;
			default:
				// do nothing
				break;
        }
         
	}
	
	/**
	 * The flag makes repeated calls harmless, so each sound is added once.
	 */
	public static final void initSfx() {
		if (Statics.USE_SOUND_EFFECTS) {
			if (!_soundsInitialised) {
				SoundManager.getInstance().addSound(ResourceIDs.RID_SND_MENUBUTTON);
				SoundManager.getInstance().addSound(ResourceIDs.RID_SND_BALL_BORDER);
				SoundManager.getInstance().addSound(ResourceIDs.RID_SND_BALL_HIT);
				SoundManager.getInstance().addSound(ResourceIDs.RID_SND_BALL_HOLE);
				SoundManager.getInstance().addSound(ResourceIDs.RID_SND_BALL_DESTROYED);
				SoundManager.getInstance().addSound(ResourceIDs.RID_SND_BALL_OUTSIDE);
				SoundManager.getInstance().addSound(ResourceIDs.RID_SND_MOVEMENT);
				SoundManager.getInstance().addSound(ResourceIDs.RID_SND_HIGH_SCORE);
				SoundManager.getInstance().addSound(ResourceIDs.RID_SND_LOSING);
				SoundManager.getInstance().addSound(ResourceIDs.RID_SND_TIMER_PICKUP);
				SoundManager.getInstance().addSound(ResourceIDs.RID_SND_TIMER_TICK);
				SoundManager.getInstance().addSound(ResourceIDs.RID_SND_WINNING);
				SoundManager.getInstance().addSound(ResourceIDs.RID_SND_UNLOCK);
				_soundsInitialised = true;
			}
		}
	}

	/**
	 * Draws the sprite at the left edge, then draws it again mirrored so it appears reflected on
	 * the right.
	 */
	public static void drawOverlay(GraphicsGL g, SpriteObject spd) {
		spd.draw(g, 0, 0);
		
		// Draw the overlay mirrored on the right side
		g.setPivotPoint(Toolkit.getScreenWidth(), 0);
		// With the pivot at the screen width, a scale of -1 flips x around the right edge; scale
		// and pivot are restored afterwards for later drawing.
		g.setScale(-1, 1);
		spd.draw(g, Toolkit.getScreenWidth(), 0);
		g.setScale(1, 1);
		g.setPivotPoint(0, 0);
	}

	/**
	 * Called from the input side; stores the event in the first free slot under the lock shared
	 * with handlePointerEvents, and drops it when all five slots are taken.
	 */
	@Override
	public void pointerEventOccurred(int x, int y, int event) {
		synchronized (GameEngine._impulseLock) {
			for (int i = 0; i < MOUSE_EVENT_BUFFER_SIZE; i++) {
				if (mPointerEvents[i] == -1) {
					mPointerEvents[i] = event;
					mPointerX[i] = x;
					mPointerY[i] = y;
					return;
				}
			}
		}
	}

	private void drawLoadingScreen(GraphicsGL g, int percent) {
		int screenHeight = Toolkit.getScreenHeight();
		int screenWidth = Toolkit.getScreenWidth();

		ResourceManager.getAnimation(56).draw(g, 0, 0);
		ResourceManager.getAnimation(57).draw(g, 0, 0);
		ResourceManager.getAnimation(75).draw(g, 240, 295);
		smFontHandGreen.drawString(g, Toolkit.getText(9).toUpperCase(), 240, 286, 33);

		// Progress bar, clipped to the loaded percentage
		SpriteObject bar = ResourceManager.getAnimation(74);
		// The clip width is bar width times percent divided by 100, multiplied first to keep
		// integer precision. Example: a 200-pixel bar at 40 percent shows 80 pixels from the bar's
		// left edge.
		g.setClip(240 - bar.getPivotX(), 0, bar.getWidth() * percent / 100, screenHeight);
		bar.draw(g, 240, 295);
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Fills the screen white and, from a timer of 2000 ms, adds a white overlay whose alpha rises
	 * linearly.
	 */
	static final void drawSplashScreen(GraphicsGL g) {
        int width = GLRenderer._width;
        int height = GLRenderer._height;

        g.setColor(0xffffff);
        g.fillRect(0, 0, width, height);

        if (DCMinigolf3D.smTimer >= (DURATION_DCHOC + 1000)) {
        	// Example: a timer of 2150 gives (2150 - 1000 - 1000) / 300 = 0.5; the alpha reaches 1
        	// at 2300, where updateDChocSplash ends the splash.
        	float alpha = (DCMinigolf3D.smTimer - DURATION_DCHOC - 1000) * 1.0f / 300f;

        	g.fillRect(0, 0, width, height, 1.0f, 1.0f, 1.0f, Math.min(alpha, 1));
        }
    }

	/**
	 * Passes the touch array on to iWrapper.touchEvent.
	 */
	@Override
	public void touchEventOccurred(int[][] touchEvents, int[] x) {
		iWrapper.touchEvent(touchEvents);
	}
}
