package nz.pelsarix.gns.gis;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.Vector;

import nz.pelsarix.gns.gis.dbf.Field;

/**
 * Random-access reader for dBASE tables. The field layout and the section sizes are read on first
 * use and then cached. The reading methods are synchronized because each one repositions the
 * shared channel.
 */
public class DBFReader {
	/**
	 * Constant names match the one-character type codes. '@' and '+' cannot be identifiers, so
	 * they are mapped to AT and PLUS by hand. Types without a writer type are rejected by
	 * getWriterEquivalent.
	 */
	public static enum DataType {
		C(Field.Type.CHARACTER),
		N(Field.Type.NUMBER),
		L(Field.Type.LOGICAL),
		D(Field.Type.DATE),
		M,
		F(Field.Type.FLOAT),
		B,
		G,
		P,
		Y,
		/**
		 * T and AT are decoded from binary into Date. Every other type is read as trimmed text.
		 */
		T(Date.class),
		I,
		V,
		X,
		AT(Date.class),
		PLUS,
		UNKNOWN;
		
		private Class<?> repClass;
		private Field.Type writerType;
		
		DataType() {
			this(String.class);
		}
		
		private DataType(Field.Type writerType) {
			this(String.class,writerType);
		}
		
		private DataType(Class<?> repClass) {
			this.repClass = repClass;
		}
		
		private DataType(Class<?> repClass, Field.Type writerType) {
			this.repClass = repClass;
			this.writerType = writerType;
		}
		
		public Class<?> getRepresentativeClass() {
			return repClass;
		}
		
		public Field.Type getWriterEquivalent() {
			if (writerType == null) throw new IllegalArgumentException(toString() + " not a writable field type");
			return writerType;
		}
	}
	
	/** A field value. The type of value depends on what class the FieldType parses to. */
	public static class DBFField<T> {
		T value;
		
		public DBFField(T value) {
			this.value = value;
		}
		
		public T getValue() {
			return value;
		}
		
		@Override
		public String toString() {
			return value.toString();
		}
	}
	
	/** record buffer size */
	private short recordSize = -1;
	
	/** start of regular data */
	private short headerSize = -1;
	private int[] fieldSizes;
	private int[] fieldScales;
	private Vector<String> fieldNames;
	private Vector<DataType> fieldTypes;
	private FileChannel channel;
	
	public DBFReader(FileChannel channel) {
		this.channel = channel;
	}
	
	public void close() throws IOException { channel.close(); }

	/** Gets the field names in use.
	 * @return Vector of field names */
	public synchronized Vector<String> getFieldNames() throws IOException {
		if (fieldNames == null) getFields();
		return fieldNames;
	}
	
	/** Gets field names, types and sizes. */
	private synchronized void getFields() throws IOException {
		// Descriptors are 32 bytes each, starting at byte 32, and end at a 0x0d byte. For example,
		// with 3 fields the terminator sits at byte 128.
		fieldNames = new Vector<String>();
		fieldTypes = new Vector<DataType>();
		Vector<Integer> sizes = new Vector<Integer>();
		Vector<Integer> scales = new Vector<Integer>();
		
		//Position and fill the buffer
		channel.position(32);
		ByteBuffer buffer = ByteBuffer.allocate(32);
		byte b;
		int i;
		
		while(true) {
			buffer.rewind();
			channel.read(buffer);
			buffer.rewind();
			
			b = buffer.get(0);
			
			//0x0d terminates the field descriptors
			if (b==0x0d) break;
			
			//Find length of name field
			i=0;
			// The name is the run of bytes before the first zero.
			while (buffer.get()!=0)
				i++;
			
			//Copy the name field
			fieldNames.add(new String(buffer.array(),0,i));
			
			//Field type
			try {
				// Byte 11 is the type code. valueOf throws for codes that are not constant names,
				// and those codes are then mapped to AT, PLUS or UNKNOWN.
				fieldTypes.add(DataType.valueOf(
					new String(new byte[] {
						(byte)(buffer.array()[11]&0xFF)
					})));
			} catch (Exception e) {
				if (new String(new byte[] {
					(byte)(buffer.array()[11]&0xFF)
				}).equals("@")) fieldTypes.add(DataType.AT);
				else if (new String(new byte[] {
						(byte)(buffer.array()[11]&0xFF)
					}).equals("+")) fieldTypes.add(DataType.PLUS);
				else fieldTypes.add(DataType.UNKNOWN);
			}
					
			//Field data size
			sizes.add(buffer.array()[16]&0xFF);
			//Decimal count
			scales.add(buffer.array()[17]&0xFF);
		}
		
		fieldSizes = new int[sizes.size()];
		fieldScales = new int[sizes.size()];
		
		for(int j=0;j<fieldSizes.length;j++) {
			fieldSizes[j] = sizes.get(j);
			fieldScales[j] = scales.get(j);
		}
	}
	
	/** Gets all the values for a record. Data type is NOT checked.
	 * @param index The row index to get.
	 * @return Vector of strings (data field values), parsed in the order that
	 * the fields are in (see getFieldNames). Some values may be blank.
	 * @see #getDataField */
	public synchronized Vector<String> getData(int index) throws IOException {
		if (fieldNames==null) getFields();
		scanToRecord(index);
		
		int numFields = fieldSizes.length;
	
		Vector<String> v = new Vector<String>(numFields);
	
		for (int i=0;i<numFields;i++){
			// Fields are read back to back, so this order must match fieldSizes.
			v.add(getValue(fieldSizes[i]));
		}
		
		return v;
	}
	
	public synchronized List<DBFField<?>> getDataFields(int index) throws IOException {
		if (fieldNames==null) getFields();
		scanToRecord(index);
		
		int numFields = fieldSizes.length;
	
		ArrayList<DBFField<?>> v = new ArrayList<DBFField<?>>(numFields);
	
		for (int i=0;i<numFields;i++){
			v.add(getFieldValue(i,fieldSizes[i],fieldTypes.get(i),fieldTypes.get(i).getRepresentativeClass(),false));
		}
		
		return v;
	}

	
	private <T>DBFField<T> getFieldValue(int fieldIndex, int fieldSize, DataType type, Class<T> representativeClass, boolean skipTo) throws IOException {
		
		// With skipTo, the channel first moves past every earlier field in the row to land on this
		// one.
		if (skipTo) for (int i=0; i<fieldIndex; i++) {
			channel.position(channel.position()+fieldSizes[i]);
		}
		
		if (representativeClass.equals(String.class)) {
			// Every text-represented type, D included, returns the trimmed text unchanged.
			return new DBFField<T>((T)getValue(fieldSize));
		} else { //time value
			ByteBuffer buf = ByteBuffer.allocate(fieldSizes[fieldIndex]);
			
			channel.read(buf);
			byte[] array = buf.array();
			
			switch (fieldTypes.get(fieldIndex)) {
			case T:
			case AT:
				long date = 0;
				long time = 0;
				int thisByte;
				
				for (int i=0;i<4;i++) {
					thisByte = 0xFF & array[i];
					date |= thisByte << (8*i);
				}
				for (int i=4;i<8;i++) {
					thisByte = 0xFF & array[i];
					time |= thisByte << (8*(i-4));
				}
				
				//The timestamp holds a little-endian Julian day number in the
				//first 4 bytes and the milliseconds since midnight in the last 4.
				GregorianCalendar cal = new GregorianCalendar(new SimpleTimeZone(12*60*60*1000,"NZST"));
				cal.set(2006, 9, 31, 0, 0, 0);
				cal.set(GregorianCalendar.MILLISECOND, 0);
				date = date-2454040;//Julian day 2454040 is 31 October 2006, the base date above
				cal.add(GregorianCalendar.DATE, (int)(date));
				// The milliseconds are split. For example, 3,725,500 adds 500 ms here and 3725
				// seconds below.
				cal.add(GregorianCalendar.MILLISECOND, (int)(time%1000));
				time = (long)Math.floor((double)time/1000);
				cal.add(GregorianCalendar.SECOND, (int)(time));
				
				return new DBFField<T>((T)(cal.getTime()));
			}
		}

		return null;
	}
	
	/** Get the data field value for a specific cell in a specific row.
	 * Data type is checked.
	 * @param index The row index, starting with zero for the first row in the file.
	 * @param field The field name in question.
	 * @param returnClass The representative class of the field's type.
	 * @return The value in question, dependent on what the actual field type
	 * is understood to be. Some value may be blank.
	 * @throws IllegalArgumentException if returnClass does not match the field type
	 * @see #getFieldIndex */
	public synchronized <T> DBFField<T> getDataField(int index, String field, Class<T> returnClass) throws IOException {
		int fndx = getFieldIndex(field);
		
		scanToRecord(index);

		// A class other than the field's representative class throws. For example, String.class
		// for a T field.
		if (!returnClass.equals(fieldTypes.get(fndx).getRepresentativeClass())) throw new IllegalArgumentException("Invalid return class: "+returnClass);
		
		return getFieldValue(fndx,fieldSizes[fndx],fieldTypes.get(fndx),returnClass,true);
	}
	
	private String getValue(int size) throws IOException{
		ByteBuffer buf = ByteBuffer.allocate(size);

		channel.read(buf);

		byte[] array = buf.array();
		// Zero bytes become spaces so that trim drops them. For example, "ab" followed by two zero
		// bytes gives "ab".
		for(int i = 0; i < size; i++) if(array[i]==0) array[i]=' ';

		return new String(array).trim();
	}
	
	private synchronized void scanToRecord(int index) throws IOException {
		//figure out how big each record is and
		//the number of bytes at the start which are part of the header
		if (headerSize==-1) getSizes();
		
		// The +1 skips the one-byte deletion flag at the start of each record. For example, header
		// 97, record size 20 and index 2 give byte 138.
		channel.position(headerSize+index*recordSize+1);
	}

	/** Gets dBASE section sizes */
	private synchronized void getSizes() throws IOException {
		channel.position(8);
		
		ByteBuffer buffer = ByteBuffer.allocate(4);
		
		channel.read(buffer);
		buffer=buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.rewind();
	  // Bytes 8-9 give the header length and bytes 10-11 the record length, both little-endian.
	  headerSize = buffer.getShort(); 
	  recordSize = buffer.getShort(); 
	}
	
	/**
	 * Finds the rows whose value in the given field matches.
	 * @param field the field index
	 * @param value the text to look for
	 * @param wholeField whether the whole field must equal the value, rather than contain it
	 * @return the matching row indexes
	 * @throws IOException
	 */
	public synchronized int[] search(int field, String value, boolean wholeField) throws IOException {
		if (fieldNames==null) getFields();
		if (headerSize==-1) getSizes();
		Vector<Integer> results = new Vector<Integer>();
		int index, inRecordOffset=0;
		
		// Offset of the wanted field within a row. For example, field sizes 10 and 4 put field 2
		// at 14.
		for (int i=0;i<field;i++) inRecordOffset+=fieldSizes[i];
		
		index=0;
		
		// Row 0 is always tested, then rows follow until the next row's field would start past the
		// end of the file.
		do {
			channel.position(headerSize+index*recordSize+1+inRecordOffset);
			
			if (wholeField && getValue(fieldSizes[field]).equals(value)) {
				results.add(index);
			} else if (!wholeField && getValue(fieldSizes[field]).indexOf(value)>-1) {
				results.add(index);
			}
			
			index++;
		} while (headerSize+index*recordSize+1+inRecordOffset < channel.size());
		
		int[] indexes = new int[results.size()];
		
		for (int i=0;i<indexes.length;i++) indexes[i]=results.get(i);
		
		return indexes;
	}
	
	public int getFieldIndex(String field) throws IOException {
		if (fieldNames==null) getFields();
		
		// Returns -1 when no field has that name.
		return fieldNames.indexOf(field);
	}
	
	public List<Field> getFieldsForWriter() throws IOException {
		if (fieldNames==null) getFields();
		
		List<Field> fields = new ArrayList<Field>(fieldSizes.length);
		
		for (int i=0; i<fieldSizes.length; i++) {
			// Throws IllegalArgumentException for any field whose type has no writer equivalent.
			Field.Type type = fieldTypes.get(i).getWriterEquivalent();
			fields.add(type.hasScale() ? new Field(fieldNames.get(i),type,fieldSizes[i],fieldScales[i])
					: new Field(fieldNames.get(i),type,fieldSizes[i]));
		}
		
		return fields;
	}
}
