package com.talriro.minigolfcommon.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.talriro.minigolfcommon.game.MapJobs.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.talriro.minigolfcommon.host.GameHost;
import com.talriro.minigolffull.MiniGolfFullActivity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/** Menu jobs, in order on one running game: more games, how-to-play and about, hardware Back and exit. */
@RunWith(GameHost.Runner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusJobTest
{
	private static final int MAIN = 0, OPTIONS = 2, INFO = 3, SETTINGS = 4, ABOUT = 5, LANGUAGE = 6, RESET = 7;

	private static MiniGolfFullActivity sGame;

	@Test
	public void test1MoreGames()
	{
		sGame = GameHost.launch().get();
		waitFor(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_MENU && MenusWindowsManager.isMainMenu());
		press(Toolkit.getText(164), MAIN);
		waitFor(() -> shadowOf(sGame).peekNextStartedActivity() != null);
		Intent intent = shadowOf(sGame).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.amazon.com/gp/mas/dl/android?p=APP_PACKAGE_ID&showAll=1", intent.getDataString());
	}

	@Test
	public void test2InfoAndAbout()
	{
		press(Toolkit.getText(6), OPTIONS);
		press(Toolkit.getText(145), INFO);
		MenusScrollingTextbox text = (MenusScrollingTextbox)MenusWindowsManager.mGroups[INFO].mComponents.get(0);
		assertEquals(0, text.mYOffset);
		GameHost.drag(sGame, 240, 250, 240, 100);
		waitFor(() -> text.mYOffset > 0);
		// The drag's momentum carries the text on well past the 150 pixels dragged.
		GameHost.runUntil(() -> false, 500);
		assertTrue(text.mScrollingPercentage > 1.5f * 150 / (text.mScrollingAreaHeight - text.getHeight()));
		press(Toolkit.getText(161), OPTIONS);
		press(Toolkit.getText(146), ABOUT);
		MenusScrollingTextbox about = (MenusScrollingTextbox)MenusWindowsManager.mGroups[ABOUT].mComponents.get(0);
		assertTrue(((MenusTextField)about.mComponents.get(0)).getText().contains(iWrapper.getVersionNumber()));
		press(Toolkit.getText(161), OPTIONS);
	}

	/** A text field narrower than one letter still lays out, a letter to a line. */
	@Test
	public void test2NarrowTextField() throws InterruptedException
	{
		MenusTextField narrow = new MenusTextField();
		narrow.setFont(DCMinigolf3D.smLightTextFont);
		narrow.setWidth(1);
		narrow.setText("OK");
		Thread layout = new Thread(narrow::getHeight);
		layout.setDaemon(true);
		layout.start();
		layout.join(10000);
		assertFalse("the layout never ends", layout.isAlive());
	}

	/** The restart box takes a new message. */
	@Test
	public void test2RestartBoxText()
	{
		MenusWindowsManager.updateRestartBoxText("Replay?", true);
		MenusGroup box = (MenusGroup)MenusWindowsManager.mGroups[8].mComponents.get(0);
		assertEquals("Replay?", ((MenusTextField)box.mComponents.get(0)).getText());
	}

	@Test
	public void test3BackAndExit()
	{
		press(Toolkit.getText(145), INFO);
		back(OPTIONS);
		press(Toolkit.getText(146), ABOUT);
		back(OPTIONS);
		press(Toolkit.getText(158), SETTINGS);
		press(Toolkit.getText(144), LANGUAGE);
		back(SETTINGS);
		press(Toolkit.getText(17), RESET);
		back(SETTINGS);
		back(OPTIONS);
		back(MAIN);
		assertFalse(sGame.isFinishing());
		key(KeyEvent.ACTION_DOWN);
		key(KeyEvent.ACTION_UP);
		assertTrue(sGame.isFinishing());
	}

	private static void key(int action)
	{
		sGame.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
	}

	/** Presses the hardware Back key on the open menu and waits for group root to be open. */
	private static void back(int root)
	{
		waitFor(MapJobs::open);
		key(KeyEvent.ACTION_DOWN);
		key(KeyEvent.ACTION_UP);
		waitFor(() -> MenusWindowsManager.getRootComponent() == MenusWindowsManager.mGroups[root] && open());
	}

	/** Taps the centre of the open menu's button whose text starts with label, then waits for group root to be open. */
	private static void press(String label, int root)
	{
		waitFor(MapJobs::open);
		MenusButton b = button(label);
		tap(sGame, b::isInCollisionArea);
		waitFor(() -> MenusWindowsManager.getRootComponent() == MenusWindowsManager.mGroups[root] && open());
	}
}
