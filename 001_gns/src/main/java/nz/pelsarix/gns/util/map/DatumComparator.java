/*
 * Compares two datums by human name; any argument that is not a Datum, null included, throws
 * InvalidCoordinateException.
 */
package nz.pelsarix.gns.util.map;

import java.io.Serializable;
import java.util.Comparator;

/**
 *  Orders datums by their human readable name, ignoring case.
 */
public class DatumComparator implements Comparator, Serializable
{
	public int compare(Object o1, Object o2) {
		if(!(o1 instanceof Datum) || 
				!(o2 instanceof Datum)) 
			throw new InvalidCoordinateException();
		String s1 = ((Datum)o1).getHumanName();
		String s2 = ((Datum)o2).getHumanName();
		return s1.compareToIgnoreCase(s2);
	}
}
