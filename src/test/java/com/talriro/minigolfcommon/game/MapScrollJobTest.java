package com.talriro.minigolfcommon.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** J5: Play with a character chosen opens the map; the first time it scrolls in and shows its tutorial; a vertical drag scrolls it. */
@RunWith(GameHost.Runner.class)
public class MapScrollJobTest
{
	@Test
	public void firstMapVisitTutorialThenScroll() throws Exception
	{
		saveCareer(0);
		MiniGolfBaseActivity game = GameHost.launch().get();
		runTo(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_MENU && MenusWindowsManager.isMainMenu()
				&& ((MenusButtonScrollingGroup)MenusWindowsManager.getRootComponent()).mState == MenusButtonScrollingGroup.STATE_OPENED);
		MenusButton play = (MenusButton)((MenusGroup)MenusWindowsManager.getRootComponent()).mComponents.get(0);
		tap(game, play::isInCollisionArea);
		assertFalse(runTo(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_MAP_SCREEN).contains(DCMinigolf3D.GS_CHARACTER_SELECTION_SCREEN));
		assertEquals(MapScreen.STATE_INTRO_SCROLLING_TO_TARGET, (int)get(null, "smCurrentScreenState"));
		assertTrue((float)get(null, "smOffsetY") < -100);
		runTo(() -> (int)get(null, "smCurrentScreenState") == MapScreen.STATE_FIRST_TIME_TUTORIAL);
		TutorialTextBox tutorial = (TutorialTextBox)get(null, "smFirstTimeTutorialTextbox");
		assertTrue(tutorial.isActive());
		assertEquals(Toolkit.getText(96), tutorial.mText.getText());
		MapChallengeCardSmall card = ((MapChallengeCardSmall[])get(null, "smChallengeSmallCards"))[0];
		tap(game, card::isPointerWithin);
		runTo(() -> (int)get(null, "smCurrentScreenState") == MapScreen.STATE_CHALLENGE_OPEN);
		assertTrue(MapScreen.smFirstTimeTutorialSeen);
		MenusButton close = (MenusButton)get(get(null, "smChallengeBigCard"), "smCancelButton");
		tap(game, close::isInCollisionArea);
		runTo(() -> (int)get(null, "smCurrentScreenState") == MapScreen.STATE_NORMAL);
		float offset = (float)get(null, "smOffsetY");
		GameHost.drag(game, 240, 250, 240, 100);
		runTo(() -> (float)get(null, "smOffsetY") < offset - 100);
		assertEquals(DCMinigolf3D.GS_MAP_SCREEN, DCMinigolf3D.getGameState());
	}

	/** The career record as saveForIPhone writes it, with the given character and no tutorial seen, in the game's record store. */
	private static void saveCareer(int character) throws Exception
	{
		ByteArrayOutputStream career = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(career);
		out.write(new byte[] { 1, 1, 0, 0, 0, 0 });
		out.write(new byte[28 * 4]);
		out.writeInt(character);
		out.write(new byte[] { 1, 1, 0, 0 });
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
