/*
 * Checks scoring rules by setting DebriefingScreen's private static challenge and score arrays and
 * calling its private setScore, and by calling TrophyScreen's private calculateUnlockedTrophies on
 * chosen 28-entry score arrays. Each rule is pinned by example values at its boundaries.
 */
package com.talriro.minigolfcommon.game;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The points a finished challenge earns (DebriefingScreen.setScore) and the trophies a career's
 * points win (TrophyScreen.calculateUnlockedTrophies).
 */
@RunWith(RobolectricTestRunner.class)
public class PointsAndTrophiesRulesTest
{
	/**
	 * Par per track, 10 in total.
	 */
	private static final int[] PARS = { 2, 4, 4 };

	@Before
	public void loadTexts()
	{
		// Each test first gives Toolkit a Robolectric activity.
		Toolkit.SetCurrentActivity(Robolectric.setupActivity(Activity.class));
	}

	@Test
	public void parPointsAreTheMarginUnderParPlusOneFromZeroToFive()
	{
		// Par total 10: 12 or 11 strokes give 0, 10 gives 1, 9 gives 2, while 6 and 3 would give 5
		// and 8, so the result is capped at 5. With the bonus flag any total at or under par gives
		// 1, over par 0.
		assertEquals(0, points(0, false, PARS, 3, 4, 5));
		assertEquals(0, points(0, false, PARS, 3, 4, 4));
		assertEquals(1, points(0, false, PARS, 2, 4, 4));
		assertEquals(2, points(0, false, PARS, 2, 3, 4));
		assertEquals(5, points(0, false, PARS, 1, 2, 3));
		assertEquals(5, points(0, false, PARS, 1, 1, 1));
		assertEquals(1, points(0, true, PARS, 1, 1, 1));
		assertEquals(1, points(0, true, PARS, 2, 4, 4));
		assertEquals(0, points(0, true, PARS, 2, 4, 5));
	}

	@Test
	public void versusPointsAreTheMarginUnderTheComputerPlusOne()
	{
		int[] computer = { 3, 3, 3 };
		// Computer total 9: 10 strokes give 0, 9 give 1, 6 give 4, and 4 would give 6 but is
		// capped to 5; with the bonus flag the result is 1 or 0.
		assertEquals(0, points(1, false, computer, 3, 3, 4));
		assertEquals(1, points(1, false, computer, 3, 3, 3));
		assertEquals(4, points(1, false, computer, 2, 2, 2));
		assertEquals(5, points(1, false, computer, 1, 1, 2));
		assertEquals(1, points(1, true, computer, 1, 1, 2));
		assertEquals(0, points(1, true, computer, 3, 3, 4));
	}

	@Test
	public void holeInOneAndTimeAttackCountTheTracksPassed()
	{
		// Type 3 is the time-attack type of TimeAttackJobTest, where 1000 scores a track whose
		// clock ran out: only 1000 fails, 999 still counts. In type 2 the 1s count and the 1000s
		// do not.
		assertEquals(3, points(2, false, null, 1, 1000, 1, 1000, 1));
		assertEquals(0, points(2, false, null, 1000, 1000, 1000, 1000, 1000));
		assertEquals(4, points(3, false, null, 3, 1000, 2, 999, 5));
		assertEquals(5, points(3, false, null, 1, 2, 3, 4, 5));
	}

	@Test
	public void trophiesNeedEveryChallengeOfTheirSetOrExactlyOneHundredPoints()
	{
		// Index ranges of the six sets: 0-4, 5-9, 10-14, 15-19, 20-23 and 24-27; the seventh
		// trophy has no set.
		int[] ends = { 0, 5, 10, 15, 20, 24, 28 };
		for (int set = 0; set < 6; set++)
		{
			int[] scores = new int[28];
			// A 1 in every challenge of one set wins only that set's trophy, and a 0 in its last
			// challenge takes it away again.
			Arrays.fill(scores, ends[set], ends[set + 1], 1);
			char[] won = "0000000".toCharArray();
			won[set] = '1';
			assertEquals(new String(won), trophies(scores));
			scores[ends[set + 1] - 1] = 0;
			assertEquals("0000000", trophies(scores));
		}
		int[] scores = new int[28];
		// Twenty challenges at 5 make exactly 100 points, which wins the seventh trophy along with
		// the first four sets; 99 or 101 points lose only the seventh.
		Arrays.fill(scores, 0, 20, 5);
		assertEquals("1111001", trophies(scores));
		scores[19] = 4;
		assertEquals("1111000", trophies(scores));
		scores[19] = 6;
		assertEquals("1111000", trophies(scores));
	}

	/** TrophyScreen.calculateUnlockedTrophies as a string, '1' for each trophy won. */
	private static String trophies(int[] scores)
	{
		try
		{
			Method calculate = TrophyScreen.class.getDeclaredMethod("calculateUnlockedTrophies", int[].class);
			calculate.setAccessible(true);
			StringBuilder won = new StringBuilder();
			for (boolean trophy : (boolean[])calculate.invoke(null, scores))
			{
				won.append(trophy ? '1' : '0');
			}
			return won.toString();
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	/** DebriefingScreen.setScore for a finished challenge of the type, with par (or computer) and player scores per track. */
	private static int points(int type, boolean bonus, int[] par, int... strokes)
	{
		// The length of strokes sets the track count; par goes in both as the challenge's par and
		// as the NPC scores.
		Challenge challenge = new Challenge(type, 0, 5, new int[strokes.length], par, null, bonus);
		try
		{
			set("smChallenge", challenge);
			set("smCurrentChallengeScores", strokes);
			set("smCurrentNPCScores", par);
			Method setScore = DebriefingScreen.class.getDeclaredMethod("setScore");
			setScore.setAccessible(true);
			setScore.invoke(null);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
		return DebriefingScreen.getScore();
	}

	private static void set(String name, Object value) throws ReflectiveOperationException
	{
		Field field = DebriefingScreen.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
