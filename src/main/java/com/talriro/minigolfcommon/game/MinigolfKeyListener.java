/*
 * Turns Android key events into MIDlet-style key codes and sends them to the keyPressed,
 * keyRepeated and keyReleased hooks, which are empty protected methods here. translateKey maps the
 * d-pad, select, menu and delete keys to negative raw codes and every other key to its Unicode
 * character. getGameAction and getKeyCode convert between those codes and game actions, and
 * getKeyName gives a display name for a code. onKey returns false in every case, so it never
 * consumes an event.
 */
package com.talriro.minigolfcommon.game;

import android.view.KeyEvent;
import android.view.View;

import javax.microedition.midlet.MIDlet;

public class MinigolfKeyListener implements View.OnKeyListener {
	
    // Game actions
    public static final int UP     = 1; 
    public static final int DOWN   = 6;
    public static final int LEFT   = 2; 
    public static final int RIGHT  = 5;
    public static final int FIRE   = 8; 

    // Extra game actions
    public static final int GAME_A = 9;
    public static final int GAME_B = 10;
    public static final int GAME_C = 11;
    public static final int GAME_D = 12;
    
    // Regular keypad numbers and symbols
    public static final int KEY_NUM0 = 48;
    public static final int KEY_NUM1 = 49;
    public static final int KEY_NUM2 = 50;
    public static final int KEY_NUM3 = 51;
    public static final int KEY_NUM4 = 52;
    public static final int KEY_NUM5 = 53;
    public static final int KEY_NUM6 = 54;
    public static final int KEY_NUM7 = 55;
    public static final int KEY_NUM8 = 56;
    public static final int KEY_NUM9 = 57;
    /**
     * KEY_STAR and KEY_POUND are likewise the character codes of '*' and '#'.
     */
    public static final int KEY_STAR = 42;
    public static final int KEY_POUND = 35;

    // "Raw" codes for these buttons
    public static final int RAW_KEY_UP = -1; 
    public static final int RAW_KEY_DOWN = -2;
    public static final int RAW_KEY_LEFT = -3; 
    public static final int RAW_KEY_RIGHT = -4;
    public static final int RAW_KEY_FIRE = -5; 
    public static final int RAW_KEY_OK = -6;
    public static final int RAW_KEY_CANCEL = -7;
    public static final int RAW_KEY_DELETE = -8; 
    public static final int RAW_KEY_SEND = -10;

    public static final int RAW_KEY_END = -11;
    public static final int RAW_KEY_MENU = -14;

    /** Reference to the parent application */
    protected MIDlet midlet;
    
    /**
     * Maps a game action to the key code that produces it. GAME_A to GAME_D become the digit codes
     * for 0 to 3, any other value gives 0, and e.g. getKeyCode(FIRE) is RAW_KEY_FIRE, -5.
     */
    public int getKeyCode(int i) {
        int ret = 0;
        switch (i) {
        case MinigolfKeyListener.DOWN:
            ret = MinigolfKeyListener.RAW_KEY_DOWN;
            break;
        case MinigolfKeyListener.UP:
            ret = MinigolfKeyListener.RAW_KEY_UP;
            break;
        case MinigolfKeyListener.LEFT:
            ret = MinigolfKeyListener.RAW_KEY_LEFT;
            break;
        case MinigolfKeyListener.RIGHT:
            ret = MinigolfKeyListener.RAW_KEY_RIGHT;
            break;
        case MinigolfKeyListener.FIRE:
            ret = MinigolfKeyListener.RAW_KEY_FIRE;
            break;
        case MinigolfKeyListener.GAME_A:
            ret = MinigolfKeyListener.KEY_NUM0;
            break;
        case MinigolfKeyListener.GAME_B:
            ret = MinigolfKeyListener.KEY_NUM1;
            break;
        case MinigolfKeyListener.GAME_C:
            ret = MinigolfKeyListener.KEY_NUM2;
            break;
        case MinigolfKeyListener.GAME_D:
            ret = MinigolfKeyListener.KEY_NUM3;
            break;
        default:
            break;
        }
        return ret;
    }

    /**
     * The three has* methods report pointer, drag and key-repeat support unconditionally.
     */
    public boolean hasPointerEvents() {
        return true;
    }

    public boolean hasPointerMotionEvents() {
        return true;
    }

    public boolean hasRepeatEvents() {
        return true;
    }
    
    /**
     * Empty hooks that onKey calls with translated codes.
     */
    protected void keyPressed(int i) { }
    protected void keyReleased(int i) { }
    protected void keyRepeated(int i) { }
    
    /**
     * Pointer hooks with empty bodies; nothing in this class calls them.
     */
    protected void pointerDragged(int paramInt1, int paramInt2) { }
    protected void pointerPressed(int paramInt1, int paramInt2) { }
    protected void pointerReleased(int paramInt1, int paramInt2) { }
    
    /**
     * Inverse of getKeyCode for the nine mapped codes, so getGameAction(getKeyCode(a)) returns a
     * for each of those nine actions. Unmapped codes give -1, unlike the 0 that getKeyCode
     * returns.
     */
    public int getGameAction(int i) {
        int ret = -1;
        switch (i) {
        case MinigolfKeyListener.RAW_KEY_DOWN:
            ret = MinigolfKeyListener.DOWN;
            break;
        case MinigolfKeyListener.RAW_KEY_UP:
            ret = MinigolfKeyListener.UP;
            break;
        case MinigolfKeyListener.RAW_KEY_LEFT:
            ret = MinigolfKeyListener.LEFT;
            break;
        case MinigolfKeyListener.RAW_KEY_RIGHT:
            ret = MinigolfKeyListener.RIGHT;
            break;
        case MinigolfKeyListener.RAW_KEY_FIRE:
            ret = MinigolfKeyListener.FIRE;
            break;
        case MinigolfKeyListener.KEY_NUM0:
            ret = MinigolfKeyListener.GAME_A;
            break;
        case MinigolfKeyListener.KEY_NUM1:
            ret = MinigolfKeyListener.GAME_B;
            break;
        case MinigolfKeyListener.KEY_NUM2:
            ret = MinigolfKeyListener.GAME_C;
            break;
        case MinigolfKeyListener.KEY_NUM3:
            ret = MinigolfKeyListener.GAME_D;
            break;
        default:
            break;
        }
        return ret;
    }

    /**
     * Back, delete and clear all collapse to RAW_KEY_DELETE, and d-pad center and enter both
     * become RAW_KEY_FIRE.
     */
    private int translateKey(int keyCode, KeyEvent event) {
        int midletKeyCode;

        switch(keyCode) {
        case KeyEvent.KEYCODE_MENU:
            midletKeyCode = RAW_KEY_MENU; 
            break;
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_DEL:
        case KeyEvent.KEYCODE_CLEAR:
            midletKeyCode = RAW_KEY_DELETE; 
            break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            midletKeyCode = RAW_KEY_DOWN; 
            break;
        case KeyEvent.KEYCODE_DPAD_LEFT:
            midletKeyCode = RAW_KEY_LEFT; 
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            midletKeyCode = RAW_KEY_RIGHT; 
            break;
        case KeyEvent.KEYCODE_DPAD_UP:
            midletKeyCode = RAW_KEY_UP; 
            break;
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
            midletKeyCode = RAW_KEY_FIRE; 
            break;
        // Keys that type no character get 0 from getUnicodeChar, a value no constant here uses.
        default:
            // Normal key pressed
            midletKeyCode = event.getUnicodeChar();
            break;
        }
        return midletKeyCode;
    }

    /**
     * Digit codes become their digit by subtracting 0x30, e.g. 53 gives "5". GAME_A to GAME_D get
     * the same names "0" to "3" as the digit keys that getKeyCode maps them to, and any other code
     * is "UNKNOWN".
     */
    public String getKeyName(int i) {
        String ret = "UNKNOWN";
        switch (i) {
        case MinigolfKeyListener.KEY_NUM0:
        case MinigolfKeyListener.KEY_NUM1:
        case MinigolfKeyListener.KEY_NUM2:
        case MinigolfKeyListener.KEY_NUM3:
        case MinigolfKeyListener.KEY_NUM4:
        case MinigolfKeyListener.KEY_NUM5:
        case MinigolfKeyListener.KEY_NUM6:
        case MinigolfKeyListener.KEY_NUM7:
        case MinigolfKeyListener.KEY_NUM8:
        case MinigolfKeyListener.KEY_NUM9:
            ret = new Integer(i-0x30).toString();
            break;
        case MinigolfKeyListener.GAME_A:
            ret = "0";
            break;
        case MinigolfKeyListener.GAME_B:
            ret = "1";
            break;
        case MinigolfKeyListener.GAME_C:
            ret = "2";
            break;
        case MinigolfKeyListener.GAME_D:
            ret = "3";
            break;
        case MinigolfKeyListener.KEY_STAR:
            ret = "STAR";
            break;
        case MinigolfKeyListener.KEY_POUND:
            ret = "POUND";
            break;
        case MinigolfKeyListener.RAW_KEY_FIRE:
            ret = "FIRE";
            break;
        case MinigolfKeyListener.RAW_KEY_UP:
            ret = "UP";
            break;
        case MinigolfKeyListener.RAW_KEY_DOWN:
            ret = "DOWN";
            break;
        case MinigolfKeyListener.RAW_KEY_LEFT:
            ret = "LEFT";
            break;
        case MinigolfKeyListener.RAW_KEY_RIGHT:
            ret = "RIGHT";
            break;
        default:
            break;
        }
        return ret;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch(keyCode) {
        case KeyEvent.KEYCODE_SHIFT_LEFT:
        case KeyEvent.KEYCODE_SHIFT_RIGHT:
            // Ignore, user might be pressing capital letter
            break;

        default:
            // A down event with repeat count 0 is a fresh press and later ones are auto-repeats;
            // actions other than down or up are dropped. Shift keys never reach this branch, so no
            // hook fires for them.
            int midletKeyCode = translateKey(keyCode, event);

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getRepeatCount() == 0) {
                    keyPressed(midletKeyCode);
                } else {
                    keyRepeated(midletKeyCode);
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                keyReleased(midletKeyCode);
            }
            break;
        }
        
        // Returning false leaves the event unconsumed, so the view's default key handling still
        // runs.
        return false;
    }
}
