/*
 * Shows a box whose children can be dragged up and down when their total height exceeds the box,
 * with momentum and a fading scroll bar. pointerEvent turns a press and drag into changes of
 * mYOffset, mScrollingPercentage and mCursorSpeed. update keeps applying the leftover speed and
 * fades the bar in or out. draw shifts the box by the scrolled distance while the children paint
 * inside a clip. addComponent and setScrollingAreaHeight keep mNeedScrolling current; while it is
 * false, drawing falls back to the plain textbox.
 */
package com.talriro.minigolfcommon.game;

public class MenusScrollingTextbox extends MenusTextbox {
    private static final int PRESSING_STATE_NONE = 0;
    private static final int PRESSING_STATE_TEXT = 1;
    private static final int PRESSING_STATE_THUMB = 2;
    private static final int PRESSING_STATE_BAR = 3;


    private int mBoxY;
    /**
     * Fling speed in pixels per update; each drag step adds 0.55 times its movement, and update
     * applies the speed and moves it 5 closer to zero on each call.
     */
    private float mCursorSpeed;
    protected boolean mNeedScrolling;

    /**
     * Last pointer Y seen during a drag. It is -999 after a release or reset, so drag moves are
     * ignored until a press records a real position.
     */
    private int mPointerOldY;
    /**
     * Scroll bar fade timer, kept separately for each instance.
     */
    private int mScrollBarTimer;
    private int mPressingState;
    private static final boolean USE_OFFSET_APPROACH = false;

    /**
     * Size of the corner piece, read in setSprite from collision box 0 of frame 0; setAreaOffset
     * uses it to reach past the box edges.
     */
    protected int mTextBoxCornerWidth;
    protected int mTextBoxCornerHeight;
    private int mScrollingSpriteOffsetX;
    private int mScrollingSpriteOffsetY;

    /**
     * This will describe the area that should be scrolled.
     */
    private int mAreaX = 0;
    private int mAreaY = 0;
    private int mAreaW = 0;
    private int mAreaH = 0;

    /**
     * Total height of the content; the distance that can be scrolled is this minus the visible
     * height.
     */
    protected int mScrollingAreaHeight;
    protected int mYOffset;
    /**
     * Scroll position clamped to 0..1; 0 means no shift, and 1 means shifted by the full
     * scrollable distance. draw and the scroll bar handle both position themselves from it.
     */
    protected float mScrollingPercentage;

    protected SpriteObject smScrollingSprite = ResourceManager.getAnimation(117);
    protected SpriteObject smScrollingBgHandle = ResourceManager.getAnimation(118);


		private static final int SCROLLBAR_FADE_TIME = 2000;

    /**
     * Clamps mYOffset to 0..(content height minus visible height), where the visible height is the
     * area set by setArea if it has a size, else the box height. The upper bound is applied last,
     * so it wins if the two bounds cross.
     */
    private void clipYOffset() {
        if (mAreaW > 0 && mAreaH > 0) {
            mYOffset = Math.max(0, mYOffset);
            mYOffset = Math.min(mScrollingAreaHeight - mAreaH, mYOffset);
        } else {
            mYOffset = Math.max(0, mYOffset);
            mYOffset = Math.min(mScrollingAreaHeight - mHeight, mYOffset);
        }
    }

    /**
     * Draws the bar sprite, then slides the handle along the bar's collision box. The handle
     * travels the box height minus its own height: with a 200-high box, a 20-high handle and
     * percentage 0.5, its centre is at box Y + 90 + 10.
     */
    private void drawScrollBar(GraphicsGL graphics) {
        // Draw scrolling bar
        int offsetY = mScrollingSpriteOffsetY;
        smScrollingSprite.draw(graphics, 0, offsetY);

        CollisionBox collisionBox = smScrollingSprite.getCollisionBox(0);

        int poleOffs = smScrollingBgHandle.getHeight();
        int poleArea = collisionBox.getHeight() - poleOffs;

        int bgW = collisionBox.getX() + (collisionBox.getWidth() >> 1);
        int bgH = collisionBox.getY() + (int) (mScrollingPercentage * poleArea) + poleOffs / 2;
        // The handle's Y is turned into a distance from the bottom of the screen, after adding the
        // bar's Y offset.
        smScrollingBgHandle.draw(graphics, GLRenderer.scaleToCurrentWidth(bgW), GLRenderer._height - GLRenderer.scaleToCurrentHeight(bgH + offsetY));
    }

    /**
     * Recounts the children's heights after each addition, so draw picks the scrolling path as
     * soon as the content outgrows the box.
     */
    public void addComponent(MenusComponent component) {
        mComponents.addElement(component);
				component.setParent(this);
        updateNeedsScrolling();
    }

    public void draw(GraphicsGL graphics, boolean focused) {
        graphics.setUseSourceAlpha(false);
        if (mState != STATE_INACTIVE) {
            if (mNeedScrolling) {

                float oldAlpha = graphics.getAlpha();
                // The background fades with the open and close timer, as in the plain textbox.
                graphics.setAlpha(mTimer * 1.0f / mAnimationTime);

                graphics.setIgnoreAspectRatio(true);
                drawBackground(graphics);
                graphics.setIgnoreAspectRatio(false);
                graphics.setAlpha(oldAlpha);

                // Children are clipped to the box's vertical span across the full screen width, so
                // content scrolled past the edges is hidden.
                graphics.setClip(0, GLRenderer.scaleToCurrentHeight(getY()), GLRenderer._width,
                        GLRenderer.scaleToCurrentHeight(mHeight));

                int oldY = mY;
                // With content 500 high, a box 200 high and percentage 0.25, the box is moved up
                // by 75 while its children draw.
                float offsetY = (mScrollingAreaHeight - getHeight()) * mScrollingPercentage;
                setY(mY - (int) offsetY);

                for (int index = 0; index < mComponents.size(); index++) {

                    MenusComponent component = (MenusComponent) mComponents.elementAt(index);
                    if (mModalItem != component) {
                        // Non-modal children get focus only when there is no modal item.
                        component.draw(graphics, focused && (mModalItem == null || mModalItem == component));
                    }
                }

                // The modal item is drawn last so it stays on top
                if (mModalItem != null) {

                    for (int index = 0; index < mComponents.size(); index++) {

                        MenusComponent component = (MenusComponent) mComponents.elementAt(index);
                        if (mModalItem == component) {
                            component.draw(graphics, focused && (mModalItem == null || mModalItem == component));
                        }
                    }
                }

                // The original Y must be restored before the clip is reset, so hit tests and later
                // layout see the unscrolled position.
                setY(oldY);
                graphics.setClip(0, 0, GLRenderer._width, GLRenderer._height);
                graphics.setUseSourceAlpha(true);
                if (mScrollBarTimer > 0) {
                    float alpha = graphics.getAlpha();
                    // Bar opacity follows mScrollBarTimer over SCROLLBAR_FADE_TIME, so a full
                    // timer draws it opaque.
                    graphics.setAlpha(mScrollBarTimer * 1.0f / SCROLLBAR_FADE_TIME);
                    drawScrollBar(graphics);
                    graphics.setAlpha(alpha);
                }
            } else {
                super.draw(graphics, focused);
            }
        }
    }


    public int getCornerHeight() {
        return mTextBoxCornerHeight;
    }

    public int getCornerWidth() {
        return mTextBoxCornerWidth;
    }


    public int getScrollingAreaH() {
        return mAreaH;
    }

    public int getScrollingAreaW() {
        return mAreaW;
    }

    public int getScrollingAreaX() {
        return mAreaX;
    }

    public int getScrollingAreaY() {
        return mAreaY;
    }

    public int getScrollingOffsetX() {
        return mScrollingSpriteOffsetX;
    }

    public int getScrollingOffsetY() {
        return mScrollingSpriteOffsetY;
    }

    /**
     * Type 0 starts a press, 2 moves it and 1 ends it. Events are handled only while the content
     * needs scrolling.
     */
    public void pointerEvent(int x, int y, int type) {
        if (mNeedScrolling) {
            int offsetY = (int) ((getHeight() - smScrollingSprite.getHeight()) * mScrollingPercentage);

            // Pressing always scrolls the text; thumb and bar pressing are disabled
            if (type == 0) {
                if (false) {
                    mPressingState = PRESSING_STATE_THUMB;
                } else if (true) {
                    mPressingState = PRESSING_STATE_TEXT;
                } else if (false) {
                    mPressingState = PRESSING_STATE_BAR;
                }
            }

            if (mPressingState == PRESSING_STATE_TEXT) {

                if (type == 0) {
                    mPointerOldY = y;
                } else if (type == 2) {
                    // A drag move without a recorded press, where the old Y is still -999, is
                    // skipped.
                    if (y >= 0 && mPointerOldY >= 0) {
                        int deltaY = y - mPointerOldY;

                        if (deltaY != 0) {
                            mCursorSpeed += deltaY * 0.55f;
                            // Dragging down lowers the offset, which moves the view toward the top
                            // of the content.
                            mYOffset -= deltaY;
                            clipYOffset();
                        }

                        // The movement is turned into a fraction of the scrollable distance:
                        // content 500, box 200 and a 30-pixel drag down lower the percentage by
                        // 0.1.
                        mScrollingPercentage -= deltaY * 1f / (mScrollingAreaHeight * 1f - getHeight());
                        mScrollingPercentage = Math.max(0f, mScrollingPercentage);
                        mScrollingPercentage = Math.min(1f, mScrollingPercentage);

                        mPointerOldY = y;
                    }
                }
            } else if (mPressingState == PRESSING_STATE_THUMB) {

                int offs = mBoxY;
                int posY = y - offs - (smScrollingSprite.getHeight() >> 1);

                float div = smScrollingSprite.getHeight();
                mScrollingPercentage = ((float) y - offs - (smScrollingSprite.getHeight() >> 1))
                        / (getHeight() - div);

                mScrollingPercentage = Math.max(0, mScrollingPercentage);
                mScrollingPercentage = Math.min(1f, mScrollingPercentage);

                mYOffset = mScrollingAreaHeight * posY / (mHeight - smScrollingSprite.getHeight());

                clipYOffset();
            } else if (mPressingState == PRESSING_STATE_BAR) {
                int posY = y - mBoxY - (smScrollingSprite.getHeight() >> 1);
                mScrollingPercentage = ((float) y - getY()) / getHeight();

                mScrollingPercentage = Math.max(0f, mScrollingPercentage);
                mScrollingPercentage = Math.min(1f, mScrollingPercentage);

                mYOffset = mScrollingAreaHeight * posY / (mHeight - smScrollingSprite.getHeight());
                clipYOffset();
                mPressingState = PRESSING_STATE_THUMB;

            }
            // Release ends the press and brings back the -999 marker, so stray moves after lifting
            // do nothing.
            if (type == 1) {
                mPressingState = PRESSING_STATE_NONE;
                mPointerOldY = -999;
            }

            if (mPressingState == PRESSING_STATE_THUMB) {
                smScrollingSprite.setAnimationFrame(smScrollingSprite.getFrameCount() - 1);
            } else {
                smScrollingSprite.setAnimationFrame(0);
            }
        }

    }

    /**
     * super.reset leaves the box inactive, so open() must come after it to start the fade-in
     * again.
     */
    public void reset() {
        mYOffset = 0;
        mPointerOldY = -999;
        mPressingState = PRESSING_STATE_NONE;
        mScrollingPercentage = 0;
        mScrollBarTimer = 0;
        super.reset();
        open();
    }

    /**
     * Offsets are added to the box position at call time, so the stored area does not follow later
     * moves of the box.
     */
    public void setArea(int x, int y, int width, int height) {
        mAreaX = getX() + x;
        mAreaY = getY() + y;
        mAreaW = width;
        mAreaH = height;
    }

    /**
     * Starts one corner outside the box and insets by the offset on both sides. With corner 10,
     * width 200, bar offset 20 and offsetX 5, x is -5 and width is 10 + 200 + 20 - 10 = 220.
     */
    public void setAreaOffset(int offsetX, int offsetY) {
        setArea(-mTextBoxCornerWidth + offsetX,
                -mTextBoxCornerHeight + offsetY,
                mTextBoxCornerWidth + mWidth + mScrollingSpriteOffsetX - offsetX - offsetX,
                mHeight + (mTextBoxCornerHeight << 1) - offsetY - offsetY);

    }

    public void setBoxY(int boxY) {
        mBoxY = boxY;
    }

    /**
     * The scroll check is rerun here, although it is based only on the children's heights.
     */
    public void setScrollingAreaHeight(int scrollingAreaHeight) {
        mScrollingAreaHeight = scrollingAreaHeight;
        updateNeedsScrolling();
    }

    public void setScrollingOffsetX(int offset) {
        mScrollingSpriteOffsetX = offset;
    }

    public void setScrollingOffsetY(int offset) {
        mScrollingSpriteOffsetY = offset;
    }

    /**
     * The parent leaves the sprite on frame 4, so frame 0 is selected before its collision box is
     * read as the corner size.
     */
    public void setSprite(SpriteObject sprite) {
        super.setSprite(sprite);

        sprite.setAnimationFrame(0);
        CollisionBox collisionBox = sprite.getCollisionBox(0);
        mTextBoxCornerWidth = collisionBox.getWidth();
        mTextBoxCornerHeight = collisionBox.getHeight();

    }

    /**
     * Momentum is applied in whole pixels, and the speed shrinks by 5 per call. A speed of 16.5
     * moves the content 16, then 11, 6 and 1 pixels before stopping.
     */
    public int update(int delta) {

        if (mCursorSpeed != 0) {
            mYOffset -= (int) mCursorSpeed;

            clipYOffset();
            mScrollingPercentage -= (int) mCursorSpeed * 1f / (mScrollingAreaHeight * 1f - getHeight());
            mScrollingPercentage = Math.max(0f, mScrollingPercentage);
            mScrollingPercentage = Math.min(1f, mScrollingPercentage);
            if (mCursorSpeed > 0) {
                mCursorSpeed = Math.max(0f, mCursorSpeed - 5);
            } else {
                mCursorSpeed = Math.min(0f, mCursorSpeed + 5);
            }
        }

        // Momentum in either direction counts as moving. The bar fades in ten times faster than
        // it fades out: about 200 ms to full, 2000 ms to vanish.
        if (mPressingState != PRESSING_STATE_TEXT
                && !(Math.abs(mCursorSpeed) > 0.1f)) {
            mScrollBarTimer -= delta;
            mScrollBarTimer = Math.max(mScrollBarTimer, 0);
        } else {
            mScrollBarTimer += delta * 10;
            mScrollBarTimer = Math.min(mScrollBarTimer, SCROLLBAR_FADE_TIME);
        }

        // The parent handles the open and close fade and supplies the return value.
        return super.update(delta);
    }

    /**
     * Scrolling is needed only when the summed child heights exceed the box height. With no
     * children the sum is 0, so the box never scrolls.
     */
    public void updateNeedsScrolling() {
        int height = 0;

        for (int index = 0; index < mComponents.size(); index++) {
            height += ((MenusComponent) mComponents.elementAt(index)).getHeight();
        }
        mNeedScrolling = height > mHeight;
    }
}
