/*
 * Plays challenge 5, whose type is 3, through the ChallengeJobBase helpers in two phases: one
 * track waits idle without a shot until the clock runs out, and the next is holed with one shot.
 * smTimeAttackTimer is read after each phase, and the countdown and result texts are checked in
 * sTexts.
 */
package com.talriro.minigolfcommon.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talriro.minigolfcommon.host.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Time-attack challenge (5): the countdown T111-T113, a clock from the par seconds that scores
 * 1000 with T114 when it runs out in idle, and a holed track that shows T115 and scores its strokes.
 */
@RunWith(GameHost.Runner.class)
public class TimeAttackJobTest extends ChallengeJobBase
{
	private static int clock()
	{
		return (Integer)get(GameEngine.class, "smTimeAttackTimer");
	}

	@Test
	public void clockRunsOutOrTrackHoled() throws Exception
	{
		seed(5, 0, 0, 0, 5, 0, 5);
		openChallenge(5);
		skipPreview();
		assertTrue(until(() -> GameEngine.getGameState() == GameEngine.GAME_ENGINE_STATE_PLAY_TIME_ATTACK_COUNTDOWN, 10000));
		assertEquals(3, GameEngine.getCurrentChallengeType());
		// The clock holds 15000 during the countdown, before it starts to fall.
		assertEquals(15000, clock());
		assertTrue(until(() -> GameEngine.getGameState() == GameEngine.GAME_ENGINE_STATE_PLAY_IDLE, 20000));
		assertTrue(sTexts.contains(Toolkit.getText(111)) && sTexts.contains(Toolkit.getText(112)) && sTexts.contains(Toolkit.getText(113)));
		assertTrue(until(() -> clock() < 14000, 20000));
		assertTrue(until(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_DEBRIEF, 120000));
		// When time runs out in idle the clock ends at 0 and the track scores 1000.
		assertEquals(0, clock());
		assertEquals(1000, DCMinigolf3D.getCurrentChallengeScores()[0]);
		assertTrue(sTexts.contains(Toolkit.getText(114)));
		continueFromDebrief();
		skipPreview();
		shootAt(hole(), 20);
		assertTrue(until(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_DEBRIEF, 60000));
		// The single shot scores 1, and time is still left on the clock.
		assertEquals(1, DCMinigolf3D.getCurrentChallengeScores()[1]);
		assertTrue(clock() > 0);
		assertTrue(sTexts.contains(Toolkit.getText(115)));
	}
}
