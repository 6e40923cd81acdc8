/*
 * Describes one table column by name, dBase type code, byte width and decimal scale. The
 * constructors enforce which widths and scales each type permits.
 */
package nz.pelsarix.gns.gis.dbf;

public class Field {
	// TODO check length suitability for Type
	private String name;
	private int length;
	private Type type;
	private int scale;
	
	public static enum Type {
		/**
		 * A length of -1 marks a variable-width type that must be given a length; positive lengths
		 * are fixed.
		 */
		CHARACTER('C', -1, false),
		NUMBER('N', -1, true),
		FLOAT('F', -1, true),
		LOGICAL('L', 1, false),
		DOUBLE('O', 8, false),
		DATE('D', 8, false);
				
		private char representation;
		private int length;
		private boolean hasScale;
		
		Type(char representation, int length, boolean hasScale) {
			this.representation = representation;
			this.length = length;
			this.hasScale = hasScale;
		}
		
		public char getRepresentation() {
			return representation;
		}
		
		public int getLength() {
			return length;
		}
		
		public boolean hasScale() {
			return hasScale;
		}
	}
	
	public String getName() {
		return name;
	}
	
	public int getLength() {
		return length;
	}

	public Type getType() {
		return type;
	}

	/**
	 * Only fixed-width types can use this form, taking their own length.
	 */
	public Field(String name, Type type) {
		if (type.getLength() < 0) {
			throw new IllegalArgumentException("No default length is available!");
		}
		
		this.name = name;
		this.type = type;
		this.length = type.getLength();
	}
	
	/**
	 * Variable types accept any length, while fixed types accept only their own, so DOUBLE accepts
	 * only 8.
	 */
	public Field(String name, Type type, int length) {
		if (type.getLength() > 0 && type.getLength() != length) {
			throw new IllegalArgumentException("Type does not allow variable length!");
		}
		
		this.name = name;
		this.type = type;
		this.length = length;
		this.scale = 0;
	}
	
	/**
	 * The width is not checked against the type here.
	 */
	public Field(String name, Type type, int length, int scale) {
		if (!type.hasScale()) {
			throw new IllegalArgumentException("Type does not allow a scale!");
		}
		
		this.name = name;
		this.type = type;
		this.length = length;
		this.scale = scale;
		
	}

	public int getScale() {
		return scale;
	}
}
