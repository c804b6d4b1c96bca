/*
 * Runs lifecycle jobs in a fixed order on one shared activity controller, sGame, each test
 * starting where the last one left off. a_ starts from a seeded career, b_ and c_ go on from the
 * pause screen, and d_ replays from the map. newStart tears the game down inside the JVM and
 * launches it again, and e_ and f_ use it. The helpers find menu buttons by text id, wait until
 * the button's groups and boxes are open and fading has ended, and then tap the centre of its hit
 * area. The map, the card and the character-selection controls are reached through reflection on
 * private static fields.
 */
package com.talriro.minigolfcommon.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.talriro.minigolfcommon.MiniGolfBaseActivity;
import com.talriro.minigolfcommon.host.GameHost;
import com.talriro.minigolffull.MiniGolfFullActivity;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.function.BiPredicate;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Jobs 26, 22, 23, 24 and 27 (and the pause menu's music toggle of job 2): the app paused by the
 * system during start-up and in play, pause and resume a game, quit the challenge to the map, quit to
 * the main menu, the career loaded by a new start. The methods run in name order, each going on from
 * where the game was left.
 */
@RunWith(GameHost.Runner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseRestartJobTest
{
	/**
	 * The record name that seedCareer writes and career() reads.
	 */
	private static final String CAREER = "iPhoneCareer";
	/**
	 * Replaced by newStart, so the helpers always read it rather than keeping the activity.
	 */
	private static ActivityController<MiniGolfFullActivity> sGame;

	@Test
	public void a_j26PauseInPlayReloadsAndGoesOn() throws Exception
	{
		// Written before launch so that start-up reads it: a character is already chosen, so Play
		// leads to the map.
		seedCareer();
		sGame = GameHost.launch();
		MiniGolfBaseActivity a = sGame.get();
		GameHost.runUntil(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_MENU && MenusWindowsManager.isMainMenu(), 120000);
		ShadowMediaPlayer[] music = new ShadowMediaPlayer[1];
		// The listener keeps the shadow of each media player created, so music[0] is the latest
		// player, the music started after this point.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> music[0] = shadow);
		// Text 4 is the button that leads on from the main menu, to the map here and to character
		// selection in e_.
		tapText(a, 4);
		playChallenge0(a);
		// The splash texture id before the pause; after the reload it must differ.
		int texture = DCMinigolf3D.smImageSplash.getTextureId();
		sGame.pause();
		assertSame("pause menu", MenusWindowsManager.mGroups[1], MenusWindowsManager.getRootComponent());
		assertEquals("music released", ShadowMediaPlayer.State.END, music[0].getState());
		sGame.resume();
		// Resume first enters the GL reload, then returns to the pause state once the reload is
		// done.
		GameHost.runUntil(GLRenderer::isReloading, 10000);
		assertTrue("reloading", GLRenderer.isReloading());
		GameHost.runUntil(() -> !GLRenderer.isReloading() && DCMinigolf3D.getGameState() == DCMinigolf3D.GS_PAUSE, 60000);
		assertEquals(DCMinigolf3D.GS_PAUSE, DCMinigolf3D.getGameState());
		assertNotEquals("texture reloaded", texture, DCMinigolf3D.smImageSplash.getTextureId());
		// The music stays released until the window regains focus.
		assertEquals(ShadowMediaPlayer.State.END, music[0].getState());
		sGame.windowFocusChanged(true);
		assertEquals("music reloaded", ShadowMediaPlayer.State.STARTED, music[0].getState());
	}

	@Test
	public void b_j22PauseAndResume()
	{
		MiniGolfBaseActivity a = sGame.get();
		tapText(a, 161);
		GameHost.runUntil(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_PLAY, 10000);
		assertEquals(DCMinigolf3D.GS_PLAY, DCMinigolf3D.getGameState());
		// Clears the record, so the 126 bytes seen afterwards can only come from the save made on
		// pause.
		Toolkit.writeRecord(CAREER, new byte[0]);
		// The pause zone: a release in the top-right 75x75.
		GameHost.tap(a, 442, 37);
		GameHost.runUntil(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_PAUSE, 10000);
		assertEquals(DCMinigolf3D.GS_PAUSE, DCMinigolf3D.getGameState());
		assertSame("in-game group", MenusWindowsManager.mGroups[1], MenusWindowsManager.getRootComponent());
		GameHost.runUntil(() -> career().length == 126, 5000);
		// 126 is the seeded layout: 2 + 4 + 112 + 4 + 4 bytes.
		assertEquals("career saved on pause", 126, career().length);
		int timer = GameEngine.smGameStateTimer;
		// The wait ends early if the timer moves, so an unchanged timer after 500 ms shows that
		// play is frozen.
		GameHost.runUntil(() -> GameEngine.smGameStateTimer != timer, 500);
		assertEquals("play frozen", timer, GameEngine.smGameStateTimer);

		MenusButton music = tapText(a, 159);
		GameHost.runUntil(() -> !SoundManager.getInstance().getMusicEnabled(), 5000);
		assertFalse(SoundManager.getInstance().getMusicEnabled());
		// The toggle appends text 143 to its label; find matches with startsWith, so the button is
		// still found by text 159.
		assertEquals(Toolkit.getText(159) + " " + Toolkit.getText(143), music.mText);
		// The first byte, 1 in the seed, drops to 0 once the music setting is saved.
		GameHost.runUntil(() -> career()[0] == 0, 5000);
		assertEquals(0, career()[0]);

		back(a);
		GameHost.runUntil(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_PLAY && GameEngine.smGameStateTimer != timer, 10000);
		assertEquals(DCMinigolf3D.GS_PLAY, DCMinigolf3D.getGameState());
		assertNotEquals("play goes on", timer, GameEngine.smGameStateTimer);
		// Back in play pauses again, which leaves c_ on the pause menu.
		back(a);
		GameHost.runUntil(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_PAUSE, 10000);
		assertSame(MenusWindowsManager.mGroups[1], MenusWindowsManager.getRootComponent());
	}

	@Test
	public void c_j23QuitToMap()
	{
		MiniGolfBaseActivity a = sGame.get();
		// Text 15 opens the confirmation in group 8, and text 160 confirms it.
		tapText(a, 15);
		GameHost.runUntil(MenusWindowsManager::isDialogShowing, 5000);
		assertSame("quit confirmation", MenusWindowsManager.mGroups[8], MenusWindowsManager.getRootComponent());
		tapText(a, 160);
		GameHost.runUntil(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_MAP_SCREEN, 30000);
		assertEquals(DCMinigolf3D.GS_MAP_SCREEN, DCMinigolf3D.getGameState());
		// Quitting part-way stores no score for challenge 0.
		assertEquals("no score stored", 0, DCMinigolf3D.getScores()[0]);
	}

	@Test
	public void d_j24QuitToMenu()
	{
		MiniGolfBaseActivity a = sGame.get();
		// c_ left the game on the map, where playChallenge0 starts.
		playChallenge0(a);
		// The top-right pause zone, as in b_.
		GameHost.tap(a, 442, 37);
		GameHost.runUntil(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_PAUSE, 10000);
		tapText(a, 141);
		GameHost.runUntil(MenusWindowsManager::isDialogShowing, 5000);
		// The quit-to-menu confirmation uses group 9.
		assertSame("go-to-menu confirmation", MenusWindowsManager.mGroups[9], MenusWindowsManager.getRootComponent());
		tapText(a, 160);
		GameHost.runUntil(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_MENU, 10000);
		assertEquals(DCMinigolf3D.GS_MENU, DCMinigolf3D.getGameState());
		assertTrue(MenusWindowsManager.isMainMenu());
	}

	/**
	 * A character chosen in a start without a record (each test method has a files dir of its own) is
	 * there after a new start, whose intro loading resets the career before loadCareerForIPhone reads
	 * the record.
	 */
	@Test
	public void e_j27CareerRestoredAfterRestart()
	{
		newStart();
		GameHost.runUntil(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_MENU && MenusWindowsManager.isMainMenu(), 120000);
		tapText(sGame.get(), 4);
		// Waiting for the fade to end, because taps during it would not reach the button.
		GameHost.runUntil(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_CHARACTER_SELECTION_SCREEN && !FadeEffect.isFadingIn(), 30000);
		// Choosing the female button stores character index 1.
		tapIn(sGame.get(), ((MenusSimpleButton)field(CharacterSelectionScreen.class, null, "smFemaleCharacterButton"))::isInCollisionArea);
		GameHost.runUntil(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_MAP_SCREEN, 30000);
		assertEquals(1, DCMinigolf3D.getCharacterIndex());
		newStart();
		List<Integer> states = GameHost.runUntil(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_MENU && MenusWindowsManager.isMainMenu(), 120000);
		// Only the last three states are compared, and Math.max handles a list shorter than three.
		assertEquals(Arrays.asList(DCMinigolf3D.GS_DCHOC_SPLASH, DCMinigolf3D.GS_INTRO_LOADING, DCMinigolf3D.GS_MENU), states.subList(Math.max(0, states.size() - 3), states.size()));
		assertEquals("character", 1, DCMinigolf3D.getCharacterIndex());
	}

	@Test
	public void f_j26PauseDuringStartUpRestartsFromSplash()
	{
		newStart();
		// Pausing while the splash shows cuts start-up short.
		GameHost.runUntil(() -> DChocMIDlet.isInitialised() && DCMinigolf3D.getGameState() == DCMinigolf3D.GS_DCHOC_SPLASH, 30000);
		assertEquals(DCMinigolf3D.GS_DCHOC_SPLASH, DCMinigolf3D.getGameState());
		DChocMIDlet first = DChocMIDlet.getInstance();
		sGame.pause();
		// The pause during start-up destroys the MIDlet instead of showing a pause menu.
		assertNull("MIDlet destroyed", DChocMIDlet.getInstance());
		assertFalse(DChocMIDlet.isInitialised());
		sGame.resume();
		assertEquals(Arrays.asList(DCMinigolf3D.GS_DCHOC_SPLASH, DCMinigolf3D.GS_INTRO_LOADING, DCMinigolf3D.GS_MENU), GameHost.runUntil(
				() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_MENU && MenusWindowsManager.isMainMenu(), 120000));
		// Start-up ran again on a new MIDlet instance.
		assertNotSame(first, DChocMIDlet.getInstance());
		sGame.pause().stop().destroy();
	}

	/**
	 * A new start of the game in this JVM: the activity is destroyed, then the MIDlet's own teardown
	 * (resetState, which destroyApp runs when start-up is cut short) clears what a process end
	 * would, and a new activity is launched.
	 */
	private static void newStart()
	{
		// Taken before the teardown, because a pause can leave getInstance null, as f_ asserts.
		DChocMIDlet midlet = DChocMIDlet.getInstance();
		sGame.pause().stop().destroy();
		midlet.resetState();
		sGame = GameHost.launch();
	}

	/** Character 0 chosen, the swing, rotate and map tutorials seen, laid out as saveForIPhone writes it. */
	private static void seedCareer() throws Exception
	{
		// The activity is only built, not created, to reach its assets; the midlet name in
		// jad.properties names the store the game reads records from.
		MiniGolfBaseActivity a = Robolectric.buildActivity(MiniGolfFullActivity.class).get();
		Properties jad = new Properties();
		jad.load(a.getAssets().open("jad.properties"));
		RecordStore.setApplicationName(jad.getProperty("midlet"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(new byte[] { 1, 1 });
		out.write(new byte[4 + 28 * 4 + 4]);
		out.write(new byte[] { 0, 0, 1, 0 });
		// Byte 0 is 1 here; b_ checks that it turns 0 after the music toggle.
		Toolkit.writeRecord(CAREER, bytes.toByteArray());
	}

	/** The saved career record. */
	private static byte[] career()
	{
		return Toolkit.readRecord(CAREER);
	}

	/** From the map (or on the way to it): challenge 0's card, its Play, until play has run an update. */
	private static void playChallenge0(MiniGolfBaseActivity a)
	{
		// The map is only ready once its state is normal and the fade has ended, because earlier
		// taps are missed.
		GameHost.runUntil(() -> mapState() == MapScreen.STATE_NORMAL && DCMinigolf3D.getGameState() == DCMinigolf3D.GS_MAP_SCREEN && !FadeEffect.isFadingIn(), 30000);
		tapIn(a, ((MapChallengeCardSmall[])field(MapScreen.class, null, "smChallengeSmallCards"))[0]::isPointerWithin);
		GameHost.runUntil(() -> mapState() == MapScreen.STATE_CHALLENGE_OPEN, 10000);
		// The Play button is a private field of the big card, which is itself a private static of
		// MapScreen.
		tapIn(a, ((MenusButton)field(MapChallengeCardBig.class, field(MapScreen.class, null, "smChallengeBigCard"), "smPlayButton"))::isInCollisionArea);
		// A positive state timer shows that play has run at least one update.
		GameHost.runUntil(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_PLAY && GameEngine.smGameStateTimer > 0, 60000);
		assertEquals(DCMinigolf3D.GS_PLAY, DCMinigolf3D.getGameState());
	}

	private static int mapState()
	{
		return (Integer)field(MapScreen.class, null, "smCurrentScreenState");
	}

	/**
	 * A null owner of reads a static field of class c.
	 */
	private static Object field(Class<?> c, Object of, String name)
	{
		try
		{
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(of);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static void back(MiniGolfBaseActivity a)
	{
		// Only key-down is sent; b_ shows that it toggles between play and pause.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Taps the root menu's button labelled with text id, once its group and box are open. */
	private static MenusButton tapText(MiniGolfBaseActivity a, int id)
	{
		MenusButton b = find(MenusWindowsManager.getRootComponent(), Toolkit.getText(id));
		assertNotNull(Toolkit.getText(id), b);
		GameHost.runUntil(() -> opened(b) && !FadeEffect.isFadingIn(), 5000);
		tapIn(a, b::isInCollisionArea);
		return b;
	}

	private static MenusButton find(MenusComponent c, String text)
	{
		// Buttons without text are skipped, so startsWith is never called on null.
		if (c instanceof MenusButton && ((MenusButton)c).mText != null && ((MenusButton)c).mText.startsWith(text))
		{
			return (MenusButton)c;
		}
		// Only groups have children; anything else ends the search at that node.
		for (Object child : c instanceof MenusGroup ? ((MenusGroup)c).mComponents : Arrays.asList())
		{
			MenusButton b = find((MenusComponent)child, text);
			if (b != null)
			{
				return b;
			}
		}
		return null;
	}

	private static boolean opened(MenusComponent c)
	{
		// Walks from the button up through its parents; any textbox or scrolling group that is
		// still opening or closing makes the button not ready.
		for (; c != null; c = c.getParent())
		{
			if (c instanceof MenusTextbox && ((MenusTextbox)c).mState != MenusTextbox.STATE_OPENED
					|| c instanceof MenusButtonScrollingGroup && ((MenusButtonScrollingGroup)c).mState != MenusButtonScrollingGroup.STATE_OPENED)
			{
				return false;
			}
		}
		return true;
	}

	/** Taps the middle of the part of the 480x320 layout where area holds. */
	private static void tapIn(MiniGolfBaseActivity a, BiPredicate<Integer, Integer> area)
	{
		int x0 = 480, y0 = 320, x1 = -1, y1 = -1;
		// Every second pixel of the 480x320 layout is tested, so the box edges are accurate to 2
		// pixels.
		for (int x = 0; x < 480; x += 2)
		{
			for (int y = 0; y < 320; y += 2)
			{
				if (area.test(x, y))
				{
					x0 = Math.min(x0, x);
					x1 = Math.max(x1, x);
					y0 = Math.min(y0, y);
					y1 = Math.max(y1, y);
				}
			}
		}
		assertTrue("nothing to tap", x1 >= 0);
		// The centre of the bounding box, for example 124 for an area from x 100 to 149, whose
		// sampled edges are 100 and 148.
		GameHost.tap(a, (x0 + x1) / 2, (y0 + y1) / 2);
	}
}
