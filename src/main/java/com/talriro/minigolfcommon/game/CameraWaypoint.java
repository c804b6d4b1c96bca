/*
 * Holds one camera waypoint as public position, angle and type fields set by the constructor.
 */
package com.talriro.minigolfcommon.game;

public class CameraWaypoint {

    public float mX, mY, mZ;
    public float mAngle;
    public int mType;

    public CameraWaypoint(float a_x, float a_y, float a_z, int a_type, float a_angle) {
        mX = a_x;
        mY = a_y;
        mZ = a_z;
        mType = a_type;
        mAngle = a_angle;
    }
}
