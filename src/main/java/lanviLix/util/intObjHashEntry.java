package lanviLix.util;

/**
 * An entry in a HashTable bucket.
 * Each entry contains the key value as well as the data value.
 */
public class intObjHashEntry{
	/*+****************************************************************
		DATA MEMBERS
	 *-****************************************************************/

	protected int mKey;
	protected Object mValue;
	/**
	 * Next entry in the same bucket; null ends the chain. The constructor is package-private, so
	 * entries are built only inside this package.
	 */
	protected intObjHashEntry mNext;

	/*+****************************************************************
		CONSTRUCTOR
	 *-****************************************************************/

	/**
	 * Constructor for our Dictionary entry.
	 * Sets mNext to null since we start off with no other entries.
	 */
	intObjHashEntry( int key, Object value){
		mKey = key;
		mValue = value;
		mNext = null;
	}
}
