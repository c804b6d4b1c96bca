package javax.microedition.rms;

/**
 * J2ME's general record store failure; here it reports a store file that could not be read or
 * written.
 */
public class RecordStoreException extends Exception
{
	public RecordStoreException(String message)
	{
		super(message);
	}
}
