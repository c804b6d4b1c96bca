/*
 * Maps each localisable game text to an integer id: menu labels, instructions, trophy and
 * challenge texts, debrief results, in-game messages and general buttons. The ids 0x0 to 0xa5 are
 * each assigned once, so together with TEXT_COUNT they describe 166 texts, though some are
 * declared out of numeric order. A second set of network and system ids all equal ENCODING_MAP
 * (-2), a value set apart from both the text range and TID_INVALID (-1). The class also names the
 * language binary file and a multi-language build flag.
 */
package com.talriro.minigolfcommon.game;

/**
 * Package-private with only static members, so only classes in this package can name it.
 */
class TextIDs {

    // ----------------------------------------------------------------
    // language definitions
    // ----------------------------------------------------------------
    
    public static final int TEXT_COUNT = 166;
    
    /**
     * Ids start at 0 and run to 0xa5. A new text placed after 0xa5 would be 0xa6, and TEXT_COUNT
     * would need to rise from 166 to 167 to cover it.
     */
    public static final int TID_LANGUAGE_NAME					= 0x0;
    public static final int TID_LANGUAGE_CODE					= 0x1;			
    public static final int TID_GAME_TITLE						= 0x2;			
    public static final int TID_MENU_IPOD						= 0x3;			
    public static final int TID_MENU_PLAY_CAPITALS				= 0x4;			
    public static final int TID_MENU_TROPHIES					= 0x5;			
    public static final int TID_MENU_OPTIONS_CAPITALS			= 0x6;			
    public static final int TID_MENU_SETTINGS_CAPITALS			= 0x7;			
    public static final int TID_MENU_LANGUAGE_CAPITALS			= 0x8;			
    public static final int TID_LOADING							= 0x9;			
    /**
     * Hex values carry on past 9: 0xa is 10, and 0xf, three lines down, is 15.
     */
    public static final int TID_MENU_PAUSE						= 0xa;			
    public static final int TID_TOUCH_CONTINUE					= 0xb;			
    public static final int TID_CHOCOLATE_BAR_HEADER			= 0xc;			
    public static final int TID_QUIT_TO_MENU					= 0xd;     		
    public static final int TID_QUIT_MESSAGE					= 0xe;			
    public static final int TID_QUIT_BUTTON						= 0xf;			
    /**
     * 0x10 is 16; the run stays contiguous with 0xf above.
     */
    public static final int TID_MENU_RESET_CONFIRMATION_TEXT	= 0x10;			
    public static final int TID_MENU_SETTINGS_RESET				= 0x11;			
    public static final int TID_SELECTION_SCREEN_TEXT			= 0x12;			
    /**
     * The how-to-play block runs from 0x13 to 0x26, that is 19 to 38.
     */
    public static final int TID_INFO_HEADER_HOW_TO_PLAY			= 0x13;			
    public static final int TID_INFO_CONTROLS					= 0x14;			
    public static final int TID_INFO_CAMERA						= 0x15;			
    public static final int TID_INFO_FREE_CHALLENGES			= 0x16;			
    public static final int TID_INFO_CHALLENGES					= 0x17;			
    /**
     * 0x18 to 0x1b are four challenge info ids in a row, between the free-challenge and trophy
     * entries.
     */
    public static final int TID_INFO_PAR_CHALLENGE				= 0x18;			
    public static final int TID_INFO_VERSUS_MATCH				= 0x19;			
    public static final int TID_INFO_HOLE_IN_ONE				= 0x1a;			
    public static final int TID_INFO_TIME_ATTACK				= 0x1b;			
    public static final int TID_INFO_TROPHIES					= 0x1c;			
    public static final int TID_INFO_BONUS						= 0x1d;			
    public static final int TID_INFO_BONUS_TEXT					= 0x1e;			
    public static final int TID_INFO_TERMS_HEADER				= 0x1f;			
    public static final int TID_INFO_PAR						= 0x20;			
    /**
     * Scoring terms take seven ids in a row, 0x20 to 0x26.
     */
    public static final int TID_INFO_EAGLE						= 0x21;			
    public static final int TID_INFO_DOUBLE_EAGLE				= 0x22;			
    public static final int TID_INFO_BIRDIE						= 0x23;			
    public static final int TID_INFO_BOGEY						= 0x24;			
    public static final int TID_INFO_DOUBLE_BOGEY				= 0x25;			
    public static final int TID_INFO_HIO						= 0x26;			
    public static final int TID_TUTORIAL_STROKE					= 0x27;			
    public static final int TID_TUTORIAL_CAMERA					= 0x28;			
    public static final int TID_IREG_SIGN_IN					= 0x29;			
    /**
     * Trophy texts come in three blocks of seven in the same order: theme ids 0x2a to 0x30,
     * instructions 0x31 to 0x37 and names 0x38 to 0x3e. Matching entries therefore differ by 7,
     * for example 0x2a, 0x31 and 0x38.
     */
    public static final int TID_TROPHIES_THEME_MEDIEVAL			= 0x2a;			
    public static final int TID_TROPHIES_THEME_TRANSYLVANIA		= 0x2b;			
    public static final int TID_TROPHIES_THEME_PIRATE			= 0x2c;			
    public static final int TID_TROPHIES_THEME_SPACE			= 0x2d;			
    public static final int TID_TROPHIES_MASTER					= 0x2e;			
    public static final int TID_TROPHIES_EXPERT					= 0x2f;			
    public static final int TID_TROPHIES_100_POINTS				= 0x30;			
    /**
     * Longer names break the column layout here, but the values keep counting up by one.
     */
    public static final int TID_TROPHIES_INSTRUCTIONS_THEME_MEDIEVAL = 0x31;	
    public static final int TID_TROPHIES_INSTRUCTIONS_THEME_TRANSYLVANIA = 0x32;
    public static final int TID_TROPHIES_INSTRUCTIONS_THEME_PIRATE = 0x33;
    public static final int TID_TROPHIES_INSTRUCTIONS_THEME_SPACE = 0x34;
    public static final int TID_TROPHIES_INSTRUCTIONS_MASTER = 0x35;
    public static final int TID_TROPHIES_INSTRUCTIONS_EXPERT = 0x36;
    public static final int TID_TROPHIES_INSTRUCTIONS_100_POINTS = 0x37;
    public static final int TID_TROPHY_MEDIEVAL_NAME			= 0x38;			
    public static final int TID_TROPHY_TRANSYLVANIA_NAME		= 0x39;			
    public static final int TID_TROPHY_PIRATES_COVE_NAME		= 0x3a;			
    public static final int TID_TROPHY_SUPERNOVA_NAME			= 0x3b;			
    public static final int TID_TROPHY_MASTER_NAME				= 0x3c;			
    public static final int TID_TROPHY_EXPERT_NAME				= 0x3d;			
    public static final int TID_TROPHY_100_POINTS_NAME			= 0x3e;			
    public static final int TID_COMPLETED						= 0x3f;			
    public static final int TID_CHALLENGE_SCREEN_HEADER			= 0x40;			
    /**
     * Challenge descriptions run from 0x41 to 0x46, six ids in a row.
     */
    public static final int TID_PAR_DESCRIPTION					= 0x41;			
    public static final int TID_HOLE_IN_ONE_DESCRIPTION			= 0x42;			
    public static final int TID_VERSUS_DESCRIPTION				= 0x43;			
    public static final int TID_TIME_ATTACK_DESCRIPTION			= 0x44;			
    public static final int TID_BONUS_PAR_DESCRIPTION			= 0x45;			
    public static final int TID_BONUS_VERSUS_DESCRIPTION		= 0x46;			
    public static final int TID_POINT_UNLOCK					= 0x47;			
    public static final int TID_POINTS_UNLOCK					= 0x48;			
    public static final int TID_LOCKED_MASTER_CARD				= 0x49;			
    public static final int TID_LOCKED_EXPERT_CARD				= 0x4a;			
    /**
     * Debrief texts from 0x4b to 0x5f (75 to 95) follow, with singular and plural forms given
     * separate ids, for example 0x5c and 0x5d.
     */
    public static final int TID_DEBRIEF_TOTAL_SCORE				= 0x4b;			
    public static final int TID_DEBRIEF_PLAYER_1				= 0x4c;			
    public static final int TID_DEBRIEF_PLAYER_2				= 0x4d;			
    public static final int TID_DEBRIEF_RESULT_TIE				= 0x4e;			
    public static final int TID_DEBRIEF_RESULT_1_STROKE_UNDER	= 0x4f;			
    public static final int TID_DEBRIEF_RESULT_1_STROKE_OVER	= 0x50;			
    public static final int TID_DEBRIEF_RESULT_STROKES_OVER		= 0x51;			
    public static final int TID_DEBRIEF_RESULT_STROKES_UNDER	= 0x52;			
    public static final int TID_DEBRIEF_RESULT_STROKES_MAXIMUM	= 0x53;			
    public static final int TID_DEBRIEF_RESULT_1_POINT			= 0x54;			
    public static final int TID_DEBRIEF_RESULT_POINTS			= 0x55;			
    public static final int TID_DEBRIEF_RESULT_OVER_PARS		= 0x56;			
    public static final int TID_DEBRIEF_RESULT_UNDER_PARS		= 0x57;			
    public static final int TID_DEBRIEF_RESULT_MAXIMUM_PARS		= 0x58;			
    public static final int TID_DEBRIEF_BONUS_PASSED			= 0x59;			
    public static final int TID_DEBRIEF_BONUS_FAILED			= 0x5a;			
    public static final int TID_DEBRIEF_STROKES					= 0x5b;			
    public static final int TID_DEBRIEF_1_HOLE_IN_ONE			= 0x5c;			
    public static final int TID_DEBRIEF_HOLE_IN_ONES			= 0x5d;			
    public static final int TID_DEBRIEF_1_TRACK_PASSED			= 0x5e;			
    public static final int TID_DEBRIEF_TRACKS_PASSED			= 0x5f;			
    /**
     * Declared out of numeric order: 0x64 and 0x65 come first, then 0x60 to 0x63 fill the gap
     * after 0x5f. Declaration order does not change any value.
     */
    public static final int TID_DEBRIEF_TOTAL_LABEL				= 0x64;			
    public static final int TID_CHALLENGE_CARD_TRACKS_LABEL		= 0x65;			
    public static final int TID_CHALLENGE_CARD_INFO				= 0x60;			
    public static final int TID_CHALLENGE_CARD_POINTS			= 0x61;			
    public static final int TID_CHALLENGE_CARD_POINT			= 0x62;			
    public static final int TID_DEBRIEF_TRACK_LABEL				= 0x63;			
    /**
     * Counting resumes at 0x66 (102) after 0x65, so 0x60 to 0x66 are each taken once.
     */
    public static final int TID_CLOSE							= 0x66;			
    public static final int TID_INGAME_FIRETRAP					= 0x67;			
    public static final int TID_INGAME_LASER					= 0x68;			
    public static final int TID_INGAME_FAILED					= 0x69;			
    public static final int TID_INGAME_HIO_MISSED				= 0x6a;			
    public static final int TID_INGAME_OUT_OF_BOUNDS			= 0x6b;			
    /**
     * In-game texts run from 0x67 to 0x82 (103 to 130).
     */
    public static final int TID_INGAME_HUD_SHOT					= 0x6c;			
    public static final int TID_INGAME_HUD_PAR					= 0x6d;			
    public static final int TID_INGAME_HUD_PLAYER				= 0x6e;			
    public static final int TID_INGAME_READY					= 0x6f;			
    public static final int TID_INGAME_SET						= 0x70;			
    public static final int TID_INGAME_GO						= 0x71;			
    public static final int TID_INGAME_TIME_UP					= 0x72;			
    public static final int TID_INGAME_TIME_MADE_IT				= 0x73;			
    public static final int TID_INGAME_TIME_ATTACK				= 0x74;			
    public static final int TID_INGAME_HOLE_IN_ONE				= 0x75;			
    public static final int TID_INGAME_PAR_CHALLENGE			= 0x76;			
    public static final int TID_INGAME_VERSUS_MATCH				= 0x77;			
    public static final int TID_INGAME_EXTRA_TIME				= 0x78;			
    /**
     * 0x79, 0x7a and 0x7b are three separate ids, so the player-one start text is not the same
     * value as the plain player-one text.
     */
    public static final int TID_INGAME_PLAYER1					= 0x79;			
    public static final int TID_INGAME_PLAYER_1_START			= 0x7a;			
    public static final int TID_INGAME_PLAYER2					= 0x7b;			
    public static final int TID_INGAME_BIRDIE					= 0x7c;			
    public static final int TID_INGAME_PAR						= 0x7d;			
    /**
     * 0x7e is separate from TID_INFO_BOGEY at 0x24; the two spellings are two distinct ids.
     */
    public static final int TID_INGAME_BOGIE					= 0x7e;			
    public static final int TID_INGAME_EAGLE					= 0x7f;			
    public static final int TID_INGAME_DOUBLE_EAGLE				= 0x80;			
    public static final int TID_INGAME_DOUBLE_BOGIE				= 0x81;			
    public static final int TID_INGAME_SKIP						= 0x82;			
    /**
     * 0x83 to 0x85 cover the three versus outcomes.
     */
    public static final int TID_VERSUS_TIE						= 0x83;			
    public static final int TID_VERSUS_WIN						= 0x84;			
    public static final int TID_VERSUS_LOSE						= 0x85;			
    public static final int TID_POWER							= 0x86;			
    /**
     * The six upsell ids run from 0x87 to 0x8c.
     */
    public static final int TID_UPSELL_HEADER					= 0x87;			 
    public static final int TID_UPSELL_SUBHEADER				= 0x88;         
    public static final int TID_UPSELL_LIST_HEADER				= 0x89;         
    public static final int TID_UPSELL_LIST						= 0x8a;         
    public static final int TID_UPSELL_SECOND_HEADER			= 0x8b;         
    public static final int TID_UPSELL_SECOND_LIST				= 0x8c;         
    /**
     * General texts from 0x8d onward, including on, off, yes, no, back and continue labels, run to
     * 0xa3.
     */
    public static final int TID_GEN_SK_MENU						= 0x8d;         
    public static final int TID_GEN_ON							= 0x8e;         
    public static final int TID_GEN_OFF							= 0x8f;         
    public static final int TID_GEN_LANGUAGE					= 0x90;         
    public static final int TID_GEN_INSTRUCTIONS				= 0x91;         
    public static final int TID_GEN_ABOUT						= 0x92;         
    public static final int TID_GEN_PAUSE_MENU_EXIT_CONFIRMATION	= 0x93;
    public static final int TID_GEN_ABOUT_TEXT					= 0x94;         
    public static final int TID_GEN_ABOUT_TEXT_2_IPHONE			= 0x95;         
    public static final int TID_GEN_ABOUT_TEXT_FREE_IPHONE		= 0x96;         
    public static final int TID_GEN_GET_PREMIUM					= 0x97; 
    /**
     * 0x99 is declared before 0x98 on the next line; each value is still used once.
     */
    public static final int TID_GEN_WHAT_FULL_VERSION			= 0x99;         
    public static final int TID_GEN_SK_GET_PREMIUM				= 0x98;         
    public static final int TID_GEN_SK_SELECT					= 0x9a;         
    public static final int TID_GEN_SOUND_EFFECTS				= 0x9b;         
    public static final int TID_GEN_PLAY						= 0x9c;         
    public static final int TID_GEN_CONTINUE					= 0x9d;         
    public static final int TID_GEN_SETTINGS					= 0x9e;         
    public static final int TID_GEN_MUSIC						= 0x9f;         
    public static final int TID_GEN_SK_YES						= 0xa0;         
    public static final int TID_GEN_SK_BACK						= 0xa1;         
    public static final int TID_GEN_SK_NO						= 0xa2;         
    public static final int TID_GEN_SK_CONTINUE					= 0xa3;         
    /**
     * 0xa4 (164) is followed by 0xa5 (165), the last id, which equals TEXT_COUNT minus one.
     */
    public static final int TID_GMG_GET_MORE_GAMES				= 0xa4;
    /*
     * This is the separator used to mark off thousands in large numbers.
     */
    public static final int TID_GEN_NUMBER_THOUSANDS_SEPARATOR	= 0xa5;
    /**
     * -2 lies outside 0..165 and differs from TID_INVALID (-1), so a check on the value can tell
     * it apart from a real id and from the invalid marker.
     */
    public static final int ENCODING_MAP = -2;

    // ----------------------------------------------------------------
    // Static connection screen query texts
    // ----------------------------------------------------------------
    public static final int TID_NETWORK_TERM_FREE_CHARGE								= ENCODING_MAP;
    /**
     * This constant, the following ones and the one above all equal ENCODING_MAP, so these ten
     * share -2 and cannot be told apart by value. Using two of them as case labels in one switch
     * will not compile.
     */
    public static final int TID_NETWORK_TERM_CONNECTION_QUERY_SHORT_STANDARD_CHARGE		= ENCODING_MAP;
    public static final int TID_NETWORK_TERM_CONNECTION_QUERY_LONG_STANDARD_CHARGE		= ENCODING_MAP;
    public static final int TID_NETWORK_TERM_CONNECTION_QUERY_SHORT_THREE_UK_IT			= ENCODING_MAP;
    public static final int TID_NETWORK_TERM_CONNECTION_QUERY_LONG_THREE_UK_IT			= ENCODING_MAP;
    public static final int TID_NETWORK_TERM_CONNECTION_QUERY_SHORT_O2_UK				= ENCODING_MAP;
    public static final int TID_NETWORK_TERM_GET_MORE_GAMES_QUERY_STANDARD_CHARGE		= ENCODING_MAP;
    public static final int TID_NETWORK_TERM_GET_MORE_GAMES_QUERY_THREE_UK_IT			= ENCODING_MAP;
    public static final int TID_NETWORK_TERM_GET_MORE_GAMES_QUERY_O2_UK				= ENCODING_MAP;
    public static final int TID_NETWORK_TERM_GET_MORE_GAMES_QUERY_VODAFONE_DE			= ENCODING_MAP;

    // ----------------------------------------------------------------
    // invalid text id (used to indicate a text id is *not* valid)
    // ----------------------------------------------------------------
    public static final int TID_INVALID = -1;
    /**
     * These three also equal ENCODING_MAP (-2), not TID_INVALID (-1), so an equality test against
     * TID_INVALID does not match them.
     */
    public static final int TID_GEN_INVALID_ASPECT_RATIO = ENCODING_MAP;
    public static final int TID_GEN_SOUNDS_MUTED = ENCODING_MAP;
    public static final int TID_INVALID_TEXT_NOT_INCLUDED = ENCODING_MAP;
    
    
   
    /**
     * The only member that is not final, so it can be reassigned at run time.
     */
    static String LANGUAGE_BINARY_FILE = "l";
    /**
     * A boxed Boolean rather than a primitive; it is final and true, so a condition that unboxes
     * it always takes the true branch.
     */
    public static final Boolean MULTI_LANGUAGE_BUILD = true;
    
}
