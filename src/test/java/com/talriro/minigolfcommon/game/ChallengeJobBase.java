package com.talriro.minigolfcommon.game;

import static org.junit.Assert.assertTrue;

import com.talriro.minigolfcommon.engine3D.DC3DCamera;
import com.talriro.minigolfcommon.host.GameHost;
import com.talriro.minigolffull.MiniGolfFullActivity;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Driving shared by the challenge-mode job tests: a seeded career, the way from the main menu to a
 * challenge's first track, shots played by a drag from the ball, and the texts shown in play.
 */
abstract class ChallengeJobBase
{
	static MiniGolfFullActivity sActivity;
	static final Set<String> sTexts = new LinkedHashSet<String>();

	static Object get(Object owner, String name)
	{
		Class<?> c = owner instanceof Class ? (Class<?>)owner : owner.getClass();
		try
		{
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner instanceof Class ? null : owner);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Writes the career record as DCMinigolf3D.saveForIPhone lays it out: music off (Robolectric's
	 * looping player floods the main looper), sounds on, these scores, character 0, no tutorials left.
	 */
	static void seed(int... scores) throws IOException
	{
		ByteArrayOutputStream record = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(record);
		d.writeShort(0x0001);
		d.writeInt(0);
		for (int i = 0; i < 28; i++)
		{
			d.writeInt(i < scores.length ? scores[i] : 0);
		}
		d.writeInt(0);
		d.writeInt(0x00000101);
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "MiniGolf/iPhoneCareer");
		file.getParentFile().mkdirs();
		DataOutputStream store = new DataOutputStream(new FileOutputStream(file));
		store.writeInt(1);
		store.writeInt(record.size());
		record.writeTo(store);
		store.close();
	}

	static boolean until(BooleanSupplier done, long ms)
	{
		GameHost.runUntil(() -> {
			collectTexts();
			return done.getAsBoolean();
		}, ms);
		return done.getAsBoolean();
	}

	private static void collectTexts()
	{
		Object[] hints = (Object[])get(GameEngine.class, "smAsyncTexts");
		if (hints == null)
		{
			return;
		}
		for (Object hint : hints)
		{
			if ((Integer)get(hint, "smInGameTextEndTime") > 0)
			{
				sTexts.add(((MenusTextField)get(hint, "mInGameTexts")).getText());
			}
		}
		for (String name : new String[] { "smTextEffectLetterDrop", "smTextEffectLetterDropWithStars" })
		{
			TextAnimationWithLetters effect = (TextAnimationWithLetters)get(GameEngine.class, name);
			if (effect.mEnabled)
			{
				sTexts.add(effect.mText.toString());
			}
		}
		if (GameEngine.getGameState() == GameEngine.GAME_ENGINE_STATE_PLAY_TIME_ATTACK_COUNTDOWN)
		{
			sTexts.add(get(GameEngine.class, "sm_inGameTexts").toString());
		}
	}

	static void tap(MenusButton button)
	{
		for (int y = 0; y < 320; y += 2)
		{
			for (int x = 0; x < 480; x += 2)
			{
				if (button.isInCollisionArea(x, y) && button.isInCollisionArea(x + 10, y + 10))
				{
					GameHost.tap(sActivity, x + 5, y + 5);
					return;
				}
			}
		}
		throw new AssertionError("button off screen");
	}

	private static int mapState()
	{
		return (Integer)get(MapScreen.class, "smCurrentScreenState");
	}

	/** Launches the game and opens challenge ch: main menu Play, the card (scrolled into view), Play on the big card. */
	static void openChallenge(int ch)
	{
		sActivity = GameHost.launch().get();
		assertTrue(until(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_MENU && MenusWindowsManager.isMainMenu(), 120000));
		until(() -> false, 500);
		for (Object button : ((MenusGroup)MenusWindowsManager.getRootComponent()).mComponents)
		{
			if (Toolkit.getText(4).equals(((MenusButton)button).mText))
			{
				tap((MenusButton)button);
			}
		}
		assertTrue(until(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_MAP_SCREEN && mapState() == MapScreen.STATE_NORMAL, 30000));
		MapChallengeCardSmall card = ((MapChallengeCardSmall[])get(MapScreen.class, "smChallengeSmallCards"))[ch];
		while (card.getY() < 40 || card.getY() + card.getHeight() > 280)
		{
			GameHost.drag(sActivity, 240, 160, 240, card.getY() < 40 ? 220 : 100);
			float[] last = { Float.NaN };
			until(() -> {
				float offset = (Float)get(MapScreen.class, "smOffsetY");
				boolean still = offset == last[0];
				last[0] = offset;
				return still;
			}, 10000);
		}
		GameHost.tap(sActivity, card.getX() + card.getWidth() / 2, card.getY() + card.getHeight() / 2);
		assertTrue(until(() -> mapState() == MapScreen.STATE_CHALLENGE_OPEN, 10000));
		until(() -> false, 300);
		tap((MenusButton)get(get(MapScreen.class, "smChallengeBigCard"), "smPlayButton"));
	}

	/** Waits for a track's preview and ends it with a tap. */
	static void skipPreview()
	{
		assertTrue(until(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_PLAY
				&& GameEngine.getGameState() == GameEngine.GAME_ENGINE_STATE_PLAY_TRACK_PREVIEW, 60000));
		until(() -> false, 300);
		GameHost.tap(sActivity, 240, 160);
	}

	/** Taps Continue on the scorecard. */
	static void continueFromDebrief()
	{
		assertTrue(until(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_DEBRIEF, 60000));
		until(() -> false, 700);
		tap((MenusButton)get(DebriefingScreen.class, "sm_continueButton"));
	}

	static float[] hole()
	{
		GolfCourse course = GameEngine.getCurrentCourse();
		CameraWaypoint w = (CameraWaypoint)course.mWaypoints.elementAt(course.mTotalWayPoints - 1);
		return new float[] { w.mX, w.mZ };
	}

	private static float[] screen(float x, float y, float z)
	{
		float[] p = { x, y, z, 1 };
		GameEngine.smEngine3d.getSceneManager().projectPoints2D(p, 1);
		return p;
	}

	/** Touch coordinate v as the game receives it after the view's pixels. */
	private static int received(int v, int pixels, int layout)
	{
		return (int)(Math.round(v * pixels / (float)layout) * (layout / (float)pixels));
	}

	/**
	 * Hits the ball toward the point (x, z) with impulse j: waits in idle for the camera to settle,
	 * presses on the ball's screen point and drags to the point that GameEngine's aiming turns into
	 * the impulse nearest the wanted one, then releases.
	 */
	static void shootAt(float[] target, float j)
	{
		BallObject ball = GameEngine.getBall();
		float[] p = { 0, 0 };
		for (boolean still = false; !still; )
		{
			assertTrue(until(() -> GameEngine.getGameState() == GameEngine.GAME_ENGINE_STATE_PLAY_IDLE, 60000));
			float[] old = p;
			until(() -> false, 300);
			p = screen(ball.getX(), ball.getY(), ball.getZ());
			still = Math.abs(p[0] - old[0]) < 0.3f && Math.abs(p[1] - old[1]) < 0.3f;
		}
		double dx = target[0] - ball.getX(), dz = target[1] - ball.getZ(), n = Math.hypot(dx, dz);
		DC3DCamera camera = GameEngine.smEngine3d.getTrackSceneManager().getCamera();
		MousePicker picker = new MousePicker();
		int cx = (int)p[0], cy = (int)p[1], bestX = 0, bestY = 0;
		double best = Double.MAX_VALUE;
		for (int y = cy - 90; y <= cy + 90; y++)
		{
			for (int x = cx - 90; x <= cx + 90; x++)
			{
				int ux = received(x, sActivity.getDefaultView().getWidth(), 480) - cx, uy = received(y, sActivity.getDefaultView().getHeight(), 320) - cy;
				float d = (float)Math.sqrt(ux * ux + uy * uy), c = Math.min(d, 85f);
				if (d < 20)
				{
					continue;
				}
				picker.unprojectPoint(cx + (int)(ux / d * c), cy + (int)(uy / d * c), 480, 320, camera, ball.getY());
				float[] q = screen(picker.getClickPointX(), picker.getClickPointY(), picker.getClickPointZ());
				double imp = Math.min(Math.hypot(q[0] - p[0], q[1] - p[1]) / 85 * 200, 200), k = GameEngine.IMPULSE_MULTIPLIER * 0.2 * imp * imp / 200;
				double ix = ball.getX() - picker.getClickPointX(), iz = ball.getZ() - picker.getClickPointZ(), m = Math.hypot(ix, iz);
				double error = Math.hypot(ix / m * k - dx / n * j, iz / m * k - dz / n * j);
				if (error < best)
				{
					best = error;
					bestX = x;
					bestY = y;
				}
			}
		}
		GameHost.drag(sActivity, cx, cy, bestX, bestY);
	}
}
