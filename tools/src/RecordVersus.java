import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;

import com.talriro.minigolfcommon.game.ResourceIDs;

/**
 * Records the computer's versus play (game.RecordedScores) by playing the versus courses in the
 * assets with the game's physics library, called through game.PhysicsAPI exactly as GameEngine
 * plays a computer shot: placeBall, applyImpulse, then per 11 ms tick four updateStep(0.009f),
 * postUpdate and BallObject.updateObject, until the ball touches the hole or is still. The courses
 * have no objects, sand or escalators, so those branches are left out. Run after Gen3D and a build:
 *   java -cp target/tools:target/classes -Djava.library.path=target/native RecordVersus src/main/assets
 *       src/main/java/com/talriro/minigolfcommon/game/RecordedScores.java
 */
public class RecordVersus
{
	/** The levels of MapScreen's versus challenges; 40 is also the lite build's level. */
	static final int[] LEVELS = { 3, 4, 5, 6, 12, 13, 14, 15, 16, 17, 39, 40, 41, 42, 43, 44, 89, 90, 91, 92, 93, 94 };
	/** Rows per level: row k plays k short shots before going for the hole, so row 0 is the best. */
	static final int ROWS = 3;
	static final float WORLD_SCALE = 0.2f;

	static HashMap<String, Method> sMethods = new HashMap<String, Method>();
	static float[] sTransform = new float[16], sVelocity = new float[16], sMomentum = new float[16];
	static byte[] sStack = new byte[17];
	static float sForceY;
	static boolean sColliding = true, sInHole;
	static int sState, sCheckTime;
	static float[] sStart;
	static ArrayList<float[]> sWaypoints;

	public static void main(String[] args) throws Exception
	{
		for (Method m : Class.forName("com.talriro.minigolfcommon.game.PhysicsAPI").getDeclaredMethods())
		{
			m.setAccessible(true);
			sMethods.put(m.getName(), m);
		}
		api("init");
		api("initPhysics", -34.0f, 8.0f * WORLD_SCALE, 0.4f, 0.0002f, 0.009f);
		api("setMaterialProperties", 0, 0.7f, 0.00008f);
		api("setMaterialProperties", 2, 0.1f, 1.0f);
		api("setMaterialProperties", 5, 0.7f, 0.75f);
		api("setMaterialProperties", 3, 2.f, 0.015f);
		api("setMaterialProperties", 4, 0.7f, 0.015f);
		api("setMaterialProperties", 1, 0.7f, 0.00008f);
		StringBuilder rows = new StringBuilder();
		String free = null;
		for (int level : LEVELS)
		{
			loadLevel(args[0], level);
			for (int row = 0; row < ROWS; row++)
			{
				String r = play(level, row);
				rows.append("\t\t").append(r).append(",\n");
				if (level == 40 && row == 1)
					free = r;
			}
		}
		PrintWriter out = new PrintWriter(args[1], "UTF-8");
		out.print("package com.talriro.minigolfcommon.game;\n\n"
				+ "/**\n"
				+ " * Recorded computer play for versus challenges. A row is the level index, then per computer shot\n"
				+ " * the impulse x, y, z, the wait in ms before the swing and the ball centre x, y, z where the shot\n"
				+ " * stopped (world units); a shot that ends in the hole leaves out its stop position. Written by\n"
				+ " * tools/src/RecordVersus.java, which plays the courses with the physics library.\n"
				+ " */\n"
				+ "public class RecordedScores {\n"
				+ "\tpublic static final float[][] RECORDED_PLAY = {\n" + rows + "\t};\n\n"
				+ "\tpublic static final float[] RECORDED_PLAY_FREE = " + free + ";\n"
				+ "}\n");
		out.close();
	}

	static Object api(String name, Object... args) throws Exception
	{
		return sMethods.get(name).invoke(null, args);
	}

	static int readInt(byte[] b, int o, boolean little)
	{
		int v = 0;
		for (int i = 0; i < 4; i++)
			v |= (b[o + (little ? i : 3 - i)] & 0xFF) << (8 * i);
		return v;
	}

	/** Reads the level data as GameEngine.readLevelInfoData and hands the track to the physics as Engine3D.loadLevel does. */
	static void loadLevel(String assets, int level) throws Exception
	{
		byte[] data = Files.readAllBytes(Paths.get(assets, "" + (ResourceIDs.RID_LEVEL_DATA_CAMELOT_PAR_3_01 + level)));
		sWaypoints = new ArrayList<float[]>();
		for (int i = 0, o = 4; i < readInt(data, 0, false); i++, o += 20)
		{
			float[] p = { WORLD_SCALE * readInt(data, o + 4, false), WORLD_SCALE * readInt(data, o + 8, false),
					WORLD_SCALE * readInt(data, o + 12, false) };
			if (readInt(data, o, false) == 0)
				sStart = p;
			else
			{
				sWaypoints.add(p);
				o += 4;
			}
		}
		for (int i = 0; i < 10; i++)
		{
			api("setAnimatedBodyActive", i, true);
			api("setAnimatedBodyPosition", i, 0f, -500f, 0f);
		}
		byte[] mesh = Files.readAllBytes(Paths.get(assets, "" + (ResourceIDs.RID_LEVEL_CAMELOT_PAR_3_01 + level)));
		int vertices = readInt(mesh, 0, true), faces = readInt(mesh, 4, true);
		int vertexSize = 12 + (mesh[8] == 1 ? 8 : 0) + (mesh[9] == 1 ? 4 : 0), o = 11;
		float[] xyz = new float[vertices * 3];
		for (int v = 0; v < vertices; v++, o += vertexSize)
		{
			xyz[v * 3] = (float) readInt(mesh, o, true) / 128.0f;
			xyz[v * 3 + 2] = (float) -readInt(mesh, o + 4, true) / 128.0f;
			xyz[v * 3 + 1] = (float) readInt(mesh, o + 8, true) / 128.0f;
		}
		for (int i = 0; i < xyz.length; i++)
			xyz[i] *= WORLD_SCALE;
		short[] indices = new short[faces * 3];
		byte[] materials = new byte[faces];
		for (int f = 0; f < faces; f++, o += 13)
		{
			for (int k = 0; k < 3; k++)
				indices[f * 3 + k] = (short) readInt(mesh, o + 4 * k, true);
			materials[f] = mesh[o + 12];
		}
		api("setTerrainMesh", vertices, xyz, indices.length, indices, materials);
	}

	/** Plays one row from the ball start and returns it as a Java array initializer. */
	static String play(int level, int row) throws Exception
	{
		float[] ball = { sStart[0], sStart[1] + 0.5f * 8.0f * WORLD_SCALE, sStart[2] };
		float[] hole = sWaypoints.get(sWaypoints.size() - 1);
		StringBuilder s = new StringBuilder("{ " + level + "f");
		for (int shot = 0; shot < 9; shot++)
		{
			// the route's next target: the waypoints after the first, the hole last
			float[] target = hole;
			for (int w = sWaypoints.size() - 2; w > 0; w--)
				if (dist(ball, sWaypoints.get(w)) > 6 && dist(ball, hole) > dist(sWaypoints.get(w), hole))
					target = sWaypoints.get(w);
			float[] impulse = shot < row ? null : holeShot(ball);
			if (impulse == null)
				impulse = approach(ball, target, shot < row ? 0.5f : 1f);
			float[] end = shoot(ball, impulse);
			s.append(", " + f(impulse[0]) + ", 0f, " + f(impulse[2]) + ", " + (900 + 300 * (shot % 3)) + "f");
			if (sInHole)
				return s + " }";
			s.append(", " + f(end[0]) + ", " + f(end[1]) + ", " + f(end[2]));
			ball = end;
		}
		throw new IllegalStateException("level " + level + " row " + row + " does not hole out");
	}

	static String f(float v)
	{
		return v + "f";
	}

	static float dist(float[] a, float[] b)
	{
		return (float) Math.hypot(a[0] - b[0], a[2] - b[2]);
	}

	/** Impulse along the line to p at strength j, rotated by deg degrees; the game's largest is 34.8. */
	static float[] aim(float[] ball, float[] p, float j, double deg)
	{
		double a = Math.atan2(p[2] - ball[2], p[0] - ball[0]) + Math.toRadians(deg);
		return new float[] { Math.round(j * Math.cos(a) * 1000) / 1000f, 0f, Math.round(j * Math.sin(a) * 1000) / 1000f };
	}

	/** The middle of the widest range of strengths that holes out, straight at the hole or slightly off; null if none. */
	static float[] holeShot(float[] ball) throws Exception
	{
		float[] hole = sWaypoints.get(sWaypoints.size() - 1);
		for (double deg : new double[] { 0, 1, -1, 2, -2, 4, -4 })
		{
			int best = 0, bestEnd = 0, run = 0;
			for (int i = 0; i <= 84; i++)
			{
				run = i < 84 && shoot(ball, aim(ball, hole, 1.2f + 0.4f * i, deg)) != null && sInHole ? run + 1 : 0;
				if (run > best)
				{
					best = run;
					bestEnd = i;
				}
			}
			if (best > 0)
				return aim(ball, hole, 1.2f + 0.4f * (bestEnd - (best - 1) / 2), deg);
		}
		return null;
	}

	/** The weakest strength whose stop gets that fraction of the way to the target, or the one before it if that stops nearer. */
	static float[] approach(float[] ball, float[] target, float fraction) throws Exception
	{
		float goal = fraction * dist(ball, target), lastGap = Float.MAX_VALUE;
		float[] last = null;
		for (int i = 0; i < 84; i++)
		{
			float[] impulse = aim(ball, target, 1.2f + 0.4f * i, 0);
			float gap = goal - dist(ball, shoot(ball, impulse));
			if (gap <= 0)
				return -gap < lastGap ? impulse : last;
			lastGap = gap;
			last = impulse;
		}
		return last;
	}

	/** One computer shot from p; returns where the ball stopped (sInHole when it touched the hole). */
	static float[] shoot(float[] p, float[] impulse) throws Exception
	{
		// GameEngine.placeBall, with the ball resting (colliding) as after every turn
		api("setRigidBodyPosition", 0, p[0], p[1], p[2]);
		api("getRigidBodyTransform", 0, sTransform);
		setVelocity(0f, 0f, 0f);
		setMomentum();
		api("updateStep", 0.009f);
		sColliding = true;
		sForceY = 0;
		updateObject(1);
		setVelocity(0f, 0f, 0f);
		setMomentum();
		sState = 0;
		sCheckTime = 0;
		// GameEngine.applyImpulse
		setVelocity(0f, 0f, 0f);
		setMomentum();
		api("giveRigidBodyImpulse", 0, impulse[0], impulse[1], impulse[2]);
		for (int tick = 0; tick < 5000; tick++)
		{
			sForceY = 0;
			api("preUpdate");
			for (int i = 0; i < 4; i++)
			{
				api("updateStep", 0.009f);
				api("getRigidBodyTransform", 0, sTransform);
			}
			api("postUpdate");
			api("getParameterStack", sStack);
			sInHole = sStack[0] == 1;
			sColliding = sStack[4] == 1;
			updateObject(11);
			if (sInHole || sState == 0 || sTransform[13] < -4f)
				return new float[] { sTransform[12], sTransform[13], sTransform[14] };
		}
		throw new IllegalStateException("the ball never stops");
	}

	static void setVelocity(float x, float y, float z) throws Exception
	{
		api("setRigidBodyVelocity", 0, x, y, z);
		api("getRigidBodyVelocity", 0, sVelocity);
	}

	static void setMomentum() throws Exception
	{
		api("setRigidBodyAngularMomentum", 0, 0f, 0f, 0f);
		api("getRigidBodyAngularMomentum", 0, sMomentum);
	}

	/** BallObject.updateObject without the sand, firepit and escalator branches. */
	static void updateObject(int elapsed) throws Exception
	{
		api("getRigidBodyTransform", 0, sTransform);
		api("getRigidBodyVelocity", 0, sVelocity);
		api("getRigidBodyAngularMomentum", 0, sMomentum);
		float spin = sMomentum[0] * sMomentum[0] + sMomentum[1] * sMomentum[1] + sMomentum[2] * sMomentum[2];
		if (sVelocity[0] * sVelocity[0] + sVelocity[1] * sVelocity[1] + sVelocity[2] * sVelocity[2] < 40)
			setVelocity(sVelocity[0] * .96f, sVelocity[1] * .96f, sVelocity[2] * .96f);
		if (!sColliding)
			sForceY += -15;
		api("setRigidBodyForce", 0, 0f, sForceY * 1.0f, 0f);
		float speed = sVelocity[0] * sVelocity[0] + sVelocity[1] * sVelocity[1] + sVelocity[2] * sVelocity[2];
		boolean moving = speed > 4.0f || spin > 0.05f;
		if (sState == 0 && moving)
			sState = 1;
		else if (sState == 1 && speed < 4.0f && spin < 0.05f)
			sState = 2;
		else if (sState == 2 && moving)
		{
			sState = 1;
			sCheckTime = 0;
		}
		else if (sState == 2 && (sCheckTime += elapsed) > 999)
		{
			sState = 0;
			sCheckTime = 0;
			setVelocity(0f, 0f, 0f);
			setMomentum();
		}
	}
}
