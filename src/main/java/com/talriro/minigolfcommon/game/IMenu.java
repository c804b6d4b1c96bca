package com.talriro.minigolfcommon.game;

/**
 * Marks a menu object handed out by the MIDlet.
 */
public interface IMenu {
}
