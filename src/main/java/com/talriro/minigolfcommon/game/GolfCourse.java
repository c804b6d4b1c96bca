/*
 * Holds the objects and camera waypoints of one minigolf course and applies their effects to the
 * ball. Objects enter through addObject, which also records whether a bridge or loop is present.
 * updateObjects advances every object and turns nearby magnets and fans into one force on the
 * ball. doCollisionDetection tests a ball position against pickups, hazards and the flag pole, and
 * the render methods draw objects in insertion order. Waypoints are appended in order and
 * addressed by index, with mTotalWayPoints kept equal to the list size.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DSceneManager;

import java.util.Vector;

public class GolfCourse {
    //Object types
    public static final int OBJECT_BALL_START = 0;
    public static final int OBJECT_CAMERA_WAYPOINT = 1;
    public static final int OBJECT_CAMERA_WAYPOINT2 = 2;
    public static final int OBJECT_MAGNET = 3;
    public static final int OBJECT_FAN = 4;
    public static final int OBJECT_GATE = 5;
    public static final int OBJECT_BORDER = 7;
    public static final int OBJECT_EXTRA_TIME = 8;
    public static final int OBJECT_COIN = 9;
    public static final int OBJECT_KNIGHT = 10;
    public static final int OBJECT_FIRETRAP = 11;
    public static final int OBJECT_SKULL = 12;
    public static final int OBJECT_LASER_GATE = 13;
    public static final int OBJECT_HOLE_LID = 50;
    public static final int OBJECT_FLAG_POLE = 51;
    public static final int OBJECT_BRIDGE = 100;
    public static final int OBJECT_LOOP = 101;
    public static final int OBJECT_ESCALATOR = 102;

    public float mBallStartX, mBallStartY, mBallStartZ;
    /**
     * Copy of mWaypoints.size() refreshed only by addWaypoint; getNextWaypoint bounds its scan
     * with it, so elements added to mWaypoints directly would leave it stale.
     */
    public int mTotalWayPoints = 0;
    public Vector mWaypoints = new Vector(); //List of CameraWaypoint

    private Vector mObjectList = new Vector();
    private boolean mHasBridge = false;
    private boolean mHasLoop = false;


    public GolfCourse() {
    }


    /**
     * The bridge and loop flags are set here and never cleared, so they stay true once such an
     * object has been added.
     */
    public void addObject(ObjectGeneric o){
        mObjectList.addElement(o);

        if (o.mType == OBJECT_BRIDGE) {
            mHasBridge = true;        
        }

        if (o.mType == OBJECT_LOOP) {
            mHasLoop = true;
        }
    }


    /**
     * Only knight, gate and skull objects go to this scene manager; fixObjectAlpha acts on the
     * same three types.
     */
    public void addTransparentObjectToScene(DC3DSceneManager sm) {
        for (int i=0; i<mObjectList.size(); i++) {
            ObjectGeneric o = (ObjectGeneric) mObjectList.elementAt(i);

            if (o.mType == OBJECT_KNIGHT || o.mType == OBJECT_GATE ||
                    o.mType == OBJECT_SKULL) {
                o.addToBackgroundSceneManager(sm);
            }
        }
    }


    public void addWaypoint(float x, float y, float z, int type, float time){
        CameraWaypoint w = new CameraWaypoint(x, y, z, type, time);
        mWaypoints.addElement(w);
        mTotalWayPoints = mWaypoints.size();
    }

    public void doCollisionDetection(float x, float y, float z){
        for (int i=0; i<mObjectList.size(); i++) {
            ObjectGeneric o = (ObjectGeneric) mObjectList.elementAt(i);

            switch (o.mType) {
                case OBJECT_EXTRA_TIME:
                    ObjectExtraTime o2 = (ObjectExtraTime) o;
                    // Clearing the active flag keeps the bonus from being counted again on later
                    // calls while the ball still overlaps the pickup.
                    if (o2.isActive() && o2.collides(x, y, z)) {
                        o2.setActive(false);
                        GameEngine.extraTimePickedUp(o2.getTimeBonus());

                        //Show sparks!!!
                        GameEngine.smEngine3d.startPickUpEffectParticles(o.mX, o.mY, o.mZ);
                    }
                    break;

                case OBJECT_FIRETRAP:
                    ObjectFiretrap o3 = (ObjectFiretrap) o;

                    // Hazards only ever set their ball flag to true here; nothing in this loop
                    // sets it back to false.
                    if (o3.isOn() && o3.collides(x, y, z)) {
                        //Ball is on fire
                        GameEngine.setBallOnFirepit(true);
                    }
                    break;

                case OBJECT_LASER_GATE:
                    ObjectLaserGate o4 = (ObjectLaserGate) o;

                    if (o4.isOn() && o4.collides(x, y, z)) {
                        //Ball is on laser
                        GameEngine.setBallOnLaser(true);
                    }
                    break;

                case OBJECT_FLAG_POLE:
                    ((ObjectFlagPole) o).checkForRemove(x, y, z);
                    break;
            }
        }
    }

    public void fixObjectAlpha(){
        for (int i=0; i<mObjectList.size(); i++) {
            ObjectGeneric o = (ObjectGeneric) mObjectList.elementAt(i);
            if (o.mType == OBJECT_KNIGHT || o.mType == OBJECT_GATE ||
                    o.mType == OBJECT_SKULL) {
                o.fixAlpha();
            }
        }
    }

    //Get next waypoint of the same type
    public int getNextWaypoint(int from) {
        // Vector.elementAt throws if from is outside the list. With waypoint types A,B,A,B: from 0
        // returns 2, and from 2 finds no later A and returns 3, the last index, even though its
        // type differs.
        int type = ((CameraWaypoint) mWaypoints.elementAt(from)).mType;
        
        //Iterate forward
        for (int i=from+1; i<mTotalWayPoints; i++) {
            if (((CameraWaypoint) mWaypoints.elementAt(i)).mType == type) {
                return i;
            }
        }
        return mTotalWayPoints-1;
    }


    /**
     * Returns the live list, so changes made by callers affect this course and bypass the bridge
     * and loop flags.
     */
    public Vector getObjectList(){
        return mObjectList;
    }


    public boolean hasBridge() {
        return mHasBridge;
    }


    public boolean hasLoop() {
        return mHasLoop;
    }


    public void renderObjectParticles(Engine3D e) {
        for(int i=0; i<mObjectList.size(); i++) {
            ObjectGeneric o = (ObjectGeneric) mObjectList.elementAt(i);
            o.renderParticles(e);
        }
    }


    public void renderObjects(Engine3D e) {
        for(int i=0; i<mObjectList.size(); i++) {
            ObjectGeneric o = (ObjectGeneric) mObjectList.elementAt(i);
            o.render(e);
        }
    }


    public void resetMovingObjects(){
        for(int i=0; i<mObjectList.size(); i++) {
            ObjectGeneric o = (ObjectGeneric) mObjectList.elementAt(i);
            
            // Unlike resetObjects, only these moving or switching types are reset.
            if (o.mType == OBJECT_KNIGHT || o.mType == OBJECT_FIRETRAP ||
                o.mType == OBJECT_GATE || o.mType == OBJECT_LASER_GATE ||
                o.mType == OBJECT_SKULL) {
                o.reset();
            }

            if (o.mType == OBJECT_FIRETRAP) {
                ObjectFiretrap f = (ObjectFiretrap) o;
                if (!f.isAlwaysOn()) {
                    // After a reset, firetraps that are not always on start switched off.
                    f.setInOn(false);
                }
            }
        }
    }

    public void resetObjects(){
        for(int i=0; i<mObjectList.size(); i++) {
            ((ObjectGeneric) mObjectList.elementAt(i)).reset();
        }
    }

    
    public void updateObjects(int timeElapsed){
        ObjectGeneric o;
        BallObject ball = GameEngine.getBall();
        // Both forces start at zero, and each in-range magnet or fan overwrites the components it
        // sets rather than adding to them.
        float externalForceX = 0;
        float externalForceZ = 0;
        
        for(int i=0; i<mObjectList.size(); i++) {
            o = ((ObjectGeneric) mObjectList.elementAt(i));

            // Every object is updated before any type-specific handling.
            o.update(timeElapsed);

            switch (o.mType) {
                case OBJECT_MAGNET:
                case OBJECT_FAN:
                    //If ball is close to object, then apply force along ball's X/Z
                    //if ball is within range
                    float x = ball.getX() - o.mX;
                    float y = ball.getY() - o.mY;
                    float z = ball.getZ() - o.mZ;
                    
                    // The ball must be within 40 world units of the object vertically.
                    if (Math.abs(y) > 40*GameEngine.WORLD_SCALE) break;

                    //Need to rotate X and Z to match rotation
                    switch (o.mRotation) {
                        case 1:
                            float temp = x;
                            x = - z;
                            z = temp;
                            break;
                        case 2:
                            x = - x;
                            z = - z;
                            break;
                        case 3:
                            temp = x;
                            x = z;
                            z = - temp;
                            break;
                    }

                    //if ball is face the magnet/fan
                    if (Math.abs(z) > 40*GameEngine.WORLD_SCALE) break;
                    
                    // The ball must be in front of the object, more than 0 and at most 150 world
                    // units along the local x axis.
                    if (x <= 0 || x > 150.0*GameEngine.WORLD_SCALE) break;
                    
                    //Pull/push in the direction
                    if (o.mType == OBJECT_MAGNET) {
                        ObjectMagnet m = (ObjectMagnet) o;
                        // A magnet pulls toward itself and a fan pushes away. With power 10 and
                        // scale 1 this gives -1.5 and 1.5.
                        externalForceX = - m.mPower * 0.15f * GameEngine.WORLD_SCALE;
                    } else {
                        ObjectFan f = (ObjectFan) o;
                        externalForceX = f.mPower * 0.15f * GameEngine.WORLD_SCALE;
                    }

                    //Need to change externalForceX into Z depending on rotation
                    switch (o.mRotation) {
                        case 1:
                            externalForceZ = -externalForceX;
                            externalForceX = 0;
                            break;
                        case 2:
                            externalForceX = - externalForceX;
                            break;
                        case 3:
                            externalForceZ = externalForceX;
                            externalForceX = 0;
                            break;
                    }
                    break;
            }
        }

        //Apply force
        ball.applyExternalForce(externalForceX, 0, externalForceZ);
    }
}
