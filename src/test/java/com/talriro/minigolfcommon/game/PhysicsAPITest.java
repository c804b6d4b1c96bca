/*
 * Builds a small green as a triangle mesh in the native physics world once for the class, then
 * checks ball motion through PhysicsAPI calls alone. Each test moves rigid body 0 with shoot,
 * which resets its position, velocity and angular momentum, and advances it with tick, which
 * copies the body's state into the shared arrays and reads flags from smStack. The world, the mesh
 * and the material table persist across tests, so the gate box one test activates stays in the
 * world for the others.
 */
package com.talriro.minigolfcommon.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives the native PhysicsJNI through PhysicsAPI the way GameEngine and Engine3D call it, on a
 * 20 x 70 green with a cup at (0, -50), borders on three sides and an open edge at z = -60.
 */
public class PhysicsAPITest
{
	/**
	 * Filled by rect with four corners per rectangle and one material byte per triangle;
	 * setUpCourse copies them into the flat arrays the mesh call takes.
	 */
	private static final ArrayList<float[]> smCorners = new ArrayList<float[]>();
	private static final ArrayList<Byte> smMaterials = new ArrayList<Byte>();
	private static final PhysicsParameterStack smStack = new PhysicsParameterStack();
	/**
	 * Outputs of tick: the 4x4 transform of body 0, whose elements 12, 13 and 14 the tests read as
	 * x, y and z, then its velocity and angular momentum.
	 */
	private static final float[] smTransform = new float[16];
	private static final float[] smVelocity = new float[16];
	private static final float[] smMomentum = new float[16];

	/** A rectangle spanning (x0,y0,z0)..(x1,y1,z1) with one of the three sizes 0. */
	private static void rect(float x0, float y0, float z0, float x1, float y1, float z1, int material)
	{
		// Corners go round the rectangle as (lo,lo), (hi,lo), (hi,hi), (lo,hi) of its two varying
		// axes, so the fan 0-1-2, 0-2-3 in setUpCourse covers it with two triangles. The flat axis
		// picks the varying ones: y flat gives x and z, x flat gives y and z, otherwise x and y at
		// z0.
		for (int k = 0; k < 4; k++)
		{
			boolean u = k == 1 || k == 2, w = k >= 2;
			smCorners.add(y0 == y1 ? new float[] { u ? x1 : x0, y0, w ? z1 : z0 }
					: x0 == x1 ? new float[] { x0, u ? y1 : y0, w ? z1 : z0 }
					: new float[] { u ? x1 : x0, w ? y1 : y0, z0 });
		}
		// Two entries, one for each triangle the rectangle becomes.
		smMaterials.add((byte) material);
		smMaterials.add((byte) material);
	}

	@BeforeClass
	public static void setUpCourse()
	{
		PhysicsAPI.init();
		PhysicsAPI.initPhysics(-34.0f, 1.6f, 0.4f, 0.0002f, 0.009f);
		PhysicsAPI.setMaterialProperties(0, 0.7f, 0.00008f);
		PhysicsAPI.setMaterialProperties(2, 0.1f, 1.0f);
		PhysicsAPI.setMaterialProperties(5, 0.7f, 0.75f);
		PhysicsAPI.setMaterialProperties(3, 2.f, 0.015f);
		PhysicsAPI.setMaterialProperties(4, 0.7f, 0.015f);
		PhysicsAPI.setMaterialProperties(1, 0.7f, 0.00008f);
		// Floor at y 0 in four pieces leaving a 4 x 4 opening from x -2 to 2 and z -52 to -48; the
		// next four walls and the material 1 bottom at y -1.6 make the cup below it.
		rect(-10, 0, -48, 10, 0, 10, 0);
		rect(-10, 0, -60, 10, 0, -52, 0);
		rect(-10, 0, -52, -2, 0, -48, 0);
		rect(2, 0, -52, 10, 0, -48, 0);
		rect(-2, -1.6f, -52, -2, 0, -48, 0);
		rect(2, -1.6f, -52, 2, 0, -48, 0);
		rect(-2, -1.6f, -52, 2, 0, -52, 0);
		rect(-2, -1.6f, -48, 2, 0, -48, 0);
		rect(-2, -1.6f, -52, 2, -1.6f, -48, 1);
		// Borders of material 2, 1.6 high, at x -10, x 10 and z 10; nothing closes z -60.
		rect(-10, 0, -60, -10, 1.6f, 10, 2);
		rect(10, 0, -60, 10, 1.6f, 10, 2);
		rect(-10, 0, 10, 10, 1.6f, 10, 2);
		// Twelve rectangles give 48 vertices, 72 indices and 24 triangles, matching the 24
		// material bytes rect added.
		int vertexCount = smCorners.size();
		float[] vertices = new float[vertexCount * 3];
		short[] indices = new short[vertexCount / 4 * 6];
		byte[] materials = new byte[indices.length / 3];
		for (int i = 0; i < vertexCount; i++)
			System.arraycopy(smCorners.get(i), 0, vertices, i * 3, 3);
		for (int q = 0; q < vertexCount / 4; q++)
		{
			short[] quad = { 0, 1, 2, 0, 2, 3 };
			for (int k = 0; k < 6; k++)
				indices[q * 6 + k] = (short) (q * 4 + quad[k]);
		}
		for (int t = 0; t < materials.length; t++)
			materials[t] = smMaterials.get(t);
		PhysicsAPI.setTerrainMesh(vertexCount, vertices, indices.length, indices, materials);
	}

	/** placeBall then applyImpulse, as GameEngine does them. */
	private static void shoot(float x, float z, float impulseX, float impulseZ)
	{
		// The ball starts at y 0.8, the height it also comes to rest at. One step runs between the
		// reset and the impulse, and force and velocity are zeroed again after it, so the impulse
		// alone sets the starting speed.
		PhysicsAPI.setRigidBodyPosition(0, x, 0.8f, z);
		PhysicsAPI.setRigidBodyVelocity(0, 0, 0, 0);
		PhysicsAPI.setRigidBodyAngularMomentum(0, 0, 0, 0);
		PhysicsAPI.updateStep(0.009f);
		PhysicsAPI.setRigidBodyForce(0, 0, 0, 0);
		PhysicsAPI.setRigidBodyVelocity(0, 0, 0, 0);
		PhysicsAPI.giveRigidBodyImpulse(0, impulseX, 0, impulseZ);
	}

	/** One GameEngine.updatePlay: four steps, then the flags. Returns the "in hole" byte. */
	private static boolean tick()
	{
		PhysicsAPI.preUpdate();
		for (int i = 0; i < 4; i++)
			PhysicsAPI.updateStep(0.009f);
		PhysicsAPI.postUpdate();
		// After the reset the first byte popped is the in-hole flag; tests read other entries by
		// offset with readByte and readFloat.
		smStack.reset();
		PhysicsAPI.getRigidBodyTransform(0, smTransform);
		PhysicsAPI.getRigidBodyVelocity(0, smVelocity);
		PhysicsAPI.getRigidBodyAngularMomentum(0, smMomentum);
		return smStack.popByte() == 1;
	}

	private static float[] putt()
	{
		shoot(0, 0, 0, -0.66f * 20);
		for (int i = 0; i < 600; i++)
			assertFalse(tick());
		// Copied because the next tick overwrites smTransform.
		return smTransform.clone();
	}

	@Test
	public void puttRollsSlowsAndStopsAndCupTakesBall()
	{
		shoot(0, 0, 0, -0.66f * 20);
		tick();
		// One tick after an impulse of 13.2 the ball already moves faster than 20 units along -z.
		assertTrue(smVelocity[2] < -20 && smStack.readByte(4) == 1);
		assertEquals(1.0f, smStack.readFloat(9), 1e-4f);
		float[] rest = putt();
		assertTrue(rest[14] < -14 && rest[14] > -24);
		assertEquals(0.8f, rest[13], 0.01f);
		assertEquals(0.0f, smVelocity[0] * smVelocity[0] + smVelocity[1] * smVelocity[1] + smVelocity[2] * smVelocity[2], 1e-6f);
		assertEquals(0.0f, smMomentum[0] * smMomentum[0] + smMomentum[2] * smMomentum[2], 1e-6f);
		// A second identical putt must stop at exactly the same point, with tolerance 0.
		float[] again = putt();
		assertArrayEquals(new float[] { rest[12], rest[13], rest[14] }, new float[] { again[12], again[13], again[14] }, 0.0f);

		// From z -44 a weaker impulse of 3.96 reaches the cup; z between -48 and -52 lies inside
		// the opening.
		shoot(0, -44, 0, -0.66f * 6);
		boolean inHole = false;
		for (int i = 0; i < 300 && !inHole; i++)
			inHole = tick();
		assertTrue(inHole && smTransform[14] < -48 && smTransform[14] > -52);
	}

	@Test
	public void borderAndGateBoxReturnBall()
	{
		// a gate's box as ObjectGate sets it, 4.5 units to the left of the ball
		PhysicsAPI.addBoxGeometryToAnimatedBody(0, 1, 8, 16, 2);
		PhysicsAPI.setAnimatedBodyActive(0, true);
		PhysicsAPI.setAnimatedBodyPosition(0, -5, 0, 0);
		// side 1 sends the ball toward the border at x 10, side -1 toward the gate box.
		// readByte(3) is set for either, and readFloat(5) must have the sign opposite to the
		// travel.
		for (int side = 1; side >= -1; side -= 2)
		{
			shoot(0, 0, 10 * side, 0);
			boolean border = false;
			for (int i = 0; i < 100 && !border; i++)
			{
				tick();
				border = smStack.readByte(3) == 1;
			}
			assertTrue(border && smStack.readFloat(5) * side < -0.9f);
			for (int i = 0; i < 10; i++)
				tick();
			// Ten ticks later the ball moves back against its shot faster than 3 units and is
			// still left of x 8.
			assertTrue(smVelocity[0] * side < -3 && smTransform[12] < 8);
		}
	}

	@Test
	public void ballPastTheEdgeFalls()
	{
		// x 5 keeps the path clear of the cup, which spans x -2 to 2.
		shoot(5, -40, 0, -20);
		// Ends once the ball drops below y -4, or after 200 ticks.
		for (int i = 0; i < 200 && smTransform[13] > -4; i++)
			tick();
		assertTrue(smTransform[13] < -4 && smTransform[14] < -60);
	}
}
