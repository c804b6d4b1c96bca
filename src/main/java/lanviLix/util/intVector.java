package lanviLix.util;

/**
 * Growable int list. Only the first mSize slots of mContents hold elements; later slots are
 * unused. An increment of -1 fixes the capacity, so growing past it throws
 * IndexOutOfBoundsException.
 */
public class intVector
{
   // Constants
   private static final int DEFAULT_INITIAL_CAPACITY = 10;
   private static final int DEFAULT_INCREMENT = 10;
   private static final boolean DEBUG = true;
   
   // Private members.
   private int[] mContents;
   private int mIncrement;
   private int mSize;

   // Construction
   public intVector()
   {
      mContents  = new int[DEFAULT_INITIAL_CAPACITY];
      mIncrement = DEFAULT_INCREMENT;
   }
   public intVector( int initialCapacity )
   {
      mContents  = new int[initialCapacity];
      mIncrement = DEFAULT_INCREMENT;
   }
   public intVector( int initialCapacity, int increment ) 
   {
      mContents = new int[initialCapacity ];
      mIncrement = increment;
   }

   // Methods.
   public void add( int value )
   {
      // Increase size if full
      if( mSize >= mContents.length )
         increaseSize();
      
      // Add element
      mContents[mSize++] = value;
   }
   
   /**
    * index must lie in 0..mSize and is not checked here. Example: [1,2,3] with add(1,9) moves 3
    * then 2 up one slot, giving [1,9,2,3].
    */
   public void add( int index, int value )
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
   public void addElement( int Value )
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
   public boolean contains( int value )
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
   public int elementAt( int index )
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
      int newArray[] = new int[Math.max(minimumCapacity,mSize)]; 
      
      // Copy existing contents
      System.arraycopy( mContents, 0, newArray, 0, mSize );
      
      // swap new array with our array
      mContents = newArray;
   }
   public int firstElement()
   {
      // throw exception if mSize is zero
      if( mSize == 0 )
         throw new IndexOutOfBoundsException();
      
      return mContents[0];
   }
   public int get( int index )
   {
      // Return mContents[index] with appropriate error checking
      // (similar to elementAt())
      if( index < 0 || index >= mSize )
         throw new IndexOutOfBoundsException();
      return mContents[index];
   }
   public void insertElementAt( int value, int index )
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
   public void removeElement( int value )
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
    * Example: removing index 1 from [1,2,3] copies 3 down into slot 1 and gives [1,3].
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
      int[] newArray = new int[mContents.length+mIncrement];
      System.arraycopy(mContents, 0, newArray, 0, mSize);
      mContents = newArray;
   }
   
   
}
