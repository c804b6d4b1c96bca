package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.host.GameHost;
import com.talriro.minigolffull.MiniGolfFullActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.android.controller.ActivityController;

/**
 * Driving code of the challenge-end job tests: starts the game on a seeded career and plays
 * challenge 0 as a user would, from the main menu's Play through the map to the putts of its three
 * tracks, stopping on the rating page of the last track.
 */
final class ChallengePlay
{
	static final String CAREER = "iPhoneCareer";

	/**
	 * Launches the game with a career record (saveForIPhone's layout: male character, tutorials
	 * done except maybe the all-themes one) and waits for the main menu. The record is written
	 * while the splash shows, before intro loading reads it.
	 */
	static ActivityController<MiniGolfFullActivity> launch(int[] scores, boolean allThemesTutorialSeen) throws IOException
	{
		ActivityController<MiniGolfFullActivity> game = GameHost.launch();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(0x0101);
		out.writeInt(0);
		for (int score : scores)
		{
			out.writeInt(score);
		}
		out.writeInt(0);
		out.write(new byte[] { 0, 0, 1, (byte)(allThemesTutorialSeen ? 1 : 0) });
		Toolkit.writeRecord(CAREER, bytes.toByteArray());
		GameHost.runUntil(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_MENU && MenusWindowsManager.isMainMenu(), 120000);
		return game;
	}

	/** Score i of the saved career record. */
	static int savedScore(int i) throws IOException
	{
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(Toolkit.readRecord(CAREER)));
		in.skipBytes(6 + 4 * i);
		return in.readInt();
	}

	/** Main menu Play, card 0 on the map, Play on its big card, then each track putted out. */
	static void playChallenge0(MiniGolfFullActivity a)
	{
		for (Object c : ((MenusGroup)MenusWindowsManager.getRootComponent()).mComponents)
		{
			if (((MenusButton)c).mEvent == 1000)
			{
				tap(a, (MenusButton)c);
			}
		}
		GameHost.runUntil(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_MAP_SCREEN && mapState() == MapScreen.STATE_NORMAL, 30000);
		MapChallengeCardSmall card = ((MapChallengeCardSmall[])field(MapScreen.class, null, "smChallengeSmallCards"))[0];
		GameHost.tap(a, card.getX() + card.getWidth() / 2, card.getY() + card.getHeight() / 2);
		GameHost.runUntil(() -> mapState() == MapScreen.STATE_CHALLENGE_OPEN, 10000);
		tap(a, (MenusButton)field(MapChallengeCardBig.class, field(MapScreen.class, null, "smChallengeBigCard"), "smPlayButton"));
		for (int track = 0; track < 3; track++)
		{
			GameHost.runUntil(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_PLAY && GameEngine.getGameState() == GameEngine.GAME_ENGINE_STATE_PLAY_TRACK_PREVIEW, 60000);
			GameHost.tap(a, 240, 160);
			BooleanSupplier ready = () -> GameEngine.getGameState() == GameEngine.GAME_ENGINE_STATE_PLAY_IDLE
					|| GameEngine.getGameState() == GameEngine.GAME_ENGINE_STATE_PLAY_TRACK_FINISHED;
			for (int shot = 0; shot < 12; shot++)
			{
				GameHost.runUntil(ready, 30000);
				if (GameEngine.getGameState() != GameEngine.GAME_ENGINE_STATE_PLAY_IDLE)
				{
					break;
				}
				putt(a);
			}
			GameHost.tap(a, 240, 160);
			GameHost.runUntil(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_DEBRIEF, 30000);
			if (track == 2)
			{
				break;
			}
			tapContinue(a);
		}
		tapContinue(a);
		GameHost.runUntil(() -> (Integer)field(DebriefingScreen.class, null, "sm_screen") == 1, 10000);
	}

	static void tapContinue(MiniGolfFullActivity a)
	{
		tap(a, (MenusButton)field(DebriefingScreen.class, null, "sm_continueButton"));
	}

	static int mapState()
	{
		return (Integer)field(MapScreen.class, null, "smCurrentScreenState");
	}

	/**
	 * The map states shown, each change once, until the map reaches state last; the scroll from a
	 * new score to the unlocked cards is left out, as it may last a single update.
	 */
	static List<Integer> mapStatesUntil(int last)
	{
		List<Integer> states = new ArrayList<Integer>();
		GameHost.runUntil(() -> {
			int state = mapState();
			if (DCMinigolf3D.getGameState() == DCMinigolf3D.GS_MAP_SCREEN && state != MapScreen.STATE_SCROLL_FROM_NEW_SCORE_TO_UNLOCK && (states.isEmpty() || states.get(states.size() - 1) != state))
			{
				states.add(state);
			}
			return !states.isEmpty() && states.get(states.size() - 1) == last;
		}, 30000);
		return states;
	}

	static boolean locked(int card)
	{
		return ((MapChallengeCardSmall[])field(MapScreen.class, null, "smChallengeSmallCards"))[card].getIsLocked();
	}

	/** Taps the middle of the area where the button takes touches. */
	static void tap(MiniGolfFullActivity a, MenusButton b)
	{
		int x0 = 480, x1 = -1, y0 = 320, y1 = -1;
		for (int y = 0; y < 320; y++)
		{
			for (int x = 0; x < 480; x++)
			{
				if (b.isInCollisionArea(x, y))
				{
					x0 = Math.min(x0, x);
					x1 = Math.max(x1, x);
					y0 = Math.min(y0, y);
					y1 = Math.max(y1, y);
				}
			}
		}
		GameHost.tap(a, (x0 + x1) / 2, (y0 + y1) / 2);
	}

	static Object field(Class<?> c, Object o, String name)
	{
		try
		{
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	/**
	 * One putt toward the hole, or toward the corner waypoint of a bent course: a press on the ball
	 * and a drag to the point from which GameEngine's aiming (clamp, unprojection, strength 0.174 *
	 * imp^2 / 200) gives the shot nearest the aim. On these courses a putt of strength j stops
	 * about 1.6 j - 2 units away (RecordedScores); one at the hole is up to 3.5 stronger to drop in.
	 */
	private static void putt(MiniGolfFullActivity a)
	{
		float[] b = settledBall();
		BallObject ball = GameEngine.getBall();
		GolfCourse course = GameEngine.getCurrentCourse();
		CameraWaypoint hole = (CameraWaypoint)course.mWaypoints.lastElement(), target = hole;
		for (int w = course.mTotalWayPoints - 2; w > 0; w--)
		{
			CameraWaypoint p = (CameraWaypoint)course.mWaypoints.elementAt(w);
			if (Math.hypot(p.mX - ball.getX(), p.mZ - ball.getZ()) > 6 && Math.hypot(hole.mX - ball.getX(), hole.mZ - ball.getZ()) > Math.hypot(hole.mX - p.mX, hole.mZ - p.mZ))
			{
				target = p;
			}
		}
		float d = (float)Math.hypot(target.mX - ball.getX(), target.mZ - ball.getZ());
		double aim = Math.atan2(target.mZ - ball.getZ(), target.mX - ball.getX()), best = Double.MAX_VALUE;
		float strength = (d + 2.07f) / 1.596f + (target == hole ? 3.5f * Math.min(1f, d / 9f) : 0f);
		int cx = (int)b[0], cy = (int)b[1], fx = cx, fy = cy;
		MousePicker picker = new MousePicker();
		for (int dy = -85; dy <= 85; dy++)
		{
			for (int dx = -85; dx <= 85; dx++)
			{
				float l = (float)Math.sqrt(dx * dx + dy * dy);
				if (l < 10 || l > 85 || cx + dx < 0 || cx + dx >= 480 || cy + dy < 0 || cy + dy >= 320)
				{
					continue;
				}
				picker.unprojectPoint(cx + (int)(dx * (1 / l) * l), cy + (int)(dy * (1 / l) * l), 480, 320, GameEngine.smEngine3d.getTrackSceneManager().getCamera(), ball.getY());
				float[] q = project(picker.getClickPointX(), ball.getY(), picker.getClickPointZ());
				float imp = Math.min((float)Math.hypot(q[0] - b[0], q[1] - b[1]) / 85f * 200f, 200f);
				double error = d * Math.abs(Math.IEEEremainder(Math.atan2(ball.getZ() - picker.getClickPointZ(), ball.getX() - picker.getClickPointX()) - aim, 2 * Math.PI))
						+ 1.6 * Math.abs(0.174f * imp * imp / 200f - strength);
				if (error < best)
				{
					best = error;
					fx = cx + dx;
					fy = cy + dy;
				}
			}
		}
		GameHost.drag(a, cx, cy, fx, fy);
	}

	/** The ball's screen point once the camera has come to rest behind it. */
	private static float[] settledBall()
	{
		float[] seen = project(0, 0, 0), p = seen;
		for (int i = 0; i < 100; i++, seen = p)
		{
			GameHost.runUntil(() -> false, 200);
			p = project(GameEngine.getBall().getX(), GameEngine.getBall().getY(), GameEngine.getBall().getZ());
			if (Math.abs(p[0] - seen[0]) + Math.abs(p[1] - seen[1]) < 0.05f && p[0] > 0 && p[0] < 480 && p[1] > 0 && p[1] < 320)
			{
				break;
			}
		}
		return p;
	}

	private static float[] project(float x, float y, float z)
	{
		float[] p = { x, y, z, 1f, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		GameEngine.smEngine3d.getSceneManager().projectPoints2D(p, 1);
		return p;
	}
}
