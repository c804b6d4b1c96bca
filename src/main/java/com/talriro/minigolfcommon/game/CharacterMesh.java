/*
 * Drives a skinned golfer mesh through a small state machine of idle, club pull, swing, recoil,
 * win, lose and hair-scratch states. The constructor maps each state to a gender-specific
 * animation index. setState picks the animation and seeds m_elapsedTime. logicUpdate then advances
 * or derives that time for the current state and calls updatePositions, which finds the current
 * keyframe and linearly blends every bone matrix toward the next frame into m_poseMatrices. The
 * swing relies on the order STATE_PULLING_CLUB, STATE_SWINGING, STATE_POST_SWINGING, because later
 * steps reuse the clip and m_swingTotalTime set by earlier ones.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DSkinnedMesh;

public class CharacterMesh extends DC3DSkinnedMesh
{
	/**
	 * Female clip indices are used only when the constructor receives a gender index other than 0.
	 */
	private static final int ANIMATION_FEMALE_NOTHING = 0;
	private static final int ANIMATION_FEMALE_SWING = 1;
	private static final int ANIMATION_FEMALE_SWING_RECOIL = 2;
	private static final int ANIMATION_FEMALE_IDLE = 3;
	private static final int ANIMATION_FEMALE_LOSE = 4;
	private static final int ANIMATION_FEMALE_WIN = 5;
	
	private static final int ANIMATION_MALE_NOTHING = 0; // stand up looking left
	private static final int ANIMATION_MALE_SWING = 1; // swing animation
	private static final int ANIMATION_MALE_SWING_RECOIL = 2; // swing recoil
	private static final int ANIMATION_MALE_NOTHING_1 = 3; // stand up looking right
	private static final int ANIMATION_MALE_IDLE = 4; // hands on waist
	private static final int ANIMATION_MALE_IDLE_SCRATCH_HAIR = 5; // waist scratch hair
	private static final int ANIMATION_MALE_NOTHING_2 = 6; // stand up looking front
	private static final int ANIMATION_MALE_SWING_TO_IDLE_TRANSITION = 7; // transition when swing - idle animations
	private static final int ANIMATION_MALE_NOTHING_3 = 8;
	private static final int ANIMATION_MALE_LOSE = 9;
	private static final int ANIMATION_MALE_NOTHING_4 = 10;
	private static final int ANIMATION_MALE_WIN = 11;
	
	/**
	 * STATE_SWING_TO_IDLE_TRANSITION has no setup case in setState, and in logicUpdate it returns
	 * -1 without advancing time or pose.
	 */
	public static final int STATE_IDLE = 0;
	public static final int STATE_PULLING_CLUB = 1;
	public static final int STATE_SWINGING = 2;
	public static final int STATE_POST_SWINGING = 3;
	public static final int STATE_SWING_TO_IDLE_TRANSITION = 4;
	public static final int STATE_CHEER = 5;
	public static final int STATE_LOSE = 6;
	public static final int STATE_SCRATCHING_HAIR = 7;
	
	private int m_state;
	
	/**
	 * Stored exactly as passed to setSwingPower, without clamping; it scales both the pulled-back
	 * pose and the swing and recoil playback speed.
	 */
	private float m_swingPower; // from 0 to 1
	
	/**
	 * Holds the swing clip's total time while pulling and swinging, and is replaced by the recoil
	 * clip's total time on entering STATE_POST_SWINGING.
	 */
	private int m_swingTotalTime;
	
	private int m_genderIndex;
	
	private int m_animationSwingIndex;
	private int m_animationSwingRecoilIndex;
	private int m_animationIdleIndex;
	private int m_animationIdleScratchHairIndex;
	private int m_animationLoseIndex;
	private int m_animationWinIndex;
	
	/**
	 * Milliseconds spent in STATE_IDLE since the last setState(STATE_IDLE); reaching
	 * SCRATCH_HAIR_TIME switches a male character to scratching hair.
	 */
	private int m_idleElapsedTime;
	
	private static final int SCRATCH_HAIR_TIME = 15000;
	
	/**
	 * At power 1 the swing and recoil play ten times faster than real time; at power 0.2 they play
	 * twice as fast.
	 */
	private static final float MAX_SWING_SPEED_MULTIPLIER = 10f;
	
	
	/**
	 * Scratch buffer shared by all instances; it is refilled for each bone before being copied
	 * into that bone's pose matrix.
	 */
	private static float[] t_values = new float[16];	

	public CharacterMesh(int genderIndex )
	{
		super();
		
		m_state = STATE_IDLE;
		m_genderIndex = genderIndex;
		
		// Gender 0 gets the male clip set and any other value the female set, which has no
		// hair-scratch clip and reuses idle in its place.
		if( m_genderIndex == 0 )
		{
			m_animationSwingIndex = ANIMATION_MALE_SWING;
			m_animationSwingRecoilIndex = ANIMATION_MALE_SWING_RECOIL;
			m_animationIdleIndex = ANIMATION_MALE_IDLE;
			m_animationIdleScratchHairIndex = ANIMATION_MALE_IDLE_SCRATCH_HAIR;
			m_animationLoseIndex = ANIMATION_MALE_LOSE;
			m_animationWinIndex = ANIMATION_MALE_WIN;
		}
		else
		{
			m_animationSwingIndex = ANIMATION_FEMALE_SWING;
			m_animationSwingRecoilIndex = ANIMATION_FEMALE_SWING_RECOIL;
			m_animationIdleIndex = ANIMATION_FEMALE_IDLE;
			m_animationIdleScratchHairIndex = ANIMATION_FEMALE_IDLE;
			m_animationLoseIndex = ANIMATION_FEMALE_LOSE;
			m_animationWinIndex = ANIMATION_FEMALE_WIN;
		}
		
		
		m_state = STATE_IDLE;
		
		m_swingPower = 0;
	}
	

	
	/**
	 * Snaps every bone to the given absolute frame index with no interpolation; the lose state
	 * uses it to freeze on the clip's last frame.
	 */
	private void setPositionForFrame(int frame)
	{
		int i,j;
		float[] m;;
		
		
		for ( i = 0; i < m_totalBones; ++i)
		{
			m_currentFrameMatrices[i] = m_bonesTransforms[m_totalBones * frame + i];
		}
		
		for ( i = 0; i < m_totalBones; ++i)
		{
			m = m_currentFrameMatrices[i].getMatrix();
			for(j=0; j < 16; ++j)
			{
				t_values[j] = m[j];
			}
			m_poseMatrices[i].copyFrom( t_values );
		}
	}
	
	/**
	 * Turns m_elapsedTime into a pose: it walks the cumulative frame durations to find the frame
	 * whose end time exceeds the elapsed time, then blends toward the following frame by the
	 * fraction of that frame already played. Example: with durations 100 and 100 and elapsed time
	 * 150, the second frame is chosen, startTime is 100 and t = 0.5.
	 */
	private void updatePositions() 
	{
		float[] mNext;
		float[] mCurrent;
		int i,j;
		int endTime;
		int currentFrameDuration;
		
		int lastAnimationFrame = m_currentAnimationStartFrame + m_animationsTotalFrames[m_currentAnimation];
		
		currentFrameDuration = m_framesDuration[m_currentAnimationStartFrame];
		m_currentFrame = 0;
		for(i=m_currentAnimationStartFrame; i< lastAnimationFrame; ++i)
		{
			endTime = currentFrameDuration;
			
			// Frame i is current when the elapsed time is strictly below its cumulative end time.
			if( m_elapsedTime <= endTime-1 )
			{
				m_currentFrame = i;
				break;
			}
			
			currentFrameDuration += m_framesDuration[i+1];
		}
		
		// The next frame wraps back to the clip's first frame after the last one; with start 10
		// and 5 frames, current frame 14 gives (14 + 1 - 10) % 5 = 0, so frame 10.
		int nextFrame = m_currentAnimationStartFrame + (m_currentFrame + 1 - m_currentAnimationStartFrame )% m_animationsTotalFrames[m_currentAnimation];;
		
		int startTime = 0;
		for(i=m_currentAnimationStartFrame; i<m_currentFrame; ++i)
		{
			startTime+=m_framesDuration[i];
		}
		
		float t = (float)( m_elapsedTime - startTime ) / m_framesDuration[m_currentFrame];
		
		// from current frame
		for ( i = 0; i < m_totalBones; ++i)
		{
			m_currentFrameMatrices[i] = m_bonesTransforms[m_currentFrame * m_totalBones + i];
		}
		
		// from next frame
		for ( i = 0; i < m_totalBones; ++i)
		{
			m_nextFrameMatrices[i] = m_bonesTransforms[nextFrame * m_totalBones + i];
		}

		// interpolation
		
		for ( i = 0; i < m_totalBones; ++i)
		{
			mCurrent = m_currentFrameMatrices[i].getMatrix();
			mNext = m_nextFrameMatrices[i].getMatrix();
			for(j=0; j < 16; ++j)
			{
				// Element-wise linear blend of the two 4x4 matrices, with t in [0, 1) while the
				// elapsed time lies inside the frame.
				t_values[j] = mCurrent[j] + (mNext[j] - mCurrent[j]) * t; 
			}
			m_poseMatrices[i].copyFrom(t_values);
		}
	}
	
	public int getState()
	{
		return m_state;
	}

	// returns 0 when the animation has finished (or wrapped), -1 otherwise
	@Override
	public int logicUpdate(int elapsedTimeInMS) 
	{
		// Each case either returns early or breaks into the shared tail below, which flags
		// completion, wraps the time with modulo so the clip loops, and refreshes the pose.
		switch( m_state )
		{
		
			case STATE_IDLE:
				m_elapsedTime += elapsedTimeInMS;
				m_idleElapsedTime += elapsedTimeInMS;
				
				// Fires at 15000 ms or more; female characters keep idling while the counter keeps
				// growing.
				if( m_idleElapsedTime > SCRATCH_HAIR_TIME-1 )
				{
					if( m_genderIndex == 0 )
					{
						setState( STATE_SCRATCHING_HAIR );
					}
				}
				break;
				
			case STATE_SWING_TO_IDLE_TRANSITION:
				return -1;
				
			case STATE_PULLING_CLUB:
				int swingTotalTimeHalf = m_swingTotalTime >> 1;
				// The pose follows the power directly within the first half of the swing clip; a
				// 2000 ms clip at power 0.4 gives an elapsed time of 400.
				m_elapsedTime = (int) ( m_swingPower * swingTotalTimeHalf );
				
				updatePositions();
				
				break;
				
			case STATE_SWINGING:
				// The compound assignment truncates the float product back to int; at power 0.4
				// the swing advances 4 ms per real millisecond, and the shared tail reports when
				// the clip end is reached.
				m_elapsedTime += elapsedTimeInMS * (m_swingPower * MAX_SWING_SPEED_MULTIPLIER);
				break;
				
			case STATE_POST_SWINGING:
				// The recoil stops at a point proportional to power: a recoil total of 1001 at
				// power 0.5 gives endTime 500. m_elapsedTime is not reset on entering this state,
				// so it continues from the value the swing left.
				int endTime = (int) ( (m_swingTotalTime - 1) * m_swingPower );

				if( m_elapsedTime <= endTime - 1 )
				{
					m_elapsedTime += elapsedTimeInMS * (m_swingPower * MAX_SWING_SPEED_MULTIPLIER);
					m_elapsedTime = Math.min( m_elapsedTime, endTime );
				
					updatePositions();
					
					return -1;
				}
				// Returns 0 on every tick once endTime is reached, without updating the pose.
				return 0;

				
			case STATE_CHEER:
				
				m_elapsedTime += elapsedTimeInMS;
				
				// For positive T, x % T < x holds exactly when x >= T, so this detects that the
				// clip has run to its end.
				int finished = m_elapsedTime % m_currentAnimationTotalTime < m_elapsedTime ? 1 : 0;
				
				if( finished != 0 )
				{
					// Clamping to the last millisecond holds the final pose instead of looping;
					// the check fires again on later ticks, so 0 keeps being returned.
					m_elapsedTime = m_currentAnimationTotalTime - 1;
				}
				
				updatePositions();
				return finished != 0 ? 0 : -1;

				
			case STATE_LOSE:
				// Once frozen at the last millisecond, the lose animation does no further work.
				if( m_elapsedTime == m_currentAnimationTotalTime - 1 )
				{
					return -1;
				}
				
				m_elapsedTime += elapsedTimeInMS;
				
				// Finishes 24 ms before the clip's total time, then snaps to the clip's last frame
				// with setPositionForFrame; this case always returns -1.
				if( m_elapsedTime % ( m_currentAnimationTotalTime - 24 ) < m_elapsedTime )
				{
					m_elapsedTime = m_currentAnimationTotalTime - 1;
				
					setPositionForFrame( m_currentAnimationStartFrame + m_animationsTotalFrames[m_currentAnimation] - 1 );
					
					return -1;
				}
				
				updatePositions();
				
				return -1;
				
			case STATE_SCRATCHING_HAIR:
				
				m_elapsedTime += elapsedTimeInMS;
				
				finished = m_elapsedTime % m_currentAnimationTotalTime < m_elapsedTime ? 1 : 0;
				
				if( finished != 0 )
				{
					// On completion the final pose is shown, then setState(STATE_IDLE) resets the
					// time to 0 and switches to the idle clip, so the tail sees an unfinished clip
					// and returns -1.
					m_elapsedTime = m_currentAnimationTotalTime - 1;
					updatePositions();
					setState( STATE_IDLE );
				}
				
				updatePositions();
				break;
		}

		
		
		// Shared tail reached by the idle, pulling, swinging and hair-scratching states.
		int finished = m_elapsedTime % m_currentAnimationTotalTime < m_elapsedTime ? 1 : 0;
		
		m_elapsedTime = m_elapsedTime % m_currentAnimationTotalTime;
		
		updatePositions();
		
		return finished != 0 ? 0 : -1;
	}

	/**
	 * Selects the clip and seeds the timing for the new state; only STATE_IDLE computes a pose
	 * here, so other states show their new pose on the next logicUpdate.
	 */
	public void setState(int state)
	{
		m_state = state;
		
		switch(m_state)
		{
			case STATE_IDLE:

				m_elapsedTime = 0;
				m_idleElapsedTime = 0;
			
				SetCurrentAnimation(m_animationIdleIndex);
				
				updatePositions();
				
				break;
				
			case STATE_PULLING_CLUB:
				// The swing clip length is captured here because STATE_SWINGING relies on it and
				// on this clip staying current.
				m_swingTotalTime = getAnimationTotalTime( m_animationSwingIndex);
				SetCurrentAnimation(m_animationSwingIndex);
				
				m_swingPower = 0f;
				
				break;
				
			case STATE_SWINGING:
				int swingTotalTimeHalf = m_swingTotalTime >> 1;
				
				// The swing starts in the second half of the clip, later for weaker shots: a half
				// of 1000 at power 0.4 gives 1000 + 600 = 1600.
				m_elapsedTime = swingTotalTimeHalf + (int)((1 - m_swingPower) * swingTotalTimeHalf);
				
				break;
				
			case STATE_POST_SWINGING:
				SetCurrentAnimation(m_animationSwingRecoilIndex);
				
				m_swingTotalTime = getAnimationTotalTime( m_animationSwingRecoilIndex, true );
				
				break;

				
			case STATE_CHEER:
				// The elapsed time is not reset here, so cheering starts from whatever time the
				// previous state left.
				SetCurrentAnimation(m_animationWinIndex);
				
				break;
				
			case STATE_LOSE:
				m_elapsedTime = 0;
				SetCurrentAnimation(m_animationLoseIndex);
				 
				break;
				
			case STATE_SCRATCHING_HAIR:
				m_elapsedTime = 0;
				SetCurrentAnimation(m_animationIdleScratchHairIndex);
				 
				break;
		}
	}
	

	/**
	 * Expected to be in 0..1; it is read by the pulling, swinging and recoil states.
	 */
	public void setSwingPower( float swingPower ) 
	{
		m_swingPower = swingPower;
	}
}
