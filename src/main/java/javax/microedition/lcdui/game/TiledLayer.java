/*
 * Draws a grid of tiles cut from one tile-set image. setStaticTileSet slices the set into
 * frame-sized images in row-major order, and setCell stores a 1-based tile index per cell. paint
 * either blits a board image that setCell keeps drawn, or, when that image could not be allocated,
 * draws the visible cells one by one.
 */
package javax.microedition.lcdui.game;

import java.lang.reflect.Array;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TiledLayer {

	private Image[] image;

	/**
	 * Starts true and turns false for good if allocating the board image throws OutOfMemoryError.
	 */
	private boolean USE_BOARD_BUFFER = true;

	private Image boardBuffer = null;

	/**
	 * Indexed [column][row]; -1 marks an empty cell, any other value indexes image.
	 */
	private int[][] tile;
	private int sizeX = 0;
	private int sizeY = 0;
	private int imageSizeX = 0;
	private int imageSizeY = 0;
	private int posX = 0;
	private int posY = 0;
	private int xStart;
	private int xStop;
	private int yStart;
	private int yStop;

	public TiledLayer(int columns, int rows, Image image, int tileWidth,
			int tileHeight) throws OutOfMemoryError {
		tile = (int[][]) Array.newInstance(int.class, new int[] { columns, rows });
		for (int[] column : tile) {
			Arrays.fill(column, -1);
		}
		sizeX = columns;
		sizeY = rows;
		if (USE_BOARD_BUFFER) {
			int x = tileWidth * columns;
			int y = tileHeight * rows;
			try {
				boardBuffer = Image.createImage(x, y);
			} catch (OutOfMemoryError e) {
				USE_BOARD_BUFFER = false;
				boardBuffer = null;
			}
		}
		setStaticTileSet(image, tileWidth, tileHeight);
	}

	public void paint(Graphics g) {
		int clipx = g.getClipX();
		int clipy = g.getClipY();
		int clipw = g.getClipWidth();
		int cliph = g.getClipHeight();
		if (USE_BOARD_BUFFER) {
			g.drawImage(boardBuffer, posX, posY, 0);
		} else {
			xStart = 0;
			xStop = sizeX;
			yStart = 0;
			yStop = sizeY;
			int absx = Math.abs(posX);
			int absy = Math.abs(posY);
			if (posX <= 0) {
				// Culls to the clip: with posX -40, clip x 0, clip width 100 and 16-pixel tiles,
				// xStart is 40 / 16 = 2 and xStop is 155 / 16 = 9. A positive posX keeps all
				// columns.
				xStart = (absx + clipx) / imageSizeX;
				xStop = (absx + clipx + clipw + imageSizeX - 1) / imageSizeX;
				if (xStop > sizeX)
					xStop = sizeX;
			}
			if (posY <= 0) {
				yStart = (absy + clipy) / imageSizeY;
				yStop = (absy + clipy + cliph + imageSizeY - 1) / imageSizeY;
				if (yStop > sizeY)
					yStop = sizeY;
			}
			for (int y = yStart; y < yStop; y++) {
				for (int x = xStart; x < xStop; x++) {
					if (tile[x][y] >= 0) {
						g.drawImage(image[tile[x][y]], posX + x * imageSizeX, posY + y
								* imageSizeY, 0);
					}
				}
			}
		}
	}

	public void setCell(int col, int row, int tileIndex) {
		if (tile == null) {
			return;
		}
		if (col < 0 || row < 0 || col >= sizeX || row >= sizeY) {
			return;
		}
		// Index 0 stores -1, an empty cell; index 6 stores 5 and selects image[5].
		tile[col][row] = tileIndex - 1;
		// Only positive indices are drawn into the board buffer, over whatever the cell showed
		// before.
		if (USE_BOARD_BUFFER && tileIndex > 0) {
			boardBuffer.getGraphics().drawImage(image[tileIndex - 1], col * imageSizeX,
					row * imageSizeY, 0);
		}
	}

	public void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	public void setStaticTileSet(Image tileSet, int frameWidth, int frameHeight) {
		int tileHeight = tileSet.getHeight() / frameHeight;
		int tileWidth = tileSet.getWidth() / frameWidth;
		// A 64x32 set with 16x16 frames gives 4 columns by 2 rows, 8 images, and the frame at
		// column 1, row 1 lands at index 5. Integer division drops partial frames at the right and
		// bottom edges.
		image = new Image[(tileHeight * tileWidth)];
		imageSizeX = frameWidth;
		imageSizeY = frameHeight;
		for (int y = 0; y < tileHeight; y++) {
			for (int x = 0; x < tileWidth; x++) {
				image[y * tileWidth + x] = Image.createImage(
						imageSizeX, imageSizeY);
				image[y * tileWidth + x].getGraphics().drawImage(tileSet, -x * frameWidth,
						-y * frameHeight, 0);
			}
		}
	}

	public boolean useBuffer() {
		return USE_BOARD_BUFFER;
	}
}
