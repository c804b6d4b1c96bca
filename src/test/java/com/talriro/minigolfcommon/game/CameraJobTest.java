/*
 * Starts challenge 0 through PlayHoleJobTest.startChallenge, waits for play idle, then sends one
 * drag and three pinches to the activity's view and reads the camera fields of
 * GameEngine.smEngine3d after each. pinch and touch build raw multi-touch MotionEvents, placing
 * fingers in game coordinates and scaling them to view pixels.
 */
package com.talriro.minigolfcommon.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.talriro.minigolfcommon.host.GameHost;
import com.talriro.minigolffull.MiniGolfFullActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

/**
 * In play, a drag away from the ball turns the camera (closing the rotate tutorial), and
 * a two-finger pinch on the GL view moves the camera nearer or farther within its limits.
 */
@RunWith(GameHost.Runner.class)
public class CameraJobTest
{
	@Test
	public void rotatesAndZoomsCamera() throws Exception
	{
		ActivityController<MiniGolfFullActivity> game = PlayHoleJobTest.startChallenge(0, false, true);
		MiniGolfFullActivity activity = game.get();
		GameHost.runUntil(() -> GameEngine.getGameState() == GameEngine.GAME_ENGINE_STATE_PLAY_IDLE, 20000);
		TutorialTextBox tutorial = (TutorialTextBox)PlayHoleJobTest.get(GameEngine.class, null, "smRotateTutorial");
		assertTrue(tutorial.isActive());

		Engine3D engine = GameEngine.smEngine3d;
		float angle = engine.smCamAngle;
		GameHost.drag(activity, 100, 40, 300, 40);
		// A 200-unit horizontal drag turns the camera angle by 0.6, within 0.03, and the state
		// stays idle.
		assertEquals(angle + 0.6f, engine.smCamAngle, 0.03f);
		assertFalse(tutorial.isActive());
		assertEquals(GameEngine.GAME_ENGINE_STATE_PLAY_IDLE, GameEngine.getGameState());

		pinch(activity, 440, 220);
		assertTrue(engine.smCamDist > 180);
		// A second closing pinch drives the distance to exactly 1200 * WORLD_SCALE, so the zoom is
		// clamped there rather than growing further.
		pinch(activity, 440, 220);
		assertEquals(1200 * GameEngine.WORLD_SCALE, engine.smCamDist, 0f);
		// Spreading the fingers from 220 to 440 brings the camera nearer again, while it stays
		// above 650 * WORLD_SCALE.
		pinch(activity, 220, 440);
		assertTrue(engine.smCamDist < 230 && engine.smCamDist > 650 * GameEngine.WORLD_SCALE);
		// No stroke was counted, so neither the drag nor the pinches took a shot.
		assertEquals(0, GameEngine.getStrokeCount());
		game.pause().stop().destroy();
	}

	/** Two fingers on a line across the top of the view, their span going from span0 to span1. */
	private static void pinch(MiniGolfFullActivity activity, int span0, int span1)
	{
		View view = activity.getDefaultView();
		long down = SystemClock.uptimeMillis();
		touch(view, down, MotionEvent.ACTION_DOWN, span0, 1);
		// The second finger's down carries pointer index 1 in the action's index bits; the bare
		// ACTION_POINTER_DOWN would name pointer 0.
		touch(view, down, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, span0, 2);
		for (int i = 1; i <= 10; i++)
		{
			// Ten moves step the span linearly with integer math, e.g. 440 to 220 gives 418, 396,
			// and so on down to 220.
			touch(view, down, MotionEvent.ACTION_MOVE, span0 + (span1 - span0) * i / 10, 2);
		}
		touch(view, down, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, span1, 2);
		touch(view, down, MotionEvent.ACTION_UP, span1, 1);
		GameHost.runUntil(() -> GameEngine.getGameState() == GameEngine.GAME_ENGINE_STATE_PLAY_IDLE, 2000);
	}

	private static void touch(View view, long down, int action, int span, int fingers)
	{
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
		for (int i = 0; i < fingers; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			// Finger 0 sits at 240 - span/2 and finger 1 at 240 + span/2 in game units, so span is
			// their gap; span 440 gives 20 and 460, then scaled by view width over
			// Toolkit.getScreenWidth().
			coords[i].x = (240 + (i * 2 - 1) * span / 2) * view.getWidth() / (float)Toolkit.getScreenWidth();
			coords[i].y = 30 * view.getHeight() / (float)Toolkit.getScreenHeight();
		}
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		// Runs the game for 50 ms on a condition that never holds, so it steps between one event
		// and the next.
		GameHost.runUntil(() -> false, 50);
	}
}
