/*
 * Plays the first track of challenge 0 end to end through simulated taps and drags on the running
 * game, checking GameEngine and DCMinigolf3D state after each input. startChallenge writes a
 * career record to the app's files directory before launch, then steers the menu and map into the
 * track preview. ballOnScreen and centre turn game objects into points of the 480x320 layout for
 * GameHost.tap and drag, and get reads private static fields by reflection.
 */
package com.talriro.minigolfcommon.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talriro.minigolfcommon.host.GameHost;
import com.talriro.minigolffull.MiniGolfFullActivity;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BiPredicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * On the first par track: a release skips the track preview, a putt dragged
 * back from the ball holes it (par text, debrief), a release skips the end-of-hole animation, and
 * Continue on the scorecard loads the next track.
 */
@RunWith(GameHost.Runner.class)
public class PlayHoleJobTest
{
	@Test
	public void playsParHoleAndContinues() throws Exception
	{
		// Both play tutorial flags are set, so the putt follows the preview directly.
		ActivityController<MiniGolfFullActivity> game = startChallenge(0, true, true);
		MiniGolfFullActivity activity = game.get();

		GameHost.tap(activity, 240, 200);
		GameHost.runUntil(() -> GameEngine.getGameState() != GameEngine.GAME_ENGINE_STATE_PLAY_TRACK_PREVIEW, 5000);
		// A preview cut short by the tap leaves the camera timer under 3000.
		assertTrue("preview not cut short", GameEngine.getGameState() != GameEngine.GAME_ENGINE_STATE_PLAY_TRACK_PREVIEW
				&& (int)get(Engine3D.class, null, "mCameraPreviewTimer") < 3000);
		GameHost.runUntil(() -> GameEngine.getGameState() == GameEngine.GAME_ENGINE_STATE_PLAY_IDLE, 10000);

		int[] ball = ballOnScreen();
		MousePicker picker = new MousePicker();
		// Unprojects at the ball's own height, so the click point should land within 0.5 of the
		// ball in x and z before the drag relies on it.
		picker.unprojectPoint(ball[0], ball[1], 480, 320, GameEngine.smEngine3d.getTrackSceneManager().getCamera(), GameEngine.getBall().getY());
		assertTrue("the ball's screen point does not unproject onto the ball",
				Math.hypot(picker.getClickPointX() - GameEngine.getBall().getX(), picker.getClickPointZ() - GameEngine.getBall().getZ()) < 0.5);
		// A drag from the ball 75 layout units toward the bottom of the screen putts it toward -z,
		// which the next wait checks.
		GameHost.drag(activity, ball[0], ball[1], ball[0], ball[1] + 75);
		GameHost.runUntil(() -> GameEngine.getStrokeCount() == 1 && GameEngine.getBall().getZ() < -1, 5000);
		assertEquals(1, GameEngine.getStrokeCount());
		assertTrue("ball did not move", GameEngine.getBall().getZ() < -1);
		GameHost.runUntil(() -> GameEngine.getGameState() == GameEngine.GAME_ENGINE_STATE_PLAY_TRACK_FINISHED, 10000);
		assertEquals(GameEngine.GAME_ENGINE_STATE_PLAY_TRACK_FINISHED, GameEngine.getGameState());
		TextAnimationWithLetters text = (TextAnimationWithLetters)get(GameEngine.class, null, "smTextEffectLetterDropWithStars");
		// Text 117 is the par text shown when the track ends.
		assertEquals(Toolkit.getText(117), text.mText.toString());

		GameHost.tap(activity, 240, 200);
		GameHost.runUntil(() -> GameEngine.getGameState() == GameEngine.GAME_ENGINE_STATE_PLAY_DEBRIEF, 5000);
		assertTrue("end animation not cut short", GameEngine.getGameState() == GameEngine.GAME_ENGINE_STATE_PLAY_DEBRIEF
				&& (int)get(GameEngine.class, null, "smCameraOnCheerCharacterTime") < 3500);
		GameHost.runUntil(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_DEBRIEF && !FadeEffect.isFadingIn(), 10000);
		// The first track's score is its single stroke.
		assertEquals(1, DCMinigolf3D.getCurrentChallengeScores()[0]);

		int[] next = centre(((MenusButton)get(DebriefingScreen.class, null, "sm_continueButton"))::isInCollisionArea);
		GameHost.tap(activity, next[0], next[1]);
		// runUntil returns the states it passed through; loading between debrief and play shows
		// that Continue loaded the next track, index 1.
		assertEquals(Arrays.asList(DCMinigolf3D.GS_DEBRIEF, DCMinigolf3D.GS_LOADING, DCMinigolf3D.GS_PLAY),
				GameHost.runUntil(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_PLAY, 30000));
		assertEquals(1, MapScreen.getCurrentChallengeLevelIndex());
		assertEquals(1, (int)get(DCMinigolf3D.class, null, "smLevelIdx"));
		game.pause().stop().destroy();
	}

	/**
	 * Seeds a career (male character, map tutorial seen, the two play tutorials as given, challenge
	 * scores), launches the game and opens challenge ch through the menu and the map; returns in
	 * the track preview.
	 */
	static ActivityController<MiniGolfFullActivity> startChallenge(int ch, boolean swingTutorial, boolean rotateTutorial, int... scores) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Career body: a music byte and a sound byte (both on), a language int of 0, 28 score
		// ints, a character int, then four flag bytes: swing tutorial, rotate tutorial, map
		// tutorial set to 1 and a last one left 0; 126 bytes in all.
		out.writeShort(0x0101);
		out.writeInt(0);
		for (int i = 0; i < 28; i++)
		{
			// Scores not given are 0; scores past the 28th are not written.
			out.writeInt(i < scores.length ? scores[i] : 0);
		}
		out.writeInt(0);
		out.write(new byte[] { (byte)(swingTutorial ? 1 : 0), (byte)(rotateTutorial ? 1 : 0), 1, 0 });
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "MiniGolf");
		dir.mkdirs();
		// File framing: an int 1, the body length, then the body.
		DataOutputStream file = new DataOutputStream(new FileOutputStream(new File(dir, "iPhoneCareer")));
		file.writeInt(1);
		file.writeInt(bytes.size());
		file.write(bytes.toByteArray());
		file.close();

		ActivityController<MiniGolfFullActivity> game = GameHost.launch();
		// Waits up to two minutes for the main menu with its scrolling root group in state 1.
		GameHost.runUntil(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_MENU && MenusWindowsManager.isMainMenu() && ((MenusButtonScrollingGroup)MenusWindowsManager.getRootComponent()).mState == 1, 120000);
		// The root group's first component is the button that leads to the map, which the next
		// wait checks.
		int[] at = centre(((MenusButton)((MenusGroup)MenusWindowsManager.getRootComponent()).mComponents.elementAt(0))::isInCollisionArea);
		GameHost.tap(game.get(), at[0], at[1]);
		GameHost.runUntil(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_MAP_SCREEN && !FadeEffect.isFadingIn(), 20000);
		at = centre(((MapChallengeCardSmall[])get(MapScreen.class, null, "smChallengeSmallCards"))[ch]::isPointerWithin);
		GameHost.tap(game.get(), at[0], at[1]);
		GameHost.runUntil(() -> (int)get(MapScreen.class, null, "smCurrentScreenState") == MapScreen.STATE_CHALLENGE_OPEN, 5000);
		at = centre(((MenusButton)get(MapChallengeCardBig.class, get(MapScreen.class, null, "smChallengeBigCard"), "smPlayButton"))::isInCollisionArea);
		GameHost.tap(game.get(), at[0], at[1]);
		GameHost.runUntil(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_PLAY && !FadeEffect.isFadingIn(), 30000);
		assertEquals(GameEngine.GAME_ENGINE_STATE_PLAY_TRACK_PREVIEW, GameEngine.getGameState());
		return game;
	}

	/**
	 * The ball's point in the 480x320 layout, through the game's own projection, once the camera
	 * has come to rest.
	 */
	static int[] ballOnScreen()
	{
		int[] last = null, now = null;
		// Runs the game 100 ms between projections and stops when two in a row give the same
		// rounded point; after 100 rounds it returns the latest point even if the camera still
		// moves.
		for (int i = 0; i < 100 && (now == null || !Arrays.equals(last, now)); i++)
		{
			GameHost.runUntil(() -> false, 100);
			BallObject ball = GameEngine.getBall();
			// w is 1 so the point projects as a position.
			float[] p = { ball.getX(), ball.getY(), ball.getZ(), 1 };
			GameEngine.smEngine3d.getSceneManager().projectPoints2D(p, 1);
			last = now;
			now = new int[] { Math.round(p[0]), Math.round(p[1]) };
		}
		return now;
	}

	/** Centre of the layout points a component takes, or null. */
	static int[] centre(BiPredicate<Integer, Integer> inside)
	{
		int n = 0, x = 0, y = 0;
		// Tests every second point of the 480 x 320 grid; 480 being even, that is the even x of
		// each row. A button covering x 100 to 103 on one row hits 100 and 102, so its centre x is
		// 101. The sums stay far below int range: at most 76800 hits of at most 479.
		for (int i = 0; i < 480 * 320; i += 2)
		{
			if (inside.test(i % 480, i / 480))
			{
				n++;
				x += i % 480;
				y += i / 480;
			}
		}
		// Integer division truncates; null when no sampled point is inside.
		return n == 0 ? null : new int[] { x / n, y / n };
	}

	/**
	 * Reads only a field declared on type itself, not an inherited one; owner is null for static
	 * fields, and any reflection failure becomes an IllegalStateException.
	 */
	static Object get(Class<?> type, Object owner, String name)
	{
		try
		{
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
