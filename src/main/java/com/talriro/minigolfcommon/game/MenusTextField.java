/*
 * Word-wraps mText to the component width and draws it line by line with an image font, using one
 * layout routine both to paint and to measure. getHeight runs that routine with rendering off and
 * returns mCalculatedHeight, which draw also uses to skip text far off screen. Paragraphs end at
 * the two-character sequence of a backslash followed by n. Within a paragraph, a line breaks at
 * its last space, else after a '.' or '/', else at the last character that fits. All instances
 * share the static smCharBuffer to build each line.
 */
package com.talriro.minigolfcommon.game;

public class MenusTextField extends MenusComponent {

    private static final int DEFAULT_BUFFER_SIZE = 200;
    /**
     * Static, so every text field shares one buffer, and each constructor replaces it with a new
     * one of the requested size, 200 by default.
     */
    public static CharArrayString smCharBuffer;
    protected int mAlignment;

    /**
     * Height from the last full layout: each line adds font height plus spacing, and one spacing
     * is taken off at the end.
     */
    protected int mCalculatedHeight;

    protected ImageFont mFont;

    /**
     * The first mIndentLines lines have mIndentation taken off their width; their x position is
     * not changed.
     */
    protected int mIndentLines;
    protected int mIndentation;
    protected int mLineSpacing;
    protected String mText;
    /**
     * Fallback break points when a line has no space; the line breaks just after the nearest such
     * character.
     */
    protected static final char[] PREFERRED_WORD_SPLIT_CHARACTERS = {
        '.',
        '/'
    };

    public MenusTextField() {
        smCharBuffer = new CharArrayString(DEFAULT_BUFFER_SIZE);
    }

    public MenusTextField(int charBufferSize) {
        smCharBuffer = new CharArrayString(charBufferSize);
    }

    public void draw(GraphicsGL graphics, boolean focused) {
        draw(graphics, focused, true, true);
    }

    public void draw(GraphicsGL graphics, boolean focused, boolean drawText) {
        draw(graphics, focused, true, drawText);
    }

    /**
     * Lays out the text line by line; when render is false only the height is calculated.
     */
    public void draw(GraphicsGL graphics, boolean focused, boolean render, boolean drawText) {
        float deviceScale = GLRenderer.getDeviceScaleFactor();

        if (render) {
            // Uses the height from the previous layout, with a 40-pixel margin, to return early
            // when the text is wholly above or below the screen; a measuring pass skips this
            // check.
            if ((getY() > (Toolkit.getScreenHeight() + 40)) || ((getY() + mCalculatedHeight) < -40)) {
                // No point drawing, we can't see it
                return;
            }
        }

        mCalculatedHeight = 0;
        int x = getX();
        int y = getY();
        // The font's empty-string width is held back from every line.
        int maxLineWidth = getWidth() - mFont.getEmptyStringWidth();
        int lineStart = 0;
        int endChar = 0;
        int len = mText.length();
        int line = 0;

        // Empty text leaves the height at 0, because this returns before the trailing spacing is
        // subtracted.
        if (len == 0) {
            return;
        }

        while (endChar < len) /* more words to parse */ {
            // Each outer pass handles one paragraph, which ends at the next backslash-n marker or
            // at the end of the text.
            endChar = findNewline(lineStart, len);

            if (endChar == -1) {
                endChar = len;
            }

            boolean finishedLines = false;

            while (!finishedLines) {
                int lastParsedChar = lineStart;
                int lastSpaceChar = -1;
                int lineWidth = 0;
                int localMaxLineWidth = maxLineWidth;

                // The line counter runs across paragraphs, so indentation applies to the first
                // lines of the whole text.
                if (line < mIndentLines) {
                    localMaxLineWidth -= mIndentation;
                }

                // Adds scaled character widths until the line is too wide or the paragraph ends.
                // The compound add truncates each time, so with charWidth 7 and scale 1.5 every
                // character adds 10. The character that overflows is still consumed.
                while (lineWidth <= localMaxLineWidth && (lastParsedChar < endChar)) /* doesn't span more than one line */ {
                    char current;
                    current = mText.charAt(lastParsedChar);

                    lineWidth += (mFont.charWidth(current) * deviceScale);
                    lastParsedChar++;

                    if (current == ' ') {
                        lastSpaceChar = lastParsedChar;
                    }
                }

                if (lastParsedChar == endChar && lineWidth <= localMaxLineWidth) {
                    finishedLines = true;
                } else {
                    if (lastSpaceChar != -1) {
                        // Ends the line just before its last space. For "ab cd" overflowing at
                        // 'd', the space is at index 2, so the line is "ab" and the next starts at
                        // 3 after the space is skipped below.
                        lastParsedChar = lastSpaceChar - 1;
                    } else {
                        // Without a space, the overflowing character is dropped, then the search
                        // walks back to just after lineStart for '.' or '/'. "abc/defg"
                        // overflowing at 'g' becomes "abc/" and "defg".
                        lastParsedChar--;

                        boolean foundWriteableBreak = false;

                        for (int checkChar = lastParsedChar; checkChar > lineStart && !foundWriteableBreak; checkChar--) {
                            char letter = mText.charAt(checkChar);
                            int p = PREFERRED_WORD_SPLIT_CHARACTERS.length;

                            while (--p >= 0 && !foundWriteableBreak) {
                                if (letter == PREFERRED_WORD_SPLIT_CHARACTERS[p]) {
                                    lastParsedChar = checkChar + 1;
                                    foundWriteableBreak = true;
                                }
                            }
                        }

                        if (lastParsedChar <= lineStart && lineStart < endChar) {
                            // Keeps at least one character so the line always advances.
                            lastParsedChar = lineStart + 1;
                        }
                    }
                }

                if (render) {
                    smCharBuffer.clear();

                    // Grab the current parsed chars into a buffer
                    for (; lineStart < lastParsedChar; lineStart++) {
                        smCharBuffer.append(mText.charAt(lineStart));
                    }

                    int anchorX = x;

                    // Bit 1 moves the anchor to the horizontal centre and bit 8 to the right edge;
                    // the same flags are also passed to drawStringScaled.
                    if ((mAlignment & 1) != 0) {
                        anchorX = x + (getWidth() >> 1);
                    } else if ((mAlignment & 8) != 0) {
                        anchorX = x + getWidth();
                    }

                    mFont.drawStringScaled(graphics, smCharBuffer.getString(), anchorX, y, mAlignment, deviceScale, deviceScale, drawText);
                }

                line++;
                y += mFont.getHeight() + mLineSpacing;
                mCalculatedHeight += mFont.getHeight() + mLineSpacing;

                // A finished paragraph that is not the last skips the two characters of its
                // backslash-n marker; after a break at a space, the space itself is skipped.
                if ((finishedLines) && (lastParsedChar < len)) {
                    lastParsedChar += 2;
                } else if (lastSpaceChar != -1) {
                    lastParsedChar++;
                }

                // Setting lineStart here also moves the layout forward when render is false and
                // the copy loop did not run.
                lineStart = lastParsedChar;
            }
        }

        // Three lines with font height 20 and spacing 4 give 72 - 4 = 68.
        mCalculatedHeight -= mLineSpacing;
    }

    /**
     * Returns the index of the backslash in the first backslash-n pair from startPos on, or -1.
     * The scan stops one short of endPos, so charAt(location + 1) stays in range.
     */
    protected int findNewline(int startPos, int endPos) {
        endPos = endPos - 1;
        boolean foundPos = false;

        for (int location = startPos; location < endPos && !foundPos; location++) {
            if ((mText.charAt(location) == '\\') && (mText.charAt(location + 1) == 'n')) {
                startPos = location;
                foundPos = true;
            }
        }

        if (!foundPos) {
            startPos = -1;
        }

        return startPos;
    }

    public int getAlignment() {
        return mAlignment;
    }

    public ImageFont getFont() {
        return mFont;
    }

    /**
     * Runs the layout with rendering off, so the null graphics is never touched; each call redoes
     * the whole layout.
     */
    public int getHeight() {
        draw(null, true, false, false);

        return mCalculatedHeight;
    }

    public int getLineSpacing() {
        return mLineSpacing;
    }

    public String getText() {
        return mText;
    }

    public void setAlignment(int alignment) {
        mAlignment = alignment;
    }

    public void setFont(ImageFont font) {
        mFont = font;
    }

    public void setLineSpacing(int spacing) {
        mLineSpacing = spacing;
    }

    public void setText(String text) {
        mText = text;
    }
}
