/*
 * Holds an image with a position, a collision box and an optional rotate or mirror transform, and
 * draws it. paint turns the canvas about the reference pixel, an offset from the top-left
 * position, draws, then turns it back.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
	public static final int TRANS_MIRROR = 2;
	public static final int TRANS_MIRROR_ROT180 = 1;
	public static final int TRANS_MIRROR_ROT270 = 4;
	public static final int TRANS_MIRROR_ROT90 = 7;
	public static final int TRANS_NONE = 0;
	public static final int TRANS_ROT180 = 3;
	public static final int TRANS_ROT270 = 6;
	public static final int TRANS_ROT90 = 5;

	private Image image;
	private int posX = 0;
	private int posY = 0;
	private int width = 0;
	private int height = 0;
	/**
	 * An offset from posX and posY, not a screen coordinate; paint adds the position to it.
	 */
	private int refPixelPosX = 0;
	private int refPixelPosY = 0;
	private int transform = 0;

	public Sprite(Image image) {
		this.image = image;
		width = this.image.getWidth();
		height = this.image.getHeight();
	}

	public boolean collidesWith(Sprite s, boolean pixelLevel) {
		// Boxes must overlap strictly: a sprite at x 0 with width 10 and one at x 10 give 0 + 10 >
		// 10, which is false, so touching edges do not collide.
		if (posY + height > s.posY && posY < s.posY + s.height) {
			if (posX + width > s.posX && posX < s.posX + s.width) {
				// TODO pixellevel
				return true;
			}
		}
		return false;
	}

	public int getHeight() {
		return height;
	}

	public int getRefPixelX() {
		return refPixelPosX;
	}

	public int getRefPixelY() {
		return refPixelPosY;
	}

	public int getWidth() {
		return width;
	}

	public void paint(Graphics g) {
		if (transform == TRANS_NONE) {
			g.drawImage(image, posX, posY, 0);
		} else {
			float degree = 0.0f;
			// The mirrored transforms flip about the vertical axis first, then rotate.
			boolean mirror = transform == TRANS_MIRROR || transform == TRANS_MIRROR_ROT90
					|| transform == TRANS_MIRROR_ROT180 || transform == TRANS_MIRROR_ROT270;
			// TRANS_MIRROR matches no case, so degree stays 0 and only the flip applies.
			switch (transform) {
			case Sprite.TRANS_ROT90:
			case Sprite.TRANS_MIRROR_ROT90:
				degree = 90.0f;
				break;
			case Sprite.TRANS_ROT180:
			case Sprite.TRANS_MIRROR_ROT180:
				degree = 180.0f;
				break;
			case Sprite.TRANS_ROT270:
			case Sprite.TRANS_MIRROR_ROT270:
				degree = 270.0f;
				break;
			}
			int refX=posX + refPixelPosX;
			int refY=posY + refPixelPosY;
			g.getCanvas().rotate(degree, refX, refY);
			if (mirror) {
				g.getCanvas().scale(-1, 1, refX, refY);
			}
			g.drawImage(image, posX, posY, 0);
			// Flipping and rotating back restores the canvas so later drawing is not turned.
			if (mirror) {
				g.getCanvas().scale(-1, 1, refX, refY);
			}
			g.getCanvas().rotate(-degree,refX, refY);
		}
	}
	
	public void setImage(Image image, int frameWidth, int frameHeight) {
		this.image = image;
		// The frame size, not the image size, becomes the box that collidesWith tests.
		this.width = frameWidth;
		this.height = frameHeight;
	}

	public void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	public void setRefPixelPosition(int x, int y) {
		refPixelPosX = x;
		refPixelPosY = y;
	}

	public void setTransform(int transform) {
		// A value outside the eight constants draws unturned, as a rotation of 0 with no flip.
		this.transform = transform;
	}
}
