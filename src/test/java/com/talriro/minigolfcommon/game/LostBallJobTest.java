/*
 * Drives one shot into the fire trap of challenge 4's first track, then checks the recovery after
 * the ball is lost. The test finds the trap among the course objects, projects it to the screen,
 * and drags from the ball on screen. It then waits through the dying state back to idle and
 * compares the ball position, the stroke count and the ghost-arrow flag with the values from
 * before the shot.
 */
package com.talriro.minigolfcommon.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talriro.minigolfcommon.host.GameHost;
import com.talriro.minigolffull.MiniGolfFullActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

/**
 * A putt aimed into the fire trap of challenge 4's first track loses the ball; the ball
 * goes back to where it was hit from, the stroke counts and the ghost arrow shows the last aim.
 */
@RunWith(GameHost.Runner.class)
public class LostBallJobTest
{
	@Test
	public void lostBallIsReplayedFromShotOrigin() throws Exception
	{
		ActivityController<MiniGolfFullActivity> game = PlayHoleJobTest.startChallenge(4, false, false, 5, 5);
		GameHost.runUntil(() -> GameEngine.getGameState() == GameEngine.GAME_ENGINE_STATE_PLAY_IDLE, 20000);
		int[] ball = PlayHoleJobTest.ballOnScreen();
		BallObject b = GameEngine.getBall();
		// The ball position before the shot, which the ball must return to once it is lost.
		float x = b.getX(), y = b.getY(), z = b.getZ();
		ObjectGeneric trap = null;
		for (Object o : GameEngine.getCurrentCourse().getObjectList())
		{
			// Keeps the last fire trap in the object list.
			trap = o instanceof ObjectFiretrap ? (ObjectGeneric)o : trap;
		}
		// The trap's x and z at the ball's height, with w 1, are projected in place to screen x
		// and y.
		float[] p = { trap.mX, y, trap.mZ, 1 };
		GameEngine.smEngine3d.getSceneManager().projectPoints2D(p, 1);
		double d = Math.hypot(p[0] - ball[0], p[1] - ball[1]);
		// The drag ends 60 pixels from the ball on the side away from the trap, so the pulled-back
		// shot heads into it.
		GameHost.drag(game.get(), ball[0], ball[1], ball[0] - (int)Math.round((p[0] - ball[0]) * 60 / d), ball[1] - (int)Math.round((p[1] - ball[1]) * 60 / d));

		GameHost.runUntil(() -> GameEngine.getGameState() == GameEngine.GAME_ENGINE_STATE_PLAY_BALL_DYING, 20000);
		assertEquals(GameEngine.GAME_ENGINE_STATE_PLAY_BALL_DYING, GameEngine.getGameState());
		// Proves the ball really travelled more than 5 units across the ground before it died, so
		// the reset below is not a ball that never moved.
		assertTrue("ball did not move", Math.hypot(b.getX() - x, b.getZ() - z) > 5);
		GameHost.runUntil(() -> GameEngine.getGameState() == GameEngine.GAME_ENGINE_STATE_PLAY_IDLE, 10000);
		assertEquals(GameEngine.GAME_ENGINE_STATE_PLAY_IDLE, GameEngine.getGameState());
		assertEquals(x, b.getX(), 0.01f);
		assertEquals(y, b.getY(), 0.01f);
		assertEquals(z, b.getZ(), 0.01f);
		assertEquals(1, GameEngine.getStrokeCount());
		// Read through reflection from the private static flag, with null as the owner.
		assertTrue((boolean)PlayHoleJobTest.get(GameEngine.class, null, "sm_drawGhostArrow"));
		game.pause().stop().destroy();
	}
}
