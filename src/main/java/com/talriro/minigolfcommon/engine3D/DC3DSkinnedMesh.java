/*
 * Loads a bone-animated triangle mesh from two byte arrays, one holding geometry and skin data
 * read through readInt and readFloat and one holding per-frame bone matrices read by the
 * little-endian armature readers, then hands the arrays to createFromIndexedArrays. That method
 * packs two bone indices and two weights per vertex into direct buffers, keeps the frame matrices
 * in frame-major order and selects animation 0. Each logicUpdate advances the clock, finds the
 * current and next frame, and writes element-wise interpolated bone matrices into the pose array.
 * renderMesh then either feeds those poses to the OES matrix-palette extension, with the bone
 * buffers as vertex attributes, or blends vertices on the CPU in updateVertices and defers to the
 * base renderer. A loader must run before logicUpdate or any render call, because both read arrays
 * the loader allocates.
 */
package com.talriro.minigolfcommon.engine3D;

import com.talriro.minigolfcommon.game.GLRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * Adds per-vertex bone data, per-frame bone matrices and an animation clock to the base mesh;
 * positions, texture coordinates, indices and the vertex, index, color and texcoord buffer handles
 * used below are inherited.
 */
public class DC3DSkinnedMesh extends DC3DMesh {
	/**
	 * Unskinned positions, three floats per vertex, that updateVertices reads on every CPU
	 * skinning pass; the skinned result goes into the base vertex array instead.
	 */
	protected float[] m_originalVertices;
	
	/**
	 * Two unsigned bytes per vertex (bone 0, bone 1), read by the matrix-index pointer with a
	 * 2-byte stride.
	 */
	protected ByteBuffer _boneIndexBuffer;  
	/**
	 * Two floats per vertex (weight 0, weight 1), read by the weight pointer with an 8-byte
	 * stride.
	 */
	protected FloatBuffer _boneWeightsBuffer;  
	
	/**
	 * GL buffer names for the two bone buffers; 0 means not generated yet, which is what
	 * generateHardwareBuffers checks.
	 */
	protected int _boneIndexBufferIndex;
	protected int _boneWeightsBufferIndex;
	
	private short [] _indexArray0 , _indexArray1;
	private static final boolean USE_BLENDER_FILE_FORMAT = false;
	
	private static final boolean SKIP_FRAMES = false;
	private static final int FRAME_SKIP  = 2;
	
	/**
	 * Per-vertex bone indices; in updateVertices a bone-1 value of -1 means the vertex follows
	 * bone 0 only.
	 */
	protected int m_verticesBone0[];
	protected int m_verticesBone1[];
	protected float[] m_verticesBone0Weights;
	/**
	 * Frame indices are absolute: all animations' frames sit back to back in m_framesDuration and
	 * m_bonesTransforms.
	 */
	protected int m_totalFrames;
	protected int m_totalBones;
	protected int m_framesDuration[];
	protected int m_totalAnimations;
	protected int m_currentAnimationStartFrame;
	/**
	 * Sum of the frame durations of the current animation; logicUpdate takes elapsed time modulo
	 * this value, so it must not be 0.
	 */
	protected int m_currentAnimationTotalTime;
	
	
	/**
	 * These two arrays hold references into m_bonesTransforms, while m_poseMatrices owns its own
	 * objects and receives the interpolated values.
	 */
	protected DC3DTransform [] m_nextFrameMatrices;
	protected DC3DTransform [] m_currentFrameMatrices;
	/**
	 * Indexed as frame * m_totalBones + bone.
	 */
	protected DC3DTransform [] m_bonesTransforms;
	protected DC3DTransform [] m_poseMatrices;
	protected int m_animationsTotalFrames[];
	/**
	 * Time inside the current animation, kept below m_currentAnimationTotalTime after each
	 * logicUpdate.
	 */
	protected int m_elapsedTime;
	protected int m_currentAnimation;
	protected int m_currentFrame;
	
	/**
	 * Return codes of logicUpdate.
	 */
	public static final int EVENT_NONE = -1;
	public static final int EVENT_LAST_ANIMATION_FRAME_REACHED = 0;
	
	public int m_selected =0;

	
	/**
	 * The armature source array is static and so shared by all instances, while its read offset is
	 * per instance; each loader sets both before reading.
	 */
	protected int smOffsetArmature = 0;
	protected static byte[] smDisArmature = null;
	
	public DC3DSkinnedMesh()
	{
		super();
		_useStaticVBO = false;
	}
	
	/**
	 * Finds the first entry in vertexBones at 19 or above, then the first index entry whose value
	 * is at least one less than that position, and copies the indices before that point into
	 * _indexArray0 and the rest into _indexArray1; with no match a search ends at its array's
	 * length.
	 */
	private void split_mesh(float [] vertices, short [] indices, DC3DTransform [] bonesTransforms, byte [] vertexBones, float[] vertexWeights)
	{
		int startRoot = 19;
		
		int idx = 0;
		for ( ; idx < vertexBones.length ; ++idx )
		{
			if (vertexBones[ idx ] >= startRoot)
			{
				break;
			}
		}
		
		int triangleRootStart = idx;
		
		idx = 0;
		for ( ; idx < indices.length ; ++idx )
		{
			if (indices[ idx ] >= triangleRootStart-1)
			{
				break;
			}
		}
		
		int indexRootStart = idx;
		
		_indexArray0 = new short[indexRootStart];
		System.arraycopy(indices, 0, _indexArray0, 0, indexRootStart);
		
		_indexArray1 = new short[indices.length - indexRootStart];
		System.arraycopy(indices, indexRootStart, _indexArray1, 0, indices.length - indexRootStart);
		
		
	}
	
	
	/**
	 * Restarts the clock and caches the start frame and total time of animation aAnimation, which
	 * must be below m_animationsTotalFrames.length.
	 */
	public void SetCurrentAnimation(int aAnimation)
	{
		m_elapsedTime = 0;
		m_currentAnimation = aAnimation;
		
		m_currentAnimationStartFrame = 0;
		int aux = 0;
		// a and aux advance together, so this adds the frame counts of the first min(aAnimation,
		// m_totalAnimations) animations; with counts {4, 6, 3} and aAnimation 2 the start frame is
		// 10.
		for ( int a=0 ; ( aux < m_totalAnimations && a< (aAnimation-1+1)) ; aux++ )
		{
			m_currentAnimationStartFrame += m_animationsTotalFrames[a++];
		}
		
		m_currentAnimationTotalTime = 0;
		int tempTotalFrames = m_currentAnimationStartFrame + m_animationsTotalFrames[m_currentAnimation];
		// Sums the durations of this animation's frames, e.g. frames 10 to 12 in the example
		// above.
		for ( int a=m_currentAnimationStartFrame ; a< tempTotalFrames ; m_currentAnimationTotalTime += m_framesDuration[a++] );
	}
	
	/**
	 * Reads, in this order, vertex and index counts, xyz positions, uv pairs, indices and two bone
	 * indices per vertex from the mesh array, and bone and frame counts followed by 16-float
	 * matrices from the armature array; the reads must follow the file layout exactly.
	 */
	public boolean createFromBlenderFile(byte[] xFile, byte[] xFileArmature)
	{
		reset();	
		
		smDis = xFile;
		smOffset = 0;
		
		smDisArmature = xFileArmature;
		smOffsetArmature = 0;
		
		
		
		final int totalVertices = readInt();
		final int totalIndices = readInt();
		
		final int totalBones = readArmatureInt();
		final int totalFrames = readArmatureInt();
		
		
		float [] vertices = new float[totalVertices*3];
		float [] texCoords = new float[totalVertices*2];
		short [] indices = new short[totalIndices];
		int [] vertexBone0 = new int[totalVertices];
		int [] vertexBone1 = new int[totalVertices];
		float [] vertexWeights = new float[totalVertices];
		DC3DTransform [] bonesTransforms = new DC3DTransform[totalBones*totalFrames];
		
		for ( int a=0 ; a< totalVertices*3 ; a++ )
		{
			vertices[a] = readFloat();
		}
		
		
		for ( int a=0 ; a< totalVertices*2 ; a++ )
		{
			texCoords[a] = 
					readFloat();
		}
		
		
		for ( int a=0 ; a< totalIndices ; a++ )
		{
			// Each index is stored as an int and narrowed to short, so values above 32767 wrap to
			// negative.
			indices[a] = (short) readInt();
		}
		
		for ( int a=0 ; a< totalVertices ; a++ )
		{
			vertexBone0[a] = readInt();
		}
		
		
		for ( int a=0 ; a< totalVertices ; a++ )
		{
			vertexBone1[a] = readInt();
		}

		for ( int a=0 ; a< totalVertices ; a++ )
		{
			// every vertex is fully weighted to its first bone
			vertexWeights[a] = 1.0f;
		}
		
		float [] matrixRaw = new float[16];
		
		int totalMatrices = totalBones * totalFrames;
		// Matrices are stored frame by frame, every bone of a frame together, matching the frame *
		// bones + bone lookup in logicUpdate.
		for ( int a=0 ; a< totalMatrices ; a++ )
		{
			matrixRaw[0] = readArmatureFloat();
			matrixRaw[1] = readArmatureFloat();
			matrixRaw[2] = readArmatureFloat();
			matrixRaw[3] = readArmatureFloat();
			
			matrixRaw[4] = readArmatureFloat();
			matrixRaw[5] = readArmatureFloat();
			matrixRaw[6] = readArmatureFloat();
			matrixRaw[7] = readArmatureFloat();
			
			matrixRaw[8] = readArmatureFloat();
			matrixRaw[9] = readArmatureFloat();
			matrixRaw[10] = readArmatureFloat();
			matrixRaw[11] = readArmatureFloat();
			
			matrixRaw[12] = readArmatureFloat();
			matrixRaw[13] = readArmatureFloat();
			matrixRaw[14] = readArmatureFloat();
			matrixRaw[15] = readArmatureFloat();
			
			DC3DTransform m = new DC3DTransform();
			m.copyFrom(matrixRaw);
			
			bonesTransforms[a] = m;
		}
		
		
		int [] framesDuration = new int[totalFrames];
		// Every frame lasts 100 time units, so the single animation lasts 100 * totalFrames; a
		// 24-frame file gives 2400.
		int oneFrameDuration = 100;
		for ( int a =0  ; a< framesDuration.length ; a++ )
		{
			framesDuration[a] = oneFrameDuration;
		}
		
		
		
		// All frames form one animation, index 0.
		int [] animationsTotalFrames = new int[1];
		animationsTotalFrames[0] = totalFrames;
		
		createFromIndexedArrays(
				vertices,
				texCoords, 
				null, 
				totalVertices, 
				indices, 
				totalIndices , 
				bonesTransforms , 
				vertexBone0, 
				vertexBone1, 
				vertexWeights, 
				totalFrames, 
				totalBones, 
				framesDuration, 
				animationsTotalFrames, 
				1);
		
		return true;
	}
	
	public boolean createFromFile(byte[] xFile, byte[] xFileArmature)
	{
		// Always uses the layout with bind poses, per-vertex weights and per-frame durations.
		return createFromMaxFile(
				xFile, 
				xFileArmature);
	}
	
	/**
	 * Stores the skin and animation data, builds the GPU bone buffers, selects animation 0 and
	 * skins the vertices once with frame 0.
	 */
	public boolean createFromIndexedArrays(
			float[] vertices,
			float[] texCoords,
			float[] colors,
			int vertexCount, 
			short[] indexBuf, 
			int indexCount, 
			DC3DTransform [] bonesTransforms,
			int verticesBone0[],
			int verticesBone1[],
			float[] verticesBone0Weights,
			int totalFrames,
			int totalBones,
			int[] framesDuration,
			int[] animationsTotalFrames,
			int totalAnimations
			)
	{
		super.createFromIndexedArrays(vertices, texCoords, colors, vertexCount, indexBuf, indexCount);
		
		m_verticesBone0 = verticesBone0;
		m_verticesBone1 = verticesBone1;
		m_verticesBone0Weights = verticesBone0Weights;
		
		byte[] B = new byte[m_verticesBone0.length*2];
		for ( int a=0, i=0 ; a< m_verticesBone0.length; a++ )
		{
			int vertexBone0 = m_verticesBone0[a];
			int vertexBone1 = m_verticesBone1[a];
			
			byte byteVBone0 = (byte) vertexBone0;
			// Casting to byte keeps the low 8 bits, so -1 and any index from 128 to 255 become
			// negative and are clamped to 0; e.g. 200 casts to -56 and is stored as 0.
			if ( byteVBone0 < 0 ) byteVBone0 = 0;
			byte byteVBone1 = (byte) vertexBone1;
			if ( byteVBone1 < 0 ) byteVBone1 = 0;
			B[i++] = (byte) ( byteVBone0  );
			B[i++] = (byte) ( byteVBone1  );
		}
		
		// Construct a float array from the vertex weights.
		float[] BW = new float[m_verticesBone0Weights.length*2];
		// Pairs each weight with its complement so the two GPU weights of a vertex sum to 1; a
		// weight of 0.7 becomes 0.7, 0.3.
		for ( int a=0, i=0 ; a< m_verticesBone0Weights.length; a++ )
		{
			BW[i++] = m_verticesBone0Weights[a];
			BW[i++] = 1.0f - m_verticesBone0Weights[a];
		}
		
		
		// A direct buffer in native byte order, as GL reads it from native memory.
		_boneIndexBuffer = ByteBuffer.allocateDirect(B.length * 2 );  
		_boneIndexBuffer.order(ByteOrder.nativeOrder());    
		_boneIndexBuffer.put(B);
		// Rewinding to 0 makes the later upload start at the first vertex's data.
		_boneIndexBuffer.position(0);
		
		ByteBuffer bBoneWeights = ByteBuffer.allocateDirect(BW.length * 4 );  
		bBoneWeights.order(ByteOrder.nativeOrder());    
		_boneWeightsBuffer = bBoneWeights.asFloatBuffer();
		_boneWeightsBuffer.put(BW);
		_boneWeightsBuffer.position(0);
		
		
		this.m_bonesTransforms = bonesTransforms;
		
		this.m_totalFrames = totalFrames;
		this.m_totalBones = totalBones;
		
		m_currentFrame = 0;
		
		
		m_originalVertices = vertices;
		m_elapsedTime = 0;
		
		m_currentAnimation = 0;
		
		this.m_animationsTotalFrames = animationsTotalFrames;
		this.m_totalAnimations = totalAnimations;
		
		this.m_framesDuration = framesDuration;
		

		// Must come after m_animationsTotalFrames and m_framesDuration are set, since it reads
		// both.
		SetCurrentAnimation( 0 );
		
		
		// Allocated after SetCurrentAnimation; logicUpdate fills the first two with references and
		// copies interpolated values into the third.
		m_currentFrameMatrices = new DC3DTransform[ m_totalBones ];
		m_nextFrameMatrices = new DC3DTransform[ m_totalBones ];
		m_poseMatrices =  new DC3DTransform[ m_totalBones ];
		
		// pose matrices are overwritten with the interpolated values on every logic update
		for ( int a =0 ; a< m_totalBones ; a++ )
		{
			m_poseMatrices[ a ] = new DC3DTransform();
		}
		
		
		
		// Passing the full frame-major array makes bone i read entry i, which is frame 0.
		updateVertices( m_bonesTransforms );
		
		
		return true;
		
	}
	
	public int getAnimationTotalTime( final int anim )
	{
		return getAnimationTotalTime( anim, false);
	}
	
	/**
	 * Same start-frame sum as SetCurrentAnimation; with three frames of 100 each the result is
	 * 300, or 200 when the last frame's time is ignored.
	 */
	public int getAnimationTotalTime( final int anim, final boolean ignoreLastFrameTime )
	{
		int startFrame = 0;
		int aux = 0;
		for ( int a=0 ; ( aux < m_totalAnimations && a< (anim-1+1)) ; aux++ )
		{
			startFrame += m_animationsTotalFrames[a++];
		}
		
		int totalAnimationTime = 0;
		int totalFrames = startFrame + m_animationsTotalFrames[anim];
		
		if ( ignoreLastFrameTime )
			totalFrames--;
		for ( int i=startFrame ; i< totalFrames; i++ )
		{
			totalAnimationTime+= m_framesDuration[ i ]; 
		}
		
		return totalAnimationTime;
	}
	public int getCurrentAnimation()
	{
		return m_currentAnimation;
	}
	
	/**
	 * Returns the live array; logicUpdate overwrites these objects in place, so callers see each
	 * new pose without fetching again.
	 */
	public DC3DTransform[] getPoseMatrices()
	{
		return m_poseMatrices;
	}
	
	public DC3DTransform getTransform( final int aId )
	{
		return m_poseMatrices[aId];
	}
	
	/**
	 * Advances the clock by aInterval, rebuilds the pose matrices for the new time and reports
	 * whether the animation wrapped.
	 */
	public int logicUpdate( int aInterval )
	{
		m_elapsedTime +=  aInterval ;
		
		// For a non-negative elapsed time, the remainder is smaller only when elapsed has reached
		// the total, i.e. the animation passed its end.
		boolean animationFinished = m_elapsedTime%m_currentAnimationTotalTime < m_elapsedTime ;

		m_elapsedTime%=m_currentAnimationTotalTime;
		
		int currentAnimationTotalFrames =  m_animationsTotalFrames[m_currentAnimation];
		
		int totalFrames = m_currentAnimationStartFrame + currentAnimationTotalFrames;
		
		int tempFrameDuration = m_framesDuration[m_currentAnimationStartFrame];
		int nextFrame = 0;
		m_currentFrame = 0;
		// Finds the first frame whose end time exceeds the elapsed time; since elapsed is now
		// below the total, the last frame always matches, so a + 1 never reads past it. With
		// durations 100, 100, 100 from frame 0 and elapsed 250, the ends are 100, 200, 300 and
		// frame 2 is chosen.
		for ( int a=m_currentAnimationStartFrame; a<totalFrames ; a++ )
		{
			if ( m_elapsedTime <= tempFrameDuration-1 )
			{
				m_currentFrame = a;

				break;
			}
			
			tempFrameDuration += m_framesDuration[a+1];
		}
		// Wraps within the animation, so the last frame blends toward the first: start 10, count
		// 3, current 12 gives 10 + 3 % 3 = 10.
		nextFrame = 
				m_currentAnimationStartFrame + (m_currentFrame+1-m_currentAnimationStartFrame)%m_animationsTotalFrames[m_currentAnimation];
		
		
		int tempCurrentTime = 0;
		// Start time of the current frame inside the animation; 200 for frame 2 in the example
		// above.
		for ( int a=m_currentAnimationStartFrame; a<m_currentFrame ; tempCurrentTime += m_framesDuration[a++] );
		
		// Progress through the current frame, from 0 up to but excluding 1: (250 - 200) / 100 =
		// 0.5.
		float ratio = ((float)(m_elapsedTime-tempCurrentTime))/((float)m_framesDuration[m_currentFrame]);
		
		
		for ( int a =0 ; a< m_totalBones ; a++ )
		{
			m_currentFrameMatrices[a] = 
					m_bonesTransforms[ m_currentFrame*m_totalBones + a ];
			
		}
		
		for ( int a =0 ; a< m_totalBones ; a++ )
		{
			m_nextFrameMatrices[a] = 
					m_bonesTransforms[ nextFrame*m_totalBones + a ];
		}
		
		float[] m = new float[16];
		
		for ( int a =0 ; a< m_totalBones ; a++ )
		{
			float[] currentMatrix = m_currentFrameMatrices[a].getMatrix();
			float[] nextFrameMatrix = m_nextFrameMatrices[a].getMatrix();
			
			for ( int b =0 ; b< 16 ;b++ )
			{
				float vCurrent = currentMatrix[b];
				float vNext = nextFrameMatrix[b];
				// Interpolates each of the 16 matrix elements linearly rather than decomposing
				// rotation and translation.
				m[b] = vCurrent + (vNext - vCurrent)*ratio;
			}
			
			m_poseMatrices[a].copyFrom(m);
		}
		
		// The event fires once on the update that crosses the end; the clock has already wrapped
		// by then.
		return animationFinished
				?
				EVENT_LAST_ANIMATION_FRAME_REACHED
				: EVENT_NONE;
	}
	
	/**
	 * Assembles four bytes low byte first and reinterprets the bits as an IEEE float; masking with
	 * 0xFF stops sign extension, so bytes 00 00 80 3F give 0x3F800000, i.e. 1.0.
	 */
	protected float readArmatureFloat()
	{
		int value = 	(  smDisArmature[  smOffsetArmature] 	&	0x000000FF) 
					|	((smDisArmature[smOffsetArmature+1] 	&	0x000000FF)<<8)
					|	((smDisArmature[smOffsetArmature+2] 	&	0x000000FF)<<16)
					|	((smDisArmature[smOffsetArmature +3] 	&	0x000000FF)<<24);
		smOffsetArmature+=4;
		return Float.intBitsToFloat( value );
	}
	
	/**
	 * Same little-endian assembly as readArmatureFloat, returned as a raw int.
	 */
	protected int readArmatureInt()
	{
		int value = 	(  smDisArmature[  smOffsetArmature] 	&	0x000000FF) 
						|	((smDisArmature[smOffsetArmature+1] 	&	0x000000FF)<<8)
						|	((smDisArmature[smOffsetArmature+2] 	&	0x000000FF)<<16)
						|	((smDisArmature[smOffsetArmature +3] 	&	0x000000FF)<<24);
		smOffsetArmature+=4;
		return value;
	}

	/**
	 * Mesh array: vertex, index and pose counts, positions, uvs, indices, two bone indices and a
	 * bone-0 weight per vertex, then one 16-float bind-pose matrix per pose. Armature array: bone
	 * and frame counts, per-frame durations, the animation count and frames per animation, then
	 * one matrix per bone per frame.
	 */
	public boolean createFromMaxFile(byte[] xFile, byte[] xFileArmature)
	{
		reset();	
		
		smDis = xFile;
		smOffset = 0;
		
		smDisArmature = xFileArmature;
		smOffsetArmature = 0;
		
		final int totalVertices = readInt();
		final int totalIndices = readInt();
		
		
		
		final int totalPoses = readInt();
		float [] vertices = new float[totalVertices*3];
		float [] texCoords = new float[totalVertices*2];
		short [] indices = new short[totalIndices];
		int [] vertexBone0 = new int[totalVertices];
		int [] vertexBone1 = new int[totalVertices];
		float [] vertexWeights = new float[totalVertices];
		
		
		for ( int a=0 ; a< totalVertices*3 ; a++ )
		{
			vertices[a] = 
					readFloat();
		}
		
		
		for ( int a=0 ; a< totalVertices*2 ; a++ )
		{
			texCoords[a] = 
					readFloat();
		}
		
		
		
		
		for ( int a=0 ; a< totalIndices ; a++ )
		{
			indices[a] = (short) readInt();
		}
		
		for ( int a=0 ; a< totalVertices ; a++ )
		{
			vertexBone0[a] = readInt();
		}
		
		for ( int a=0 ; a< totalVertices ; a++ )
		{
			vertexBone1[a] = readInt();
		}
		
		for ( int a=0 ; a< totalVertices ; a++ )
		{
			vertexWeights[a] = readFloat();
		}
		
		float [] matrixRaw = new float[16];
		DC3DTransform [] bindPoseMatrices = new DC3DTransform[totalPoses];
		
		/////////////////////////////////////
		//BIND POSE MATRICES
		for ( int a=0 ; a< totalPoses ; a++ )
		{
			
			DC3DTransform m = new DC3DTransform();
			
			for ( int b=0 ; b< 16 ; b++ )
			{
				matrixRaw[b] = 
					readFloat();
			}
			
			m.copyFrom(matrixRaw);
			
			// Bind poses are inverted once here so each frame matrix can be combined with the
			// inverse below.
			m.invert();
			
			bindPoseMatrices[a] = m;
		}
		
		int totalMatrices = 0;
		
		final int totalBones = readArmatureInt();
		final int totalFrames = readArmatureInt();
		int [] framesDuration = new int[totalFrames];
		for ( int a =0  ; a< framesDuration.length ; a++ )
		{
			framesDuration[a] = readArmatureInt();
			// Stretches each duration by a quarter with int truncation: 40 becomes 50 and 33
			// becomes 33 + 8 = 41.
			framesDuration[a]+=   (int) ( ( 0.25f ) * (float) framesDuration[a]);
		}
		
		int totalAnimations = readArmatureInt();
		int [] animationsTotalFrames = new int[totalAnimations];
		
		for ( int a =0  ; a< animationsTotalFrames.length ; a++ )
		{
			animationsTotalFrames[a] = (int) readArmatureInt();
		}
		
		totalMatrices = totalBones * totalFrames;
		
		DC3DTransform [] bonesTransforms= new DC3DTransform[totalMatrices];
		
		for ( int a=0 ; a< totalMatrices ; a++ )
		{
			for ( int b=0 ; b< 16 ; b++ )
			{
				matrixRaw[b] = 
						readArmatureFloat();
			}
			
			DC3DTransform m = new DC3DTransform();
			
			m.copyFrom(matrixRaw);
			
			// a % totalBones is the bone of this frame-major entry, so the bind-pose array needs
			// at least totalBones entries.
			m.mulRight(bindPoseMatrices[a%totalBones]);
			bonesTransforms[a] = m;
		}
		m_bonesTransforms = bonesTransforms;
		
		createFromIndexedArrays(vertices, texCoords, null, totalVertices, indices, totalIndices , bonesTransforms , vertexBone0, vertexBone1, vertexWeights, totalFrames, totalBones, framesDuration, animationsTotalFrames, totalAnimations);
		return true;
	}
	
	/**
	 * Creates the two bone buffers only when their handle is 0; a later call reuses them, and the
	 * last uploaded buffer stays bound to GL_ARRAY_BUFFER.
	 */
	@Override
	protected  void generateHardwareBuffers( final GL10 gl )
	{
		super.generateHardwareBuffers(gl);
		
		GL11 gl11 = (GL11)gl;
		
		if (_boneWeightsBufferIndex == 0 )  
		{  
			int[] tmp = new int[1];  
			gl11.glGenBuffers(1, tmp, 0);  
			_boneWeightsBufferIndex = tmp[0];  
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, _boneWeightsBufferIndex);  
			// capacity() counts floats here, so the byte size is four times it.
			gl11.glBufferData(
					GL11.GL_ARRAY_BUFFER, 
					_boneWeightsBuffer.capacity() * 4 , 
					_boneWeightsBuffer,  
					GL11.GL_STATIC_DRAW);  
			
			 
		}
		
		if (_boneIndexBufferIndex == 0 )  
		{  
			int[] tmp = new int[1];  
			gl11.glGenBuffers(1, tmp, 0);  
			_boneIndexBufferIndex = tmp[0];  
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, _boneIndexBufferIndex);  
			// capacity() is already in bytes for this ByteBuffer.
			gl11.glBufferData(
					GL11.GL_ARRAY_BUFFER, 
					_boneIndexBuffer.capacity() , 
					_boneIndexBuffer,  
					GL11.GL_STATIC_DRAW);  
			
			 
		}
		
		
	}
	
	/**
	 * Zeroing every handle, including the base ones, makes the zero checks in
	 * generateHardwareBuffers allocate and upload new buffers rather than keep the old names.
	 */
	@Override
	public void onReload(GL10 gl )
	{
		_boneWeightsBufferIndex = 0;
		_boneIndexBufferIndex = 0;
		
		vertexBufferIndex = 0;
		indexBufferIndex = 0;
		colorBufferIndex= 0;
		texcoordBufferIndex = 0;
		generateHardwareBuffers(gl);
	}
	
	@Override
	public void renderMesh(GL10 gl,
			boolean uploadToVBO2,
			int aNumInstances 
			)
	{
		// The hardware path returns early, so it skips updateVertices and the base renderer, and
		// ignores uploadToVBO2 and aNumInstances.
		if ( GLRenderer.UseHardwareSkinning() )
		{	
			renderMesh_skinned(
					(GL11) gl);
			return ;
		}
		
		// CPU skinning: vertices are rewritten from the current pose before the base draw.
		updateVertices( m_poseMatrices );
		
		super.renderMesh(gl, uploadToVBO2, aNumInstances);
	}
	
	
	/**
	 * Draws through the matrix palette like renderMesh_skinned but loads only palette slots 0 to
	 * 17, so m_poseMatrices needs at least 18 entries; it does not call generateHardwareBuffers,
	 * so the buffer handles must already exist.
	 */
	public void renderMesh_skin_split(GL11 gl11)
	{
		
		GL11Ext gl = (GL11Ext) gl11;
		
 // Enable vertex buffer  
		gl11.glEnableClientState(GL10.GL_VERTEX_ARRAY);  
		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferIndex);  
		gl11.glVertexPointer(3, GL10.GL_FLOAT, 0, 0);  
		
       DC3DTransform[] matrixPalette = m_poseMatrices;  
 
       gl11.glEnable(GL11Ext.GL_MATRIX_PALETTE_OES);   
       gl11.glMatrixMode(GL11Ext.GL_MATRIX_PALETTE_OES);   
 
       for(int i=0;i<18;i++)   
       {   
    	   float[] boneMatrix = matrixPalette[i].getMatrix();
    	   
           // Each slot becomes the current modelview times the bone matrix, so bone poses are
           // applied inside the camera transform.
           gl.glCurrentPaletteMatrixOES(i);  
           gl.glLoadPaletteFromModelViewMatrixOES();  
           gl11.glMultMatrixf(boneMatrix, 0);   
       }   
       
       byte[] B = _boneIndexBuffer.array();
       
       for ( int a=0; a<B.length; a++ )
       {
    	   if ( B[a] > 18 )
    	   {
    		   break;
    	   }
       }
       
       // Let OpenGL know we will use these two buffers.  
              
       gl11.glEnableClientState(GL11Ext.GL_MATRIX_INDEX_ARRAY_OES);   
       gl11.glEnableClientState(GL11Ext.GL_WEIGHT_ARRAY_OES);   
       
       gl11.glEnable(GL11.GL_DEPTH_TEST); 
       gl11.glDisable(GL11.GL_ALPHA_TEST);  
       gl11.glDisable(GL11.GL_BLEND);  
       gl11.glDisable(GL11.GL_LIGHTING);  
       gl11.glEnable(GL11.GL_CULL_FACE);  
       gl11.glCullFace(  GL11.GL_BACK  );
       
       
       if ( mHasTextureCoords  && mTexture != null )
       {
    	   gl11.glEnable(GL11.GL_TEXTURE_2D);
    	   
   		
   		gl11.glTexEnvf(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_MODULATE);
       	   
    	   gl11.glBindTexture( 
    			   GL11.GL_TEXTURE_2D, 
    			   mTexture.getTextureId());
    	   gl11.glMatrixMode( GL11.GL_TEXTURE );
           gl11.glLoadIdentity();
           
           gl11.glTranslatef( mTexture.getPosX(), mTexture.getPosY(), 0.f );
           gl11.glScalef( mTexture.getWidth(), mTexture.getHeight(), 1.f );
           
           gl11.glMatrixMode( GL11.GL_MODELVIEW );
           
           gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, texcoordBufferIndex);
           
               gl11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
               gl11.glTexCoordPointer(2, GL11.GL_FLOAT, 0, 0 );
       } else {
           gl11.glDisableClientState( GL11.GL_TEXTURE_COORD_ARRAY);
           gl11.glDisable(GL11.GL_TEXTURE_2D);
       }
       
       if ( mHasColorCoords )
       {
    	   gl11.glEnableClientState(GL11.GL_COLOR_ARRAY);
    	   
    	   gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, colorBufferIndex);
           
           
           gl11.glEnableClientState( GL11.GL_COLOR_ARRAY );
           gl11.glColorPointer(4 ,  GL11.GL_FLOAT  ,0 ,0 );
       }else {
           gl11.glDisableClientState( GL11.GL_COLOR_ARRAY);
       }
       
       gl11.glDisableClientState( GL11.GL_NORMAL_ARRAY);


       gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, _boneIndexBufferIndex);  
       // Two unsigned byte indices per vertex with a 2-byte stride, and below two floats with an
       // 8-byte stride, matching the layout built in createFromIndexedArrays.
       gl.glMatrixIndexPointerOES(2, GL11.GL_UNSIGNED_BYTE, 2, 0);
       gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, _boneWeightsBufferIndex);  
       gl.glWeightPointerOES(2, GL10.GL_FLOAT, 8, 0);
       
   	gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBufferIndex);
   	// The index count comes from indexShortBuffer's capacity here, while renderMesh_skinned uses
   	// mIndexBuf.length.
   	gl11.glDrawElements(GL10.GL_TRIANGLES,  indexShortBuffer.capacity() , GL10.GL_UNSIGNED_SHORT,  0);

	DC3DSceneManager.mTriangleCount += indexShortBuffer.capacity() / 3;

	gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);  
	gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
	
	gl11.glDisableClientState(GL10.GL_COLOR_ARRAY);
	gl11.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	gl11.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		gl11.glDisable(GL11.GL_TEXTURE_2D);
		 gl11.glDisable(GL11.GL_BLEND);
		 gl11.glDisable(GL11.GL_DEPTH_TEST);
	       gl11.glDisable(GL10.GL_TEXTURE_2D);
	       gl11.glDisable(GL11.GL_LIGHTING);
	       gl11.glDisable(GL11.GL_CULL_FACE);
	       gl11.glDisable(GL10.GL_ALPHA_TEST);
	       gl11.glDisable(GL11Ext.GL_MATRIX_PALETTE_OES);
		gl11.glDisableClientState(GL11Ext.GL_MATRIX_INDEX_ARRAY_OES);
    gl11.glDisableClientState(GL11Ext.GL_WEIGHT_ARRAY_OES);
	}
	
	
	/**
	 * Hardware-skinned draw: creates any missing buffers, loads one palette slot per pose matrix,
	 * binds the bone indices and weights as vertex attributes, draws every index as triangles,
	 * then resets GL state.
	 */
	public void renderMesh_skinned(GL11 gl11 )
	{
		generateHardwareBuffers(gl11);
		
		
		GL11Ext gl = (GL11Ext) gl11;
		
 // Enable vertex buffer  
		gl11.glEnableClientState(GL10.GL_VERTEX_ARRAY);  
		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferIndex);  
		gl11.glVertexPointer(3, GL10.GL_FLOAT, 0, 0);  
		
       DC3DTransform[] matrixPalette = m_poseMatrices;  
 
       gl11.glEnable(GL11Ext.GL_MATRIX_PALETTE_OES);   
       gl11.glMatrixMode(GL11Ext.GL_MATRIX_PALETTE_OES);   
 
       // One palette slot per bone, so the bone count must fit the palette size the GL
       // implementation supports.
       for(int i=0;i<matrixPalette.length;i++)   
       {   
    	   float[] boneMatrix = matrixPalette[i].getMatrix();
    	   
           gl.glCurrentPaletteMatrixOES(i);  
           gl.glLoadPaletteFromModelViewMatrixOES();  
           gl11.glMultMatrixf(boneMatrix, 0);   
       }   
       
       
       // Let OpenGL know we will use these two buffers.  
              
       gl11.glEnableClientState(GL11Ext.GL_MATRIX_INDEX_ARRAY_OES);   
       gl11.glEnableClientState(GL11Ext.GL_WEIGHT_ARRAY_OES);   
       
       gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, _boneIndexBufferIndex);  
       gl.glMatrixIndexPointerOES(2, GL11.GL_UNSIGNED_BYTE, 2, 0);
       gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, _boneWeightsBufferIndex);  
       gl.glWeightPointerOES(2, GL10.GL_FLOAT, 8, 0);
       
       gl11.glEnable(GL11.GL_DEPTH_TEST); 
       gl11.glDisable(GL11.GL_ALPHA_TEST);  
       gl11.glDisable(GL11.GL_BLEND);  
       gl11.glDisable(GL11.GL_LIGHTING);  
       gl11.glEnable(GL11.GL_CULL_FACE);  
       gl11.glCullFace(  GL11.GL_BACK  );
       
       
       if ( mHasTextureCoords  && mTexture != null )
       {
    	   gl11.glEnable(GL11.GL_TEXTURE_2D);
    	   
   		
   		gl11.glTexEnvf(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_MODULATE);
       	   
    	   gl11.glBindTexture( 
    			   GL11.GL_TEXTURE_2D, 
    			   mTexture.getTextureId());
    	   // The texture matrix maps mesh uvs into a sub-rectangle: u' = posX + width * u, so posX
    	   // 0.5 and width 0.25 send u = 1 to 0.75.
    	   gl11.glMatrixMode( GL11.GL_TEXTURE );
           gl11.glLoadIdentity();
           
           gl11.glTranslatef( mTexture.getPosX(), mTexture.getPosY(), 0.f );
           gl11.glScalef( mTexture.getWidth(), mTexture.getHeight(), 1.f );
           
           // Switching back to modelview is needed because the texture matrix was selected above.
           gl11.glMatrixMode( GL11.GL_MODELVIEW );
           
           gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, texcoordBufferIndex);
           
               gl11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
               gl11.glTexCoordPointer(2, GL11.GL_FLOAT, 0, 0 );
       } else {
           gl11.glDisableClientState( GL11.GL_TEXTURE_COORD_ARRAY);
           gl11.glDisable(GL11.GL_TEXTURE_2D);
       }
       
       if ( mHasColorCoords )
       {
    	   gl11.glEnableClientState(GL11.GL_COLOR_ARRAY);
    	   
    	   gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, colorBufferIndex);
           
           
           gl11.glEnableClientState( GL11.GL_COLOR_ARRAY );
           gl11.glColorPointer(4 ,  GL11.GL_FLOAT  ,0 ,0 );
       }else {
           gl11.glDisableClientState( GL11.GL_COLOR_ARRAY);
       }
       
       gl11.glDisableClientState( GL11.GL_NORMAL_ARRAY);
       
       
   	gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBufferIndex);

   	gl11.glDrawElements(GL10.GL_TRIANGLES,  mIndexBuf.length , GL10.GL_UNSIGNED_SHORT,  0);

       // A GL error is only printed; drawing goes on without an exception.
       int errorCode = gl11.glGetError();
       
       if ( errorCode != GL11.GL_NO_ERROR )
       {
    	   System.out.println(errorCode);
       }
	// Adds this draw's triangles to the scene-wide counter, three indices per triangle.
	DC3DSceneManager.mTriangleCount += mIndexBuf.length / 3;

	gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);  
	gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
	
	// Turns off the arrays, palette and capabilities used above, leaving depth test, culling and
	// texturing disabled whatever their state before this call.
	gl11.glDisableClientState(GL10.GL_COLOR_ARRAY);
	gl11.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	gl11.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		gl11.glDisable(GL11.GL_TEXTURE_2D);
		 gl11.glDisable(GL11.GL_BLEND);
		 gl11.glDisable(GL11.GL_DEPTH_TEST);
	       gl11.glDisable(GL10.GL_TEXTURE_2D);
	       gl11.glDisable(GL11.GL_LIGHTING);
	       gl11.glDisable(GL11.GL_CULL_FACE);
	       gl11.glDisable(GL10.GL_ALPHA_TEST);
	       gl11.glDisable(GL11Ext.GL_MATRIX_PALETTE_OES);
    	gl11.glDisableClientState(GL11Ext.GL_MATRIX_INDEX_ARRAY_OES);
	   gl11.glDisableClientState(GL11Ext.GL_WEIGHT_ARRAY_OES);
	}
	
	/**
	 * Rewrites the base vertex array from m_originalVertices using the given matrices, which are
	 * indexed by bone number and read as column-major with translation in elements 12 to 14.
	 */
	public void updateVertices(DC3DTransform [] poseMatrices)
	{
		float [] vertices = getVertices();
		
		final int totalVertices = getNumVertices();
		
		int currentPosition = 0;
		
		float[] m0;
		float[] m1;
		
		float x ;
		float y;
		float z;
		
		float finalX;
		float finalY;
		float finalZ;
		
		
		float tempX1;
		float tempY1;
		float tempZ1;
		float tempX2;
		float tempY2;
		float tempZ2;
		
		// a counts vertices while currentPosition advances by three floats per vertex.
		for ( int a =0 ;  currentPosition < totalVertices*3 ; a++  )
		{
			
			x =  m_originalVertices[currentPosition];
			y =  m_originalVertices[currentPosition+1];
			z =  m_originalVertices[currentPosition+2];
			
			final int boneIndex0 =  m_verticesBone0[a];
			final int boneIndex1 =  m_verticesBone1[a];
			
			// Two-bone case: both transformed points are blended by weight0 and 1 - weight0; with
			// weight 0.75 and x mapped to 2 and 6, the result is 0.75 * 2 + 0.25 * 6 = 3.
			if ( boneIndex1 > -1)
			{
				float weight0 = m_verticesBone0Weights[a];
				float weight1 = 1.f - weight0;

				m0 = poseMatrices[boneIndex0].getMatrix();
				m1 = poseMatrices[boneIndex1].getMatrix();
				
				tempX1 = m0[0] * x + m0[4] * y + m0[8] * z + m0[12];
				tempY1 = m0[1] * x + m0[5] * y + m0[9] * z + m0[13];
				tempZ1 = m0[2] * x + m0[6] * y + m0[10]* z + m0[14];
				
				tempX2 = m1[0] * x + m1[4] * y + m1[8] * z + m1[12];
				tempY2 = m1[1] * x + m1[5] * y + m1[9] * z + m1[13];
				tempZ2 = m1[2] * x + m1[6] * y + m1[10]* z + m1[14];

				finalX = tempX1 * weight0 + tempX2 * weight1;
				finalY = tempY1 * weight0 + tempY2 * weight1;
				finalZ = tempZ1 * weight0 + tempZ2 * weight1;

				vertices[currentPosition] = finalX;
				vertices[currentPosition + 1] = finalY;
				vertices[currentPosition + 2] = finalZ;
				
			} else {
				// Single-bone case: the stored weight is ignored and the vertex follows bone 0
				// fully.
				m0 = poseMatrices[boneIndex0].getMatrix();
				vertices[currentPosition] =(m0[0] * x + m0[4] * y + m0[8] * z + m0[12]  );
				vertices[currentPosition + 1] = (m0[1] * x + m0[5] * y + m0[9] * z + m0[13]  );
				vertices[currentPosition + 2] = (m0[2] * x + m0[6] * y + m0[10]* z + m0[14]  );
			}
			
			currentPosition+=3;
		}
	}
	
}
