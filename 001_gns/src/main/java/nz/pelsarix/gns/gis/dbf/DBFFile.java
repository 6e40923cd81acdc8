/*
 * Writes a new dBase table in one forward pass. Fields are registered with addField. createFile
 * then writes the main header and one 32-byte descriptor per field and keeps the stream open.
 * writeRecord appends fixed-width rows built through Record, and finaliseFile writes the end
 * marker, closes the stream and reopens the file to patch in the record count. The open stream and
 * the running count are shared across these calls, so the order must be: construct, add fields,
 * create, write records, finalise.
 */
package nz.pelsarix.gns.gis.dbf;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import nz.pelsarix.gns.endian.EndianUtils;

// TODO record delete flag
// TODO more types
// TODO writing to / opening existing DBFs.
public class DBFFile {
	/**
	 * Shared formatter for DATE values, giving eight digits of year, month and day.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
	private File file;
	private List<Field> fields;
	/**
	 * Null until createFile succeeds; its presence locks the field list and enables writeRecord.
	 */
	private OutputStream writeStream;
	/**
	 * Records written so far, patched into the header at offset 4 by finaliseFile.
	 */
	private int count;
	
	public DBFFile(File file) {
		this(file, false);
	}
	
	/**
	 * Only checks whether the file exists; nothing is opened until createFile.
	 */
	public DBFFile(File file, boolean mayOverwrite) {
		// TODO - tidy this up
		if (!mayOverwrite && file.exists()) { 
			throw new IllegalArgumentException("Only for creating for now..."); 
		}
		
		this.file = file;
		fields = new ArrayList<Field>();
	}
	
	public void createFile() throws IOException {
		FileOutputStream os = new FileOutputStream(file);

		// A header that cannot be written leaves no open stream behind.
		try {
			// The calls below lay out the 32-byte main header in order: version 1, date 3, record
			// count, header length 2, record length 2, then 20 bytes of flags and reserved zeros.
			writeVersion(os);
			writeUpdateDate(os);
			// Zero placeholder, since the real count is known only after the last record;
			// finaliseFile writes over it.
			writeNumberOfRecords(os, 0);
			writeHeaderLength(os);
			writeRecordLength(os);
			writeNull(os, 4);
			writeThread(os);
			writeMultiUser(os);
			writeMDX(os);
			writeLanguage(os);
			writeNull(os, 2);
		
			// Descriptors follow in list order, which is also the order writeData emits values.
			for (Field field : fields) {
				writeFieldHeader(field, os);
			}	
		
			writeTerminator(os);
			writeDatabaseContainer(os);
		} catch (IOException | RuntimeException e) {
			os.close();
			throw e;
		}
		// Set only after the whole header is written, so a failed createFile leaves the object
		// unopened and fields can still be added.
		writeStream = os;
		count = 0;
	}
	
	public void addField(Field field) {
		if (writeStream != null) {
			throw new IllegalStateException("Header has already been written - cannot add new fields");
		}

		this.fields.add(field);
	}
	
	private void writeDatabaseContainer(FileOutputStream os) {
		// TODO Implement this
	}
	
	private void writeLanguage(FileOutputStream os) throws IOException {
		os.write('W');
	}
	
	private void writeMDX(FileOutputStream os) throws IOException {
		writeNull(os, 1);
	}
	
	private void writeMultiUser(FileOutputStream os) throws IOException {
		writeNull(os, 8);
	}

	private void writeThread(FileOutputStream os) throws IOException {
		writeNull(os, 4);
	}
	
	/**
	 * For example, fields of 10 and 8 bytes give 19; only the low two little-endian bytes are
	 * written.
	 */
	private void writeRecordLength(FileOutputStream os) throws IOException {
		// Including delete flag
		int length = 1;
		for (Field field : fields) {
			length += field.getLength();
		}
		os.write(EndianUtils.getLEBytes(length), 0, 2);
	}
	
	/**
	 * The main header's 32 bytes, 32 per descriptor and the 1-byte terminator; three fields give
	 * 129.
	 */
	private void writeHeaderLength(FileOutputStream os) throws IOException {
		os.write(EndianUtils.getLEBytes(32 * fields.size() + 33), 0, 2);
	}
	
	private void writeNumberOfRecords(FileOutputStream os, int count) throws IOException {
		os.write(EndianUtils.getLEBytes(count));
	}
	
	/**
	 * The year is stored as an offset from 1900, and Calendar.MONTH is zero-based, hence the +1.
	 */
	private void writeUpdateDate(FileOutputStream os) throws IOException {
		GregorianCalendar cal = new GregorianCalendar();
		os.write((byte) (cal.get(Calendar.YEAR) - 1900));
		os.write((byte) (cal.get(Calendar.MONTH) + 1));
		os.write((byte) cal.get(Calendar.DATE));
	}
	
	private void writeVersion(FileOutputStream os) throws IOException {
		// File is a DBF without DBT (memo) file
		os.write(VersionNumber.FileWithoutDBT);
	}
	
	private void writeTerminator(FileOutputStream os) throws IOException {
		os.write(13);
	}
	
	/**
	 * Each descriptor is 32 bytes: name 10 plus a zero, type 1, address 4, length 1, decimal count
	 * 1, then 14 bytes of zeros and single flags.
	 */
	private void writeFieldHeader(Field field, OutputStream os) throws IOException {
		writeFieldName(field, os);
		writeNull(os, 1);
		writeFieldType(field, os);
		writeDataAddress(field, os);
		writeFieldLength(field, os);
		
		writeFieldDecimalCount(field, os);
		writeNull(os, 2);
		writeWorkAreaId(field, os);
		writeNull(os, 2);
		writeSetFields(field, os);
		
		writeNull(os, 7);
		writeIndex(field, os);
	}
	
	private void writeIndex(Field field, OutputStream os) throws IOException {
		writeNull(os, 1);
	}
	
	private void writeSetFields(Field field, OutputStream os) throws IOException {
		writeNull(os, 1);
	}
	
	private void writeWorkAreaId(Field field, OutputStream os) throws IOException {
		writeNull(os, 1);
	}
	
	private void writeFieldDecimalCount(Field field, OutputStream os) throws IOException {
		if (field.getType().hasScale()) {
			// Only the low four bits are kept, so scales 0 to 15 are written as given.
			os.write(field.getScale() & 15);
		} else {
			writeNull(os, 1);
		}
	}
	
	private void writeFieldLength(Field field, OutputStream os) throws IOException {
		// The descriptor holds the length in one byte, hence the limit of 255.
		if (field.getLength() > 255) {
			throw new IllegalArgumentException("Field length is > 255 - not allowed");
		}
		
		os.write(field.getLength() & 255);
	}
	
	private void writeDataAddress(Field field, OutputStream os) throws IOException {
		writeNull(os, 4);
	}
	
	/**
	 * The name uses the platform default charset, is cut to 10 bytes and is padded with zero
	 * bytes, so NAME gets six zeros; getField still matches the full, uncut name.
	 */
	private void writeFieldName(Field field, OutputStream os) throws IOException {
		byte[] name = field.getName().getBytes();
		if (name.length > 10) {
			name = Arrays.copyOf(name, 10);
		}
		int padding = 10 - name.length;
		
		os.write(name);
		writeNull(os, padding);
	}
	
	private void writeFieldType(Field field, OutputStream os) throws IOException {
		os.write(field.getType().getRepresentation());
	}
	
	private void writeNull(OutputStream os, int count) throws IOException {
		for (int i = 0; i < count; i++) {
			os.write(0);
		}
	}

	public Record createEmptyRecord() {
		return new Record(this);
	}
	
	/**
	 * Both checks come before any byte is written, so a rejected record leaves the file unchanged.
	 */
	public void writeRecord(Record record) throws IOException {
		if (!derivedRecord(record)) {
			throw new IllegalArgumentException("Record must be derived from this DBFFile");
		}
		
		if (writeStream == null) {
			throw new IllegalStateException("File is not open for writing (has not yet been created)");
		}
		
		writeDeleteFlag(false, writeStream); // Note: rec deleted flag not yet available
		writeData(record, writeStream);
		incrementRecordCount();
	}
	
	/**
	 * Writes each value in exactly its field's length, in the field order of the header.
	 */
	private void writeData(Record record, OutputStream os) throws IOException {
		for (Field field : fields) {
			Object value = record.get(field);
			// A missing value is written as an all-space field, DOUBLE fields included.
			if (value == null) {
				value = "";
			}
			
			String valueString = value.toString();
			// For example, 1.0E7 becomes 10000000.000000, with six decimals from %f.
			if (field.getType().equals(Field.Type.NUMBER) && value instanceof Double && valueString.indexOf("E") > -1) {
				// Number has not been translated to String correctly
				valueString = String.format("%f", value);
			}
			
			// Values longer than the field are cut silently. The field length counts encoded
			// bytes, so letters such as ō are cut and padded by their bytes. A number whose whole
			// part does not fit is written as asterisks, as dBase does, rather than as another
			// number.
			byte[] encoded = valueString.getBytes();
			if (encoded.length > field.getLength()) {
				encoded = Arrays.copyOf(encoded, field.getLength());
				int point = valueString.indexOf('.');
				// With length 5, 12.3456 becomes 12.34, but 123456.5 (point at index 6) or 1234567
				// (no point) becomes *****.
				if (field.getType().hasScale() && (point < 0 || point > field.getLength())) {
					Arrays.fill(encoded, (byte) '*');
				}
			}
			int padding = field.getLength() - encoded.length;

			switch (field.getType()) {
				// Text is left-aligned and padded on the right with spaces.
				case CHARACTER:
					os.write(encoded);
					for (int i = 0; i < padding; i++) {
						os.write(' ');
					}
					break;
					
				case DOUBLE:
					// An empty value gives eight spaces, since the padding is then the whole
					// length.
					if ("".equals(value)) {
						for (int i = 0; i < padding; i++) {
							os.write(' ');
						}
						break;
					}
					double dValue;
					if (value instanceof Number) {
						dValue = ((Number)value).doubleValue();
					} else {
						dValue = Double.parseDouble(value.toString());
					}
					// DataOutputStream writes the double in big-endian order, unlike the
					// little-endian header numbers.
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(bytes);
					dos.writeDouble(dValue);
					os.write(bytes.toByteArray());
					break;
					
				case DATE:
					if (value instanceof Date) {
						// Padding came from the Date's toString bytes, which are longer than 8 and
						// so were cut to the fixed length 8, giving zero padding; the formatted
						// date fills the field exactly.
						encoded = dateFormat.format((Date) value).getBytes();
					}		
					// Falls through: right-aligned like the other types
				default:
					// Numbers, logicals and dates are right-aligned behind leading spaces.
					for (int i = 0; i < padding; i++) {
						os.write(' ');
					}
					os.write(encoded);
			}
		}
		
	}
	
	private boolean derivedRecord(Record record) {
		// An identity comparison: only records made by this instance's createEmptyRecord pass.
		return record.parent == this;
	}
	
	private void writeDeleteFlag(boolean deleted, OutputStream os) throws IOException {
		os.write(deleted ? '*' : ' ');
	}
	
	private void incrementRecordCount() {
		count++;
	}
	
	/**
	 * Must follow createFile; the count is patched only after the stream is closed, so the two
	 * writers never hold the file at once.
	 */
	public void finaliseFile() throws IOException {
		writeEOF(writeStream);	
		writeStream.close();
		
		// Overwrites the zero record count that createFile wrote at offset 4.
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		raf.seek(4);
		raf.write(EndianUtils.getLEBytes(count));
		raf.close();
	}
	
	private void writeEOF(OutputStream os) throws IOException {
		os.write(26);
	}
	
	/**
	 * A linear search by exact, full name; with duplicate names, the first one added wins.
	 */
	public Field getField(String fieldName) { 
		for (Field field : fields) {
			if (field.getName().equals(fieldName)) {
				return field;
			}
		}

		throw new IllegalArgumentException(fieldName + " is not a valid field for this DBF file");
	}
}
