package nz.pelsarix.gns.gis.ims;

/**
 * Thrown when the AXL structure is incompatible with the AXLUtils utility class. An alternative
 * method for accessing the source data may be required.
 * 
 * @see AXLUtils
 */
public class IncompatibleAXLException extends Exception {
	/**
	 * A fixed serialVersionUID keeps serialized instances compatible while the fields stay
	 * unchanged.
	 */
	private static final long serialVersionUID = 20050818L;
	/**
	 * Creates a new IncompatibleAXLException
	 *
	 */
	public IncompatibleAXLException() {
		super();
	}
	/**
	 * Creates a new IncompatibleAXLException, with the mandatory message parameter
	 * used to explain the error.
	 * 
	 * @param message the message to include
	 */
	public IncompatibleAXLException(String message) {
		super(message);
	}
	/**
	 * Creates a new IncompatibleAXLException, with the mandatory message parameter
	 * used to explain the error, including an underlying cause.
	 * 
	 * @param message the message to include
	 * @param cause the java.lang.Throwable representing the underlying cause of the error
	 */
	public IncompatibleAXLException(String message, Throwable cause) {
		super(message, cause);
	}
	/**
	 * Creates a new IncompatibleAXLException, including an underlying cause.
	 * 
	 * @param cause the java.lang.Throwable representing the underlying cause of the error
	 */
	public IncompatibleAXLException(Throwable cause) {
		super(cause);
	}
}
