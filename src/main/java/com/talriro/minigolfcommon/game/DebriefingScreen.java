/*
 * Shows the result of a finished or abandoned challenge as a two-step overlay over the game. setup
 * stores the challenge and the player's and computer's per-hole scores, then scores them and lays
 * out the scorecard. logicUpdate advances the fade-in and reads the single continue button, which
 * steps from screen 0 (scorecard grid plus result text) to screen 1 (a five-row rating with
 * stars). doDraw paints whichever screen sm_screen selects. Everything is static shared state, so
 * init must run once before setup, and setup must run before any logicUpdate or doDraw for a new
 * challenge.
 */
package com.talriro.minigolfcommon.game;

/**
 * Static-only holder of the debriefing overlay; no instance is ever needed.
 */
public class DebriefingScreen {
    private static final int BACK_TEXTS_COLS = 2;
    private static final int BACK_TEXTS_ROWS = 5;
    /**
     * The continue button is built with setEvent(0), and logicUpdate treats a returned event of 0
     * as a press.
     */
    private static final int BUTTON_EVENT_CONTINUE = 0;
    private static final int BUTTON_EVENT_RESTART = 1;
    /**
     * The same 20 and 4 pixel paddings appear as literals in setup's first-column and last-column
     * width calculations.
     */
    private static final int GRID_FIRST_CELL_TEXT_OFFSET = 20;
    private static final int GRID_LAST_CELL_OFFSET = 4;
    /**
     * Adjacent grid cells overlap by 2 pixels; drawGrid and setup use -2 per cell directly.
     */
    private static final int GRID_SPACING_X = -2;
    private static final int GRID_SPACING_Y = -2;
    /**
     * Fade-in length in milliseconds; logicUpdate caps sm_openingTime at the same literal 500 and
     * doDraw divides by it.
     */
    private static final int OPENING_TIME = 500;
    /**
     * logicUpdate returns 0 when the caller should leave the debriefing and -1 while it should
     * stay.
     */
    public static final int RETURN_STATE_CONTINUE = 0;
    public static final int RETURN_STATE_NONE = -1;
    /**
     * Player strokes or times per hole, held by reference from setup; -1 marks a hole with no
     * result, and the last track's entry being above 0 is what counts as finishing.
     */
    private static int[] smCurrentChallengeScores;
    /**
     * Computer opponent's per-hole scores, also held by reference; only read for challenge type 1,
     * where -1 is drawn as a minus.
     */
    private static int[] smCurrentNPCScores;
    /**
     * After setScore this is the rating row to highlight on screen 1: 1 to 5 selects text pair
     * (score-1)*2, and 0 means no row. For types 0 and 1 it is clamped to 0..5; for types 2 to 4
     * it is a plain hole count.
     */
    private static int smCurrentScore;
    /**
     * Summary sentence under the grid on screen 0; null when the challenge was not finished, and
     * drawScreen0 then skips it.
     */
    private static String smLastDebriefScreenText;
    private static SpriteObject sm_star;
    private static int smBottomOffsetButtons;
    private static int smBottomOffsetScore;
    private static int smBoxHeight;
    private static int smBoxWidth;
    private static int smBoxX;
    private static int smBoxY;
    private static MenusButton sm_continueButton;
    private static int smGlobalOffset1;
    private static int smGlobalOffset2;
    private static int smGridCellHeight;
    private static int smGridFirstCellWidth;
    private static int smGridLastCellsWidth;
    private static int smGridMiddleCellsWidth;
    private static int smGridTotalHeight;
    private static int smLeftOffsetButton;
    private static int smLeftOffsetGrid;
    private static String smParLabelString;
    private static String smTitleString;
    private static int smTopOffsetTitle;
    private static Sprite3Slices smSpriteRow1;
    private static Sprite3Slices smSpriteRow2;
    private static Sprite3Slices smSpriteRow3;
    private static Sprite3Slices smBackground;
    private static String smScoreLabelString;
    private static int smTitleX;
    private static int smTitleY;
    private static int smScoreX;
    private static int smScoreY;
    private static int smLabelOffsetX;
    private static int smLabelOffsetY;
    private static int smButtonsWidth;
    private static int smButtonsHeight;
    private static int smGridTotalWidth;
    private static int m_resultX;
    private static int m_resultY;
    /**
     * Reused buffer for every number drawn in the grid; each cell clears it before appending, so
     * no allocation happens per frame.
     */
    private static CharArrayString smNumbersLabelString;
    private static String STRING_X;
    private static String STRING_MINUS;
    /**
     * Ten anchor points from the points panel, one per rating text: even entries hold a box's left
     * edge, odd entries its right edge, both in screen coordinates.
     */
    private static int[] m_backTextsX;
    private static int[] m_backTextsY;
    private static int m_backgroundX;
    private static int m_backgroundY;
    private static int m_titleX;
    private static int m_titleY;
    /**
     * 0 while the scorecard grid is shown, 1 once the rating screen has been opened by a continue
     * press.
     */
    private static int sm_screen;
    private static SpriteObject sm_highlight;
    /**
     * Points at one of the four ten-entry mode arrays, chosen by challenge type in setup; entries
     * 2r and 2r+1 form rating row r.
     */
    private static String[] m_backTexts;
    private static String[] VERSUS_MODE_TEXTS;
    private static String[] PAR_MODE_TEXTS;
    private static String[] HOLE_IN_ONE_MODE_TEXTS;
    private static String[] TIME_ATTACK_MODE_TEXTS;
    /**
     * Single-slot argument array shared by setScore and setupTexts for Toolkit.replaceParameters;
     * each call site writes slot 0 just before use.
     */
    private static String[] smArguments;
    /**
     * Milliseconds since setup, capped at 500 by logicUpdate; it drives the fade-in alpha.
     */
    private static int sm_openingTime;
    private static Challenge smChallenge;
    
    static {
        // Starting cell widths; setup replaces the first and last widths from label sizes, while
        // the middle width stays 32.
        DebriefingScreen.smGridFirstCellWidth = 73;
        DebriefingScreen.smGridMiddleCellsWidth = 32;
        DebriefingScreen.smGridLastCellsWidth = 40;
        // One buffer with 25 as its constructor argument, shared by all grid number labels.
        DebriefingScreen.smNumbersLabelString = new CharArrayString(25);
        DebriefingScreen.STRING_X = "X";
        DebriefingScreen.STRING_MINUS = "-";
        DebriefingScreen.VERSUS_MODE_TEXTS = new String[10];
        DebriefingScreen.PAR_MODE_TEXTS = new String[10];
        DebriefingScreen.HOLE_IN_ONE_MODE_TEXTS = new String[10];
        DebriefingScreen.TIME_ATTACK_MODE_TEXTS = new String[10];
        DebriefingScreen.smArguments = new String[1];
        DebriefingScreen.sm_openingTime = 0;
    }
    
    /**
     * Draws the overlay at a fade-in alpha, then restores the caller's alpha. Example: 250 ms
     * after setup the alpha is 250 / 500 = 0.5, reaching 1.0 at 500 ms because logicUpdate never
     * lets the time exceed 500.
     */
    public static void doDraw(final GraphicsGL gl) {
        final float tempAlpha = gl.getAlpha();
        float alpha = DebriefingScreen.sm_openingTime / 500.0f;
        gl.setAlpha(alpha);
        // Half-transparent black fill over the whole render area, drawn under the current fade
        // alpha before the panel.
        gl.fillRect(0, 0, GLRenderer._width, GLRenderer._height, 0.0f, 0.0f, 0.0f, 0.5f);
        if (DebriefingScreen.sm_screen == 0) {
            drawScreen0(gl);
        }
        else {
            drawScreen1(gl);
        }
        // Restoring the saved alpha keeps the fade from leaking into whatever is drawn after the
        // overlay.
        gl.setAlpha(tempAlpha);
    }
    
    /**
     * Draws the scorecard as up to three rows of cells: hole numbers, the player's results, and
     * for types 0 and 1 a third row of computer scores or par. Each row has a wide label cell, one
     * cell per track, then a total cell. Cell x for index i is firstWidth + baseX + middleWidth*i
     * - 2*(i+1), so with firstWidth 97 and middle 32, cell 0 sits at baseX+95 and cell 1 at
     * baseX+125, each overlapping its neighbour by 2 pixels.
     */
    private static void drawGrid(final GraphicsGL gl) {
        // on 854-pixel-wide screens the cells are drawn without per-sprite alignment
        final boolean spriteNotDrawnAlignedToAnchor = GLRenderer._width == 854;
        // Sets the first-column width to 97 on each draw; every x position in the three rows below
        // is offset from this value.
        DebriefingScreen.smGridFirstCellWidth = 97;
        // Number of tracks in the challenge; each loop runs one extra time (index == length) for
        // the total column.
        final int length = DebriefingScreen.smChallenge.getTrackIndices().length;
        final int spriteXToDraw = DebriefingScreen.smBoxX + DebriefingScreen.smLeftOffsetGrid;
        final int spriteCellY = DebriefingScreen.smBoxY + DebriefingScreen.smGlobalOffset1;
        DebriefingScreen.smSpriteRow1.setX(spriteXToDraw);
        DebriefingScreen.smSpriteRow1.setY(spriteCellY);
        DebriefingScreen.smSpriteRow1.setWidth(DebriefingScreen.smGridFirstCellWidth);
        // The label cell of each row is always wrapped in an aligned draw, whatever the screen
        // width.
        gl.startDrawAligned(1);
        DebriefingScreen.smSpriteRow1.draw(gl, true);
        gl.endDrawAligned();
        ImageFont currentImageFont = DCMinigolf3D.smFontHandGreen;
        String currentLabel = Toolkit.getText(99);
        int currentLabelX = DebriefingScreen.smSpriteRow1.getX();
        int currentLabelOffsetX = DebriefingScreen.smLabelOffsetX;
        int currentLabelY = DebriefingScreen.smSpriteRow1.getY();
        // Row labels are placed smLabelOffsetX in from the cell's left edge and smLabelOffsetY up
        // from its bottom edge; the same vertical rule is used for every label in the grid.
        currentImageFont.drawString(gl, currentLabel, currentLabelX + currentLabelOffsetX, currentLabelY + DebriefingScreen.smGridCellHeight - DebriefingScreen.smLabelOffsetY, 4);
        // From here on the row's sprite takes the middle width, until the last iteration swaps in
        // the total-column width.
        DebriefingScreen.smSpriteRow1.setWidth(DebriefingScreen.smGridMiddleCellsWidth);
        if (spriteNotDrawnAlignedToAnchor) {
            gl.setDrawAlignedToAnchor(0, 1);
        }
        for (int i = 0; i < length + 1; ++i) {
            if (i == length) {
                DebriefingScreen.smSpriteRow1.setWidth(DebriefingScreen.smGridLastCellsWidth);
            }
            // Example with baseX 10, length 3, first 97, middle 32: the total cell (i = 3) lands
            // at 97 + 10 + 96 - 8 = 195.
            DebriefingScreen.smSpriteRow1.setX(DebriefingScreen.smGridFirstCellWidth + spriteXToDraw + DebriefingScreen.smGridMiddleCellsWidth * i + -2 * (i + 1));
            if (spriteNotDrawnAlignedToAnchor) {
                DebriefingScreen.smSpriteRow1.draw(gl, true);
            }
            else {
                gl.startDrawAligned(1);
                DebriefingScreen.smSpriteRow1.draw(gl, true);
                gl.endDrawAligned();
            }
            // Hole cells show the 1-based hole number; the final cell shows the total heading
            // text.
            if (i < length) {
                DebriefingScreen.smNumbersLabelString.clear();
                DebriefingScreen.smNumbersLabelString.append(i + 1);
                currentImageFont = DCMinigolf3D.smFontHandGreen;
                currentLabel = DebriefingScreen.smNumbersLabelString.getString();
                currentLabelX = DebriefingScreen.smSpriteRow1.getX();
                // Number labels are centred in their cell, so the x is the cell's left edge plus
                // half its width.
                int middleOffsetX = DebriefingScreen.smGridMiddleCellsWidth >> 1;
                currentLabelY = DebriefingScreen.smSpriteRow1.getY();
                currentImageFont.drawString(gl, currentLabel, currentLabelX + middleOffsetX, currentLabelY + DebriefingScreen.smGridCellHeight - DebriefingScreen.smLabelOffsetY, 1);
            }
            else {
                DebriefingScreen.smNumbersLabelString.clear();
                DebriefingScreen.smNumbersLabelString.append(Toolkit.getText(100));
                currentImageFont = DCMinigolf3D.smFontHandGreen;
                currentLabel = DebriefingScreen.smNumbersLabelString.getString();
                currentLabelX = DebriefingScreen.smSpriteRow1.getX();
                final int middleOffsetX = DebriefingScreen.smGridLastCellsWidth >> 1;
                currentLabelY = DebriefingScreen.smSpriteRow1.getY();
                currentImageFont.drawString(gl, currentLabel, currentLabelX + middleOffsetX, currentLabelY + DebriefingScreen.smGridCellHeight - DebriefingScreen.smLabelOffsetY, 1);
            }
        }
        DebriefingScreen.smSpriteRow2.setX(spriteXToDraw);
        // Second row starts one cell height lower, minus 2 so its top border overlaps the first
        // row's bottom.
        DebriefingScreen.smSpriteRow2.setY(DebriefingScreen.smGridCellHeight + spriteCellY + -2);
        DebriefingScreen.smSpriteRow2.setWidth(DebriefingScreen.smGridFirstCellWidth);
        gl.startDrawAligned(1);
        DebriefingScreen.smSpriteRow2.draw(gl, true);
        gl.endDrawAligned();
        currentImageFont = DCMinigolf3D.smFontHandBlue;
        currentLabel = DebriefingScreen.smScoreLabelString;
        currentLabelX = DebriefingScreen.smSpriteRow2.getX();
        currentLabelOffsetX = DebriefingScreen.smLabelOffsetX;
        currentLabelY = DebriefingScreen.smSpriteRow2.getY();
        currentImageFont.drawString(gl, currentLabel, currentLabelX + currentLabelOffsetX, currentLabelY + DebriefingScreen.smGridCellHeight - DebriefingScreen.smLabelOffsetY, 4);
        // Running total for the player row's last cell, summed from the values shown in the hole
        // cells.
        int cellScore = 0;
        int object_drawn_total = 0;
        DebriefingScreen.smSpriteRow2.setWidth(DebriefingScreen.smGridMiddleCellsWidth);
        if (spriteNotDrawnAlignedToAnchor) {
            gl.setDrawAlignedToAnchor(0, 1);
        }
        for (int j = 0; j < length + 1; ++j) {
            if (j == length) {
                DebriefingScreen.smSpriteRow2.setWidth(DebriefingScreen.smGridLastCellsWidth);
            }
            DebriefingScreen.smSpriteRow2.setX(DebriefingScreen.smGridFirstCellWidth + spriteXToDraw + DebriefingScreen.smGridMiddleCellsWidth * j + -2 * (j + 1));
            if (spriteNotDrawnAlignedToAnchor) {
                DebriefingScreen.smSpriteRow2.draw(gl, true);
            }
            else {
                gl.startDrawAligned(1);
                DebriefingScreen.smSpriteRow2.draw(gl, true);
                gl.endDrawAligned();
            }
            DebriefingScreen.smNumbersLabelString.clear();
            // In the total column cellScore stays 0, and whatever gets appended for it is cleared
            // and replaced by the total below.
            cellScore = 0;
            if (j < length) {
                cellScore = DebriefingScreen.smCurrentChallengeScores[j];
                if (DebriefingScreen.smCurrentChallengeScores[j] == -1) {
                    cellScore = -1;
                }
            }
            // A -1 hole is drawn as a minus for every type and never adds to the total.
            if (cellScore == -1) {
                DebriefingScreen.smNumbersLabelString.append(DebriefingScreen.STRING_MINUS);
            }
            else if (DebriefingScreen.smChallenge.getType() == 2) {
                if (cellScore > 1) {
                    DebriefingScreen.smNumbersLabelString.append(DebriefingScreen.STRING_X);
                }
                else {
                    DebriefingScreen.smNumbersLabelString.append(cellScore);
                    object_drawn_total += cellScore;
                }
            }
            else if (DebriefingScreen.smChallenge.getType() == 3 || DebriefingScreen.smChallenge.getType() == 4) {
                if (cellScore == 1000) {
                    DebriefingScreen.smNumbersLabelString.append(DebriefingScreen.STRING_X);
                }
                else {
                    DebriefingScreen.smNumbersLabelString.append(1);
                    // The guard stops the total column's cellScore of 0 from being counted as a
                    // success.
                    if (j < length) {
                        ++object_drawn_total;
                    }
                }
            }
            else {
                object_drawn_total += cellScore;
                DebriefingScreen.smNumbersLabelString.append(cellScore);
            }
            if (j < length) {
                currentImageFont = DCMinigolf3D.smFontHandBlue;
                final CharArrayString currentLabelChar = DebriefingScreen.smNumbersLabelString;
                currentLabelX = DebriefingScreen.smSpriteRow2.getX();
                final int middleOffsetX = DebriefingScreen.smGridMiddleCellsWidth >> 1;
                currentLabelY = DebriefingScreen.smSpriteRow2.getY();
                currentImageFont.drawString(gl, currentLabelChar, currentLabelX + middleOffsetX, currentLabelY + DebriefingScreen.smGridCellHeight - DebriefingScreen.smLabelOffsetY, 1);
            }
            else {
                // The total cell overwrites the buffer with the accumulated sum.
                DebriefingScreen.smNumbersLabelString.clear();
                DebriefingScreen.smNumbersLabelString.append(object_drawn_total);
                currentImageFont = DCMinigolf3D.smFontHandBlue;
                final CharArrayString currentLabelChar2 = DebriefingScreen.smNumbersLabelString;
                currentLabelX = DebriefingScreen.smSpriteRow2.getX();
                final int middleOffsetX = DebriefingScreen.smGridLastCellsWidth >> 1;
                currentLabelY = DebriefingScreen.smSpriteRow2.getY();
                currentImageFont.drawString(gl, currentLabelChar2, currentLabelX + middleOffsetX, currentLabelY + DebriefingScreen.smGridCellHeight - DebriefingScreen.smLabelOffsetY, 1);
            }
        }
        int object_drawn_total2 = 0;
        // Only types 0 and 1 have a third row, matching the three-row height setup gives them.
        if (DebriefingScreen.smChallenge.getType() == 3 || DebriefingScreen.smChallenge.getType() == 4 || DebriefingScreen.smChallenge.getType() == 2) {
            return;
        }
        DebriefingScreen.smSpriteRow3.setX(spriteXToDraw);
        // Third row sits two cell heights down, minus 4 for the two 2-pixel overlaps above it.
        DebriefingScreen.smSpriteRow3.setY((DebriefingScreen.smGridCellHeight << 1) + spriteCellY + -4);
        DebriefingScreen.smSpriteRow3.setWidth(DebriefingScreen.smGridFirstCellWidth);
        gl.startDrawAligned(1);
        DebriefingScreen.smSpriteRow3.draw(gl, true);
        gl.endDrawAligned();
        currentImageFont = DCMinigolf3D.smFontHandBlue;
        currentLabel = DebriefingScreen.smParLabelString;
        currentLabelX = DebriefingScreen.smSpriteRow3.getX();
        currentLabelOffsetX = DebriefingScreen.smLabelOffsetX;
        currentLabelY = DebriefingScreen.smSpriteRow3.getY();
        currentImageFont.drawString(gl, currentLabel, currentLabelX + currentLabelOffsetX, currentLabelY + DebriefingScreen.smGridCellHeight - DebriefingScreen.smLabelOffsetY, 4);
        DebriefingScreen.smSpriteRow3.setWidth(DebriefingScreen.smGridMiddleCellsWidth);
        if (spriteNotDrawnAlignedToAnchor) {
            gl.setDrawAlignedToAnchor(0, 1);
        }
        for (int k = 0; k < length + 1; ++k) {
            if (k == length) {
                DebriefingScreen.smSpriteRow3.setWidth(DebriefingScreen.smGridLastCellsWidth);
            }
            DebriefingScreen.smSpriteRow3.setX(DebriefingScreen.smGridFirstCellWidth + spriteXToDraw + DebriefingScreen.smGridMiddleCellsWidth * k + -2 * (k + 1));
            if (spriteNotDrawnAlignedToAnchor) {
                DebriefingScreen.smSpriteRow3.draw(gl, true);
            }
            else {
                gl.startDrawAligned(1);
                DebriefingScreen.smSpriteRow3.draw(gl, true);
                gl.endDrawAligned();
            }
            DebriefingScreen.smNumbersLabelString.clear();
            // Type 1 fills the row from the computer's scores, with -1 shown as a minus and left
            // out of the sum; type 0 uses the challenge's par numbers. Both sum what they show
            // into the last cell.
            if (DebriefingScreen.smChallenge.getType() == 1) {
                if (k < length) {
                    if (DebriefingScreen.smCurrentNPCScores[k] == -1) {
                        DebriefingScreen.smNumbersLabelString.append(DebriefingScreen.STRING_MINUS);
                    }
                    else {
                        object_drawn_total2 += DebriefingScreen.smCurrentNPCScores[k];
                        DebriefingScreen.smNumbersLabelString.append(DebriefingScreen.smCurrentNPCScores[k]);
                    }
                }
            }
            else if (k < length) {
                object_drawn_total2 += DebriefingScreen.smChallenge.getTrackParNumbers()[k];
                DebriefingScreen.smNumbersLabelString.append(DebriefingScreen.smChallenge.getTrackParNumbers()[k]);
            }
            if (k < length) {
                currentImageFont = DCMinigolf3D.smFontHandBlue;
                final CharArrayString currentLabelChar = DebriefingScreen.smNumbersLabelString;
                currentLabelX = DebriefingScreen.smSpriteRow3.getX();
                final int middleOffsetX = DebriefingScreen.smGridMiddleCellsWidth >> 1;
                currentLabelY = DebriefingScreen.smSpriteRow3.getY();
                currentImageFont.drawString(gl, currentLabelChar, currentLabelX + middleOffsetX, currentLabelY + DebriefingScreen.smGridCellHeight - DebriefingScreen.smLabelOffsetY, 1);
            }
            else {
                // In the total column nothing was appended above, so the buffer only ever holds
                // the sum here.
                DebriefingScreen.smNumbersLabelString.clear();
                DebriefingScreen.smNumbersLabelString.append(object_drawn_total2);
                currentImageFont = DCMinigolf3D.smFontHandBlue;
                final CharArrayString currentLabelChar = DebriefingScreen.smNumbersLabelString;
                currentLabelX = DebriefingScreen.smSpriteRow3.getX();
                final int middleOffsetX = DebriefingScreen.smGridLastCellsWidth >> 1;
                currentLabelY = DebriefingScreen.smSpriteRow3.getY();
                currentImageFont.drawString(gl, currentLabelChar, currentLabelX + middleOffsetX, currentLabelY + DebriefingScreen.smGridCellHeight - DebriefingScreen.smLabelOffsetY, 1);
            }
        }
    }
    
    /**
     * Draws the scorecard screen: the background panel, then the continue button, then the grid,
     * then the result sentence and the title.
     */
    public static void drawScreen0(final GraphicsGL gl) {
        // The background and the grid are drawn with aspect ratio ignored, while the button and
        // the text use the normal aspect handling.
        gl.setIgnoreAspectRatio(true);
        ResourceManager.getAnimation(62).draw(gl, DebriefingScreen.m_backgroundX, DebriefingScreen.m_backgroundY);
        gl.setIgnoreAspectRatio(false);
        DebriefingScreen.sm_continueButton.draw(gl, true);
        gl.setIgnoreAspectRatio(true);
        drawGrid(gl);
        gl.setIgnoreAspectRatio(false);
        if (DebriefingScreen.smLastDebriefScreenText != null) {
            DCMinigolf3D.smFontHandGreen.drawString(gl, DebriefingScreen.smLastDebriefScreenText, DebriefingScreen.m_resultX, DebriefingScreen.m_resultY, 1);
        }
        DCMinigolf3D.smFontScorecardHeadline.drawString(gl, DebriefingScreen.smTitleString, DebriefingScreen.m_titleX, DebriefingScreen.m_titleY, 1);
    }
    
    /**
     * Draws the rating screen: the panel, the button, the title, then the ten rating texts. The
     * row matching smCurrentScore is flanked by two stars, sits on a highlight and uses the green
     * font.
     */
    public static void drawScreen1(final GraphicsGL gl) {
        gl.setIgnoreAspectRatio(true);
        ResourceManager.getAnimation(62).draw(gl, DebriefingScreen.m_backgroundX, DebriefingScreen.m_backgroundY);
        gl.setIgnoreAspectRatio(false);
        DebriefingScreen.sm_continueButton.draw(gl, true);
        DCMinigolf3D.smFontScorecardHeadline.drawString(gl, DebriefingScreen.smTitleString, DebriefingScreen.m_titleX, DebriefingScreen.m_titleY, 1);
        // A score of 0 draws no stars or highlight, and in the text loop no row matches -1, so
        // every text stays blue.
        if (DebriefingScreen.smCurrentScore > 0) {
            int x_star_offset = 0;
            int x_star_offset_1 = 0;
            int star_x_offset = -12;
            // Language indices 3 and 1 push the stars 20 pixels out from the row instead of 12.
            if (Toolkit.getSelectedLanguageIndex() == 3 || Toolkit.getSelectedLanguageIndex() == 1) {
                star_x_offset = -20;
            }
            // Example: score 3 gives index 2, so the stars sit at m_backTextsX[4] - 12 and
            // m_backTextsX[5] + 12, 18 pixels below the row's top.
            final int index = DebriefingScreen.smCurrentScore - 1;
            x_star_offset = DebriefingScreen.m_backTextsX[index * 2] + star_x_offset;
            x_star_offset_1 = DebriefingScreen.m_backTextsX[index * 2 + 1] - star_x_offset;
            final int star_y_offset = DebriefingScreen.m_backTextsY[index * 2] + 18;
            // Subtraction binds tighter than the shift, so this is the left edge plus half the
            // distance to the right edge, the row's midpoint.
            final int highlight_x_offset = DebriefingScreen.m_backTextsX[index * 2] + (DebriefingScreen.m_backTextsX[index * 2 + 1] - DebriefingScreen.m_backTextsX[index * 2] >> 1) + 0;
            final int highlight_y_offset = DebriefingScreen.m_backTextsY[index * 2] + 17;
            DebriefingScreen.sm_star.draw(gl, x_star_offset, star_y_offset);
            DebriefingScreen.sm_star.draw(gl, x_star_offset_1, star_y_offset);
            gl.setIgnoreAspectRatio(true);
            DebriefingScreen.sm_highlight.draw(gl, highlight_x_offset, highlight_y_offset);
            gl.setIgnoreAspectRatio(false);
        }
        // For language indices 3 and 1, left texts move 10 pixels left and right texts 10 pixels
        // right, widening the gap between the columns.
        int text_x_offset = 0;
        int text_x_offset_1 = 0;
        if (Toolkit.getSelectedLanguageIndex() == 3 || Toolkit.getSelectedLanguageIndex() == 1) {
            text_x_offset = -10;
        }
        // Even texts are drawn with anchor 20 at their left point and odd texts with anchor 24 at
        // their right point; i / 2 gives the row the text belongs to.
        for (int i = 0; i < 10; ++i) {
            final int anchor = (i % 2 == 0) ? 20 : 24;
            text_x_offset_1 = ((i % 2 == 0) ? text_x_offset : (-text_x_offset));
            ImageFont currentImageFont;
            if (i / 2 == DebriefingScreen.smCurrentScore - 1) {
                currentImageFont = DCMinigolf3D.smFontHandGreen;
            }
            else {
                currentImageFont = DCMinigolf3D.smFontHandBlue;
            }
            currentImageFont.drawString(gl, DebriefingScreen.m_backTexts[i], DebriefingScreen.m_backTextsX[i] + text_x_offset_1, DebriefingScreen.m_backTextsY[i], anchor);
        }
    }
    
    /**
     * Returns the rating computed by setScore for the last setup, or 0 before any setup.
     */
    public static int getScore() {
        return DebriefingScreen.smCurrentScore;
    }
    
    /**
     * Loads sprites and turns panel collision boxes into screen positions, then builds the
     * continue button and the rating texts. Must run before setup, which uses smBackground and the
     * grid sprites, and before any draw. Box coordinates are relative to the screen centre, so
     * each position adds half the screen size.
     */
    public static void init() {
        DebriefingScreen.sm_star = ResourceManager.getAnimation(119);
        DebriefingScreen.sm_highlight = ResourceManager.getAnimation(86);
        final SpriteObject bg_panel = ResourceManager.getAnimation(120);
        final SpriteObject points_panel = ResourceManager.getAnimation(121);
        final int half_screen_width = Toolkit.getScreenWidth() >> 1;
        final int half_screen_height = Toolkit.getScreenHeight() >> 1;
        // Centre of a box: e.g. box x -200, width 400 and half screen width 427 give -200 + 200 +
        // 427 = 427.
        DebriefingScreen.m_backgroundX = bg_panel.getCollisionBox(4).getX() + (bg_panel.getCollisionBox(4).getWidth() >> 1) + half_screen_width;
        DebriefingScreen.m_backgroundY = bg_panel.getCollisionBox(4).getY() + (bg_panel.getCollisionBox(4).getHeight() >> 1) + half_screen_height;
        DebriefingScreen.m_titleX = bg_panel.getCollisionBox(0).getX() + (bg_panel.getCollisionBox(0).getWidth() >> 1) + half_screen_width;
        DebriefingScreen.m_titleY = bg_panel.getCollisionBox(0).getY() + (bg_panel.getCollisionBox(0).getHeight() >> 1) + half_screen_height;
        DebriefingScreen.m_resultX = bg_panel.getCollisionBox(2).getX() + (bg_panel.getCollisionBox(2).getWidth() >> 1) + half_screen_width;
        DebriefingScreen.m_resultY = bg_panel.getCollisionBox(2).getY() + (bg_panel.getCollisionBox(2).getHeight() >> 1) + half_screen_height;
        DebriefingScreen.m_backTextsX = new int[10];
        DebriefingScreen.m_backTextsY = new int[10];
        CollisionBox collisionBox;
        // Points-panel boxes 3 to 12 feed the ten rating anchors. Example: a box at x -100 with
        // width 80 on an 800-wide screen gives an even entry of 300 and an odd entry of 380.
        for (int num_texts = 10, i = 0; i < num_texts; ++i) {
            collisionBox = points_panel.getCollisionBox(3 + i);
            if (i % 2 == 0) {
                DebriefingScreen.m_backTextsX[i] = collisionBox.getX() + half_screen_width;
            }
            else {
                DebriefingScreen.m_backTextsX[i] = collisionBox.getX() + collisionBox.getWidth() + half_screen_width;
            }
            DebriefingScreen.m_backTextsY[i] = collisionBox.getY() + half_screen_height;
        }
        // Grid padding and the title, score and button offsets are read from one layout
        // animation's boxes, where box 0 encloses the whole element set.
        final SpriteObject all_elements_animation = ResourceManager.getAnimation(94);
        final CollisionBox box_challenge_elements = all_elements_animation.getCollisionBox(0);
        final CollisionBox box_coins = all_elements_animation.getCollisionBox(1);
        final CollisionBox box_grid = all_elements_animation.getCollisionBox(2);
        final CollisionBox box_score_label = all_elements_animation.getCollisionBox(3);
        final CollisionBox box_buttons = all_elements_animation.getCollisionBox(4);
        DebriefingScreen.smGlobalOffset1 = box_grid.getY();
        // Space left below the grid box inside box 0; setup adds it under the grid when sizing the
        // box.
        DebriefingScreen.smGlobalOffset2 = box_challenge_elements.getHeight() - (box_grid.getY() + box_grid.getHeight());
        DebriefingScreen.smLeftOffsetGrid = box_grid.getX();
        DebriefingScreen.smLeftOffsetButton = box_buttons.getX();
        DebriefingScreen.smTopOffsetTitle = box_coins.getY() + box_coins.getHeight();
        DebriefingScreen.smBottomOffsetScore = box_challenge_elements.getHeight() - (box_score_label.getY() + box_score_label.getHeight());
        DebriefingScreen.smBottomOffsetButtons = box_challenge_elements.getHeight() - (box_buttons.getY() + box_buttons.getHeight());
        DebriefingScreen.smButtonsWidth = box_buttons.getWidth();
        DebriefingScreen.smButtonsHeight = box_buttons.getHeight();
        DebriefingScreen.smBackground = new Sprite3Slices(ResourceManager.getAnimation(106));
        DebriefingScreen.smBackground.setAs9Slices(true);
        DebriefingScreen.smLabelOffsetX = 4;
        DebriefingScreen.smLabelOffsetY = 5;
        // All grid rows share the first row sprite's box-0 height as the cell height.
        DebriefingScreen.smGridCellHeight = ResourceManager.getAnimation(83).getCollisionBox(0).getHeight();
        DebriefingScreen.smSpriteRow1 = new Sprite3Slices(ResourceManager.getAnimation(83));
        DebriefingScreen.smSpriteRow2 = new Sprite3Slices(ResourceManager.getAnimation(84));
        DebriefingScreen.smSpriteRow3 = new Sprite3Slices(ResourceManager.getAnimation(85));
        final SpriteObject continueAnimation = ResourceManager.getAnimation(92);
        // The button width is the heavy font's width of text 157 plus 30 pixels, though the button
        // shows text 163.
        final int widthTmp = DCMinigolf3D.smChallengeFontHeavy.stringWidth(Toolkit.getText(157));
        (DebriefingScreen.sm_continueButton = new MenusButton()).setGraphics(continueAnimation);
        DebriefingScreen.sm_continueButton.setFont(DCMinigolf3D.smChallengeFontHeavy);
        DebriefingScreen.sm_continueButton.setText(Toolkit.getText(163));
        // Event 0 is what logicUpdate checks for as a continue press.
        DebriefingScreen.sm_continueButton.setEvent(0);
        DebriefingScreen.sm_continueButton.setWidth(widthTmp + 30);
        DebriefingScreen.sm_continueButton.setHeight(42);
        DebriefingScreen.sm_continueButton.setTextAlignment(33);
        DebriefingScreen.sm_continueButton.setTextYBorder(19);
        // Right-aligns the button with box 3's right edge, so the button's own width is
        // subtracted.
        DebriefingScreen.sm_continueButton.setX(bg_panel.getCollisionBox(3).getX() + bg_panel.getCollisionBox(3).getWidth() + half_screen_width - DebriefingScreen.sm_continueButton.getWidth());
        DebriefingScreen.sm_continueButton.setY(bg_panel.getCollisionBox(3).getY() + half_screen_height);
        // The rating texts need the loaded localized strings and are built once here; updateTexts
        // rebuilds them.
        setupTexts();
    }
    
    /**
     * Advances the fade-in and the button, and decides whether the caller should leave. Returns 0
     * to leave and -1 to stay. On screen 0, a continue press either leaves at once or switches to
     * screen 1 for that frame, so screen 1 needs a second press.
     */
    public static int logicUpdate(final int timeIncrement) {
        DebriefingScreen.sm_openingTime += timeIncrement;
        // Capping at 500 holds doDraw's alpha at 1.0 once the fade completes.
        DebriefingScreen.sm_openingTime = Math.min(500, DebriefingScreen.sm_openingTime);
        // Pointer input reaches the button through pointerEventOccurred; the press is reported
        // here as its event.
        final int buttonEvent = DebriefingScreen.sm_continueButton.update(timeIncrement);
        if (DebriefingScreen.sm_screen == 0) {
            if (buttonEvent == 0) {
                final int[] trackIndices = DebriefingScreen.smChallenge.getTrackIndices();
                // An unfinished challenge (last track not above 0) or a bonus challenge skips the
                // rating screen entirely.
                if (DebriefingScreen.smCurrentChallengeScores[trackIndices.length - 1] <= 0) {
                    return 0;
                }
                if (DebriefingScreen.smChallenge.getIsBonus()) {
                    return 0;
                }
                // Switching here means the rating screen draws from the next frame on, with the
                // new title set by setupScreen1.
                DebriefingScreen.sm_screen = 1;
                setupScreen1();
            }
        }
        else if (DebriefingScreen.sm_screen == 1) {
            DebriefingScreen.sm_highlight.logicUpdate(timeIncrement);
            DebriefingScreen.sm_star.logicUpdate(timeIncrement);
            // The star and highlight animations only advance while the rating screen is shown.
            if (buttonEvent == 0) {
                return 0;
            }
        }
        return -1;
    }
    
    /**
     * Forwards raw pointer input to the continue button, whose resulting event logicUpdate reads.
     */
    public static void pointerEventOccurred(final int type, final int x, final int y) {
        DebriefingScreen.sm_continueButton.pointerEvent(type, x, y);
    }
    
    public static void reset() {
    }
    
    /**
     * Computes smCurrentScore and the result sentence from the stored scores. A challenge counts
     * as finished when the last track's score is above 0; only then is a sentence produced. Types
     * 0 and 1 rate the difference against par or the computer, and types 2 to 4 count successful
     * holes.
     */
    private static void setScore() {
        final int challengeType = DebriefingScreen.smChallenge.getType();
        final boolean isBonusChallenge = DebriefingScreen.smChallenge.getIsBonus();
        DebriefingScreen.smLastDebriefScreenText = null;
        final int[] trackIndices = DebriefingScreen.smChallenge.getTrackIndices();
        // Indexes by track count, so the score array must be at least that long.
        final boolean finishedChallenge = DebriefingScreen.smCurrentChallengeScores[trackIndices.length - 1] > 0;
        switch (challengeType) {
            case 0: {
                // The sum loops run over the score array's length, so the par array must be at
                // least as long.
                int totalPar = 0;
                int totalScore = 0;
                final int numHoles = DebriefingScreen.smCurrentChallengeScores.length;
                for (int i = 0; i < numHoles; ++i) {
                    totalPar += DebriefingScreen.smChallenge.getTrackParNumbers()[i];
                }
                for (int j = 0; j < numHoles; ++j) {
                    totalScore += DebriefingScreen.smCurrentChallengeScores[j];
                }
                // Positive means under par. Example: par total 9 and 7 strokes give 2, text 87
                // filled with "2", and after the shift below a rating of 3.
                DebriefingScreen.smCurrentScore = totalPar - totalScore;
                // Exactly 1 and exactly -1 fill the argument with "1"; other values fill it with
                // the absolute difference.
                if (finishedChallenge) {
                    if (DebriefingScreen.smCurrentScore == 0) {
                        DebriefingScreen.smLastDebriefScreenText = Toolkit.getText(125);
                    }
                    else if (DebriefingScreen.smCurrentScore == 1) {
                        DebriefingScreen.smArguments[0] = "1";
                        DebriefingScreen.smLastDebriefScreenText = Toolkit.replaceParameters(Toolkit.getText(87), DebriefingScreen.smArguments);
                    }
                    else if (DebriefingScreen.smCurrentScore > 1) {
                        DebriefingScreen.smArguments[0] = Integer.toString(DebriefingScreen.smCurrentScore);
                        DebriefingScreen.smLastDebriefScreenText = Toolkit.replaceParameters(Toolkit.getText(87), DebriefingScreen.smArguments);
                    }
                    else if (DebriefingScreen.smCurrentScore == -1) {
                        DebriefingScreen.smArguments[0] = "1";
                        DebriefingScreen.smLastDebriefScreenText = Toolkit.replaceParameters(Toolkit.getText(86), DebriefingScreen.smArguments);
                    }
                    else if (DebriefingScreen.smCurrentScore < -1) {
                        DebriefingScreen.smArguments[0] = Integer.toString(-DebriefingScreen.smCurrentScore);
                        DebriefingScreen.smLastDebriefScreenText = Toolkit.replaceParameters(Toolkit.getText(86), DebriefingScreen.smArguments);
                    }
                }
                // Shifting by one and clamping maps a difference of -1 or worse to 0 and 4 or
                // better to 5. Example: -3 becomes 0, 0 becomes 1, and 6 becomes 5.
                DebriefingScreen.smCurrentScore += 1;
                DebriefingScreen.smCurrentScore = Math.max(DebriefingScreen.smCurrentScore, 0);
                DebriefingScreen.smCurrentScore = Math.min(DebriefingScreen.smCurrentScore, 5);
                // Bonus challenges replace the rating with pass/fail, but only when finished: 1
                // with text 89 at or under par, 0 with text 90 otherwise.
                if (!isBonusChallenge) {
                    break;
                }
                if (!finishedChallenge) {
                    break;
                }
                // totalScore - totalPar < 1 holds when the strokes are at or under par. Example:
                // par 9, strokes 9 gives 0 and a pass.
                if (totalScore - totalPar < 1) {
                    DebriefingScreen.smCurrentScore = 1;
                    DebriefingScreen.smLastDebriefScreenText = Toolkit.getText(89);
                    break;
                }
                DebriefingScreen.smLastDebriefScreenText = Toolkit.getText(90);
                DebriefingScreen.smCurrentScore = 0;
                break;
            }
            // Same scheme as type 0, but measured against the sum of the computer's per-hole
            // scores.
            case 1: {
                int totalWinner = 0;
                int totalScore = 0;
                final int numHoles = DebriefingScreen.smCurrentChallengeScores.length;
                for (int i = 0; i < numHoles; ++i) {
                    totalWinner += DebriefingScreen.smCurrentNPCScores[i];
                }
                for (int j = 0; j < numHoles; ++j) {
                    totalScore += DebriefingScreen.smCurrentChallengeScores[j];
                }
                DebriefingScreen.smCurrentScore = totalWinner - totalScore;
                if (finishedChallenge) {
                    // Equal totals, a one-stroke win and a one-stroke loss each have their own
                    // text; larger gaps fill text 82 or 81 with the size of the gap.
                    if (DebriefingScreen.smCurrentScore == 0) {
                        DebriefingScreen.smLastDebriefScreenText = Toolkit.getText(131);
                    }
                    else if (DebriefingScreen.smCurrentScore == 1) {
                        DebriefingScreen.smLastDebriefScreenText = Toolkit.getText(79);
                    }
                    else if (DebriefingScreen.smCurrentScore == -1) {
                        DebriefingScreen.smLastDebriefScreenText = Toolkit.getText(80);
                    }
                    else if (DebriefingScreen.smCurrentScore > 0) {
                        DebriefingScreen.smArguments[0] = Integer.toString(DebriefingScreen.smCurrentScore);
                        DebriefingScreen.smLastDebriefScreenText = Toolkit.replaceParameters(Toolkit.getText(82), DebriefingScreen.smArguments);
                    }
                    else if (DebriefingScreen.smCurrentScore < 0) {
                        DebriefingScreen.smArguments[0] = Integer.toString(-DebriefingScreen.smCurrentScore);
                        DebriefingScreen.smLastDebriefScreenText = Toolkit.replaceParameters(Toolkit.getText(81), DebriefingScreen.smArguments);
                    }
                }
                DebriefingScreen.smCurrentScore += 1;
                DebriefingScreen.smCurrentScore = Math.max(DebriefingScreen.smCurrentScore, 0);
                DebriefingScreen.smCurrentScore = Math.min(DebriefingScreen.smCurrentScore, 5);
                if (!isBonusChallenge) {
                    break;
                }
                if (!finishedChallenge) {
                    break;
                }
                // Bonus pass when the player's total is at or below the computer's total.
                if (totalScore - totalWinner < 1) {
                    DebriefingScreen.smCurrentScore = 1;
                    DebriefingScreen.smLastDebriefScreenText = Toolkit.getText(89);
                    break;
                }
                DebriefingScreen.smLastDebriefScreenText = Toolkit.getText(90);
                DebriefingScreen.smCurrentScore = 0;
                break;
            }
            // Counts holes whose score is exactly 1. Example: {1, 2, 1} gives 2 and text 93 filled
            // with "2", and a count of exactly 1 uses text 92. No shift or clamp is applied.
            case 2: {
                int totalScore = 0;
                final int numHoles = DebriefingScreen.smCurrentChallengeScores.length;
                DebriefingScreen.smCurrentScore = totalScore;
                for (int k = 0; k < numHoles; ++k) {
                    if (DebriefingScreen.smCurrentChallengeScores[k] == 1) {
                        ++DebriefingScreen.smCurrentScore;
                    }
                }
                if (finishedChallenge) {
                    if (DebriefingScreen.smCurrentScore == 1) {
                        DebriefingScreen.smLastDebriefScreenText = Toolkit.getText(92);
                    }
                    else {
                        DebriefingScreen.smArguments[0] = Integer.toString(DebriefingScreen.smCurrentScore);
                        DebriefingScreen.smLastDebriefScreenText = Toolkit.replaceParameters(Toolkit.getText(93), DebriefingScreen.smArguments);
                    }
                    break;
                }
                break;
            }
            // Counts holes with a score below 1000, the value drawGrid shows as X. Example: {420,
            // 1000, 300} gives 2 and text 95 filled with "2".
            case 3:
            case 4: {
                final int timeAttackTotal = 0;
                final int numHoles = DebriefingScreen.smCurrentChallengeScores.length;
                DebriefingScreen.smCurrentScore = timeAttackTotal;
                for (int l = 0; l < numHoles; ++l) {
                    if (DebriefingScreen.smCurrentChallengeScores[l] < 1000) {
                        ++DebriefingScreen.smCurrentScore;
                    }
                }
                if (finishedChallenge) {
                    if (DebriefingScreen.smCurrentScore == 1) {
                        DebriefingScreen.smLastDebriefScreenText = Toolkit.getText(94);
                    }
                    else {
                        DebriefingScreen.smArguments[0] = Integer.toString(DebriefingScreen.smCurrentScore);
                        DebriefingScreen.smLastDebriefScreenText = Toolkit.replaceParameters(Toolkit.getText(95), DebriefingScreen.smArguments);
                    }
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Prepares the overlay for one challenge: resets the fade and screen, picks labels and rating
     * texts by type, stores the score arrays, rates them, and sizes and centres the scorecard box.
     * The arrays are kept by reference, so the caller's later changes to them show up in drawGrid.
     * Requires init to have run.
     */
    public static void setup(final Challenge challenge, final int[] playerScores, final int[] computerScores) {
        DebriefingScreen.sm_openingTime = 0;
        DebriefingScreen.sm_screen = 0;
        DebriefingScreen.smChallenge = challenge;
        // A type outside 0 to 4 leaves the labels and m_backTexts as they were from the previous
        // setup.
        if (challenge.getType() == 1) {
            DebriefingScreen.smScoreLabelString = Toolkit.getText(76);
            DebriefingScreen.smParLabelString = Toolkit.getText(77);
            DebriefingScreen.m_backTexts = DebriefingScreen.VERSUS_MODE_TEXTS;
        }
        else if (challenge.getType() == 0) {
            DebriefingScreen.smParLabelString = Toolkit.getText(125);
            DebriefingScreen.smScoreLabelString = Toolkit.getText(91);
            DebriefingScreen.m_backTexts = DebriefingScreen.PAR_MODE_TEXTS;
        }
        else if (challenge.getType() == 2) {
            DebriefingScreen.smScoreLabelString = Toolkit.getText(91);
            DebriefingScreen.smParLabelString = Toolkit.getText(125);
            DebriefingScreen.m_backTexts = DebriefingScreen.HOLE_IN_ONE_MODE_TEXTS;
        }
        else if (challenge.getType() == 3 || challenge.getType() == 4) {
            DebriefingScreen.smScoreLabelString = Toolkit.getText(97);
            DebriefingScreen.smParLabelString = Toolkit.getText(125);
            DebriefingScreen.m_backTexts = DebriefingScreen.TIME_ATTACK_MODE_TEXTS;
        }
        DebriefingScreen.smCurrentChallengeScores = playerScores;
        DebriefingScreen.smCurrentNPCScores = computerScores;
        // Indexes the title table by challenge type, so the type must be a valid index there.
        DebriefingScreen.smTitleString = Toolkit.getText(Challenge.CHALLENGE_TITLES_UPPER[challenge.getType()]);
        // Scoring runs before layout and only needs the challenge and arrays assigned just above.
        setScore();
        final int numHoles = DebriefingScreen.smChallenge.getTrackIndices().length;
        final int labelLength1 = DCMinigolf3D.smFontHandGreen.stringWidth(Toolkit.getText(99));
        final int labelLength2 = DCMinigolf3D.smFontHandBlue.stringWidth(DebriefingScreen.smScoreLabelString);
        final int labelLength3 = DCMinigolf3D.smFontHandBlue.stringWidth(DebriefingScreen.smParLabelString);
        final int labelLength4 = DCMinigolf3D.smFontHandGreen.stringWidth(Toolkit.getText(100));
        // The first column fits the widest of the three row labels plus 20 pixels of padding.
        DebriefingScreen.smGridFirstCellWidth = Math.max(Math.max(labelLength1, labelLength2), labelLength3) + 20;
        DebriefingScreen.smGridLastCellsWidth = labelLength4 + 4;
        // Overall grid width with a 2-pixel overlap per cell. Example: first 90, last 40, 9 holes
        // of 32 give 90 + 40 + 288 - 20 = 398.
        DebriefingScreen.smGridTotalWidth = DebriefingScreen.smGridFirstCellWidth + DebriefingScreen.smGridLastCellsWidth + DebriefingScreen.smGridMiddleCellsWidth * numHoles + -2 * (numHoles + 1);
        // Types 0 and 1 have three rows (two 2-pixel overlaps), the other types two rows; the -4
        // is kept in both cases.
        if (challenge.getType() == 0 || challenge.getType() == 1) {
            DebriefingScreen.smGridTotalHeight = DebriefingScreen.smGridCellHeight * 3 - 4;
        }
        else {
            DebriefingScreen.smGridTotalHeight = DebriefingScreen.smGridCellHeight * 2 - 4;
        }
        // Box width adds the grid's left padding on both sides.
        DebriefingScreen.smBoxWidth = DebriefingScreen.smGridTotalWidth + (DebriefingScreen.smLeftOffsetGrid << 1);
        DebriefingScreen.smBoxHeight = DebriefingScreen.smGridTotalHeight + DebriefingScreen.smGlobalOffset1 + DebriefingScreen.smGlobalOffset2;
        // Centres the box on screen; title and score positions hang off its edges.
        DebriefingScreen.smBoxX = (Toolkit.getScreenWidth() >> 1) - (DebriefingScreen.smBoxWidth >> 1);
        DebriefingScreen.smBoxY = (Toolkit.getScreenHeight() >> 1) - (DebriefingScreen.smBoxHeight >> 1);
        DebriefingScreen.smTitleX = DebriefingScreen.smBoxX + (DebriefingScreen.smBoxWidth >> 1);
        DebriefingScreen.smTitleY = DebriefingScreen.smBoxY + DebriefingScreen.smTopOffsetTitle;
        DebriefingScreen.smScoreX = DebriefingScreen.smBoxX + (DebriefingScreen.smBoxWidth >> 1);
        DebriefingScreen.smScoreY = DebriefingScreen.smBoxY + DebriefingScreen.smBoxHeight - DebriefingScreen.smBottomOffsetScore;
        DebriefingScreen.smBackground.setX(DebriefingScreen.smBoxX);
        DebriefingScreen.smBackground.setY(DebriefingScreen.smBoxY);
        DebriefingScreen.smBackground.setWidth(DebriefingScreen.smBoxWidth);
        DebriefingScreen.smBackground.setHeight(DebriefingScreen.smBoxHeight);
    }
    
    /**
     * Changes the title to text 75 when the rating screen opens.
     */
    private static void setupScreen1() {
        DebriefingScreen.smTitleString = Toolkit.getText(75);
    }
    
    /**
     * Fills all four ten-entry rating tables from the localized strings. Each array holds five
     * rows of a left/right pair, with argument values from 2 to 5 written into smArguments just
     * before the templates that need them. It overwrites smArguments[0], which setScore also uses.
     */
    public static void setupTexts() {
        DebriefingScreen.VERSUS_MODE_TEXTS[0] = Toolkit.getText(78);
        DebriefingScreen.VERSUS_MODE_TEXTS[1] = Toolkit.getText(84);
        DebriefingScreen.VERSUS_MODE_TEXTS[2] = Toolkit.getText(79);
        // Both entries after this line reuse the same argument value "2".
        DebriefingScreen.smArguments[0] = Integer.toString(2);
        DebriefingScreen.VERSUS_MODE_TEXTS[3] = Toolkit.replaceParameters(Toolkit.getText(85), DebriefingScreen.smArguments);
        DebriefingScreen.VERSUS_MODE_TEXTS[4] = Toolkit.replaceParameters(Toolkit.getText(82), DebriefingScreen.smArguments);
        DebriefingScreen.smArguments[0] = Integer.toString(3);
        DebriefingScreen.VERSUS_MODE_TEXTS[5] = Toolkit.replaceParameters(Toolkit.getText(85), DebriefingScreen.smArguments);
        DebriefingScreen.VERSUS_MODE_TEXTS[6] = Toolkit.replaceParameters(Toolkit.getText(82), DebriefingScreen.smArguments);
        DebriefingScreen.smArguments[0] = Integer.toString(4);
        DebriefingScreen.VERSUS_MODE_TEXTS[7] = Toolkit.replaceParameters(Toolkit.getText(85), DebriefingScreen.smArguments);
        DebriefingScreen.VERSUS_MODE_TEXTS[8] = Toolkit.replaceParameters(Toolkit.getText(83), DebriefingScreen.smArguments);
        DebriefingScreen.smArguments[0] = Integer.toString(5);
        DebriefingScreen.VERSUS_MODE_TEXTS[9] = Toolkit.replaceParameters(Toolkit.getText(85), DebriefingScreen.smArguments);
        // The type-0 table starts with the same text 125 that setScore shows for an exact par
        // result.
        DebriefingScreen.PAR_MODE_TEXTS[0] = Toolkit.getText(125);
        DebriefingScreen.PAR_MODE_TEXTS[1] = Toolkit.getText(84);
        DebriefingScreen.smArguments[0] = "1";
        DebriefingScreen.PAR_MODE_TEXTS[2] = Toolkit.replaceParameters(Toolkit.getText(87), DebriefingScreen.smArguments);
        DebriefingScreen.smArguments[0] = Integer.toString(2);
        DebriefingScreen.PAR_MODE_TEXTS[3] = Toolkit.replaceParameters(Toolkit.getText(85), DebriefingScreen.smArguments);
        DebriefingScreen.PAR_MODE_TEXTS[4] = Toolkit.replaceParameters(Toolkit.getText(87), DebriefingScreen.smArguments);
        DebriefingScreen.smArguments[0] = Integer.toString(3);
        DebriefingScreen.PAR_MODE_TEXTS[5] = Toolkit.replaceParameters(Toolkit.getText(85), DebriefingScreen.smArguments);
        DebriefingScreen.PAR_MODE_TEXTS[6] = Toolkit.replaceParameters(Toolkit.getText(87), DebriefingScreen.smArguments);
        DebriefingScreen.smArguments[0] = Integer.toString(4);
        DebriefingScreen.PAR_MODE_TEXTS[7] = Toolkit.replaceParameters(Toolkit.getText(85), DebriefingScreen.smArguments);
        DebriefingScreen.PAR_MODE_TEXTS[8] = Toolkit.replaceParameters(Toolkit.getText(88), DebriefingScreen.smArguments);
        DebriefingScreen.smArguments[0] = Integer.toString(5);
        DebriefingScreen.PAR_MODE_TEXTS[9] = Toolkit.replaceParameters(Toolkit.getText(85), DebriefingScreen.smArguments);
        DebriefingScreen.HOLE_IN_ONE_MODE_TEXTS[0] = Toolkit.getText(92);
        DebriefingScreen.HOLE_IN_ONE_MODE_TEXTS[1] = Toolkit.getText(84);
        DebriefingScreen.smArguments[0] = Integer.toString(2);
        DebriefingScreen.HOLE_IN_ONE_MODE_TEXTS[2] = Toolkit.replaceParameters(Toolkit.getText(93), DebriefingScreen.smArguments);
        DebriefingScreen.HOLE_IN_ONE_MODE_TEXTS[3] = Toolkit.replaceParameters(Toolkit.getText(85), DebriefingScreen.smArguments);
        DebriefingScreen.smArguments[0] = Integer.toString(3);
        DebriefingScreen.HOLE_IN_ONE_MODE_TEXTS[4] = Toolkit.replaceParameters(Toolkit.getText(93), DebriefingScreen.smArguments);
        DebriefingScreen.HOLE_IN_ONE_MODE_TEXTS[5] = Toolkit.replaceParameters(Toolkit.getText(85), DebriefingScreen.smArguments);
        DebriefingScreen.smArguments[0] = Integer.toString(4);
        DebriefingScreen.HOLE_IN_ONE_MODE_TEXTS[6] = Toolkit.replaceParameters(Toolkit.getText(93), DebriefingScreen.smArguments);
        DebriefingScreen.HOLE_IN_ONE_MODE_TEXTS[7] = Toolkit.replaceParameters(Toolkit.getText(85), DebriefingScreen.smArguments);
        DebriefingScreen.smArguments[0] = Integer.toString(5);
        DebriefingScreen.HOLE_IN_ONE_MODE_TEXTS[8] = Toolkit.replaceParameters(Toolkit.getText(93), DebriefingScreen.smArguments);
        DebriefingScreen.HOLE_IN_ONE_MODE_TEXTS[9] = Toolkit.replaceParameters(Toolkit.getText(85), DebriefingScreen.smArguments);
        DebriefingScreen.TIME_ATTACK_MODE_TEXTS[0] = Toolkit.getText(94);
        DebriefingScreen.TIME_ATTACK_MODE_TEXTS[1] = Toolkit.getText(84);
        DebriefingScreen.smArguments[0] = Integer.toString(2);
        DebriefingScreen.TIME_ATTACK_MODE_TEXTS[2] = Toolkit.replaceParameters(Toolkit.getText(95), DebriefingScreen.smArguments);
        DebriefingScreen.TIME_ATTACK_MODE_TEXTS[3] = Toolkit.replaceParameters(Toolkit.getText(85), DebriefingScreen.smArguments);
        DebriefingScreen.smArguments[0] = Integer.toString(3);
        DebriefingScreen.TIME_ATTACK_MODE_TEXTS[4] = Toolkit.replaceParameters(Toolkit.getText(95), DebriefingScreen.smArguments);
        DebriefingScreen.TIME_ATTACK_MODE_TEXTS[5] = Toolkit.replaceParameters(Toolkit.getText(85), DebriefingScreen.smArguments);
        DebriefingScreen.smArguments[0] = Integer.toString(4);
        DebriefingScreen.TIME_ATTACK_MODE_TEXTS[6] = Toolkit.replaceParameters(Toolkit.getText(95), DebriefingScreen.smArguments);
        DebriefingScreen.TIME_ATTACK_MODE_TEXTS[7] = Toolkit.replaceParameters(Toolkit.getText(85), DebriefingScreen.smArguments);
        DebriefingScreen.smArguments[0] = Integer.toString(5);
        DebriefingScreen.TIME_ATTACK_MODE_TEXTS[8] = Toolkit.replaceParameters(Toolkit.getText(95), DebriefingScreen.smArguments);
        DebriefingScreen.TIME_ATTACK_MODE_TEXTS[9] = Toolkit.replaceParameters(Toolkit.getText(85), DebriefingScreen.smArguments);
    }
    
    /**
     * Reloads the button caption and rebuilds all rating tables from Toolkit's current strings.
     */
    public static void updateTexts() {
        // The null check lets this run before init has created the button; setupTexts itself only
        // needs the static arrays.
        if (DebriefingScreen.sm_continueButton != null) {
            DebriefingScreen.sm_continueButton.setText(Toolkit.getText(163));
        }
        setupTexts();
    }
}
