/*
 * Shows one text block during a time window: addText sets text, position and window and resets the
 * clock, updateText advances the clock, and drawText renders it with a fade-in.
 */
package com.talriro.minigolfcommon.game;

public class AsynchronousText {
    private static final int MAX_CHAR_COUNT = 80;
    private static final int TEXT_MARGIN = 12;

    private int smInGameTextTime;
    private int smInGameTextEndTime;
    private int smInGameTextStartTime;

    private MenusTextField mInGameTexts;

    AsynchronousText() {
        mInGameTexts = new MenusTextField(MAX_CHAR_COUNT);
        // The width leaves TEXT_MARGIN on both sides, matching the x position set in addText.
        mInGameTexts.setWidth(Toolkit.getScreenWidth() - TEXT_MARGIN * 2);
        mInGameTexts.setAlignment(17);
    }

    public void addText(String text, int startTime, int endTime, int y, ImageFont font) {
        mInGameTexts.setFont(font);
        mInGameTexts.setText(text);

        mInGameTexts.setX(TEXT_MARGIN);
        mInGameTexts.setY(y);
        smInGameTextTime = 0;
        smInGameTextEndTime = endTime;
        smInGameTextStartTime = startTime;
    }

    public void disableText() {
        smInGameTextTime = 0;
        smInGameTextEndTime = 0;
    }

    public void drawText(GraphicsGL g) {
        // The bounds are strict, so nothing draws at exactly the start or end time; e.g. start 100
        // and clock 150 gives alpha 50 / 200 = 0.25.
        if (smInGameTextTime > smInGameTextStartTime && smInGameTextTime < smInGameTextEndTime) {
            int fadeInterval = smInGameTextTime - smInGameTextStartTime;
            // fade in over the first 200 ms after the start time
            float alphaDeltaTitle = (fadeInterval < 200) ? 1f * fadeInterval / 200.0f : 1.0f;
            g.setAlpha(alphaDeltaTitle);
            mInGameTexts.draw(g, true);
        }
    }

    public void updateText(int interval) {
        // The clock stops once it reaches the end time, so drawing stays off until addText resets
        // it.
        if (smInGameTextTime < smInGameTextEndTime) {
            smInGameTextTime += interval;
        }
    }
}
