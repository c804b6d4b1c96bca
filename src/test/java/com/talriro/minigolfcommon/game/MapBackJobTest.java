package com.talriro.minigolfcommon.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.talriro.minigolfcommon.MiniGolfBaseActivity;
import com.talriro.minigolfcommon.host.GameHost;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** J7: the map's Back button and the hardware Back return to the main menu; hardware Back on an open big card closes the card. */
@RunWith(GameHost.Runner.class)
public class MapBackJobTest
{
	@Test
	public void backFromMap() throws Exception
	{
		saveCareer(0);
		MiniGolfBaseActivity game = GameHost.launch().get();
		openMap(game);
		MenusButton back = (MenusButton)get(null, "smBackButton");
		tap(game, back::isInCollisionArea);
		assertEquals(DCMinigolf3D.GS_MENU, (int)runTo(() -> DCMinigolf3D.getGameState() != DCMinigolf3D.GS_MAP_SCREEN).get(1));
		openMap(game);
		MapChallengeCardSmall card = ((MapChallengeCardSmall[])get(null, "smChallengeSmallCards"))[0];
		tap(game, card::isPointerWithin);
		runTo(() -> (int)get(null, "smCurrentScreenState") == MapScreen.STATE_CHALLENGE_OPEN);
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		runTo(() -> (int)get(null, "smCurrentScreenState") == MapScreen.STATE_NORMAL);
		assertEquals(DCMinigolf3D.GS_MAP_SCREEN, DCMinigolf3D.getGameState());
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(DCMinigolf3D.GS_MENU, (int)runTo(() -> DCMinigolf3D.getGameState() != DCMinigolf3D.GS_MAP_SCREEN).get(1));
		assertTrue(MenusWindowsManager.isMainMenu());
	}

	/** From the opened main menu, Play to the map, ready for input. */
	private static void openMap(MiniGolfBaseActivity game)
	{
		runTo(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_MENU && MenusWindowsManager.isMainMenu()
				&& ((MenusButtonScrollingGroup)MenusWindowsManager.getRootComponent()).mState == MenusButtonScrollingGroup.STATE_OPENED);
		MenusButton play = (MenusButton)((MenusGroup)MenusWindowsManager.getRootComponent()).mComponents.get(0);
		tap(game, play::isInCollisionArea);
		runTo(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_MAP_SCREEN && (int)get(null, "smCurrentScreenState") == MapScreen.STATE_NORMAL);
	}

	/** The career record as saveForIPhone writes it, with the given character and the map tutorial seen, in the game's record store. */
	private static void saveCareer(int character) throws Exception
	{
		ByteArrayOutputStream career = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(career);
		out.write(new byte[] { 1, 1, 0, 0, 0, 0 });
		out.write(new byte[28 * 4]);
		out.writeInt(character);
		out.write(new byte[] { 1, 1, 1, 0 });
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "MiniGolf/iPhoneCareer");
		file.getParentFile().mkdirs();
		try (DataOutputStream store = new DataOutputStream(new FileOutputStream(file)))
		{
			store.writeInt(1);
			store.writeInt(career.size());
			career.writeTo(store);
		}
	}

	private static List<Integer> runTo(BooleanSupplier done)
	{
		List<Integer> states = GameHost.runUntil(done, 60000);
		assertTrue("state " + DCMinigolf3D.getGameState(), done.getAsBoolean());
		return states;
	}

	private static void tap(MiniGolfBaseActivity game, BiPredicate<Integer, Integer> hit)
	{
		int x0 = 480, y0 = 320, x1 = -1, y1 = -1;
		for (int y = 0; y < 320; y++)
		{
			for (int x = 0; x < 480; x++)
			{
				if (hit.test(x, y))
				{
					x0 = Math.min(x0, x);
					y0 = Math.min(y0, y);
					x1 = Math.max(x1, x);
					y1 = Math.max(y1, y);
				}
			}
		}
		assertTrue("control off screen", x1 >= 0);
		GameHost.tap(game, (x0 + x1) / 2, (y0 + y1) / 2);
	}

	/** A private field of MapScreen (owner null) or of the given object. */
	private static Object get(Object owner, String name)
	{
		try
		{
			Field field = (owner == null ? MapScreen.class : owner.getClass()).getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}
}
