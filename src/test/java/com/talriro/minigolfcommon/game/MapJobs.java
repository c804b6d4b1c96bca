package com.talriro.minigolfcommon.game;

import static org.junit.Assert.assertTrue;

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

import org.robolectric.RuntimeEnvironment;

/** Driving shared by the menu and map job tests: a seeded career, waits on the game, the open menu's buttons, taps on a control's hit area. */
final class MapJobs
{
	/** From the opened main menu, Play to the map, ready for input. */
	static void openMap(MiniGolfBaseActivity game)
	{
		runTo(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_MENU && MenusWindowsManager.isMainMenu()
				&& ((MenusButtonScrollingGroup)MenusWindowsManager.getRootComponent()).mState == MenusButtonScrollingGroup.STATE_OPENED);
		MenusButton play = (MenusButton)((MenusGroup)MenusWindowsManager.getRootComponent()).mComponents.get(0);
		tap(game, play::isInCollisionArea);
		runTo(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_MAP_SCREEN && (int)get(null, "smCurrentScreenState") == MapScreen.STATE_NORMAL);
	}

	/** The career record as saveForIPhone writes it, with the given character, the swing and rotate tutorial flags as a new career has them, and the map tutorial seen or not, in the game's record store. */
	static void saveCareer(int character, boolean mapTutorialSeen) throws Exception
	{
		ByteArrayOutputStream career = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(career);
		out.write(new byte[] { 1, 1, 0, 0, 0, 0 });
		out.write(new byte[28 * 4]);
		out.writeInt(character);
		out.write(new byte[] { 1, 1, (byte)(mapTutorialSeen ? 1 : 0), 0 });
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "MiniGolf/iPhoneCareer");
		file.getParentFile().mkdirs();
		try (DataOutputStream store = new DataOutputStream(new FileOutputStream(file)))
		{
			store.writeInt(1);
			store.writeInt(career.size());
			career.writeTo(store);
		}
	}

	static List<Integer> runTo(BooleanSupplier done)
	{
		List<Integer> states = GameHost.runUntil(done, 60000);
		assertTrue("state " + DCMinigolf3D.getGameState(), done.getAsBoolean());
		return states;
	}

	static void tap(MiniGolfBaseActivity game, BiPredicate<Integer, Integer> hit)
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
	static Object get(Object owner, String name)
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

	static void waitFor(BooleanSupplier done)
	{
		GameHost.runUntil(done, 120000);
		assertTrue(done.getAsBoolean());
	}

	static boolean open()
	{
		MenusButtonScrollingGroup root = (MenusButtonScrollingGroup)MenusWindowsManager.getRootComponent();
		boolean open = root != null && root.mState == MenusButtonScrollingGroup.STATE_OPENED && !FadeEffect.isFadingIn();
		for (Object c : root == null ? new Object[0] : root.mComponents.toArray())
		{
			open &= !(c instanceof MenusTextbox) || ((MenusTextbox)c).getState() == MenusTextbox.STATE_OPENED;
		}
		return open;
	}

	static MenusButton button(String label)
	{
		MenusButton b = find(MenusWindowsManager.getRootComponent(), label);
		assertTrue(label, b != null);
		return b;
	}

	static MenusButton find(MenusComponent c, String label)
	{
		if (c instanceof MenusButton && ((MenusButton)c).mText.startsWith(label))
		{
			return (MenusButton)c;
		}
		for (Object child : c instanceof MenusGroup ? ((MenusGroup)c).mComponents.toArray() : new Object[0])
		{
			MenusButton b = find((MenusComponent)child, label);
			if (b != null)
			{
				return b;
			}
		}
		return null;
	}
}
