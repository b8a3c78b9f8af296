/*
 * Checked exception whose message defaults to a fixed stop text when no message is given.
 */
package ZenteRel;

public class StopException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * Default constructor: "Stopped by user!!";
	 */
	public StopException()
	{
		super("Stopped by user!!");
	}

	public StopException(String _msg)
	{
		super(_msg);
	}

}
