/*
 * Static math helpers for the game: an approximate atan2, a table-based angle lookup for unit
 * vectors, a fixed-point sine and cosine, 3D vector operations, an easing curve, a linear
 * congruential random generator and big-endian byte readers. initMath must run before getAngle is
 * called or sm_cos is read, because it builds both tables. normalize and cross return nothing and
 * write into the shared tmpVecX/Y/Z fields, which the next call overwrites.
 */
package com.talriro.minigolfcommon.game;

public class Utils {
	private static final int RANDOM_COEFF = -1644122275;
    public static final int COS_DECIMAL_SHIFT = 10;
    /**
     * One full turn is 1024 cosine steps, and the mask 1023 wraps any step count into that range.
     */
    public static final int COS_FIXED_ONE = 1 << COS_DECIMAL_SHIFT;
    public static final int COS_FIXED_MASK = COS_FIXED_ONE - 1;

    private static final int SIN_DECIMAL_SHIFT = 16;
    
    /**
     * The table covers inputs from 0 up to just under sin 45°, in 128 equal steps of ARC_SIN_45 /
     * 128.
     */
    private static int ARC_SIN_TABLE_SIZE = 128;
    private static  float ARC_SIN_45 = 0.70710677f; //(float)(Math.sqrt(0.5f))
    private static  float RAD_360 = (2.0f * (float)Math.PI);
    
    /**
     * Holds arcsin values as fractions of a full turn; it is null until initMath runs.
     */
    private static float[] sm_arcSinTable;
	/**
	 * No method here seeds it, so every run produces the same sequence. Example: the first rand()
	 * returns 0 * C - C = 1644122275.
	 */
	private static int m_rnd;
	
    public static short[] sm_cos;
    /**
     * A quarter turn, 256 entries.
     */
    public static final int COS_HPI = COS_FIXED_ONE >> 2;
	
	// sin of 0...90 degrees, scaled by 1 << SIN_DECIMAL_SHIFT
	private static final int sm_sinTable[] = 
		{
			0, 1144, 2287, 3430, 4572, 5712, 6850, 7987, 9121, 10252,
			11380, 12505, 13626, 14742, 15855, 16962, 18064, 19161, 20252, 21336,
			22415, 23486, 24550, 25607, 26656, 27697, 28729, 29753, 30767, 31772,
			32768, 33754, 34729, 35693, 36647, 37590, 38521, 39441, 40348, 41243,
			42126, 42995, 43852, 44695, 45525, 46341, 47143, 47930, 48703, 49461,
			50203, 50931, 51643, 52339, 53020, 53684, 54332, 54963, 55578, 56175,
			56756, 57319, 57865, 58393, 58903, 59396, 59870, 60326, 60764, 61183,
			61584, 61966, 62328, 62672, 62997, 63303, 63589, 63856, 64104, 64332,
			64540, 64729, 64898, 65048, 65177, 65287, 65376, 65446, 65496, 65526,
			65536
		};
	
	/**
	 * Takes (x, y), the reverse of Math.atan2(y, x). Within each half-plane the angle is a linear
	 * function of r, which is an approximation. Examples: (1, 1) gives r = 0 and π/4; (0, 1) gives
	 * r = -1 and π/2. The origin returns 0 and so avoids 0/0.
	 */
	public static float aTan2( float x, float y )
	{
	    if (x == 0.0f && y == 0.0f)
	    {
	        return 0.0f;
	    }
	    float coeff_1 = (float) (Math.PI/4.0f);
	    float coeff_2 = 3*coeff_1;
	    float abs_y = Math.abs(y);
	    float angle;
	    if (x>=0.0f)
	    {
	        float r = (x - abs_y) / (x + abs_y);
	        angle = coeff_1 - coeff_1 * r;
	    }
	    else
	    {
	        float r = (x + abs_y) / (abs_y - x);
	        angle = coeff_2 - coeff_1 * r;
	    }
	    if (y < 0.0f)
	         {
	    	      angle = -angle;     // negate if in quad III or IV
	         }
	
	    return (angle);
	}
	
	/**
	 * A zero vector gives all zeros instead of dividing by zero.
	 */
	public static void normalize(float x, float y, float z){
		float magnitude = magnitude(x,y,z);
		 if ( magnitude != 0.0f )
	      {
	          tmpVecX = x / magnitude;
	          tmpVecY = y / magnitude;
	          tmpVecZ = z / magnitude;
	      }
	      else
	      {
	    	  tmpVecX = 0.0f;
	          tmpVecY = 0.0f;
	          tmpVecZ = 0.0f;
	      }	
	}
	

	/**
	 * Shared output of normalize and cross; read the result before the next call to either one.
	 */
	public static float tmpVecX, tmpVecY, tmpVecZ;
	public static void cross(float ax, float ay, float az, float bx, float by, float bz){
		tmpVecX = ay*bz -az*by;
		tmpVecY = az*bx -ax*bz;
		tmpVecZ = ax*by -ay*bx;
		
	}
	
	/**
	 * The z component of the 3D cross product; it is positive when b lies counterclockwise from a.
	 */
	public static float cross2d(float ax, float ay, float bx, float by){
        return ax*by -bx*ay;
	}
	
	/**
	 * Returns start at time 0, start + change/2 at duration/2 and start + change at duration. A
	 * duration of 0 divides by zero and yields an infinite or NaN result, not an exception.
	 */
	public static float cubicEasyInOut(float time, float start, float change, float duration) {
		float t = time / (duration / 2.0f);
		float result;
		if (t < 1.0f) {
			result = change / 2.0f * t * t * t + start;
		} else {
			t -= 2.0f;
			result = change / 2.0f * (t * t * t + 2.0f) + start;
		}
		return result;
	}
	
	public static float dot(float ax, float ay, float az, float bx, float by, float bz) {
		float dot = ax*bx+ay*by+az*bz;
		return dot;
	}
	
	// Angle of the unit vector (x, y) as a fraction of a full turn, looked up in the arcsine table
	public static final float getAngle(float x, float y) {
		// Each quadrant is rotated into the first and given a base of 0, 0.25, 0.5 or 0.75, so the
		// result runs clockwise from +y: (0,1) gives 0, (1,0) gives 0.25, (0,-1) gives 0.5 and
		// (-1,0) gives 0.75.
		float base;
		if (x >= 0.0f) {
			if (y >= 0.0f) {
				base = 0.0f;
			} else {
				base = 0.25f;
				float tmp = y;
				y = x;
				x = -tmp;
			}
		} else if (y < 0.0f) {
			base = 0.5f;
			x = -x;
			y = -y;
		} else {
			base = 0.75f;
			float tmp = x;
			x = y;
			y = -tmp;
		}
		float offset;
		// The table only reaches sin 45°. Past that, the other coordinate is looked up and its
		// value is subtracted from a quarter turn. Example: (1,0) gives index 0 and an offset of
		// 0.25. Indexes are clamped to 0..127, so inputs that are not unit vectors do not go out
		// of range.
		if (x > ARC_SIN_45) {
			int index = (int) (ARC_SIN_TABLE_SIZE / ARC_SIN_45 * y);
			if (index < 0) {
				index = 0;
			}
			if (index >= ARC_SIN_TABLE_SIZE) {
				index = ARC_SIN_TABLE_SIZE - 1;
			}
			offset = 0.25f - sm_arcSinTable[index];
		} else {
			int index = (int) (ARC_SIN_TABLE_SIZE / ARC_SIN_45 * x);
			if (index < 0) {
				index = 0;
			}
			if (index >= ARC_SIN_TABLE_SIZE) {
				index = ARC_SIN_TABLE_SIZE - 1;
			}
			offset = sm_arcSinTable[index];
		}
		return base + offset;
	}
	
	public static float magnitude(float x,float y, float z){
		float mag = (float)Math.sqrt(x*x+y*y+z*z);
		return mag;
	}
	
	public static float magnitudeSquared(float x,float y, float z){
		float mag = x*x+y*y+z*z;
		return mag;
	}

	/**
	 * Returns k * sin(angle in degrees) from a table scaled by 65536, and negative angles wrap
	 * into 0..359. Example: sin(30, 100) = 32768 * 100 >> 16 = 50. The shift rounds negative
	 * results down, so sin(210, 3) gives -2. The product overflows int when |k| reaches 32768 at
	 * 90°.
	 */
	static final int sin(int angle, int k){

		int angleDegree = angle%360;
		if(angleDegree < 0){
			angleDegree = 360 + angleDegree;
		}
		int sin = 0;
		int quadrant = angleDegree/90;
		switch(quadrant){
		case 0:
				sin = sm_sinTable[angleDegree];
				break;
		case 1:
				sin = sm_sinTable[180 - angleDegree];
				break;
		case 2:
				sin = -sm_sinTable[angleDegree - 180];
				break;
		case 3:
				sin = -sm_sinTable[360 - angleDegree];
				break;
		}

		sin *= k;
		sin >>= SIN_DECIMAL_SHIFT;
		return sin;

	}
	
    /**
     * Builds the quarter wave by rotating the (sin, cos) pair by a fixed step in 15-bit fixed
     * point, 256 times. It shifts each value down to a 1023 scale and mirrors it into all four
     * quadrants of the 1024-entry table.
     */
    private final static void initCosTable(){
        sm_cos = new short[COS_FIXED_ONE];
        int cos;
        cos = 32768;
        int sin = 0;
        for (int i = 1; i <= COS_HPI; i++)
        {
            sin += 201 * cos >> 15;
            cos -= 201 * sin >> 15; // (sin, cos) = rotate(sin, cos)
            short uvalue = (short)(sin >> 5); //  to 1024 units
            if(uvalue>1023) uvalue = 1023;
            sm_cos[COS_HPI - i] = uvalue;
            sm_cos[COS_HPI * 3 - 1 + i] = uvalue;
            sm_cos[COS_HPI + i - 1] = (short)-uvalue;
            if(uvalue>1023) uvalue = 1023;
            sm_cos[256 - i] = uvalue;
            sm_cos[767 + i] = uvalue;
            sm_cos[255 + i] = (short)-uvalue;
            sm_cos[768 - i] = (short)-uvalue;
        }
        // Set last so these axis values replace whatever the loop wrote at 0, 256, 512 and 768.
        sm_cos[0] = 1023;
        sm_cos[COS_HPI] = 0;
        sm_cos[COS_HPI * 2] = -1023;
        sm_cos[COS_HPI * 3] = 0;
    }
    
    
    private static final void initArcSin(){
    	sm_arcSinTable = new float[ARC_SIN_TABLE_SIZE];
    	for (int i = 0; i < ARC_SIN_TABLE_SIZE; i++) {
    		// Entry i is arcsin(i * sin45° / 128) divided by 2π, a fraction of a full turn, to
    		// match getAngle's bases.
    		sm_arcSinTable[i] = Utils.taylorArcSin( (i * ARC_SIN_45) / ARC_SIN_TABLE_SIZE ) / RAD_360;
    	}
    }
    
    public static void initMath(){
    	initCosTable();
    	initArcSin();
    }
    
    public final static int rand(){
        // Advances the same state as randf, so calls to the two functions interleave in one
        // sequence.
        return m_rnd = m_rnd * RANDOM_COEFF - RANDOM_COEFF;
    }
    
    public final static float randf(){
        m_rnd = m_rnd * RANDOM_COEFF - RANDOM_COEFF;   
        // Only the low 16 bits are used, scaled to 0..1 with both ends included; 0xFFFF gives
        // exactly 1.0.
        float randYaw = (((m_rnd) & 0xFFFF) / 65535.0f);
        return randYaw*1.0f;
    }

    public static float getRandom(float a, float b){
        // Returns a value in [a, b]; the result equals b only when randf returns exactly 1.0.
        return randf()*(b - a) + a;
    }
    
    /**
     * Uses the first four terms of the arcsin series; initArcSin calls it only with inputs below
     * 0.71.
     */
    public static final float taylorArcSin( float x )
    {
        float x2 = x * x;
        float x3 = x2 * x;
        float x5 = x3 * x2;
        float x7 = x5 * x2;
        return x + 0.166666f * x3 + 0.075f * x5 + 0.0446428f * x7;
    }   
    
    	public static void DumpMem(String msg){
    		if(Debugger.DEBUG){
	    		// System.gc is only a request, so the used-memory figure (total minus free) is
	    		// approximate.
	    		System.gc();
	    	    Runtime rt = Runtime.getRuntime();
	    	    long memoryCount =  rt.totalMemory() - rt.freeMemory();
	    	    Debugger.verbose(msg + ": " + memoryCount);
    	   }
    	}


    	public static int readInt(byte[] buf, int offset) {
    		// Big-endian. The & 0xFF mask stops negative bytes from sign-extending into the upper
    		// bits. offset + 3 must lie inside buf.
    		int ret = ((int)(buf[offset++] & 0xFF) << 24); // msb to lsb
    		ret |= ((int)(buf[offset++] & 0xFF) << 16);
    		ret |= ((int)(buf[offset++] & 0xFF) << 8);
    		ret |= ((int)(buf[offset++] & 0xFF));
    		return ret;
    	}
    	
    	public static float readFloat(byte[] buf, int offset) {
    		return Float.intBitsToFloat(readInt(buf, offset));
    	}
    	
    	public static short readShort(byte[] buf, int offset) {
    		// The short cast keeps the sign: bytes 0xFF, 0xFE give -256 | 0xFE = -2, and 0x12,
    		// 0x34 give 0x1234.
    		short ret = (short) ((buf[offset++] & 0xFF)  * 0x100); // msb to lsb
    		ret |= (buf[offset] & 0xFF);
    		return ret;
    	}
    }
