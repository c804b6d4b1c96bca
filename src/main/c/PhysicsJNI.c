/*
 * PhysicsJNI: the game's native ball physics behind game.PhysicsAPI (JNI, C, libm only).
 *
 * Contract (world units, Y up, seconds of simulated time; all state is global):
 *
 * initPhysics(gravityY, ballDiameter, ballMass, linearDamping, angularDamping)
 *     The Java parameter names (fixedTimeStep, gravityX, ...) are not what GameEngine passes;
 *     this takes the caller's order: (-34, 1.6, 0.4, 0.0002, 0.009). Gravity is (0, gravityY, 0).
 *     Rigid body 0, the ball, is a sphere of radius ballDiameter/2 and mass ballMass at the origin,
 *     at rest, identity rotation, force 0, active. Animated bodies 0..31 lose their shapes and
 *     become inactive at the origin, the terrain is emptied, every material becomes friction 0.7,
 *     restitution 0, and the parameter stack is 17 zero bytes.
 * setMaterialProperties(id, friction, restitution)   id 0..255. The ball is material 5.
 *     A contact uses the products ball x surface (as Bullet does): grass 0.49 / 0.00006,
 *     border 0.07 / 0.75, sand 1.4 / 0.011 with the game's values.
 * setTerrainMesh(vertexCount, xyz[3*vertexCount], indexCount, idx[indexCount], mat[indexCount/3])
 *     Replaces the terrain. Triangle t is idx[3t..3t+2] (read unsigned) with material mat[t].
 *     Triangles collide on both sides; degenerate ones and ones with an index >= vertexCount are
 *     skipped. Materials: 1 hole, 2 border, 3 sand, 4 escalator, others plain.
 * addBox/Sphere/CapsuleGeometryToAnimatedBody(id, ..., materialId)   id 0..31, replaces the
 *     body's earlier shape. Box: full edge lengths (x, y, z), axis-aligned, centred on the body
 *     position. Sphere: radius. Capsule: radius, then the distance between the two cap centres,
 *     along Y. Bodies never move on their own and have infinite mass.
 * setAnimatedBodyActive(id, on)   only active bodies with a shape collide.
 * setAnimatedBodyPosition(id, x, y, z), setAnimatedBodyTransform(id, m16)   the centre (m[12..14];
 *     rotation ignored). getAnimatedBodyTransform writes identity rotation + the centre.
 * Rigid body calls act on body 0 only (other ids are ignored):
 *     setRigidBodyPosition   centre, velocity kept.  setRigidBodyVelocity   v.
 *     setRigidBodyAngularMomentum   L (spin w = L / I, I = 0.4 m r^2).
 *     setRigidBodyForce   F, applied as F/m in every updateStep until replaced.
 *     giveRigidBodyImpulse   v += J/m, once.   setRigidBodyActive   off freezes the ball.
 *     getRigidBodyTransform   16 floats column-major: rotation columns 0..2, 4..6, 8..10,
 *     3/7/11 = 0, centre 12..14, 15 = 1. getRigidBodyVelocity / AngularMomentum   [0..2].
 * updateStep(dt)   dt = 0.009 in the game. Split into n substeps so the ball moves at most 0.2
 *     (a quarter radius) per substep. Per substep: v += (g + F/m)h, v *= 1 - linearDamping h,
 *     p += v h; then the deepest overlap with a triangle or body is pushed out along the contact
 *     normal (closest point -> centre), up to 8 times. For each pushed contact with v.n < 0 the
 *     normal speed becomes -e v.n (e = 0 below 1 unit/s, so resting contact does not jitter); an
 *     impact (>= 1 unit/s) also takes min(mu (1+e)|v.n|, 2/7 |vt|) off the tangential speed.
 *     While touching a surface whose normal has y > 0.1 (the one with the largest y), the ball
 *     rolls: its tangential speed s becomes max(0, s / (1 + 3.2 mu h) - 1.0 mu h), and its spin
 *     becomes n x v / r. In the air the spin decays by 1 - angularDamping h. On flat grass an
 *     impulse J (v = J/m) rolls the ball about J / 0.66 units (0.66 is the computer's aim; with
 *     BallObject's own x0.96 below speed 6.3: 19.0 for J = 0.66*20, 50.5 for J = 0.66*50) and
 *     it comes to a full stop (v = 0, L = 0) in about 5 s of simulated time (150 ticks).
 *     "Touching" means the centre is within r + 0.02 of the surface. Every touch is recorded for
 *     the flags.
 * preUpdate()   clears the flags and normals.
 * postUpdate()   writes the 17-byte parameter stack from every touch since preUpdate:
 *     [0] in hole (touched material 1)   [1] on sand (3)   [2] on escalator (4)
 *     [3] on border (2: terrain or body)   [4] colliding (any touch)   each 1 or 0, then
 *     [5..8] nx, [9..12] ny, [13..16] nz, little-endian float32: the unit normal surface -> ball
 *     of the latest escalator touch, else of the latest border touch, else of the latest touch,
 *     else (0, 0, 0); "latest" is the deepest touch of its kind in the last contact search.
 * getParameterStackSize()   17.  getParameterStack(buf)   copies min(17, buf.length) bytes.
 * setParameterStack(buf, size, offset)   copies min(size, 17) bytes from buf[offset] into it.
 * destroyPhysics()   frees the terrain and clears the bodies.
 * The same calls in the same order give the same results (plain double arithmetic, no FMA
 * contraction; from libm only sqrt, fmin and fmax, which are exact).
 */
#pragma GCC optimize ("fp-contract=off")

#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#define JNI_NAME(name) Java_com_talriro_minigolfcommon_game_PhysicsAPI_##name

#define MAX_BODIES 32
#define MAX_MATERIALS 256
#define MAX_CONTACTS 64
#define MAX_ITERATIONS 8
#define MAX_SUBSTEPS 64
#define STACK_SIZE 17

#define HOLE_MATERIAL 1
#define BORDER_MATERIAL 2
#define SAND_MATERIAL 3
#define ESCALATOR_MATERIAL 4
#define BALL_MATERIAL 5

#define SHAPE_NONE 0
#define SHAPE_BOX 1
#define SHAPE_SPHERE 2
#define SHAPE_CAPSULE 3

/* largest move per substep, as a part of the radius */
#define MAX_MOVE 0.25
/* a surface this close to the ball counts as touched */
#define CONTACT_MARGIN 0.02
/* slower normal impacts do not bounce */
#define BOUNCE_MIN 1.0
/* rolling: speed-proportional drag (1/s) and constant slowing (units/s^2) per unit of friction */
#define ROLL_DRAG 3.2
#define ROLL_STOP 1.0

typedef struct
{
	double friction;
	double restitution;
} Material;

typedef struct
{
	int shape;
	int active;
	int material;
	double pos[3];
	double size[3]; /* box: half extents; sphere: radius; capsule: radius, half distance */
} Body;

typedef struct
{
	double n[3];
	double depth;
	int material;
} Contact;

static double sGravityY;
static double sRadius = 0.5, sMass = 1, sLinearDamping, sAngularDamping;
static double sPos[3], sVel[3], sSpin[3], sForce[3], sRot[3][3] = { { 1, 0, 0 }, { 0, 1, 0 }, { 0, 0, 1 } };
static int sBallActive = 1;

static Material sMaterials[MAX_MATERIALS];
static Body sBodies[MAX_BODIES];

/* per triangle: a, b, c, unit normal (12 doubles), bounds (6 doubles), material */
static int sTriCount;
static double *sTris;
static double *sTriBounds;
static unsigned char *sTriMaterials;
static int *sCandidates;
static int sCandidateCount;

static int sInHole, sOnSand, sOnEscalator, sOnBorder, sColliding;
static int sHasEscalatorNormal, sHasBorderNormal, sHasLastNormal;
static double sEscalatorNormal[3], sBorderNormal[3], sLastNormal[3];
static unsigned char sStack[STACK_SIZE];

static double dot(const double *a, const double *b)
{
	return a[0]*b[0] + a[1]*b[1] + a[2]*b[2];
}

static void sub(double *r, const double *a, const double *b)
{
	r[0] = a[0] - b[0];
	r[1] = a[1] - b[1];
	r[2] = a[2] - b[2];
}

static void cross(double *r, const double *a, const double *b)
{
	r[0] = a[1]*b[2] - a[2]*b[1];
	r[1] = a[2]*b[0] - a[0]*b[2];
	r[2] = a[0]*b[1] - a[1]*b[0];
}

static void scale(double *r, const double *a, double s)
{
	r[0] = a[0]*s;
	r[1] = a[1]*s;
	r[2] = a[2]*s;
}

/* r = a + s*d */
static void addScaled(double *r, const double *a, double s, const double *d)
{
	r[0] = a[0] + s*d[0];
	r[1] = a[1] + s*d[1];
	r[2] = a[2] + s*d[2];
}

static double inertia(void)
{
	return 0.4*sMass*sRadius*sRadius;
}

static void freeTerrain(void)
{
	free(sTris);
	free(sTriBounds);
	free(sTriMaterials);
	free(sCandidates);
	sTris = sTriBounds = NULL;
	sTriMaterials = NULL;
	sCandidates = NULL;
	sTriCount = sCandidateCount = 0;
}

/* closest point q on triangle abc to p (Ericson, Real-Time Collision Detection 5.1.5) */
static void closestOnTriangle(double *q, const double *p, const double *a, const double *b, const double *c)
{
	double ab[3], ac[3], ap[3], bp[3], cp[3], bc[3];
	sub(ab, b, a);
	sub(ac, c, a);
	sub(ap, p, a);
	double d1 = dot(ab, ap), d2 = dot(ac, ap);
	if (d1 <= 0 && d2 <= 0)
	{
		memcpy(q, a, sizeof(double)*3);
		return;
	}
	sub(bp, p, b);
	double d3 = dot(ab, bp), d4 = dot(ac, bp);
	if (d3 >= 0 && d4 <= d3)
	{
		memcpy(q, b, sizeof(double)*3);
		return;
	}
	double vc = d1*d4 - d3*d2;
	if (vc <= 0 && d1 >= 0 && d3 <= 0)
	{
		addScaled(q, a, d1/(d1 - d3), ab);
		return;
	}
	sub(cp, p, c);
	double d5 = dot(ab, cp), d6 = dot(ac, cp);
	if (d6 >= 0 && d5 <= d6)
	{
		memcpy(q, c, sizeof(double)*3);
		return;
	}
	double vb = d5*d2 - d1*d6;
	if (vb <= 0 && d2 >= 0 && d6 <= 0)
	{
		addScaled(q, a, d2/(d2 - d6), ac);
		return;
	}
	double va = d3*d6 - d5*d4;
	if (va <= 0 && d4 - d3 >= 0 && d5 - d6 >= 0)
	{
		sub(bc, c, b);
		addScaled(q, b, (d4 - d3)/((d4 - d3) + (d5 - d6)), bc);
		return;
	}
	double denom = 1/(va + vb + vc);
	addScaled(q, a, vb*denom, ab);
	addScaled(q, q, vc*denom, ac);
}

/* adds a contact for closest surface point q (fallback normal fn, flipped toward prev) */
static int addContact(Contact *out, int count, const double *p, const double *prev, const double *q,
		const double *fn, int material)
{
	double d[3];
	sub(d, p, q);
	double dist = sqrt(dot(d, d));
	if (count >= MAX_CONTACTS || dist >= sRadius + CONTACT_MARGIN)
		return count;
	Contact *c = &out[count];
	if (dist > 1e-9)
	{
		scale(c->n, d, 1/dist);
	}
	else
	{
		double s = 1;
		sub(d, prev, q);
		if (dot(d, fn) < 0)
			s = -1;
		c->n[0] = s*fn[0];
		c->n[1] = s*fn[1];
		c->n[2] = s*fn[2];
	}
	c->depth = sRadius - dist;
	c->material = material;
	return count + 1;
}

/* every surface within reach of a ball centred at p; prev orients normals when p lies on one */
static int findContacts(Contact *out, const double *p, const double *prev)
{
	static const double up[3] = { 0, 1, 0 };
	double q[3];
	int count = 0;
	for (int i = 0; i < sCandidateCount; i++)
	{
		int t = sCandidates[i];
		const double *v = &sTris[t*12];
		closestOnTriangle(q, p, v, v + 3, v + 6);
		count = addContact(out, count, p, prev, q, v + 9, sTriMaterials[t]);
	}
	for (int i = 0; i < MAX_BODIES; i++)
	{
		Body *b = &sBodies[i];
		if (!b->active || b->shape == SHAPE_NONE)
			continue;
		if (b->shape == SHAPE_BOX)
		{
			int inside = 1;
			for (int k = 0; k < 3; k++)
			{
				double lo = b->pos[k] - b->size[k], hi = b->pos[k] + b->size[k];
				q[k] = p[k] < lo ? lo : (p[k] > hi ? hi : p[k]);
				if (q[k] != p[k])
					inside = 0;
			}
			if (inside && count < MAX_CONTACTS)
			{
				/* centre inside the box: leave through the nearest face */
				Contact *c = &out[count++];
				double best = -1;
				for (int k = 0; k < 3; k++)
				{
					double toHi = b->pos[k] + b->size[k] - p[k];
					double toLo = p[k] - (b->pos[k] - b->size[k]);
					double s = toHi <= toLo ? 1 : -1;
					double dist = toHi <= toLo ? toHi : toLo;
					if (best < 0 || dist < best)
					{
						best = dist;
						c->n[0] = c->n[1] = c->n[2] = 0;
						c->n[k] = s;
					}
				}
				c->depth = sRadius + best;
				c->material = b->material;
				continue;
			}
		}
		else
		{
			/* sphere, or capsule: nearest point of the Y segment, then a sphere around it */
			double h = b->shape == SHAPE_CAPSULE ? b->size[1] : 0;
			double c[3], d[3];
			memcpy(c, b->pos, sizeof(c));
			double dy = p[1] - c[1];
			c[1] += dy < -h ? -h : (dy > h ? h : dy);
			sub(d, p, c);
			double dist = sqrt(dot(d, d));
			if (dist > 1e-9)
				addScaled(q, c, b->size[0]/dist, d);
			else
				addScaled(q, c, b->size[0], up);
			if (dist < b->size[0])
			{
				/* centre inside the shape: a contact deeper than the radius */
				if (count < MAX_CONTACTS)
				{
					Contact *k = &out[count++];
					if (dist > 1e-9)
						scale(k->n, d, 1/dist);
					else
						memcpy(k->n, up, sizeof(up));
					k->depth = sRadius + b->size[0] - dist;
					k->material = b->material;
				}
				continue;
			}
		}
		count = addContact(out, count, p, prev, q, up, b->material);
	}
	return count;
}

/* raises the flags of every touch and keeps the normal of the deepest touch of each kind */
static void recordTouches(const Contact *c, int count)
{
	const Contact *escalator = NULL, *border = NULL, *deepest = NULL;
	for (int i = 0; i < count; i++)
	{
		sColliding = 1;
		if (c[i].material == HOLE_MATERIAL)
			sInHole = 1;
		else if (c[i].material == SAND_MATERIAL)
			sOnSand = 1;
		else if (c[i].material == BORDER_MATERIAL && (border == NULL || c[i].depth > border->depth))
			border = &c[i];
		else if (c[i].material == ESCALATOR_MATERIAL && (escalator == NULL || c[i].depth > escalator->depth))
			escalator = &c[i];
		if (deepest == NULL || c[i].depth > deepest->depth)
			deepest = &c[i];
	}
	if (border != NULL)
	{
		sOnBorder = sHasBorderNormal = 1;
		memcpy(sBorderNormal, border->n, sizeof(sBorderNormal));
	}
	if (escalator != NULL)
	{
		sOnEscalator = sHasEscalatorNormal = 1;
		memcpy(sEscalatorNormal, escalator->n, sizeof(sEscalatorNormal));
	}
	if (deepest != NULL)
	{
		sHasLastNormal = 1;
		memcpy(sLastNormal, deepest->n, sizeof(sLastNormal));
	}
}

/* pushes the ball out of one contact and answers it with restitution and impact friction */
static void resolve(const Contact *c)
{
	addScaled(sPos, sPos, c->depth, c->n);
	double vn = dot(sVel, c->n);
	if (vn >= 0)
		return;
	const Material *ball = &sMaterials[BALL_MATERIAL], *surface = &sMaterials[c->material];
	double mu = ball->friction*surface->friction;
	double e = -vn < BOUNCE_MIN ? 0 : ball->restitution*surface->restitution;
	double vt[3];
	addScaled(vt, sVel, -vn, c->n);
	double jn = -(1 + e)*vn;
	addScaled(sVel, sVel, jn, c->n);
	double s = sqrt(dot(vt, vt));
	if (-vn >= BOUNCE_MIN && s > 0)
	{
		double dv = mu*jn < s*2/7 ? mu*jn : s*2/7;
		addScaled(sVel, sVel, -dv/s, vt);
	}
}

/* turns the ball by spin*h (Cayley rotation) and keeps its axes orthonormal */
static void rotateBall(double h)
{
	double a[3] = { sSpin[0]*h/2, sSpin[1]*h/2, sSpin[2]*h/2 };
	double a2 = dot(a, a);
	if (a2 == 0)
		return;
	double k = 2/(1 + a2);
	double skew[3][3] = { { 0, -a[2], a[1] }, { a[2], 0, -a[0] }, { -a[1], a[0], 0 } };
	double q[3][3], r[3][3];
	for (int i = 0; i < 3; i++)
		for (int j = 0; j < 3; j++)
			q[i][j] = (i == j) + k*(skew[i][j] + a[i]*a[j] - (i == j)*a2);
	for (int i = 0; i < 3; i++)
		for (int j = 0; j < 3; j++)
			r[i][j] = q[i][0]*sRot[0][j] + q[i][1]*sRot[1][j] + q[i][2]*sRot[2][j];
	/* Gram-Schmidt on the columns */
	double x[3] = { r[0][0], r[1][0], r[2][0] }, y[3] = { r[0][1], r[1][1], r[2][1] }, z[3];
	double l = sqrt(dot(x, x));
	scale(x, x, 1/l);
	addScaled(y, y, -dot(x, y), x);
	l = sqrt(dot(y, y));
	scale(y, y, 1/l);
	cross(z, x, y);
	for (int i = 0; i < 3; i++)
	{
		sRot[i][0] = x[i];
		sRot[i][1] = y[i];
		sRot[i][2] = z[i];
	}
}

static void substep(double h, const double *accel)
{
	Contact contacts[MAX_CONTACTS], support;
	double prev[3];
	int hasSupport = 0;
	memcpy(prev, sPos, sizeof(prev));
	addScaled(sVel, sVel, h, accel);
	scale(sVel, sVel, 1 - sLinearDamping*h);
	addScaled(sPos, sPos, h, sVel);
	for (int iteration = 0; iteration < MAX_ITERATIONS; iteration++)
	{
		int count = findContacts(contacts, sPos, prev);
		int deepest = -1;
		recordTouches(contacts, count);
		for (int i = 0; i < count; i++)
		{
			if (contacts[i].n[1] > 0.1 && (!hasSupport || contacts[i].n[1] > support.n[1]))
			{
				support = contacts[i];
				hasSupport = 1;
			}
			if (contacts[i].depth > 0 && (deepest < 0 || contacts[i].depth > contacts[deepest].depth))
				deepest = i;
		}
		if (deepest < 0)
			break;
		resolve(&contacts[deepest]);
	}
	if (hasSupport)
	{
		/* rolling on the supporting surface */
		double mu = sMaterials[BALL_MATERIAL].friction*sMaterials[support.material].friction;
		double vn = dot(sVel, support.n), vt[3];
		addScaled(vt, sVel, -vn, support.n);
		double s = sqrt(dot(vt, vt));
		if (s > 0)
		{
			double s2 = s/(1 + ROLL_DRAG*mu*h) - ROLL_STOP*mu*h;
			if (s2 < 0)
				s2 = 0;
			addScaled(sVel, sVel, s2/s - 1, vt); /* v = vn n + vt s2/s */
		}
		cross(sSpin, support.n, sVel);
		scale(sSpin, sSpin, 1/sRadius);
	}
	else
	{
		scale(sSpin, sSpin, 1 - sAngularDamping*h);
	}
	rotateBall(h);
}

JNIEXPORT void JNICALL JNI_NAME(initPhysics)(JNIEnv *env, jclass cls, jfloat gravityY, jfloat ballDiameter,
		jfloat ballMass, jfloat linearDamping, jfloat angularDamping)
{
	sGravityY = gravityY;
	sRadius = ballDiameter/2.0;
	sMass = ballMass;
	sLinearDamping = linearDamping;
	sAngularDamping = angularDamping;
	memset(sPos, 0, sizeof(sPos));
	memset(sVel, 0, sizeof(sVel));
	memset(sSpin, 0, sizeof(sSpin));
	memset(sForce, 0, sizeof(sForce));
	memset(sRot, 0, sizeof(sRot));
	sRot[0][0] = sRot[1][1] = sRot[2][2] = 1;
	sBallActive = 1;
	memset(sBodies, 0, sizeof(sBodies));
	freeTerrain();
	for (int i = 0; i < MAX_MATERIALS; i++)
	{
		sMaterials[i].friction = 0.7;
		sMaterials[i].restitution = 0;
	}
	memset(sStack, 0, sizeof(sStack));
}

JNIEXPORT void JNICALL JNI_NAME(destroyPhysics)(JNIEnv *env, jclass cls)
{
	freeTerrain();
	memset(sBodies, 0, sizeof(sBodies));
}

JNIEXPORT void JNICALL JNI_NAME(setMaterialProperties)(JNIEnv *env, jclass cls, jint id, jfloat friction,
		jfloat restitution)
{
	if (id < 0 || id >= MAX_MATERIALS)
		return;
	sMaterials[id].friction = friction;
	sMaterials[id].restitution = restitution;
}

JNIEXPORT void JNICALL JNI_NAME(setTerrainMesh)(JNIEnv *env, jclass cls, jint vertexCount, jfloatArray vertices,
		jint indexCount, jshortArray indices, jbyteArray materials)
{
	freeTerrain();
	if (vertexCount > (*env)->GetArrayLength(env, vertices)/3)
		vertexCount = (*env)->GetArrayLength(env, vertices)/3;
	if (indexCount > (*env)->GetArrayLength(env, indices))
		indexCount = (*env)->GetArrayLength(env, indices);
	int triCount = indexCount/3;
	if (triCount > (*env)->GetArrayLength(env, materials))
		triCount = (*env)->GetArrayLength(env, materials);
	if (vertexCount <= 0 || triCount <= 0)
		return;
	jfloat *xyz = (*env)->GetFloatArrayElements(env, vertices, NULL);
	jshort *idx = (*env)->GetShortArrayElements(env, indices, NULL);
	jbyte *mat = (*env)->GetByteArrayElements(env, materials, NULL);
	sTris = malloc(sizeof(double)*12*triCount);
	sTriBounds = malloc(sizeof(double)*6*triCount);
	sTriMaterials = malloc(triCount);
	sCandidates = malloc(sizeof(int)*triCount);
	for (int t = 0; t < triCount; t++)
	{
		double *v = &sTris[sTriCount*12];
		double e1[3], e2[3];
		int skip = 0;
		for (int k = 0; k < 3; k++)
		{
			int i = (unsigned short)idx[t*3 + k];
			if (i >= vertexCount)
				skip = 1;
			else
				for (int j = 0; j < 3; j++)
					v[k*3 + j] = xyz[i*3 + j];
		}
		if (skip)
			continue;
		sub(e1, v + 3, v);
		sub(e2, v + 6, v);
		cross(v + 9, e1, e2);
		double l = sqrt(dot(v + 9, v + 9));
		if (l < 1e-12)
			continue;
		scale(v + 9, v + 9, 1/l);
		double *b = &sTriBounds[sTriCount*6];
		for (int j = 0; j < 3; j++)
		{
			b[j] = fmin(v[j], fmin(v[3 + j], v[6 + j]));
			b[3 + j] = fmax(v[j], fmax(v[3 + j], v[6 + j]));
		}
		sTriMaterials[sTriCount++] = (unsigned char)mat[t];
	}
	(*env)->ReleaseFloatArrayElements(env, vertices, xyz, JNI_ABORT);
	(*env)->ReleaseShortArrayElements(env, indices, idx, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, materials, mat, JNI_ABORT);
}

static Body *animatedBody(jint id)
{
	return id >= 0 && id < MAX_BODIES ? &sBodies[id] : NULL;
}

JNIEXPORT void JNICALL JNI_NAME(addBoxGeometryToAnimatedBody)(JNIEnv *env, jclass cls, jint id, jfloat width,
		jfloat height, jfloat depth, jint materialId)
{
	Body *b = animatedBody(id);
	if (b == NULL)
		return;
	b->shape = SHAPE_BOX;
	b->size[0] = width/2.0;
	b->size[1] = height/2.0;
	b->size[2] = depth/2.0;
	b->material = materialId & 0xFF;
}

JNIEXPORT void JNICALL JNI_NAME(addSphereGeometryToAnimatedBody)(JNIEnv *env, jclass cls, jint id, jfloat radius,
		jint materialId)
{
	Body *b = animatedBody(id);
	if (b == NULL)
		return;
	b->shape = SHAPE_SPHERE;
	b->size[0] = radius;
	b->size[1] = b->size[2] = 0;
	b->material = materialId & 0xFF;
}

JNIEXPORT void JNICALL JNI_NAME(addCapsuleGeometryToAnimatedBody)(JNIEnv *env, jclass cls, jint id, jfloat radius,
		jfloat height, jint materialId)
{
	Body *b = animatedBody(id);
	if (b == NULL)
		return;
	b->shape = SHAPE_CAPSULE;
	b->size[0] = radius;
	b->size[1] = height/2.0;
	b->size[2] = 0;
	b->material = materialId & 0xFF;
}

JNIEXPORT void JNICALL JNI_NAME(setAnimatedBodyActive)(JNIEnv *env, jclass cls, jint id, jboolean active)
{
	Body *b = animatedBody(id);
	if (b != NULL)
		b->active = active;
}

JNIEXPORT void JNICALL JNI_NAME(setAnimatedBodyPosition)(JNIEnv *env, jclass cls, jint id, jfloat x, jfloat y,
		jfloat z)
{
	Body *b = animatedBody(id);
	if (b == NULL)
		return;
	b->pos[0] = x;
	b->pos[1] = y;
	b->pos[2] = z;
}

JNIEXPORT void JNICALL JNI_NAME(setAnimatedBodyTransform)(JNIEnv *env, jclass cls, jint id, jfloatArray transform)
{
	Body *b = animatedBody(id);
	jfloat m[3];
	if (b == NULL)
		return;
	(*env)->GetFloatArrayRegion(env, transform, 12, 3, m);
	b->pos[0] = m[0];
	b->pos[1] = m[1];
	b->pos[2] = m[2];
}

JNIEXPORT void JNICALL JNI_NAME(getAnimatedBodyTransform)(JNIEnv *env, jclass cls, jint id, jfloatArray transform)
{
	Body *b = animatedBody(id);
	if (b == NULL)
		return;
	jfloat m[16] = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, b->pos[0], b->pos[1], b->pos[2], 1 };
	(*env)->SetFloatArrayRegion(env, transform, 0, 16, m);
}

JNIEXPORT void JNICALL JNI_NAME(setRigidBodyActive)(JNIEnv *env, jclass cls, jint id, jboolean active)
{
	if (id == 0)
		sBallActive = active;
}

JNIEXPORT void JNICALL JNI_NAME(setRigidBodyPosition)(JNIEnv *env, jclass cls, jint id, jfloat x, jfloat y, jfloat z)
{
	if (id != 0)
		return;
	sPos[0] = x;
	sPos[1] = y;
	sPos[2] = z;
}

JNIEXPORT void JNICALL JNI_NAME(setRigidBodyVelocity)(JNIEnv *env, jclass cls, jint id, jfloat x, jfloat y, jfloat z)
{
	if (id != 0)
		return;
	sVel[0] = x;
	sVel[1] = y;
	sVel[2] = z;
}

JNIEXPORT void JNICALL JNI_NAME(setRigidBodyAngularMomentum)(JNIEnv *env, jclass cls, jint id, jfloat x, jfloat y,
		jfloat z)
{
	if (id != 0)
		return;
	sSpin[0] = x/inertia();
	sSpin[1] = y/inertia();
	sSpin[2] = z/inertia();
}

JNIEXPORT void JNICALL JNI_NAME(setRigidBodyForce)(JNIEnv *env, jclass cls, jint id, jfloat x, jfloat y, jfloat z)
{
	if (id != 0)
		return;
	sForce[0] = x;
	sForce[1] = y;
	sForce[2] = z;
}

JNIEXPORT void JNICALL JNI_NAME(giveRigidBodyImpulse)(JNIEnv *env, jclass cls, jint id, jfloat x, jfloat y, jfloat z)
{
	if (id != 0)
		return;
	sVel[0] += x/sMass;
	sVel[1] += y/sMass;
	sVel[2] += z/sMass;
}

JNIEXPORT void JNICALL JNI_NAME(getRigidBodyTransform)(JNIEnv *env, jclass cls, jint id, jfloatArray transform)
{
	if (id != 0)
		return;
	jfloat m[16];
	for (int col = 0; col < 3; col++)
	{
		for (int row = 0; row < 3; row++)
			m[col*4 + row] = sRot[row][col];
		m[col*4 + 3] = 0;
		m[12 + col] = sPos[col];
	}
	m[15] = 1;
	(*env)->SetFloatArrayRegion(env, transform, 0, 16, m);
}

JNIEXPORT void JNICALL JNI_NAME(getRigidBodyVelocity)(JNIEnv *env, jclass cls, jint id, jfloatArray velocity)
{
	if (id != 0)
		return;
	jfloat v[3] = { sVel[0], sVel[1], sVel[2] };
	(*env)->SetFloatArrayRegion(env, velocity, 0, 3, v);
}

JNIEXPORT void JNICALL JNI_NAME(getRigidBodyAngularMomentum)(JNIEnv *env, jclass cls, jint id, jfloatArray momentum)
{
	if (id != 0)
		return;
	double i = inertia();
	jfloat l[3] = { sSpin[0]*i, sSpin[1]*i, sSpin[2]*i };
	(*env)->SetFloatArrayRegion(env, momentum, 0, 3, l);
}

JNIEXPORT void JNICALL JNI_NAME(preUpdate)(JNIEnv *env, jclass cls)
{
	sInHole = sOnSand = sOnEscalator = sOnBorder = sColliding = 0;
	sHasEscalatorNormal = sHasBorderNormal = sHasLastNormal = 0;
}

JNIEXPORT void JNICALL JNI_NAME(updateStep)(JNIEnv *env, jclass cls, jfloat timeStep)
{
	if (!sBallActive || !(timeStep > 0))
		return;
	double dt = timeStep;
	double accel[3] = { sForce[0]/sMass, sGravityY + sForce[1]/sMass, sForce[2]/sMass };
	double speed = sqrt(dot(sVel, sVel)) + sqrt(dot(accel, accel))*dt;
	/* terrain triangles the ball can reach during this step */
	double reach = sRadius + CONTACT_MARGIN + 2*speed*dt;
	sCandidateCount = 0;
	for (int t = 0; t < sTriCount; t++)
	{
		const double *b = &sTriBounds[t*6];
		if (b[0] <= sPos[0] + reach && b[3] >= sPos[0] - reach && b[1] <= sPos[1] + reach
				&& b[4] >= sPos[1] - reach && b[2] <= sPos[2] + reach && b[5] >= sPos[2] - reach)
			sCandidates[sCandidateCount++] = t;
	}
	int n = 1 + (int)(speed*dt/(MAX_MOVE*sRadius));
	if (n > MAX_SUBSTEPS)
		n = MAX_SUBSTEPS;
	for (int i = 0; i < n; i++)
		substep(dt/n, accel);
}

static void putFloat(unsigned char *out, double value)
{
	float f = (float)value;
	unsigned int bits;
	memcpy(&bits, &f, 4);
	for (int i = 0; i < 4; i++)
		out[i] = (unsigned char)(bits >> (8*i));
}

JNIEXPORT void JNICALL JNI_NAME(postUpdate)(JNIEnv *env, jclass cls)
{
	static const double none[3] = { 0, 0, 0 };
	const double *n = sHasEscalatorNormal ? sEscalatorNormal
			: sHasBorderNormal ? sBorderNormal : sHasLastNormal ? sLastNormal : none;
	sStack[0] = sInHole;
	sStack[1] = sOnSand;
	sStack[2] = sOnEscalator;
	sStack[3] = sOnBorder;
	sStack[4] = sColliding;
	for (int i = 0; i < 3; i++)
		putFloat(&sStack[5 + 4*i], n[i]);
}

JNIEXPORT jint JNICALL JNI_NAME(getParameterStackSize)(JNIEnv *env, jclass cls)
{
	return STACK_SIZE;
}

JNIEXPORT void JNICALL JNI_NAME(getParameterStack)(JNIEnv *env, jclass cls, jbyteArray buffer)
{
	jsize length = (*env)->GetArrayLength(env, buffer);
	(*env)->SetByteArrayRegion(env, buffer, 0, length < STACK_SIZE ? length : STACK_SIZE, (const jbyte *)sStack);
}

JNIEXPORT void JNICALL JNI_NAME(setParameterStack)(JNIEnv *env, jclass cls, jbyteArray buffer, jint size,
		jint offset)
{
	(*env)->GetByteArrayRegion(env, buffer, offset, size < STACK_SIZE ? size : STACK_SIZE, (jbyte *)sStack);
}
