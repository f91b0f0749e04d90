/*
 * An unchecked exception offering the three common RuntimeException constructors, so callers need
 * not declare it.
 */
package app.error;

public final class AppException extends RuntimeException
{
	public AppException()
	{
		super();
	}
	
	public AppException(String msg)
	{
		super(msg);
	}
	
	public AppException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
