/*
 * Builds text in a fixed-capacity char array, turning it into a String only when getString or
 * toString is called. The appends check no capacity, so going past mMaxLength throws
 * ArrayIndexOutOfBoundsException.
 */
package com.talriro.minigolfcommon.game;

public class CharArrayString {

    private char[] mChars;
    private int mLength;
    private final int mMaxLength;

    CharArrayString(int a_maxLength) {
        mChars = new char[a_maxLength];
        mLength = 0;
        mMaxLength = a_maxLength;
    }

    public void append(char a_char) {
        mChars[mLength++] = a_char;
    }

    /**
     * Counts digits first, then writes them right to left; the do-while makes 0 produce "0".
     * Example: -305 writes '-', then len 3 fills in "305".
     */
    public void append(int a_int) {
        int i = mLength;

        if (a_int < 0) {
            mChars[i] = '-';
            a_int = Math.abs(a_int);
            i++;
        }

        int n = a_int;
        int len = 0;
        do {
            len++;
            n /= 10;
        } while (n > 0);

        n = a_int;
        for (int j = len - 1; j >= 0; j--) {
            mChars[i + j] = (char) (n % 10 + '0');
            n /= 10;
        }

        mLength = i + len;
    }

    void append(String a_string) {
        char[] srcChars = a_string.toCharArray();
        int srcLength = a_string.length();
        int dstIdx = mLength;

        for (int i = 0; i < srcLength; i++) {
            mChars[dstIdx++] = srcChars[i];
        }
        mLength = dstIdx;
    }

    /**
     * Only resets the length; old characters stay in the array but are ignored.
     */
    void clear() {
        mLength = 0;
    }

    char getCharAt(int a_idx) {
        return mChars[a_idx];
    }

    int getLength() {
        return mLength;
    }

    int getMaxLength() {
        return mMaxLength;
    }

    String getString() {
        return String.valueOf(mChars, 0, mLength);
    }

    /**
     * Replaces the content with characters from a_startIdx up to but excluding a_endIdx.
     */
    public void putSubstring(String a_string, int a_startIdx, int a_endIdx) {
        mLength = 0;
        int idx = a_startIdx;
        while (idx < a_endIdx) {
            append(a_string.charAt(idx));
            idx++;
        }
    }

    @Override
    public String toString() {
        return new String(mChars, 0, mLength);
    }
}
