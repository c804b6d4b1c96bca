/*
 * Gives static JNI bindings into a native physics library for animated and rigid bodies, the world
 * step, terrain, materials and a byte-packed parameter stack. Get methods fill an array that the
 * caller supplies, and set methods push values to the native side. init must load the library
 * before any of these native methods are called, otherwise the JVM throws UnsatisfiedLinkError.
 */
package com.talriro.minigolfcommon.game;

public class PhysicsAPI {
	public static native void getAnimatedBodyTransform(int bodyId, float[] transform);
	public static native void setAnimatedBodyActive(int bodyId, boolean active);
	public static native void setAnimatedBodyPosition(int bodyId, float x, float y, float z);
	public static native void setAnimatedBodyTransform(int bodyId, float[] transform);

	public static native void getRigidBodyTransform(int bodyId, float[] transform);
	public static native void setRigidBodyActive(int bodyId, boolean active);
	public static native void setRigidBodyAngularMomentum(int bodyId, float x, float y, float z);
	public static native void setRigidBodyForce(int bodyId, float x, float y, float z);
	public static native void setRigidBodyPosition(int bodyId, float x, float y, float z);
	public static native void setRigidBodyVelocity(int bodyId, float x, float y, float z);
	public static native void getRigidBodyAngularMomentum(int bodyId, float[] momentum);
	public static native void getRigidBodyVelocity(int bodyId, float[] velocity);
	public static native void giveRigidBodyImpulse(int id, float x, float y, float z);

	/**
	 * Package-private, like initPhysics. System.loadLibrary resolves "PhysicsJNI" to the
	 * platform's library file name.
	 */
	static void init() {
		System.loadLibrary("PhysicsJNI");
	}

	static native void initPhysics(float fixedTimeStep, float gravityX, float gravityY, float gravityZ, 
			float mapScale);
	public static native void updateStep(float timeStep);
	public static native void preUpdate();
	public static native void postUpdate();
	public static native void destroyPhysics();

	// data transfer
	public static native void setMaterialProperties(int id1, float frictionCoeff,
			float restitutionCoeff);
	public static native void addBoxGeometryToAnimatedBody(int id, float width, float height, float depth, int materialId);
	public static native void addCapsuleGeometryToAnimatedBody(int id, float radius, float height, int materialId);
	public static native void addSphereGeometryToAnimatedBody(int id, float radius, int materialId);
	/**
	 * Terrain is passed as flat arrays: vertex positions, triangle index triples, and one byte per
	 * triangle in validTriangles.
	 */
	public static native void setTerrainMesh(int mapId, float[] vertexPositions, int numTriangles, short[] triangleIds, byte[] validTriangles);

	// parameter transfer
	public static native int getParameterStackSize();
	public static native void getParameterStack(byte[] buffer);
	public static native void setParameterStack(byte[] buffer, int size, int offset);
}
