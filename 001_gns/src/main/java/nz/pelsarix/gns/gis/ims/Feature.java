/*
 * Holds one feature's field values keyed by field name, copied from the map passed in, with the
 * feature's envelope kept alongside.
 */
package nz.pelsarix.gns.gis.ims;

import com.esri.aims.mtier.model.envelope.Envelope;

import java.util.Hashtable;

public class Feature extends Hashtable {
	private static final long serialVersionUID = 20050818L;
	private Envelope envelope;
	
	public Feature(Envelope envelope, Hashtable fields) {
		super(fields.size());
		putAll(fields);
		this.envelope = envelope;
	}
	
	public String getAttributeValue(String name) {
		return (String)get(name);
	}
}
