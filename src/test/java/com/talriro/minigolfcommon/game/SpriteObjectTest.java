/*
 * Checks how SpriteObject picks a frame of an Animation built from a byte array, by index and by
 * elapsed time, observed through the x of its collision boxes.
 */
package com.talriro.minigolfcommon.game;

import static org.junit.Assert.*;

import org.junit.Test;

public class SpriteObjectTest
{
	// Byte coordinates, 3 frames (frame 2 shares frame 0), delays 100/50/100, no loop preference.
	// Frame 0: 10x11, box 0 at x 1. Frame 1: 12x13, box 5 at x 7 then box 0 at x 9.
	private static final byte[] BLOB = {
		0, 3, 0, 0, -5, -6, 20, 30, 0, (byte)255, (byte)255, 0, 100, 50, 100, 0,
		10, 11, 1, 0, 1, 2, 3, 4, 0, 0,
		12, 13, 2, 5, 7, 2, 3, 4, 0, 9, 2, 3, 4, 0, 0 };

	private static SpriteObject sprite() throws Exception
	{
		return new SpriteObject(new Animation(BLOB, null), true);
	}

	@Test
	public void frameByIndexGivesItsBoxes() throws Exception
	{
		SpriteObject s = sprite();
		s.setAnimationFrame(1);
		assertEquals(9, s.getCollisionBox(0).getX());
		assertEquals(7, s.getCollisionBox(5).getX());
		assertEquals(12, s.getFrameWidth());
		// Frame 2 reuses frame 0's data, so its box 0 is at x 1 and it has no box 5.
		s.setAnimationFrame(2);
		assertEquals(1, s.getCollisionBox(0).getX());
		assertNull(s.getCollisionBox(5));
	}

	@Test
	public void timeSelectsFrameAndClampsOrLoops() throws Exception
	{
		SpriteObject s = sprite();
		// With delays 100, 50 and 100, 120 ms falls in frame 1, which spans 100 to 150.
		s.setElapsedTime(120);
		assertEquals(9, s.getCollisionBox(0).getX());
		// 10000 ms is past the 250 ms total, so the sprite rests on its last frame, frame 2.
		s.logicUpdate(10000);
		assertEquals(1, s.getCollisionBox(0).getX());
		s.setAnimation(0, -1, false);
		// After setAnimation(0, -1, false) time wraps: 370 - 250 = 120, frame 1 again.
		s.setElapsedTime(250 + 120);
		assertEquals(9, s.getCollisionBox(0).getX());
	}
}
