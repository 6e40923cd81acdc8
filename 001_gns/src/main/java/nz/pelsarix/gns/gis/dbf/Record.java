/*
 * Holds one row's values keyed by the parent file's Field objects, which have no equals override,
 * so names are resolved through DBFFile.getField and unknown names throw.
 */
package nz.pelsarix.gns.gis.dbf;

import java.util.HashMap;

import nz.pelsarix.gns.gis.ShapeRecord;

public class Record extends HashMap<Field, Object> {
	private static final long serialVersionUID = 20070504L;
	DBFFile parent;
	
	public Record(DBFFile file) {
		this.parent = file;
	}
	
	public void set(String fieldName, Object value) {
		Field field = this.parent.getField(fieldName);
		put(field, value);
	}
	
	public void getAttributesFrom(ShapeRecord from) {
		for (String name : from.getAttributes()) {
			this.set(name, from.getAttributeValue(name));
		}
	}
	
	public Object getAttribute(String fieldName) {
		Field field = this.parent.getField(fieldName);
		return get(field);
	}
	
	/**
	 * Performs the same copy as getAttributesFrom.
	 */
	public void setFromRecord(ShapeRecord record) {
		for (String name : record.getAttributes()) {
			set(name, record.getAttributeValue(name));
		}
	}
}
