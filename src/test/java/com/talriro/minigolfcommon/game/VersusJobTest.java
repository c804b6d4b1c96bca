package com.talriro.minigolfcommon.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talriro.minigolfcommon.host.GameHost;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Versus challenge (1) against the computer: the human shoots, the computer replays a recorded
 * round with its impulses, Skip (T130) on the computer's turn hands the turn back at the recorded
 * position, and the last track ends with T131/T132/T133 and the computer's score on the scorecard.
 */
@RunWith(GameHost.Runner.class)
public class VersusJobTest extends ChallengeJobBase
{
	private static VersusMode sVersus;
	private static int sSwings;

	private static boolean humanTurn()
	{
		return GameEngine.getGameState() == GameEngine.GAME_ENGINE_STATE_PLAY_IDLE && sVersus.mPlayerPlaying >= 0
				&& sVersus.mPlayers[sVersus.mPlayerPlaying].mPlayerType == PlayerState.HUMAN_PLAYER;
	}

	/** Plays the human's shot: to the corner waypoint while the hole is round it, else into the hole. */
	private static void putt()
	{
		BallObject ball = GameEngine.getBall();
		GolfCourse course = GameEngine.getCurrentCourse();
		float[] hole = hole();
		if (Math.abs(ball.getX() - hole[0]) > 2 && Math.abs(ball.getZ() - hole[1]) > 2)
		{
			CameraWaypoint w = (CameraWaypoint)course.mWaypoints.elementAt(course.mTotalWayPoints - 2);
			shootAt(new float[] { w.mX, w.mZ }, ((float)Math.hypot(w.mX - ball.getX(), w.mZ - ball.getZ()) + 2) / 1.6f);
		}
		else
		{
			shootAt(hole, Math.min(34.8f, (float)Math.hypot(hole[0] - ball.getX(), hole[1] - ball.getZ()) / 1.6f + 4.5f));
		}
		assertTrue(until(() -> !humanTurn(), 10000));
	}

	/** Counts the computer's swings and checks each uses the recording's next impulse. */
	private static void countSwing(int[] state)
	{
		int now = GameEngine.getGameState();
		if (now == GameEngine.GAME_ENGINE_STATE_PLAY_VERSUS_MODE_COMPUTER_SWINGING && state[0] != now)
		{
			float[] recording = (float[])get(GameEngine.class, "smCurrentRecording");
			assertEquals(recording[1 + 7 * sSwings], (Float)get(GameEngine.class, "smComputerImpulseX"), 0);
			assertEquals(recording[3 + 7 * sSwings], (Float)get(GameEngine.class, "smComputerImpulseZ"), 0);
			sSwings++;
		}
		state[0] = now;
	}

	/** Holing the opening shot marks the first player done; the turn then passes to the second. */
	@Test
	public void holedOpeningShotPassesTheTurn()
	{
		VersusMode versus = new VersusMode(2);
		versus.startGame();
		versus.getPlayer(versus.mPlayerPlaying).isDone = true;
		assertTrue(versus.nextTurn());
		assertEquals(1, versus.mPlayerPlaying);
		assertEquals(1, versus.mPlayers[0].mNumberOfHits);
	}

	@Test
	public void playAgainstRecordedComputer() throws Exception
	{
		seed();
		openChallenge(1);
		sVersus = GameEngine.mVersusMode;
		MenusButton skip = (MenusButton)get(GameEngine.class, "sm_skipNPCButton");
		for (int track = 0; track < 4; track++)
		{
			skipPreview();
			assertEquals(1, GameEngine.getCurrentChallengeType());
			sTexts.clear();
			boolean skipped = false;
			int[] state = { 0 };
			boolean first = track == 0, skipping = track > 1;
			while (DCMinigolf3D.getGameState() != DCMinigolf3D.GS_DEBRIEF)
			{
				assertTrue(until(() -> {
					if (first)
					{
						countSwing(state);
					}
					return DCMinigolf3D.getGameState() == DCMinigolf3D.GS_DEBRIEF || humanTurn() || skipping && skip.isActive();
				}, 120000));
				if (humanTurn())
				{
					putt();
				}
				else if (skip.isActive() && !skipped)
				{
					skipped = true;
					float[] recording = (float[])get(GameEngine.class, "smCurrentRecording");
					assertEquals(Toolkit.getText(130), skip.mText);
					tap(skip);
					assertTrue(until(() -> sVersus.mPlayerPlaying == 0, 10000));
					assertEquals(recording[5], sVersus.mPlayers[1].mBallX, 0);
					assertEquals(recording[7], sVersus.mPlayers[1].mBallZ, 0);
				}
				else if (skip.isActive())
				{
					tap(skip);
				}
			}
			int npc = DCMinigolf3D.getCurrentNPCScores()[track];
			assertEquals((((float[])get(GameEngine.class, "smCurrentRecording")).length + 2) / 7, npc);
			assertTrue(track != 0 || npc == sSwings);
			assertTrue(track != 2 || skipped);
			if (track < 3)
			{
				continueFromDebrief();
			}
		}
		int player = Arrays.stream(DCMinigolf3D.getCurrentChallengeScores()).sum(), npc = Arrays.stream(DCMinigolf3D.getCurrentNPCScores()).sum();
		assertTrue(sTexts.contains(Toolkit.getText(player == npc ? 131 : player < npc ? 132 : 133)));
	}
}
