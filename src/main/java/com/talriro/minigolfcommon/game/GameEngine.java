/*
 * Runs a minigolf round as one static state machine: smGameEngineState holds the state and
 * smGameStateTimer the time spent in it. initEngine prepares sprites, buttons, physics materials
 * and the ball; loadLevel, driven step by step, builds the Engine3D, parses level bytes into a
 * GolfCourse, swaps theme textures and calls resetGame, which opens the track preview. Each tick
 * logicUpdate steps physics via updatePlay, updates objects, timers and texts and changes state,
 * while pointerEventOccurred turns touches into camera rotation, pinch zoom or a drag that aims an
 * impulse. doDraw renders the scene, power meter and HUD; _coordsLock guards coordinates shared
 * between drawing and input.
 */
package com.talriro.minigolfcommon.game;

import java.util.Vector;

public class GameEngine {
	
    public final static boolean AUTO_PLAY = false;

    private static final int TEXT_TOKEN_CHECKPOINT_TIME = 2000;

    //Time attack
    private static final int TEXT_TIME_ATTACK_COUNTDOWN_TIME = 3000;
    
    private final static int CONGATULATIONS_TEXT_TIME = 3000;
    /**
     * Start and end times, in milliseconds of the text's own timer, for the failed and foul
     * messages added through addAsyncText; with start 0 and end 2000 each message shows at once
     * and stays for two seconds.
     */
    private final static int TEXT_FAILED_START_TIME = 0;
    private final static int TEXT_FAILED_END_TIME = 2000;
    private final static int TEXT_FOUL_START_TIME = 0;
    private final static int TEXT_FOUL_END_TIME = 2000;

    // Versus
    private final static int VERSUS_PLAYER_TURN_TEXT_START_TIME = 0;
    /**
     * Window for the versus turn text added by setupVersusPlayerTurnText: visible from 0 to 2000
     * milliseconds after it is queued.
     */
    private final static int VERSUS_PLAYER_TURN_TEXT_END_TIME = 2000;
    private final static int TEXT_VERSUS_PLAYER_TURN_TIME = 3000;
    /**
     * Length of the computer's fake power build-up in the computer swinging state; smImpulseLength
     * grows linearly with smGameStateTimer, so after 250 ms the meter shows half power and at 500
     * ms the swing fires.
     */
    public final static int COMPUTER_PLAYER_SWING_DURATION = 500;
    /**
     * Value compared with the result of sm_skipNPCButton.update in logicUpdate; a match means the
     * player asked to skip the computer's turn.
     */
    private final static int SKIP_NPC_TURN_EVENT = 0;

    /**
     * How long the bonus text from extraTimePickedUp stays on screen, in milliseconds.
     */
    private final static int TEXT_TOKEN_BONUS_TIME = 2000;

    private final static int PAN_AND_ROTATION_DELTA_TEST = 2;
    private final static int CHEAT_WIN_EVENT = 0;
    private final static int CHEAT_LOSE_EVENT = 0;

    private final static int TRACK_PREVIEW_TEXT_START_TIME = 0;
    /**
     * The track preview label from setupTrackPreviewText is visible for the first 1.5 seconds
     * after it is queued.
     */
    private final static int TRACK_PREVIEW_TEXT_END_TIME = 1500;    
    /**
     * Flag used to draw the ghost arrow.
     */
    private static boolean sm_drawGhostArrow;
    private final static int TEXT_CONGRATULATIONS_START_TIME = 0;
    /**
     * Theme ids index GAME_MUSIC and select the case in getGroundColor; getThemeForLevel maps each
     * block of 25 level indices to one of them.
     */
    private final static int THEME_CAMELOT = 0;
    private final static int THEME_HORROR = 1;
    private final static int THEME_PIRATES = 2;
    private final static int THEME_SPACE = 3;
    private final static int ROTATION_HIT_AREA = 65;
    /**
     * Added after every power meter glyph, so neighbouring glyphs overlap by one pixel both when
     * the total width is measured and when they are placed.
     */
    private final static int POWER_NUMBERS_SPACING = -1;
    private final static int PANNING_HIT_AREA = 200;
    /**
     * The ball-in-hole camera lasts until its accumulated time exceeds 999 ms, that is at least
     * one second, before the cheer or debrief setup runs.
     */
    private final static int BALL_IN_HOLE_CAMERA_TOTAL_TIME = 1000;
    /**
     * loadLevel distinguishes steps 0 to 5, six in all; step 3 falls to the default branch and
     * does nothing.
     */
    public final static int LOAD_STEP_CNT = 6;
    /**
     * Values stored in smGameEngineState; logicUpdate, handlePointerEvents, pointerEventOccurred
     * and doDraw each switch or test on them to decide behaviour.
     */
    public final static int GAME_ENGINE_STATE_INTRO = 0;
    public final static int GAME_ENGINE_STATE_PLAY_IDLE = 1;
    public final static int GAME_ENGINE_STATE_PLAY_TRACK_PREVIEW = 2;
    public final static int GAME_ENGINE_STATE_PLAY_ROTATING_CAMERA = 3;
    public final static int GAME_ENGINE_STATE_PLAY_ZOOMING_CAMERA = 4;
    public final static int GAME_ENGINE_STATE_PLAY_DRAGGING_TO_SWING = 5;
    public final static int GAME_ENGINE_STATE_PLAY_CHARACTER_SWINGING = 6;
    public final static int GAME_ENGINE_STATE_PLAY_TRACK_FINISHED = 7;
    public final static int GAME_ENGINE_STATE_PLAY_BALL_MOVING = 8;
    public final static int GAME_ENGINE_STATE_PLAY_BALL_IN_HOLE_CAMERA = 9;
    public final static int GAME_ENGINE_STATE_PLAY_VERSUS_MODE_SWITCH_PLAYER = 10;
    public final static int GAME_ENGINE_STATE_PLAY_VERSUS_MODE_COMPUTER_SWINGING = 11;
    public final static int GAME_ENGINE_STATE_PLAY_BALL_DYING = 12;
    public final static int GAME_ENGINE_STATE_PLAY_DEBRIEF = 13;
    public final static int GAME_ENGINE_STATE_PLAY_TIME_ATTACK_COUNTDOWN = 14;
    public final static int GAME_ENGINE_STATE_PLAY_PANNING_CAMERA = 15;
    /**
     * readLevelInfoData activates this many physics animated bodies and parks each one far below
     * the track before any level object claims an index.
     */
    private final static int MAX_NUMBER_OF_ANIMATED_BODIES = 10;
    /**
     * Set to 0.2 by initEngine; every coordinate read from level data is multiplied by it, so a
     * stored 100 becomes 20 world units. It is zero until initEngine runs.
     */
    public static float WORLD_SCALE;
    /**
     * Set by initEngine to 8 world-scaled units, 8 * 0.2 = 1.6; resetGame lifts the ball half of
     * this above the start point.
     */
    public static float BALL_DIAMETER;
    /**
     * Material ids passed to PhysicsAPI.setMaterialProperties in initEngine, each with its own
     * pair of values.
     */
    public static final int BORDER_MATERIAL = 2;
    public static final int BALL_MATERIAL = 5;
    public static final int SAND_MATERIAL = 3;
    public static final int ESCALATOR_MATERIAL = 4;
    public static final int GRASS_MATERIAL = 0;
    public static final int HOLE_MATERIAL = 1;
    /**
     * Time the ball-dying state waits, in milliseconds, before logicUpdate decides between failing
     * the track and restarting the stroke.
     */
    public static final int BALL_DYING_DURATION = 1500;
    /**
     * Set to 0.87 by initEngine; scales a human swing's impulse together with the 0.2 factor in
     * handlePointerEvents.
     */
    public static float IMPULSE_MULTIPLIER;
    /**
     * Size of the ring of asynchronous texts; a fourth text queued while three are showing reuses
     * the oldest slot.
     */
    private final static int MAX_ASYNC_TEXTS_AT_A_TIME = 3;
    /**
     * Power meter layout values, all set in initEngine from collision boxes of the meter
     * animations and used by drawPowerMeter.
     */
    private static SpriteObject sm_powerSprite;
    private static int sm_powerNumbersY;
    private static int sm_powerNumbersX;
    private static int sm_powerTitleY;
    private static int sm_powerTitleX;
    private static int sm_powerMeterHeight;
    /**
     * The top point of the power bar with less height
     */
    private static int sm_powerBgOffset;
    /**
     * Per-frame metrics of the power meter number animation, indexed 0 to 10; frames 0 to 9 are
     * the digits and frame 10 is drawn after them.
     */
    private static int[] sm_numbersW;
    private static int[] sm_numbersX;
    private static int[] sm_numbersH;
    private static int[] sm_numbersY;
    /**
     * Set by a pointer release in the track finished state and consumed by logicUpdate, which then
     * jumps straight to the debrief.
     */
    private static boolean sm_skipWinAnimation;
    /**
     * Text buffer used to display in game texts
     */
    private static CharArrayString sm_inGameTexts = new CharArrayString(50);
    /**
     * Countdown clock for the time attack countdown state, also reset whenever a failed or lost
     * track begins.
     */
    private static int sm_textTime;
    private static MenusButton sm_cheatWinButton;
    private static MenusButton sm_cheatLoseButton;
    /**
     * Shown only while the computer player is taking its turn in versus mode; logicUpdate switches
     * it on and off every tick.
     */
    private static MenusButton sm_skipNPCButton;
    /**
     * Sprites with localized hud texts
     */
    private static SpriteObject sm_hudPlayer1Sprite;
    private static SpriteObject sm_hudPlayer2Sprite;
    private static SpriteObject sm_hudShotSprite;
    /**
     * Ring buffer of on-screen messages; sm_nextAsyncTextIndex is the slot the next addAsyncText
     * call overwrites.
     */
    private static AsynchronousText[] smAsyncTexts;
    private static int sm_nextAsyncTextIndex;
    /**
     * Created in initEngine with two players; mPlayerPlaying holds the index of the active one,
     * and a value below zero is handled as the time before any player's turn.
     */
    public static VersusMode mVersusMode;
    /**
     * Press point of the current gesture; once aiming starts it is replaced by the projected ball
     * centre so drag deltas are measured from the ball.
     */
    private static int mClickX;
    private static int mClickY;
    /**
     * The final pointer coords, set only while the user is dragging the pointer to aim
     */
    private static int mFinalX;
    private static int mFinalY;
    /**
     * Duration of the track finished state; the code overwrites it with 2500 for failures, 3500
     * after a cheer and 500 between versus tracks.
     */
    private static int sm_cameraOnCheerCharacterTotalTime = 6000;
    /**
     * Recorded computer play for versus mode: element 0 holds the level index it belongs to, and
     * smVersusPlayCounter walks through the rest.
     */
    private static float smCurrentRecording[];
    /**
     * -1 means no theme textures are loaded; loadLevel step 4 reloads textures only when the new
     * theme differs, and deInitEngine resets this so the next load reloads them.
     */
    private static int mCurrentTheme = -1;
    /**
     * The current game state
     */
    public static int smGameEngineState = GAME_ENGINE_STATE_INTRO;
    /**
     * Timer used to measure how much an engine is in a game state
     */
    public static int smGameStateTimer = 0;
    private static int mGameTime;
    private static int mPlaysCounter;
    /**
     * Glyph frames for the power meter, in reverse order: slot 0 holds frame 10 and the following
     * slots the digits from least significant up, so 0 to 100 percent fits in four slots.
     */
    private static int[] sm_numberCharacters = new int[4];
    /**
     * Music resource ids indexed by theme, filled by initEngine.
     */
    private static int GAME_MUSIC[];
    /**
     * World point at the far end of the aiming line; set to the ball centre when aiming starts and
     * to the unprojected drag point while dragging.
     */
    private static float m_impulseLineX;
    private static float m_impulseLineY;
    private static float m_impulseLineZ;
    /**
     * Whether camera panning is supported
     */
    private static final boolean SUPPORTS_PAN = false;
    private static final boolean SUPPORTS_ZOOM = true;
    /**
     * Values returned by logicUpdate; GAME_EVENT_DEBRIEF is returned on the tick the engine enters
     * the debrief state.
     */
    public static final int GAME_EVENT_NONE = 0;
    public static final int GAME_EVENT_DEBRIEF = 1;
    public static final int GAME_EVENT_FAIL = 2;
    /**
     * Text ids for the time attack countdown, indexed by the whole seconds elapsed, so 0 to 999 ms
     * shows the first and 2000 to 2999 ms the third.
     */
    private static final int[] COUNTDOWN_TIDS = {
        111,
        112,
        113
    };
    /**
     * Created in loadLevel step 1 only when missing and set to null by deInitEngine.
     */
    public static Engine3D smEngine3d;
    /**
     * Filled by the physics step and read back in a fixed order by updatePlay.
     */
    public static PhysicsParameterStack smPhysicsParameterStack;
    /**
     * Ball contact flags refreshed by updatePlay or set by course objects, and cleared together by
     * resetGame and the restart paths.
     */
    public static boolean isBallOnEscalator = false;
    public static boolean isBallOnFirepit = false;
    public static boolean isBallOnLaser = false;
    private static Vector recordedScores;
    /**
     * Impulse waiting for applyImpulse; set from the drag on release or from the computer impulse,
     * and cleared after it is given to the ball.
     */
    private static float smImpulseX = 0.0f;
    private static float smImpulseY = 0.0f;
    private static float smImpulseZ = 0.0f;
    /**
     * Tutorial boxes opened when leaving the track preview and closed by the first rotation or
     * swing.
     */
    private static TutorialTextBox smSwingTutorial;
    private static TutorialTextBox smRotateTutorial;
    private static boolean smWriteRecordings = false;

    /**
     * Add a new asynchronous text.
     * @param text the text to be active
     * @param start the start timer index for this text
     * @param end the end time for the text.
     */
    private static void addAsyncText(String text, int start, int end, int y, ImageFont font) {
        // Writes into the current slot, then advances the index modulo 3, so after slot 2 the next
        // text goes to slot 0.
        smAsyncTexts[sm_nextAsyncTextIndex].addText(text, start, end, y, font);
        sm_nextAsyncTextIndex++;
        sm_nextAsyncTextIndex %= MAX_ASYNC_TEXTS_AT_A_TIME;
    }
    /**
     * Flag used to indicate that a ball is colliding in order to process the sand
     */
    public static boolean isBallColliding = false;
    /**
     * If true the ball is on border
     */
    public static boolean isBallOnBorder = false;
    /**
     * Indicates that the ball is on sand.
     */
    public static boolean isBallOnSand;
    /**
     * Logical flag used to indicate that the ball is in hole
     */
    public static boolean isBallInHole = false;
    /**
     * Ball position at the last human shot; restartAfterDeath puts the ball back here after a
     * foul.
     */
    private static float mLastBallPositionX;
    private static float mLastBallPositionY;
    private static float mLastBallPositionZ;
    /**
     * Used only with double pointer and zoom
     */
    private static float mDoublePointerPressLength;
    private static float mCamDistOnDoublePointer;
    /**
     * Index into LEVEL_DATA_RIDS and the value matched against element 0 of each recording.
     */
    public static int smLoadedLevel = 0;
    public static Object _ballLock = new Object();
    /**
     * Time spent in the ball in hole camera before starting the cheer
     */
    private static int smBallInHoleCameraTime = 0;
    /**
     * Time spent with the camera on the cheering character
     */
    private static int smCameraOnCheerCharacterTime = 0;
    /**
     * Last whole second of the time attack timer, used for the tick sound
     */
    private static int smTimeTickSoundSeconds;
    /**
     * Counts up alongside the time attack clock while it runs; resetGame starts it at 1000.
     */
    public static int smTimeDebugTimer;
    /**
     * Read position in smCurrentRecording; resetGame sets it to 1 because element 0 holds the
     * level index.
     */
    private static int smVersusPlayCounter = 1;
    /**
     * Delay before the computer swings; loaded from the recording and counted down in the idle
     * state.
     */
    private static int smPlayerWaitTimer = 0;
    /**
     * Used to hold impulse values for the computer player
     */
    public static float smComputerImpulseX;
    /**
     * Impulse the computer state copies into smImpulse when its swing fires; filled by
     * switchVersusModePlayers from the recording or from an aim at the hole.
     */
    public static float smComputerImpulseY;
    public static float smComputerImpulseZ;
    /**
     * Set once the camera was switched after a player finished the hole.
     */
    private static boolean smVersusModeSwitchCameraAfterHoleIsMade;
    /**
     * The level data resource ids, indexed by level.
     */
    private final static int[] LEVEL_DATA_RIDS = {
        ResourceIDs.RID_LEVEL_DATA_CAMELOT_PAR_3_01,
        ResourceIDs.RID_LEVEL_DATA_CAMELOT_PAR_3_02,
        ResourceIDs.RID_LEVEL_DATA_CAMELOT_PAR_3_03,

        ResourceIDs.RID_LEVEL_DATA_CAMELOT_VERSUS_4_01,
        ResourceIDs.RID_LEVEL_DATA_CAMELOT_VERSUS_4_02,
        ResourceIDs.RID_LEVEL_DATA_CAMELOT_VERSUS_4_03,
        ResourceIDs.RID_LEVEL_DATA_CAMELOT_VERSUS_4_04,

        ResourceIDs.RID_LEVEL_DATA_CAMELOT_HOLEINONE_5_01,
        ResourceIDs.RID_LEVEL_DATA_CAMELOT_HOLEINONE_5_02,
        ResourceIDs.RID_LEVEL_DATA_CAMELOT_HOLEINONE_5_03,
        ResourceIDs.RID_LEVEL_DATA_CAMELOT_HOLEINONE_5_04,
        ResourceIDs.RID_LEVEL_DATA_CAMELOT_HOLEINONE_5_05,

        ResourceIDs.RID_LEVEL_DATA_CAMELOT_VERSUS_6_01,
        ResourceIDs.RID_LEVEL_DATA_CAMELOT_VERSUS_6_02,
        ResourceIDs.RID_LEVEL_DATA_CAMELOT_VERSUS_6_03,
        ResourceIDs.RID_LEVEL_DATA_CAMELOT_VERSUS_6_04,
        ResourceIDs.RID_LEVEL_DATA_CAMELOT_VERSUS_6_05,
        ResourceIDs.RID_LEVEL_DATA_CAMELOT_VERSUS_6_06,

        ResourceIDs.RID_LEVEL_DATA_CAMELOT_PAR_7_01,
        ResourceIDs.RID_LEVEL_DATA_CAMELOT_PAR_7_02,
        ResourceIDs.RID_LEVEL_DATA_CAMELOT_PAR_7_03,
        ResourceIDs.RID_LEVEL_DATA_CAMELOT_PAR_7_04,
        ResourceIDs.RID_LEVEL_DATA_CAMELOT_PAR_7_05,
        ResourceIDs.RID_LEVEL_DATA_CAMELOT_PAR_7_06,
        ResourceIDs.RID_LEVEL_DATA_CAMELOT_PAR_7_07,

////////////////////////////TRANSYLVANIA///////////////////////////////
        ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_TIME1_5_01,
        ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_TIME1_5_02,
        ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_TIME1_5_03,
        ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_TIME1_5_04,
        ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_TIME1_5_05,

        ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_PAR_4_01,
        ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_PAR_4_02,
        ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_PAR_4_03,
        ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_PAR_4_04,

        ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_SKILL_5_01,
        ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_SKILL_5_02,
        ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_SKILL_5_03,
        ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_SKILL_5_04,
        ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_SKILL_5_05,

        ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_VERSUS_6_01,
        ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_VERSUS_6_02,
        ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_VERSUS_6_03,
        ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_VERSUS_6_04,
        ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_VERSUS_6_05,
        ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_VERSUS_6_06,

        ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_TIME2_5_01,
        ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_TIME2_5_02,
        ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_TIME2_5_03,
        ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_TIME2_5_04,
        ResourceIDs.RID_LEVEL_DATA_TRANSYLVANIA_TIME2_5_05,

//////////////////////////////////PIRATES///////////////////////////////////
        ResourceIDs.RID_LEVEL_DATA_PIRATES_HOLEINONE_5_01,
        ResourceIDs.RID_LEVEL_DATA_PIRATES_HOLEINONE_5_02,
        ResourceIDs.RID_LEVEL_DATA_PIRATES_HOLEINONE_5_03,
        ResourceIDs.RID_LEVEL_DATA_PIRATES_HOLEINONE_5_04,
        ResourceIDs.RID_LEVEL_DATA_PIRATES_HOLEINONE_5_05,

        ResourceIDs.RID_LEVEL_DATA_PIRATES_PAR_3_01,
        ResourceIDs.RID_LEVEL_DATA_PIRATES_PAR_3_02,
        ResourceIDs.RID_LEVEL_DATA_PIRATES_PAR_3_03,

        ResourceIDs.RID_LEVEL_DATA_PIRATES_SKILL_5_01,
        ResourceIDs.RID_LEVEL_DATA_PIRATES_SKILL_5_02,
        ResourceIDs.RID_LEVEL_DATA_PIRATES_SKILL_5_03,
        ResourceIDs.RID_LEVEL_DATA_PIRATES_SKILL_5_04,
        ResourceIDs.RID_LEVEL_DATA_PIRATES_SKILL_5_05,

        ResourceIDs.RID_LEVEL_DATA_PIRATES_PAR_7_01,
        ResourceIDs.RID_LEVEL_DATA_PIRATES_PAR_7_02,
        ResourceIDs.RID_LEVEL_DATA_PIRATES_PAR_7_03,
        ResourceIDs.RID_LEVEL_DATA_PIRATES_PAR_7_04,
        ResourceIDs.RID_LEVEL_DATA_PIRATES_PAR_7_05,
        ResourceIDs.RID_LEVEL_DATA_PIRATES_PAR_7_06,
        ResourceIDs.RID_LEVEL_DATA_PIRATES_PAR_7_07,

        ResourceIDs.RID_LEVEL_DATA_PIRATES_TIME_5_01,
        ResourceIDs.RID_LEVEL_DATA_PIRATES_TIME_5_02,
        ResourceIDs.RID_LEVEL_DATA_PIRATES_TIME_5_03,
        ResourceIDs.RID_LEVEL_DATA_PIRATES_TIME_5_04,
        ResourceIDs.RID_LEVEL_DATA_PIRATES_TIME_5_05,
///////////////////////////////// SPACE /////////////////////////////////////////////
        ResourceIDs.RID_LEVEL_DATA_SPACE_SKILL_5_01,
        ResourceIDs.RID_LEVEL_DATA_SPACE_SKILL_5_02,
        ResourceIDs.RID_LEVEL_DATA_SPACE_SKILL_5_03,
        ResourceIDs.RID_LEVEL_DATA_SPACE_SKILL_5_04,
        ResourceIDs.RID_LEVEL_DATA_SPACE_SKILL_5_05,

        ResourceIDs.RID_LEVEL_DATA_SPACE_PAR_4_01,
        ResourceIDs.RID_LEVEL_DATA_SPACE_PAR_4_02,
        ResourceIDs.RID_LEVEL_DATA_SPACE_PAR_4_03,
        ResourceIDs.RID_LEVEL_DATA_SPACE_PAR_4_04,

        ResourceIDs.RID_LEVEL_DATA_SPACE_HOLEINONE_5_01,
        ResourceIDs.RID_LEVEL_DATA_SPACE_HOLEINONE_5_02,
        ResourceIDs.RID_LEVEL_DATA_SPACE_HOLEINONE_5_03,
        ResourceIDs.RID_LEVEL_DATA_SPACE_HOLEINONE_5_04,
        ResourceIDs.RID_LEVEL_DATA_SPACE_HOLEINONE_5_05,

        ResourceIDs.RID_LEVEL_DATA_SPACE_VERSUS_6_01,
        ResourceIDs.RID_LEVEL_DATA_SPACE_VERSUS_6_02,
        ResourceIDs.RID_LEVEL_DATA_SPACE_VERSUS_6_03,
        ResourceIDs.RID_LEVEL_DATA_SPACE_VERSUS_6_04,
        ResourceIDs.RID_LEVEL_DATA_SPACE_VERSUS_6_05,
        ResourceIDs.RID_LEVEL_DATA_SPACE_VERSUS_6_06,

        ResourceIDs.RID_LEVEL_DATA_SPACE_TIME_5_01,
        ResourceIDs.RID_LEVEL_DATA_SPACE_TIME_5_02,
        ResourceIDs.RID_LEVEL_DATA_SPACE_TIME_5_03,
        ResourceIDs.RID_LEVEL_DATA_SPACE_TIME_5_04,
        ResourceIDs.RID_LEVEL_DATA_SPACE_TIME_5_05
    };
    /**
     * String that is used to append values.
     */
    private static CharArrayString mTempString = new CharArrayString(20);
    /**
     * Remaining time attack time in milliseconds; counted down in logicUpdate while
     * smTimeAttackClockRunning is set and never taken below zero.
     */
    private static int smTimeAttackTimer;
    private static boolean smTimeAttackClockRunning;
    /**
     * Challenge type: 1 is versus, 3 uses the time attack clock, 4 uses coins and the hole lid, 2
     * fails on any stroke that does not end in the hole, and 0 shows the par HUD.
     */
    private static int smCurrentChallengeType;
    public static int smCurrentMusic;
    /**
     * Par value for the track; type 3 reads it as seconds (a value of 30 gives 30000 ms), type 4
     * as the stroke limit, and type 0 compares strokes against it.
     */
    private static int smCurrentParScore;
    /**
     * Stroke count shown by the par HUD; copied from smStrokeCount only when the ball stops or the
     * stroke restarts, so the HUD does not change while the ball rolls.
     */
    private static int smParDisplayNumber;
    /**
     * Next physics object index; gates, knights, skulls and the hole lid each take one in the
     * order they are created.
     */
    private static int smPhysicsObjectIndex;
    private static TextAnimationWithLetters smTextEffectLetterDropWithStars;
    private static TextAnimationWithLetters smTextEffectLetterDrop;
    private static String smPowerText;
    /**
     * Strokes taken; 9 ends the attempt in par and versus play, and 1000 is written when a track
     * is failed.
     */
    private static int smStrokeCount;
    /**
     * Impulse length, always between 0 and 1
     */
    private static float smImpulseLength;
    // skill mode members
    private static int smSkillCollectedCoins;

    private static int smSkillCurrentRequiredCoins;

    /**
     * In type 4 the idle state unlocks the hole once the collected coins reach the required
     * number.
     */
    private static boolean smSkillHoleLocked;
    private static ObjectHoleLid smSkillHoleLid;
    /**
     * The single ball, created in initEngine and moved with placeBall.
     */
    private static BallObject smBall;
    public static boolean smShowSwingTutorial;
    public static boolean smShowRotationTutorial;
    private static GolfCourse mCurrentCourse;
    /**
     * The normal popped from the physics parameters. Set inside updatePlay.
     */
    public static float mBallEscalatorNormalX;
    public static float mBallEscalatorNormalY;
    public static float mBallEscalatorNormalZ;
    /**
     * The last impulse length computed by updateImpulseLength().
     */
    private static float smUpdatedImpulseLength;
    /**
     * The normalized direction of the dragged impulse
     */
    private static float smDraggingImpulseX = 0.0f;
    private static float smDraggingImpulseY = 0.0f;
    private static float smDraggingImpulseZ = 0.0f;
    public static int mPressX;
    public static int mPressY;
    public static Object _impulseLock = new Object();
    /**
     * Guards the projected coordinates and the impulse line, which doDraw, handlePointerEvents and
     * updateImpulseLength all write.
     */
    public static Object _coordsLock = new Object();
    /**
     * Milliseconds since the last border sound; updateSounds limits that sound to one per 100 ms.
     */
    private static int smBallBorderSoundTimer;
    private static float[] m_projectedPointerCoordinates = new float[4];
    private static float[] m_projectedBallCoordinates = new float[4];
    /**
     * Total pointer travel while panning or rotating, reset to zero when the pointer is released.
     */
    private static int sm_panAndRotationDeltaScroll;
    /**
     * Particles
     */
    private static ParticleSystem2DStars smStarParticles;
    /**
     * Alpha of the white full-screen flash; startFlash sets it to 1 and updateFlash lowers it
     * every tick.
     */
    private static float smFlashAlpha;

    /**
     * Hits the ball with the current impulse and starts the ball moving state.
     */
    public static void applyImpulse() {
        // In versus mode a computer shot does not add to smStrokeCount and does not store a
        // restart position, so a foul restarts from the last human shot.
        boolean isComputerShot = false;
        if (isVersusChallenge()) {
            // Player type 1 is the computer player throughout this class; type 0 is the human.
            if (mVersusMode.getPlayer(mVersusMode.mPlayerPlaying).mPlayerType == 1) {
                isComputerShot = true;
            } else {
                smStrokeCount++;
            }
        } else {
            smStrokeCount++;
        }
        if (!isComputerShot) {
            // remember where the ball was hit from, used to restart after a foul
            mLastBallPositionX = smBall.getX();
            mLastBallPositionY = smBall.getY();
            mLastBallPositionZ = smBall.getZ();
            smEngine3d.doPlayerHit();
            sm_drawGhostArrow = false;
        }
        // Velocity and spin are cleared first so the impulse starts the ball from rest and earlier
        // motion does not add to it.
        smBall.setVelocity(0.0f, 0.0f, 0.0f);
        smBall.setAngularMomentum(0.0f, 0.0f, 0.0f);
        smBall.giveImpulse(smImpulseX, smImpulseY, smImpulseZ);
        // The impulse is cleared after use, so a second call without a new aim gives a zero
        // impulse.
        smImpulseX = 0.0f;
        smImpulseY = 0.0f;
        smImpulseZ = 0.0f;
        SoundManager.getInstance().playSound(ResourceIDs.RID_SND_BALL_HIT);
        // Switching to ball moving is what makes logicUpdate run physics and later call
        // handleBallStoppedMoving.
        changeGameState(GAME_ENGINE_STATE_PLAY_BALL_MOVING);
    }

    /**
     * Every state change goes through here so that smGameStateTimer restarts at zero and entry
     * actions run; code that tests the timer, such as the computer swing, measures from the moment
     * of entry.
     */
    private static void changeGameState(int newState) {
        // leaving the track preview opens the pending tutorial
        if (smGameEngineState == GAME_ENGINE_STATE_PLAY_TRACK_PREVIEW) {
            if (smShowSwingTutorial) {
                smSwingTutorial.setActive(true);
                smSwingTutorial.open();
            } else if (smShowRotationTutorial) {
                smRotateTutorial.setActive(true);
                smRotateTutorial.open();
            }
        }
        smGameStateTimer = 0;
        smGameEngineState = newState;
        switch (newState) {
            case GAME_ENGINE_STATE_PLAY_TRACK_PREVIEW:
                smEngine3d.startTrackPreview();
                break;
            // The first camera rotation closes the rotation tutorial and clears its flag so it
            // does not open again.
            case GAME_ENGINE_STATE_PLAY_ROTATING_CAMERA:
                if (smShowRotationTutorial && smRotateTutorial.isActive()) {
                    smRotateTutorial.close(-1);
                    smRotateTutorial.setActive(false);
                    smShowRotationTutorial = false;
                }
                break;
            // The first swing closes the swing tutorial.
            case GAME_ENGINE_STATE_PLAY_CHARACTER_SWINGING:
                if (smShowSwingTutorial) {
                    smSwingTutorial.close(-1);
                    smShowSwingTutorial = false;
                }
                break;
            // In type 2 any lost ball fails the track, so the stroke count is set to the failure
            // value 1000 on entry.
            case GAME_ENGINE_STATE_PLAY_BALL_DYING:
                if (smCurrentChallengeType == 2) {
                    smStrokeCount = 1000;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Finishes the current track at once, used by the cheat buttons.
     * @param win true to finish as a win, false to finish as a loss
     */
    private static void cheatSkip(boolean win) {
        // Sets a stroke count matching the chosen outcome for each challenge type before finishing
        // the track.
        switch (smCurrentChallengeType) {
            case 0:
                // A par win keeps the real stroke count within 1 to 9: 0 becomes 1 and 12 becomes
                // 9. A loss takes the 9-stroke limit.
                if (win) {
                    smStrokeCount = Math.max(1, smStrokeCount);
                    smStrokeCount = Math.min(9, smStrokeCount);
                } else {
                    smStrokeCount = 9;
                }
                break;
            // Both versus players are marked done and recordings are not written, so the end
            // screen can run at once.
            case 1:
                smWriteRecordings = false;
                mVersusMode.getPlayer(0).isDone = true;
                mVersusMode.getPlayer(1).isDone = true;
                mVersusMode.mPlayerPlaying = 0;
                smStrokeCount = win ? 1 : 9;
                break;
            case 2:
                smStrokeCount = win ? 1 : 1000;
                break;
            case 3:
                if (win) {
                    smStrokeCount = Math.max(1, smStrokeCount);
                } else {
                    smStrokeCount = 1000;
                }
                break;
            default:
                break;
        }
        // The time attack clock is stopped and fire and laser flags cleared so logicUpdate does
        // not start a second outcome.
        smTimeAttackClockRunning = false;
        isBallOnFirepit = false;
        isBallOnLaser = false;
        // A win plays the hole sound and runs the ball-in-hole camera; a loss shows the failed
        // text and the lose animation for 2.5 seconds.
        if (win) {
            SoundManager.getInstance().playSound(ResourceIDs.RID_SND_BALL_HOLE);
            changeGameState(GAME_ENGINE_STATE_PLAY_BALL_IN_HOLE_CAMERA);
        } else {
            smCameraOnCheerCharacterTime = 0;
            setupFailedText();
            sm_cameraOnCheerCharacterTotalTime = 2500;
            changeGameState(GAME_ENGINE_STATE_PLAY_TRACK_FINISHED);
            smEngine3d.startCharacterLoseAnimation();
            sm_textTime = 0;
        }
    }

    /**
     * Draws the 3D scene first, then overlays in a fixed order: power meter or countdown,
     * tutorials, buttons, text effects, particles, messages, flash, the HUD and the bar last so it
     * sits on top.
     */
    public static final void doDraw(GraphicsGL g3d) {
        int screenWidth = GLRenderer._width;
        int screenHeight = GLRenderer._height;
        smEngine3d.render(g3d.getGL());
        if (getGameState() == GAME_ENGINE_STATE_PLAY_DRAGGING_TO_SWING) {
            // Power as a whole percentage; a meter value of 0.456 draws 45.
            int powerPcg = (int) (smEngine3d.mPowerPcg * 100f);
            float[] ballMatrix = smEngine3d.getCharacterMatrix();

            synchronized (_coordsLock) {
                // Elements 12 to 14 of the 4x4 matrix are its translation in OpenGL's column-major
                // layout; the point is raised 120 * WORLD_SCALE, 24 units, so the meter floats
                // above the character.
                m_projectedBallCoordinates[0] = ballMatrix[12];
                m_projectedBallCoordinates[1] = ballMatrix[13] + 120*WORLD_SCALE;
                m_projectedBallCoordinates[2] = ballMatrix[14];
                m_projectedBallCoordinates[3] = 1f;

                // Projects the raised point to screen pixels in place; elements 0 and 1 become the
                // screen x and y.
                smEngine3d.getTrackSceneManager().projectPoints2D(m_projectedBallCoordinates, 1);
                // The offset lifts the meter so its background ends at the projected point.
                drawPowerMeter(g3d, powerPcg, (int) m_projectedBallCoordinates[0], (int) m_projectedBallCoordinates[1] + sm_powerBgOffset);
            }
        } else if(getGameState() == GAME_ENGINE_STATE_PLAY_TIME_ATTACK_COUNTDOWN) {
            drawTextAnimation(g3d);
        }
        if (smSwingTutorial.isActive()) {
            smSwingTutorial.draw(g3d, true);
        }
        if (smRotateTutorial.isActive()) {
            smRotateTutorial.draw(g3d, true);
        }
        if (sm_skipNPCButton.isActive()) {
            sm_skipNPCButton.draw(g3d, true);
        }

        if (Statics.USE_CHEATS && sm_cheatLoseButton.isActive()) {
            sm_cheatLoseButton.draw(g3d, true);
            sm_cheatWinButton.draw(g3d,true);
        }

        smTextEffectLetterDropWithStars.doDraw(g3d, Toolkit.getScreenWidth() >> 1, (Toolkit.getScreenHeight() >> 1) - 30);
        smTextEffectLetterDrop.doDraw(g3d, Toolkit.getScreenWidth() >> 1, (Toolkit.getScreenHeight() >> 1) - 30);
        drawStarParticles(g3d);
        drawAsyncTexts(g3d);
        drawFlash(g3d);
        // Only types 0, 3 and 1 get a HUD here.
        if (smCurrentChallengeType == 0) {
            drawParModeHud(g3d);
        } else if (smCurrentChallengeType == 3) {
            drawTimeAttackHud(g3d);
        } else if (smCurrentChallengeType == 1) {
            drawVersusModeHud(g3d);
        }        
        // draw cbar always at top
        g3d.setColor(0);
        ResourceManager.getAnimation(87).draw(g3d, Toolkit.getScreenWidth(), 0);
    }

    /**
     * Draws all the asynchronous texts currently active
     */
    private static void drawAsyncTexts(GraphicsGL g3d) {
        // Each text may change the alpha, so it is saved before the loop and restored afterwards.
        float alpha = g3d.getAlpha();
        for (int i = 0; i < MAX_ASYNC_TEXTS_AT_A_TIME; i++) {
            smAsyncTexts[i].drawText(g3d);
        }
        g3d.setAlpha(alpha);
    }

    /**
     * Used to draw digits from power meter
     * @param g3d the graphics object
     * @param digit the digit to draw
     * @param digits the sprite object that has the digits
     * @param x the x where to draw
     * @param y the y where to draw
     * @return the next x where to draw
     */
    private static int drawDigit(GraphicsGL g3d, int digit, SpriteObject digits, int x, int y) {
        // first get the width of the digit
        digits.setAnimationFrame(digit);
        // Half the digit width from its collision box; the digit is drawn centred that far to the
        // right. Integer division drops an odd pixel: width 9 gives 4, so the next x moves by 8.
        int digitWidth = getNumberWidth(digits, digit) / 2;
        digits.draw(g3d, x + digitWidth, y);
        return x + 2 * digitWidth;
    }

    private static void drawFlash(GraphicsGL g3d) {
        // Skipped once the flash has faded to 0.1 or below.
        if (smFlashAlpha > 0.1f) {
            g3d.fillRect(0, 0, GLRenderer._width, GLRenderer._height, 1.0f, 1.0f, 1.0f, smFlashAlpha);
        }
    }

    /**
     * Fills the screen with the theme ground colour, then draws the 3D menu scene if an engine
     * exists, then either the title on the main menu or the overlay on other menu screens.
     */
    public static void drawMenu(GraphicsGL g3d) {
        //clear the background
        g3d.fillRect(0, 0, GLRenderer._width, GLRenderer._height,getGroundColor());
        if (smEngine3d != null) {
            smEngine3d.renderMainMenu(g3d.getGL());
        }
        if (MenusWindowsManager.isMainMenu()) {
            CollisionBox cbox = ResourceManager.getAnimation(91).getCollisionBox(0);
            //check and draw the title
            if (GLRenderer.getScalingType() != 0) {
                float deviceScaleFactor = GLRenderer.getDeviceScaleFactor();
                ResourceManager.getAnimation(76).drawScaled(g3d,
                        cbox.getX()+cbox.getWidth()/2, (int) ((cbox.getY()+cbox.getHeight()/2f)*deviceScaleFactor), deviceScaleFactor, deviceScaleFactor);

            } else {
                ResourceManager.getAnimation(76).draw(g3d, cbox.getX()+cbox.getWidth()/2,
                        cbox.getY()+ cbox.getHeight()/2);
            }
        } else if (MenusWindowsManager.getRootComponent() != null) { //check for the other menus
            drawMenuOverlay(g3d);
        }
    }

    /**
     * Draws the backdrop at 85% alpha stretched over the whole screen, then restores alignment,
     * aspect handling and full alpha so later drawing is unaffected.
     */
    public static void drawMenuOverlay(GraphicsGL g3d) {
        // transparent background for the menu screens
        g3d.setAlpha(0.85f);
        g3d.setIgnoreAspectRatio(true);
        AnimationFrame.setAlignSide(true);
        ResourceManager.getAnimation(63).draw(g3d, 0, 0);
        AnimationFrame.clearAlignment();
        g3d.setIgnoreAspectRatio(false);
        g3d.setAlpha(1.0f);
    }

    /**
     * Used to draw a two digit number
     * @param g3d the graphics object
     * @param n the number to draw
     * @param digits the sprite object that has the digits
     * @param x the x where to draw
     * @param y the y where to draw
     * @return the next x where to draw
     */
    private static int drawNumber(GraphicsGL g3d, int n, SpriteObject digits, int x, int y) {
        // Draws two digit frames: 7 draws 0 then 7, and 42 draws 4 then 2. Each call continues
        // from the x returned by the previous one.
        int auxN = n;
        if (auxN < 10) {
            x = drawDigit(g3d, 0, digits, x, y);
        } else {
            x = drawDigit(g3d, auxN / 10, digits, x, y);
        }
        return drawDigit(g3d, auxN % 10, digits, x, y);
    }

    /**
     * Draws the shot counter and the par number at fixed screen positions.
     */
    private static void drawParModeHud(GraphicsGL g3d) {
        SpriteObject strokeCntBkg = sm_hudShotSprite;
        SpriteObject strokesCnt = ResourceManager.getAnimation(114);
        strokeCntBkg.draw(g3d, 43, 16);
        // Shows the stroke about to be played, capped at frame 9: after 2 strokes it shows 3.
        strokesCnt.setAnimationFrame(Math.min(smParDisplayNumber+1, 9));
        strokesCnt.draw(g3d,strokeCntBkg.getFrameWidth()/2+43+strokesCnt.getWidth()/4, 16);
        //just show par number
        SpriteObject parWord =ResourceManager.getAnimation(110);
        SpriteObject parCnt = ResourceManager.getAnimation(128);
        parWord.draw(g3d,50, 36);
        parCnt.setAnimationFrame(smCurrentParScore);
        parCnt.draw(g3d,parWord.getWidth()/2+50+parCnt.getWidth()/4, 36);
    }

    public static void drawPowerMeter(GraphicsGL g3d, int turnPcg, int x, int y) {
        // draw the power meter background
        int auxY = Math.max(y, (sm_powerMeterHeight >> 1));
        ResourceManager.getAnimation(59).draw(g3d, x, auxY);
        // draw the number
        int currentScale;
        for (int i = 0; i < 4; i++) {
            sm_numberCharacters[i] = -1;
        }
        int j = 0;
        currentScale = 0;
        // frame 10 goes after the digits
        sm_numberCharacters[currentScale++] = 10;
        int digitWidth = 0;
        digitWidth += sm_numbersW[10];
        // The do-while stores at least one digit, so 0 percent draws 0. For 45 the slots become
        // 10, 5, 4 and the width sums all three plus the spacing.
        do {
            sm_numberCharacters[currentScale] = turnPcg % 10;
            digitWidth += sm_numbersW[sm_numberCharacters[currentScale]] + POWER_NUMBERS_SPACING;
            turnPcg /= 10;
            currentScale++;
        } while (turnPcg != 0);
        // The string is centred on sm_powerNumbersX by starting half its total width to the left.
        int startX = sm_powerNumbersX-(digitWidth>>1);
        // Walks the slots from the last filled one down to 0, so 45 is drawn 4, 5, then frame 10;
        // each glyph is centred on its own half width.
        for (int i = 0; i < currentScale; i++) {
            j = currentScale - (i + 1);
            if (sm_numberCharacters[j] > -1) {
                int characterHalfWidth = sm_numbersW[sm_numberCharacters[j]] >> 1;
                ResourceManager.getAnimation(126).setAnimationFrame(sm_numberCharacters[j]);
                ResourceManager.getAnimation(126).draw(g3d, x+startX+characterHalfWidth, sm_powerNumbersY + auxY);
                startX += sm_numbersW[sm_numberCharacters[j]] + POWER_NUMBERS_SPACING;
            }
        }
        sm_powerSprite.draw(g3d,x+sm_powerTitleX, auxY+sm_powerTitleY);
    }

    private static void drawSkillModeHud(GraphicsGL g3d) {
        SpriteObject animBackground = ResourceManager.getAnimation(108);
        SpriteObject animStarBullet = ResourceManager.getAnimation(107);
        animBackground.setAnimationFrame(smCurrentParScore-1);
        animBackground.draw(g3d,20, 20);
        int coinsLeft = smCurrentParScore-smStrokeCount;
        for(int i=0;i<coinsLeft;i++) {
            CollisionBox cbox = animBackground.getCollisionBox(i);
            animStarBullet.draw(g3d,20+cbox.getX()+(cbox.getWidth()>>1),20+cbox.getY()+(cbox.getHeight()>>1));
        }
    }

    private static void drawStarParticles(GraphicsGL g3d) {
        smStarParticles.draw(g3d);
    }

    /**
     * Locked on sm_inGameTexts because logicUpdate rewrites the countdown text in the same buffer.
     */
    private static void drawTextAnimation(GraphicsGL g3d) {
        // Draw the counter in the middle of the screen
        synchronized (sm_inGameTexts) {
            DCMinigolf3D.smFontHud.drawString(g3d, sm_inGameTexts.getString(), Toolkit.getScreenWidth()>>1, Toolkit.getScreenHeight()>>1,1);
        }
    }

    /**
     * Draws seconds, a separator frame 10 and hundredths: 12345 ms gives 12, the separator, then
     * (345 / 10) = 34.
     */
    private static void drawTimeAttackHud(GraphicsGL g3d) {
        ResourceManager.getAnimation(109).draw(g3d,54, 22);
        SpriteObject digits = ResourceManager.getAnimation(129);
        int wholeSeconds = smTimeAttackTimer / 1000;
        int x = drawNumber(g3d, wholeSeconds, digits, 17, 23);
        x = drawDigit(g3d, 10, digits, x, 23);
        // now draw the hundredths of a second
        int hundredths = (smTimeAttackTimer % 1000) / 10;
        drawNumber(g3d, hundredths, digits, x, 23);
    }

    private static void drawVersusModeHud(GraphicsGL g3d) {
        // Before the first turn the playing index is below zero, so player 0 is shown instead.
        int playerPlaying = Math.max(mVersusMode.mPlayerPlaying, 0);
        PlayerState ps = mVersusMode.getPlayer(playerPlaying);
        int playerShot = ps.mNumberOfHits;
        // The counter shows the shot about to be played, except in the debrief where the final
        // count is shown.
        if (smGameEngineState != GAME_ENGINE_STATE_PLAY_DEBRIEF) {
            playerShot++;
        }
        SpriteObject playerSprite;
        if (ps.mPlayerType == 0) {
            playerSprite = sm_hudPlayer1Sprite;
        } else {
            playerSprite = sm_hudPlayer2Sprite;
        }
        playerSprite.draw(g3d,3-playerSprite.getCollisionBox(0).getX(), 16);
        SpriteObject shotWord = sm_hudShotSprite;
        SpriteObject countWord = ResourceManager.getAnimation(114);
        shotWord.draw(g3d,53, 39);
        countWord.setAnimationFrame(Math.min(playerShot,9));
        countWord.draw(g3d,shotWord.getFrameWidth()/2+53+countWord.getWidth()/4,39);

    }

    /**
     * Enable or disable cheat menus.
     * @param enabled
     */
    public static void enableCheat(boolean enabled) {
        sm_cheatLoseButton.setActive(enabled);
        sm_cheatWinButton.setActive(enabled);
    }

    /**
     * Adds the bonus milliseconds to the time attack clock, then shows the bonus text 80 pixels
     * above the screen centre and plays the pickup sound.
     */
    public static void extraTimePickedUp(int timeExtras) {
        smTimeAttackTimer += timeExtras;
        int y = (Toolkit.getScreenHeight() >> 1)-80;
        addAsyncText(Toolkit.getText(120), 0, TEXT_TOKEN_BONUS_TIME, y, DCMinigolf3D.smFontHud);
        SoundManager.getInstance().playSound(ResourceIDs.RID_SND_TIMER_PICKUP);
    }

    public static BallObject getBall() {
        return smBall;
    }

    public static int getCurrentChallengeType() {
        return smCurrentChallengeType;
    }

    public static GolfCourse getCurrentCourse() {
        return mCurrentCourse;
    }

    /**
     * This method will return the total score for current recording.
     * @return
     */
    private static int getCurrentRecordingTotalScore() {
       // Shot count of the recording. Each computer shot reads seven values, one level slot
       // precedes them, and the last shot may lack its three end-position values: with 3 shots, 22
       // values give 24 / 7 = 3, and 19 values give 21 / 7 = 3.
       return (smCurrentRecording.length + 2) / 7;
    }

    public static int getCurrentTheme() {
        return mCurrentTheme;
    }

    public static int getGameState() {
        return smGameEngineState;
    }

    /**
     * Used to draw the ghost arrow, {@link #sm_drawGhostArrow} by default is false.
     * @return
     */
    public static boolean getGhostArrowAvailable() {
        // Type 0 shows the ghost arrow whenever the flag is set, type 1 only on a human turn, type
        // 3 with the flag, and other types never.
        if(smCurrentChallengeType == 0) {
            return sm_drawGhostArrow;
        } else if(smCurrentChallengeType == 1) {
            if(mVersusMode.getPlayer(mVersusMode.mPlayerPlaying).mPlayerType == 0
                    && sm_drawGhostArrow) {
                return true;
            } else {
                return false;
            }
        } else return smCurrentChallengeType == 3 && sm_drawGhostArrow;
    }

    /**
     * Returns the ground colour for the current theme; with no theme loaded (-1) the default
     * branch gives 0.
     */
    public static int getGroundColor() {
        int color;
        switch (mCurrentTheme) {
            case THEME_CAMELOT:
                color = -6760192;
                break;
            case THEME_HORROR:
                color = -11563381;
                break;
            case THEME_PIRATES:
                color = -7864519;
                break;
            case THEME_SPACE:
                color = -16573136;
                break;
            default:
                color = 0;
                break;
        }
        return color;
    }

    /**
     * Returns a new array filled under the lock, so callers get a consistent x, y, z triple even
     * while input updates the line.
     */
    public static float[] getImpulseLine() {
        float d[];
        synchronized (_coordsLock) {
            d = new float[]{m_impulseLineX, m_impulseLineY, m_impulseLineZ};
        }
        return d;
    }

    /**
     * Single reads without the lock; use getImpulseLine when all three values must belong
     * together.
     */
    public static float getImpulseLineX() {
        return m_impulseLineX;
    }
    public static float getImpulseLineY() {
        return m_impulseLineY;
    }
    public static float getImpulseLineZ() {
        return m_impulseLineZ;
    }
    /**
     * The master recording is the recording for the level (see RecordedScores.RECORDED_PLAY)
     * with the lowest score.
     * @param smLoadedLevel the current level that is loaded.
     * @return
     */
    private static float[] getMasterRecordingForLevel(int smLoadedLevel) {
        // Picks the recording for the level with the fewest shots, using the same count as
        // getCurrentRecordingTotalScore; on a tie the first one stays. Returns null when the level
        // has none.
        float[] levelRecording = null;
        int minimumScore = 1000;
        float[][] recordings = RecordedScores.RECORDED_PLAY;
        for (int i = 0; i < recordings.length; i++) {
            if (recordings[i][0] == smLoadedLevel) {
                int totalPars = (recordings[i].length + 2) / 7;
                if (totalPars < minimumScore) {
                    levelRecording = recordings[i];
                    minimumScore = totalPars;
                }
            }
        }
        return levelRecording;
    }

    /**
     * Returns the recording's shot count in versus mode and -1 in every other mode.
     */
    public static int getNPCCurrentScore() {
        if(isVersusChallenge()) {
            return getCurrentRecordingTotalScore();
        } else {
            return -1;
        }
    }

    /**
     * Sets the frame first because the collision box width is read from the current frame.
     */
    private static int getNumberWidth(SpriteObject digits, int digit) {
        digits.setAnimationFrame(digit);
        return digits.getCollisionBox(0).getWidth();
    }

    private static float[] getProjectedBallCoordinates() {
        float[] tmp;
        synchronized (_coordsLock) {
            tmp = new float[16];
            System.arraycopy(m_projectedBallCoordinates, 0, tmp, 0, m_projectedBallCoordinates.length);
        }
        return tmp;
    }

    private static float[] getProjectedPointerCoords() {
        float[] tmp;
        synchronized (_coordsLock) {
            tmp = new float[16];
            System.arraycopy(m_projectedPointerCoordinates, 0, tmp, 0, m_projectedPointerCoordinates.length);
        }
        return tmp;
    }

    /**
     * Returns a random recording for the given level, other than the one with the lowest score.
     * @param smLoadedLevel
     * @return the recording as an array of floats
     */
    private static float[] getRecordingForLevel(int smLoadedLevel) {
        // First finds the recording with the fewest shots and excludes it, then counts the rest
        // and picks one by scaling Utils.randf by that count. With one recording for the level it
        // is the excluded one, and null is returned.
        int excludeIndex = -1;
        int minimumScore = 1000;
        float[][] recordings = RecordedScores.RECORDED_PLAY;
        for (int i = 0; i < recordings.length; i++) {
            if (recordings[i][0] == smLoadedLevel) {
                int totalPars = (recordings[i].length + 2) / 7;
                if (totalPars < minimumScore) {
                    excludeIndex = i;
                    minimumScore = totalPars;
                }
            }
        }
        int count = 0;
        for (int i = 0; i < recordings.length; i++) {
            if (recordings[i][0] == smLoadedLevel && i != excludeIndex) {
                count++;
            }
        }
        int selectIndex = (int) (Utils.randf() * count);
        System.out.println("Select play " + selectIndex+"  " + count);
        int current = 0;
        for (int i = 0; i < recordings.length; i++) {
            if (recordings[i][0] == smLoadedLevel && i != excludeIndex) {
                if (current == selectIndex) {
                    return recordings[i];
                }
                current++;
            }
        }
        return null;
    }
    
    public static int getStrokeCount() {
        return smStrokeCount;
    }
    
    /**
     * Blocks of 25 level indices per theme, matching LEVEL_DATA_RIDS: levels 0 to 24 are Camelot,
     * 25 to 49 horror, 50 to 74 pirates and 75 and up space.
     */
    public static int getThemeForLevel(int level) {
        if(level < 25) {
            return THEME_CAMELOT;
        } else if(level < 50) {
            return THEME_HORROR;
        } else if(level < 75) {
            return THEME_PIRATES;
        } else {
            return THEME_SPACE;
        }
    }

    public static int getThemeMusic() {
        return GAME_MUSIC[mCurrentTheme];
    }

    /**
     * Get the updated impulse length.
     * @return the updated impulse length
     */
    public static float getUpdatedImpulseLength() {
        return smUpdatedImpulseLength;
    }

    /**
     * This should be called when the ball stopped really moving, we can check what happened below
     */
    private static void handleBallStoppedMoving() {
        // Runs once the ball comes to rest: moves it out of any illegal area, then decides between
        // failing, ending or switching a versus turn, or returning to idle, depending on the
        // challenge type and stroke count.
        smParDisplayNumber = smStrokeCount;
        if (!isBallOnFirepit) {
            Vector vec = mCurrentCourse.getObjectList();
            // check if ball is in illegal area
            ObjectGeneric obj;
            // Only the first object reporting the ball in its illegal area corrects it; the object
            // supplies x and z offsets and y is kept.
            for (int i = 0; i < vec.size(); i++) {
                obj = (ObjectGeneric) vec.elementAt(i);
                if (obj.isInIllegalArea(smBall.getX(), smBall.getY(), smBall.getZ())) {
                    float bx = smBall.getX()+obj.getCorrectionX();
                    float bz = smBall.getZ()+obj.getCorrectionZ();
                    // place ball in new position
                    placeBall(bx, smBall.getY(), bz);
                    break;
                }
            }
            // hole in one fails as soon as a stroke did not end in the hole
            if (smCurrentChallengeType == 2 && smStrokeCount > 0) {
                // disable the strokes count, this will make failed animation start
                smStrokeCount = 1000;
                smCameraOnCheerCharacterTime = 0;
                setupFailedText();
                sm_cameraOnCheerCharacterTotalTime = 2500;
                changeGameState(GAME_ENGINE_STATE_PLAY_TRACK_FINISHED);
                smEngine3d.startCharacterLoseAnimation();
                sm_textTime = 0;
                isBallOnFirepit = false;
                isBallOnLaser = false;
            } else {
                if (isVersusChallenge()) {
                    // check if current player is done
                    if (smStrokeCount == 9) {
                        PlayerState playerWhoJustFinishedShot = mVersusMode.getPlayer(mVersusMode.mPlayerPlaying);
                        if (playerWhoJustFinishedShot.mPlayerType == 0) {
                            playerWhoJustFinishedShot.isDone = true;
                        }
                    }

                    // check if all players are done
                    if ((smStrokeCount == 9) && mVersusMode.allPlayersDone()) {
                        setUpVersusModeEndScreen();
                    } else {
                        if (mVersusMode.mPlayerPlaying >= 0) {
                            switchVersusModePlayers();
                        } else {
                            // With no active player yet, both players start from where the ball
                            // settled, and the index moves to the first player.
                            mVersusMode.getPlayer(0).setBallPos(smBall);
                            mVersusMode.getPlayer(1).setBallPos(smBall);
                            mVersusMode.mPlayerPlaying++;
                            // We are done with the first play, setup the text for the next player
                            setupVersusPlayerTurnText();
                            changeGameState(GAME_ENGINE_STATE_PLAY_IDLE);
                        }
                    }
                } else if (smCurrentChallengeType == 4 &&
                        smStrokeCount >= smCurrentParScore) {
                    // disable strokes count
                    smStrokeCount = 1000;
                    smCameraOnCheerCharacterTime = 0;
                    setupFailedText();
                    sm_cameraOnCheerCharacterTotalTime = 2500;
                    changeGameState(GAME_ENGINE_STATE_PLAY_TRACK_FINISHED);
                    smEngine3d.startCharacterLoseAnimation();
                    sm_textTime = 0;
                    isBallOnFirepit = false;
                    isBallOnLaser = false;
                } else if (smCurrentChallengeType == 3) {
                    // start time if not started
                    smTimeAttackClockRunning = true;
                    changeGameState(GAME_ENGINE_STATE_PLAY_IDLE);
                } else if (smStrokeCount == 9) {
                    smCameraOnCheerCharacterTime = 0;
                    setupFailedText();
                    sm_cameraOnCheerCharacterTotalTime = 2500;
                    changeGameState(GAME_ENGINE_STATE_PLAY_TRACK_FINISHED);
                    smEngine3d.startCharacterLoseAnimation();
                    sm_textTime = 0;
                    isBallOnFirepit = false;
                    isBallOnLaser = false;
                } else {
                    changeGameState(GAME_ENGINE_STATE_PLAY_IDLE);
                }
            }
        } else {
            // ball has fallen inside firepit, this is handled inside logicUpdate
            changeGameState(GAME_ENGINE_STATE_PLAY_BALL_DYING);
        }
    }

    /**
     * Runs under _coordsLock. Event 0 starts a press, 2 moves it and 1 ends it, as the cases below
     * use them; 6 applies Toolkit's zoom factor directly. Events for states that take no input are
     * ignored.
     */
    private static void handlePointerEvents(int x, int y, int e) {
        synchronized (_coordsLock) {
            switch (smGameEngineState) {
                case GAME_ENGINE_STATE_INTRO:
                    break;
                case GAME_ENGINE_STATE_PLAY_DEBRIEF:
                    break;
                case GAME_ENGINE_STATE_PLAY_TIME_ATTACK_COUNTDOWN:
                    break;
                case GAME_ENGINE_STATE_PLAY_IDLE:
                    // In versus mode input is ignored while the computer is playing.
                    if (isVersusChallenge() && (mVersusMode.getPlayer(mVersusMode.mPlayerPlaying).mPlayerType == 1)) {
                        break;
                    }
                    // Zoom is clamped between 650 and 1200 world-scaled units, 130 to 240 with
                    // WORLD_SCALE 0.2.
                    if (e == 6) {
                        smEngine3d.smCamDist += Toolkit.getZoomFactor()*60f;
                        smEngine3d.smCamDist = Math.max(smEngine3d.smCamDist, 650*WORLD_SCALE);
                        smEngine3d.smCamDist = Math.min(smEngine3d.smCamDist, 1200*WORLD_SCALE);
                    } else if(e == 0 && iWrapper.getNumberOfPressedFingers() == 2) {
                        // get two fingers
                        int x0 = iWrapper.getPressedFingerX(0);
                        // A two-finger press records the finger spacing so later moves can zoom by
                        // how much the spacing changes.
                        int y0 = iWrapper.getPressedFingerY(0);
                        int x1 = iWrapper.getPressedFingerX(1);
                        int y1 = iWrapper.getPressedFingerY(1);
                        // compute dist between two points
                        int dx = x1-x0;
                        int dy = y1-y0;
                        mDoublePointerPressLength = (float) Math.sqrt(dx*dx+dy*dy);
                        mCamDistOnDoublePointer = smEngine3d.smCamDist;
                        changeGameState(GAME_ENGINE_STATE_PLAY_ZOOMING_CAMERA);
                    } else if (iWrapper.getNumberOfPressedFingers() > 1) {
                        break;
                    }
                    // A single press either starts aiming when it lands near the ball or starts
                    // camera rotation elsewhere.
                    if (e == 0) {
                        mPressX = x;
                        mPressY = y;
                        // Get the click point
                        mClickX = x;
                        mClickY = y;
                        // A press in the 75 by 75 pixel square at the top right belongs to the bar
                        // and starts neither aiming nor rotation.
                        int screenWidth = Toolkit.getScreenWidth();
                        if(x>(screenWidth-75) &&
                                x < (screenWidth) &&
                                y>0 &&
                                y<75) {
                            // touched the bar
                            break;
                        }
                        int screenHeight = Toolkit.getScreenHeight();
                        MousePicker mousePicker = smEngine3d.getMousePicker();
                        // Unprojects the press onto a plane at the ball's height, so the distance
                        // below is measured in world units.
                        mousePicker.unprojectPoint(mPressX, mPressY, screenWidth, screenHeight, smEngine3d.getTrackSceneManager().getCamera(), smBall.getY());
                        
                        
                        float distX = smBall.getX() - mousePicker.getClickPointX();
                        float distY = smBall.getY() - mousePicker.getClickPointY();
                        float distZ = smBall.getZ() - mousePicker.getClickPointZ();
                        // The grab radius grows with camera distance: at distance 200 a press
                        // within 20 world units of the ball starts aiming.
                        float screenDist = smEngine3d.smCamDist*0.1f;
                        if(distX*distX + distY*distY + distZ*distZ < screenDist*screenDist && !smRotateTutorial.isActive()) {
                            //touched near the ball, aiming starts at the center of the ball
                            m_impulseLineX = getBall().getX();
                            m_impulseLineY = getBall().getY();
                            m_impulseLineZ = getBall().getZ();
                            //get also click point for delta computation
                            m_projectedBallCoordinates[0] = getBall().getX();
                            m_projectedBallCoordinates[1] = getBall().getY();
                            m_projectedBallCoordinates[2] = getBall().getZ();
                            m_projectedBallCoordinates[3] = 1f;
                            // The ball centre is projected to the screen and used as the drag
                            // origin, so the drag vector is measured from the ball, not from the
                            // finger.
                            smEngine3d.getSceneManager().projectPoints2D(m_projectedBallCoordinates, 1);
                            mClickX = (int) m_projectedBallCoordinates[0];
                            mClickY = (int) m_projectedBallCoordinates[1];
                            // Init values
                            smImpulseX = 0.0f;
                            // Clears impulse and power left from an earlier aim before dragging
                            // starts.
                            smImpulseY = 0.0f;
                            smImpulseZ = 0.0f;
                            smDraggingImpulseX = 0.0f;
                            smDraggingImpulseY = 0.0f;
                            smDraggingImpulseZ = 0.0f;
                            smImpulseLength = 0.0f;
                            smUpdatedImpulseLength = 0.0f;
                            smEngine3d.mPowerPcg = 0.0f;
                            // Switches to dragging before prepareSwing so the power meter is drawn
                            // from the next frame.
                            changeGameState(GAME_ENGINE_STATE_PLAY_DRAGGING_TO_SWING);
                            SoundManager.getInstance().playSound(ResourceIDs.RID_SND_MOVEMENT);
                            smEngine3d.prepareSwing();
                        } else {
                            // While the swing tutorial is showing, a press away from the ball does
                            // not rotate the camera.
                            if(!smShowSwingTutorial) {
                                changeGameState(GAME_ENGINE_STATE_PLAY_ROTATING_CAMERA);
                            }
                        }
                    }
                    break;
                case GAME_ENGINE_STATE_PLAY_TRACK_PREVIEW:
                    // Releasing in the preview ends it: time attack enters its countdown with an
                    // empty text buffer, other types let the ball settle in the moving state.
                    if (e == 1) {
                        if(smCurrentChallengeType == 3) {
                            smEngine3d.setCharacterInitialPosition();
                            changeGameState(GAME_ENGINE_STATE_PLAY_TIME_ATTACK_COUNTDOWN);
                            sm_inGameTexts.clear();
                            sm_textTime = 0;
                        } else {
                            smTimeAttackClockRunning = true;
                            changeGameState(GAME_ENGINE_STATE_PLAY_BALL_MOVING);
                        }
                    }
                    break;
                case GAME_ENGINE_STATE_PLAY_ZOOMING_CAMERA:
                    // Lifting either finger leaves zoom and returns to idle.
                    if(iWrapper.getNumberOfPressedFingers() != 2) {
                        changeGameState(GAME_ENGINE_STATE_PLAY_IDLE);
                    } else {
                        if(e == 6) {
                            // user is using swipe
                            smEngine3d.smCamDist += Toolkit.getZoomFactor()*60f;
                            smEngine3d.smCamDist = Math.max(smEngine3d.smCamDist, 650*WORLD_SCALE);
                            smEngine3d.smCamDist = Math.min(smEngine3d.smCamDist, 1200*WORLD_SCALE);
                        } else if(e == 2) {
                            int x0 = iWrapper.getPressedFingerX(0);
                            int y0 = iWrapper.getPressedFingerY(0);
                            int x1 = iWrapper.getPressedFingerX(1);
                            int y1 = iWrapper.getPressedFingerY(1);
                            // compute dist between two points
                            int dx = x1-x0;
                            int dy = y1-y0;
                            float d = (float) Math.sqrt(dx*dx+dy*dy);
                            // Fingers moving closer give a positive delta and move the camera
                            // away: spacing falling from 100 to 80 adds 20 to the distance. The
                            // new spacing is stored so each move applies only its own change.
                            float delta = (mDoublePointerPressLength-d);

                            mDoublePointerPressLength = d;
                            smEngine3d.smCamDist += delta*1f;
                            smEngine3d.smCamDist = Math.max(smEngine3d.smCamDist, 650*WORLD_SCALE);
                            smEngine3d.smCamDist = Math.min(smEngine3d.smCamDist, 1200*WORLD_SCALE);
                        }
                    }
                    break;
                case GAME_ENGINE_STATE_PLAY_PANNING_CAMERA:
                    // Releasing ends panning and clears the pan offsets; moving pans by a fifth of
                    // the pointer movement.
                    if (e == 1) {
                        sm_panAndRotationDeltaScroll = 0;
                        smEngine3d.mPanY = 0;
                        smEngine3d.mPanX = 0;
                        changeGameState(GAME_ENGINE_STATE_PLAY_IDLE);
                    } else if (e == 2) {
                        int dx = mPressX - x;
                        mPressX = x;
                        int dy = mPressY - y;
                        mPressY = y;
                        sm_panAndRotationDeltaScroll += Math.abs(dy) + Math.abs(dx);
                        smEngine3d.mPanX += 0.20f*dx;
                        smEngine3d.mPanY += 0.20f*dy;
                    }
                    break;
                case GAME_ENGINE_STATE_PLAY_ROTATING_CAMERA:
                    // A second finger during rotation switches to pinch zoom.
                    if(iWrapper.getNumberOfPressedFingers() == 2) {
                        // get two fingers
                        int x0 = iWrapper.getPressedFingerX(0);
                        int y0 = iWrapper.getPressedFingerY(0);
                        int x1 = iWrapper.getPressedFingerX(1);
                        int y1 = iWrapper.getPressedFingerY(1);
                        // compute dist between two points
                        int dx = x1-x0;
                        int dy = y1-y0;
                        mDoublePointerPressLength = (float) Math.sqrt(dx*dx+dy*dy);
                        mCamDistOnDoublePointer = smEngine3d.smCamDist;
                        changeGameState(GAME_ENGINE_STATE_PLAY_ZOOMING_CAMERA);
                    } else {
                        if (e == 1) {
                            sm_panAndRotationDeltaScroll = 0;
                            changeGameState(GAME_ENGINE_STATE_PLAY_IDLE);
                        } else if (e == 2) {
                            int dx = mPressX - x;
                            mPressX = x;
                            sm_panAndRotationDeltaScroll += Math.abs(dx);
                            // Only horizontal movement rotates: 0.003 per pixel, so a 100-pixel
                            // drag to the right lowers the angle by 0.3.
                            smEngine3d.smCamAngle -= 0.003f*dx;
                        }
                    }
                    break;
                case GAME_ENGINE_STATE_PLAY_DRAGGING_TO_SWING:
                    // a second finger cancels the swing
                    if(iWrapper.getNumberOfPressedFingers() > 1) {
                        // A second finger cancels the aim without hitting the ball.
                        smEngine3d.cancelSwing();
                        changeGameState(GAME_ENGINE_STATE_PLAY_IDLE);                        
                    } else if(e != 0)  {
                        if(e == 1) {
                            // we clicked on ball, we can do the swing
                            float imp = getUpdatedImpulseLength();
                            // Power grows with the square of the impulse length: 200 gives 200 and
                            // 40 gives 8. Values of 10 or less, under a length of about 44.7,
                            // cancel the swing instead of firing.
                            float swingPowerSlow = imp*imp/200f;
                            float totalImpulseX = smDraggingImpulseX*swingPowerSlow;
                            float totalImpulseY = smDraggingImpulseY*swingPowerSlow;
                            float totalImpulseZ = smDraggingImpulseZ*swingPowerSlow;
                            if (swingPowerSlow > 10.0f) {
                                // The stored impulse is direction times power times 0.87 times
                                // 0.2; full power gives 34.8 along the unit direction. It is given
                                // to the ball by applyImpulse.
                                smImpulseX = IMPULSE_MULTIPLIER*totalImpulseX*0.2f;
                                smImpulseY = IMPULSE_MULTIPLIER*totalImpulseY*0.2f;
                                smImpulseZ = IMPULSE_MULTIPLIER*totalImpulseZ*0.2f;
                                smEngine3d.swing();
                                changeGameState(GAME_ENGINE_STATE_PLAY_CHARACTER_SWINGING);
                            } else {
                                smEngine3d.cancelSwing();
                                changeGameState(GAME_ENGINE_STATE_PLAY_IDLE);
                            }
                        } else if(e == 2) {
                            mPressX = x;
                            mPressY = y;
                            int dx = x-mClickX;
                            int dy = y-mClickY;
                            float d = (float) Math.sqrt(dx*dx+dy*dy);
                            // The drag is limited to 85 pixels from the ball's screen point: a
                            // 170-pixel drag is scaled by 85 / 170 and ends halfway along.
                            float id = 1/d;
                            // the drag distance is limited to 85 pixels
                            float cd = Math.min(d, 85f);
                            mFinalX = mClickX+(int)(dx*id*cd);
                            mFinalY = mClickY+(int)(dy*id*cd);
                            // recompute projection to get impulse line
                            int screenWidth = Toolkit.getScreenWidth();
                            int screenHeight = Toolkit.getScreenHeight();
                            MousePicker mousePicker = smEngine3d.getMousePicker();
                            // The limited end point is unprojected at the ball's height to get the
                            // far end of the aiming line in world space.
                            mousePicker.unprojectPoint(mFinalX, mFinalY, screenWidth, screenHeight, smEngine3d.getTrackSceneManager().getCamera(), getBall().getY());
                            m_impulseLineX = mousePicker.getClickPointX();
                            m_impulseLineY = mousePicker.getClickPointY();
                            m_impulseLineZ = mousePicker.getClickPointZ();
                            mPressX = x;
                            mPressY = y;
                            // updateImpulseLength projects the click point and ball back to the
                            // screen and stores a length from 0 to 200.
                            updateImpulseLength();
                            float impulseLength = getUpdatedImpulseLength();
                            // The swing power given to the character is that length divided by
                            // 200, so always between 0 and 1.
                            smImpulseLength = impulseLength / 200f;
                            float rubberBandSlow = impulseLength*impulseLength/200f;

                            smEngine3d.setSwingPower(smImpulseLength);

                            // direction from the pointer point to the ball
                            float tmpVecX = getBall().getX()-mousePicker.getClickPointX();
                            float tmpVecY = getBall().getY()-mousePicker.getClickPointY();
                            float tmpVecZ = getBall().getZ()-mousePicker.getClickPointZ();
                            // The direction runs from the pointer to the ball and is made unit
                            // length, so dragging behind the ball aims it forward.
                            float invMag = 1/(float)Math.sqrt(tmpVecX*tmpVecX+tmpVecY*tmpVecY+tmpVecZ*tmpVecZ);
                            tmpVecX *= invMag;
                            tmpVecY *= invMag;
                            tmpVecZ *= invMag;
                            smDraggingImpulseX = tmpVecX;
                            smDraggingImpulseY = tmpVecY;
                            smDraggingImpulseZ = tmpVecZ;
                        }
                    }
                    break;
                case GAME_ENGINE_STATE_PLAY_CHARACTER_SWINGING:
                    break;
                case GAME_ENGINE_STATE_PLAY_TRACK_FINISHED:
                    // Releasing while the finish animation plays asks logicUpdate to skip to the
                    // debrief.
                    if (e == 1) {
                        sm_skipWinAnimation = true;
                    }
                    break;
                case GAME_ENGINE_STATE_PLAY_BALL_MOVING:
                    break;
                case GAME_ENGINE_STATE_PLAY_BALL_IN_HOLE_CAMERA:
                    break;
                case GAME_ENGINE_STATE_PLAY_VERSUS_MODE_SWITCH_PLAYER:
                    break;
                case GAME_ENGINE_STATE_PLAY_VERSUS_MODE_COMPUTER_SWINGING:
                    break;
                case GAME_ENGINE_STATE_PLAY_BALL_DYING:
                default:
                    break;

            }
        }
    }

    /**
     * Recreates all three text slots and resets the ring index and the pan and rotation travel.
     */
    private static void initAsyncTextsArrays() {
        sm_panAndRotationDeltaScroll = 0;
        sm_nextAsyncTextIndex = 0;
        smAsyncTexts = new AsynchronousText[MAX_ASYNC_TEXTS_AT_A_TIME];
        for (int i = 0; i < MAX_ASYNC_TEXTS_AT_A_TIME; i++) {
            smAsyncTexts[i] = new AsynchronousText();
        }
    }

    /**
     * Loads sprites only if missing, measures the power meter layout, builds the skip and cheat
     * buttons, tutorials, text effects and particles, then sets scale constants, music, physics
     * and the ball. Must run before loadLevel and logicUpdate, which use all of these.
     */
    public static void initEngine() {
        if(sm_hudPlayer1Sprite == null) {
            sm_hudPlayer1Sprite = ResourceManager.getAnimation(111);
        }
        if(sm_hudPlayer2Sprite == null) {
            sm_hudPlayer2Sprite = ResourceManager.getAnimation(112);
        }
        if(sm_hudShotSprite == null) {
            sm_hudShotSprite = ResourceManager.getAnimation(113);
        }
        if(sm_powerSprite == null) {
            sm_powerSprite = ResourceManager.getAnimation(127);
        }
        //init power things
        CollisionBox powerBkg = ResourceManager.getAnimation(59).getCollisionBox(0);
        int powerOrignYOffset = ResourceManager.getAnimation(59).getPivotY();
        // Negative distance from the meter pivot to the bottom of its collision box; doDraw adds
        // it to the projected y so the meter's bottom edge sits on that point.
        sm_powerBgOffset = -(powerBkg.getHeight()-powerOrignYOffset);
        sm_powerMeterHeight = ResourceManager.getAnimation(59).getHeight();

        // Collision box 1 of the layout animation places the power title and box 0 the percentage
        // digits; each centre is stored.
        CollisionBox powerTitleRect = ResourceManager.getAnimation(125).getCollisionBox(1);
        sm_powerTitleX = powerTitleRect.getX()+(powerTitleRect.getWidth()>>1);
        sm_powerTitleY = powerTitleRect.getY()+(powerTitleRect.getHeight()>>1);
        
        CollisionBox powerNumbersRect = ResourceManager.getAnimation(125).getCollisionBox(0);
        sm_powerNumbersX = powerNumbersRect.getX()+(powerNumbersRect.getWidth()>>1);
        sm_powerNumbersY = powerNumbersRect.getY()+(powerNumbersRect.getHeight()>>1);
        
        // sizes of the power meter number frames
        sm_numbersW = new int[11];
        // Caches the collision box of all 11 number frames so drawPowerMeter does not change the
        // shared animation's frame to measure.
        sm_numbersH = new int[11];
        sm_numbersX = new int[11];
        sm_numbersY = new int[11];
        for (int i = 0; i < 11; i++) {
            ResourceManager.getAnimation(126).setAnimationFrame(i);
            sm_numbersW[i] = ResourceManager.getAnimation(126).getCollisionBox(0).getWidth();
            sm_numbersH[i] = ResourceManager.getAnimation(126).getCollisionBox(0).getHeight();
            sm_numbersX[i] = ResourceManager.getAnimation(126).getCollisionBox(0).getX();
            sm_numbersY[i] = ResourceManager.getAnimation(126).getCollisionBox(0).getY();
        }
        sm_skipWinAnimation = false;
        // skip turn button
        SpriteObject backKey = ResourceManager.getAnimation(92);
        // The skip button is at least 120 pixels wide and otherwise fits its text plus 20 pixels;
        // it is centred 10 pixels above the bottom edge.
        int width = Math.max(120, DCMinigolf3D.smChallengeFontHeavy.stringWidth(Toolkit.getText(130))+20);
        int height = 42;
        sm_skipNPCButton = new MenusButton();
        sm_skipNPCButton.setGraphics(backKey);
        sm_skipNPCButton.setFont(DCMinigolf3D.smChallengeFontHeavy);
        sm_skipNPCButton.setText(Toolkit.getText(130));
        sm_skipNPCButton.setEvent(SKIP_NPC_TURN_EVENT);
        sm_skipNPCButton.setWidth(width);
        sm_skipNPCButton.setHeight(height);
        sm_skipNPCButton.setTextAlignment(33);
        sm_skipNPCButton.setTextYBorder(17);
        sm_skipNPCButton.setX((Toolkit.getScreenWidth() >> 1)-(width >> 1));
        sm_skipNPCButton.setY(Toolkit.getScreenHeight()-height-10);
        sm_skipNPCButton.setActive(false);
        // cheat buttons
        if (Statics.USE_CHEATS) {
            // Cheat buttons exist only when Statics.USE_CHEATS is set; every other use checks the
            // same flag first.
            sm_cheatWinButton = new MenusButton();
            sm_cheatWinButton.setFont(DCMinigolf3D.smChallengeFontHeavy);
            sm_cheatWinButton.setGraphics(backKey);
            sm_cheatWinButton.setText("Win");
            sm_cheatWinButton.setEvent(CHEAT_WIN_EVENT);
            sm_cheatWinButton.setWidth(70);
            sm_cheatWinButton.setHeight(height);
            sm_cheatWinButton.setTextAlignment(33);
            sm_cheatWinButton.setTextYBorder(8);
            sm_cheatWinButton.setX(30);
            sm_cheatWinButton.setY(Toolkit.getScreenHeight()-height-10-40);
            sm_cheatWinButton.setActive(false);
            sm_cheatLoseButton = new MenusButton();
            sm_cheatLoseButton.setFont(DCMinigolf3D.smChallengeFontHeavy);
            sm_cheatLoseButton.setGraphics(backKey);
            sm_cheatLoseButton.setText("Lose");
            sm_cheatLoseButton.setEvent(CHEAT_LOSE_EVENT);
            sm_cheatLoseButton.setWidth(70);
            sm_cheatLoseButton.setHeight(height);
            sm_cheatLoseButton.setTextAlignment(33);
            sm_cheatLoseButton.setTextYBorder(8);
            sm_cheatLoseButton.setX(Toolkit.getScreenWidth()-30-70);
            sm_cheatLoseButton.setY(Toolkit.getScreenHeight()-height-10-40);
            sm_cheatLoseButton.setActive(false);
        }
        // Tutorial boxes, text effects and particles are created before the first doDraw or
        // logicUpdate, both of which call them without null checks.
        createTutorialTextboxes();
        smTextEffectLetterDropWithStars = new TextAnimationLettersDropForward(30, DCMinigolf3D.smFontHud);
        smTextEffectLetterDrop = new TextAnimationLettersDrop(30, DCMinigolf3D.smFontHud);
        smStarParticles = new ParticleSystem2DStars();

        initAsyncTextsArrays();
        // logic variables
        WORLD_SCALE = 0.2f;
        // BALL_DIAMETER depends on WORLD_SCALE, so WORLD_SCALE is assigned first.
        BALL_DIAMETER = 8.0f*WORLD_SCALE;
        IMPULSE_MULTIPLIER = 0.87f;
        // Indexed by theme ids 0 to 3, in the order of the THEME constants.
        GAME_MUSIC = new int[] {
            ResourceIDs.RID_SND_MUSIC_INGAME_CAMELOT,
            ResourceIDs.RID_SND_MUSIC_INGAME_TRANSYLVANIA,
            ResourceIDs.RID_SND_MUSIC_INGAME_PIRATE,
            ResourceIDs.RID_SND_MUSIC_INGAME_SPACE
        };
        // initialize physics
        float gravityY = -34.0f;
        float ballLinearDamping = 0.0002f;
        float ballAngularDamping = 0.009f;
        float ballMass = 0.4f;

        System.out.printf("Parameters - gravityY = %f, ballDiameter = %f, ballMass = %f, " +
                "ballLinearDamping = %f, ballAngularDamping = %f", gravityY, BALL_DIAMETER, ballMass, ballLinearDamping, ballAngularDamping);
        // A failure inside initPhysics is printed and setup goes on with the material and ball
        // creation.
        try {
            PhysicsAPI.initPhysics(gravityY, BALL_DIAMETER, ballMass, ballLinearDamping, ballAngularDamping);
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Each material id gets two physics values; grass and hole share the same pair.
        PhysicsAPI.setMaterialProperties(GRASS_MATERIAL, 0.7f, 0.00008f);
        PhysicsAPI.setMaterialProperties(BORDER_MATERIAL, 0.1f, 1.0f);
        PhysicsAPI.setMaterialProperties(BALL_MATERIAL, 0.7f, 0.75f);
        PhysicsAPI.setMaterialProperties(SAND_MATERIAL, 2.f, 0.015f);
        PhysicsAPI.setMaterialProperties(ESCALATOR_MATERIAL, 0.7f, 0.015f);
        PhysicsAPI.setMaterialProperties(HOLE_MATERIAL, 0.7f, 0.00008f);
        // The ball, the parameter stack and the versus state are built after physics is set up.
        smBall = new BallObject(0);
        smPhysicsParameterStack = new PhysicsParameterStack();
        mVersusMode = new VersusMode(2);
    }

    /**
     * Sets the state directly, without changeGameState, so no entry actions run.
     */
    public static final void initIntroMode() {
        smGameEngineState = GAME_ENGINE_STATE_INTRO;
    }

    public static boolean isVersusChallenge() {
        return (smCurrentChallengeType == 1);
    }

    /**
     * Loading is split into steps so a caller can spread it over frames; step 0 must come first
     * and steps 1 and 2 need their predecessors because they use the Engine3D and the course.
     */
    public final static void loadLevel(int levelId, int step) {
        switch (step) {
            case 0: {
                smLoadedLevel = levelId;
                precacheTexts();
                smCurrentMusic = selectMusic();
                break;
            }
            case 1:
                // The Engine3D is created once and kept across levels; later loads only reset its
                // camera projection.
                if (smEngine3d == null) {
                    smEngine3d = new Engine3D();
                    CharacterSelectionScreen.initializeCharacter();
                    smEngine3d.setupCharacter(0);
                }
                smEngine3d.setDefaultCameraProjection();
                break;
            case 2: {
                smEngine3d.setupCharacter(DCMinigolf3D.getCharacterIndex());
                mCurrentCourse = new GolfCourse();
                // The course is rebuilt for each level from the resource at
                // LEVEL_DATA_RIDS[levelId] before the engine loads its own level data.
                readLevelInfoData(Toolkit.getResourceBytes(LEVEL_DATA_RIDS[levelId]), mCurrentCourse);
                smEngine3d.loadLevel(levelId);
                break;
            }
            case 4: {
                int oldTheme = mCurrentTheme;
                // make the theme for the map we selected
                mCurrentTheme = getThemeForLevel(smLoadedLevel);
                // Theme textures are swapped only when the theme changes, and the props and track
                // objects are then pointed at the new textures.
                if (mCurrentTheme != oldTheme) {
                    ResourceManager.loadThemeTextures(mCurrentTheme, smEngine3d);
                    // update also the props and track objects to the new textures
                    smEngine3d.updateBackgroundPropTextures();
                    smEngine3d.updateTrackObjectTextures();
                }
                break;
            }
            case 5: {
                // reset game timer
                smGameStateTimer = 0;
                // The state is set directly, then resetGame(true) moves it on to the track
                // preview.
                smGameEngineState = GAME_ENGINE_STATE_PLAY_IDLE;
                BluetoothConnection.reset();
                resetGame(true);
                break;
            }
            default:
                break;
        }
    }

    public static void loadMainMenu() {
        smEngine3d.loadMainMenuProps(mCurrentTheme);
    }

    /**
     * One game tick of timerStep milliseconds: handles buttons and tutorials, then updates
     * effects, timers, objects and the current state, checks time-outs and out-of-bounds, advances
     * the 3D engine and plays sounds. Returns GAME_EVENT_DEBRIEF on the tick the debrief starts.
     */
    public static final int logicUpdate(int timerStep) {
        int frames = 1;
        // the skip button is shown only while the computer plays in versus mode
        if (smCurrentChallengeType == 1) {
            // The skip button is active only on a computer turn in versus mode outside the finish
            // and debrief states.
            if ((mVersusMode.mPlayerPlaying > -1) && (getGameState() != GAME_ENGINE_STATE_PLAY_TRACK_FINISHED) && (getGameState() != GAME_ENGINE_STATE_PLAY_DEBRIEF)) {
                if (mVersusMode.getPlayer(mVersusMode.mPlayerPlaying).mPlayerType == 1) {
                    sm_skipNPCButton.setActive(true);
                } else {
                    sm_skipNPCButton.setActive(false);
                }
            } else sm_skipNPCButton.setActive(false);
        } else {
            sm_skipNPCButton.setActive(false);
        }
        if (sm_skipNPCButton.isActive()) {
            if (sm_skipNPCButton.update(timerStep) == SKIP_NPC_TURN_EVENT) {
                // skip the rest of the computer's turn
                skipNPCTurn();
                sm_skipNPCButton.setActive(false);
                // After a skip, frames is 0, so the update loop below does not run on this tick.
                frames = 0;
            }
        }

        // Cheat buttons are only updated while the lose button is active; the lose button is
        // checked first.
        if(Statics.USE_CHEATS && sm_cheatLoseButton.isActive()) {
            if(sm_cheatLoseButton.update(timerStep) == CHEAT_LOSE_EVENT) {
                cheatSkip(false);
            } else if(sm_cheatWinButton.update(timerStep) == CHEAT_WIN_EVENT) {
                cheatSkip(true);
            }
        }
        if(smSwingTutorial.isActive()) {
            smSwingTutorial.update(timerStep);
        }
        if(smRotateTutorial.isActive()) {
            smRotateTutorial.update(timerStep);
        }
        boolean exit = false;
        // frames is 1 or 0, so this loop runs at most once; exit breaks out of it when the debrief
        // starts.
        for (int i = 0; i < frames; i++) {
            smTextEffectLetterDrop.logicUpdate(timerStep);
            smTextEffectLetterDropWithStars.logicUpdate(timerStep);
            updateStarParticles(timerStep);
            updateFlash(timerStep);
            mGameTime += timerStep;
            smGameStateTimer += timerStep;
            // update forces from existing objects, the fan for instance
            smBall.clearExternalForce();
            // External forces are cleared before the objects update, so each tick's force is
            // rebuilt from objects such as fans.
            mCurrentCourse.updateObjects(timerStep);

            // The time attack clock counts down only while running and stops at zero.
            if (smCurrentChallengeType == 3 &&
                    smTimeAttackClockRunning) {
                smTimeAttackTimer = Math.max(0, smTimeAttackTimer -timerStep);
                smTimeDebugTimer +=timerStep;
            }

            switch (smGameEngineState) {
                case GAME_ENGINE_STATE_INTRO:
                    // Physics keeps running in the intro, but the parameter stack is reset and the
                    // hole flag cleared so nothing counts as sunk.
                    updatePlay(timerStep);
                    smPhysicsParameterStack.reset();
                    isBallInHole = false;
                    break;
                // Type 4 unlocks the hole here once the collected coins reach the required count.
                case GAME_ENGINE_STATE_PLAY_IDLE: {
                    // unlock the hole once enough coins were collected
                    if(smSkillCollectedCoins >= smSkillCurrentRequiredCoins) {
                        if(smSkillHoleLocked && smCurrentChallengeType == 4) {
                            smSkillHoleLocked = false;
                        }
                    }
                    // On the computer's turn the wait timer counts down; once it reaches zero the
                    // swing is prepared with zero power and the computer swinging state starts.
                    if (smCurrentChallengeType == 1 &&
                            mVersusMode.getPlayer(mVersusMode.mPlayerPlaying).mPlayerType == 1) {
                        boolean wait = false;
                        smPlayerWaitTimer -= timerStep;
                        if (smPlayerWaitTimer > 0) {
                            wait = true;
                        }
                        if (!wait) {
                            // Also prepare the swing
                            smEngine3d.prepareSwing();
                            smImpulseLength = 0f;
                            changeGameState(GAME_ENGINE_STATE_PLAY_VERSUS_MODE_COMPUTER_SWINGING);
                        }
                    }
                    break;
                }
                // The track finished state updates the ball, counts the cheer time and leaves
                // early if the player tapped.
                case GAME_ENGINE_STATE_PLAY_TRACK_FINISHED: {
                    updateTrackFinished(timerStep);
                    smCameraOnCheerCharacterTime += timerStep;
                    if (sm_skipWinAnimation) {
                        sm_skipWinAnimation = false;
                        changeGameState(GAME_ENGINE_STATE_PLAY_DEBRIEF);
                        exit = true;
                    }
                    // Once the cheer time passes, versus play may continue with the other player;
                    // otherwise the debrief starts. A versus player who used all 9 strokes has one
                    // more hit added before the debrief.
                    if (smCameraOnCheerCharacterTime > sm_cameraOnCheerCharacterTotalTime) {
                        if (isVersusChallenge()) {
                            if (!mVersusMode.allPlayersDone()) {
                                // first check if we are out of strokes.
                                if (smStrokeCount == 9) {
                                    // this is the same player
                                    mVersusMode.mPlayers[mVersusMode.mPlayerPlaying].mNumberOfHits++;
                                    changeGameState(GAME_ENGINE_STATE_PLAY_DEBRIEF);
                                    exit = true;
                                } else {
                                    switchVersusModePlayers();
                                    smEngine3d.mForceCharacterMovement = true;
                                }
                            } else {
                                mVersusMode.mPlayers[mVersusMode.mPlayerPlaying].mNumberOfHits++;
                                changeGameState(GAME_ENGINE_STATE_PLAY_DEBRIEF);
                                exit = true;
                            }
                        } else {
                            changeGameState(GAME_ENGINE_STATE_PLAY_DEBRIEF);
                            exit = true;
                        }
                    }
                    break;
                }
                // Runs physics; a sunk ball (not on a firepit) ends the hole, or in versus mode
                // ends this player's part, and a ball at rest goes to handleBallStoppedMoving.
                case GAME_ENGINE_STATE_PLAY_BALL_MOVING: {
                    updatePlay(timerStep);
                    if (isBallInHole && !isBallOnFirepit) {
                        if (isVersusChallenge() ) {
                            // The player who sank the ball is done; if the other is still playing,
                            // play switches instead of showing the hole camera.
                            mVersusMode.getPlayer(mVersusMode.mPlayerPlaying).isDone = true;
                            if (mVersusMode.allPlayersDone()) {
                                // all players are done
                                SoundManager.getInstance().playSound(ResourceIDs.RID_SND_BALL_HOLE);
                                changeGameState(GAME_ENGINE_STATE_PLAY_BALL_IN_HOLE_CAMERA);
                                smTimeAttackClockRunning = false;
                            } else {
                                // this isn't finished, there are players left
                                switchVersusModePlayers();
                                smEngine3d.mForceCharacterMovement = true;
                            }
                            SoundManager.getInstance().playSound(ResourceIDs.RID_SND_BALL_HOLE);
                        } else {
                            SoundManager.getInstance().playSound(ResourceIDs.RID_SND_BALL_HOLE);
                            changeGameState(GAME_ENGINE_STATE_PLAY_BALL_IN_HOLE_CAMERA);
                            smTimeAttackClockRunning = false;
                        }
                    } else if (smBall.getState() == 0) {
                        handleBallStoppedMoving();
                    }
                    break;
                }
                case GAME_ENGINE_STATE_PLAY_BALL_IN_HOLE_CAMERA:
                    // increase camera time
                    smBallInHoleCameraTime += timerStep;
                    // After one second on the hole camera, par play shows the par result text,
                    // other single-player types the congratulations text, and versus the end
                    // screen.
                    if(smBallInHoleCameraTime > BALL_IN_HOLE_CAMERA_TOTAL_TIME-1) {
                        smCameraOnCheerCharacterTime = 0;
                        smBallInHoleCameraTime = 0;
                        sm_cameraOnCheerCharacterTotalTime = 3500;
                        if(smCurrentChallengeType != 1) {
                            if (smCurrentChallengeType == 0) {
                                setupParScoreText();
                            } else {
                                setupCongratulationsText();
                            }
                            changeGameState(GAME_ENGINE_STATE_PLAY_TRACK_FINISHED);
                            smEngine3d.startCharacterCheerAnimation();
                        } else if(smCurrentChallengeType == 1) {
                            setUpVersusModeEndScreen();
                        } else {
                            changeGameState(GAME_ENGINE_STATE_PLAY_TRACK_FINISHED);
                            smEngine3d.startCharacterCheerAnimation();
                        }
                    }
                    break;
                // Waits for the engine's camera cut before showing the turn text and returning to
                // idle.
                case GAME_ENGINE_STATE_PLAY_VERSUS_MODE_SWITCH_PLAYER:
                    if (smEngine3d.getCameraCut()) {
                        // Setup the turn text
                        setupVersusPlayerTurnText();
                        changeGameState(GAME_ENGINE_STATE_PLAY_IDLE);
                    }
                    break;
                case GAME_ENGINE_STATE_PLAY_VERSUS_MODE_COMPUTER_SWINGING:
                    // Until 500 ms pass the meter fills linearly; then the stored computer impulse
                    // becomes the pending impulse and the swing starts.
                    if (smGameStateTimer >= COMPUTER_PLAYER_SWING_DURATION) {
                        smImpulseX = smComputerImpulseX;
                        smImpulseY = smComputerImpulseY;
                        smImpulseZ = smComputerImpulseZ;
                        smEngine3d.swing();
                        changeGameState(GAME_ENGINE_STATE_PLAY_CHARACTER_SWINGING);
                    } else {
                        smImpulseLength = 1f * smGameStateTimer / COMPUTER_PLAYER_SWING_DURATION;
                        smEngine3d.setSwingPower(smImpulseLength);
                    }
                    break;
                case GAME_ENGINE_STATE_PLAY_BALL_DYING:
                    // After 1.5 seconds of dying, decides between failing the track and restarting
                    // the stroke; before that, time attack pauses its clock.
                    if (smGameStateTimer >= BALL_DYING_DURATION) {
                        // A versus human who lost the ball on the 9th stroke is marked done.
                        if (smCurrentChallengeType == 1 &&
                                smStrokeCount == 9) {
                            // this is the same player
                            PlayerState ps = mVersusMode.getPlayer(mVersusMode.mPlayerPlaying);
                            if (ps.mPlayerType == 0) {
                                ps.isDone = true;
                            }
                        }
                        // Fails in type 2 always, in par play on the 9th stroke, in versus on the
                        // 9th stroke with both done, and in type 4 when strokes equal the par
                        // value.
                        if (smCurrentChallengeType == 2 ||
                                (smCurrentChallengeType == 0 && smStrokeCount == 9) ||
                                (smCurrentChallengeType == 1 && smStrokeCount == 9
                                        && mVersusMode.allPlayersDone()) ||
                                (smCurrentChallengeType == 4
                                        && smCurrentParScore == smStrokeCount)
                                ) {
                            disableAllAsyncTexts();
                            // disable the strokes count, this will make failed animation start
                            if (smCurrentChallengeType == 4) {
                                smStrokeCount = 1000;
                            }
                            // Versus goes to its end screen instead of the failed text.
                            if (smCurrentChallengeType != 1) {
                                setupFailedText();
                                smCameraOnCheerCharacterTime = 0;
                                sm_cameraOnCheerCharacterTotalTime = 2500;
                                changeGameState(GAME_ENGINE_STATE_PLAY_TRACK_FINISHED);
                                smEngine3d.startCharacterLoseAnimation();
                                sm_textTime = 0;
                            } else {
                                setUpVersusModeEndScreen();
                            }
                            isBallOnFirepit = false;
                            isBallOnLaser = false;
                        } else {
                            // restart the current stroke
                            if (smCurrentChallengeType == 1) {
                                disableAllAsyncTexts();
                            }
                            // The player type is read before restartAfterDeath, which in versus
                            // mode switches players, so the ghost arrow goes to the player who
                            // lost the ball.
                            int recentPlayerType = mVersusMode.getPlayer(mVersusMode.mPlayerPlaying).mPlayerType;
                            restartAfterDeath();
                            // only show the ghost arrow for a human player
                            if (smCurrentChallengeType == 1) {
                                if (recentPlayerType == 0) {
                                    sm_drawGhostArrow = true;
                                }
                            } else if(smCurrentChallengeType == 0 || smCurrentChallengeType == 3) {
                                sm_drawGhostArrow = true;
                            }
                            sm_textTime = 0;
                            // disable ball on firepit, or it will temper with the engine state
                            isBallOnFirepit = false;
                            isBallOnLaser = false;
                            // start the time attack clock again
                            if (smCurrentChallengeType == 3) {
                                smTimeAttackClockRunning = true;
                            }
                        }
                    } else {
                        // stop the time attack time, we will resume after respawning
                        if (smCurrentChallengeType == 3) {
                            smTimeAttackClockRunning = false;
                        }
                    }
                    break;
                case GAME_ENGINE_STATE_PLAY_TIME_ATTACK_COUNTDOWN:
                    sm_textTime += timerStep;
                    // Each whole second picks the next countdown text; at 3000 ms the ball is
                    // released, so the index stays within 0 to 2.
                    if (sm_textTime > TEXT_TIME_ATTACK_COUNTDOWN_TIME-1) {
                        changeGameState(GAME_ENGINE_STATE_PLAY_BALL_MOVING);
                        sm_textTime = 0;
                    } else {
                        // Locked because drawTextAnimation reads the same buffer.
                        synchronized (sm_inGameTexts) {
                            sm_inGameTexts.clear();
                            sm_inGameTexts.append(Toolkit.getText(COUNTDOWN_TIDS[sm_textTime / 1000]));
                        }
                    }
                    break;
                default:
                    break;
            }
            // In time attack a timer at zero fails the track, but only in states where the player
            // is aiming or looking around.
            if (smCurrentChallengeType == 3 &&
                    (smGameEngineState == GAME_ENGINE_STATE_PLAY_IDLE ||
                            smGameEngineState == GAME_ENGINE_STATE_PLAY_ROTATING_CAMERA ||
                            smGameEngineState == GAME_ENGINE_STATE_PLAY_ZOOMING_CAMERA ||
                            smGameEngineState == GAME_ENGINE_STATE_PLAY_PANNING_CAMERA ||
                            smGameEngineState == GAME_ENGINE_STATE_PLAY_DRAGGING_TO_SWING)) {
                if (smTimeAttackTimer <= 0) {
                    // disable the strokes count, this will make failed animation start
                    smStrokeCount = 1000;
                    smCameraOnCheerCharacterTime = 0;
                    setupFailedText();
                    sm_cameraOnCheerCharacterTotalTime = 2500;
                    changeGameState(GAME_ENGINE_STATE_PLAY_TRACK_FINISHED);
                    smEngine3d.startCharacterLoseAnimation();
                    sm_textTime = 0;
                    isBallOnFirepit = false;
                    isBallOnLaser = false;
                }
            }
            // Async texts advance after the state handling, so texts queued this tick start
            // counting at once.
            updateAsyncTexts(timerStep);
            // check for out of bounds
            if (smGameEngineState != GAME_ENGINE_STATE_PLAY_BALL_DYING && smGameEngineState !=
                    GAME_ENGINE_STATE_PLAY_TRACK_FINISHED &&
                    smGameEngineState != GAME_ENGINE_STATE_PLAY_DEBRIEF) {
                // Outside dying, finished and debrief, a ball below y = -4 or on a laser starts
                // dying; out of bounds also raises a dust cloud 5 units above the ball.
                boolean ballOutOfBounds = false;
                if (getBall().getY() < -4f) {
                    ballOutOfBounds = true;
                }
                if (ballOutOfBounds || isBallOnLaser) {
                    changeGameState(GAME_ENGINE_STATE_PLAY_BALL_DYING);
                    if (ballOutOfBounds) {
                        smEngine3d.startDustCloudParticles(getBall().getX(), getBall().getY()+5f, getBall().getZ());
                        setupOutOfBoundsText();
                    } else {
                        setupLaserFoulText();
                    }
                }
            }
            // When the engine's update returns 0 the ball is released and the character placed at
            // its start; time attack enters its countdown instead.
            if (smEngine3d.logicUpdate(timerStep) == 0) {
                changeGameState(GAME_ENGINE_STATE_PLAY_BALL_MOVING);
                smEngine3d.setCharacterInitialPosition();
                if (smCurrentChallengeType == 3) {
                    smEngine3d.setCharacterInitialPosition();
                    changeGameState(GAME_ENGINE_STATE_PLAY_TIME_ATTACK_COUNTDOWN);
                    sm_inGameTexts.clear();
                    sm_textTime = 0;
                }else if (smCurrentChallengeType == 4) {
                    changeGameState(GAME_ENGINE_STATE_PLAY_BALL_MOVING);
                    smEngine3d.setCharacterInitialPosition();
                    sm_inGameTexts.clear();
                    sm_textTime = 0;
                }else {

                    changeGameState(GAME_ENGINE_STATE_PLAY_BALL_MOVING);
                    smEngine3d.setCharacterInitialPosition();
                }
            }
            updateSounds(timerStep);
            if (exit) {
                break;
            }
        }
        // exit is set only when the debrief starts, so this is the one tick that returns the
        // debrief event.
        return exit? GAME_EVENT_DEBRIEF : GAME_EVENT_NONE;
    }

    /**
     * Builds both tutorial boxes with fixed x positions and y offsets from the screen bottom;
     * updateTexts calls it again after a language change.
     */
    private static void createTutorialTextboxes() {
        smSwingTutorial = new TutorialTextBox(0, Toolkit.getText(39));
        smSwingTutorial.setX(310);
        smSwingTutorial.setY(Toolkit.getScreenHeight()-smSwingTutorial.getHeight()-100);
        smRotateTutorial = new TutorialTextBox(1, Toolkit.getText(40));
        smRotateTutorial.setX(180);
        smRotateTutorial.setY(Toolkit.getScreenHeight() - smRotateTutorial.getHeight() - 30);
    }

    /**
     * Resets the theme so the next load reloads textures, cleans up the engine only when graphics
     * are not loaded, and drops it so loadLevel step 1 creates a new one.
     */
    public static void deInitEngine() {
        mCurrentTheme = -1;
        if (!GLRenderer.isGraphicsLoaded()) {
            smEngine3d.cleanup();
        }
        smEngine3d = null;
        System.gc();
    }

    private static void disableAllAsyncTexts() {
        for (int i = 0; i < MAX_ASYNC_TEXTS_AT_A_TIME; i++) {
            smAsyncTexts[i].disableText();
        }
    }

    /**
     * Clears the message ring and both letter effects, leaving the screen free of texts.
     */
    private static void disableAllTexts() {
        disableAllAsyncTexts();
        smTextEffectLetterDropWithStars.setEnabled(false);
        smTextEffectLetterDrop.setEnabled(false);
    }

    /**
     * The last course waypoint is the hole position; the flag pole is placed on it.
     */
    private static void makeFlagPoleObject() {
        GolfCourse crs = getCurrentCourse();
        CameraWaypoint wp = (CameraWaypoint) (crs.mWaypoints.elementAt(crs.mTotalWayPoints - 1));
        float x = wp.mX;
        float y = wp.mY;
        float z = wp.mZ;
        crs.addObject(new ObjectFlagPole(x, y, z));
    }

    /**
     * The lid also sits on the last waypoint and takes the next physics object index.
     */
    private static void makeHoleLidObject() {
        GolfCourse crs = getCurrentCourse();
        CameraWaypoint wp = (CameraWaypoint) (crs.mWaypoints.elementAt(crs.mTotalWayPoints - 1));
        float x = wp.mX;
        float y = wp.mY;
        float z = wp.mZ;
        smSkillHoleLid = new ObjectHoleLid(smPhysicsObjectIndex, x, y, z);
        crs.addObject(smSkillHoleLid);
        smPhysicsObjectIndex++;
    }

    /**
     * Used to place the ball at a specified position
     * @param x
     * @param y
     * @param z
     */
    private static void placeBall(float x, float y, float z) {
        // Sets the position, runs one physics step so the body settles at the new spot, copies its
        // state to the ball, then clears velocity and spin again so the ball starts at rest.
        smBall.setPosition(x, y, z);
        smBall.setVelocity(0.0f, 0.0f, 0.0f);
        smBall.setAngularMomentum(0.f, 0.0f, 0.0f);
        PhysicsAPI.updateStep(0.009f);
        smBall.updateObject(1);
        smBall.setVelocity(0.f, 0.f, 0.f);
        smBall.setAngularMomentum(0.f, 0.f, 0.f);
        // State 0 is the value logicUpdate reads as a stopped ball.
        smBall.setState(0);
    }

    // ----------------------------------------------------------

    public static final boolean pointerEventOccurred(int x, int y, int eventState) {
        // Routes a pointer event to the skip and cheat buttons, reserves releases on the top-right
        // bar, and passes the rest to handlePointerEvents. Returns true only for a reserved bar
        // release.
        int screenWidth = Toolkit.getScreenWidth();
        // check if any of the events was performed onto a button
        if(sm_skipNPCButton.isActive()) {
            sm_skipNPCButton.pointerEvent(x, y, eventState);
        }

        // Cheat buttons ignore input during the intro, aiming, zooming, panning, the hole camera,
        // the finish and the debrief.
        boolean active = ((smGameEngineState != GAME_ENGINE_STATE_INTRO) &&
                        (smGameEngineState != GAME_ENGINE_STATE_PLAY_ZOOMING_CAMERA) &&
                        (smGameEngineState != GAME_ENGINE_STATE_PLAY_DRAGGING_TO_SWING) &&
                        (smGameEngineState != GAME_ENGINE_STATE_PLAY_TRACK_FINISHED) &&
                        (smGameEngineState != GAME_ENGINE_STATE_PLAY_BALL_IN_HOLE_CAMERA) &&
                        (smGameEngineState != GAME_ENGINE_STATE_PLAY_DEBRIEF) &&
                        (smGameEngineState != GAME_ENGINE_STATE_PLAY_PANNING_CAMERA));
        if(Statics.USE_CHEATS && sm_cheatLoseButton.isActive() && active) {
            sm_cheatLoseButton.pointerEvent(x, y, eventState);
            sm_cheatWinButton.pointerEvent(x, y, eventState);
        }
        // a release on the cbar area is left to the caller
        if(eventState == 1 &&
                getGameState() != GAME_ENGINE_STATE_PLAY_PANNING_CAMERA &&
                getGameState() != GAME_ENGINE_STATE_PLAY_ROTATING_CAMERA &&
                getGameState() != GAME_ENGINE_STATE_PLAY_ZOOMING_CAMERA &&
                getGameState() != GAME_ENGINE_STATE_PLAY_DRAGGING_TO_SWING &&
                x > (screenWidth-75) &&
                x < (screenWidth) &&
                y > 0 &&
                y < 75) {
            // A release in the 75-pixel square at the top right outside a gesture is left to the
            // caller and not handled here.
            return true;
        }
        handlePointerEvents(x, y, eventState);
        return false;
    }

    private final static void precacheTexts() {
    }

    /**
     * Parses level bytes into the course. A count of static records comes first; each record is
     * five ints (type, x, y, z scaled by WORLD_SCALE, param) plus extra fields for some types. A
     * count of moving records follows, each four ints plus its own fields.
     */
    private static void readLevelInfoData(byte data[], GolfCourse course) {
        // Every animated body is activated and parked at y = -500 so bodies not claimed by this
        // level stay out of play.
        for (int i = 0; i < MAX_NUMBER_OF_ANIMATED_BODIES; i++) {
            PhysicsAPI.setAnimatedBodyActive(i, true);
            PhysicsAPI.setAnimatedBodyPosition(i, 0f, -500f, 0f);
        }
        smPhysicsObjectIndex = 0;
        // number of static things
        int offset = 0;
        // Each read advances offset by 4 bytes, so every case must add exactly the size of its
        // extra fields.
        int count = Utils.readInt(data, offset);
        offset += 4;
        int type;
        int param;
        float cx, cy, cz;
        for (int i = 0; i < count; i++) {
            type = Utils.readInt(data, offset);
            offset+=4;
            cx = WORLD_SCALE*Utils.readInt(data, offset);
            offset+=4;
            cy = WORLD_SCALE*Utils.readInt(data, offset);
            offset+=4;
            cz = WORLD_SCALE*Utils.readInt(data, offset);
            offset+=4;
            param = Utils.readInt(data, offset);
            offset+=4;
            // Type 0 is the ball start; types 1 and 2 add waypoints with a camera angle; other
            // types add objects, some reading one or two extra values.
            switch (type) {
                case 0: {
                    // not an object, but the ball starting point
                    course.mBallStartX = cx;
                    course.mBallStartY = cy;
                    course.mBallStartZ = cz;
                    break;
                }
                case 1: {
                    float camFacingAngle = Utils.readFloat(data, offset);
                    offset+=4;
                    course.addWaypoint(cx, cy, cz, 1, camFacingAngle);
                    break;
                }
                case 2: {
                    float camFacingAngle = Utils.readFloat(data, offset);
                    offset+=4;
                    course.addWaypoint(cx, cy, cz, 2, camFacingAngle);
                    break;
                }
                case 3: {
                    float deltaY = Utils.readFloat(data, offset);
                    float value = Utils.readFloat(data, offset+4);
                    // The vertical offset is stored unscaled and multiplied by WORLD_SCALE here;
                    // both floats are read before offset moves past them.
                    course.addObject(new ObjectMagnet(cx, cy+deltaY* WORLD_SCALE, cz, param, value, smEngine3d));
                    offset+=8;
                    break;
                }
                case 4: {
                    float deltaY = Utils.readFloat(data, offset);
                    float value = Utils.readFloat(data, offset+4);
                    course.addObject(new ObjectFan(cx, cy+deltaY* WORLD_SCALE, cz, param, value, smEngine3d));
                    offset+=8;
                    break;
                }
                case 5: {
                    // Gates, knights and skulls take the next physics object index in file order.
                    ObjectGate gate = new ObjectGate(smPhysicsObjectIndex, cx, cy, cz, param);
                    smPhysicsObjectIndex++;
                    course.addObject(gate);
                    break;
                }
                case 7: {
                    int wallMask = Utils.readInt(data, offset);
                    offset+=4;
                    course.addObject(new ObjectBorder(wallMask, cx, cy, cz, param));
                    break;
                }
                case 8: {
                    int extraTime = Utils.readInt(data, offset);
                    course.addObject(new ObjectExtraTime(cx, cy, cz, extraTime));
                    offset+=4;
                    break;
                }
                case 9: {
                    float deltaY = Utils.readFloat(data, offset);
                    // The coin's height is raised by the stored offset scaled by WORLD_SCALE.
                    cy = cy+deltaY* WORLD_SCALE;
                    course.addObject(new ObjectCoin(cx, cy, cz));
                    offset+=4;
                    break;
                }
                case 10: {
                    ObjectKnight knight = new ObjectKnight((smPhysicsObjectIndex), cx, cy, cz, param);
                    smPhysicsObjectIndex++;
                    course.addObject(knight);
                    break;
                }
                case 11: {
                    // Both ints are read relative to the same offset before it moves past 8 bytes.
                    int shapeValue = Utils.readInt(data, offset);
                    int firepitIndex = Utils.readInt(data, offset+4);
                    course.addObject(new ObjectFiretrap(cx, cy, cz, shapeValue, firepitIndex, param));
                    offset+=8;
                    break;
                }
                case 12: {
                    ObjectSkull skull = new ObjectSkull((smPhysicsObjectIndex), cx, cy, cz, param);
                    smPhysicsObjectIndex++;
                    course.addObject(skull);
                    break;
                }
                case 13:
                    course.addObject(new ObjectLaserGate(cx, cy, cz, param,smEngine3d));
                    break;
                default:
                    break;
            }
        }
        // Moving records do not carry the param int in their fixed part; each case reads its own
        // parameters.
        int movingObjectsCount = Utils.readInt(data, offset);
        offset+=4;
        for (int i = 0; i < movingObjectsCount; i++) {
            type = Utils.readInt(data, offset);
            offset+=4;
            cx = WORLD_SCALE*Utils.readInt(data, offset);
            offset+=4;
            cy = WORLD_SCALE*Utils.readInt(data, offset);
            offset+=4;
            cz = WORLD_SCALE*Utils.readInt(data, offset);
            offset+=4;
            switch (type) {
                case 100:
                    param = Utils.readInt(data, offset);
                    offset+=4;
                    course.addObject(new ObjectBridge(cx, cy, cz, param));
                    break;
                case 101: {
                    param = Utils.readInt(data, offset);
                    offset+=4;
                    course.addObject(new ObjectLoop(cx, cy, cz, param));
                    break;
                }
                case 102: {
                    param = Utils.readInt(data, offset);
                    offset+=4;
                    // The escalator reads four ints: two parameters and two normal values passed
                    // on as stored.
                    int param2 = Utils.readInt(data, offset);
                    offset+=4;
                    int nrm1 = Utils.readInt(data, offset);
                    offset+=4;
                    int nrm2 = Utils.readInt(data, offset);
                    offset+=4;
                    ObjectEscalator esc = new ObjectEscalator(cx, cy, cz, param, param2, nrm1, nrm2);
                    course.addObject(esc);
                    break;
                }
                default:
                    break;
            }
        }
        // The lid reference is cleared, so only type 4 levels have one; resetGame calls
        // placeOnHole on it for type 4.
        smSkillHoleLid = null;
        if(smCurrentChallengeType == 4) {
            makeHoleLidObject();
        } else {
            makeFlagPoleObject();
        }
    }

    /**
     * Resets the game state; a new game also places the ball at the start and resets the track.
     */
    public static void resetGame(boolean newGame) {
        // Clears ball flags and effects for any reset; a new game also puts the ball at the start,
        // restarts the engine and enters the track preview, then sets up mode-specific state.
        sm_skipWinAnimation = false;
        isBallInHole = false;
        isBallOnSand = false;
        isBallOnEscalator = false;
        isBallOnFirepit = false;
        isBallOnLaser = false;
        isBallOnBorder = false;
        // The colliding flag is set to true, not false, on reset.
        isBallColliding = true;
        if(newGame) {
            sm_drawGhostArrow = false;
        }
        smPhysicsParameterStack.reset();
        smEngine3d.setupCharacter(DCMinigolf3D.getCharacterIndex());
        smEngine3d.startCharacterIdleAnimation();
        sm_skipNPCButton.setActive(false);
        stopStarParticles();
        stopFlash();
        if (newGame) {
            // The ball starts half a diameter above the start point, 0.8 units with the default
            // scale.
            placeBall(mCurrentCourse.mBallStartX, mCurrentCourse.mBallStartY+0.5f*BALL_DIAMETER, mCurrentCourse.mBallStartZ);
            smEngine3d.restart(true);
            // make versus play counter go to start value
            smVersusPlayCounter = 1;
            // Entering the track preview starts the engine's preview; releasing the pointer there
            // begins play.
            changeGameState(GAME_ENGINE_STATE_PLAY_TRACK_PREVIEW);
            // init time clock, Started is set to false
            if(smCurrentChallengeType == 3) {
                // Time attack starts stopped with the par value in seconds: par 30 gives 30000 ms
                // and a tick counter of 30.
                smTimeAttackClockRunning = false;
                smTimeAttackTimer = smCurrentParScore*1000;
                smTimeTickSoundSeconds = smTimeAttackTimer/1000;
                smTimeDebugTimer = 1000;
            } else if(smCurrentChallengeType == 4) {
                // Type 4 starts with no coins and the lid placed on the hole.
                smSkillCollectedCoins = 0;
                smSkillHoleLocked = true;
                smSkillHoleLid.placeOnHole();
            }
            mCurrentCourse.resetObjects();
            if(isVersusChallenge()) {                
                // reset also the players
                mVersusMode.setPlayer(0, 0, 0);
                // Player 0 is set up as type 0, the human, and player 1 as type 1, the computer.
                mVersusMode.getPlayer(0).reset();
                mVersusMode.setPlayer(1, 0, 1);
                mVersusMode.getPlayer(1).reset();
                mVersusMode.startGame();
                smVersusModeSwitchCameraAfterHoleIsMade = false;
                if(Statics.IPHONE_LITE_VERSION) {
                    // The computer's recording comes from the free-version table, the best one for
                    // bonus challenges, or a random other one.
                    smCurrentRecording = RecordedScores.RECORDED_PLAY_FREE;
                } else if(MapScreen.getSelectedChallenge().getIsBonus()) {
                    // bonus levels play against the best recording
                    smCurrentRecording = getMasterRecordingForLevel(smLoadedLevel);
                } else {
                    smCurrentRecording = getRecordingForLevel(smLoadedLevel);
                }
            }
            smSwingTutorial.setActive(false);
            smRotateTutorial.setActive(false);
            // disable all texts and restart the poping text
            disableAllTexts();
            // The preview label is shown only on the first track of a challenge.
            if(MapScreen.getCurrentChallengeLevelIndex() == 0) {
                setupTrackPreviewText(smCurrentChallengeType);
            }
        }
    }

    /**
     * Used to restart the current hole after the ball was lost.
     */
    public final static void restartAfterDeath() {
        // Restarts the current stroke from where it was played: returns to idle, resets flags
        // without a new game, puts the ball at the last shot position and, in versus mode, passes
        // the turn.
        smParDisplayNumber = smStrokeCount;
        changeGameState(GAME_ENGINE_STATE_PLAY_IDLE);
        BluetoothConnection.reset();
        resetGame(false);
        // placeBall must run after resetGame(false), which does not move the ball.
        placeBall(mLastBallPositionX, mLastBallPositionY, mLastBallPositionZ);
        if (isVersusChallenge()) {
            switchVersusModePlayers();
        }
        smEngine3d.restart(false);
    }

    private static int selectMusic() {
        // Utils.rand may be negative, so its absolute value is taken before the modulo.
        int length = GAME_MUSIC.length;
        return GAME_MUSIC[Math.abs(Utils.rand())%length];
    }

    public static void setBallOnFirepit(boolean bof) {
        // The firepit text shows only when the flag changes from false to true, not on every call
        // while the ball stays there.
        boolean old = isBallOnFirepit;
        isBallOnFirepit = bof;
        if (!old && isBallOnFirepit) {
            setupBallOnFireText();
        }
    }

    public static void setBallOnLaser(boolean obj) {
        isBallOnLaser = obj;
    }

    public static void setCharacterIndex(int index) {
        smEngine3d.setCharacterIndex(index);
    }

    public static void setCurrentChallengeType(int type) {
        smCurrentChallengeType = type;
    }

    public static void setCurrentParScore(int score) {
        smCurrentParScore = score;
    }

    public static void setRequiredCoinNumber(int number) {
        smSkillCurrentRequiredCoins = number;
    }

    public static void setStrokeCount(int cnt) {
        // Also updates the HUD copy so the new value shows at once.
        smStrokeCount = cnt;
        smParDisplayNumber = smStrokeCount;
    }

    public static void setUpMainMenuLevel() {
    }
    
    /**
     * Places both characters and enters the finish state. On the last track the totals decide the
     * outcome; otherwise a 500 ms pause with neutral animations leads to the next track.
     */
    private static void setUpVersusModeEndScreen() {
        // Set the final character positions
        smEngine3d.setVersusCharacterEndPosition();
        smCameraOnCheerCharacterTime = 0;
        smBallInHoleCameraTime = 0;
        changeGameState(GAME_ENGINE_STATE_PLAY_TRACK_FINISHED);
        int playMap[] = MapScreen.getSelectedChallenge().getTrackIndices();
        // The last track is the one whose index reaches the challenge length minus one.
        if (MapScreen.getCurrentChallengeLevelIndex() >= playMap.length-1) {
            // last track of the challenge, compare the total scores
            int strokesChallengeScores[] = DCMinigolf3D.getCurrentChallengeScores();
            int strokesChallengeNPCScores[] = DCMinigolf3D.getCurrentNPCScores();
            // add to the current score
            int actualPlayerScore = smStrokeCount;

            // The current track adds the live stroke count for the human and the recording's count
            // for the computer.
            int npcScore = getCurrentRecordingTotalScore();

            // Earlier tracks come from the stored challenge scores, every entry but the last,
            // whose share was added above.
            for(int i=0;i<strokesChallengeScores.length-1;i++) {
                actualPlayerScore+=strokesChallengeScores[i];
                npcScore+=strokesChallengeNPCScores[i];
            }
            disableAllTexts();
            sm_cameraOnCheerCharacterTotalTime = 3500;
            // Equal totals play a neutral result, a lower human total the win, and a higher one
            // the loss; the number pairs are passed to the engine's animation call.
            if(actualPlayerScore==npcScore) {
                smEngine3d.startVersusCharactersAnimations(0, 0);
                startTextEffect(Toolkit.getText(131), smTextEffectLetterDrop);
                SoundManager.getInstance().playSound(ResourceIDs.RID_SND_WINNING);
            } else if(actualPlayerScore<npcScore) {
                smEngine3d.startVersusCharactersAnimations(5, 6);
                startTextEffect(Toolkit.getText(132), smTextEffectLetterDropWithStars);
                SoundManager.getInstance().playSound(ResourceIDs.RID_SND_WINNING);
            } else {
                smEngine3d.startVersusCharactersAnimations(6, 5);
                startTextEffect(Toolkit.getText(133), smTextEffectLetterDrop);
                SoundManager.getInstance().playSound(ResourceIDs.RID_SND_LOSING);
            }
        } else {
            // Between tracks the finish state lasts only 500 ms.
            sm_cameraOnCheerCharacterTotalTime = 500;
            smEngine3d.startVersusCharactersAnimations(0, 0);
        }
        isBallOnFirepit = false;
        isBallOnLaser = false;
    }

    /**
     * Clears other texts first so the firepit message has the screen to itself, 80 pixels above
     * the centre.
     */
    private static void setupBallOnFireText() {
        disableAllTexts();
        int y = (Toolkit.getScreenHeight() >> 1)-80;
        addAsyncText(Toolkit.getText(103), TEXT_FOUL_START_TIME, TEXT_FOUL_END_TIME, y, DCMinigolf3D.smFontHud);
        SoundManager.getInstance().playSound(ResourceIDs.RID_SND_BALL_DESTROYED);
    }

    private static void setupCongratulationsText() {
        disableAllTexts();
        // Type 2 uses its own text; types 3 and others use the same default.
        int smTextResourceId = 115;
        if (smCurrentChallengeType == 3) {
            smTextResourceId = 115;
        } else if (smCurrentChallengeType == 2) {
            smTextResourceId = 117;
        }
        startTextEffect(Toolkit.getText(smTextResourceId), smTextEffectLetterDropWithStars);
        SoundManager.getInstance().playSound(ResourceIDs.RID_SND_WINNING);
    }

    private static void setupFailedText() {
        disableAllTexts();
        // Types 3 and 2 use their own failure texts; all others use the default.
        int smTextResourceId = 105;
        int y = (Toolkit.getScreenHeight() >> 1)-80;
        if (smCurrentChallengeType == 3) {
            smTextResourceId = 114;
        } else if (smCurrentChallengeType == 2) {
            smTextResourceId = 106;
        }
        addAsyncText(Toolkit.getText(smTextResourceId), TEXT_FAILED_START_TIME, TEXT_FAILED_END_TIME, y, DCMinigolf3D.smFontHud);
        SoundManager.getInstance().playSound(ResourceIDs.RID_SND_LOSING);
    }

    private static void setupLaserFoulText() {
        disableAllTexts();
        int y = (Toolkit.getScreenHeight() >> 1)-80;
        addAsyncText(Toolkit.getText(104), TEXT_FOUL_START_TIME, TEXT_FOUL_END_TIME, y, DCMinigolf3D.smFontHud);
        // play the sound for this one
        SoundManager.getInstance().playSound(ResourceIDs.RID_SND_BALL_DESTROYED);
    }

    private static void setupOutOfBoundsText() {
        disableAllTexts();
        int y = (Toolkit.getScreenHeight() >> 1)-80;
        addAsyncText(Toolkit.getText(107), TEXT_FOUL_START_TIME, TEXT_FOUL_END_TIME, y,DCMinigolf3D.smFontHud);
        SoundManager.getInstance().playSound(ResourceIDs.RID_SND_BALL_OUTSIDE);
    }

    private static void setupParScoreText() {
        disableAllTexts();
        // strokes above (positive) or below (negative) the par
        int parDifference = smStrokeCount - smCurrentParScore;
        // parDifference is strokes minus par: 2 strokes on par 3 gives -1. One stroke takes
        // precedence over every par case.
        sm_inGameTexts.clear();
        // Differences from -3 to 2 have their own texts; other values fill the number into a
        // template, so -4 passes 4 to the under-par text.
        String st = smStrokeCount==1 ? Toolkit.getText(117) :
                parDifference == 0 ? Toolkit.getText(125) :
                        parDifference == 1 ? Toolkit.getText(126) :
                                parDifference == 2 ? Toolkit.getText(129) :
                                        parDifference == -1 ? Toolkit.getText(124) :
                                                parDifference == -2 ? Toolkit.getText(127) :
                                                        parDifference == -3 ? Toolkit.getText(128) :
                parDifference < 0 ? Toolkit.replaceParameters(Toolkit.getText(87), new String[]{(-parDifference)+""}) :
                                Toolkit.replaceParameters(Toolkit.getText(86) , new String[]{(parDifference)+""});
        // One stroke or any score under par uses the letter drop with stars.
        startTextEffect(st,smStrokeCount==1 || parDifference<0 ? smTextEffectLetterDropWithStars : smTextEffectLetterDrop);
        sm_cameraOnCheerCharacterTotalTime = 3500;
        SoundManager.getInstance().playSound(ResourceIDs.RID_SND_WINNING);
    }

    private static void setupTrackPreviewText(int mode) {
        disableAllTexts();
        sm_inGameTexts.clear();
        // Indexed by challenge type 0 to 4; types 3 and 4 share a text.
        String st = Toolkit.getText((new int[]{118,
                119,
                117,
                116,
                116})[mode]);
        addAsyncText(st, TRACK_PREVIEW_TEXT_START_TIME, TRACK_PREVIEW_TEXT_END_TIME, (Toolkit.getScreenHeight() >> 1)-80, DCMinigolf3D.smFontHud);
    }

    private static void setupVersusPlayerTurnText() {
        disableAllTexts();
        // Before the first turn, and for a human's turn after strokes have been played, one text
        // is shown; the computer and a human at zero strokes get their own.
        String st = mVersusMode.mPlayerPlaying < 0 ? Toolkit.getText(121):
                (mVersusMode.getPlayer(mVersusMode.mPlayerPlaying).mPlayerType
                    == 1 ? Toolkit.getText(123) :
                    smStrokeCount == 0 ? Toolkit.getText(122) : Toolkit.getText(121));
        disableAllAsyncTexts();
        addAsyncText(st,VERSUS_PLAYER_TURN_TEXT_START_TIME, VERSUS_PLAYER_TURN_TEXT_END_TIME, (Toolkit.getScreenHeight() >> 1)-20, DCMinigolf3D.smFontHud);
    }

    /**
     * Skips the computer's turn. While recording data remains, play passes to the next player;
     * otherwise the computer takes its recorded total and is done, ending the game if the human is
     * also done.
     */
    private static void skipNPCTurn() {
        isBallOnFirepit = false;
        isBallOnLaser = false;
        isBallOnSand = false;
        isBallOnEscalator = false;
        isBallOnBorder = false;
        isBallColliding = true;
        // With recording data left, the normal switch reads the computer's end position and the
        // next player's data.
        if(smVersusPlayCounter < smCurrentRecording.length) {
            switchVersusModePlayers();
            smEngine3d.mForceCharacterMovement = true;
        } else {
            if(mVersusMode.getPlayer(0).isDone) {
                // all players are done
                smVersusPlayCounter = smCurrentRecording.length;
                // The recording is marked as fully read, and the computer's hits become the
                // recording total so the end screen compares complete scores.
                mVersusMode.mPlayers[1].mNumberOfHits = getCurrentRecordingTotalScore();
                mVersusMode.mPlayers[1].isDone = true;
                setUpVersusModeEndScreen();
            } else {
                smVersusPlayCounter = smCurrentRecording.length;
                switchVersusModePlayers();
                mVersusMode.mPlayers[1].mNumberOfHits = getCurrentRecordingTotalScore();
                mVersusMode.mPlayers[1].isDone = true;
                smEngine3d.mForceCharacterMovement = true;
            }
        }
    }

    public static void startFlash() {
        smFlashAlpha = 1.0f;
    }

    /**
     * Particle methods
     * @param x
     * @param y
     */
    public static void startStarParticles(int x, int y) {
        smStarParticles.setOrigin(x, y, 0f);
        smStarParticles.reset();
        smStarParticles.restartCounters();
        smStarParticles.setEnabled(true);
    }

    private static void startTextEffect(String text, TextAnimationWithLetters textEffect) {
        textEffect.setText(text);
        textEffect.reset();
        textEffect.setEnabled(true);
    }

    private static void stopFlash() {
        smFlashAlpha = 0f;
    }

    private static void stopStarParticles() {
        smStarParticles.reset();
        smStarParticles.restartCounters();
        smStarParticles.setEnabled(false);
    }

    /**
     * Switches the player inside versus mode and places the ball at the next player's position.
     */
    private static void switchVersusModePlayers() {
        // Stores where the current player's ball lies, moves to the next player, puts the ball
        // there and loads the next computer shot if needed, then chooses the camera-switch state.
        PlayerState ps = mVersusMode.getPlayer(mVersusMode.mPlayerPlaying);
        if (ps.mPlayerType == 1) {
            // The computer's resting position is read from the recording, three values, or taken
            // from the ball when the data has run out.
            if (smVersusPlayCounter < smCurrentRecording.length) {
                // the computer's ball position comes from the recording
                ps.setBallPos(smCurrentRecording[smVersusPlayCounter++],
                        smCurrentRecording[smVersusPlayCounter++],
                        smCurrentRecording[smVersusPlayCounter++]);
            } else {
                ps.setBallPos(smBall);
            }
        } else {
            ps.setBallPos(smBall);
        }
        // advance also the player
        if (!mVersusMode.nextTurn()) {
            System.out.println("Warning: All players finished");
        }
        // The player is read again after nextTurn, which may change the active index.
        ps = mVersusMode.getPlayer(mVersusMode.mPlayerPlaying);
        placeBall(ps.mBallX, ps.mBallY, ps.mBallZ);
        isBallInHole = false;
        isBallOnSand = false;
        isBallOnEscalator = false;
        ps = mVersusMode.getPlayer(mVersusMode.mPlayerPlaying);
        if (ps.mPlayerType == 1) {
            // Without recorded data the computer aims at the hole in the x-z plane with 0.66 of
            // the distance: 10 units away gives an impulse of 6.6.
            if (smVersusPlayCounter >= smCurrentRecording.length) {
                // no recording left, aim straight at the hole
                GolfCourse crs = getCurrentCourse();
                CameraWaypoint wp = (CameraWaypoint) (crs.mWaypoints.elementAt(crs.mTotalWayPoints-1));
                float fx = wp.mX;
                float fz = wp.mZ;
                double dx = (fx-ps.mBallX);
                double dz = (fz-ps.mBallZ);
                double dst = Math.sqrt(dx*dx+dz*dz);
                smComputerImpulseX = (float) (0.66 * dst * (dx / dst));
                smComputerImpulseY = 0f;
                smComputerImpulseZ = (float) (0.66 * dst * (dz / dst));
            } else {
                // Reads three impulse values and one wait time; with the three end-position values
                // read later, each recorded shot uses seven values.
                smComputerImpulseX = smCurrentRecording[smVersusPlayCounter++];
                smComputerImpulseY = smCurrentRecording[smVersusPlayCounter++];
                smComputerImpulseZ = smCurrentRecording[smVersusPlayCounter++];
                smPlayerWaitTimer = (int) smCurrentRecording[smVersusPlayCounter++];
            }
            // Moving objects are reset and the computer uses the other character.
            mCurrentCourse.resetMovingObjects();
            // the computer uses the other character
            smEngine3d.setupCharacter(DCMinigolf3D.getCharacterIndex() == 0 ? 1 : 0);
        }else {
            smEngine3d.setupCharacter(DCMinigolf3D.getCharacterIndex() == 0 ? 0 : 1);
        }
        // While both are still playing the camera is switched; once one is done only the first
        // switch uses the camera state and later ones go straight to idle.
        if ((!mVersusMode.getPlayer(0).isDone) && (!mVersusMode.getPlayer(1).isDone)) {
            changeGameState(GAME_ENGINE_STATE_PLAY_VERSUS_MODE_SWITCH_PLAYER);
        } else {
            if(smVersusModeSwitchCameraAfterHoleIsMade) {
                changeGameState(GAME_ENGINE_STATE_PLAY_IDLE);
            } else {
                smVersusModeSwitchCameraAfterHoleIsMade = true;
                changeGameState(GAME_ENGINE_STATE_PLAY_VERSUS_MODE_SWITCH_PLAYER);
            }
        }
    }
    
    private static void updateAsyncTexts(int timerStep) {
        // Each slot advances its own timer, including empty ones.
        for (int i = 0; i < MAX_ASYNC_TEXTS_AT_A_TIME; i++) {
            smAsyncTexts[i].updateText(timerStep);
        }
    }

    private static void updateFlash(int timerStep) {
        // Fades 0.0015 per millisecond, so a full flash falls below the drawing threshold of 0.1
        // after 600 ms.
        smFlashAlpha -= (timerStep)*0.0015;
    }

    /**
     * This method will update the impulse length from the projected pointer and ball positions.
     */
    public static void updateImpulseLength() {
        // Projects the unprojected pointer point and the ball centre back to the screen and uses
        // their pixel distance, scaled so 85 pixels give the full 200: 42.5 pixels give 100.
        synchronized (_coordsLock) {
            MousePicker mp = smEngine3d.getMousePicker();
            m_projectedPointerCoordinates[0] = mp.getClickPointX();
            m_projectedPointerCoordinates[1] = mp.getClickPointY();
            m_projectedPointerCoordinates[2] = mp.getClickPointZ();
            m_projectedPointerCoordinates[3] = 1f;

            m_projectedBallCoordinates[0] = getBall().getX();
            m_projectedBallCoordinates[1] = getBall().getY();
            m_projectedBallCoordinates[2] = getBall().getZ();
            m_projectedBallCoordinates[3] = 1f;

            // Project the ball and the pointer to the screen
            smEngine3d.getSceneManager().projectPoints2D(m_projectedPointerCoordinates, 1);
            smEngine3d.getSceneManager().projectPoints2D(m_projectedBallCoordinates, 1);
            // compute the distance between projected points
            float dx = m_projectedPointerCoordinates[0] - m_projectedBallCoordinates[0]	;
            float dy = m_projectedPointerCoordinates[1] - m_projectedBallCoordinates[1];
            // Distance uses only screen x and y from the projection.
            smUpdatedImpulseLength = (float) Math.sqrt(dx*dx+dy*dy);
            // 85 pixels give the full length of 200
            float v = Math.min((smUpdatedImpulseLength / 85f) * 200f, 200f);
            // The value is capped at 200; any distance of 85 pixels or more gives the maximum.
            smUpdatedImpulseLength = v;
            if (smUpdatedImpulseLength <= 0.f) {
                System.err.println("***IMPULSE LENGTH OUT OF BOUNDS***");
                System.err.println("Length = " + smUpdatedImpulseLength);
            }
        }
    }
    /**
     * Update the engine main menu camera.
     * @param timerStep
     */
    public static void updateMainMenu(int timerStep ) {
        // Updates and shows the bar only when the menu manager enables it, then advances the menu
        // camera.
        if (MenusWindowsManager.isCBAREnabled()) {
            ResourceManager.getAnimation(76).logicUpdate(timerStep);            
            iWrapper.showCBAR();
        } else {
            iWrapper.hideCBAR();
        }
        smEngine3d.updateMainMenuCamera(timerStep);
    }
    
    private static void updatePlay(int timerStep) {
        // Runs four physics substeps of 0.009 each per tick, refreshing the ball transform and
        // course collisions after each, then reads the contact flags and normal the physics side
        // pushed.
        PhysicsAPI.preUpdate();
        setBallOnLaser(false);
        // Collision checks run after every substep, so fast balls are tested at four positions per
        // tick.
        for(int ii=0;ii<4;ii++) {
            PhysicsAPI.updateStep(0.009f);
            smBall.refreshTransform();
            float px = smBall.getX();
            float py = smBall.getY();
            float pz = smBall.getZ();
            mCurrentCourse.doCollisionDetection(px, py, pz);
        }
        PhysicsAPI.postUpdate();
        // always pop in same order as they are pushed
        smPhysicsParameterStack.reset();
        // Five flags and then three floats are popped in the order they were pushed; changing this
        // order misreads every later value.
        isBallInHole = smPhysicsParameterStack.popByte() == 1;
        isBallOnSand = smPhysicsParameterStack.popByte() == 1;
        isBallOnEscalator = smPhysicsParameterStack.popByte() == 1;
        isBallOnBorder = smPhysicsParameterStack.popByte() == 1;
        isBallColliding = smPhysicsParameterStack.popByte() == 1;
        // pop also the normal
        mBallEscalatorNormalX = smPhysicsParameterStack.popFloat();
        mBallEscalatorNormalY = smPhysicsParameterStack.popFloat();
        mBallEscalatorNormalZ = smPhysicsParameterStack.popFloat();
        // The ball object is updated once per tick after all substeps.
        smBall.updateObject(timerStep);
    }
        
    private static void updateSounds(int timerStep) {
        // The border sound needs 100 ms since the last one and a velocity direction facing the
        // contact normal with a dot product above 0.2.
        smBallBorderSoundTimer += timerStep;
        if (isBallOnBorder && smBallBorderSoundTimer >= 100 && smGameEngineState != GAME_ENGINE_STATE_PLAY_BALL_DYING) {
            // take the velocity norm
            Utils.normalize(smBall.getVelocity()[0], smBall.getVelocity()[1], smBall.getVelocity()[2]);
            // dot product with the normal tells if the ball moves against the border
            float vel = mBallEscalatorNormalX* Utils.tmpVecX + mBallEscalatorNormalY* Utils.tmpVecY +
                    mBallEscalatorNormalZ* Utils.tmpVecZ;
            if (vel > 0.2f) {
                SoundManager.getInstance().playSound(ResourceIDs.RID_SND_BALL_BORDER);
                smBallBorderSoundTimer = 0;
            }
        }
        // In time attack, below 5 seconds a tick plays each time the whole-second value changes:
        // going from 5000 to 4999 ms changes it from 5 to 4.
        if (smCurrentChallengeType == 3) {
            int crt = smTimeAttackTimer/1000;
            if (smTimeAttackTimer < 5000) {
                if (smTimeTickSoundSeconds != crt) {
                    // play a tick sound
                    SoundManager.getInstance().playSound(ResourceIDs.RID_SND_TIMER_TICK);
                }
            }
            // The last second is stored on every tick so the next comparison sees only fresh
            // changes.
            smTimeTickSoundSeconds = crt;
        }
    }
    
    private static void updateStarParticles(int timerStep) {
        smStarParticles.update(timerStep);
    }

    /**
     * Updates the localized texts and sprites.
     */
    public static void updateTexts() {
        // Reloads localized button text and width, loads missing HUD sprites, picks the frame for
        // the selected language and rebuilds the tutorial boxes with new texts.
        smPowerText = Toolkit.getText(134);
        if (sm_skipNPCButton != null) {
            int width = Math.max(120, DCMinigolf3D.smChallengeFontHeavy.stringWidth(Toolkit.getText(130))+20);
            sm_skipNPCButton.setWidth(width);
            sm_skipNPCButton.setX((Toolkit.getScreenWidth() >> 1)-(width >> 1));
            sm_skipNPCButton.setText(Toolkit.getText(130));
        }
        if(sm_hudPlayer1Sprite == null) {
            sm_hudPlayer1Sprite = ResourceManager.getAnimation(111);
        }
        if(sm_hudPlayer2Sprite == null) {
            sm_hudPlayer2Sprite = ResourceManager.getAnimation(112);
        }
        if(sm_hudShotSprite == null) {
            sm_hudShotSprite = ResourceManager.getAnimation(113);
        }
        if(sm_powerSprite == null) {
            sm_powerSprite = ResourceManager.getAnimation(127);
        }

        // The HUD sprites hold one frame per language, picked by the language index.
        sm_powerSprite.setAnimationFrame(Toolkit.getSelectedLanguageIndex());
        sm_hudPlayer1Sprite.setAnimationFrame(Toolkit.getSelectedLanguageIndex());
        sm_hudPlayer2Sprite.setAnimationFrame(Toolkit.getSelectedLanguageIndex());
        sm_hudShotSprite.setAnimationFrame(Toolkit.getSelectedLanguageIndex());
        createTutorialTextboxes();
    }

    /**
     * Keeps the ball object updating during the finish state without running further physics
     * steps.
     */
    private static void updateTrackFinished(int timerStep) {
        // keep updating the ball
        smBall.updateObject(timerStep);
    }
}
