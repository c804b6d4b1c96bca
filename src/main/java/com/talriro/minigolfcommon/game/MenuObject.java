package com.talriro.minigolfcommon.game;

/**
 * Menu object of the MIDlet's generic menus. The game's menus are built by MenusWindowsManager,
 * so the font and scroll hooks have nothing to act on.
 */
public class MenuObject implements IMenu {

    public static void setDefaultImageFonts(ImageFont first, ImageFont second) {
    }

    public static void resetScrollAfterPause() {
    }
}
