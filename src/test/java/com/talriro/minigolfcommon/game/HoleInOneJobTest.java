package com.talriro.minigolfcommon.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talriro.minigolfcommon.host.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Hole-in-one challenge (2): a holed first stroke scores 1; a stroke that stops outside the hole scores 1000, shows T106 and ends the track. */
@RunWith(GameHost.Runner.class)
public class HoleInOneJobTest extends ChallengeJobBase
{
	@Test
	public void firstStrokeHoledOrTrackLost() throws Exception
	{
		seed(5);
		openChallenge(2);
		skipPreview();
		assertEquals(2, GameEngine.getCurrentChallengeType());
		shootAt(hole(), 20);
		continueFromDebrief();
		assertEquals(1, DCMinigolf3D.getCurrentChallengeScores()[0]);
		skipPreview();
		shootAt(hole(), 8);
		assertTrue(until(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_DEBRIEF, 60000));
		assertTrue(GameEngine.getBall().getY() > 0);
		assertEquals(1000, DCMinigolf3D.getCurrentChallengeScores()[1]);
		assertTrue(sTexts.contains(Toolkit.getText(106)));
	}
}
