package nz.pelsarix.gns.gis;

import java.io.IOException;

/**
 * Generic FileIOException to be raised when file formats, mostly file headers, are corrupt. 
 *
 */
public class FileFormatException extends IOException {
	private static final long serialVersionUID = 20050818L;

	/**
	 * As an IOException, it is caught by any handler for read errors.
	 */
	public FileFormatException(String message) {
		super(message);
	}

}
