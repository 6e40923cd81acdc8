package nz.pelsarix.gns.gis.ims;

import com.esri.sde.sdk.client.SeShape;

/**
 * Thrown when an imported shape is incomplete, containing errors encountered while building
 * the shape geometry. Errors that are flagged as non-fatal are warnings; errors flagged
 * as fatal mean that one or more parts of the shape could not be added.
 */
public class IncompleteShapeException extends Exception {
	/**
	 * A fixed serialVersionUID keeps serialized instances compatible while the fields stay
	 * unchanged.
	 */
	private static final long serialVersionUID = 20050818L;
	/**
	 * Kept as passed, so callers can still use the parts that were added successfully.
	 */
	private SeShape shape;
	private boolean fatal;
	/**
	 * Creates a new instance of IncompleteShapeException
	 * Arguments:
	 * @param shape the SeShape generated, possibly incomplete
	 * @param error the error message
	 * @param fatal true if the error is fatal, otherwise false.
	 */
	public IncompleteShapeException(SeShape shape, String error, boolean fatal) {
		super(error);
		this.shape = shape;
		this.fatal = fatal;
	}
	/**
	 * Returns the shape passed into the object constructor.
	 * 
	 * @return the SeShape object containing the (possibly incomplete) shape generated
	 */
	public SeShape getShape()
	{
		return shape;
	}
	/**
	 * Indicates if the exception is marked as fatal.
	 * @return true if the error is fatal
	 */
	public boolean isFatal()
	{
		return fatal;
	}
}
