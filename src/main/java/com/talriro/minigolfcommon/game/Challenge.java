/*
 * Stores one challenge's type, required points, offered points, per-track tables and bonus flag,
 * all set by the constructor and read back through getters.
 */
package com.talriro.minigolfcommon.game;

public class Challenge {

    public static final int CHALLENGE_TYPE_PAR = 0;
    public static final int CHALLENGE_TYPE_VERSUS = 1;
    public static final int CHALLENGE_TYPE_HOLE_IN_ONE = 2;
    public static final int CHALLENGE_TYPE_TIME_ATTACK = 3;
    public static final int CHALLENGE_TYPE_SKILL = 4;
    /**
     * Parallel tables of four int ids each; CHALLENGE_TITLES and CHALLENGE_TITLES_UPPER differ
     * only in their first entry.
     */
    public static final int[] CHALLENGE_TITLES = {125, 119, 117, 116};
    public static final int[] CHALLENGE_TITLES_UPPER = {118, 119, 117, 116};
    public static final int[] CHALLENGE_DESCRIPTIONS = {65, 67, 66, 68};
    private int mType;
    private int mRequiredPoints;
    private int mPointsOffered;
    private int[] mTrackIndices;
    private int[] mTrackParNumbers;
    private int[] mTrackRequiredCoins;
    private boolean m_isBonus;

    public Challenge(int a_type,
            int a_requiredPoints,
            int a_pointsOffered,
            int[] a_trackIndices,
            int[] a_trackParNumbers,
            int[] a_trackRequiredCoins,
            boolean a_isBonus) {
        mType = a_type;
        mRequiredPoints = a_requiredPoints;
        mPointsOffered = a_pointsOffered;
        // The three track arrays are kept by reference, not copied, so changes through the getters
        // or to the caller's originals show up here.
        mTrackIndices = a_trackIndices;
        mTrackParNumbers = a_trackParNumbers;
        mTrackRequiredCoins = a_trackRequiredCoins;
        m_isBonus = a_isBonus;
    }

    public boolean getIsBonus() {
        return m_isBonus;
    }

    public int getPointsOffered() {
        return mPointsOffered;
    }

    public int getRequiredPoints() {
        return mRequiredPoints;
    }

    public int[] getTrackIndices() {
        return mTrackIndices;
    }

    public int[] getTrackParNumbers() {
        return mTrackParNumbers;
    }

    public int[] getTrackRequiredCoins() {
        return mTrackRequiredCoins;
    }

    public int getType() {
        return mType;
    }
}
