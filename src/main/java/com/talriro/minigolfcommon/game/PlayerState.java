/*
 * Holds one player's hit count, ball position, finished flag, type and character.
 */
package com.talriro.minigolfcommon.game;

public class PlayerState {
	public static final int HUMAN_PLAYER = 0;
	public static final int COMPUTER_PLAYER = 1;
	
	public int mNumberOfHits;
	public float mBallX;
	public float mBallY;
	public float mBallZ;
	public boolean isDone;
	public int mPlayerType;
	public int mPlayerCharacter;
	
	/**
	 * Clears only the done flag and hit count. The ball position, type and character are kept.
	 */
	public void reset() {
		isDone = false;
		mNumberOfHits = 0;
	}
	
	public void setBallPos(float x, float y, float z) {
		mBallX = x;
		mBallY = y;
		mBallZ = z;
	}
	public void setBallPos(BallObject ball) {
		mBallX = ball.getX();
		mBallY = ball.getY();
		mBallZ = ball.getZ();
	}
}
