package javax.microedition.midlet;

/**
 * Thrown by startApp or destroyApp to refuse a state change; callers here then destroy or retry.
 */
public class MIDletStateChangeException extends Exception
{	
	
	/**
	 * Constructs a new <code>MIDletStateChangeException</code> 
	 * with no detail message.
	 */
	public MIDletStateChangeException() 
	{
		super();
	}

	/**
	 * Constructs a new <code>MIDletStateChangeException</code> 
	 * with the specified detail message.
	 *
	 * @param      s   the detail message.
	 */
	public MIDletStateChangeException(String s) 
	{
		super(s);
	}
	
}
