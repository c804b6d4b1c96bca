/*
 * A tappable button drawn from one sprite: frame 1 while the pointer is held inside its hit area,
 * frame 0 otherwise. A release inside the hit area stores mEvent, and the next update returns it
 * once before going back to -1, so each tap reaches the caller a single time.
 */
package com.talriro.minigolfcommon.game;

public class MenusSimpleButton extends MenusComponent {
    protected int mCollisionBoxX;
    protected int mCollisionBoxY;
    protected int mEvent;
    protected int mReturnEvent = -1;

    protected SpriteObject mSprite;

    /**
     * The hit area's offset and size start from collision box 0 of the sprite. mWidth and mHeight
     * hold that hit area size, and setHitArea can replace it.
     */
    public MenusSimpleButton(SpriteObject sprite) {
        mSprite = sprite;
        CollisionBox collisionBox = mSprite.getCollisionBox(0);
        mCollisionBoxX = collisionBox.getX();
        mCollisionBoxY = collisionBox.getY();
        mWidth = collisionBox.getWidth();
        mHeight = collisionBox.getHeight();
    }

    public void draw(GraphicsGL graphics, boolean focused) {
        // The pressed frame uses the bounds offset by the hit area, like
        // isInCollisionArea().
        if (iWrapper.isPointerPressedIn(getX() + mCollisionBoxX, getY() + mCollisionBoxY, mWidth, mHeight)) {
            mSprite.setAnimationFrame(1);
        } else {
            mSprite.setAnimationFrame(0);
        }

        mSprite.draw(graphics, getX(), getY());
    }

    public int getHitAreaX() {
        return mCollisionBoxX;
    }

    public int getHitAreaY() {
        return mCollisionBoxY;
    }

    /**
     * Edges are inclusive, so an area 40 wide starting at x 10 accepts x from 10 through 50.
     */
    public boolean isInCollisionArea(int x, int y) {
        int boxX = getX() + mCollisionBoxX;
        int boxY = getY() + mCollisionBoxY;
        return (x >= boxX && x <= boxX + getWidth() && y >= boxY && y <= boxY + getHeight());
    }

    public void pointerEvent(int x, int y, int type) {
        if (type == 1 && isInCollisionArea(x, y)) {
            mReturnEvent = mEvent;
        }
    }

    public void setEvent(int event) {
        mEvent = event;
    }

    public void setHitArea(int hitAreaX, int hitAreaY, int hitAreaWidth, int hitAreaHeight) {
        mCollisionBoxX = hitAreaX;
        mCollisionBoxY = hitAreaY;
        mWidth = hitAreaWidth;
        mHeight = hitAreaHeight;
    }

    /**
     * The stored event is cleared as it is read, so a tap is reported only on the first update
     * after it.
     */
    public int update(int delta) {
        int event = mReturnEvent;
        mReturnEvent = -1;
        return event;
    }
}
