package javax.microedition.midlet;

/**
 * MIDP's checked exception for a MIDlet that cannot change its lifecycle state.
 */
public class MIDletStateChangeException extends Exception
{
	public MIDletStateChangeException()
	{
	}

	public MIDletStateChangeException(String message)
	{
		super(message);
	}
}
