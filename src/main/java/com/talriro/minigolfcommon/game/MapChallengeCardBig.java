package com.talriro.minigolfcommon.game;

/**
 * Enlarged card showing the details of a Challenge together with
 * Play and Close buttons.
 */
public class MapChallengeCardBig {

    // track image animation for each challenge
    private static int[] THEME_IMAGES;

    // the first button is the Play button
    private static final int BUTTON_EVENT_PLAY = 0;
    // the second button is the Cancel button
    private static final int BUTTON_EVENT_CLOSE = 1;

    // offsets applied to the layout taken from the card animation
    private static final int BUTTONS_TOP_OFFSET = 3;
    private static final int TEXT_TOP_OFFSET = 2;

    /**
     * Returned by logicUpdate when the Close button has been clicked.
     */
    public static final int RETURN_EVENT_CLOSE = 1;
    /**
     * Returned by logicUpdate when the Play button has been clicked.
     */
    public static final int RETURN_EVENT_PLAY = 0;
    /**
     * Returned by logicUpdate when no button has been clicked.
     */
    public static final int RETURN_EVENT_NONE = -1;

    // strings filled in by setup and reused on every redraw
    private CharArrayString smTitleString = new CharArrayString(40);
    private CharArrayString smTrackCountString = new CharArrayString(20);
    private CharArrayString smPointsString = new CharArrayString(20);

    // an array for inputting arguments to replace in the localized strings.
    private static String[] smScoreArguments = new String[1];

    // position of the card and other relation values
    private int smX, smY;
    private int smWidth, smHeight;
    private int smTitleX, smTitleY;
    private int smDescriptionX, smDescriptionY, smDescriptionWidth;
    private int smTrackImageX, smTrackImageY;
    private int smPointsFieldX, smPointsFieldY;
    private int smCancelButtonX, smCancelButtonY;
    private int smPlayButtonX, smPlayButtonY;
    private int smPointsTextX, smPointsTextY;

    // on screen elements composing the card
    private SpriteObject smBackground;
    private MenusTextField smDescriptionText;
    private MenusButton smCancelButton;
    private MenusButton smPlayButton;

    // how far the card is opened, from 0 to 1.0
    // this helps with the opening and closing animation
    private float smOpenPcg;

    // the Challenge data this card is showing
    private Challenge mChallenge;

    // the player's points on the challenge
    private int mChallengePoints;

    // the index number of the Challenge in the overall array of Challenges
    private int mChallengeNumber;

    /**
     * The layout is read from the collision boxes of animation 96. Boxes 1 to 7 give positions
     * relative to the card.
     */
    public MapChallengeCardBig() {
        // determines if we are showing reduced or full graphics
        if (Statics.IPHONE_LITE_VERSION) {
            // THEME_IMAGES is static, so every construction replaces the table for all cards. The
            // lite table has only two entries, so challenge numbers 2 and above draw no track
            // image.
            THEME_IMAGES = new int[]{
                    28,
                    49,
            };
        } else {
            THEME_IMAGES = new int[]{
                    28,
                    29,
                    30,
                    31,
                    32,
                    49,
                    50,
                    51,
                    52,
                    53,
                    35,
                    36,
                    37,
                    38,
                    39,
                    42,
                    43,
                    44,
                    45,
                    46,
                    40,
                    33,
                    47,
                    41,
                    48,
                    54,
                    34,
                    55,
            };
        }

        // the card animation holding the layout of the card
        SpriteObject animation = ResourceManager.getAnimation(96);

        // set the width and height of the Challenge card using
        // a collision box.
        CollisionBox cb = animation.getCollisionBox(0);
        smWidth = cb.getWidth();
        smHeight = cb.getHeight();

        // set the x, y of the card's Title
        cb = animation.getCollisionBox(1);
        // The title x is the horizontal centre of box 1. For example, a box at x=10 with width 100
        // gives 60.
        smTitleX = cb.getX() + cb.getWidth() / 2;
        smTitleY = cb.getY() - TEXT_TOP_OFFSET;

        // set the x, y of card's Description
        cb = animation.getCollisionBox(2);
        smDescriptionX = cb.getX();
        smDescriptionY = cb.getY() - TEXT_TOP_OFFSET;
        smDescriptionWidth = cb.getWidth();

        // set the position of the card's Track Image
        cb = animation.getCollisionBox(3);
        smTrackImageX = cb.getX() + cb.getWidth() / 2;
        smTrackImageY = cb.getY() + cb.getHeight() / 2;

        // set the x, y,  of where the Medallion goes
        cb = animation.getCollisionBox(4);
        smPointsFieldX = cb.getX() + cb.getWidth() / 2;
        smPointsFieldY = cb.getY() + cb.getHeight() / 2;

        // set the x,y of the Cancel button
        cb = animation.getCollisionBox(5);
        smCancelButtonX = cb.getX();
        // adapt placement of button on large screens
        if (GLRenderer._width == 854) {
            smCancelButtonX += 10;
        } else {
            smCancelButtonX += BUTTONS_TOP_OFFSET;
        }
        smCancelButtonY = cb.getY() + BUTTONS_TOP_OFFSET * 2;

        // set the x,y of the Play button
        cb = animation.getCollisionBox(6);
        // Play is anchored at the right edge of box 6, while Cancel is anchored at the left edge
        // of box 5.
        smPlayButtonX = cb.getX() + cb.getWidth();
        // adapt placement of button on large screens
        if (GLRenderer._width == 854) {
            smPlayButtonX -= 10;
        } else {
            smPlayButtonX -= BUTTONS_TOP_OFFSET;
        }
        smPlayButtonY = cb.getY() + BUTTONS_TOP_OFFSET * 2;

        // where the string that holds the points to be shown on the
        // medallion will be shown.
        cb = animation.getCollisionBox(7);
        smPointsTextX = cb.getX();
        smPointsTextY = cb.getY();

        // graphics of the buttons
        SpriteObject btnAnimation = ResourceManager.getAnimation(92);
        // get the width of the Close button text so the button width will be able to accommodate the room needed
        int textWidth = DCMinigolf3D.smChallengeFontHeavy.stringWidth(
                Toolkit.getText(102));

        // setup the Play button with the given sprite, default font, text, and its
        // size and alignment.
        smPlayButton = new MenusButton();
        smPlayButton.setGraphics(btnAnimation);
        smPlayButton.setFont(DCMinigolf3D.smChallengeFontHeavy);
        smPlayButton.setText(Toolkit.getText(156));
        smPlayButton.setEvent(BUTTON_EVENT_PLAY);
        smPlayButton.setWidth(textWidth + 30);
        smPlayButton.setHeight(42);
        smPlayButton.setTextAlignment(33);
        smPlayButton.setButtonAlignment(24);
        smPlayButton.setTextYBorder(19);

        // setup the Cancel button with the given sprite, default font, text, and its
        // size and alignment.  Shares many of the values as the Play button does.
        smCancelButton = new MenusButton();
        smCancelButton.setGraphics(btnAnimation);
        smCancelButton.setFont(DCMinigolf3D.smChallengeFontHeavy);
        smCancelButton.setText(Toolkit.getText(102));
        smCancelButton.setEvent(BUTTON_EVENT_CLOSE);
        smCancelButton.setWidth(textWidth + 30);
        smCancelButton.setHeight(42);
        smCancelButton.setTextAlignment(33);
        smCancelButton.setButtonAlignment(20);
        smCancelButton.setTextYBorder(19);

        // background image of the Challenge card
        smBackground = ResourceManager.getAnimation(68);

        // field for showing the description of the Challenge.  This field wraps its text
        // to the width set in setup.
        smDescriptionText = new MenusTextField();
    }

    /**
     * Setup the Challenge Card with the Challenge data, the player's points
     * and the position of the card.
     */
    public void setup(int achallengeNumber, Challenge achallenge, int achallengePoints, int aposX, int aposY) {
        smX = aposX;
        smY = aposY;
        mChallenge = achallenge;
        mChallengePoints = achallengePoints;
        mChallengeNumber = achallengeNumber;

        // setup the two buttons positionally; their x,y values are relative
        // to the the position of the card so need to treat them relative to
        // positional value as well.
        smPlayButton.setX(smX + smPlayButtonX - 20);
        smPlayButton.setY(smY + smPlayButtonY + BUTTONS_TOP_OFFSET - 9);
        smCancelButton.setX(smX + smCancelButtonX + 20);
        smCancelButton.setY(smY + smCancelButtonY + BUTTONS_TOP_OFFSET - 8);

        // reset the localized strings
        smTitleString.clear();
        smTrackCountString.clear();
        smPointsString.clear();


        // adjust the description to not exceed its set bounds
        smDescriptionText.setText(Toolkit.getText(
                Challenge.CHALLENGE_DESCRIPTIONS[mChallenge.getType()]));
        smDescriptionText.setWidth(smDescriptionWidth);
        smDescriptionText.setX(smX + smDescriptionX);
        smDescriptionText.setFont(DCMinigolf3D.smFontHandBlack);
        smDescriptionText.setAlignment(17);
        smDescriptionText.setLineSpacing(-3);
        smDescriptionText.setVisible(true);

        // place the description one font height below its layout position
        int textModifierY = DCMinigolf3D.smFontHandGreen.getHeight();
        smDescriptionText.setY(smY + smDescriptionY + textModifierY);


        // use the correct formats for the Title and Description fields on the Card
        smTitleString.append(Toolkit.getText(
                Challenge.CHALLENGE_TITLES_UPPER[mChallenge.getType()]));
        int[] tracks = mChallenge.getTrackIndices();
        // smScoreArguments is static and shared by all cards; each setup overwrites its single
        // entry.
        smScoreArguments[0] = Integer.toString(tracks.length);
        // A single track uses "1 " followed by text 99; any other count is substituted into text
        // 101.
        if (tracks.length == 1) {
            smTrackCountString.append("1 ");
            smTrackCountString.append(Toolkit.getText(99));

        } else smTrackCountString.append(
                Toolkit.replaceParameters(Toolkit.getText(101),
                        smScoreArguments));

        // add the correct string setup for the points
        if (mChallengePoints == 1 || (Toolkit.getSelectedLanguageIndex() == 1 && mChallengePoints == 0)) {
            smPointsString.append(Toolkit.getText(98));
        } else {
            smPointsString.append(Toolkit.getText(97));
        }
    }

    /**
     * Draw the Challenge Card on screen.
     */
    public void doDraw(GraphicsGL g) {
        // a dark backdrop on top of the whole screen whose transparency
        // follows the open percentage of the card
        g.fillRect(0, 0, GLRenderer._width, GLRenderer._height, 0, 0, 0, 0.5f * smOpenPcg);

        // Below half open, the card is squeezed horizontally about smX, smY. For example, 0.25
        // open draws it at half width. The scale is reset at the end of doDraw either way.
        if (smOpenPcg < 0.5f) {
            // show the card expanding out in a percentage of the
            // sheet's original size.
            g.setPivotPoint(smX, smY);
            g.setScale(smOpenPcg * 2.0f, 1);
        }

        // draw the empty Challenge board w/o any content
        g.setNextDrawAsAnchor(0);
        smBackground.draw(g, smX, smY);

        // the index is contained in the range of the THEME_IMAGES array
        if (mChallengeNumber < THEME_IMAGES.length) {

            // keep the edge of the image from showing because of
            // the filter settings in use
            g.setTextureBorder(0, 0.005f);

            // draw the track image
            SpriteObject trackImage =
                    ResourceManager.getAnimation(THEME_IMAGES[mChallengeNumber]);

            // The texture border set above is cleared again once the image has been drawn.
            g.setDrawAlignedToAnchor(0, 256);
            trackImage.draw(g, smX + smTrackImageX, smY + smTrackImageY);
            g.setTextureBorder(0, 0);
        }

        // find the smX, smY position for the top-left of the card
        int x = smX + (smWidth >> 1);
        int y = smY + (smHeight >> 1);
        int cx = x - (smWidth >> 1);
        int cy = y - (smHeight >> 1);

        // text positions relative to the card
        int textTitleX = smTitleX;
        int textTitleY = smTitleY;
        int textDescriptionX = smDescriptionX + smDescriptionWidth / 2;
        int textDescritionY = smDescriptionY;
        int textPointsX = smPointsTextX;
        int textPointsY = smPointsTextY;

        // determine the type of medallion is show
        if (mChallenge.getIsBonus()) {
            // Bonus cards show their medallion only when the points are above zero.
            if (mChallengePoints > 0) {

                // the bonus medallion is shown only for greater than zero points
                SpriteObject bonusAnim =
                        ResourceManager.getAnimation(124);
                bonusAnim.draw(g, smX + smPointsFieldX, smY + smPointsFieldY);
            }

        } else {
            // show the medallion frame for the number of points
            SpriteObject anim = ResourceManager.getAnimation(99);
            // The number of points is used directly as the frame index, so it must be a frame that
            // animation 99 has.
            anim.setAnimationFrame(mChallengePoints);
            anim.draw(g, smX + smPointsFieldX - 10, smY + smPointsFieldY);
        }

        // after the card is half opened then show the content
        if (smOpenPcg >= 0.5f) {

            // this causes the information to fade in as the animation percentage
            // goes from 0.5 to 1.0
            float tmpAlpha = g.getAlpha();
            // Content alpha rises from 0 at half open to 1 when fully open. For example, 0.75 open
            // gives 0.5. The previous alpha is restored below.
            g.setAlpha((smOpenPcg - 0.5f) * 2.0f);

            // title and track count
            DCMinigolf3D.smFontScorecardHeadline.drawString(g, smTitleString.getString(),
                    cx + textTitleX, cy + textTitleY, 17);
            DCMinigolf3D.smFontHandBlack.drawString(g, smTrackCountString.getString(),
                    cx + textDescriptionX, cy + textDescritionY, 17);

            smDescriptionText.draw(g, true);

            // draw points string if standard card
            if (!mChallenge.getIsBonus()) {

                // the points string is drawn slightly narrowed
                DCMinigolf3D.smFontScorecardHeadline.drawStringScaled(g, smPointsString.getString(),
                        cx + textPointsX - 8, cy + textPointsY,
                        20, 0.9f, 1.0f, false);
            }

            // Draw the buttons at the bottom of the card.
            smPlayButton.draw(g, true);
            smCancelButton.draw(g, true);

            // return back to the alpha setting it was prior
            g.setAlpha(tmpAlpha);
        }

        // reset the pivot point and scale so they are the original values
        g.setPivotPoint(0, 0);
        g.setScale(1, 1);
    }

    /**
     * Update the buttons and return the resulting event.
     *
     * @param timeDelta
     * @return RETURN_EVENT_PLAY, RETURN_EVENT_CLOSE or RETURN_EVENT_NONE
     */
    public int logicUpdate(int timeDelta) {
        // Both buttons are updated every frame before the result is decided. If both fire in the
        // same frame, Play takes priority.
        int playEvent = smPlayButton.update(timeDelta);
        int closeEvent = smCancelButton.update(timeDelta);

        // decide which event occurred after the button are updated.
        if (playEvent == BUTTON_EVENT_PLAY) {

            return RETURN_EVENT_PLAY;
        } else if (closeEvent == BUTTON_EVENT_CLOSE) {

            return RETURN_EVENT_CLOSE;
        } else {
            return RETURN_EVENT_NONE;
        }
    }

    /**
     * Respond to the pointer input by passing it to the buttons.
     */
    public void pointerEventOccurred(int pointerEvent, int px, int py) {
        smPlayButton.pointerEvent(pointerEvent, px, py);
        smCancelButton.pointerEvent(pointerEvent, px, py);
    }

    /**
     * Set the open state of the card by a normalized value.
     * Below 0.5 the card is scaled horizontally; from 0.5 to 1.0
     * its content fades in.
     */
    public void setOpenPercentage(float aopenPcg) {
        // The value is not clamped; doDraw's scale and alpha formulas assume it stays between 0
        // and 1.
        smOpenPcg = aopenPcg;
    }

    /**
     * Check if a point on screen is within the card.
     */
    public boolean isPointerWithin(int touchX, int touchY) {
        // This test treats smX, smY as the centre of the card and excludes the edges. For example,
        // a width of 200 accepts x from smX-99 to smX+99.
        return (
                (touchX > (smX - (smWidth >> 1))) && (touchX < (smX + (smWidth >> 1)))
                        &&
                        (touchY > (smY - (smHeight >> 1))) && (touchY < (smY + (smHeight >> 1)))
        );
    }

    public int getHeight() {
        return smHeight;
    }

    /**
     * Reapplies the button labels and widths from the current localized texts. The title, track
     * count and points strings are rebuilt only in setup.
     */
    public void updateTexts() {
        smPlayButton.setText(Toolkit.getText(156));
        smCancelButton.setText(Toolkit.getText(102));

        // get the width of the Close button text so the button width will be able to accommodate the room needed
        int textWidth = DCMinigolf3D.smChallengeFontHeavy.stringWidth(
                Toolkit.getText(102));
        smPlayButton.setWidth(textWidth + 30);
        smCancelButton.setWidth(textWidth + 30);
    }
}
