/*
 * Unchecked exception for coordinates a datum cannot accept or parse.
 */
package nz.pelsarix.gns.util.map;

public class InvalidCoordinateException extends RuntimeException {
	public InvalidCoordinateException() {
		super();
	}

	public InvalidCoordinateException(String s) {
		super(s);
	}
}
