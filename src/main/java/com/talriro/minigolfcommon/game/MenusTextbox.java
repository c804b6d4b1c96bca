/*
 * A menu group with an open and close fade. open counts mTimer up from 0 to mAnimationTime and
 * close counts it back down; update moves the state from opening to opened and from closing to
 * inactive. The timer sets the alpha of the background and children in draw, and children get
 * pointer events only while the box is opened. The event given to close is returned once by update
 * when the fade ends. The background is a nine-frame sprite stretched to the box size, or a color
 * fill when mColor is not opaque white.
 */
package com.talriro.minigolfcommon.game;

public class MenusTextbox extends MenusGroup {
    public static final int STATE_CLOSING = 2;
    public static final int STATE_INACTIVE = 3;
    public static final int STATE_OPENED = 1;
    public static final int STATE_OPENING = 0;
    /**
     * Frame 1 width, frame 3 height and frame 4 size, cached by setSprite; drawBackground divides
     * by them to get stretch factors.
     */
    private int mHorizontalMiddleStep;
    private int mHorizontalStep;
    protected SpriteObject mSprite;
    protected int mState;
    /**
     * Runs 0..mAnimationTime, and draw uses mTimer / mAnimationTime as alpha.
     */
    protected int mTimer;
    private int mVerticalMiddleStep;
    private int mVerticalStep;
    /**
     * Returned once by update when a close finishes.
     */
    protected int mEventAfterClose = -1;

    /**
     * ARGB. The default opaque white means the sprite's centre frame is drawn and no fill is made.
     */
    protected int mColor = 0xFFFFFFFF;
    protected int mAnimationTime = 200;

    /**
     * The fade-out always starts from full alpha, so a box closed halfway through opening first
     * jumps to fully visible.
     */
    public void close(int gotoEvent) {
        mTimer = mAnimationTime;
        mState = STATE_CLOSING;
        mEventAfterClose = gotoEvent;
    }

    /**
     * Background and children share the timer alpha, and the caller's alpha is put back
     * afterwards.
     */
    public void draw(GraphicsGL graphics, boolean focused) {

        if (mState != STATE_INACTIVE) {
            float oldAlpha = graphics.getAlpha();
            graphics.setAlpha(1f * mTimer / mAnimationTime);
            graphics.setIgnoreAspectRatio(true);
            drawBackground(graphics);
            graphics.setIgnoreAspectRatio(false);
            super.draw(graphics, focused);
            graphics.setAlpha(oldAlpha);
        }
    }

    /**
     * Draws the border pieces in turn around the box, registering each as an anchor so later
     * pieces can be aligned to earlier ones.
     */
    protected void drawBackground(GraphicsGL graphics) {
        int x = getX();
        int y = getY();

        int w = getWidth();
        int h = getHeight();

        float b = mColor & 0xff;
        float g = (mColor >> 8) & 0xff;
        float r = (mColor >> 16) & 0xff;
        float a = (mColor >> 24) & 0xff;

        // Any color other than the default replaces the sprite's centre with a rectangle fill.
        boolean fillWithColor = mColor != 0xFFFFFFFF;

        if (mSprite != null) {
            graphics.setNextDrawAsAnchor(0);
            mSprite.setAnimationFrame(0);
            mSprite.draw(graphics, x, y);
            graphics.setDrawAlignedToAnchor(0, 1);

            graphics.setNextDrawAsAnchor(1);
            mSprite.setAnimationFrame(1);
            // Scaled by w / mHorizontalStep so the edge spans the width: w 300 over a piece 20
            // wide gives 15.
            mSprite.drawScaled(graphics, x, y, w * 1f / mHorizontalStep, 1);
            graphics.setDrawAlignedToAnchor(1, 1);

            graphics.setNextDrawAsAnchor(2);
            mSprite.setAnimationFrame(2);
            mSprite.draw(graphics, x + w, y);
            graphics.setDrawAlignedToAnchor(2, 8);
            graphics.setDrawAlignedToAnchor(1, 1);

            graphics.setNextDrawAsAnchor(3);
            mSprite.setAnimationFrame(5);
            mSprite.drawScaled(graphics, x + w, y - mVerticalStep, 1, -(h * 1f / mVerticalStep));
            graphics.setDrawAlignedToAnchor(3, 8);
            graphics.setDrawAlignedToAnchor(1, 1);

            graphics.setNextDrawAsAnchor(4);
            mSprite.setAnimationFrame(8);
            mSprite.draw(graphics, x + w, y + h);
            graphics.setDrawAlignedToAnchor(4, 2);
            graphics.setDrawAlignedToAnchor(3, 8);

            graphics.setNextDrawAsAnchor(5);
            mSprite.setAnimationFrame(7);
            mSprite.drawScaled(graphics, x, y + h, w * 1f / mHorizontalStep, 1);
            graphics.setDrawAlignedToAnchor(5, 2);
            graphics.setDrawAlignedToAnchor(3, 8);

            graphics.setNextDrawAsAnchor(6);
            mSprite.setAnimationFrame(6);
            mSprite.draw(graphics, x, y + h);
            graphics.setDrawAlignedToAnchor(6, 4);
            graphics.setDrawAlignedToAnchor(5, 2);
            graphics.setDrawAlignedToAnchor(0, 8);

            graphics.setNextDrawAsAnchor(7);
            mSprite.setAnimationFrame(3);
            mSprite.drawScaled(graphics, x, y - mVerticalStep, 1, -(h * 1f / mVerticalStep));

            // Centre frame 4 is stretched to fill the middle only when no color fill will cover
            // it.
            if (!fillWithColor) {
                graphics.setDrawAlignedToAnchor(1, 8);
                graphics.setDrawAlignedToAnchor(3, 2);
                graphics.setDrawAlignedToAnchor(5, 4);
                graphics.setDrawAlignedToAnchor(7, 1);

                mSprite.setAnimationFrame(4);
                mSprite.drawScaled(graphics, x, y - 16,
                        w * 1f / mHorizontalMiddleStep,
                        -(h * 1f / mVerticalMiddleStep));
            }
        }

        // Channels come from the ARGB value divided by 256, so 0xFF gives about 0.996. A fill is
        // drawn only when the alpha byte is above 0.
        if (a > 0.001 && fillWithColor) {
            if (mSprite != null) {
                graphics.setDrawAlignedToAnchor(2, 8);
            }

            graphics.fillRect(GLRenderer.scaleToCurrentWidth(x), GLRenderer.scaleToCurrentHeight(y),
                    GLRenderer.scaleToCurrentWidth(w), GLRenderer.scaleToCurrentHeight(h), r / 256f, g / 256f, b / 256f, a / 256f);
        }
    }

    public int getColor() {
        return mColor;
    }

    public SpriteObject getSprite() {
        return mSprite;
    }

    public int getState() {
        return mState;
    }

    /**
     * Fades in from transparent; update switches to opened once mTimer reaches mAnimationTime.
     */
    public void open() {
        mTimer = 0;
        mState = STATE_OPENING;
    }

    /**
     * Input is dropped while the box is opening, closing or inactive.
     */
    public void pointerEvent(int x, int y, int type) {
        if (mState == STATE_OPENED) {
            super.pointerEvent(x, y, type);
        }
    }

    /**
     * Leaves the box hidden; open must be called before it draws or updates again.
     */
    public void reset() {
        mTimer = 0;
        mState = STATE_INACTIVE;
        super.reset();
    }

    /**
     * Skips the fade-in and shows the box fully at once.
     */
    public void setAsOpened() {
        mState = STATE_OPENED;
        mTimer = mAnimationTime;
    }

    public void setColor(int color) {
        mColor = color;
    }

    /**
     * Leaves the sprite on frame 4. With a null sprite the old step sizes stay, and drawBackground
     * draws only the color fill.
     */
    public void setSprite(SpriteObject sprite) {
        mSprite = sprite;

        if (mSprite != null) {
            mSprite.setAnimationFrame(1);
            mHorizontalStep = mSprite.getCollisionBox(0).getWidth();
            mSprite.setAnimationFrame(3);
            mVerticalStep = mSprite.getCollisionBox(0).getHeight();
            mSprite.setAnimationFrame(4);
            CollisionBox collisionBox = mSprite.getCollisionBox(0);
            mHorizontalMiddleStep = collisionBox.getWidth();
            mVerticalMiddleStep = collisionBox.getHeight();
        }
    }

    /**
     * With mAnimationTime 200 and delta 50, opening takes four calls. A finished close returns
     * mEventAfterClose without calling super.update, and an inactive box returns -1, so its
     * children are not updated in either case.
     */
    public int update(int delta) {

        switch (mState) {
            default:
            case STATE_OPENED:
                break;
            case STATE_OPENING:
                mTimer = Math.min(mTimer + delta, mAnimationTime);

                if (mTimer == mAnimationTime) {
                    mState = STATE_OPENED;
                }
                break;
            case STATE_CLOSING:
                mTimer = Math.max(mTimer - delta, 0);

                if (mTimer == 0) {
                    mState = STATE_INACTIVE;
                    return mEventAfterClose;
                }
                break;
            case STATE_INACTIVE:
                return -1;
        }

        return super.update(delta);
    }
}
