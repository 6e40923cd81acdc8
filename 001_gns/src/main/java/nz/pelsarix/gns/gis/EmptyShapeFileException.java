package nz.pelsarix.gns.gis;

/**
 * A checked exception, so callers must catch or declare it. All four constructors pass their
 * arguments straight to Exception.
 */
public class EmptyShapeFileException extends Exception {
	
	/** serialVersionUID */
	private static final long serialVersionUID = 20050818L;

	/**
	 * Creates a new EmptyShapeFileException with <code>null</code> as its detail
	 * message.
	 */
	public EmptyShapeFileException() {
		// The detail message stays null.
		super();
	}

	/**
	 * Create a new EmptyShapeFileException with the given explanatory
	 * string as its detail message.
	 * 
	 * @param message
	 *            Description of why this exception was raised, to be used as a
	 *            detail message for the exception.
	 */
	public EmptyShapeFileException(String message) {
		super(message);
	}

	/**
	 * Creates a new EmptyShapeFileException with the given explanatory
	 * string and an underlying <code>Throwable</code> cause for why this
	 * exception was created.
	 * 
	 * @param message
	 *            Description why this exception was raised, to be used as a
	 *            detail message for the exception.
	 * @param cause
	 *            The underlying error that caused this exception to be created.
	 */
	public EmptyShapeFileException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Create a new EmptyShapeFileException with the given underlying
	 * <code>Throwable</code> cause for why this exception was created,
	 * with an automatic detail message using the string representation of the
	 * given cause.
	 * 
	 * @param cause
	 *            The underlying error that caused this exception to be created.
	 */
	public EmptyShapeFileException(Throwable cause) {
		super(cause);
	}
}
