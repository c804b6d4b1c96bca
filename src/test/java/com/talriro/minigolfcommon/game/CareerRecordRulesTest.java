/*
 * Each test makes a bare Robolectric activity Toolkit's current activity and names the record
 * store "MiniGolf", writes or leaves out the "iPhoneCareer" record, then runs resetCareer and
 * loadCareerForIPhone by reflection and checks fields in SoundManager, Toolkit, DCMinigolf3D,
 * GameEngine and MapScreen. record builds its bytes with DataOutputStream, so every int takes four
 * big-endian bytes.
 */
package com.talriro.minigolfcommon.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.talriro.minigolfcommon.host.GameHost;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The career record's layout: DCMinigolf3D.saveForIPhone writes 126 bytes (music, sfx, language,
 * 28 scores, character, four tutorial flags) and loadCareerForIPhone, after resetCareer, reads them
 * back; a short record sets the fields before its end, a missing one leaves the defaults.
 */
@RunWith(GameHost.Runner.class)
public class CareerRecordRulesTest
{
	private static final int[] SCORES = new int[28];

	static
	{
		for (int i = 0; i < 28; i++)
		{
			// Scores cycle 0 to 5 (0, 1, 2, 3, 4, 5, 0, ...), so reading any score from the wrong
			// slot fails the array compare.
			SCORES[i] = i % 6;
		}
	}

	@Before
	public void recordStore()
	{
		Toolkit.SetCurrentActivity(Robolectric.setupActivity(Activity.class));
		RecordStore.setApplicationName("MiniGolf");
	}

	@Test
	public void savedRecordIsReadBackFieldByField() throws Exception
	{
		byte[] record = record(SCORES, 1);
		// 126 = 2 sound bytes + 4 language + 28 * 4 scores + 4 character + 4 flag bytes.
		assertEquals(126, record.length);
		Toolkit.writeRecord("iPhoneCareer", record);
		load();
		assertFalse(SoundManager.getInstance().getMusicEnabled());
		assertTrue(SoundManager.getInstance().getSoundsEnabled());
		assertEquals(3, Toolkit.getSelectedLanguageIndex());
		assertArrayEquals(SCORES, DCMinigolf3D.getScores());
		assertEquals(1, DCMinigolf3D.getCharacterIndex());
		assertTrue(GameEngine.smShowSwingTutorial && MapScreen.smFirstTimeTutorialSeen);
		assertFalse(GameEngine.smShowRotationTutorial || MapScreen.smAllThemesDoneTutorialSeen);
		DCMinigolf3D.saveForIPhone();
		// Saving right after the load must give the same bytes, so save and load agree on the
		// layout.
		assertArrayEquals(record, Toolkit.readRecord("iPhoneCareer"));
	}

	@Test
	public void shortRecordKeepsTheFieldsReadBeforeItsEnd() throws Exception
	{
		// Cut after 20 bytes: both sound bytes, language, three scores and half of the fourth; the
		// half score is not applied, so scores from index 3 stay 0 and character stays -1.
		Toolkit.writeRecord("iPhoneCareer", Arrays.copyOf(record(SCORES, 1), 2 + 4 + 4 * 3 + 2));
		load();
		assertFalse(SoundManager.getInstance().getMusicEnabled());
		assertEquals(3, Toolkit.getSelectedLanguageIndex());
		assertArrayEquals(Arrays.copyOf(Arrays.copyOf(SCORES, 3), 28), DCMinigolf3D.getScores());
		assertEquals(-1, DCMinigolf3D.getCharacterIndex());
		assertTrue(GameEngine.smShowRotationTutorial);
	}

	@Test
	public void missingRecordLeavesTheDefaults() throws Exception
	{
		assertNull(Toolkit.readRecord("iPhoneCareer"));
		// Turning both sounds off first shows that resetCareer turns them back on, while the
		// missing record changes nothing.
		SoundManager.getInstance().setMusicEnabled(false);
		SoundManager.getInstance().setSoundsEnabled(false);
		load();
		assertTrue(SoundManager.getInstance().getMusicEnabled() && SoundManager.getInstance().getSoundsEnabled());
		assertArrayEquals(new int[28], DCMinigolf3D.getScores());
		assertEquals(-1, DCMinigolf3D.getCharacterIndex());
		assertTrue(GameEngine.smShowSwingTutorial && GameEngine.smShowRotationTutorial);
		assertFalse(MapScreen.smFirstTimeTutorialSeen || MapScreen.smAllThemesDoneTutorialSeen);
	}

	/** Intro loading's career step: resetCareer, then loadCareerForIPhone. */
	private static void load() throws ReflectiveOperationException
	{
		// Reset runs first, so any field the record does not reach keeps its default.
		for (String name : new String[] { "resetCareer", "loadCareerForIPhone" })
		{
			Method method = DCMinigolf3D.class.getDeclaredMethod(name);
			method.setAccessible(true);
			method.invoke(null);
		}
	}

	/** Music off, sfx on, language 3, the scores, the character, then the flags swing 1, rotate 0, map 1, all themes 0. */
	private static byte[] record(int[] scores, int character) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Byte 0 is music (off here), byte 1 sound effects (on).
		out.write(new byte[] { 0, 1 });
		out.writeInt(3);
		for (int score : scores)
		{
			out.writeInt(score);
		}
		out.writeInt(character);
		out.write(new byte[] { 1, 0, 1, 0 });
		return bytes.toByteArray();
	}
}
