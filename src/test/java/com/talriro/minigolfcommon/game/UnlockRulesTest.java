package com.talriro.minigolfcommon.game;

import static org.junit.Assert.assertEquals;

import com.talriro.minigolfcommon.host.GameHost;
import com.talriro.minigolffull.MiniGolfFullActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

/**
 * MapScreen.updateSmallCards: a regular card opens at its required total of regular points; the
 * master bonus cards 20-23 open once every regular challenge has a point, the expert ones 24-27
 * once the bonus cards also hold 4 points.
 */
@RunWith(GameHost.Runner.class)
public class UnlockRulesTest
{
	@Test
	public void cardsUnlockByPointsAndCompletedChallenges()
	{
		ActivityController<MiniGolfFullActivity> game = GameHost.launch();
		GameHost.runUntil(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_MENU && MenusWindowsManager.isMainMenu(), 120000);
		int[] scores = DCMinigolf3D.getScores();
		scores[0] = 5;
		scores[1] = 5;
		scores[2] = 4;
		scores[20] = 5;
		assertEquals("0000011111111111111111111111", locks());
		scores[3] = 1;
		assertEquals("0000001111111111111111111111", locks());

		Arrays.fill(scores, 0, 20, 1);
		scores[19] = 0;
		assertEquals("0000001111111111111111111111", locks());
		scores[19] = 1;
		scores[20] = 0;
		assertEquals("0000000111111111111100001111", locks());
		scores[20] = scores[21] = scores[22] = 1;
		scores[23] = 0;
		assertEquals("0000000111111111111100001111", locks());
		scores[23] = 1;
		assertEquals("0000000111111111111100000000", locks());
		scores[19] = 0;
		assertEquals("0000001111111111111111111111", locks());
		game.pause().stop().destroy();
	}

	/** The cards' locked flags after updateSmallCards, '1' for locked. */
	private static String locks()
	{
		MapScreen.updateSmallCards();
		StringBuilder locks = new StringBuilder();
		for (int card = 0; card < 28; card++)
		{
			locks.append(ChallengePlay.locked(card) ? '1' : '0');
		}
		return locks.toString();
	}
}
