/*
 * Loads camera and look-at keyframes from two resources into one interleaved float array and
 * samples it with a Catmull-Rom spline to aim the scene camera. init must run before
 * positionCamera. positionCamera maps a time in seconds onto the whole path, playing keys at 30
 * per second and looping, and fills the shared static smSplineResult before passing it to the
 * camera.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DSceneManager;

public class CameraPath {

    private static final int FPS = 30;
    /**
     * Each key holds six floats: camera x, y, z at offsets 0 to 2 and look-at x, y, z at 3 to 5.
     */
    private static final int SPLINE_CP_PARAM_CNT = 6;
    /**
     * Static, so shared by every instance; positionCamera reads it right after filling it.
     */
    private static float[] smSplineResult = new float[SPLINE_CP_PARAM_CNT];
    private float[] mCameraAnimation;

    private void calculateSplineValues(float[] a_values, float a_t) {
        int values_length = a_values.length;

        // Catmull-Rom
        float spline2;
        float spline3;
        int cp1; // control point 1
        int cp2;
        int cp3;
        if (a_t < 0) {
            a_t = 0;
        }

        // Each segment needs four keys, so n keys give n - 3 segments. Example: 10 keys give 7
        // segments, and t = 0.5 maps to 3.5, which is segment 3 with local t 0.5, using keys 3 to
        // 6.
        int segments = (values_length / SPLINE_CP_PARAM_CNT) - 3;
        int currentPoint = (int) (a_t * segments);
        int topValue = segments - 1;
        // Clamping keeps t = 1 on the last segment with local t 1, instead of indexing past the
        // array.
        int currentControlPoint = Math.min(currentPoint, topValue);
        a_t = (a_t * segments) - currentControlPoint;

        currentControlPoint = currentControlPoint * SPLINE_CP_PARAM_CNT;
        cp1 = currentControlPoint + SPLINE_CP_PARAM_CNT;
        cp2 = currentControlPoint + (2 * SPLINE_CP_PARAM_CNT);
        cp3 = currentControlPoint + (3 * SPLINE_CP_PARAM_CNT);

        //loop each value
        spline2 = a_t * a_t;
        spline3 = spline2 * a_t;
        for (int i = 0; i < SPLINE_CP_PARAM_CNT; i++) {
            // calculate spline
            smSplineResult[i] = catmullRom(a_values[currentControlPoint],
                    a_values[cp1],
                    a_values[cp2],
                    a_values[cp3],
                    a_t, spline2, spline3);

            // increment controlPoint index
            currentControlPoint++;
            cp1++;
            cp2++;
            cp3++;
        }
    }

    /**
     * Uniform Catmull-Rom: it returns a_cp2 at t = 0 and a_cp3 at t = 1; the squared and cubed t
     * come in precomputed, once for all six channels.
     */
    private static float catmullRom(float a_cp1,
            float a_cp2,
            float a_cp3,
            float a_cp4,
            float a_t,
            float a_tSquared,
            float a_tCubed) {
        return 0.5f * ((2 * a_cp2)
                + (-a_cp1 + a_cp3) * a_t
                + (2 * a_cp1 - 5 * a_cp2 + 4 * a_cp3 - a_cp4) * a_tSquared
                + (-a_cp1 + 3 * a_cp2 - 3 * a_cp3 + a_cp4) * a_tCubed);
    }

    /**
     * Negates the middle value of each consecutive triple; the 1f multiplications leave the others
     * unchanged.
     */
    private void fixAnimArray() {
        for (int i = 0; i < (mCameraAnimation.length / 3); i++) {
            mCameraAnimation[i * 3 + 0] *= 1f;
            mCameraAnimation[i * 3 + 1] *= -1f;
            mCameraAnimation[i * 3 + 2] *= 1f;
        }
    }

    public void init(int a_cameraDeclared, int a_lookAtDeclared) {
        try {
            // Each resource starts with a little-endian short count followed by that many triples
            // of little-endian floats, each scaled by WORLD_SCALE.
            byte[] cameraDeclaredData = Toolkit.getResourceBytes(a_cameraDeclared);

            int idx = 0;
            int cameraDeclaredCount = Engine3D.getLEShort(cameraDeclaredData, idx);
            idx += 2;
            mCameraAnimation = new float[cameraDeclaredCount * SPLINE_CP_PARAM_CNT];
            
            for (int i = 0; i < cameraDeclaredCount; i++) {
                for (int j = 0; j < 3; j++) {
                    float val = Engine3D.getLEFloat(cameraDeclaredData, idx);
                    val *= GameEngine.WORLD_SCALE;
                    idx += 4;
                    mCameraAnimation[(i * SPLINE_CP_PARAM_CNT) + j] = val;
                }
            }

            byte[] lookAtDeclaredData = Toolkit.getResourceBytes(a_lookAtDeclared);

            idx = 0;
            int lookAtCount = Engine3D.getLEShort(lookAtDeclaredData, idx);
            idx += 2;
            
            for (int i = 0; i < lookAtCount; i++) {
                for (int j = 0; j < 3; j++) {
                    float val = Engine3D.getLEFloat(lookAtDeclaredData, idx);
                    val *= GameEngine.WORLD_SCALE;
                    idx += 4;
                    // Look-at triples fill offsets 3 to 5 of the same key slots; a look-at count
                    // above the camera count indexes past the array and ends in the catch below.
                    mCameraAnimation[(i * SPLINE_CP_PARAM_CNT) + j + 3] = val;
                }
            }

        } catch (Throwable t) {
        }
    }

    public void positionCamera(float a_startTime, DC3DSceneManager a_scene) {
        // Example: 60 keys give 2 seconds.
        float duration = (mCameraAnimation.length / SPLINE_CP_PARAM_CNT) * 1f / FPS; //in seconds
        float animArray[] = mCameraAnimation;

        // get interpolation and wrap it into [0, 1]
        float p = a_startTime / duration;

        // Values above 1 wrap by whole cycles, exactly 1 stays 1, and calculateSplineValues clamps
        // negative values to 0.
        while (p > 1) {
            p -= 1;
        }
        calculateSplineValues(animArray, p);

        //position camera
        a_scene.getCamera().setCameraLookTarget(smSplineResult[0], smSplineResult[2], -smSplineResult[1], smSplineResult[3], smSplineResult[5], -smSplineResult[4], 0, 1, 0);
    }
}
