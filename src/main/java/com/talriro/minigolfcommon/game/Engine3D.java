/*
 * Builds and draws the 3D view of a minigolf round: the track, the ball, the golfer, background
 * props, particles, aiming helpers and a camera that follows play. The constructor loads the
 * shared meshes, textures, particle systems, props and menu data. loadLevel then reads one level's
 * track mesh and prop layout, computes its XZ bounds and a 4 by 4 grid of triangle lists, and
 * merges object collision meshes into one terrain handed to PhysicsAPI. logicUpdate advances
 * particles, the character and the camera target according to the game state, and render eases the
 * real camera toward that target and draws the scene in layered passes. The character mesh and
 * matrix are shared across threads under _characterLock.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DBoundingSphere;
import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DPrimitiveRenderer;
import com.talriro.minigolfcommon.engine3D.DC3DSceneManager;
import com.talriro.minigolfcommon.engine3D.DC3DSceneNode;
import com.talriro.minigolfcommon.engine3D.DC3DTexture;
import com.talriro.minigolfcommon.engine3D.DC3DTransform;
import com.talriro.minigolfcommon.engine3D.DC3DVec4f;

import lanviLix.util.intVector;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

class Engine3D
{
      ///////////////////////////////////////////////////////////////////////////
     ////   ENGINE 3D CONSTANTS  /////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
	public static final float CAMERA_MIN_DIST      = 650  ;
	/**
	 * These camera distances are unscaled; every use multiplies them by GameEngine.WORLD_SCALE.
	 * For example, setCameraPlay never lets the zoomed distance fall below 540 scaled units, and
	 * the track preview moves from 1200 down to 900.
	 */
	public static final float ZOOMED_CAMERA_MIN_DIST      = 540  ;
	public static final float CAMERA_NEUTRAL_DIST = 900  ;
	public static final float CAMERA_MAX_DIST      = 1200  ;
	
	/**
	 * updateCameraPreviewTarget returns EVENT_TRACK_PREVIEW_FINISHED once its timer reaches
	 * CAMERA_PREVIEW_DURATION, and logicUpdate passes that value to its caller. Every other path
	 * returns EVENT_NONE.
	 */
	public static final int         EVENT_TRACK_PREVIEW_FINISHED                            = 0; 
	public static final int         EVENT_NONE                      = -1;

	/**
	 * The clip distances are static but are assigned in the constructor, to 10 and 600, before
	 * setDefaultCameraProjection reads them. renderMainMenu uses the same values for its own
	 * projection.
	 */
	public static float NEAR_CLIP;
	public static float FAR_CLIP;
	public static final float DEFAULT_FOV = 20.f;

	public static int debugTimeDelta = 0;
	
	public static final boolean DEBUG_WAYPOINTS_CAMERA = false;

	//Use waypoints for the camera
	public static final boolean USE_WAYPOINTS_CAMERA = true;
	
	public static final boolean DEBUG_PREVIEW_CAMERA = false;

	//Load test course
	public static final boolean LOAD_TEST_EXPORT = false;

	//Particle systems
	public static final int PARTICLE_SYSTEM_BALL_TRAIL = 0;
	public static final int PARTICLE_SYSTEM_DUST_CLOUD = 1;
	public static final int PARTICLE_SYSTEM_BALL_FIRE_TRAIL = 2;
	public static final int PARTICLE_SYSTEM_PICKUP_STARS = 3;
	public static final int PARTICLE_SYSTEM_LASER_SPARKS = 4;
	public static final int TOTAL_PARTICLE_SYSTEMS = 5;

	/**
	 * Threshold on m_squaredDistance in the game-state-5 branch of updateCharacter. The golfer
	 * only turns away from the drag point once the largest squared drag distance seen exceeds 2.0,
	 * which is a drag of about 1.41 units.
	 */
	private static final float MINIMUM_SQUARED_DISTANCE = 2.0f;
	/**
	 * Matches the literal 7 used for the size of mTrackSigns and for the loops in initTrackSigns
	 * and updateTrackObjectTextures.
	 */
	private static final int NUMBER_OF_TRACK_SIGNS = 7;

	/**
	 * Shared scratch objects. Because they are static, every instance and every caller overwrites
	 * the same storage, so a result must be read before the next method that uses them runs.
	 * loadLevel uses mTempVec to transform collision vertices.
	 */
	public static DC3DVec4f mTempVec = new DC3DVec4f();
	public static float[]  mTempFloat4 = new float[4];

	/**
	 * Scratch sphere that addPropsToScene fills from each prop's mesh and transform and then hands
	 * to the node with setBoundingSphere.
	 */
	public static DC3DBoundingSphere mTempBounds = new DC3DBoundingSphere();
	
    ///////////////////////////////////////////////////////////////////////////
   ////   ENGINE 3D OBJECTS  ////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////////////////////
	private MousePicker mMousePicker = new MousePicker();
	

    ///////////////////////////////////////////////////////////////////////////
   ////   VARIABLES  /////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////////////////////
	
	//Time accumulated in logic updates, clamped to 0..100
	private int mTime = 0;

	/**
	 * loadLevel indexes this table and LEVEL_DECORATIONS_RIDS with the same levelIndex, so entry i
	 * of both tables must describe the same level. An index past the end of this table throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static int[] LEVEL_RIDS =
	{
		ResourceIDs.RID_LEVEL_CAMELOT_PAR_3_01,
		ResourceIDs.RID_LEVEL_CAMELOT_PAR_3_02,
		ResourceIDs.RID_LEVEL_CAMELOT_PAR_3_03,
		ResourceIDs.RID_LEVEL_CAMELOT_VERSUS_4_01,
		ResourceIDs.RID_LEVEL_CAMELOT_VERSUS_4_02,
		ResourceIDs.RID_LEVEL_CAMELOT_VERSUS_4_03,
		ResourceIDs.RID_LEVEL_CAMELOT_VERSUS_4_04,
		ResourceIDs.RID_LEVEL_CAMELOT_HOLEINONE_5_01,
		ResourceIDs.RID_LEVEL_CAMELOT_HOLEINONE_5_02,
		ResourceIDs.RID_LEVEL_CAMELOT_HOLEINONE_5_03,
		ResourceIDs.RID_LEVEL_CAMELOT_HOLEINONE_5_04,
		ResourceIDs.RID_LEVEL_CAMELOT_HOLEINONE_5_05,
		ResourceIDs.RID_LEVEL_CAMELOT_VERSUS_6_01,
		ResourceIDs.RID_LEVEL_CAMELOT_VERSUS_6_02,
		ResourceIDs.RID_LEVEL_CAMELOT_VERSUS_6_03,
		ResourceIDs.RID_LEVEL_CAMELOT_VERSUS_6_04,
		ResourceIDs.RID_LEVEL_CAMELOT_VERSUS_6_05,
		ResourceIDs.RID_LEVEL_CAMELOT_VERSUS_6_06,
		ResourceIDs.RID_LEVEL_CAMELOT_PAR_7_01,
		ResourceIDs.RID_LEVEL_CAMELOT_PAR_7_02,
		ResourceIDs.RID_LEVEL_CAMELOT_PAR_7_03,
		ResourceIDs.RID_LEVEL_CAMELOT_PAR_7_04,
		ResourceIDs.RID_LEVEL_CAMELOT_PAR_7_05,
		ResourceIDs.RID_LEVEL_CAMELOT_PAR_7_06,
		ResourceIDs.RID_LEVEL_CAMELOT_PAR_7_07,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_TIME1_5_01,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_TIME1_5_02,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_TIME1_5_03,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_TIME1_5_04,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_TIME1_5_05,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_PAR_4_01,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_PAR_4_02,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_PAR_4_03,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_PAR_4_04,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_SKILL_5_01,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_SKILL_5_02,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_SKILL_5_03,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_SKILL_5_04,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_SKILL_5_05,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_VERSUS_6_01,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_VERSUS_6_02,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_VERSUS_6_03,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_VERSUS_6_04,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_VERSUS_6_05,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_VERSUS_6_06,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_TIME2_5_01,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_TIME2_5_02,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_TIME2_5_03,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_TIME2_5_04,
		ResourceIDs.RID_LEVEL_TRANSYLVANIA_TIME2_5_05,
		ResourceIDs.RID_LEVEL_PIRATES_HOLEINONE_5_01,
		ResourceIDs.RID_LEVEL_PIRATES_HOLEINONE_5_02,
		ResourceIDs.RID_LEVEL_PIRATES_HOLEINONE_5_03,
		ResourceIDs.RID_LEVEL_PIRATES_HOLEINONE_5_04,
		ResourceIDs.RID_LEVEL_PIRATES_HOLEINONE_5_05,
		ResourceIDs.RID_LEVEL_PIRATES_PAR_3_01,
		ResourceIDs.RID_LEVEL_PIRATES_PAR_3_02,
		ResourceIDs.RID_LEVEL_PIRATES_PAR_3_03,
		ResourceIDs.RID_LEVEL_PIRATES_SKILL_5_01,
		ResourceIDs.RID_LEVEL_PIRATES_SKILL_5_02,
		ResourceIDs.RID_LEVEL_PIRATES_SKILL_5_03,
		ResourceIDs.RID_LEVEL_PIRATES_SKILL_5_04,
		ResourceIDs.RID_LEVEL_PIRATES_SKILL_5_05,
		ResourceIDs.RID_LEVEL_PIRATES_PAR_7_01,
		ResourceIDs.RID_LEVEL_PIRATES_PAR_7_02,
		ResourceIDs.RID_LEVEL_PIRATES_PAR_7_03,
		ResourceIDs.RID_LEVEL_PIRATES_PAR_7_04,
		ResourceIDs.RID_LEVEL_PIRATES_PAR_7_05,
		ResourceIDs.RID_LEVEL_PIRATES_PAR_7_06,
		ResourceIDs.RID_LEVEL_PIRATES_PAR_7_07,
		ResourceIDs.RID_LEVEL_PIRATES_TIME_5_01,
		ResourceIDs.RID_LEVEL_PIRATES_TIME_5_02,
		ResourceIDs.RID_LEVEL_PIRATES_TIME_5_03,
		ResourceIDs.RID_LEVEL_PIRATES_TIME_5_04,
		ResourceIDs.RID_LEVEL_PIRATES_TIME_5_05,
		ResourceIDs.RID_LEVEL_SPACE_SKILL_5_01,
		ResourceIDs.RID_LEVEL_SPACE_SKILL_5_02,
		ResourceIDs.RID_LEVEL_SPACE_SKILL_5_03,
		ResourceIDs.RID_LEVEL_SPACE_SKILL_5_04,
		ResourceIDs.RID_LEVEL_SPACE_SKILL_5_05,
		ResourceIDs.RID_LEVEL_SPACE_PAR_4_01,
		ResourceIDs.RID_LEVEL_SPACE_PAR_4_02,
		ResourceIDs.RID_LEVEL_SPACE_PAR_4_03,
		ResourceIDs.RID_LEVEL_SPACE_PAR_4_04,
		ResourceIDs.RID_LEVEL_SPACE_HOLEINONE_5_01,
		ResourceIDs.RID_LEVEL_SPACE_HOLEINONE_5_02,
		ResourceIDs.RID_LEVEL_SPACE_HOLEINONE_5_03,
		ResourceIDs.RID_LEVEL_SPACE_HOLEINONE_5_04,
		ResourceIDs.RID_LEVEL_SPACE_HOLEINONE_5_05,
		ResourceIDs.RID_LEVEL_SPACE_VERSUS_6_01,
		ResourceIDs.RID_LEVEL_SPACE_VERSUS_6_02,
		ResourceIDs.RID_LEVEL_SPACE_VERSUS_6_03,
		ResourceIDs.RID_LEVEL_SPACE_VERSUS_6_04,
		ResourceIDs.RID_LEVEL_SPACE_VERSUS_6_05,
		ResourceIDs.RID_LEVEL_SPACE_VERSUS_6_06,
		ResourceIDs.RID_LEVEL_SPACE_TIME_5_01,
		ResourceIDs.RID_LEVEL_SPACE_TIME_5_02,
		ResourceIDs.RID_LEVEL_SPACE_TIME_5_03,
		ResourceIDs.RID_LEVEL_SPACE_TIME_5_04,
		ResourceIDs.RID_LEVEL_SPACE_TIME_5_05
	};

	/**
	 * Prop layout resources, parallel to LEVEL_RIDS. loadLevel skips decoration loading when the
	 * index is past this table's end or when the entry is -1.
	 */
	private static int[] LEVEL_DECORATIONS_RIDS = 
	{
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_PAR_3_01,
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_PAR_3_02,
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_PAR_3_03,
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_VERSUS_4_01,
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_VERSUS_4_02,
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_VERSUS_4_03,
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_VERSUS_4_04,
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_HOLEINONE_5_01,
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_HOLEINONE_5_02,
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_HOLEINONE_5_03,
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_HOLEINONE_5_04,
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_HOLEINONE_5_05,
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_VERSUS_6_01,
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_VERSUS_6_02,
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_VERSUS_6_03,
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_VERSUS_6_04,
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_VERSUS_6_05,
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_VERSUS_6_06,
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_PAR_7_01,
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_PAR_7_02,
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_PAR_7_03,
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_PAR_7_04,
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_PAR_7_05,
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_PAR_7_06,
		ResourceIDs.RID_ENVIRONMENT_CAMELOT_PAR_7_07,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_TIME1_5_01,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_TIME1_5_02,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_TIME1_5_03,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_TIME1_5_04,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_TIME1_5_05,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_PAR_4_01,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_PAR_4_02,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_PAR_4_03,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_PAR_4_04,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_SKILL_5_01,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_SKILL_5_02,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_SKILL_5_03,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_SKILL_5_04,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_SKILL_5_05,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_VERSUS_6_01,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_VERSUS_6_02,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_VERSUS_6_03,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_VERSUS_6_04,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_VERSUS_6_05,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_VERSUS_6_06,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_TIME2_5_01,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_TIME2_5_02,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_TIME2_5_03,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_TIME2_5_04,
		ResourceIDs.RID_ENVIRONMENT_TRANSYLVANIA_TIME2_5_05,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_HOLEINONE_5_01,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_HOLEINONE_5_02,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_HOLEINONE_5_03,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_HOLEINONE_5_04,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_HOLEINONE_5_05,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_PAR_3_01,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_PAR_3_02,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_PAR_3_03,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_SKILL_5_01,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_SKILL_5_02,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_SKILL_5_03,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_SKILL_5_04,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_SKILL_5_05,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_PAR_7_01,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_PAR_7_02,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_PAR_7_03,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_PAR_7_04,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_PAR_7_05,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_PAR_7_06,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_PAR_7_07,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_TIME_5_01,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_TIME_5_02,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_TIME_5_03,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_TIME_5_04,
		ResourceIDs.RID_ENVIRONMENT_PIRATES_TIME_5_05,
		ResourceIDs.RID_ENVIRONMENT_SPACE_SKILL_5_01,
		ResourceIDs.RID_ENVIRONMENT_SPACE_SKILL_5_02,
		ResourceIDs.RID_ENVIRONMENT_SPACE_SKILL_5_03,
		ResourceIDs.RID_ENVIRONMENT_SPACE_SKILL_5_04,
		ResourceIDs.RID_ENVIRONMENT_SPACE_SKILL_5_05,
		ResourceIDs.RID_ENVIRONMENT_SPACE_PAR_4_01,
		ResourceIDs.RID_ENVIRONMENT_SPACE_PAR_4_02,
		ResourceIDs.RID_ENVIRONMENT_SPACE_PAR_4_03,
		ResourceIDs.RID_ENVIRONMENT_SPACE_PAR_4_04,
		ResourceIDs.RID_ENVIRONMENT_SPACE_HOLEINONE_5_01,
		ResourceIDs.RID_ENVIRONMENT_SPACE_HOLEINONE_5_02,
		ResourceIDs.RID_ENVIRONMENT_SPACE_HOLEINONE_5_03,
		ResourceIDs.RID_ENVIRONMENT_SPACE_HOLEINONE_5_04,
		ResourceIDs.RID_ENVIRONMENT_SPACE_HOLEINONE_5_05,
		ResourceIDs.RID_ENVIRONMENT_SPACE_VERSUS_6_01,
		ResourceIDs.RID_ENVIRONMENT_SPACE_VERSUS_6_02,
		ResourceIDs.RID_ENVIRONMENT_SPACE_VERSUS_6_03,
		ResourceIDs.RID_ENVIRONMENT_SPACE_VERSUS_6_04,
		ResourceIDs.RID_ENVIRONMENT_SPACE_VERSUS_6_05,
		ResourceIDs.RID_ENVIRONMENT_SPACE_VERSUS_6_06,
		ResourceIDs.RID_ENVIRONMENT_SPACE_TIME_5_01,
		ResourceIDs.RID_ENVIRONMENT_SPACE_TIME_5_02,
		ResourceIDs.RID_ENVIRONMENT_SPACE_TIME_5_03,
		ResourceIDs.RID_ENVIRONMENT_SPACE_TIME_5_04,
		ResourceIDs.RID_ENVIRONMENT_SPACE_TIME_5_05
	};

	//Lighting constants
	private static final float LIGHT_X = 0.707f;
	/**
	 * Together with LIGHT_X and LIGHT_Z this forms the light direction (0.707, 0, -0.707), which
	 * is close to unit length, so the dot product in getLightScale stays within about -1 to 1.
	 */
	private static final float LIGHT_Y = 0.0f;
	private static final float LIGHT_Z = -0.707f;

	int ballTurn;
	/**
	 * When true, interpolateCamera copies the target camera directly to the current camera instead
	 * of closing 15% of the gap. The setCamera methods, the preview and look-around mode each set
	 * it as needed for every update.
	 */
	private boolean mCamInstandCut;

	/**
	 * One slot per grid cell, NUM_PARTITIONS = 16. Slot p holds the numbers of the triangles that
	 * have a vertex inside cell p, or null when there are none. buildPartitionedIndices fills it
	 * and verticalLineIntersectionPoint reads it. Triangle numbers are stored as short, which
	 * limits them to 32767.
	 */
	private short[]      mPartitionedIndices[] = new short[16][];   // triangle indices per track partition
	
	//Intersection point info
	private float mIntersectionPointX;
	/**
	 * Output of verticalLineIntersectionPoint. renderAimingArrow also writes these fields directly
	 * for bridges and loops. A triangle value of -1 means no surface was found under the probed
	 * point, and Y is then 0.
	 */
	private float mIntersectionPointY;
	private float mIntersectionPointZ;
	private int   mIntersectionTriangle;

	//Power percentage of the current aim
	public float   mPowerPcg;

	//Camera pan offsets
	public  float    mPanX;
	/**
	 * The pan offsets are applied only while the game state is 15, inside setCameraPlay.
	 */
	public  float    mPanY;

	//Bounding box
	private float mBoundMinX;
	/**
	 * XZ extents of the scaled track mesh, set by calculateTrackBounds. They define the partition
	 * grid and the centre point of the track preview.
	 */
	private float mBoundMaxX;
	private float mBoundMinZ;
	private float mBoundMaxZ;

	//Current camera, slowly adjusts from current pos to new pos
	private float mCamX;
	/**
	 * Current camera. interpolateCamera eases it toward the mNewCam target values and then passes
	 * it to the track scene camera.
	 */
	private float mCamY;
	private float mCamZ;
	private float mCamLookX;
	private float mCamLookY;
	private float mCamLookZ;
	private float mCamUpX;
	private float mCamUpY;
	private float mCamUpZ;

	//Fast updating "TARGET" camera
	private float mNewCamX;
	/**
	 * Target camera, rewritten on every logic update by the setCamera methods or by
	 * updateCameraPreviewTarget.
	 */
	private float mNewCamY;
	private float mNewCamZ;
	private float mNewCamLookX;
	private float mNewCamLookY;
	private float mNewCamLookZ;
	private float mNewCamUpX;
	private float mNewCamUpY;
	private float mNewCamUpZ;

	//Current waypoint for camera movement
	private int m_currentBallWaypoint = 0;
	/**
	 * Static, so one lock guards character state for every instance. m_characterMesh and
	 * m_characterMatrix are read and written under it from logic, rendering and public entry
	 * points such as swing and getCharacterTransform.
	 */
	private static Object _characterLock = new Object();

	//Character rendering
	private CharacterMesh m_characterMesh;
	private CharacterMesh m_versusCharacterMesh;
	public DC3DTexture mFireTexture;
	/**
	 * Ball state seen on the previous updateCharacter call. A change from 2 to 0 is what places
	 * the golfer beside a ball that has just stopped.
	 */
	private int m_previousBallState;
	private DC3DTransform m_characterMatrix = new DC3DTransform();
	private DC3DTransform m_versusCharacterMatrix = new DC3DTransform();

	/**
	 * Largest squared drag distance between the ball and the impulse point seen during the current
	 * aim. updateCharacter resets it to -1 whenever none of its branches apply.
	 */
	private float m_squaredDistance = -1;
	/**
	 * Copies of the ball position and the impulse point, taken under GameEngine._ballLock and
	 * GameEngine._coordsLock, so each one is a consistent set for the rest of updateCharacter.
	 */
	private float[] _tempBallPosition = new float[3];
	private float[] _tempImpulseLine = new float[3];

	//Line drawing
	DC3DPrimitiveRenderer mPrimitiveRenderer;
	/**
	 * One reused buffer holding two xyz endpoints. drawLine fills it and renders it immediately,
	 * so each line must be drawn before the next one is filled.
	 */
	private float mLineVertices[] = new float[6];

	//For camera paths of track preview
	private float m_previewAngle = 0.f;
	
	//Main menu has free camera to show props and all
	private CameraPath mMainMenuCamera;
	/**
	 * Advances by 0.75 per second of timeDelta and is passed to the menu camera path as its
	 * position.
	 */
	private float mMainMenuCameraTimer = 0.f;
	private byte[][] mMainMenuEnvironments;

	
	//Engine3D settings
	private boolean _needsMainMenuCamera = false;
	/**
	 * Set by other code to make the next updateCharacter re-pick the nearest waypoint and place
	 * the golfer even without a ball-state change. updateCharacter clears it.
	 */
	public boolean mForceCharacterMovement;
	public static DC3DTransform mTempTransform = new DC3DTransform();

	//Trackpiece rendering
	private MeshNormals smTrackMeshNormals;
	/**
	 * Camera heading in radians around the vertical axis, and camera distance in scaled units.
	 * Waypoint angles, character facing and the finish views set the heading; restart resets the
	 * distance to the neutral value.
	 */
	public float smCamAngle;
	public float smCamDist;
	private LookAroundCamera mLookCamera;

	private DC3DTexture smTrackPieceTex;
	public  static float sm_hackAngle = 0.6f;

	//Track graphics
	private DC3DSceneManager smTrackSceneManager = new DC3DSceneManager();
	private DC3DSceneManager smBackgroundSceneManager;
	private DC3DMesh smCircleMesh;
	private DC3DMesh smCircleDragLineMesh;
	/**
	 * Milliseconds accumulated by logicUpdate only while the game state is 1. It drives the
	 * pulsing sine in renderAimingCircle.
	 */
	private int smAimingCircleAnimationTimer;
	private DC3DMesh smTrackMesh;				//the actual level
	public DC3DMesh smBallMesh;
	public DC3DMesh smShadowMesh;
	private DC3DMesh mGroundMesh;
	private DC3DMesh smTestMesh;

	private DC3DTexture smBallTex;
	private byte[] mPropBytes;
	
	private DC3DTexture m_testTexture;

	//Particle systems & nodes
	private static ParticleSystem smParticleSystems[];
	/**
	 * The fan, firefly and magnet meshes are created in initializeParticles but have no entry in
	 * smParticleSystems; they are exposed as public fields. The firetrap mesh is shared by the
	 * fire trail and every firetrap system.
	 */
	public DC3DMesh smFanParticleMesh;
	public DC3DMesh smFireTrapParticleMesh;
	public DC3DMesh smFireflyParticleMesh;
	public DC3DMesh smMagnetParticleMesh;
	/**
	 * Parallel arrays built by setupFiretrapParticles. smFireTrapsObjectIndices[n] is the position
	 * in the course object list of the trap that smFireTrapsParticleSystems[n] belongs to.
	 */
	private int smTotalFireTraps;
	private int smFireTrapsObjectIndices[];
	private ParticleSystemFireTrap smFireTrapsParticleSystems[];

	//Ghost arrow, always there to aim, will get updated when player has hit
	private DC3DMesh smArrowMesh;
	/**
	 * The ghost arrow receives a copy of the live arrow when the player hits, through doPlayerHit
	 * and copyArrowToGhost, and is drawn fainter while aiming.
	 */
	private DC3DMesh smGhostArrowMesh;
	
	/**
	 * Runs only when Debugger.DEBUG is set. It requests a garbage collection first so that
	 * totalMemory minus freeMemory is closer to the live heap size, then logs that byte count
	 * after the label.
	 */
	public static void DumpMem(String label)
	{
		if ( Debugger.DEBUG )
		{
			System.gc();
			Runtime runtime = Runtime.getRuntime();
			long used = runtime.totalMemory() - runtime.freeMemory();
			Debugger.verbose(label + ": " + used);
		}
	}	

	private BackgroundPropManager mBackgroundProps;

	// NAME: "addPropToScene"
	////////////////////////////////////////////////////////////////////
	private void addPropsToScene(byte[] propBytes)
	{
		// Clearing the background graph first means the props from the previous level or menu are
		// replaced, not added to. Each record is 42 bytes: a 2-byte little-endian prop id followed
		// by ten little-endian floats giving position, rotation quaternion and scale, in the axis
		// orders noted below.
		smBackgroundSceneManager.clearGraph();
		// Two passes place props with effect 2 or 5 after all other props in the graph; every
		// other prop is added in the first pass.
		for (int effectPass = 0; effectPass < 2; effectPass++)
		{
			// Integer division drops a trailing partial record; an 85-byte array yields 2 props.
			// Each record's offset is recomputed from cProp, so skipped props never shift the
			// reading position of later ones.
			int numProps = propBytes.length/42; // 2 byte id + 10 floats
			for ( int cProp = 0; cProp < numProps; cProp++)
			{
				int offset = cProp * 42;
				short propIndex = getLEShort(propBytes,offset);
				
				BackgroundProp prop = mBackgroundProps.getPropById(propIndex);

				// Unknown ids and billboard props are skipped in both passes and get no node.
				if ( prop == null || prop.isBillBoard() )
					continue;

				// props with effects 2 and 5 are added in the second pass
				if (effectPass == 0 &&
						(prop.mEffect == 2 || prop.mEffect == 5) )
					continue;
				if (effectPass == 1 &&
						(prop.mEffect != 2 && prop.mEffect != 5) )
					continue;

				DC3DSceneNode node = smBackgroundSceneManager.addNode();
				// Id 300 is given the track sign mesh for the current challenge level, so that
				// level index must lie in 0..6 to fit mTrackSigns.
				if ( prop.mId == 300 )
					node.attachMesh(mTrackSigns[MapScreen.getCurrentChallengeLevelIndex()] );
				else
					node.attachMesh(prop.mMesh);
				node.setEffect(prop.mEffect);
				
				// Step past the 2-byte id to the first float.
				offset += 2;
				
				// The world scale is appended to the node transform before the position, rotation
				// and scale read from the file.
				node.getTransform().postScale(GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE);
				
				//Position X Z Y
				float x = getLEFloat(propBytes,offset);
				offset += 4;
				float z = getLEFloat(propBytes,offset);
				offset += 4;
				float y = getLEFloat(propBytes,offset);
				offset += 4;
				// Position is stored as X, Z, Y. Z is negated to convert to this scene's axes, and
				// Y is lowered by 2.5.
				node.getTransform().postTranslate(x, y-2.5f, -z);
				
				//Rotation w x z y
				float w = getLEFloat(propBytes,offset);
				offset += 4;
				x = getLEFloat(propBytes,offset);
				offset += 4;
				z = getLEFloat(propBytes,offset);
				offset += 4;
				y = getLEFloat(propBytes,offset);
				offset += 4;
				// The quaternion is stored as W, X, Z, Y and gets the same axis swap and Z
				// negation as the position, so rotations match the converted axes.
				node.getTransform().postRotateQuat(x,y,-z,w);
				
				//Scale x z y
				x = getLEFloat(propBytes,offset);
				offset += 4;
				z = getLEFloat(propBytes,offset);
				offset += 4;
				y = getLEFloat(propBytes,offset);
				offset += 4;

				// Scale is stored as X, Z, Y and is only reordered, not negated.
				node.getTransform().postScale(x, y,z);

				// The sphere is computed from the mesh under the final transform;
				// calculateAlphaForProps later ray-tests it to decide whether the prop hides the
				// ball or golfer.
				mTempBounds.calculateFromMesh(node.getMesh(),node.getTransform());
				node.setBoundingSphere(mTempBounds);
			
				// Drawing order 1 marks the node for calculateAlphaForProps, which checks bit 0
				// and switches the node between orders 1 and 3.
				if ( prop.needsAlphaFading )
					node.setDrawingOrder(1);
			}
		}
	}	

	private void adjustMeshScale(DC3DMesh mesh, float scale)
	{
		// Multiplies every position component in place, assuming tightly packed xyz triples across
		// getNumVertices()*3 floats. Calling it twice on the same mesh applies the scale twice.
		float vertices[] = mesh.getVertices();
		int offset = 0;
		int end = mesh.getNumVertices()*3;
		while ( offset < end )
		{
			vertices[offset] *= scale;
			offset++;
		}
	}
	
	
	private void buildPartitionedIndices(DC3DMesh im)
	{
		// For each of the 16 cells, every triangle is tested and kept if at least one of its three
		// vertices lies inside the cell, edges included. A triangle with vertices in several cells
		// appears in each of those lists. This reads mBoundMin/Max, so calculateTrackBounds must
		// run first.
		int numTriangles = im.getNumIndices() / 3;
		short ibuffer[] = im.getIndices();
		float vbuffer[] = im.getVertices();

		// Initial capacity guess of a quarter of the triangle count per cell; 800 triangles start
		// at 200. The vector grows if needed and is emptied at the start of each cell.
		intVector vec = new intVector((numTriangles * 4) / NUM_PARTITIONS); // guess size

		for ( int partition=0; partition < NUM_PARTITIONS; partition++ )
		{
			vec.removeAllElements();

			// test triangle vs partition
			for (int t=0; t < numTriangles; t++)
			{
				short aa = ibuffer[t*3];
				short bb = ibuffer[t*3 + 1];
				short cc = ibuffer[t*3 + 2];

				float px[] = new float[3];
				float pz[] = new float[3];

				px[0] = vbuffer[aa*3];
				pz[0] = vbuffer[aa*3 + 2];
				px[1] = vbuffer[bb*3];
				pz[1] = vbuffer[bb*3 + 2];
				px[2] = vbuffer[cc*3];
				pz[2] = vbuffer[cc*3 + 2];

				if ( pointInPartition(px[0],pz[0],partition ) || 
					 pointInPartition(px[1],pz[1],partition ) || 
					 pointInPartition(px[2],pz[2],partition ) )
				{
					vec.addElement(t);
				}
			}

			// Empty cells become null, which verticalLineIntersectionPoint checks before it looks
			// at the cell.
			if ( vec.size() > 0 )
			{
				mPartitionedIndices[partition] = new short[vec.size()];
				for ( int k=0; k < vec.size(); k++ )
				{
					mPartitionedIndices[partition][k] = (short)vec.elementAt(k);
				}
			}
			else
				mPartitionedIndices[partition] = null;
		}
	}


	private boolean pointInPartition(float px, float pz, int partition )
	{
		// Splits the bounds into a 4 by 4 grid. partition / 4 picks the Z row and partition % 4
		// the X column. With X bounds -100..100 and Z bounds 0..400, the cell size is 50 by 100,
		// and partition 6 gives row 1, column 2, covering x 0..50 and z 100..200. Comparisons are
		// inclusive, so a point on a shared edge belongs to both cells.
		float a = (mBoundMaxX - mBoundMinX) / ((float)TRACK_PARTITION_SIZE);  // width of partition
		float b = (mBoundMaxZ - mBoundMinZ) / ((float)TRACK_PARTITION_SIZE); // depth of partition
		int xx = partition / TRACK_PARTITION_SIZE;
		int yy = partition % TRACK_PARTITION_SIZE;
		float x0 = mBoundMinX + yy*a;
		float z0 = mBoundMinZ + xx*b;
		return (px >= x0 && px <= x0+a && pz >= z0 && pz <= z0+b);
	}


	public DC3DSceneManager getSceneManager()
	{
		return smTrackSceneManager;
	}
	
	public void updateMainMenuCamera(int timeDelta)
	{
		// timeDelta is in milliseconds, so one second of updates advances the path timer by 0.75.
		mMainMenuCameraTimer += 0.75f*timeDelta/1000f; 
	}
	private void calculateAlphaForProps()
	{
		// Fades props that stand between the camera and the focus point. The focus is the golfer's
		// position plus 70 scaled units of height in game states 7 and 13, and otherwise the ball
		// plus 50.
		float x  = smBackgroundSceneManager.getCamera().getCameraPosX();
		float y  = smBackgroundSceneManager.getCamera().getCameraPosY();
		float z  = smBackgroundSceneManager.getCamera().getCameraPosZ();

		float vx ;
		float vy ;
		float vz ; 

		if ( GameEngine.getGameState() == 7  || 
				GameEngine.getGameState() == 13 )
		{
			// The character matrix is written under this lock by updateCharacter and the
			// positioning methods, so its translation elements 12 to 14 are read as one set.
			synchronized(_characterLock)
			{
				vx = m_characterMatrix.getMatrix()[12] - x; 
				vy = m_characterMatrix.getMatrix()[13] + 70.f*GameEngine.WORLD_SCALE - y;
				vz = m_characterMatrix.getMatrix()[14] - z; 
			}
		}
		else
		{
			vx = GameEngine.getBall().getX() - x; 
			vy = GameEngine.getBall().getY() + 50.f*GameEngine.WORLD_SCALE - y;
			vz = GameEngine.getBall().getZ() - z; 
		}			

		// The horizontal squared distance from camera to focus is taken before normalising,
		// because later it bounds which props count as being in front of the focus.
		float vs = vx*vx + vz*vz;  // for heightCompare
	
		Utils.normalize(vx,vy,vz);

		vx = Utils.tmpVecX;
		vy = Utils.tmpVecY;
		vz = Utils.tmpVecZ;
		
		// After normalising, a is about 1; it stays the quadratic's leading coefficient in the
		// ray-sphere test below.
		float a = vx*vx + vy*vy + vz*vz;
	
		// MAGIC NUMBER: MAX_DIST ( no alpha, full alpha )
		float MAX_DIST = 5000 * GameEngine.WORLD_SCALE;

		float ZONE_MAX_DIST = 5000 * GameEngine.WORLD_SCALE;

		final float MAX_ALPHA = 1.f;
		final float MIN_ALPHA = 0.2f;
		final float RATIO = 0.8f;
		final float ZONE_RATIO = 0.8f;
	
		// Only nodes whose drawing order has bit 0 set, meaning 1 or 3, take part, so props
		// without needsAlphaFading are never faded.
		for ( int cNode = 0; cNode < smBackgroundSceneManager.getNumberOfSceneNodes();cNode++)
		{
			DC3DSceneNode node = smBackgroundSceneManager.getSceneNode(cNode);
			if ( ( node.getDrawingOrder() & 1) == 0 )
				continue;

			DC3DBoundingSphere sphere = node.getBoundingSphere();

			float mx = sphere.mX;
			float my = sphere.mY;
			float mz = sphere.mZ;
			
			float mr = sphere.mRadius;
			
			// begin
			float px = x-mx;
			float py = y-my;
			float pz = z-mz;

			// b and c are the linear and constant terms of the ray-sphere equation for a ray from
			// the camera along the normalised focus direction; a positive discriminant means the
			// ray's line meets the sphere.
			float b = 2.f*(px*vx+py*vy+pz*vz); 
			float c = px*px+py*py+pz*pz-mr*mr; 

			// finish Ray hit test
			float  DISCRIMINANT = b*b-4f*a*c;	

			float dx = x-mx;
			float dz = z-mz;
			float rDist = dx*dx + dz*dz; 

			// Adding ZONE_MAX_DIST to the discriminant also lets spheres that narrowly miss the
			// ray pass the test.
			DISCRIMINANT += ZONE_MAX_DIST;

			// hides only front part
			float zoneDist = ZONE_RATIO*vs - rDist;
			
			if ( DISCRIMINANT > 0 && zoneDist > 0  )
			{
				float alpha = MIN_ALPHA;
			
				// Alpha falls linearly from 1 toward 0.2 as zoneDist grows up to MAX_DIST and
				// stays at 0.2 beyond it. For zoneDist equal to MAX_DIST/2, alpha is 0.6,
				// integerAlpha is 153 and the colour becomes 0x99ffffff.
				if ( zoneDist < MAX_DIST )
					alpha = MAX_ALPHA - RATIO*(zoneDist / MAX_DIST);
				int integerAlpha = (int)(255*alpha);
				node.setColorEnabled(true);
				node.setColor((integerAlpha << 24) | (0xffffff));
				// Drawing order 3 moves the faded node into the z-sorted background pass that
				// render draws after the opaque layers.
				node.setDrawingOrder(3);
			}
			else
			{
				// A prop that no longer blocks the view returns to white, uncoloured and order 1,
				// so fading never sticks across frames.
				node.setColorEnabled(false);
				node.setColor(0xffffffff);
				node.setDrawingOrder(1);
			}
		}
	}

	
	private void calculateTrackBounds(DC3DMesh mesh)
	{
		// Only X and Z are tracked. With no vertices the minimums stay at Float.MAX_VALUE and the
		// maximums at -Float.MAX_VALUE.
		int vertexCount = mesh.getNumVertices();
		float vertices[] = mesh.getVertices();

		mBoundMinX = Float.MAX_VALUE;
		mBoundMaxX = -Float.MAX_VALUE;
		mBoundMinZ = Float.MAX_VALUE;
		mBoundMaxZ = -Float.MAX_VALUE;
		for ( int nVertex=0; nVertex < vertexCount*3; nVertex+=3 )
		{
			float x = vertices[nVertex];
			float z = vertices[nVertex+2];

			mBoundMinX = Math.min(x,mBoundMinX);
			mBoundMaxX = Math.max(x,mBoundMaxX);
			mBoundMinZ = Math.min(z,mBoundMinZ);
			mBoundMaxZ = Math.max(z,mBoundMaxZ);
		}
	}
	

	public static float getLEFloat(byte[] source, int offset)
	{
		// Assembles four bytes in little-endian order into the bit pattern of an IEEE 754 float;
		// masking with 0xFF keeps negative bytes from sign-extending. Bytes 00 00 80 3F give
		// 0x3F800000, which is 1.0f. offset+3 must be inside the array.
		int nValue = 0;
		nValue = source[offset+3] & 0xFF;
		nValue <<= 8;
		nValue |= source[offset+2] & 0xFF;
		nValue <<= 8;
		nValue |= source[offset+1] & 0xFF;
		nValue <<= 8;
		nValue |= source[offset] & 0xFF;
		
		return Float.intBitsToFloat(nValue);
	}

	public static short getLEShort(byte[] source,int offset )
	{
		// Little-endian 16-bit read. Bytes 34 12 give 0x1234, which is 4660, and the short cast
		// makes values with the top bit set negative, so FF FF gives -1.
		int nValue = 0;
		nValue = source[offset+1] & 0xFF;
		nValue <<= 8;
		nValue |= source[offset] & 0xFF;
		
		return (short)nValue;
	}


	private float getLightScale(float x, float y, float z)
	{
		// Negated dot product of the vector with the light direction, clamped to 0..0.99 and
		// mapped to 0.5..0.995. The vector (-0.707, 0, 0.707) gives a dot of about 1.0, clamped to
		// 0.99, so the result is 0.995. The vector (0, 1, 0) gives 0, so the result is 0.5.
		float ll = Math.max(0.0f, -x*LIGHT_X - y*LIGHT_Y - z*LIGHT_Z);
		ll = Math.min(0.99f, ll);		

		// 0.5 a priori lighting + 0.5 adjustable
		return 0.5f*ll+0.5f;
	}


	
	public void drawLine(
		        GL10 gl, 
		        float startX, 
		        float startY, 
		        float startZ, 
		        float endX, 
		        float endY, 
		        float endZ,
		        float fRed, 
		        float fGreen, 
		        float fBlue)
	{
		// Convenience overload that draws with a line width of 1.0.
		drawLine(gl, 
			        startX, 
			        startY, 
			        startZ, 
			        endX, 
			        endY, 
			        endZ,
			        fRed, 
			        fGreen, 
			        fBlue,
					1.0f);
	}
	public void drawLine(
	        GL10 gl, 
	        float startX, 
	        float startY, 
	        float startZ, 
	        float endX, 
	        float endY, 
	        float endZ,
	        float fRed, 
	        float fGreen, 
	        float fBlue,
			float lineWidth)
	{
		// The caller's colour is used with a fixed alpha of 0.5. Rendering happens right away from
		// the shared mLineVertices buffer with a vertex count of 2.
		mPrimitiveRenderer.setRenderedType(0);
		mPrimitiveRenderer.setLineWidth(lineWidth);
		mPrimitiveRenderer.setColor(fRed, fGreen, fBlue,0.5f);
		mLineVertices[0] = startX;
		mLineVertices[1] = startY;
		mLineVertices[2] = startZ;
		mLineVertices[3] = endX;
		mLineVertices[4] = endY;
		mLineVertices[5] = endZ;
		mPrimitiveRenderer.renderPrimitive(gl, mLineVertices, 2);
	}

	// NAME: "interpolate"
	////////////////////////////////////////////////////////////////////
	private static final float interpolate(float a, float b, float alpha)
	{
		// Linear blend: alpha 0 returns a, alpha 1 returns b, and a=0, b=100, alpha 0.15 returns
		// 15.
		return (b-a)*alpha + a;
	}
	
	
	// NAME: "interpolateCamera"
	////////////////////////////////////////////////////////////////////
	private void interpolateCamera()
	{
		// In look-around mode setCameraPlay positions the scene camera itself through
		// LookAroundCamera, so this method leaves it untouched.
		if ( !DCMinigolf3D.lookAroundOn )
		{
			if ( mCamInstandCut )
			{
				mCamX = mNewCamX;
				mCamY = mNewCamY ;
				mCamZ = mNewCamZ ;
				mCamLookX = mNewCamLookX;
				mCamLookY = mNewCamLookY ;
				mCamLookZ = mNewCamLookZ ;
				mCamUpX = mNewCamUpX ;
				mCamUpY = mNewCamUpY ;
				mCamUpZ = mNewCamUpZ ;
			}
			else
			{
				// Each call closes 15% of the remaining gap, and the rate is per call, not per
				// millisecond. Going from 0 toward 100 gives 15, then 27.75, then 38.59, and after
				// 15 calls less than 9% of the gap is left.
				mCamX = interpolate(mCamX,mNewCamX,0.15f);
				mCamY = interpolate(mCamY,mNewCamY,0.15f) ;
				mCamZ = interpolate(mCamZ,mNewCamZ,0.15f) ;
				mCamLookX = interpolate(mCamLookX,mNewCamLookX,0.15f);
				mCamLookY = interpolate(mCamLookY,mNewCamLookY,0.15f);
				mCamLookZ = interpolate(mCamLookZ,mNewCamLookZ,0.15f);
				mCamUpX = interpolate(mCamUpX,mNewCamUpX,0.15f);
				mCamUpY = interpolate(mCamUpY,mNewCamUpY,0.15f);
				mCamUpZ = interpolate(mCamUpZ,mNewCamUpZ,0.15f);
			}
	
			smTrackSceneManager.getCamera().setCameraLookAt(
					mCamX,
					mCamY,
					mCamZ,
					mCamLookX,
					mCamLookY,
					mCamLookZ,
					mCamUpX,
					mCamUpY,
					mCamUpZ
					);
		}
	}

	private void loadObjectMeshes()
	{
		// Loads the static meshes of every track object type. updateTrackObjectTextures later sets
		// textures on these meshes, so this must run first.
		ObjectBorder.loadMesh();
		ObjectMagnet.loadMesh();
		ObjectFan.loadMesh();
		ObjectKnight.loadMesh();
		ObjectSkull.loadMesh();
		ObjectGate.loadMesh();
		ObjectLaserGate.loadMesh();
		ObjectFiretrap.loadMesh();
		ObjectExtraTime.loadMesh();
		ObjectFlagPole.loadMesh();
	}


	// NAME: "makeAimingCircle"
	////////////////////////////////////////////////////////////////////
	private void makeAimingCircle()
	{
		// Texture coordinates are inset by 0.01 from the texture edges. The circle is a square of
		// 60 scaled units centred on the origin in the XZ plane, made of triangles 0,2,1 and
		// 2,0,3.
		float texCoord[] = new float[8];
		
		texCoord[0] = 0.01f;
		texCoord[1] = 0.99f;
		texCoord[2] = 0.99f;
		texCoord[3] = 0.99f;
		texCoord[4] = 0.99f;
		texCoord[5] = 0.01f;
		texCoord[6] = 0.01f;
		texCoord[7] = 0.01f;
		
		float fSquareSize = 60.f * GameEngine.WORLD_SCALE ;

		float [] circleVertices = new float[]
		                                    {
			-fSquareSize/2.f, 0.f, -fSquareSize/2.f,
			fSquareSize/2.f, 0.f, -fSquareSize/2.f,
			fSquareSize/2.f, 0.f, fSquareSize/2.f,
			-fSquareSize/2.f, 0.f, fSquareSize/2.f};
		
		short [] circleIndices = new short[] {0,2,1,2,0,3};
		
		smCircleMesh = new DC3DMesh();
		smCircleMesh.createFromIndexedArrays(circleVertices,texCoord,null,circleVertices.length/3,circleIndices, circleIndices.length);

		DC3DTexture tex = new DC3DTexture();
		ResourceManager.setTexture(tex,12);
		smCircleMesh.setTexture(tex);

		texCoord[0] = 0.01f;
		texCoord[1] = 0.01f;
		texCoord[2] = 0.01f;
		texCoord[3] = 0.99f;
		texCoord[4] = 0.99f;
		texCoord[5] = 0.99f;
		texCoord[6] = 0.99f;
		texCoord[7] = 0.01f;
		
		// The drag line quad is 20 scaled units wide in X and runs from z=0 to z=20.
		// circleDragVertices is the same array object as circleVertices, so its 12 values are
		// overwritten after the circle mesh was created from them.
		float NSQUARE = 20.f * GameEngine.WORLD_SCALE;
		float circleDragVertices[] = circleVertices;
		circleDragVertices[0] = -NSQUARE/2;
		circleDragVertices[1] = 0;
		circleDragVertices[2] = 0;
		circleDragVertices[3] = NSQUARE/2;
		circleDragVertices[4] = 0;
		circleDragVertices[5] = 0;
		circleDragVertices[6] = NSQUARE/2;
		circleDragVertices[7] = 0;
		circleDragVertices[8] = NSQUARE;
		circleDragVertices[9] = -NSQUARE/2;
		circleDragVertices[10] = 0;
		circleDragVertices[11] = NSQUARE;
		
		smCircleDragLineMesh = new DC3DMesh();
		smCircleDragLineMesh.createFromIndexedArrays(circleDragVertices,texCoord,null,circleDragVertices.length/3,circleIndices, circleIndices.length);

		DC3DTexture tex2 = new DC3DTexture();
		ResourceManager.setTexture(tex2,13);
		smCircleDragLineMesh.setTexture(tex2);
	}

	// NAME: "makeArrowMesh"
	////////////////////////////////////////////////////////////////////
	private void makeArrowMesh()
	{
		// Capacity for 20 arrow parts: 82 vertices and 240 indices. renderAimingArrow writes at
		// most 59 vertices and 117 indices for 20 parts. Both meshes opt out of static VBOs
		// because their contents are rewritten at run time.
		int MAX_ARROW_VERTICES = 20*4+2;
		int VSIZE = MAX_ARROW_VERTICES * 3; 
		
		float aVertices[] = new float[VSIZE];
		float aTexCoord[] = new float[MAX_ARROW_VERTICES * 2];		
		float aColors[] = new float[MAX_ARROW_VERTICES * 4];
		short aIndexes[] = new short[20*12];

		smArrowMesh = new DC3DMesh();
		smArrowMesh.useStaticVBO(false);
		smArrowMesh.createFromIndexedArrays(aVertices,aTexCoord,aColors,aVertices.length/3,aIndexes, aIndexes.length);
		smGhostArrowMesh = new DC3DMesh();
		smGhostArrowMesh.useStaticVBO(false);
		smGhostArrowMesh.createFromIndexedArrays(aVertices,aTexCoord,aColors,aVertices.length/3,aIndexes, aIndexes.length);
		
		
		DC3DTexture tex = new DC3DTexture();
		ResourceManager.setTexture(tex,11);
		smArrowMesh.setTexture(tex);
		smGhostArrowMesh.setTexture(tex);
	}

	// NAME: "makeTestMesh"
	////////////////////////////////////////////////////////////////////
	private void makeTestMesh()
	{
		// Flat 400 by 400 square in the XZ plane, in unscaled units, as two non-indexed triangles.
		float surface[] = 
				{
					-200, 0, -200,
					-200, 0, 200,
					200, 0, -200,
					200, 0, -200,
					-200, 0, 200,
					200, 0, 200
				};
		
		float color[] = 
			{
			0.01f, 0.01f,
			0.01f, 0.99f,
			0.99f, 0.01f,
			0.99f, 0.01f,
			0.01f, 0.99f,
			0.99f, 0.99f
			};
		
		smTestMesh = new DC3DMesh();
		smTestMesh.createFromArrays(surface,null,null,surface.length/3);
			
	}



	// NAME: "reset"
	////////////////////////////////////////////////////////////////////
	private void reset()
	{
		// Clears only the accumulated logic time.
		mTime = 0;
	}
	
	private void setCamera()
	{
		// Chooses the camera for the current game state. In states 7 and 13 challenge type 1 gets
		// the two-golfer view and others the single-golfer view; state 2 uses setCameraPreview,
		// and every other state uses setCameraPlay.
		if ( GameEngine.getGameState() == 7 || 
				GameEngine.getGameState() == 13 )
		{
			if ( GameEngine.getCurrentChallengeType() == 1 )
				setCameraVersusLevelFinished();
			else
				setCameraLevelFinished();
		}
		else
		{
			if ( GameEngine.getGameState() == 2 )
				setCameraPreview();
			else
				setCameraPlay();
		}
			
	}
	
	private void setCameraVersusLevelFinished()
	{
		synchronized(_characterLock)
		{
			// The heading is derived from matrix elements 0 and 4 of the character transform plus
			// about π/2. The view is an instant cut aimed at the ball start raised by 70 scaled
			// units.
			smCamAngle = 1.57075f + Utils.aTan2(m_characterMatrix.getMatrix()[0], m_characterMatrix.getMatrix()[4] );
			mCamInstandCut = true;
			
			float ex = GameEngine.getCurrentCourse().mBallStartX;
			float ey = GameEngine.getCurrentCourse().mBallStartY+70.f*GameEngine.WORLD_SCALE;
			float ez = GameEngine.getCurrentCourse().mBallStartZ;
	
			final float CAM_DIST = smCamDist;
	
			// Direction (cos, 0.5, sin) normalised; at heading 0 it is about (0.894, 0.447, 0), so
			// the camera sits smCamDist along it, above and to one side, and its look components
			// hold the negated direction.
			Utils.normalize((float)Math.cos(smCamAngle),0.5f,(float)Math.sin(smCamAngle));
			final float vx = Utils.tmpVecX;
			final float vy = Utils.tmpVecY;
			final float vz = Utils.tmpVecZ;	
	
			mNewCamX = CAM_DIST * vx + ex;
			mNewCamY = CAM_DIST * vy + ey;
			mNewCamZ = CAM_DIST * vz + ez;
	
			mNewCamLookX = -vx;
			mNewCamLookY = -vy;
			mNewCamLookZ = -vz;
			mCamUpX = 0;
			mCamUpY = 1.f;
			mCamUpZ = 0;
		}
	}
	
	public boolean getCameraCut()
	{
		return mCamInstandCut;
	}
	
	private void setCameraPlay()
	{
		// Look-around mode moves the camera from mouse input, applies the zoom and writes straight
		// into the scene camera with an instant cut, then returns before any target values are
		// computed.
		if ( DCMinigolf3D.lookAroundOn )
		{
			mCamInstandCut = true;
			mLookCamera.SetViewByMouse();
			
			mLookCamera.MoveCamera(1.f*DCMinigolf3D.mZoomDown);
			mLookCamera.setCamera(smTrackSceneManager.getCamera());
			return;
		}

		mCamInstandCut = false;
		
		float bx = GameEngine.getBall().getX();
		float by = GameEngine.getBall().getY();
		float bz = GameEngine.getBall().getZ();
	
		// The interpolation term multiplies (0.4 - 0.4), so vy is always 0.4 whatever the camera
		// distance.
		float vy = 0.4f + ( 0.4f - 0.4f ) * ((smCamDist-CAMERA_MIN_DIST)/(CAMERA_MAX_DIST-CAMERA_MIN_DIST));
		float CAM_DIST = smCamDist;
		
		float fZoomRatio = 1.f;
		
		GolfCourse gcc = GameEngine.getCurrentCourse();
		// The zoom is measured against the course's last waypoint. With mTotalWayPoints of 0,
		// elementAt(-1) throws ArrayIndexOutOfBoundsException.
		CameraWaypoint cw = (CameraWaypoint)gcc.mWaypoints.elementAt(gcc.mTotalWayPoints - 1);
		float ex = cw.mX;
		float ey = cw.mY;
		float ez = cw.mZ;
		
		// zoom in when the ball gets close to the last waypoint
		float hx = ex - bx, hy = ey - by, hz = ez - bz;
		float d = hx*hx + hy*hy + hz*hz;
		float r = 200*GameEngine.WORLD_SCALE;
		float p = 80*GameEngine.WORLD_SCALE;
		// Within 80 scaled units of that waypoint the zoom ratio is 0.6. Between 80 and 200 it is
		// 0.6 + 0.4*d/r²; with a world scale of 1, a ball 100 units away gives d/r² = 0.25 and a
		// ratio of 0.7.
		if ( d < p*p )
			fZoomRatio = 0.6f; 
		else if ( d < r*r )
			fZoomRatio = 0.6f + 0.4f*d/(r*r);
	
		float ZONE_DIST = CAM_DIST*fZoomRatio;
		// The zoomed distance is floored at 540 scaled units. A neutral distance of 900 times 0.6
		// lands exactly on that floor.
		ZONE_DIST = Math.max(ZOOMED_CAMERA_MIN_DIST*GameEngine.WORLD_SCALE, ZONE_DIST);
	
		Utils.normalize((float)Math.cos(smCamAngle),vy,(float)Math.sin(smCamAngle));
		float vx2 = Utils.tmpVecX;
		float vy2 = Utils.tmpVecY;
		float vz2 = Utils.tmpVecZ;	
	
		mNewCamX = ZONE_DIST * vx2 + bx;
		// The camera is raised 50 scaled units above the ball in addition to the elevation of the
		// direction vector.
		mNewCamY = ZONE_DIST * vy2 + by + 50*GameEngine.WORLD_SCALE;
		mNewCamZ = ZONE_DIST * vz2 + bz;
	
		mNewCamLookX = -vx2;
		mNewCamLookY = -vy2;
		mNewCamLookZ = -vz2;
		mNewCamUpX = 0;
		mNewCamUpY = 1.f;
		mNewCamUpZ = 0;
	
		int state = GameEngine.getGameState();
		// While panning in state 15, mPanY lowers the camera and mPanX slides it along (-lookZ,
		// lookX), which is perpendicular to the view in the XZ plane and normalised by d. The
		// height is then clamped to at least the ball plus 250 scaled and at most 550 scaled; the
		// upper limit is applied last.
		if ( state == 15 )
		{
			mNewCamY = mNewCamY - mPanY;
			
			float dx = -mNewCamLookZ;
			float dz = mNewCamLookX;
			d = 1.f/((float)Math.sqrt(dx*dx+dz*dz));
	
			mNewCamX += mPanX*(dx*d);
			mNewCamZ += mPanX*(dz*d); 
	
			mNewCamY = Math.max(GameEngine.getBall().getY()+250*GameEngine.WORLD_SCALE,mNewCamY);
			mNewCamY = Math.min(550*GameEngine.WORLD_SCALE,mNewCamY);
		}
		else if ( state == 3 || 
				state == 4 )
		{
			// States 3 and 4 jump straight to the target without easing.
			mCamInstandCut = true;
		}
		else if ( state == 10 )
		{
			// interpolate some parameters to allow instand swing,
			// without waiting for a few millis to align camera:
			mCamInstandCut = true;
			// State 10 also interpolates here with the cut flag set, so the scene camera matches
			// the target within this same update.
			interpolateCamera();
		}	
	}

	private void setCameraLevelFinished()
	{
		synchronized(_characterLock)
		{
			// Same framing as the versus finish, but it targets the golfer's own position plus 70
			// scaled units and eases there instead of cutting.
			smCamAngle = 1.57075f + Utils.aTan2(m_characterMatrix.getMatrix()[0], m_characterMatrix.getMatrix()[4] );
			mCamInstandCut = false;
			
			float ex = m_characterMatrix.getMatrix()[12];
			float ey = m_characterMatrix.getMatrix()[13]+70.f*GameEngine.WORLD_SCALE;
			float ez = m_characterMatrix.getMatrix()[14];
	
			final float CAM_DIST = smCamDist;
	
			Utils.normalize((float)Math.cos(smCamAngle),0.5f,(float)Math.sin(smCamAngle));
			final float vx = Utils.tmpVecX;
			final float vy = Utils.tmpVecY;
			final float vz = Utils.tmpVecZ;	
	
			mNewCamX = CAM_DIST * vx + ex;
			mNewCamY = CAM_DIST * vy + ey;
			mNewCamZ = CAM_DIST * vz + ez;
	
			mNewCamLookX = -vx;
			mNewCamLookY = -vy;
			mNewCamLookZ = -vz;
			mCamUpX = 0;
			mCamUpY = 1.f;
			mCamUpZ = 0;
		}
	}

	
	
	private void setCameraPreview()
	{

	}

	
	private void setupParticles()
	{
		// Resets all five systems and leaves them disabled; updateParticles and the start methods
		// re-enable them. smParticleSystems must already be filled by initializeParticles.
		for ( int nParticleSystem=0; nParticleSystem<TOTAL_PARTICLE_SYSTEMS; nParticleSystem++ )
		{
			smParticleSystems[nParticleSystem].reset();
			smParticleSystems[nParticleSystem].restartCounters();
			smParticleSystems[nParticleSystem].setEnabled(false);
		}
	}
	
	private void setupFiretrapParticles()
	{
		// The first pass counts objects of type 11 to size the arrays. The second pass creates one
		// system per trap at the object's position raised by 0.5 and records the object's list
		// position. Each call allocates new arrays and discards the previous systems.
		Vector olist = GameEngine.getCurrentCourse().getObjectList();
		int totalObs = olist.size();
		
		smTotalFireTraps = 0;
		for (int cObj = 0; cObj < totalObs; cObj++)
		{
			ObjectGeneric prGen = (ObjectGeneric)olist.elementAt(cObj);
			if ( prGen.mType == 11 )
				smTotalFireTraps++;
		}

		smFireTrapsObjectIndices = new int[smTotalFireTraps];
		
		int curTrap = 0;
		smFireTrapsParticleSystems = new ParticleSystemFireTrap[smTotalFireTraps];
		for (int cObj = 0; cObj < totalObs; cObj++)
		{
			ObjectGeneric prGen = (ObjectGeneric)olist.elementAt(cObj);
			if ( prGen.mType == 11 )
			{
				ParticleSystemFireTrap ppfs = new ParticleSystemFireTrap(smTrackSceneManager,smFireTrapParticleMesh);
				ppfs.setOrigin(prGen.mX,prGen.mY+0.5f,prGen.mZ);
				ppfs.reset();
				ppfs.restartCounters();
				smFireTrapsParticleSystems[curTrap++] = ppfs;
				smFireTrapsObjectIndices[curTrap-1] = cObj;
			}
		}
	}
	
	private void updateCamera()
	{

	}
	private static int mCameraPreviewTimer;
	private static float mCameraPreviewStartAngle;
	private static final int CAMERA_PREVIEW_DURATION = 3000;
	private int updateCameraPreviewTarget(int timeDelta)
	{
		// The timer is static and is zeroed by startTrackPreview. Once it reaches 3000 ms the
		// finished event is returned and the target is left where it was.
		int event = EVENT_NONE;
		
		mCameraPreviewTimer += timeDelta;
		
		if ( mCameraPreviewTimer >= CAMERA_PREVIEW_DURATION )
		{
			event = EVENT_TRACK_PREVIEW_FINISHED;
		}
		else 
		{
			// Over the preview, the focus moves from the mirror image of the ball about the track
			// centre (2c - b) to the ball, the distance shrinks from 1200 to 900 scaled, and the
			// heading turns by π. At 1500 ms, f is 0.5, the focus is the track centre, the
			// distance is 1050 scaled and the heading is start + π/2.
			float vx = 0.5f * (mBoundMinX + mBoundMaxX);
			float vz = 0.5f * (mBoundMinZ + mBoundMaxZ);
	
			float f = 1.f * mCameraPreviewTimer / CAMERA_PREVIEW_DURATION; 

			float bx = GameEngine.getBall().getX();
			float by = GameEngine.getBall().getY() + 50*GameEngine.WORLD_SCALE;
			float bz = GameEngine.getBall().getZ();

			// start on the opposite side of the track center and move towards the ball
			float vx2 = vx + (vx-bx);
			float vz2 = vz + (vz-bz);
			
			bx = vx2 + (bx-vx2)*f;
			bz = vz2 + (bz-vz2)*f;			
			
			float CAM_DIST = ( CAMERA_MAX_DIST - (CAMERA_MAX_DIST - CAMERA_NEUTRAL_DIST) * f )*GameEngine.WORLD_SCALE;
			
			float camAngleX = (mCameraPreviewStartAngle + ((float)Math.PI)*f);
			float vy = 0.4f;
			
			Utils.normalize((float)Math.cos(camAngleX),vy,(float)Math.sin(camAngleX));
			float nx = Utils.tmpVecX;
			float ny = Utils.tmpVecY;
			float nz = Utils.tmpVecZ;
			mNewCamX = CAM_DIST * nx + bx;
			mNewCamY = CAM_DIST * ny + by;
			mNewCamZ = CAM_DIST * nz + bz;

			mNewCamLookX = -nx;
			mNewCamLookY = -ny;
			mNewCamLookZ = -nz;
			mNewCamUpX = 0;
			mNewCamUpY = 1.f;
			mNewCamUpZ = 0;
			mCamInstandCut = true;
		}
		return event;
	}


	
	/**
	 * 4 by 4 grid, giving 16 partitions, which must equal the length of mPartitionedIndices.
	 */
	private static final int TRACK_PARTITION_SIZE = 4;
	private static final int NUM_PARTITIONS = TRACK_PARTITION_SIZE*TRACK_PARTITION_SIZE;

	private void renderAimingArrow()
	{
		// The direction runs from the impulse point to the ball, so the arrow points away from
		// where the player dragged. A drag of zero length adds no arrow node this frame.
		float dx = GameEngine.getBall().getX() - GameEngine.getImpulseLineX();
		float dz = GameEngine.getBall().getZ() - GameEngine.getImpulseLineZ();
		float l = (float)Math.sqrt(dx*dx + dz*dz);
		if ( Math.abs(l) <= 0.0001f )
			return;
	
		float invL = 1.f / l;
		dx *= invL;
		dz *= invL;

		// With dx2 = -dz the offset (dx2, dx) is perpendicular to the aim in XZ and spreads each
		// sample into a left and right vertex.
		float dx2 = -dz;
		
		float fVector = GameEngine.getUpdatedImpulseLength();
		
		// Strength grows with the square of the impulse length. A length of 100 gives strength 50,
		// mPowerPcg 0.25 and an arrow length of 12.5.
		float strength = fVector*fVector/200.f;
		mPowerPcg = strength/200.0f;	

		float length = 0.25f * strength;

		// At least 2 parts and at most 20. With a world scale of 1, a length of 12.5 gives 2 parts
		// of 6.25, and a length of 100 gives 7 parts.
		int PARTS = Math.min(20, (int)(length / (20.f*GameEngine.WORLD_SCALE)) + 2);
		float LENGTH = length / PARTS;
		
		GolfCourse gcourse = GameEngine.getCurrentCourse();
		
		float []vertices = smArrowMesh.getVertices();
		float []texCoord = smArrowMesh.getTextureCoords();
		float []colors = smArrowMesh.getColors();
		short []indices = smArrowMesh.getIndices();
		float sx,sz;
		
		int vindex = 0;
		
		float ARROW_WIDTH = 8.0f * GameEngine.WORLD_SCALE;
		float SHIFT = 0.f * GameEngine.WORLD_SCALE;
		float ARROW_HEIGHT = 10.0f * GameEngine.WORLD_SCALE;
		int windex = 0;
		
		for (int i = 0; i < PARTS; i++)
		{
			sx = GameEngine.getBall().getX() + ((i))*dx * LENGTH;
			sz = GameEngine.getBall().getZ() + ((i))*dz * LENGTH;
	
			// go the normal way:
			float oldy = mIntersectionPointY;
			boolean runCollision = true;
	
			// The first bridge (type 100) or loop (type 101) containing the sample decides its
			// height; the break ends the object search, and the normal terrain probe is skipped.
			if ( gcourse.hasBridge() || gcourse.hasLoop() )
			{
				Vector olist = gcourse.getObjectList();
				for (int j = 0; j < olist.size(); j++)
					if ( ((ObjectGeneric)olist.elementAt(j)).mType == 100 )
					{
						ObjectBridge bridge = (ObjectBridge)olist.elementAt(j);
						// When the ball lines up with the underside of the bridge, the sample is
						// pinned to height 0 with triangle 0. Otherwise the highest surface under
						// the sample is taken, so the arrow lies on the bridge deck.
						if ( bridge.isPointAtBridge(sx,sz) )
						{
							// skip collision calculations & use some common properties:
							if ( bridge.pointInLineWithBottomOfBridge(
									GameEngine.getBall().getX(), GameEngine.getBall().getZ() )
								)
							{
								// if level's ball is in quad bottom side,
								//     we consider impact with the bottom - 
								//     the bridges are just 1-sided, not closed; also they are 'lowered'
								//     to allow collision detection if no track is between 2 floors
								//     - collision detection will result into touching the plane if no faces found
								mIntersectionPointY = 0;
								mIntersectionPointX = sx;
								mIntersectionPointZ = sz;
								mIntersectionTriangle = 0;
								runCollision = false;
								break;
							}
							else
							{
								// but we can aim to the bridge from any other side - the tracks up or down
								verticalLineIntersectionPoint(sx,sz, false,true);
								runCollision = false;
								break;
							}
						} 
					}
				else
					if ( ((ObjectGeneric)olist.elementAt(j)).mType == 101 )
					{
						ObjectLoop loop = (ObjectLoop)olist.elementAt(j);
						if ( loop.isInLoop(sx,sz) )
						{
							mIntersectionPointY = loop.mY;
							mIntersectionPointX = sx;
							mIntersectionPointZ = sz;
							mIntersectionTriangle = 0;
							runCollision = false;
							break;
						}
					}
			}
				
			if ( runCollision )
			{
				// run generic collision detection using track & objects
				verticalLineIntersectionPoint(sx,sz, false,false);
				
				// lift the arrow near the last waypoint
				CameraWaypoint chw = (CameraWaypoint)gcourse.mWaypoints.elementAt(gcourse.mTotalWayPoints - 1);	
				// Samples within RR of the last waypoint are lifted by 10 scaled units.
				float ddx = chw.mX - sx;
				float ddz = chw.mZ - sz;
				float RR = 10.4516f*GameEngine.WORLD_SCALE;
				if ( ddx*ddx + ddz*ddz < RR*RR )
					mIntersectionPointY += 10.0f*GameEngine.WORLD_SCALE;
			}

			// fix + debt against fake jumps (if no faces found)
			if ( i > 0 && mIntersectionTriangle == -1 )
				mIntersectionPointY = 0.9f * oldy; // same height + 10% debt  
			
			float ppk = 1.0f;
	
			// Brightness falls with the height step between samples: 1 - 0.5*|Δy|/LENGTH, clamped
			// at 0. A step equal to LENGTH gives 0.5, and a step of twice LENGTH or more gives 0.
			if ( i > 0 )
				ppk = Math.max(1.0f - 0.5f * Math.abs(mIntersectionPointY - oldy)/LENGTH, 0.f);
			
			// Each sample before the last writes a left/right vertex pair and two triangles that
			// refer to the pair written on the next iteration. Odd samples first write an extra
			// pair with the triple-stripe coordinates, whose indices are offset by 2 to reach the
			// pair after.
			if ( i < PARTS-1 )
			{ // not last
				if ( i % 2 != 0 )
				{ // triple
					colors[vindex*4+0] = 1.0f * ppk;
					colors[vindex*4+1] = 1.0f * ppk;
					colors[vindex*4+2] = 1.0f * ppk;
					colors[vindex*4+3] = 0.7f;
	
					colors[vindex*4+4] = 1.0f * ppk;
					colors[vindex*4+5] = 1.0f * ppk;
					colors[vindex*4+6] = 1.0f * ppk;
			 		colors[vindex*4+7] = 0.7f;

					texCoord[vindex*2+0] = 0.4375f; // 112 / 256
					texCoord[vindex*2+1] = 0.25f;	//  64 / 256
					texCoord[vindex*2+2] = 0.4375f;
					texCoord[vindex*2+3] = 0.75f;
					
					vertices[vindex*3+0] = mIntersectionPointX + ARROW_WIDTH * dx2 - dx * SHIFT;
					vertices[vindex*3+1] = mIntersectionPointY + GameEngine.WORLD_SCALE * ARROW_HEIGHT;
					vertices[vindex*3+2] = mIntersectionPointZ + ARROW_WIDTH * dx - dz * SHIFT;
					vindex++;
	
					vertices[vindex*3 + 0] = mIntersectionPointX - ARROW_WIDTH * dx2 - dx * SHIFT;
					vertices[vindex*3 + 1] = mIntersectionPointY + GameEngine.WORLD_SCALE * ARROW_HEIGHT;
					vertices[vindex*3 + 2] = mIntersectionPointZ - ARROW_WIDTH * dx - dz * SHIFT;
					vindex++;
	
					indices[windex++] = (short)((vindex-1) + 2);
					indices[windex++] = (short)((vindex-2) + 2);
					indices[windex++] = (short)((vindex) + 2);
	
					indices[windex++] = (short)((vindex) + 2);
					indices[windex++] = (short)((vindex+1) + 2);
					indices[windex++] = (short)((vindex-1) + 2);
				}

				colors[vindex*4 + 0] = 1.0f * ppk;
				colors[vindex*4 + 1] = 1.0f * ppk;
				colors[vindex*4 + 2] = 1.0f * ppk;
				colors[vindex*4 + 3] = 0.7f;
				
				colors[vindex*4 + 4] = 1.0f * ppk;
				colors[vindex*4 + 5] = 1.0f * ppk;
				colors[vindex*4 + 6] = 1.0f * ppk;
				colors[vindex*4 + 7] = 0.7f;


				if ( i % 2 == 0 )
				{
					// single
					texCoord[vindex*2 + 0] = 0.0625f; // 16 / 256
					texCoord[vindex*2 + 1] = 0.25f;	//  64 / 256
					texCoord[vindex*2 + 2] = 0.0625f;
					texCoord[vindex*2 + 3] = 0.75f;
				}
				else
				{
					// triple
					texCoord[vindex*2 + 0] = 0.4375f; // 112 / 256
					texCoord[vindex*2 + 1] = 0.25f;	//  64 / 256
					texCoord[vindex*2 + 2] = 0.4375f;
					texCoord[vindex*2 + 3] = 0.75f;
				}
	
				vertices[vindex*3 + 0] = mIntersectionPointX + ARROW_WIDTH * dx2;
				vertices[vindex*3 + 1] = mIntersectionPointY + GameEngine.WORLD_SCALE * ARROW_HEIGHT;
				vertices[vindex*3 + 2] = mIntersectionPointZ + ARROW_WIDTH * dx;
				vindex++;
	
				vertices[vindex*3 + 0] = mIntersectionPointX - ARROW_WIDTH * dx2;
				vertices[vindex*3 + 1] = mIntersectionPointY + GameEngine.WORLD_SCALE * ARROW_HEIGHT;
				vertices[vindex*3 + 2] = mIntersectionPointZ - ARROW_WIDTH * dx;
				vindex++;

				if ( i % 2 == 0 )
				{
					// single
					indices[windex++] = (short)((vindex-1));
					indices[windex++] = (short)((vindex-2));
					indices[windex++] = (short)((vindex));
					
					indices[windex++] = (short)((vindex));
					indices[windex++] = (short)((vindex+1));
					indices[windex++] = (short)((vindex-1));
				}
				//base
				if ( i == PARTS - 2 )
				{
					colors[vindex*4 + 0] = 1.0f * ppk;
					colors[vindex*4 + 1] = 1.0f * ppk;
					colors[vindex*4 + 2] = 1.0f * ppk;
					colors[vindex*4 + 3] = 0.7f;
	
					colors[vindex*4 + 4] = 1.0f * ppk;
					colors[vindex*4 + 5] = 1.0f * ppk;
					colors[vindex*4 + 6] = 1.0f * ppk;
					colors[vindex*4 + 7] = 0.7f;
					
					// double
					texCoord[vindex*2 + 0] = 0.5f;
					texCoord[vindex*2 + 1] = 1.0f;
					texCoord[vindex*2 + 2] = 0.5f;
					texCoord[vindex*2 + 3] = 0.0f;
	
					
					vertices[vindex*3 + 0] = mIntersectionPointX + 2 * ARROW_WIDTH * dx2;
					vertices[vindex*3 + 1] = mIntersectionPointY + GameEngine.WORLD_SCALE * ARROW_HEIGHT;
					vertices[vindex*3 + 2] = mIntersectionPointZ + 2 * ARROW_WIDTH * dx;
					vindex++;
	
					vertices[vindex*3 + 0] = mIntersectionPointX - 2 * ARROW_WIDTH * dx2;
					vertices[vindex*3 + 1] = mIntersectionPointY + GameEngine.WORLD_SCALE * ARROW_HEIGHT;
					vertices[vindex*3 + 2] = mIntersectionPointZ - 2 * ARROW_WIDTH * dx;
					vindex++;
				}
			}
			else
			{
				// last
				colors[vindex*4 + 0] = 1.0f * ppk;
				colors[vindex*4 + 1] = 1.0f * ppk;
				colors[vindex*4 + 2] = 1.0f * ppk;
				colors[vindex*4 + 3] = 0.7f;

				texCoord[vindex*2 + 0] = 1;
				texCoord[vindex*2 + 1] = 0.5f;
				
				vertices[vindex*3 + 0] = mIntersectionPointX;
				vertices[vindex*3 + 1] = mIntersectionPointY + GameEngine.WORLD_SCALE * ARROW_HEIGHT;
				vertices[vindex*3 + 2] = mIntersectionPointZ;
	
				indices[windex++] = (short)((vindex-1));
				indices[windex++] = (short)((vindex-2));
				indices[windex++] = (short)((vindex));
			}		
	
		}
		// Only the indices written this frame are drawn, leaving the rest of the fixed capacity
		// unused. The node goes into the aiming-helper graph that render draws last.
		smArrowMesh.setNumIndices(windex);		
		DC3DSceneNode node = smTrackSceneManager.addNode();
		node.attachMesh(smArrowMesh);
		node.setColorEnabled(true);
		node.setEffect(1);
	}
	
	private void renderAimingCircle()
	{
		// The circle is added only outside game state 5.
		boolean BALL_HIT_ANIMATION = GameEngine.getGameState() == 5;
		if ( !BALL_HIT_ANIMATION )
		{
			DC3DSceneNode node = smTrackSceneManager.addNode();
			node.attachMesh(smCircleMesh);
			node.setEffect(1);
			node.setColorEnabled(true);
			
			float k;
			int alpha;
			
			if ( BALL_HIT_ANIMATION )
			{
				k = 0.f;
				alpha = 178;
			}
			else
			{
				// Pulses with a period of about 2094 ms, which is 2π/0.003. At a timer of 523 ms,
				// k is about 1, giving alpha 230 and a scale of 1.05 in X and Z; at k = -1 the
				// values are 170 and 0.95.
				k = (float)Math.sin(0.003f * smAimingCircleAnimationTimer);
				alpha = (int)(200 + 30*k);
			}
			
			node.setColor(0xffffff | (alpha << 24)  );
			node.getTransform().postTranslate(GameEngine.getBall().getX(), GameEngine.getBall().getY(), GameEngine.getBall().getZ());
			node.getTransform().postScale(1.f + 0.05f*k,1.f,1.f + 0.05f*k);
			
			boolean DRAW_DRAG_LINE = false;
	
			float NKX = 0, NKZ = 0; 
			float LX = 0, LZ = 0;
			float dragLength = 0;
	
			// minimum drag distance before the drag line is shown
			final float SNAIM_AIM_SENSIVITY = 30.0f * GameEngine.WORLD_SCALE;
	
			if ( BALL_HIT_ANIMATION )
			{
				NKX = GameEngine.getBall().getX();
				NKZ = GameEngine.getBall().getZ();
	
				MousePicker picker = getMousePicker();
				picker.unprojectPoint(
					GLRenderer.scaleToCurrentX(GameEngine.mPressX), 
					GLRenderer.scaleToCurrentY(GameEngine.mPressY), 
					GLRenderer._width, 
					GLRenderer._height, 
					getTrackSceneManager().getCamera(), 
					GameEngine.getBall().getY());
					
				LX = picker.getClickPointX(); // XZ of start point line
				LZ = picker.getClickPointZ(); 
	
				float qdx = (LX-NKX);
				float qdz = (LZ-NKZ);
				float rdist = (float)Math.sqrt(qdx*qdx + qdz*qdz);
	
				if ( rdist >= SNAIM_AIM_SENSIVITY )
					DRAW_DRAG_LINE = true;
				dragLength = Math.min(rdist*1.05f, 40.f);
			}
	
			// DRAG - DROP
			if ( DRAW_DRAG_LINE )
			{
				float angle = (float)(Utils.aTan2(LX-NKX,LZ-NKZ) - 3*Math.PI/2);
				while ( angle < 0 )
					angle = (float)(angle + 2*Math.PI);
		
				node = smTrackSceneManager.addNode();
				node.attachMesh(smCircleDragLineMesh);
				node.setEffect(1);
				node.setColorEnabled(true);
				node.setColor(0xd2ffffff);
		
				node.getTransform().postTranslateFast(GameEngine.getBall().getX(), GameEngine.getBall().getY(), GameEngine.getBall().getZ());
				node.getTransform().postRotate(-0.5f*angle/(float)Math.PI+0.5f,0,1,0);
				node.getTransform().postTranslate(0, 0, SNAIM_AIM_SENSIVITY);
				node.getTransform().postScale(1,1,(dragLength-SNAIM_AIM_SENSIVITY)*GameEngine.WORLD_SCALE);
			}
		}	
	}
	
	private void renderCharacter()
	{
		// Called from render while _characterLock is held. The golfer node copies the shared
		// matrix and adds the world scale.
		DC3DSceneNode cnode = smTrackSceneManager.addNode();
		cnode.attachMesh(m_characterMesh);
		cnode.getTransform().set(m_characterMatrix);
		cnode.getTransform().postScale(GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE);		
		// In game states 7 and 13 of a challenge of type 1, the second golfer is drawn from
		// m_versusCharacterMatrix as well.
		if ( ( GameEngine.getGameState() == 7 || 
				GameEngine.getGameState() == 13 ) && 
				GameEngine.getCurrentChallengeType() == 1 )
		{
			cnode = smTrackSceneManager.addNode();
			cnode.attachMesh(m_versusCharacterMesh);
			cnode.getTransform().set(m_versusCharacterMatrix);
			cnode.getTransform().postScale(GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE);		
		}
	}


	private void renderFiretraps(GL10 gl)
	{
		// The batch flag is static on DC3DSceneNode, so it is switched off again right after the
		// traps are drawn.
		DC3DSceneNode.setEffectBatch(true);
		for ( int nTrap = 0; nTrap < smTotalFireTraps; nTrap++ )
			smFireTrapsParticleSystems[nTrap].render(gl);
		DC3DSceneNode.setEffectBatch(false);
	}
	
	private void renderGroundPlane()
	{
		// The ground plane is centred under the last waypoint, 10 scaled units below zero, and
		// tinted with the engine's ground colour.
		GolfCourse gcourse = GameEngine.getCurrentCourse();
		CameraWaypoint cw = (CameraWaypoint)gcourse.mWaypoints.elementAt(gcourse.mTotalWayPoints - 1);	
		float LX = cw.mX;
		float LZ = cw.mZ;
	
		DC3DSceneNode node = smTrackSceneManager.addNode();
				
		node.attachMesh(mGroundMesh);
		node.getTransform().postTranslateFast(LX, -10*GameEngine.WORLD_SCALE, LZ);
		node.setColorEnabled(true);
		node.setColor(GameEngine.getGroundColor());
	}

	private void renderParticles()
	{
		DC3DSceneNode.setEffectBatch(true);
		for ( int nParticle = 0; nParticle < TOTAL_PARTICLE_SYSTEMS; nParticle++ )
			smParticleSystems[nParticle].render();
		DC3DSceneNode.setEffectBatch(false);
	}
	// NAME: "renderWaypoints"
	////////////////////////////////////////////////////////////////////
	private void renderWaypoints(GL10 gl)
	{
		GolfCourse gcc = GameEngine.getCurrentCourse();
		for ( int i=0; i<gcc.mTotalWayPoints; i++ )
		{
			CameraWaypoint cw = (CameraWaypoint)gcc.mWaypoints.elementAt(i);
			
			if ( i == m_currentBallWaypoint )
				drawLine(gl, cw.mX, cw.mY-100, cw.mZ, 
						 			cw.mX, cw.mY+100, cw.mZ, 1,0,1,5);
			else
				drawLine(gl, cw.mX, cw.mY-100, cw.mZ, 
							cw.mX, cw.mY+100, cw.mZ, 0,1,1,5);
		}
	}


	public void cancelSwing()
	{
		synchronized(_characterLock)
		{
			// State 0 returns the golfer to the same state that setCharacterPosition and
			// startCharacterIdleAnimation use.
			m_characterMesh.setState(0);
		}
	}

	public void cleanup()
	{
		// Unregisters the textures and meshes held in fields, including all seven track signs,
		// then lets the prop manager release its own.
		GLRenderer.unregisterResource(mFireTexture);
		GLRenderer.unregisterResource(smTrackPieceTex);
		GLRenderer.unregisterResource(smBallTex);
		GLRenderer.unregisterResource(m_testTexture);
		for (DC3DMesh tm : mTrackSigns)
			GLRenderer.unregisterResource(tm);
		GLRenderer.unregisterResource(m_characterMesh);
		GLRenderer.unregisterResource(m_versusCharacterMesh);
		GLRenderer.unregisterResource(mGroundMesh);
		GLRenderer.unregisterResource(smArrowMesh);
		GLRenderer.unregisterResource(smBallMesh);
		GLRenderer.unregisterResource(smCircleDragLineMesh);
		GLRenderer.unregisterResource(smFanParticleMesh);
		GLRenderer.unregisterResource(smFireflyParticleMesh);
		GLRenderer.unregisterResource(smGhostArrowMesh);
		GLRenderer.unregisterResource(smMagnetParticleMesh);
		GLRenderer.unregisterResource(smFireTrapParticleMesh);
		GLRenderer.unregisterResource(smCircleMesh);
		GLRenderer.unregisterResource(smShadowMesh);
		GLRenderer.unregisterResource(smTestMesh);
		GLRenderer.unregisterResource(smTrackMesh);

		mBackgroundProps.cleanup();

	}

	public void doPlayerHit()
	{
		// Keeps the arrow as it was at the moment of the hit, so it can be shown as the ghost
		// arrow later.
		copyArrowToGhost();
	}
	
	/**
	 * One sign mesh per challenge level, filled by initTrackSigns and used for props with id 300.
	 */
	DC3DMesh []mTrackSigns = new DC3DMesh[7];
	
	private void initTrackSigns()
	{
		int signsRIDS[] = 
		{
			ResourceIDs.RID_MESH_TRACK_SIGN_1,
			ResourceIDs.RID_MESH_TRACK_SIGN_2,
			ResourceIDs.RID_MESH_TRACK_SIGN_3,
			ResourceIDs.RID_MESH_TRACK_SIGN_4,
			ResourceIDs.RID_MESH_TRACK_SIGN_5,
			ResourceIDs.RID_MESH_TRACK_SIGN_6,
			ResourceIDs.RID_MESH_TRACK_SIGN_7,
		};
		// Each sign mesh is parsed from its resource bytes; updateTrackObjectTextures later gives
		// all seven the track texture.
		for (int csign = 0; csign < 7; csign++)
		{
			mTrackSigns[csign] = new DC3DMesh();
			byte[] fileBytes = Toolkit.getResourceBytes(signsRIDS[csign]);
			mTrackSigns[csign].createFromFile(fileBytes);
		}
	}

	private void initBackgroundProps()
	{
		// Prop models must be loaded before addPropsToScene can resolve ids, and the track signs
		// before any prop with id 300 is placed.
		mBackgroundProps = new BackgroundPropManager();
		mBackgroundProps.loadPropModels();
		initTrackSigns();
	}

	private void initializeCharacter()
	{
		synchronized(_characterLock)
		{
			// Runs from the constructor and from setCharacterIndex. A new matrix object is created
			// under the lock, so readers of m_characterMatrix never see half-built state.
			m_characterMesh = CharacterSelectionScreen.getCharacter(smCharacterIndex); 
	
			m_characterMatrix = new DC3DTransform();
			m_characterMatrix.postRotate(0.75f, 1, 0, 0);
			m_previousBallState = 0;
		}
	}
	private void initializeGroundMesh()
	{
		mGroundMesh = new DC3DMesh();
		
		byte[] fileBytes = Toolkit.getResourceBytes(ResourceIDs.RID_MESH_GROUND_PLANE);
		mGroundMesh.createFromFile(fileBytes);
		
		// The ground mesh is scaled once at load; renderGroundPlane then only translates it.
		adjustMeshScale(mGroundMesh,GameEngine.WORLD_SCALE);
		
	}

	private void initializeParticles()
	{
		// Every particle mesh shares these arrays: a 1 by 1 quad centred on the origin in the XY
		// plane, with coordinates inset 0.01 and triangles 0,1,2 and 2,3,0.
		float[] txc = new float[]
		                        {
								0.01f, 0.99f,
								0.99f, 0.99f,
								0.99f, 0.01f, 
		                        0.01f, 0.01f, 
			                };
	
		float pSize = 1.f;
		float[] dx = {-pSize/2,-pSize/2,0, pSize/2,-pSize/2,0, 
							pSize/2,pSize/2,0, -pSize/2,pSize/2,0};
		short[] indices = new short[]{0,1,2,2,3,0};
		
		smParticleSystems = new ParticleSystem[TOTAL_PARTICLE_SYSTEMS];

		mFireTexture = new DC3DTexture();
		ResourceManager.setTexture(mFireTexture,9);
		smFireTrapParticleMesh = new DC3DMesh();
		smFireTrapParticleMesh.createFromIndexedArrays(dx,txc,null,4,indices,6);
		smFireTrapParticleMesh.setTexture(mFireTexture);
		// The firetrap mesh and its fire texture double as the ball fire trail's mesh and are also
		// passed to every ParticleSystemFireTrap.
		smParticleSystems[PARTICLE_SYSTEM_BALL_FIRE_TRAIL] = new ParticleSystemBallFireTrail(smTrackSceneManager, smFireTrapParticleMesh);

		DC3DTexture tex = new DC3DTexture();
		ResourceManager.setTexture(tex,4);
		DC3DMesh trailPlane = new DC3DMesh();
		trailPlane.createFromIndexedArrays(dx,txc,null,4,indices,6);
		trailPlane.setTexture(tex);
		smParticleSystems[PARTICLE_SYSTEM_BALL_TRAIL] = new ParticleSystemBallTrail(smTrackSceneManager, trailPlane);
		
		tex = new DC3DTexture();
		ResourceManager.setTexture(tex,5);
		DC3DMesh dustCloudPlane = new DC3DMesh();
		dustCloudPlane.createFromIndexedArrays(dx,txc,null,4,indices,6);
		dustCloudPlane.setTexture(tex);
		smParticleSystems[PARTICLE_SYSTEM_DUST_CLOUD] = new ParticleSystemDustCloud(smTrackSceneManager, dustCloudPlane);
	
		tex = new DC3DTexture();
		ResourceManager.setTexture(tex,8);
		DC3DMesh pickUpStarPlane = new DC3DMesh();
		pickUpStarPlane.createFromIndexedArrays(dx,txc,null,4,indices,6);
		pickUpStarPlane.setTexture(tex);
		smParticleSystems[PARTICLE_SYSTEM_PICKUP_STARS] = new ParticleSystemPickupEffect(smTrackSceneManager, pickUpStarPlane);

		tex = new DC3DTexture();
		ResourceManager.setTexture(tex,6);
		smFireflyParticleMesh = new DC3DMesh();
		smFireflyParticleMesh.createFromIndexedArrays(dx,txc,null,4,indices,6);
		smFireflyParticleMesh.setTexture(tex);

		tex = new DC3DTexture();
		ResourceManager.setTexture(tex,7);
		DC3DMesh smLaserSparksMesh = new DC3DMesh();
		smLaserSparksMesh.createFromIndexedArrays(dx,txc,null,4,indices,6);
		smLaserSparksMesh.setTexture(tex);
		smParticleSystems[PARTICLE_SYSTEM_LASER_SPARKS] = new ParticleSystemLaserSparks(smTrackSceneManager, smLaserSparksMesh);

		tex = new DC3DTexture();
		ResourceManager.setTexture(tex,14);
		smFanParticleMesh = new DC3DMesh();
		smFanParticleMesh.createFromIndexedArrays(dx,txc,null,4,indices,6);
		smFanParticleMesh.setTexture(tex);

		tex = new DC3DTexture();
		ResourceManager.setTexture(tex,15);
		smMagnetParticleMesh = new DC3DMesh();
		smMagnetParticleMesh.createFromIndexedArrays(dx,txc,null,4,indices,6);
		smMagnetParticleMesh.setTexture(tex);
	}
		
	private void updateCharacter(int timeElapsedMs)
	{
		// The ball and impulse values are snapshotted under GameEngine's locks. Callers already
		// hold _characterLock, so these locks are always taken inside it.
		GolfCourse gcourse = GameEngine.getCurrentCourse();

		BallObject ball;
		int ballState;
		synchronized(GameEngine._ballLock)
		{
			ball = GameEngine.getBall();
			ballState = ball.getState();
			_tempBallPosition[0] = ball.getX();
			_tempBallPosition[1] = ball.getY();
			_tempBallPosition[2] = ball.getZ();
		}
	
		synchronized(GameEngine._coordsLock)
		{
			_tempImpulseLine[0] = GameEngine.getImpulseLineX();
			_tempImpulseLine[1] = GameEngine.getImpulseLineY();
			_tempImpulseLine[2] = GameEngine.getImpulseLineZ();
		}

		
		float targetImpulseX = _tempImpulseLine[0];
		float targetImpulseY = _tempImpulseLine[1];
		float targetImpulseZ = _tempImpulseLine[2];
		
		float dx,dy,dz;
		synchronized(GameEngine._impulseLock)
		{
			dx = GameEngine.getImpulseLineX() - ball.getX();
			dy = GameEngine.getImpulseLineY() - ball.getY();
			dz = GameEngine.getImpulseLineZ() - ball.getZ();
		}
		
		// The squared distance from the ball to the impulse point is kept as a running maximum for
		// the current aim.
		float currentSquaredDistance = dx*dx + dy*dy + dz*dz;

		// keep the largest distance
		m_squaredDistance = m_squaredDistance < currentSquaredDistance ? currentSquaredDistance : m_squaredDistance; 	
		
		// The first branch fires when the ball has just stopped (state 2 to 0) outside challenge
		// type 2 and game state 12, or when movement is forced. It places the golfer beside the
		// ball facing the next waypoint.
		if ( ( ballState == 0 && 
				m_previousBallState == 2 &&
				GameEngine.getCurrentChallengeType() != 2 &&
				GameEngine.getGameState() != 12 ) || 
				mForceCharacterMovement )
		{
			if ( mForceCharacterMovement )
				updateCurrentWaypoint(ball);
		
			mForceCharacterMovement = false;

			final float DISTANCE_TO_MOVE = 50*GameEngine.WORLD_SCALE;
			
			//Swinging has finished
			if ( m_characterMesh.getState() != 6 )
				m_characterMesh.setState(0);
			
			if ( gcourse.mTotalWayPoints > 0 && 
					GameEngine.getGameState() != 7 &&
					GameEngine.getGameState() != 13 )
			{
				int nextPosition = gcourse.getNextWaypoint(m_currentBallWaypoint);
				CameraWaypoint w = (CameraWaypoint)gcourse.mWaypoints.elementAt(nextPosition);
				
				float angle = Utils.aTan2(w.mX - ball.getX(),w.mZ - ball.getZ());	
				
				// update camera angle
				CameraWaypoint cw = (CameraWaypoint)gcourse.mWaypoints.elementAt(m_currentBallWaypoint);
				// A waypoint angle above -1 fixes the camera heading; otherwise the camera looks
				// back along the direction to the next waypoint, offset by about π.
				if ( cw.mAngle > -1 )
					smCamAngle = cw.mAngle;
				else
					smCamAngle = 3.1415f + angle;
	
				final float minA = -3.1415f;
				final float d = (angle - minA)/6.283f;
				
				// Maps the angle from -π..π to -0.5..0.5, one full turn spanning 1.0. An angle of
				// π/2 gives d = 0.75 and a direction of 0.25.
				float current_ball_direction = -0.5f + d;
				float aimangle = -1.57075f + angle;  
	
				float cosine = (float)Math.cos(aimangle);
				float sine = (float)Math.sin(aimangle);
				// The golfer stands 50 scaled units from the ball along aimangle, which is the
				// angle minus about π/2.
				float x = DISTANCE_TO_MOVE*cosine + ball.getX();
				float y = ball.getY();
				float z = DISTANCE_TO_MOVE*sine + ball.getZ();
	
				m_characterMatrix.setIdentity();
				m_characterMatrix.postTranslate(x,y,z);
				m_characterMatrix.postRotate(0.75f, 1, 0, 0);
				m_characterMatrix.postRotate(-current_ball_direction, 0, 0, 1);
			}
		}
		else if ( GameEngine.getGameState() == 5 && m_squaredDistance > MINIMUM_SQUARED_DISTANCE )
		{
			// While aiming in game state 5 with a real drag, the golfer switches to state 1 and
			// turns away from the drag point.
			if ( m_characterMesh.getState() != 1 )
				m_characterMesh.setState(1);
			
			final float DISTANCE_TO_MOVE = 50*GameEngine.WORLD_SCALE;
			
			// character faces away from the impulse line
			dx = _tempBallPosition[0] - targetImpulseX;
			dz = _tempBallPosition[2] - targetImpulseZ;
			// The ball coordinates cancel, so this is the angle of the vector from the impulse
			// point to the ball.
			float angle = Utils.aTan2(_tempBallPosition[0] + dx - _tempBallPosition[0],_tempBallPosition[2] + dz - _tempBallPosition[2]);	
			final float minA = -3.1415f;
			final float d = (angle - minA)/6.283f;
			
			float current_ball_direction = -0.5f + d;
			float aimangle = -1.57075f + angle;  

			float cosine = (float)Math.cos(aimangle);
			float sine = (float)Math.sin(aimangle);
			float x = DISTANCE_TO_MOVE*cosine + _tempBallPosition[0];
			float y = _tempBallPosition[1];
			float z = DISTANCE_TO_MOVE*sine + _tempBallPosition[2];

			m_characterMatrix.setIdentity();
			m_characterMatrix.postTranslate(x,y,z);
			m_characterMatrix.postRotate(0.75f, 1, 0, 0);
			m_characterMatrix.postRotate(-current_ball_direction, 0, 0, 1);
		}
		//Check computerImpulse
		else if ( GameEngine.getGameState() == 11 )
		{
			final float DISTANCE_TO_MOVE = 50*GameEngine.WORLD_SCALE;
			// In game state 11 the golfer faces along the computer's impulse, normalised in XZ.
			Utils.normalize(GameEngine.smComputerImpulseX,0,GameEngine.smComputerImpulseZ);
			float angle = Utils.aTan2(Utils.tmpVecX,Utils.tmpVecZ);
			final float minA = -3.1415f;
			float aimangle = -1.57075f + angle;  
			float cosine = (float)Math.cos(aimangle);
			float sine = (float)Math.sin(aimangle);
			float x = DISTANCE_TO_MOVE*cosine + ball.getX();
			float y = ball.getY();
			float z = DISTANCE_TO_MOVE*sine + ball.getZ();

			m_characterMatrix.setIdentity();
			m_characterMatrix.postTranslate(x,y,z);
			m_characterMatrix.postRotate(0.75f, 1, 0, 0);
			m_characterMatrix.postRotate(-(-0.5f + ((angle-minA)/6.283f)), 0, 0, 1);
		}
		else
			m_squaredDistance = -1;

		// The state from the locked read above is what the next call compares against, so no
		// transition is skipped.
		m_previousBallState = ballState;
	}

	// NAME: "updateCurrentWaypoint"
	////////////////////////////////////////////////////////////////////
	private void updateCurrentWaypoint(BallObject ball)
	{
		// Picks the waypoint closest to the ball by 3D distance. A strict comparison keeps the
		// lower index on ties, and a course with no waypoints leaves the current index unchanged.
		GolfCourse gcc = GameEngine.getCurrentCourse();

		if ( gcc.mTotalWayPoints < 1 )
			return;
	
		m_currentBallWaypoint = 0;
		
		CameraWaypoint cw = (CameraWaypoint)gcc.mWaypoints.elementAt(m_currentBallWaypoint);
		
		float dx = ball.getX() - cw.mX;
		float dy = ball.getY() - cw.mY;
		float dz = ball.getZ() - cw.mZ;
		
		float minDist = (float)Math.sqrt(dx*dx + dy*dy + dz*dz);
		
		// Search for closest waypoints to the ball
		for ( int i=1; i<gcc.mTotalWayPoints; i++ )
		{
			cw = (CameraWaypoint)gcc.mWaypoints.elementAt(i);
			dx = ball.getX() - cw.mX;
			dy = ball.getY() - cw.mY;
			dz = ball.getZ() - cw.mZ;
			float dist = (float)Math.sqrt(dx*dx + dy*dy + dz*dz);
			
			if ( dist < minDist )
			{
				minDist = dist;
				m_currentBallWaypoint = i;
			}
		}		
	}
	private void updateParticles(int timeElapsedMs)
	{
		// The three trail systems are switched off and at most one is switched back on, with
		// priority fire pit, then laser, then a moving ball in state 1 or 2. Dust and pickup
		// systems are left as they are.
		BallObject ball = GameEngine.getBall();
		smParticleSystems[PARTICLE_SYSTEM_BALL_TRAIL].setEnabled(false);
		smParticleSystems[PARTICLE_SYSTEM_BALL_FIRE_TRAIL].setEnabled(false);
		smParticleSystems[PARTICLE_SYSTEM_LASER_SPARKS].setEnabled(false);

		if ( GameEngine.isBallOnFirepit )
		{
			smParticleSystems[PARTICLE_SYSTEM_BALL_FIRE_TRAIL].setEnabled(true);
			smParticleSystems[PARTICLE_SYSTEM_BALL_FIRE_TRAIL].setOrigin(ball.getX(), ball.getY(), ball.getZ());
		}
		else if ( GameEngine.isBallOnLaser )
		{
			smParticleSystems[PARTICLE_SYSTEM_LASER_SPARKS].setEnabled(true);
			smParticleSystems[PARTICLE_SYSTEM_LASER_SPARKS].setOrigin(ball.getX(), ball.getY(), ball.getZ());
		}
		else if ( ball.getState() == 1 || 
				ball.getState() == 2 )
		{
			smParticleSystems[PARTICLE_SYSTEM_BALL_TRAIL].setEnabled(true);
			smParticleSystems[PARTICLE_SYSTEM_BALL_TRAIL].setOrigin(ball.getX(), ball.getY(), ball.getZ());
		}
		
		for (int nParticleSystem=0; nParticleSystem<TOTAL_PARTICLE_SYSTEMS; nParticleSystem++ )
			if ( smParticleSystems[nParticleSystem] != null )
				smParticleSystems[nParticleSystem].update(timeElapsedMs);

		// Each trap system follows its object's on/off state. The stored index must still point at
		// an ObjectFiretrap in the course list, or the cast fails.
		for ( int nTrap = 0; nTrap < smTotalFireTraps; nTrap++ )
		{
			ObjectFiretrap ft = (ObjectFiretrap)GameEngine.getCurrentCourse().getObjectList().elementAt(smFireTrapsObjectIndices[nTrap]);
			smFireTrapsParticleSystems[nTrap].setEnabled(ft.isOn());
			smFireTrapsParticleSystems[nTrap].update(timeElapsedMs);
		}
	}
	
	
	public CharacterMesh getCharacter()
	{
		// The reference is read under the lock because initializeCharacter and setupCharacter
		// replace the mesh.
		synchronized(_characterLock)
		{
			return m_characterMesh;
		}
	}
	
	public float[] getCharacterMatrix()
	{
		synchronized(_characterLock)
		{
			return m_characterMatrix.getMatrix();
		}
	}

	public DC3DTransform getCharacterTransform()
	{
		DC3DTransform result;
		// The transform is built from the shared matrix while holding the lock that the writers
		// also hold.
		synchronized(_characterLock)
		{
			result = new DC3DTransform(m_characterMatrix);
		}
		return result;
	}

	public int getCurrentWaypoint()
	{
		return m_currentBallWaypoint;
	}

	public DC3DSceneManager getTrackSceneManager() { return smTrackSceneManager; }
	
	public void loadLevel(int levelIndex)
	{
		// The steps after loading the mesh depend on their order: scaling comes before
		// calculateTrackBounds, the bounds come before buildPartitionedIndices, and normals are
		// computed after scaling.
		m_currentBallWaypoint = 0;
		m_previewAngle = 0.f;
		m_characterMesh.setState(0);
		
		smTrackMesh = new DC3DMesh();
		byte[] fileBytes = Toolkit.getResourceBytes(LEVEL_RIDS[levelIndex]);
		smTrackMesh.createFromFile(fileBytes);

		// Props are added under DC3DSceneManager.SceneGraphLock because addPropsToScene clears and
		// rebuilds the background graph.
		if ( levelIndex < LEVEL_DECORATIONS_RIDS.length && LEVEL_DECORATIONS_RIDS[levelIndex] != -1 )
		{
			mPropBytes = Toolkit.getResourceBytes(LEVEL_DECORATIONS_RIDS[levelIndex]);
			synchronized(DC3DSceneManager.SceneGraphLock)
			{
				addPropsToScene(mPropBytes);
			}
		}
		
		GameEngine.getCurrentCourse().addTransparentObjectToScene(smBackgroundSceneManager);
		
		adjustMeshScale(smTrackMesh,GameEngine.WORLD_SCALE);
		calculateTrackBounds(smTrackMesh);
		buildPartitionedIndices(smTrackMesh);
		Vector olist = GameEngine.getCurrentCourse().getObjectList();
		
		int vertexCount = smTrackMesh.getNumVertices();
		int indexCount = smTrackMesh.getNumIndices();

		// objects with collision meshes are added to the terrain
		for (int cobject = 0; cobject < olist.size(); cobject++)
		{
			ObjectGeneric obj = (ObjectGeneric)olist.elementAt(cobject);
			switch (((ObjectGeneric)obj).mType)
			{
				case 5:
				case 7:
				case 10:
				case 12:
				case 13:
					vertexCount += obj.getCollisionMesh().getNumVertices();
					indexCount += obj.getCollisionMesh().getNumIndices();
					break;
				default:
					break;
			}
		}
		
		float[] verticesTarget = new float[vertexCount*3];
		int vertexIndex = 0;
		short indicesTarget[] = new short[indexCount];
		byte[] faceMaterialTarget = new byte[indexCount/3];
		
		int indicesIndex = 0;
		int faceIndex = 0;
		
		float[] vertices = smTrackMesh.getVertices();
		int vertsSize = smTrackMesh.getNumVertices();
		for ( int cPosIndex = 0; cPosIndex < vertsSize*3; cPosIndex++ )
			verticesTarget[vertexIndex++] = vertices[cPosIndex];
		
		short []ind = smTrackMesh.getIndices();
		byte []faceMaterial = smTrackMesh.getFaceMaterials();
		
		int inS = smTrackMesh.getNumIndices();
		// The track's own triangles keep their face materials; only the appended object triangles
		// are forced to material 2.
		for ( int cIndIndex = 0; cIndIndex < inS; cIndIndex += 3 )
		{
			indicesTarget[indicesIndex++] = ind[cIndIndex];
			indicesTarget[indicesIndex++] = ind[cIndIndex+1];
			indicesTarget[indicesIndex++] = ind[cIndIndex+2];
			faceMaterialTarget[faceIndex] = faceMaterial[faceIndex];
			faceIndex++;
		}
		
		for (int cobject = 0; cobject < olist.size(); cobject++)
		{
			ObjectGeneric obj = (ObjectGeneric)olist.elementAt(cobject);
			if ( ((ObjectGeneric)obj).mType == 7 )
			{
				ObjectBorder border = (ObjectBorder)obj;
				DC3DMesh mesh = obj.getCollisionMesh();
				vertices = mesh.getVertices();
				vertsSize = mesh.getNumVertices();

				int cPosIndex = 0;

				// Object indices are shifted by the number of vertices already written. If the
				// track has 1200 vertices, a border's indices 0..7 become 1200..1207. Indices are
				// shorts, so the combined vertex count must stay below 32768.
				int vertexOffset = vertexIndex/3;
				vertsSize *= 3;
				while ( cPosIndex < vertsSize )
				{
					mTempTransform.setIdentity();
					mTempTransform.postTranslateFast(border.mX, border.mY, border.mZ);
					if ( border.mRotation > 0 )
						mTempTransform.postRotate(0.25f*obj.mRotation,0,1,0);

					// Border collision meshes are stretched to 10 times the border width by 8 by 4
					// scaled units after translation and the optional quarter-step rotation.
					mTempTransform.postScale(10.f*border.getWidth() * GameEngine.WORLD_SCALE, 
												8 * GameEngine.WORLD_SCALE, 
												4 * GameEngine.WORLD_SCALE);
					mTempVec.set(vertices[cPosIndex++], vertices[cPosIndex++], vertices[cPosIndex++], 1);
					
					mTempTransform.transform(mTempVec);
					
					verticesTarget[vertexIndex++] = mTempVec.x;	
					verticesTarget[vertexIndex++] = mTempVec.y;
					verticesTarget[vertexIndex++] = mTempVec.z;
				}

				ind = mesh.getIndices();
				
				inS = mesh.getNumIndices();
				for ( int cIndIndex = 0; cIndIndex < inS; cIndIndex += 3 )
				{
					faceMaterialTarget[indicesIndex/3] = 2;
					indicesTarget[indicesIndex++] = (short)(ind[cIndIndex]+vertexOffset);
					indicesTarget[indicesIndex++] = (short)(ind[cIndIndex+1]+vertexOffset);
					indicesTarget[indicesIndex++] = (short)(ind[cIndIndex+2]+vertexOffset);
				}
				
				
				vertexOffset = vertexOffset + mesh.getNumVertices();				
			}
			else if ( ((ObjectGeneric)obj).mType == 10 ||
					  ((ObjectGeneric)obj).mType == 12 ||
					  ((ObjectGeneric)obj).mType == 5 ||
					  ((ObjectGeneric)obj).mType == 13 )
			{
				DC3DMesh mesh = obj.getCollisionMesh();
				vertices = mesh.getVertices();
				vertsSize = mesh.getNumVertices();

				int cPosIndex = 0;

				int vertexOffset = vertexIndex/3;
				vertsSize *= 3;
				
				while ( cPosIndex < vertsSize )
				{
					mTempTransform.setIdentity();
					mTempTransform.postTranslateFast(obj.mX, obj.mY, obj.mZ);
					if ( obj.mRotation > 0 )
						mTempTransform.postRotate(0.25f*obj.mRotation,0,1,0);

					// Other collision objects use only the world scale after translation and
					// rotation.
					mTempTransform.postScale(GameEngine.WORLD_SCALE, 
												GameEngine.WORLD_SCALE, 
												GameEngine.WORLD_SCALE);
					
					mTempVec.set(vertices[cPosIndex++], vertices[cPosIndex++], vertices[cPosIndex++], 1); 
					mTempTransform.transform(mTempVec);
					
					verticesTarget[vertexIndex++] = mTempVec.x;	
					verticesTarget[vertexIndex++] = mTempVec.y;	
					verticesTarget[vertexIndex++] = mTempVec.z;	
				}

				ind = mesh.getIndices();
				
				inS = mesh.getNumIndices();
				for ( int cIndIndex = 0; cIndIndex < inS; cIndIndex += 3 )
				{
					faceMaterialTarget[indicesIndex/3] = 2;
					indicesTarget[indicesIndex++] = (short)(ind[cIndIndex]+vertexOffset);
					indicesTarget[indicesIndex++] = (short)(ind[cIndIndex+1]+vertexOffset);
					indicesTarget[indicesIndex++] = (short)(ind[cIndIndex+2]+vertexOffset);
				}
				
				vertexOffset = vertexOffset + mesh.getNumVertices();				
			}

		}		

		// The vertex count is passed in vertices, not floats, together with the full index array
		// and one material per triangle.
		PhysicsAPI.setTerrainMesh(vertexCount,verticesTarget,indicesTarget.length,indicesTarget,faceMaterialTarget);
		smTrackMesh.setTexture(smTrackPieceTex);
				
		// The normals come from the track mesh alone, so verticalLineIntersectionPoint probes only
		// the track's own triangles, not the appended object meshes.
		smTrackMeshNormals.setMeshAndCalculateNormals(smTrackMesh);
		setCharacterInitialPosition();
		
		setupParticles();
	}

	public void loadMainMenuProps(int indexOfPropsToShow)
	{
		mMainMenuCameraTimer = 0;
		_needsMainMenuCamera = true;
		synchronized(DC3DSceneManager.SceneGraphLock)
		{
			// indexOfPropsToShow selects one of the four preloaded menu environments, 0 to 3. The
			// flag set above makes renderMainMenu apply its projection on its next frame.
			addPropsToScene(mMainMenuEnvironments[indexOfPropsToShow]);
		}
	}
	
	public int logicUpdate(int timeElapsedMs)
	{
		// Particles advance on every tick. Only the preview state, 2, can return an event other
		// than EVENT_NONE.
		int result = EVENT_NONE;
		GolfCourse gcc = GameEngine.getCurrentCourse();
	
		updateParticles(timeElapsedMs);

		BallObject ball = GameEngine.getBall();
		int gameState = GameEngine.getGameState();
		switch (gameState)
		{
			case 2:
				result = updateCameraPreviewTarget(timeElapsedMs);
				
				synchronized(_characterLock)
				{
					updateCharacter(timeElapsedMs);
				}
					
				updateCamera();
				setCamera();
				break;
			default:
			{
				if ( gameState == 1 )
					smAimingCircleAnimationTimer += timeElapsedMs;
		
				// While the ball rests, the current waypoint is re-picked every tick so the camera
				// and golfer follow the nearest one.
				if ( ball.getState() == 0 && gcc.mTotalWayPoints > 0 )
					updateCurrentWaypoint(ball);
		
				int prevState = 0;
				int callbackState = 0;
				synchronized(_characterLock)
				{
					prevState = m_characterMesh.getState();
					callbackState = m_characterMesh.logicUpdate(timeElapsedMs);
				}
		
				// When the golfer was in state 2 (swinging) and its logic update returns 0, the
				// impulse is applied and the golfer moves to state 3, so the ball leaves exactly
				// when the swing completes.
				switch (prevState)
				{
					case 2:
					{
						if ( callbackState == 0 )
						{
							GameEngine.applyImpulse();
							synchronized(_characterLock)
							{
								m_characterMesh.setState(3);
							}
						}
						break;
					}	
					default:
						break;
				}
		
				synchronized(_characterLock)
				{
					updateCharacter(timeElapsedMs);
				}
				
				if ( ( GameEngine.getGameState() == 7 || 
						GameEngine.getGameState() == 13 ) && 
						GameEngine.getCurrentChallengeType() == 1 )
				{
					m_versusCharacterMesh.logicUpdate(timeElapsedMs);
				}
				
				// mTime is kept within 0 to 100 ms.
				mTime += timeElapsedMs;
				if ( mTime > 100 )
					mTime = 100;
				else if ( mTime < 0 )
					mTime = 0;
	
				updateCamera();
				setCamera();
			}
			break;
		}
		return result;
	}
	
	public MousePicker getMousePicker()
	{
		return mMousePicker;
	}
	
	public void prepareSwing()
	{
		synchronized(_characterLock)
		{
			// State 1 is the aiming pose; swing later moves it to state 2, which logicUpdate
			// watches.
			m_characterMesh.setState(1);
		}
	}
	
	boolean verticalLineIntersectionPoint(float px, float pz, boolean bLowest, boolean bHighest)
	{
		// Casts a vertical line at (px, pz) against the track triangles of every grid cell that
		// contains the point. With neither flag set, the first hit found is returned at once;
		// bLowest keeps the lowest hit and bHighest the highest. On a miss the point becomes (px,
		// 0, pz) with triangle -1 and the result is false.
		int ntris = smTrackMesh.getNumIndices()/3;
		float normals[] =  smTrackMeshNormals.getNormals();
		float originDistances[] = smTrackMeshNormals.getOriginDistance();
		float vbuffer[] = smTrackMesh.getVertices();
		short ibuffer[] = smTrackMesh.getIndices();
		
		if ( ibuffer == null || vbuffer == null || originDistances == null || normals == null )
			return false;
		
		float highest_y = -Float.MAX_VALUE;
		float lowest_y = Float.MAX_VALUE;

		boolean bFound = false;

		for ( int p=0; p<NUM_PARTITIONS; p++ )
		{
			if ( mPartitionedIndices[p] == null || !pointInPartition(px,pz,p) )
				continue;
	
			int len = mPartitionedIndices[p].length;
			for ( int k=0; k < len; k++ )
			{
				short t = mPartitionedIndices[p][k];
				float normalY = normals[3*t+1];
				// Triangles with an almost vertical plane are skipped, because the division by
				// normalY below would be unstable.
				if ( Math.abs(normalY) < 0.0001f )
					continue;
	
				float normalX = normals[3*t], normalZ = normals[3*t+2];

				float originDist = originDistances[t];

				float x0, y0, z0, x1, y1, z1, x2, y2, z2;
				// P
				int vertexIndex0 = t*3;
				// An out-of-range index ends the search with false and leaves the intersection
				// fields unchanged.
				if ( vertexIndex0+2 >= ibuffer.length )
					return(false);
				
				int vertexIndex1 = ibuffer[vertexIndex0]*3;
				
				if ( vertexIndex1+2 >= vbuffer.length )
					return(false);
				
				x0 = vbuffer[vertexIndex1];
				z0 = vbuffer[vertexIndex1+2];

				vertexIndex0++;
				vertexIndex1 = ibuffer[vertexIndex0]*3;
				if ( vertexIndex1+2 >= vbuffer.length )
					return(false);
				
				x1 = vbuffer[vertexIndex1];
				z1 = vbuffer[vertexIndex1+2];

				vertexIndex0++;
				vertexIndex1 = ibuffer[vertexIndex0]*3;
				if ( vertexIndex1+2 >= vbuffer.length )
					return(false);
				
				x2 = vbuffer[vertexIndex1];
				z2 = vbuffer[vertexIndex1+2];

				// Cheap rejection when the point lies entirely to one side of the triangle's XZ
				// bounding box.
				if ( px < x0 && px < x1 && px < x2 ||
				     px > x0 && px > x1 && px > x2 ||
					 pz < z0 && pz < z1 && pz < z2 ||
					 pz > z0 && pz > z1 && pz > z2 )
					continue;

				// TRACK COLLISION CHEAP MATH
				vertexIndex0 = t*3;
				if ( vertexIndex0+2 >= ibuffer.length )
					return(false);

				vertexIndex1 = ibuffer[vertexIndex0]*3;
				
				if ( vertexIndex1+2 >= vbuffer.length )
					return(false);
				
				y0 = vbuffer[vertexIndex1+1];

				vertexIndex0++;
				vertexIndex1 = ibuffer[vertexIndex0]*3;
				if ( vertexIndex1+2 >= vbuffer.length )
					return(false);
				
				y1 = vbuffer[vertexIndex1+1];

				vertexIndex0++;
				vertexIndex1 = ibuffer[vertexIndex0]*3;
				if ( vertexIndex1+2 >= vbuffer.length )
					return(false);
				
				y2 = vbuffer[vertexIndex1+1];

				// height of the triangle plane at (px, pz)
				float y = - ( normalX*px + normalZ*pz + originDist ) / normalY;

				// point is inside if the edge cross products all point the same way
				Utils.cross(x0-x1, y0-y1, z0-z1, x0-px, y0-y, z0-pz);
				float c0x = Utils.tmpVecX;
				float c0y = Utils.tmpVecY;
				float c0z = Utils.tmpVecZ;
				Utils.cross(x1-x2, y1-y2, z1-z2, x1-px, y1-y, z1-pz);
				float c1x = Utils.tmpVecX;
				float c1y = Utils.tmpVecY;
				float c1z = Utils.tmpVecZ;
				Utils.cross(x2-x0, y2-y0, z2-z0, x2-px, y2-y, z2-pz);
				float c2x = Utils.tmpVecX;
				float c2y = Utils.tmpVecY;
				float c2z = Utils.tmpVecZ;

				float EPS = 0.0001f;
				// The point is inside when the three edge-to-point cross products all point the
				// same way, that is, every pairwise dot product is at least -EPS, which also
				// accepts points on an edge.
				if ( c0x*c1x + c0y*c1y + c0z*c1z >= -EPS && 
					 c0x*c2x + c0y*c2y + c0z*c2z >= -EPS &&
					 c1x*c2x + c1y*c2y + c1z*c2z >= -EPS )
				{
					if ( !bLowest && !bHighest )
					{
						mIntersectionPointX = px;
						mIntersectionPointY = y;
						mIntersectionPointZ = pz;
						mIntersectionTriangle = t;
						return(true);
					}
	
					if ( bLowest && y < lowest_y )
					{
						mIntersectionPointX = px;
						mIntersectionPointY = y;
						mIntersectionPointZ = pz;
						mIntersectionTriangle = t;

						lowest_y = y;
						bFound = true;
					}

					if ( bHighest && y > highest_y )
					{
						mIntersectionPointX = px;
						mIntersectionPointY = y;
						mIntersectionPointZ = pz;
						mIntersectionTriangle = t;

						highest_y = y;
						bFound = true;
					}
				}
			}
		}
		
		if ( bFound )
			return(true);
		else
		{
			mIntersectionPointX = px;
			mIntersectionPointY = 0;
			mIntersectionPointZ = pz;
			mIntersectionTriangle = -1;
		}
		
		return(false);
	}


	
	public void updateTrackObjectTextures()
	{
		// The theme index selects one of the four texture slots in TRACK_PIECE_TEXTURES. One
		// texture object is reloaded and shared by the track, every object mesh and the signs, so
		// smTrackMesh and the object meshes must already exist.
		int texRID = TRACK_PIECE_TEXTURES[GameEngine.getCurrentTheme()];
		
		ResourceManager.setTexture(smTrackPieceTex,texRID);
		smTrackMesh.setTexture(smTrackPieceTex);
		ObjectBorder.smMesh.setTexture(smTrackPieceTex);
		ObjectMagnet.smMesh.setTexture(smTrackPieceTex);
		ObjectFan.smMesh.setTexture(smTrackPieceTex);
		ObjectFan.smRotorMesh.setTexture(smTrackPieceTex);
		ObjectKnight.smMesh.setTexture(smTrackPieceTex);
		ObjectKnight.smMovingPartMesh.setTexture(smTrackPieceTex);
		ObjectSkull.smMesh.setTexture(smTrackPieceTex);
		ObjectSkull.smMovingPartMesh.setTexture(smTrackPieceTex);
		ObjectGate.smMesh.setTexture(smTrackPieceTex);
		ObjectGate.smMovingPartMesh.setTexture(smTrackPieceTex);
		ObjectLaserGate.smMeshOn.setTexture(smTrackPieceTex);
		ObjectLaserGate.smMeshOff.setTexture(smTrackPieceTex);
		ObjectFiretrap.smMeshOn.setTexture(smTrackPieceTex);
		ObjectFiretrap.smMeshOff.setTexture(smTrackPieceTex);
		ObjectExtraTime.smMesh.setTexture(smTrackPieceTex);
		ObjectFlagPole.smMesh.setTexture(smTrackPieceTex);
		
		for (int cSign = 0; cSign < 7; cSign++)
			mTrackSigns[cSign].setTexture(smTrackPieceTex);
	}
	
	private final static int TRACK_PIECE_TEXTURES[] = { 17, 18, 19, 20 };	

	public void updateBackgroundPropTextures()
	{
		mBackgroundProps.updatePropTextures();
	}	
	
	public void setDefaultCameraProjection()
	{
		// A 20-degree field of view with the screen aspect ratio. The background camera gets the
		// same projection so props line up with the track; renderMainMenu replaces it with a
		// 45-degree one, and this method restores the shared one.
		smTrackSceneManager.getCamera().setPerspectiveProjection(DEFAULT_FOV, 
				((float)(GLRenderer._width)) / ((float)(GLRenderer._height)), NEAR_CLIP, FAR_CLIP);
		smBackgroundSceneManager.getCamera().setProjectionTransform(smTrackSceneManager.getCamera().getProjectionTransform());
	}
	
	public void setCharacterInitialPosition()
	{
		GolfCourse gcc = GameEngine.getCurrentCourse();
		// Resetting the waypoint to 0 first makes the golfer face the course's first next waypoint
		// from the ball start.
		m_currentBallWaypoint = 0;
		setCharacterPosition(gcc.mBallStartX, gcc.mBallStartY, gcc.mBallStartZ);
	}
	
	public void setCharacterIndex(int index)
	{
		// Selecting the same index again keeps the current mesh and matrix.
		if ( smCharacterIndex == index )
			return;
		smCharacterIndex = index;
		initializeCharacter();
	}
	
	
	private int smCharacterIndex = 0;
	
	public void restart(boolean resetCamera)
	{
		// The golfer is placed at the ball's current position and all particles are reset. Only a
		// camera reset restores the neutral distance and rebuilds the firetrap systems, which
		// updateParticles needs for the current course.
		updateCurrentWaypoint(GameEngine.getBall());
		setCharacterPosition(GameEngine.getBall().getX(),GameEngine.getBall().getY(),GameEngine.getBall().getZ() );
		setupParticles();
		if ( resetCamera )
		{
			smCamDist = CAMERA_NEUTRAL_DIST*GameEngine.WORLD_SCALE;
			setupFiretrapParticles();
		}
	}

	public void setCharacterPosition(float bX, float bY, float bZ)
	{
		synchronized(_characterLock)
		{
			m_characterMesh.setState(0);
			final float DISTANCE_TO_MOVE = 50*GameEngine.WORLD_SCALE;
			
			GolfCourse gcourse = GameEngine.getCurrentCourse();
			// The camera heading comes from waypoint 0's angle when it is above -1, even when the
			// current waypoint is another one.
			int nextPosition = gcourse.getNextWaypoint(m_currentBallWaypoint);
			CameraWaypoint w = (CameraWaypoint)gcourse.mWaypoints.elementAt(nextPosition);
			
			
			float angle = Utils.aTan2(w.mX - bX,w.mZ - bZ);	
			CameraWaypoint cw = (CameraWaypoint)gcourse.mWaypoints.elementAt(0);
			
			if ( cw.mAngle > -1 )
				smCamAngle = cw.mAngle;
			else
				smCamAngle = 3.1415f + angle;
		
			
			final float minA = -3.1415f;
			
			float current_ball_direction = -0.5f + ((angle-minA)/6.283f);
			
			float aimangle = -1.57075f + angle;  

			float cosine = (float)Math.cos(aimangle);
			float sine = (float)Math.sin(aimangle);
			float x = DISTANCE_TO_MOVE*cosine + bX;
			float y = bY;
			float z = DISTANCE_TO_MOVE*sine + bZ;

			m_characterMatrix.setIdentity();
			m_characterMatrix.postTranslate(x,y,z);
			m_characterMatrix.postRotate(0.75f, 1, 0, 0);
			m_characterMatrix.postRotate(-current_ball_direction, 0, 0, 1);
		}
	}

	
	public void setSwingPower(float fPower)
	{
		synchronized(_characterLock)
		{
			// Power is floored at 0.02.
			m_characterMesh.setSwingPower(Math.max(0.02f,fPower));
		}
	}
	
	public void setVersusCharacterEndPosition()
	{
		setVersusCharacterPosition(GameEngine.getCurrentCourse().mBallStartX, GameEngine.getCurrentCourse().mBallStartY, GameEngine.getCurrentCourse().mBallStartZ);		
	}

	public void setVersusCharacterPosition(float bX, float bY, float bZ)
	{
		m_characterMesh.setState(0);
		
		GolfCourse gcourse = GameEngine.getCurrentCourse();
		int nextPosition = gcourse.getNextWaypoint(0);
		CameraWaypoint w = (CameraWaypoint)gcourse.mWaypoints.elementAt(nextPosition);
		
		
		// The heading is turned by π/2 and sin and cos are swapped, so the two golfers stand on
		// either side of the start point, 50 scaled units each way and 100 apart, with the same
		// facing.
		float angle = Utils.aTan2(w.mX - bX,w.mZ - bZ) + ((float)Math.PI)/2.f;	
		CameraWaypoint cw = (CameraWaypoint)gcourse.mWaypoints.elementAt(0);
		
		if ( cw.mAngle > -1 )
			smCamAngle = cw.mAngle;
		else
			smCamAngle = (float)Math.PI + angle;
	
		
		final float minA = -3.1415f;
		
		float current_ball_direction = -0.5f + ((angle-minA)/6.283f);
		
		float aimangle = -1.57075f + angle;  

		// both characters stand side by side
		float cosine = (float)Math.sin(aimangle);
		float sine = (float)Math.cos(aimangle);
		float shift = 100.f*GameEngine.WORLD_SCALE;
		float x = bX+shift/2*cosine;
		float x2 = bX-shift/2*cosine;
		float y = bY;
		float z = bZ+shift/2*sine;
		float z2 = bZ-shift/2*sine;

		m_characterMatrix.setIdentity();
		m_characterMatrix.postTranslate(x,y,z);
		m_characterMatrix.postRotate(0.75f, 1, 0, 0);
		m_characterMatrix.postRotate(-current_ball_direction, 0, 0, 1);

		m_versusCharacterMatrix.setIdentity();
		m_versusCharacterMatrix.postTranslate(x2,y,z2);
		m_versusCharacterMatrix.postRotate(0.75f, 1, 0, 0);
		m_versusCharacterMatrix.postRotate(-current_ball_direction, 0, 0, 1);
	}
	

	public void setupCharacter(int charID)
	{
		m_characterMesh = CharacterSelectionScreen.getCharacter(charID); 
		m_characterMesh.setState(0);
	}
	

	public void startCharacterCheerAnimation()
	{		
		m_characterMesh.setState(5);
	}

	public void startCharacterIdleAnimation()
	{
		m_characterMesh.setState(0);		
	}

	public void startCharacterLoseAnimation()
	{
		m_characterMesh.setState(6);
	}
	
	public void startDustCloudParticles(float x, float y, float z)
	{
		smParticleSystems[PARTICLE_SYSTEM_DUST_CLOUD].setOrigin(x, y, z);
		smParticleSystems[PARTICLE_SYSTEM_DUST_CLOUD].setEnabled(true);
	}

	public void startPickUpEffectParticles(float x, float y, float z)
	{
		smParticleSystems[PARTICLE_SYSTEM_PICKUP_STARS].reset();
		smParticleSystems[PARTICLE_SYSTEM_PICKUP_STARS].restartCounters();
		smParticleSystems[PARTICLE_SYSTEM_PICKUP_STARS].setOrigin(x, y, z);
		smParticleSystems[PARTICLE_SYSTEM_PICKUP_STARS].setEnabled(true);
	}

	public void startTrackPreview()
	{
		// Places the golfer at the ball start facing the next waypoint, then starts the preview
		// half a turn from the camera heading. setCameraPlay computes a play target, the cut
		// copies it into the current camera, and updateCameraPreviewTarget(0) sets the first
		// preview target.
		final float DISTANCE_TO_MOVE = 50*GameEngine.WORLD_SCALE;
		GolfCourse gcourse = GameEngine.getCurrentCourse();
		int nextPosition = gcourse.getNextWaypoint(0);
		CameraWaypoint w = (CameraWaypoint)gcourse.mWaypoints.elementAt(nextPosition);
		float sx = gcourse.mBallStartX;
		float sy = gcourse.mBallStartY;
		float sz = gcourse.mBallStartZ;
		float angle = Utils.aTan2(w.mX - sx,w.mZ - sz);
		CameraWaypoint cw = (CameraWaypoint)gcourse.mWaypoints.elementAt(0);
		if ( cw.mAngle > -1 )
			smCamAngle = cw.mAngle;
		else
			smCamAngle = 3.1415f + angle;
	
		final float minA = -3.1415f;
		
		float current_ball_direction = -0.5f + ((angle-minA)/6.283f);
		float aimangle = -1.57075f + angle;  
		float cosine = (float)Math.cos(aimangle);
		float sine = (float)Math.sin(aimangle);
		float x = DISTANCE_TO_MOVE*cosine + sx;
		float y = sy;
		float z = DISTANCE_TO_MOVE*sine + sz;
		m_characterMatrix.setIdentity();
		m_characterMatrix.postTranslate(x,y,z);
		m_characterMatrix.postRotate(0.75f, 1, 0, 0);
		m_characterMatrix.postRotate(-current_ball_direction, 0, 0, 1);
			
		mCameraPreviewTimer = 0;
		mCameraPreviewStartAngle = (float)Math.PI + smCamAngle;
		setCameraPlay();

		mCamInstandCut = true;
		interpolateCamera();
		
		updateCameraPreviewTarget(0);
		mCamInstandCut = true;
	}


	public void startVersusCharactersAnimations(int leftState, int rightState)
	{
		m_characterMesh = CharacterSelectionScreen.getCharacter(DCMinigolf3D.getCharacterIndex()); 
		// The opponent uses character 1 when the player uses character 0, and character 0
		// otherwise.
		m_versusCharacterMesh = CharacterSelectionScreen.getCharacter(DCMinigolf3D.getCharacterIndex() == 0?1:0); 
	
		m_characterMesh.setState(leftState);
		m_versusCharacterMesh.setState(rightState);
	}
	
	public void swing()
	{
		synchronized(_characterLock)
		{
			m_characterMesh.setState(2);
		}
	}
	
	public void render(GL10 gl)
	{
		// The frame is drawn in layers: opaque track content, then z-sorted shadow and particles,
		// then background props, then transparent track nodes, firetraps, faded props, and the
		// aiming helpers last.
		smTrackSceneManager.clearGraph();
		smTrackSceneManager.clearDepthBuffer(gl);
		interpolateCamera();
		smTrackSceneManager.getCamera().calculateFrustum();
		renderGroundPlane();
		DC3DSceneNode node = smTrackSceneManager.addNode();
		node.attachMesh(smTrackMesh);
		
		int gameState = GameEngine.getGameState();
		
		node = smTrackSceneManager.addNode();
		node.attachMesh(smBallMesh);
		BallObject ball = GameEngine.getBall();
		float ballTransform[] = ball.getTransform();

		node.getTransform().copyFrom(ballTransform);
		// The ball mesh is scaled to a quarter of GameEngine.BALL_DIAMETER on top of the ball's
		// own transform.
		float bscale = 0.25f*GameEngine.BALL_DIAMETER;
		node.getTransform().postScale(bscale, bscale, bscale);
		
		// In versus play the other player's ball is drawn at alpha 0x66, about 40%, until that
		// player is done.
		if ( GameEngine.isVersusChallenge() && GameEngine.mVersusMode.mPlayerPlaying >= 0 )
		{
			int id = GameEngine.mVersusMode.mPlayerPlaying == 0?1:0;
			PlayerState ps = GameEngine.mVersusMode.getPlayer(id); 
			if ( !ps.isDone )
			{
				node = smTrackSceneManager.addNode();
				node.attachMesh(smBallMesh);
				node.setColorEnabled(true);
				node.setColor(0x66ffffff);
				node.getTransform().postTranslateFast(ps.mBallX, ps.mBallY, ps.mBallZ);
				node.getTransform().postScale(bscale, bscale, bscale);
			}
		}
		
		GameEngine.getCurrentCourse().renderObjects(this);
		
		{
			// The golfer is added and the first pass rendered under the lock, so the matrix cannot
			// change while it is drawn.
			synchronized(_characterLock)
			{
				renderCharacter();
				smTrackSceneManager.renderGraph(gl,0);
			}
			
			smTrackSceneManager.clearGraph();
			smTrackSceneManager.doZSorting(true);
			// The shadow uses the highest surface under the ball and is drawn only when that
			// surface is below the ball, lifted 1.5 scaled units above it.
			verticalLineIntersectionPoint(ball.getX(), ball.getZ(), false,true);
			
			if ( mIntersectionPointY < ball.getY() )
			{
				node = smTrackSceneManager.addNode();
				node.attachMesh(smShadowMesh);
				node.getTransform().postTranslateFast(mIntersectionPointX,mIntersectionPointY+1.5f*GameEngine.WORLD_SCALE,mIntersectionPointZ);
				node.setEffect(5);
			}
			
			renderParticles();
	
			GameEngine.getCurrentCourse().renderObjectParticles(this);
			
	
			// The background camera copies the track camera so props and track share one view.
			// Fading is skipped in the preview state.
			smBackgroundSceneManager.getCamera().setFromCamera(smTrackSceneManager.getCamera());
			if ( GameEngine.getGameState() != 2 )
			{
				calculateAlphaForProps();
				GameEngine.getCurrentCourse().fixObjectAlpha();
			}
			smBackgroundSceneManager.prepareForRender();
			smBackgroundSceneManager.renderGraph(gl,0);
			smBackgroundSceneManager.renderGraph(gl,1);
	
			// The transparent track nodes are drawn after the background so they blend over the
			// props.
			smTrackSceneManager.renderGraph(gl,0);
			
			smTrackSceneManager.doZSorting(false);
			renderFiretraps(gl);
	
			smBackgroundSceneManager.doZSorting(true);
			// Order 3 holds the props faded by calculateAlphaForProps, drawn sorted after
			// everything opaque.
			smBackgroundSceneManager.renderGraph(gl,3);
			smBackgroundSceneManager.doZSorting(false);
	
			smTrackSceneManager.clearGraph();
			//Aiming helpers
			if ( gameState == 1 || gameState == 5 )
				renderAimingCircle();
			if ( gameState == 5 )
			{
				renderAimingArrow();
	
				if ( GameEngine.getGhostArrowAvailable() )
				{
					node = smTrackSceneManager.addNode();
					node.attachMesh(smGhostArrowMesh);
					node.setEffect(1);
				}
			}
			smTrackSceneManager.renderGraph(gl, 0);
		}
		//Draw GUI
		DC3DSceneManager.enter2DMode(gl);
	}
	
	public void renderMainMenu(GL10 gl)
	{
		// The main-menu projection is applied once after each loadMainMenuProps and then kept on
		// later frames.
		if ( _needsMainMenuCamera )
		{
			smBackgroundSceneManager.getCamera().setPerspectiveProjection(45, 
					((float)(GLRenderer._width)) / ((float)(GLRenderer._height)), NEAR_CLIP, FAR_CLIP);
			_needsMainMenuCamera = false;
		}
		smBackgroundSceneManager.clearDepthBuffer(gl);
		mMainMenuCamera.positionCamera(mMainMenuCameraTimer,smBackgroundSceneManager);
		smBackgroundSceneManager.getCamera().calculateFrustum();
		smBackgroundSceneManager.prepareForRender();
		smBackgroundSceneManager.renderGraph(gl,0);
		smBackgroundSceneManager.renderGraph(gl,1);
		
		DC3DSceneManager.enter2DMode(gl);
	}

	
	public void resetParticles()
	{
		for ( int nParticleSystem=0; nParticleSystem<TOTAL_PARTICLE_SYSTEMS; nParticleSystem++ )
			if ( smParticleSystems[nParticleSystem] != null )
				smParticleSystems[nParticleSystem].reset();
	}	
	
	private void copyArrowToGhost()
	{
		float srcFloats[];
		float dstFloats[];

		// Copies the full vertex capacity of the arrow but only the indices written by the last
		// renderAimingArrow. Every fourth colour value, the alpha, is forced to 0.4.
		int count = smArrowMesh.getNumVertices()*3;

		srcFloats = smArrowMesh.getVertices();
		dstFloats = smGhostArrowMesh.getVertices();
		for ( int cNum = 0; cNum < count; cNum++ )
			dstFloats[cNum] = srcFloats[cNum];
		
		count = smArrowMesh.getNumVertices()*4;
		srcFloats = smArrowMesh.getColors();
		dstFloats = smGhostArrowMesh.getColors();
		for ( int cNum = 0; cNum < count; cNum++ )
		{
			dstFloats[cNum] = srcFloats[cNum];
			if ( cNum % 4 == 3 )
				dstFloats[cNum] = 0.4f;
		}
		
		count = smArrowMesh.getNumVertices()*2;
		srcFloats = smArrowMesh.getTextureCoords();
		dstFloats = smGhostArrowMesh.getTextureCoords();
		for ( int cNum = 0; cNum < count; cNum++ )
			dstFloats[cNum] = srcFloats[cNum];
		
		count = smArrowMesh.getNumIndices();
		short srcShorts[];
		short dstShorts[];
		srcShorts = smArrowMesh.getIndices();
		dstShorts = smGhostArrowMesh.getIndices();
		for ( int cNum = 0; cNum < count; cNum++ )
			dstShorts[cNum] = srcShorts[cNum];
		
		smGhostArrowMesh.setNumIndices(count);
	}	

	Engine3D()
	{
		// The track and background scene managers are initialised with 500 and 120.
		smTrackSceneManager.init(500);
		smBackgroundSceneManager = new DC3DSceneManager();
		smBackgroundSceneManager.init(120);

	    mPrimitiveRenderer = new DC3DPrimitiveRenderer();
		smTrackMeshNormals = new MeshNormals();
		ResourceManager.initializeTextures(this);

		smCamAngle = (float)Math.PI/4.f;
		// The camera starts at a heading of 3.15 radians and the neutral distance of 900 scaled
		// units.
		smCamAngle = 3.15f; 
		smCamDist = 900*GameEngine.WORLD_SCALE ;

		// The clip distances must be set before setDefaultCameraProjection reads them.
		NEAR_CLIP = 10.f;
		FAR_CLIP = 600.f;

		setDefaultCameraProjection();
		mLookCamera = new LookAroundCamera();
		mLookCamera.PositionCamera(500, 500, 500, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);

		smTrackPieceTex = new DC3DTexture();

		smBallMesh = new DC3DMesh();
		byte[] fileBytes = Toolkit.getResourceBytes(ResourceIDs.RID_MESH_BALL180);
		smBallMesh.createFromFile(fileBytes);
		smBallTex = new DC3DTexture();
		ResourceManager.setTexture(smBallTex,2);
		smBallMesh.setTexture(smBallTex);

		makeBallShadowMesh();
		
		// The props and track signs are loaded before any level or menu layout can reference them.
		// The character uses the field default, index 0.
		initBackgroundProps();
		initializeParticles();
		initializeGroundMesh();
		initializeCharacter();
		makeArrowMesh();
		makeAimingCircle();
		loadObjectMeshes();
		
		//Preload data
		{
			// All four menu prop layouts are read once here, so loadMainMenuProps does no resource
			// loading.
			int menuEnvironmentsRIDs[] = new int[] 
			                                    {
					ResourceIDs.RID_ENVIRONMENT_MENU_CAMELOT,
					ResourceIDs.RID_ENVIRONMENT_MENU_TRANSYLVANIA,
					ResourceIDs.RID_ENVIRONMENT_MENU_PIRATE,
					ResourceIDs.RID_ENVIRONMENT_MENU_SPACE,
			                                    };
			
			mMainMenuEnvironments = new byte[menuEnvironmentsRIDs.length][];
			for ( int cRID = 0; cRID < menuEnvironmentsRIDs.length; cRID++ )
				mMainMenuEnvironments[cRID] = Toolkit.getResourceBytes(menuEnvironmentsRIDs[cRID]);
		}
		mMainMenuCamera = new CameraPath();
		mMainMenuCamera.init(ResourceIDs.RID_MENU_CAMERA,ResourceIDs.RID_MENU_CAMERA_TARGET);
	}

	// NAME: "makeBallShadowMesh"
	////////////////////////////////////////////////////////////////////
	private void makeBallShadowMesh()
	{
		float texCoord[] = new float[8];
		
		texCoord[0] = 0.01f;
		texCoord[1] = 0.99f;
		texCoord[2] = 0.99f;
		texCoord[3] = 0.99f;
		texCoord[4] = 0.99f;
		texCoord[5] = 0.01f;
		texCoord[6] = 0.01f;
		texCoord[7] = 0.01f;
		
		// The shadow quad is 1.5 ball diameters wide and flat in the XZ plane, with the same inset
		// coordinates and triangle order as the aiming circle.
		float fSquareSize = 1.5f * GameEngine.BALL_DIAMETER ;

		float [] circleVertices = new float[]
		                                    {
			-fSquareSize/2.f, 0.f, -fSquareSize/2.f,
			fSquareSize/2.f, 0.f, -fSquareSize/2.f,
			fSquareSize/2.f, 0.f, fSquareSize/2.f,
			-fSquareSize/2.f, 0.f, fSquareSize/2.f};
		
		short [] circleIndices = new short[] {0,2,1,2,0,3};
		
		DC3DTexture tex = new DC3DTexture();
		ResourceManager.setTexture(tex,16);

		smShadowMesh = new DC3DMesh();
		smShadowMesh.createFromIndexedArrays(circleVertices,texCoord,null,4,circleIndices, 6);
		smShadowMesh.setTexture(tex);
	}	
}
