import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import com.talriro.minigolfcommon.game.ResourceIDs;

/**
 * Writes the game's 3D data into the assets folder (args[0]): placeholder object meshes, the two
 * skinned box characters with their clips, the 100 courses (level data, track mesh, empty prop
 * list), the empty main-menu environments and the main-menu camera path.
 * Lengths are level units (x0.2 gives world units), built with y up; mesh files are Z-up, so a
 * point (x, y, z) is stored as (x, -z, y).
 */
public class Gen3D
{
	static File sDir;

	public static void main(String[] args) throws IOException
	{
		sDir = new File(args[0]);
		objectMeshes();
		characters();
		courses();
		menu();
	}

	// ---------------------------------------------------------------- meshes

	/** Triangles under construction: level units, y up, one colour and bone per vertex. */
	static class Mesh
	{
		ArrayList<double[]> mVerts = new ArrayList<double[]>();
		ArrayList<int[]> mFaces = new ArrayList<int[]>();
		int mColor = 0;
		int mMaterial = 0;
		int mBone = 0;

		int vert(double[] p)
		{
			mVerts.add(new double[] { p[0], p[1], p[2], mColor, mBone });
			return mVerts.size() - 1;
		}

		void tri(int a, int b, int c)
		{
			mFaces.add(new int[] { a, b, c, mMaterial });
		}

		/** Quad p, p+u, p+u+v, p+v; it faces the side u x v points to. */
		void face(double[] p, double[] u, double[] v)
		{
			int n = vert(p);
			vert(add(p, u));
			vert(add(add(p, u), v));
			vert(add(p, v));
			tri(n, n + 1, n + 2);
			tri(n, n + 2, n + 3);
		}

		/** Box from corner p along the edges a, b, c (a right-handed set), faces outward. */
		void box(double[] p, double[] a, double[] b, double[] c)
		{
			double[] q = add(add(add(p, a), b), c);
			face(p, c, b);
			face(p, a, c);
			face(p, b, a);
			face(q, neg(b), neg(c));
			face(q, neg(c), neg(a));
			face(q, neg(a), neg(b));
		}

		void box(double x0, double y0, double z0, double x1, double y1, double z1)
		{
			box(new double[] { x0, y0, z0 }, new double[] { x1 - x0, 0, 0 }, new double[] { 0, y1 - y0, 0 },
					new double[] { 0, 0, z1 - z0 });
		}

		/** Box of width w (along x) and depth d around the segment from a to b in a plane x = const. */
		void beam(double[] a, double[] b, double w, double d)
		{
			double[] along = sub(b, a);
			double[] side = scale(norm(cross(new double[] { 1, 0, 0 }, along)), d);
			box(sub(add(a, new double[] { -w / 2, 0, 0 }), scale(side, 0.5)), new double[] { w, 0, 0 }, along, side);
		}

		/** DC3DMesh file: little-endian, 1/128 fixed point, optional colours and materials. */
		byte[] meshFile(boolean colored, boolean materials)
		{
			Out o = new Out(true);
			o.i(mVerts.size()).i(mFaces.size()).b(0).b(colored ? 1 : 0).b(materials ? 1 : 0);
			for (double[] v : mVerts)
			{
				o.i(fix(v[0])).i(fix(-v[2])).i(fix(v[1]));
				if (colored)
					o.i((int) v[3]);
			}
			for (int[] f : mFaces)
			{
				o.i(f[0]).i(f[1]).i(f[2]);
				if (materials)
					o.b(f[3]);
			}
			return o.bytes();
		}
	}

	static int fix(double v)
	{
		return (int) Math.round(v * 128);
	}

	static double[] add(double[] a, double[] b)
	{
		return new double[] { a[0] + b[0], a[1] + b[1], a[2] + b[2] };
	}

	static double[] sub(double[] a, double[] b)
	{
		return add(a, neg(b));
	}

	static double[] neg(double[] a)
	{
		return scale(a, -1);
	}

	static double[] scale(double[] a, double s)
	{
		return new double[] { a[0] * s, a[1] * s, a[2] * s };
	}

	static double[] cross(double[] a, double[] b)
	{
		return new double[] { a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0] };
	}

	static double[] norm(double[] a)
	{
		return scale(a, 1 / Math.sqrt(a[0] * a[0] + a[1] * a[1] + a[2] * a[2]));
	}

	/** Byte writer, little- or big-endian. */
	static class Out
	{
		ByteArrayOutputStream mBytes = new ByteArrayOutputStream();
		boolean mLittle;

		Out(boolean little)
		{
			mLittle = little;
		}

		Out b(int v)
		{
			mBytes.write(v);
			return this;
		}

		Out s(int v)
		{
			return mLittle ? b(v).b(v >> 8) : b(v >> 8).b(v);
		}

		Out i(int v)
		{
			return mLittle ? s(v).s(v >> 16) : s(v >> 16).s(v);
		}

		Out f(double v)
		{
			return i(Float.floatToIntBits((float) v));
		}

		byte[] bytes()
		{
			return mBytes.toByteArray();
		}
	}

	static void write(int rid, byte[] data) throws IOException
	{
		FileOutputStream out = new FileOutputStream(new File(sDir, Integer.toString(rid)));
		out.write(data);
		out.close();
	}

	static void writeMesh(int rid, Mesh m) throws IOException
	{
		write(rid, m.meshFile(false, false));
	}

	/** A mesh of boxes, each given as x0, y0, z0, x1, y1, z1. */
	static Mesh boxes(double... c)
	{
		Mesh m = new Mesh();
		for (int i = 0; i < c.length; i += 6)
			m.box(c[i], c[i + 1], c[i + 2], c[i + 3], c[i + 4], c[i + 5]);
		return m;
	}

	/** Placeholder meshes of the sizes their objects are scaled for (all level units). */
	static void objectMeshes() throws IOException
	{
		// the ball is drawn at 0.4 x, so radius 2 gives the 0.8 world units of the physics ball
		Mesh ball = new Mesh();
		int rings = 6, segs = 8;
		for (int r = 0; r <= rings; r++)
			for (int s = 0; s <= segs; s++)
				ball.vert(sphere(2, r, s, rings, segs));
		for (int r = 0; r < rings; r++)
			for (int s = 0; s < segs; s++)
			{
				int v00 = r * (segs + 1) + s, v10 = v00 + segs + 1;
				// the quads touching a pole keep only their non-degenerate triangle
				if (r < rings - 1)
					ball.tri(v00, v10 + 1, v10);
				if (r > 0)
					ball.tri(v00, v00 + 1, v10 + 1);
			}
		writeMesh(ResourceIDs.RID_MESH_BALL180, ball);
		// render-only plane, drawn 2 world units below the track
		Mesh ground = new Mesh();
		ground.face(new double[] { -5000, 0, -5000 }, new double[] { 0, 0, 10000 }, new double[] { 10000, 0, 0 });
		writeMesh(ResourceIDs.RID_MESH_GROUND_PLANE, ground);
		Mesh sign = boxes(-2, 0, -2, 2, 30, 2, -12, 30, -1, 12, 44, 1);
		for (int rid = ResourceIDs.RID_MESH_TRACK_SIGN_1; rid <= ResourceIDs.RID_MESH_TRACK_SIGN_7; rid++)
			writeMesh(rid, sign);
		// unit box, scaled to 10 * width x 8 x 4 by ObjectBorder
		writeMesh(ResourceIDs.RID_MESH_BORDER_PIECE, boxes(-0.5, 0, -0.5, 0.5, 1, 0.5));
		// gate: two posts 80 apart; the door (40 high) is lifted by up to 40
		Mesh posts = boxes(-3, 0, -46, 3, 48, -40, -3, 0, 40, 3, 48, 46);
		Mesh gate = boxes(-3, 0, -46, 3, 48, -40, -3, 0, 40, 3, 48, 46, -3, 48, -46, 3, 54, 46);
		writeMesh(ResourceIDs.RID_MESH_GATE, gate);
		writeMesh(ResourceIDs.RID_MESH_GATE_DOOR, boxes(-1.5, 0, -40, 1.5, 40, 40));
		writeMesh(ResourceIDs.RID_MESH_GATE_COLLISION_MESH, posts);
		// knight beside the lane, its arms (raised by up to 15) reach 50 across it
		writeMesh(ResourceIDs.RID_MESH_KNIGHT_BODY, boxes(-6, 0, -6, 6, 60, 6));
		writeMesh(ResourceIDs.RID_MESH_KNIGHT_HANDS, boxes(-2, 30, -50, 2, 36, 0));
		writeMesh(ResourceIDs.RID_MESH_KNIGHT_COLLISION_MESH, boxes(-6, 0, -6, 6, 60, 6));
		// skull with a jaw that opens by 20
		writeMesh(ResourceIDs.RID_MESH_SKULL, boxes(-25, 20, -30, 25, 60, 30));
		writeMesh(ResourceIDs.RID_MESH_SKULL_JAW, boxes(-25, 12, -30, 25, 20, 30));
		writeMesh(ResourceIDs.RID_MESH_SKULL_COLLISION_MESH, boxes(-25, 0, -30, 25, 60, -24, -25, 0, 24, 25, 60, 30));
		// laser gate: two posts 50 apart with a beam between them when on
		Mesh laserPosts = boxes(-3, 0, -31, 3, 20, -25, -3, 0, 25, 3, 20, 31);
		writeMesh(ResourceIDs.RID_MESH_LASER_GATE_ON, boxes(-3, 0, -31, 3, 20, -25, -3, 0, 25, 3, 20, 31, -0.5, 4, -25, 0.5, 5, 25));
		writeMesh(ResourceIDs.RID_MESH_LASER_GATE_OFF, laserPosts);
		writeMesh(ResourceIDs.RID_MESH_LASER_COLLISION, laserPosts);
		writeMesh(ResourceIDs.RID_MESH_MAGNET, boxes(-6, 0, -8, 6, 12, 8));
		writeMesh(ResourceIDs.RID_MESH_FAN, boxes(-6, 0, -6, 6, 6, 6));
		// rotor blades in the y-z plane, spun about x
		writeMesh(ResourceIDs.RID_MESH_FAN_ROTOR, boxes(-1, -10, -1.5, 1, 10, 1.5, -1, -1.5, -10, 1, 1.5, 10));
		writeMesh(ResourceIDs.RID_MESH_FIRETRAP_ON, boxes(-25, 0, -25, 25, 2, 25, -10, 2, -10, 10, 12, 10));
		writeMesh(ResourceIDs.RID_MESH_FIRETRAP_OFF, boxes(-25, 0, -25, 25, 2, 25));
		writeMesh(ResourceIDs.RID_MESH_PICKUP_CHECKPOINT, boxes(-4, -4, -4, 4, 4, 4));
		// flag pole standing on the hole: white pole 40 high, red flag
		Mesh flag = new Mesh();
		flag.mColor = 0xFFFFFFFF;
		flag.box(-0.5, 0, -0.5, 0.5, 40, 0.5);
		flag.mColor = 0xFFE02020;
		flag.box(0.5, 31, -0.3, 14, 40, 0.3);
		write(ResourceIDs.RID_MESH_FLAG_POLE, flag.meshFile(true, false));
	}

	static double[] sphere(double radius, int ring, int seg, int rings, int segs)
	{
		double t = Math.PI * ring / rings, p = 2 * Math.PI * seg / segs;
		return new double[] { radius * Math.sin(t) * Math.cos(p), radius * Math.cos(t), radius * Math.sin(t) * Math.sin(p) };
	}

	// ---------------------------------------------------------------- characters

	/** Poses: swing (degrees, + pulls the club back), arm lift (degrees), body jump, body lean (degrees). */
	static final double[] REST = { 0, 0, 0, 0 }, BACK = { 35, 0, 0, 0 }, THROUGH = { -25, 0, 0, 0 },
			BREATHE = { 3, 0, 0.6, 0 }, SCRATCH = { 0, -140, 0, 0 }, SLUMP = { 0, -30, -1, 15 },
			CHEER = { 0, -150, 10, 0 };

	/** Clips in file order (CharacterMesh's clip indices): frame duration in ms, then the poses. */
	static final Object[][] MALE_CLIPS = {
		{ 500, REST },								// 0 stand
		{ 400, REST, BACK },						// 1 swing: pulled back at half time, hits at the wrap
		{ 300, REST, THROUGH },						// 2 swing recoil
		{ 500, REST },								// 3 stand
		{ 800, REST, BREATHE },						// 4 idle
		{ 500, REST, SCRATCH, SCRATCH },			// 5 scratch hair
		{ 500, REST },								// 6 stand
		{ 500, REST },								// 7 swing to idle
		{ 500, REST },								// 8 stand
		{ 500, REST, SLUMP },						// 9 lose, holds its last pose
		{ 500, REST },								// 10 stand
		{ 300, REST, CHEER, REST, CHEER, REST },	// 11 win
	};
	static final Object[][] FEMALE_CLIPS = {
		{ 500, REST },								// 0 stand
		{ 400, REST, BACK },						// 1 swing
		{ 300, REST, THROUGH },						// 2 swing recoil
		{ 800, REST, BREATHE },						// 3 idle
		{ 500, REST, SLUMP },						// 4 lose
		{ 300, REST, CHEER, REST, CHEER, REST },	// 5 win
	};

	static void characters() throws IOException
	{
		character(ResourceIDs.RID_MESH_CHARACTER_01, ResourceIDs.RID_MESH_CHARACTER_BONES_01, false, MALE_CLIPS);
		character(ResourceIDs.RID_MESH_CHARACTER_02, ResourceIDs.RID_MESH_CHARACTER_BONES_02, true, FEMALE_CLIPS);
	}

	/**
	 * A box golfer about 65 high with two bones: 0 the body, 1 the arms and putter. Built with x the
	 * aim direction and the ball at z = 50; the origin is at the ball centre height, so the feet are
	 * at y = -4. Bind poses are the identity, so a frame matrix moves the rest vertices directly.
	 */
	static void character(int meshRid, int bonesRid, boolean female, Object[][] clips) throws IOException
	{
		Mesh m = new Mesh();
		double[] shoulder = { 0, female ? 42 : 45, 3 }, hands = { 0, 22, 16 }, club = { -6, 0, 48 };
		if (female)
		{
			m.box(-7, -4, -5, 7, 20, 5);
			m.box(-5, 20, -3.5, 5, 44, 3.5);
			m.box(-4, 46, -4, 4, 56, 4);
			m.box(-4.5, 48, -5.5, 4.5, 57, -3);
		}
		else
		{
			m.box(-5, -4, -3, -1, 24, 3);
			m.box(1, -4, -3, 5, 24, 3);
			m.box(-6, 24, -4, 6, 48, 4);
			m.box(-4, 50, -4, 4, 60, 4);
		}
		m.mBone = 1;
		m.beam(shoulder, hands, 4, 4);
		m.beam(hands, club, 1.5, 1.5);
		m.box(-9, -3, 44, -5, 1, 54);

		Out o = new Out(true);
		int n = m.mVerts.size();
		o.i(n).i(3 * m.mFaces.size()).i(2);
		for (double[] v : m.mVerts)
			o.f(v[0]).f(-v[2]).f(v[1]);
		for (int i = 0; i < n; i++)
			o.f(0.5).f(0.5);
		for (int[] f : m.mFaces)
			o.i(f[0]).i(f[1]).i(f[2]);
		for (double[] v : m.mVerts)
			o.i((int) v[4]);
		for (int i = 0; i < n; i++)
			o.i(-1);
		for (int i = 0; i < n; i++)
			o.f(1);
		for (int b = 0; b < 2; b++)
			matrix(o, rot(new double[] { 1, 0, 0 }, 0, new double[3]));
		write(meshRid, o.bytes());

		int frames = 0;
		for (Object[] clip : clips)
			frames += clip.length - 1;
		o = new Out(true);
		o.i(2).i(frames);
		for (Object[] clip : clips)
			for (int f = 1; f < clip.length; f++)
				o.i((Integer) clip[0]);
		o.i(clips.length);
		for (Object[] clip : clips)
			o.i(clip.length - 1);
		double[] x = { 1, 0, 0 }, swingAxis = file(norm(cross(x, sub(club, shoulder)))), pivot = file(shoulder);
		for (Object[] clip : clips)
			for (int f = 1; f < clip.length; f++)
			{
				double[] pose = (double[]) clip[f];
				double[] body = mul(translate(0, 0, pose[2]), rot(x, pose[3], new double[] { 0, 0, -4 }));
				matrix(o, body);
				matrix(o, mul(body, mul(rot(swingAxis, pose[0], pivot), rot(x, pose[1], pivot))));
			}
		write(bonesRid, o.bytes());
	}

	/** Level coordinates (y up) to file coordinates (z up). */
	static double[] file(double[] p)
	{
		return new double[] { p[0], -p[2], p[1] };
	}

	static void matrix(Out o, double[] m)
	{
		for (double v : m)
			o.f(v);
	}

	/** Column-major rotation by deg degrees about the unit axis k through the point c. */
	static double[] rot(double[] k, double deg, double[] c)
	{
		double a = Math.toRadians(deg), cs = Math.cos(a), sn = Math.sin(a), t = 1 - cs;
		double[] m = new double[16];
		for (int col = 0; col < 3; col++)
			for (int row = 0; row < 3; row++)
				m[col * 4 + row] = t * k[row] * k[col] + (row == col ? cs : 0);
		m[1] += sn * k[2];
		m[4] -= sn * k[2];
		m[8] += sn * k[1];
		m[2] -= sn * k[1];
		m[6] += sn * k[0];
		m[9] -= sn * k[0];
		for (int row = 0; row < 3; row++)
			m[12 + row] = c[row] - (m[row] * c[0] + m[4 + row] * c[1] + m[8 + row] * c[2]);
		m[15] = 1;
		return m;
	}

	static double[] translate(double x, double y, double z)
	{
		double[] m = rot(new double[] { 1, 0, 0 }, 0, new double[3]);
		m[12] = x;
		m[13] = y;
		m[14] = z;
		return m;
	}

	static double[] mul(double[] a, double[] b)
	{
		double[] m = new double[16];
		for (int col = 0; col < 4; col++)
			for (int row = 0; row < 4; row++)
				for (int k = 0; k < 4; k++)
					m[col * 4 + row] += a[k * 4 + row] * b[col * 4 + k];
		return m;
	}

	// ---------------------------------------------------------------- courses

	/** Layout cell: 20 level units (4 world units), also the width of the square cup. */
	static final int CELL = 20;
	/** Wall height and thickness, cup depth, and how far the walls reach down (to the ground plane). */
	static final int WALL_H = 10, WALL_T = 4, CUP_DEPTH = 8, BASE = -10;

	/**
	 * Course layouts, far end on top, one character per cell: # green, S ball start, H the hole (the
	 * last waypoint), 1 and 2 the waypoints before it in order; anything else is empty. Walls close
	 * every edge between a cell and an empty one.
	 */
	static final String[] SHORT = {
		"#######",
		"###H###",
		"#######",
		"#######",
		"#######",
		"###1###",
		"#######",
		"###S###",
		"#######",
	};
	static final String[] STRAIGHT = {
		"#######",
		"###H###",
		"#######",
		"#######",
		"#######",
		"#######",
		"#######",
		"#######",
		"###1###",
		"#######",
		"###S###",
		"#######",
	};
	static final String[] LONG = {
		"#######",
		"###H###",
		"#######",
		"#######",
		"#######",
		"#######",
		"#######",
		"#######",
		"#######",
		"#######",
		"###1###",
		"#######",
		"###S###",
		"#######",
	};
	static final String[] L_RIGHT = {
		"#############",
		"#############",
		"#############",
		"###2#######H#",
		"#############",
		"#############",
		"#############",
		"#######",
		"#######",
		"###1###",
		"#######",
		"###S###",
		"#######",
	};
	static final String[][] LAYOUTS = { SHORT, STRAIGHT, LONG, L_RIGHT, mirror(L_RIGHT) };

	/** Each level's mode, in LEVEL_*_RIDS order: P par, V versus, O hole in one, T time attack, K skill. */
	static final String MODES = "PPPVVVVOOOOOVVVVVVPPPPPPP" + "TTTTTPPPPKKKKKVVVVVVTTTTT"
			+ "OOOOOPPPKKKKKPPPPPPPTTTTT" + "KKKKKPPPPOOOOOVVVVVVTTTTT";
	/** Per mode ("PVOTK" order), the LAYOUTS indices that the levels of a run of that mode take in turn. */
	static final int[][] CYCLES = { { 1, 3, 4, 2 }, { 1, 2, 3, 4 }, { 0 }, { 1, 0, 2, 3, 4 }, { 3, 4, 2, 3, 1 } };
	/**
	 * The one hazard: level 18 (the first track of a par challenge) has an always-on fire trap
	 * (type 11: x, y, z, rotation, seconds on, seconds off) beside the straight line to the hole.
	 */
	static final int FIRE_TRAP_LEVEL = 18;
	static final int[] FIRE_TRAP = { 11, -40, 0, -100, 0, 1, 0 };

	/** Per theme: the two green shades, then the wall and cup colours (0xAARRGGBB). */
	static final int[][] THEME_COLORS = {
		{ 0xFF2F8A2F, 0xFF379937, 0xFF9A9384, 0xFF202020 },	// Camelot
		{ 0xFF35624A, 0xFF3D6D53, 0xFF5A4868, 0xFF181818 },	// Transylvania
		{ 0xFF2E7A3A, 0xFF358842, 0xFF8B5A2B, 0xFF202020 },	// Pirates
		{ 0xFF3A6E96, 0xFF4279A3, 0xFFB4BCC6, 0xFF101010 },	// Space
	};

	static String[] mirror(String[] rows)
	{
		int w = 0;
		for (String r : rows)
			w = Math.max(w, r.length());
		String[] out = new String[rows.length];
		for (int i = 0; i < rows.length; i++)
			out[i] = new StringBuilder(String.format("%-" + w + "s", rows[i])).reverse().toString();
		return out;
	}

	static void courses() throws IOException
	{
		int run = 0;
		for (int level = 0; level < 100; level++)
		{
			char mode = MODES.charAt(level);
			run = level > 0 && MODES.charAt(level - 1) == mode ? run + 1 : 0;
			int[] cycle = CYCLES["PVOTK".indexOf(mode)];
			String[] layout = LAYOUTS[cycle[run % cycle.length]];
			write(ResourceIDs.RID_LEVEL_DATA_CAMELOT_PAR_3_01 + level, levelData(layout, level == FIRE_TRAP_LEVEL ? FIRE_TRAP : new int[0]));
			write(ResourceIDs.RID_LEVEL_CAMELOT_PAR_3_01 + level, track(layout, THEME_COLORS[level / 25]).meshFile(true, true));
			write(ResourceIDs.RID_ENVIRONMENT_CAMELOT_PAR_3_01 + level, new byte[0]);
		}
	}

	static char cell(String[] rows, int r, int c)
	{
		return r >= 0 && r < rows.length && c >= 0 && c < rows[r].length() ? rows[r].charAt(c) : ' ';
	}

	static boolean filled(String[] rows, int r, int c)
	{
		char ch = cell(rows, r, c);
		return ch == '#' || ch == 'S' || ch == 'H' || (ch >= '1' && ch <= '9');
	}

	/** Cell {column, row} of a layout character, or null. */
	static int[] locate(String[] rows, char ch)
	{
		for (int r = 0; r < rows.length; r++)
			if (rows[r].indexOf(ch) >= 0)
				return new int[] { rows[r].indexOf(ch), r };
		return null;
	}

	/** Position {x, z} of a layout character's cell centre relative to the ball start, or null. */
	static int[] find(String[] rows, char ch)
	{
		int[] at = locate(rows, ch), start = locate(rows, 'S');
		return at == null ? null : new int[] { (at[0] - start[0]) * CELL, (at[1] - start[1]) * CELL };
	}

	/**
	 * Level data (big-endian): ball start, waypoints with angle -1 (automatic camera), the given
	 * static object record if any, no moving objects.
	 */
	static byte[] levelData(String[] rows, int[] object)
	{
		ArrayList<int[]> waypoints = new ArrayList<int[]>();
		for (char ch : "123456789H".toCharArray())
			if (find(rows, ch) != null)
				waypoints.add(find(rows, ch));
		Out o = new Out(false);
		o.i(1 + waypoints.size() + (object.length > 0 ? 1 : 0));
		o.i(0).i(0).i(0).i(0).i(0);
		for (int[] w : waypoints)
			o.i(1).i(w[0]).i(0).i(w[1]).i(0).f(-1);
		for (int v : object)
			o.i(v);
		o.i(0);
		return o.bytes();
	}

	/**
	 * Track mesh: upward green at y = 0 (material 0), one strip per row run in alternating shades;
	 * the hole cell a cup whose floor (material 1) is CUP_DEPTH down with inward walls (material 0);
	 * wall blocks (material 2) along every outer edge, one per straight run, and posts on the outer
	 * corners.
	 */
	static Mesh track(String[] rows, int[] colors)
	{
		Mesh m = new Mesh();
		int[] s = locate(rows, 'S'), hole = locate(rows, 'H');
		int width = 0;
		for (String r : rows)
			width = Math.max(width, r.length());
		for (int r = 0; r < rows.length; r++)
			for (int c = 0, c0 = 0; c <= width; c++)
				if (!filled(rows, r, c) || cell(rows, r, c) == 'H')
				{
					m.mColor = colors[r & 1];
					if (c > c0)
						m.face(at(s, c0 - 0.5, 0, r - 0.5), new double[] { 0, 0, CELL }, new double[] { (c - c0) * CELL, 0, 0 });
					c0 = c + 1;
				}
		m.mColor = colors[3];
		m.mMaterial = 1;
		double[] cup = at(s, hole[0], -CUP_DEPTH, hole[1]);
		m.face(add(cup, new double[] { -CELL / 2, 0, -CELL / 2 }), new double[] { 0, 0, CELL }, new double[] { CELL, 0, 0 });
		m.mMaterial = 0;
		for (int i = 0; i < 4; i++)
		{
			// inward wall along the edge from corner a, edge vector t
			double dx = i == 0 ? 1 : i == 1 ? -1 : 0, dz = i == 2 ? 1 : i == 3 ? -1 : 0;
			double[] t = { -dz * CELL, 0, dx * CELL };
			double[] a = add(cup, new double[] { (dx + dz) * CELL / 2, 0, (dz - dx) * CELL / 2 });
			m.face(a, t, new double[] { 0, CUP_DEPTH, 0 });
		}
		m.mColor = colors[2];
		m.mMaterial = 2;
		double t = (double) WALL_T / CELL;
		for (int d = -1; d <= 1; d += 2)
		{
			for (int r = 0; r < rows.length; r++)
				for (int c = 0, c0 = 0; c <= width; c++)
					if (!filled(rows, r, c) || filled(rows, r + d, c))
					{
						if (c > c0)
							wall(m, at(s, c0 - 0.5, BASE, r + d * 0.5), at(s, c - 0.5, WALL_H, r + d * (0.5 + t)));
						c0 = c + 1;
					}
			for (int c = 0; c < width; c++)
				for (int r = 0, r0 = 0; r <= rows.length; r++)
					if (!filled(rows, r, c) || filled(rows, r, c + d))
					{
						if (r > r0)
							wall(m, at(s, c + d * 0.5, BASE, r0 - 0.5), at(s, c + d * (0.5 + t), WALL_H, r - 0.5));
						r0 = r + 1;
					}
			for (int r = 0; r < rows.length; r++)
				for (int c = 0; c < width; c++)
					for (int dz = -1; dz <= 1; dz += 2)
						if (filled(rows, r, c) && !filled(rows, r, c + d) && !filled(rows, r + dz, c))
							wall(m, at(s, c + d * 0.5, BASE, r + dz * 0.5), at(s, c + d * (0.5 + t), WALL_H, r + dz * (0.5 + t)));
		}
		return m;
	}

	/** Level position of a point given in cells relative to the start cell s, y in level units. */
	static double[] at(int[] s, double c, double y, double r)
	{
		return new double[] { (c - s[0]) * CELL, y, (r - s[1]) * CELL };
	}

	/** Wall block between two opposite corners. */
	static void wall(Mesh m, double[] p, double[] q)
	{
		m.box(Math.min(p[0], q[0]), p[1], Math.min(p[2], q[2]), Math.max(p[0], q[0]), q[1], Math.max(p[2], q[2]));
	}

	// ---------------------------------------------------------------- main menu

	/** Empty prop lists for the menu environments; a camera circling the origin (radius 300, height 150). */
	static void menu() throws IOException
	{
		for (int rid = ResourceIDs.RID_ENVIRONMENT_MENU_CAMELOT; rid <= ResourceIDs.RID_ENVIRONMENT_MENU_SPACE; rid++)
			write(rid, new byte[0]);
		// one point per frame at 30 per second; the ends repeat three points so the loop is smooth
		int n = 183;
		Out o = new Out(true);
		o.s(n);
		for (int i = 0; i < n; i++)
		{
			double a = 2 * Math.PI * (i - 1) / (n - 3);
			o.f(300 * Math.cos(a)).f(300 * Math.sin(a)).f(150);
		}
		write(ResourceIDs.RID_MENU_CAMERA, o.bytes());
		write(ResourceIDs.RID_MENU_CAMERA_TARGET, new Out(true).s(1).f(0).f(0).f(0).bytes());
	}
}
