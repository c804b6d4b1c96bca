package com.talriro.minigolfcommon.game;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Contains the data for a frame (AnimationFame) and provides the ability to render that frame's
 * data to the device.
 *
 */
public class AnimationFrame
{
	private boolean         mHasNestedAnimations = false;
	private CollisionBox[]  mCollisionBox;
	private int[]           mRenderable;   // Instructions for drawing the frame of animation, 6 ints per instruction
	private int				mWidth, mHeight;
    private static boolean _alignSide = false;
    private static boolean _alignQuad = false;
    
	/**
	 * Clears the animation alignment for drawing.
	 */
    public static void clearAlignment()
    {
        _alignQuad = false;
        _alignSide = false;
    }
    
	/**
	 * Returns the image index (offset into table) for the requested pixel id, or -1 if it is not found.
	 * @param pixelId
	 */
	private static short getImageIndexForPixelId(int pixelId)
	{
		// RESOURCE_IMAGE_INDICES is read as pairs of pixel id then image index, so the loop steps
		// by 2 and returns the index of the first matching pair.
		for( int i = 0; i < AnimationIDs.RESOURCE_IMAGE_INDICES.length; i += 2 )
		{
			if( AnimationIDs.RESOURCE_IMAGE_INDICES[ i ] == pixelId )
				return (short)AnimationIDs.RESOURCE_IMAGE_INDICES[ i + 1 ];
		}
		return -1;
	}
		
    /**
     * Align drawing to a quad
     * @param align (ignored)
     */
    public static void setAlignQuad(boolean align)
    {
        // The argument is not read. Quad and side alignment exclude each other, and the setting is
        // static, so it applies to every frame drawn until clearAlignment is called.
        _alignQuad = true;
        _alignSide = false;
    }

    /**
     * Align drawing to a line side (between two points)
     * @param align (ignored)
     */
    public static void setAlignSide(boolean align)
    {
        _alignSide = true;
        _alignQuad = false;
    }
	
	
	/**
	 * Creates a frame. When clear is set, the collision boxes and render instructions start out empty.
	 * @param clear
	 * @param animation
	 */
    public AnimationFrame( boolean clear, Animation animation )
    {
        if( clear )
        {
            mCollisionBox = null;
            mRenderable   = null;
        }
    }
    
	/**
	 * Draws a specific animtion frame of a sprite to the device.
	 * 
	 * @param g			 The graphical object mapping to the device that the drawing call is drawn to.
	 * @param xOffset     x-coordinate of the upper left-hand corner to start drawing at
	 * @param yOffset	  y-coordinate of the upper left-hand corner to start drawing at
	 * @param xScale	  horizontal scale factor.
	 * @param yScale	  vertical scale factor.
	 * @param elapsedTime indicates elapsed time so we know where to start from for certain animations
	 */
    public void doDraw( GraphicsGL g, int xOffset, int yOffset, float xScale, float yScale, int elapsedTime)
    {
        int  inst;
        int  color;
        int  col, row;
        int  imageIndex;
        // A frame with no instructions keeps mRenderable null and draws nothing.
        int  numInstructions = (mRenderable != null ? (mRenderable.length / 6) : 0);
        for( inst = 0; inst < numInstructions; inst++ )
        {
            int inst_data_offset = (inst * 6);
            switch( mRenderable[ 0 + inst_data_offset ] )
            {
                // Image
            	case 1:
            		col = mRenderable[ 1 + inst_data_offset ];
            		row = mRenderable[ 2 + inst_data_offset ];
            		imageIndex = mRenderable[ 3 + inst_data_offset ];
            		
					// Quad alignment applies only to frames with at most 8 instructions. The
					// instruction index doubles as the anchor id, so instruction 1 aligns to
					// anchor 0, and instruction 3 aligns to anchors 1 and 2.
					if( _alignQuad && (numInstructions <= 8))
					{
						g.setNextDrawAsAnchor(inst);
						switch (inst)
						{
						case 1:
							g.setDrawAlignedToAnchor(0, 1);
							break;
						case 2:
							g.setDrawAlignedToAnchor(1, 8);
							break;	
						case 3:
							g.setDrawAlignedToAnchor(1, 8);
							g.setDrawAlignedToAnchor(2, 1);
							break;							
						}
						
					} else {
						if( _alignSide )
						{
							g.setNextDrawAsAnchor( inst );
							if( inst == 1 ) {
								g.setDrawAlignedToAnchor( 0, 1 );
							}
						}
					}
					
					// The position is scaled before the offset is added. For example, col 10 with
					// xScale 1.5 and xOffset 100 draws at x 115.
					g.drawImage( imageIndex, (int)(col * xScale + xOffset), (int)(row * yScale + yOffset), xScale, yScale );
					break;
				// Filled rectangle
				case 2:
					if (DavinciUtilities.ENABLE_FILLED_RECTS)
					{
						color = mRenderable[ inst_data_offset + 1 ];
						int x1 = mRenderable[2 + inst_data_offset];
						int y1 = mRenderable[3 + inst_data_offset];
						int x2 = mRenderable[4 + inst_data_offset];
						int y2 = mRenderable[5 + inst_data_offset];
						// The second corner values are scaled but not offset, so fillRect receives
						// them as extents. Only x1 and y1 get the frame offset.
						x2 = GLRenderer.scaleToCurrentWidth(x2);
						y2 = GLRenderer.scaleToCurrentHeight(y2);
						x1 = GLRenderer.scaleToCurrentWidth(x1) + xOffset;
						y1 = GLRenderer.scaleToCurrentHeight(y1) + yOffset;
						g.fillRect(x1, y1, x2, y2, color);
					}
					break;
				// Nested animation
                case 9:
                    if( DavinciUtilities.ENABLE_NESTED_ANIMATIONS )
                    {
                        int x = mRenderable[ 1 + inst_data_offset ] + xOffset;
                        int y = mRenderable[ 2 + inst_data_offset ] + yOffset;
                        int animId = mRenderable[ 4 + inst_data_offset ];
                        SpriteObject anim = DavinciUtilities.getSpriteObjectFromCache( animId );
                        if( Debugger.ASSERT_ON )
                        {
                            Debugger.doAssert( anim != null, "Nested animation " + animId + " = null." );
                            if( anim == null )
                                continue;
                        }
                        Animation currentAnim = anim.getCurrentAnimationData();
                        // Only draw when the nested animation overlaps the clip area
                        int xDelta = (x - currentAnim.getX()) + currentAnim.getWidth();
                        int yDelta = (y - currentAnim.getY()) + currentAnim.getHeight();
                        if( xDelta > g.getClipX() && yDelta > g.getClipY() &&
                            (x - currentAnim.getX()) < (g.getClipX() + g.getClipWidth()) &&
                            (y - currentAnim.getY()) < (g.getClipY() + g.getClipHeight()) )
                        {
                            // The animation is selected before the elapsed time is applied, so the
                            // time is set on the animation that is about to be drawn.
                            anim.setAnimation( 0, -2, false );
                            anim.setElapsedTime( elapsedTime );
                            anim.drawScaled( g, x, y, xScale, yScale );
                        }
                    }
                    break;
            }
        }
    }

    public void doDraw( GraphicsGL g, int offset_x, int offset_y, int elapsedTime)
    {
    	// Draws at natural size, with both scale factors equal to 1.
    	doDraw ( g, offset_x, offset_y, 1, 1, elapsedTime);
    }

	/**
	 * Returns the collision box according to its ID.
	 * @param id
	 */
    public CollisionBox getCollisionBox( int id )
    {
        CollisionBox coll = null;
        if( DavinciUtilities.ENABLE_COLLISION_BOXES )
        {
            int i,ct = 0;
            // A null collision array counts as zero boxes, so the method returns null. When IDs
            // repeat, the first box in load order is returned.
            int n = (mCollisionBox != null ? mCollisionBox.length : 0);

            if( Debugger.DEBUG )
            {
                //Check for collision boxes assigned the same ID
                for( i = 0; i < n; i++ )
                {
                    if( mCollisionBox[ i ].getId() == id )
                        ct++;
                }
                if( ct > 1 )
                {
                    Debugger.verbose( "Warning! Collision box id " + id + " found " + ct + " times!" );
                }
            }
            for( i = 0; i < n; i++ )
            {
                if( mCollisionBox[ i ].getId() == id )
                {
                    coll = mCollisionBox[ i ];
                    break;
                }
            }
        }
        return coll;
    }

    public CollisionBox[] getCollisionBoxes() {
        return mCollisionBox;
    }

    /**
     * Returns the height (in pixels) of the frame.
     */
	public int getHeight() {
		return mHeight;
	}
	
	public int[] getRenderables()	{
		return mRenderable;
	}
	
	/**
	 * Returns the width (in pixels) of the frame.
	 * 
	 */
	public int getWidth() {
		return mWidth;
	}
	
    public boolean hasNestedAnimations()
    {
        // Returns false whenever nested animations are disabled, even if the loaded frame
        // contained them.
        return DavinciUtilities.ENABLE_NESTED_ANIMATIONS && mHasNestedAnimations;
    }
	/**
	 * Loads this animation frame from the input stream.  This is called while the animation is loading.
	 * 
	 * @param in    	  The data input stream file source.
	 * @param compressed   When set, coordinates are read as bytes instead of shorts.
	 * @param pixelId_vec When not null, collects the pixel ids of the frame's images instead of resolving them to image indices.
	 */
	public void loadFrameData( DataInputStream in, boolean compressed, Vector pixelId_vec)
		throws IOException
	{
		// Shorts are read only when long coordinates are enabled and the data is not compressed.
		// Otherwise in.read() gives sizes of 0..255.
		if (ResourceIDs.ANIMATION_LONG_COORDINATES_USED && (! compressed)) {
			mWidth = in.readShort();
			mHeight = in.readShort();
		} else {
			mWidth		= in.read();
			mHeight		= in.read();
		}
		int nCollBoxes	= in.read();
		if( nCollBoxes == 0 )
			mCollisionBox	= null;
		else
			mCollisionBox = new CollisionBox[ nCollBoxes ];
		if( DavinciUtilities.ENABLE_COLLISION_BOXES )
		{
			for( int i = 0; i < nCollBoxes; i++ )
			{
				int id, x, y, w, h;

				id = in.read();
				if (ResourceIDs.ANIMATION_LONG_COORDINATES_USED && (! compressed)) {
					x	= in.readShort();
					y	= in.readShort();
					w	= in.readShort();
					h	= in.readShort();
				} else {
					/* X and Y may be negative */
					x	= in.readByte();
					y	= in.readByte();
					w	= in.read();
					h	= in.read();
				}
				mCollisionBox[ i ] = new CollisionBox( (short)x, (short)y, w, h, id );
			}
		}
		short nInst = in.readShort();
		if( nInst == 0 )
			mRenderable = null;
		else
			mRenderable = new int[ nInst * 6 ];

		for( int inst = 0; inst < nInst; inst++ )
		{
			int inst_data_offset = (inst * 6);
			int inst_type = in.read();
			int color;
			// Image
			if( inst_type == 1 )
			{
				if (ResourceIDs.ANIMATION_LONG_COORDINATES_USED && (! compressed)) {
					mRenderable[ 1 + inst_data_offset ] = in.readShort();
					mRenderable[ 2 + inst_data_offset ] = in.readShort();
				} else {
					/* X and Y positions may be negative */
					mRenderable[ 1 + inst_data_offset ] = in.readByte();
					mRenderable[ 2 + inst_data_offset ] = in.readByte();
				}
				int rw = in.read();
				// The high nibble plus one gives numInBlock and the low nibble gives transInUse.
				// For example, 0x23 yields 3 and 3.
				int numInBlock = (rw >> 4) + 1;
				int transInUse = rw & 0x0F;
				int pixelId		= in.readInt();
				// This byte is read and discarded so the next field starts at the right place in
				// the stream.
				in.read();
				if( pixelId_vec != null )
				{
					pixelId_vec.addElement( new Integer( pixelId ) );
					// When ids are being collected, the index slot holds 0. The pixel id is
					// appended to pixelId_vec in instruction order.
					mRenderable[ 3 + inst_data_offset ] = 0;
				}
				else
					mRenderable[ 3 + inst_data_offset ] = getImageIndexForPixelId( pixelId );
				mRenderable[ 4 + inst_data_offset ] = 0;
			}
			// Nested animation
			else if( DavinciUtilities.ENABLE_NESTED_ANIMATIONS && inst_type == 9 )
			{
				mHasNestedAnimations = true;
				if (ResourceIDs.ANIMATION_LONG_COORDINATES_USED && (! compressed)) {
					mRenderable[ 1 + inst_data_offset ] = in.readShort();
					mRenderable[ 2 + inst_data_offset ] = in.readShort();
				} else {
					mRenderable[ 1 + inst_data_offset ] = in.readByte();
					mRenderable[ 2 + inst_data_offset ] = in.readByte();
				}
				in.read();
				int custom_index = in.readInt(); // animID
				// The nested animation is loaded into the cache here. Slot 4 keeps the cache index
				// that doDraw passes to getSpriteObjectFromCache.
				int cached_index = DavinciUtilities.loadAnimationIntoCache( custom_index );
				mRenderable[ 4 + inst_data_offset ] = cached_index;
			}
			// Clip rectangle
			else if( DavinciUtilities.ENABLE_CLIP_RECTS && inst_type == 7 )
			{
				if (ResourceIDs.ANIMATION_LONG_COORDINATES_USED && (! compressed)) {
					mRenderable[ 1 + inst_data_offset ] = in.readShort();
					mRenderable[ 2 + inst_data_offset ] = in.readShort();
					mRenderable[ 3 + inst_data_offset ] = in.readShort();
					mRenderable[ 4 + inst_data_offset ] = in.readShort();
				} else {
					/* X and Y positions may be negative */
					mRenderable[ 1 + inst_data_offset ] = in.readByte();
					mRenderable[ 2 + inst_data_offset ] = in.readByte();
					mRenderable[ 3 + inst_data_offset ] = in.read();
					mRenderable[ 4 + inst_data_offset ] = in.read();
				}
			}
			// Shapes: color followed by coordinates
			else
			{
				// Four bytes are packed big-endian into one int. For example, bytes FF 10 20 30
				// give 0xFF102030.
				color = in.read();
				color = (color << 8) | in.read();
				color = (color << 8) | in.read();
				color = (color << 8) | in.read();
				boolean isPolygon = false;
				// c is the number of values per counted entry: 2 for type 6 and 6 for type 8. A
				// count of 4 on type 8 skips 24 values.
				int c = 2;
				if( DavinciUtilities.ENABLE_FILLED_POLYGONS && (inst_type == 8 || inst_type == 6) )
				{
					if( inst_type == 8 )
						c = 6;
					isPolygon = true;
				}
				if (ResourceIDs.ANIMATION_LONG_COORDINATES_USED && (! compressed)) {
					if( DavinciUtilities.ENABLE_FILLED_POLYGONS && isPolygon )
					{
						// Polygon coordinates are skipped
						int n = in.read() * c;
						for( int k = 0; k < n; k++ )
							in.readShort();
					}
					else
					{
						for( int j = 0; j < 4; j++ )
						{
							mRenderable[ 2 + inst_data_offset ] = in.readShort();
							mRenderable[ 3 + inst_data_offset ] = in.readShort();
							mRenderable[ 4 + inst_data_offset ] = in.readShort();
							mRenderable[ 5 + inst_data_offset ] = in.readShort();
						}
					}
				} else {
					if( DavinciUtilities.ENABLE_FILLED_POLYGONS && isPolygon )
					{
						// Polygon coordinates are skipped
						int n = in.read() * c;
						for( int k = 0; k < n; k++ )
							in.readByte();
					}
					else
					{
						/* X and Y positions may be negative */
						mRenderable[ 2 + inst_data_offset ] = in.readByte();
						mRenderable[ 3 + inst_data_offset ] = in.readByte();
						// Lines (type 4) store a second signed point. Other shapes store an
						// unsigned width and height.
						if( (DavinciUtilities.ENABLE_LINES) && (inst_type == 4) )
						{
							mRenderable[ 4 + inst_data_offset ] = in.readByte();
							mRenderable[ 5 + inst_data_offset ] = in.readByte();
						}
						else
						{
							mRenderable[ 4 + inst_data_offset ] = in.read();
							mRenderable[ 5 + inst_data_offset ] = in.read();
						}
					}
				}
				// Shapes keep the color in slot 1 and the coordinates in slots 2..5.
				mRenderable[ 1 + inst_data_offset ]	= color;
			}
            // The type is written after the instruction's data, for every instruction including
            // types that no branch recognizes.
            mRenderable[ inst_data_offset ] = inst_type;
        }
	}
	
	/**
	 * Sets the height (in pixels) of the frame.
	 * @param height
	 */
	public void setHeight(int height) {
		mHeight = height;
	}
	
	/**
	 * Sets the width (in pixels) of the frame.
	 * @param width
	 */
	public void setWidth(int width) {
		mWidth = width;
	}
}
