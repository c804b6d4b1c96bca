package lanviLix.util;

/**
 * Separately chained map from int keys to objects, where each bucket holds a singly linked list of
 * entries. The constructors are package-private. Capacity must be positive because hashKey takes a
 * remainder by it.
 */
public class intObjHashtable 
{
   // Constants
   private static final int DEFAULT_CAPACITY = 20;  // starting size of table
   private static final float DEFAULT_LOAD_FACTOR = 0.7f;  // max load factor
   
   // Members
   private int mCapacity;  // initial capacity (number of buckets)
   private intObjHashEntry[] mTable;  // array of entries
   private int mNumElements;  // number of elements
   private float mMaxLoadFactor;  // max load factor 
   
   // Construction
   intObjHashtable()
   {
      mCapacity = DEFAULT_CAPACITY;
      mMaxLoadFactor = DEFAULT_LOAD_FACTOR;
      mNumElements = 0;
      mTable = new intObjHashEntry[mCapacity];
   }
   
   intObjHashtable( int capacity )
   {
      mCapacity = capacity;
      mMaxLoadFactor = DEFAULT_LOAD_FACTOR;
      mNumElements = 0;
      mTable = new intObjHashEntry[mCapacity];
   }
   
   intObjHashtable( int capacity, float loadFactor )
   {
      mCapacity = capacity;
      mMaxLoadFactor = loadFactor;
      mNumElements = 0;
      mTable = new intObjHashEntry[mCapacity];
   }

   // Methods
   void clear()
   {
      // Buckets are emptied, but the table keeps its length.
      for( int i = 0; i < mTable.length; ++i )
         mTable[i] = null;
      mNumElements = 0;
   }
   
   boolean containsKey( int key )
   {
      int index = hashKey(key);
      
      if( mTable[index] != null )
      {
         intObjHashEntry curr = mTable[index];
         while( curr.mKey != key )
         {
            if( curr.mNext == null )
               return false;
            
            curr = curr.mNext;
         }
         return true;
      }
      return false;
   }
   /**
    * Values are compared by reference with ==, not equals, and every bucket is scanned.
    */
   boolean containsValue( Object value )
   {
      for( int i = 0; i < mTable.length; ++i )
      {
         if( mTable[i] != null )
         {
            intObjHashEntry curr = mTable[i];
            while( true )
            {
               if( curr.mValue == value )
                  return true;
               if( curr.mNext == null )
                  break;
               curr = curr.mNext;
            }
         }
      }
      return false;  
   }
   
   /**
    * Null is returned both for a missing key and for a key stored with a null value.
    */
   Object get( int key )
   {
      // Default value
      Object ret = null;
      
      // Get index of key
      int index = hashKey(key);      
      
      // If we have a list in this location
      if( mTable[index] != null )
      {
         // Spin through nodes looking for key
         intObjHashEntry curr = mTable[index];
         while( curr.mKey != key )
         {
            // No next, so return null
            if( curr.mNext == null )
               return ret;
            
            // Next to try
            curr = curr.mNext;
         }

         // Got it, return value 
         ret = curr.mValue;
      }
      
      return ret;
   }
   
   boolean isEmpty()
   {
      return mNumElements == 0;
   }
   
   /**
    * Returns the previous value when the key exists, otherwise null. New keys go to the end of
    * their chain, and only they raise the element count.
    */
   Object put( int key, Object value )
   {
      Object ret = null;
      // Get index
      int index = hashKey( key );
      
      // Create node to insert.
      intObjHashEntry node = new intObjHashEntry(key, value);
      
      // if something in there
      if( mTable[index] != null )
      {
         // Spin until you find the key or the end
         intObjHashEntry temp = mTable[index];
         while( temp.mKey != key )
         {
            if( temp.mNext == null )
               break;
            
            temp = temp.mNext;
         }
         
         // If we found it, replace value and return old
         if( temp.mKey == key )
         {
            ret = temp.mValue;
            temp.mValue = value;
         }
         else 
         {
            // Otherwise append to end
            temp.mNext = node;
            increaseElementCount();
         }
      }
      else
      {
         // Nothing in there, just add to that location in the table
         mTable[index] = node;
         increaseElementCount();
      }
      
      return ret;
   }
   
   /**
    * node trails curr as the previous entry so the chain can be relinked around the removed one. A
    * null result means the key is absent or its value was null.
    */
   Object remove( int key )
   {
      // Get index
      int index = hashKey( key );
      
      // Default value
      Object ret = null;
      
      // if something in there
      if( mTable[index] != null )
      {
         // Find the correct entry to remove
         intObjHashEntry node = null;
         intObjHashEntry curr = mTable[index];
         while( curr.mKey != key )
         {
            if( curr.mNext == null )
               return null;
            
            node = curr;
            curr = curr.mNext;
         }

         // Return Value
         ret = curr.mValue;
         
         // If we didn't move in the list
         if( node == null )
            // Then we are the head, so the next entry becomes the head
            mTable[index] = curr.mNext;
         else
            // Otherwise unlink the entry from the previous one
            node.mNext = curr.mNext;
         
         // Make sure to adjust the size
         --mNumElements;
      }
      
      return ret;
   }
   
   int size()
   {
      return mNumElements;
   }
   
   // Private
   private int hashKey( int aKey )
   {
      // Example with capacity 20: key 4 gives 7*4 = 28, and 28 % 20 = 8. Key -1 gives 2*-1 = -2,
      // which is lifted to 18.
      int index = (((aKey+3)*aKey)%7562519)%mCapacity;
      // Overflow or negative keys can give a negative remainder
      return index < 0 ? index + mCapacity : index;
   }
   private void increaseElementCount()
   {
      // Increase size
      ++mNumElements;
      // Reached only when a new key is added, so replacing a value never triggers this check.
      if( ((float)mNumElements/(float)mCapacity) > mMaxLoadFactor )
         rehash();
   }
   
   // Not implemented
   private void rehash()
   {   
   }
}
