package com.talriro.minigolfcommon.game;

/**
 * Build switches of this Android release: the full game (not the iPhone lite build), its own loop
 * thread, sound and effects on, no cheats.
 */
public class Statics {

    public static final boolean IPHONE_LITE_VERSION = false;

    public static final boolean USE_CALL_SERIALLY = false;

    public static final boolean SYNCHRONIZED_CALL_SERIALLY = false;

    public static final boolean USE_SOUND = true;

    public static final boolean USE_SOUND_EFFECTS = true;

    public static final boolean USE_CHEATS = false;

    public static final boolean KINDLE_FIRE_DEVICE = false;

    public static final boolean PREVIEW = false;

    public static final boolean ENABLE_MULTIPLAYER = false;

    public static final String APPLICATION_ID = "com.talriro.minigolffull";

    /**
     * Shown in the about texts; the same as the manifest's versionName.
     */
    public static final String VERSION_NO = "1.0";
}
