/*
 * Mirrors one rigid body of the physics engine as a golf ball. Setters push values through
 * PhysicsAPI and then read the result back into the cached 16-float arrays, while getters return
 * those cached arrays directly. Each frame updateObject pulls transform, velocity and angular
 * momentum from PhysicsAPI, applies damping, gravity and surface forces chosen by flags in
 * GameEngine, and hands the summed external force to the body. It then advances a
 * still/moving/check-moving state machine. External forces accumulate across applyExternalForce
 * calls and are only zeroed by clearExternalForce.
 */
package com.talriro.minigolfcommon.game;

public class BallObject {

    public static final int BALL_STATE_STILL = 0;
    public static final int BALL_STATE_MOVING = 1;
    public static final int BALL_STATE_CHECK_MOVING = 2;
    /**
     * Time the ball must stay below both motion thresholds in BALL_STATE_CHECK_MOVING before it
     * counts as still, in the same units as the elapsed time passed to updateObject.
     */
    private static final int CHECK_MOVING_TIMER = 1000;
    private int mIndex;
    private float mExternalForceX;
    private float mExternalForceY;
    private float mExternalForceZ;
    /**
     * A 4x4 matrix stored as 16 floats; getX, getY and getZ read indices 12 to 14, so the
     * translation sits in the last group of four.
     */
    private float[] mTransform = new float[16];
    /**
     * Only the first three entries of this array and of mAngularMomentum are read in this class.
     */
    private float[] mVelocity = new float[16];
    private float[] mAngularMomentum = new float[16];
    private int mBallState;
    /**
     * Written only by changeState; setState leaves it untouched.
     */
    private int mPreviousBallState;
    private int mCheckMovingTime;

    BallObject(int a_index) {
        setIdentity(mTransform);
        setIdentity(mVelocity);
        setIdentity(mAngularMomentum);
        setPosition(0, 0, 0);
        setVelocity(0, 0, 0);
        mBallState = BALL_STATE_STILL;
        mPreviousBallState = BALL_STATE_STILL;
        mIndex = a_index;
        mCheckMovingTime = 0;
    }

    /**
     * Saves the old state before switching; every transition in updateObject goes through here,
     * unlike setState.
     */
    private void changeState(int a_newState) {
        mPreviousBallState = mBallState;
        mBallState = a_newState;
    }

    /**
     * Adds to the running sum rather than replacing it, so several sources within a frame combine;
     * the sum carries into later frames until clearExternalForce runs.
     */
    public void applyExternalForce(float a_forceX, float a_forceY, float a_forceZ) {
        mExternalForceX += a_forceX;
        mExternalForceY += a_forceY;
        mExternalForceZ += a_forceZ;
    }

    public void clearExternalForce() {
        mExternalForceX = 0;
        mExternalForceY = 0;
        mExternalForceZ = 0;
    }

    public float[] getAngularMomentum() {
        return mAngularMomentum;
    }

    public int getState() {
        return mBallState;
    }

    /**
     * Returns the cached array itself, so callers see later refreshes and any writes they make
     * change the cached copy.
     */
    public float[] getTransform() {
        return mTransform;
    }

    public float[] getVelocity() {
        return mVelocity;
    }

    public float getX() {
        return mTransform[12];
    }

    public float getY() {
        return mTransform[13];
    }

    public float getZ() {
        return mTransform[14];
    }

    /**
     * Goes straight to the physics body; the cached velocity is not refreshed until the next read
     * from PhysicsAPI.
     */
    public void giveImpulse(float a_directionX, float a_directionY, float a_directionZ) {
        PhysicsAPI.giveRigidBodyImpulse(mIndex, a_directionX, a_directionY, a_directionZ);
    }

    /**
     * Refreshes all three cached arrays from PhysicsAPI before printing, so it also updates what
     * the getters return.
     */
    public void printStuff() {
        PhysicsAPI.getRigidBodyTransform(mIndex, mTransform);
        PhysicsAPI.getRigidBodyVelocity(mIndex, mVelocity);
        PhysicsAPI.getRigidBodyAngularMomentum(mIndex, mAngularMomentum);

        System.out.println("mAngularMomentum " + mAngularMomentum[0] + " " + mAngularMomentum[1] + " " + mAngularMomentum[2]);

        System.out.println("Transf");
        System.out.println(mTransform[0] + " " + mTransform[1] + " " + mTransform[2] + " " + mTransform[3]);
        System.out.println(mTransform[4] + " " + mTransform[5] + " " + mTransform[6] + " " + mTransform[7]);
        System.out.println(mTransform[8] + " " + mTransform[9] + " " + mTransform[10] + " " + mTransform[11]);
        System.out.println(mTransform[12] + " " + mTransform[13] + " " + mTransform[14] + " " + mTransform[15]);
    }

    public void refreshTransform() {
        PhysicsAPI.getRigidBodyTransform(mIndex, mTransform);
    }

    public void setAngularMomentum(float a_momentumX, float a_momentumY, float a_momentumZ) {
        PhysicsAPI.setRigidBodyAngularMomentum(mIndex, a_momentumX, a_momentumY, a_momentumZ);
        PhysicsAPI.getRigidBodyAngularMomentum(mIndex, mAngularMomentum);
    }

    public void setForce(float a_forceX, float a_forceY, float a_forceZ) {
        PhysicsAPI.setRigidBodyForce(mIndex, a_forceX, a_forceY, a_forceZ);
    }

    /**
     * Writes 1 where i % 5 == 0, that is indices 0, 5, 10 and 15, the diagonal of a 4x4 matrix,
     * and 0 elsewhere.
     */
    public void setIdentity(float[] a_matrix) {
        for (int i = 0; i < 16; i++) {
            a_matrix[i] = (i % 5 == 0)
                    ? 1 : 0;
        }
    }

    /**
     * Reads the transform back so getX, getY and getZ reflect the new position at once.
     */
    public void setPosition(float a_x, float a_y, float a_z) {
        PhysicsAPI.setRigidBodyPosition(mIndex, a_x, a_y, a_z);
        PhysicsAPI.getRigidBodyTransform(mIndex, mTransform);
    }

    public void setState(int a_ballState) {
        mBallState = a_ballState;
    }

    public void setVelocity(float a_velocityX, float a_velocityY, float a_velocityZ) {
        PhysicsAPI.setRigidBodyVelocity(mIndex, a_velocityX, a_velocityY, a_velocityZ);
        PhysicsAPI.getRigidBodyVelocity(mIndex, mVelocity);
    }

    /**
     * a_elapsedTime only advances the check-moving timer.
     */
    public void updateObject(int a_elapsedTime) {
        PhysicsAPI.getRigidBodyTransform(mIndex, mTransform);
        PhysicsAPI.getRigidBodyVelocity(mIndex, mVelocity);
        PhysicsAPI.getRigidBodyAngularMomentum(mIndex, mAngularMomentum);

        // Squared magnitude taken before any damping below; the state machine compares it with
        // 0.05.
        float angularMomentum = Utils.magnitudeSquared(mAngularMomentum[0], mAngularMomentum[1], mAngularMomentum[2]);

        // Extra 4% damping per update applies only below a squared speed of 40, about 6.3, so slow
        // balls lose speed faster.
        if (Utils.magnitudeSquared(mVelocity[0], mVelocity[1], mVelocity[2]) < 40) {
            setVelocity(mVelocity[0] * .96f, mVelocity[1] * .96f, mVelocity[2] * .96f);
        }

        // Gravity of -15 on Y is added only while the ball is not colliding.
        if (!GameEngine.isBallColliding) {
            applyExternalForce(0, -15, 0);
        }
        
        // The firepit keeps 82% of velocity per update and sand 90%; the branches are exclusive,
        // so the firepit wins if both flags are set.
        if (GameEngine.isBallOnFirepit) {
            setVelocity(mVelocity[0] * 0.82f, mVelocity[1] * 0.82f, mVelocity[2] * 0.82f);            
        } else if (GameEngine.isBallOnSand) {
            setVelocity(mVelocity[0] * 0.90f, mVelocity[1] * 0.90f, mVelocity[2] * 0.90f);            
        } else if (GameEngine.isBallOnEscalator) {
            // Picks the larger horizontal component of the escalator normal, and direction takes
            // the opposite sign of that component. Example: normal (0.6, 0.8, 0) gives direction
            // -1 and force (-8.8, -6.6, 0).
            if (Math.abs(GameEngine.mBallEscalatorNormalX) > Math.abs(GameEngine.mBallEscalatorNormalZ)) {
                float direction;
                if (GameEngine.mBallEscalatorNormalX > 0) {
                    direction = -1.0f;
                } else {
                    direction = 1.0f;
                }
                applyExternalForce(direction * 11 * GameEngine.mBallEscalatorNormalY, -11 * GameEngine.mBallEscalatorNormalX, direction * 11 * GameEngine.mBallEscalatorNormalZ);
            } else {
                float direction;
                if (GameEngine.mBallEscalatorNormalZ > 0) {
                    direction = -1.0f;
                } else {
                    direction = 1.0f;
                }
                applyExternalForce(direction * 11 * GameEngine.mBallEscalatorNormalX, -11 * GameEngine.mBallEscalatorNormalZ, direction * 11 * GameEngine.mBallEscalatorNormalY);
            }            
        }



        // Passes the whole accumulated external force, including the gravity and escalator terms
        // added above, to the physics body.
        setForce(((float) mExternalForceX * 1.0f), ((float) mExternalForceY * 1.0f), ((float) mExternalForceZ * 1.0f));

        Utils.magnitudeSquared(0, 0, 0);
        // Read after the damping calls, since setVelocity refreshes mVelocity from PhysicsAPI; a
        // squared threshold of 4.0 means a speed of 2.
        float velocityBall = Utils.magnitudeSquared(mVelocity[0], mVelocity[1], mVelocity[2]);

        //state machine
        switch (mBallState) {
            // Starts moving if the squared speed exceeds 4 or the squared angular momentum exceeds
            // 0.05.
            case BALL_STATE_STILL:
                if (velocityBall > 4.0f || angularMomentum > 0.05f) {
                    changeState(BALL_STATE_MOVING);
                }
                break;
            case BALL_STATE_MOVING:
                // Both values must be strictly below their thresholds to begin the settle check,
                // so a squared speed of exactly 4.0 keeps it moving.
                if (velocityBall < 4.0f && angularMomentum < 0.05f) {
                    changeState(BALL_STATE_CHECK_MOVING);
                }
                break;
            case BALL_STATE_CHECK_MOVING:
                if (velocityBall > 4.0f || angularMomentum > 0.05f) {
                    changeState(BALL_STATE_MOVING);
                    mCheckMovingTime = 0;
                } else {
                    // Example: at 33 per update the timer is 990 after 30 updates and 1023 after
                    // 31, so the ball is declared still on the 31st.
                    mCheckMovingTime += a_elapsedTime;

                    // Greater than 999 means at least 1000 accumulated.
                    if (mCheckMovingTime > (CHECK_MOVING_TIMER - 1)) {
                        changeState(BALL_STATE_STILL);
                        mCheckMovingTime = 0;
                        // Zeroing velocity and angular momentum stops any residual drift once the
                        // ball is declared still.
                        setVelocity(0, 0, 0);
                        setAngularMomentum(0, 0, 0);
                    }

                }
                break;
        }

    }
}
