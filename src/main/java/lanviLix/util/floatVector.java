package lanviLix.util;

public class floatVector {
   // Constants
   private static final int DEFAULT_INITIAL_CAPACITY = 10;
   private static final int DEFAULT_INCREMENT = 10;
   private static final boolean DEBUG = true;
   
   // Private members.
   private float[] mContents;
   private int mIncrement;
   private int mSize;

   // Construction
   public floatVector()
   {
      mContents  = new float[DEFAULT_INITIAL_CAPACITY];
      mIncrement = DEFAULT_INCREMENT;
   }
   public floatVector( int initialCapacity )
   {
      mContents  = new float[initialCapacity];
      mIncrement = DEFAULT_INCREMENT;
   }
   public floatVector( int initialCapacity, int increment ) 
   {
      mContents = new float[initialCapacity ];
      mIncrement = increment;
   }

   // Methods.
   public void add( float value )
   {
      // Increase size if full
      if( mSize >= mContents.length-1 )
         increaseSize();
      
      // Add element
      mContents[mSize++] = value;
   }
   
   /**
    * index must lie in 0..mSize and is not checked here. Example: [a,b,c] with add(1,x) moves c
    * then b up one slot, giving [a,x,b,c].
    */
   public void add( int index, float value )
   {
      // Increase size if full
      if( mSize == mContents.length )
      {
         increaseSize();
      }

      // Move elements from index+1 onward up the vector
      for( int j = mSize; j>=index+1; --j )
         mContents[j] = mContents[j-1];
     
      // Insert element at index
      mContents[index] = value;
     
      // Size increased
      ++mSize;
   }
   public void addElement( float Value )
   {
      add( Value );
   }
   public int capacity( int ni )
   {
      return mContents.length;
   }
   /**
    * Capacity and stored values are kept; only the size is reset. The argument is ignored and 0 is
    * always returned.
    */
   public int clear( int ni )
   {
      mSize = 0;
      return 0;
   }
   /**
    * Exact == comparison: NaN is never found, and 0.0f matches -0.0f.
    */
   public boolean contains( float value )
   {
      // This is a linear search in some implementations, so
      // this operation can be expensive
      for( int i = 0; i < mSize; ++i )
      {
         if( mContents[i] == value )
            return true;
      }
      return false;
   }
   public float elementAt( int index )
   {
      // if index < 0 or index >= mSize
      if( index < 0 || index >= mSize )
         throw new IndexOutOfBoundsException();
      
      return mContents[index];
   }
   /**
    * This can also shrink the storage, but never below the current size.
    */
   public void ensureCapacity( int minimumCapacity )
   {
      // Reallocate our contents storage with new size == max(minimumCapacity, mSize)
      float newArray[] = new float[Math.max(minimumCapacity,mSize)]; 
      
      // Copy existing contents
      System.arraycopy( mContents, 0, newArray, 0, mSize );
      
      // swap new array with our array
      mContents = newArray;
   }
   public float firstElement()
   {
      // throw exception if mSize is zero
      if( mSize == 0 )
         throw new IndexOutOfBoundsException();
      
      return mContents[0];
   }
   public float get( int index )
   {
      // Return mContents[index] with appropriate error checking
      // (similar to elementAt())
      if( index < 0 || index >= mSize )
         throw new IndexOutOfBoundsException();
      return mContents[index];
   }
   public void insertElementAt( float value, int index )
   {
      add( index, value );
   }
   public boolean isEmpty()
   {
      return mSize == 0;
   }
   public void removeAllElements()
   {
      // Set mSize to zero
      mSize = 0;
   }
   /**
    * Only the first match is removed; an absent value leaves the vector unchanged.
    */
   public void removeElement( float value )
   {
      // Similar to contains, but we must remember the index where we found Value
      // so that we can call removeElementAt to do all of the work for us
      // (This is a linear search.)
      int indexToRemove = -1;
      
      for( int i = 0; i < mSize; ++i )
      {
         if( mContents[i] == value ) 
         {
            indexToRemove = i;
            break;
         }
      }
      if( indexToRemove >= 0)
         removeElementAt( indexToRemove ); 
   }
   /**
    * Example: removing index 1 from [a,b,c] copies c down into slot 1 and gives [a,c].
    */
   public void removeElementAt( int index )
   {
      // if index < 0 or index >= mSize
      if( index < 0 || index >= mSize )
         throw new IndexOutOfBoundsException();

      // Move all elements above index down one.
      while( index < mSize-1 )
      {
         mContents[index] = mContents[index+1];
         ++index;
      }

      // Array is now one shorter.
      --mSize;
   }
   public int size()
   {
      return mSize;
   }


   /**
    * Example: capacity 10 with increment 10 becomes 20. Only the first mSize values are copied.
    */
   private void increaseSize()
   {
      // if constructed with increment = -1, throw exception
      if( mIncrement == -1 )
      {
         throw new IndexOutOfBoundsException();
      }
      
      // Otherwise increase contents array size by mIncrement elements     
      float[] newArray = new float[mContents.length+mIncrement];
      System.arraycopy(mContents, 0, newArray, 0, mSize);
      mContents = newArray;
   }
   
   
}
