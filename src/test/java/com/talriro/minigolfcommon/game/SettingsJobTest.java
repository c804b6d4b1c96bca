/*
 * Changes settings in the Settings menu of one launched game, with the methods run in name order
 * because each starts from the menus and sound state the one before left. Each change is checked
 * in SoundManager or Toolkit, in the button text, and in the career record the game saves, using
 * the MapJobs helpers to wait and tap.
 */
package com.talriro.minigolfcommon.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.talriro.minigolfcommon.game.MapJobs.*;

import com.talriro.minigolfcommon.host.GameHost;
import com.talriro.minigolffull.MiniGolfFullActivity;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;

/**
 * The Settings jobs, in order on one running game: music, sound effects, reset of a career saved
 * before launch, language.
 */
@RunWith(GameHost.Runner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsJobTest
{
	/**
	 * Indices into MenusWindowsManager.mGroups, used to wait until a given group is the root.
	 */
	private static final int MAIN = 0, OPTIONS = 2, SETTINGS = 4, LANGUAGE = 6, RESET = 7;

	private static MiniGolfFullActivity sGame;

	@Test
	public void j02Music() throws IOException
	{
		// The length 126 is 2 flag bytes, a 4-byte language int, 28 4-byte scores, a 4-byte
		// character int and 4 flag bytes; music and sound start on, the first three scores are 5
		// and the character index is 1.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "MiniGolf/iPhoneCareer");
		file.getParentFile().mkdirs();
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		out.writeInt(1);
		out.writeInt(126);
		out.write(new byte[] { 1, 1 });
		out.writeInt(0);
		for (int i = 0; i < 28; i++)
		{
			out.writeInt(i < 3 ? 5 : 0);
		}
		out.writeInt(1);
		out.write(new byte[] { 0, 0, 1, 0 });
		out.close();
		sGame = GameHost.launch().get();
		waitFor(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_MENU && MenusWindowsManager.isMainMenu());
		SoundManager sound = SoundManager.getInstance();
		press(Toolkit.getText(6), OPTIONS);
		press(Toolkit.getText(158), SETTINGS);
		// The label is the item text plus text 142 while music is on, and plus 143 once it is off.
		assertEquals(Toolkit.getText(159) + " " + Toolkit.getText(142), button(Toolkit.getText(159)).mText);

		press(Toolkit.getText(159), SETTINGS);
		waitFor(() -> !sound.getMusicEnabled());
		assertEquals(Toolkit.getText(159) + " " + Toolkit.getText(143), button(Toolkit.getText(159)).mText);
		// Byte 0 of the saved record is the music flag.
		waitFor(() -> record()[0] == 0);
		assertTrue(sound.getSoundsEnabled());
	}

	@Test
	public void j03Sounds()
	{
		SoundManager sound = SoundManager.getInstance();
		press(Toolkit.getText(155), SETTINGS);
		waitFor(() -> !sound.getSoundsEnabled());
		assertEquals(Toolkit.getText(155) + " " + Toolkit.getText(143), button(Toolkit.getText(155)).mText);
		// Byte 1 is the sound flag; music stays off from the previous test.
		waitFor(() -> record()[1] == 0);
		assertFalse(sound.getMusicEnabled());
	}

	@Test
	public void j19Reset() throws IOException
	{
		assertEquals(5, DCMinigolf3D.getScores()[2]);
		assertEquals(1, DCMinigolf3D.getCharacterIndex());
		press(Toolkit.getText(17), RESET);
		press(Toolkit.getText(160), SETTINGS);
		// Offset 118, after 2 flag bytes, the language int and 28 scores, is the first byte of the
		// character int, -1 once the reset writes index -1.
		waitFor(() -> DCMinigolf3D.getCharacterIndex() == -1 && record()[2 + 4 + 28 * 4] == -1);
		assertArrayEquals(new int[28], DCMinigolf3D.getScores());
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(record()));
		// The sound flags stay off across the reset, language and scores go to 0, and the flag
		// bytes change from 0,0,1,0 to 1,1,0,0.
		assertEquals(0, in.readShort());
		assertEquals(0, in.readInt());
		for (int i = 0; i < 28; i++)
		{
			assertEquals(0, in.readInt());
		}
		assertEquals(-1, in.readInt());
		assertEquals(0x01010000, in.readInt());
	}

	@Test
	public void j20Language()
	{
		String play = Toolkit.getText(4);
		press(Toolkit.getText(144), LANGUAGE);
		press(Toolkit.getLanguageDescriptions()[1][0], MAIN);
		assertEquals(1, Toolkit.getSelectedLanguageIndex());
		assertNotEquals(play, Toolkit.getText(4));
		// Looking the button up by the new text checks that the menu shows it.
		button(Toolkit.getText(4));
		// Bytes 2 to 5 hold the language as a big-endian int, so index 1 lands in byte 5.
		waitFor(() -> record()[5] == 1);
	}

	/** The saved career record; the game's loop thread saves it just after the change that a test waits for. */
	private static byte[] record()
	{
		return Toolkit.readRecord("iPhoneCareer");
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
