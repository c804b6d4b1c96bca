package com.talriro.minigolfcommon.game;

import static org.junit.Assert.assertEquals;
import static com.talriro.minigolfcommon.game.MapJobs.*;

import com.talriro.minigolfcommon.MiniGolfBaseActivity;
import com.talriro.minigolfcommon.host.GameHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Tapping an unlocked card opens its big card; Play there starts the challenge on its first track. */
@RunWith(GameHost.Runner.class)
public class ChallengeSelectionJobTest
{
	@Test
	public void playChosenChallenge() throws Exception
	{
		saveCareer(0, true);
		MiniGolfBaseActivity game = GameHost.launch().get();
		openMap(game);
		MapChallengeCardSmall card = ((MapChallengeCardSmall[])get(null, "smChallengeSmallCards"))[1];
		tap(game, card::isPointerWithin);
		runTo(() -> (int)get(null, "smCurrentScreenState") == MapScreen.STATE_CHALLENGE_OPEN);
		MenusButton play = (MenusButton)get(get(null, "smChallengeBigCard"), "smPlayButton");
		tap(game, play::isInCollisionArea);
		List<Integer> states = runTo(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_PLAY);
		assertEquals(DCMinigolf3D.GS_MAP_SCREEN, (int)states.get(0));
		assertEquals(1, MapScreen.getCurrentChallengeIndex());
		assertEquals(Challenge.CHALLENGE_TYPE_VERSUS, GameEngine.getCurrentChallengeType());
		// Only the loading state (GS_3) loads a track; track 3 is the first of challenge 1.
		assertEquals(3, GameEngine.smLoadedLevel);
	}
}
