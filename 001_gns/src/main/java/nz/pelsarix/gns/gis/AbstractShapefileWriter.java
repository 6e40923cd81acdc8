package nz.pelsarix.gns.gis;

import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

import nz.pelsarix.gns.endian.EndianUtils;

/**
 * Abstract shapefile writer, from which Point and Polygon (etc.)
 * shapefile writers will be derived.
 */
public abstract class AbstractShapefileWriter {
	
	protected int recordCount;
	protected int fileOffset;
	protected FileOutputStream shapeFile;
	protected FileOutputStream indexFile;
	
	protected Point2D.Double max;
	protected Point2D.Double min;
	
	/** Output .shp file */
	protected File shpFile;
	/** Output .shx file */
	protected File shxFile;
	
	
	/**
	 * Writes to filename.shp and filename.shx. Throws IllegalArgumentException if either file
	 * exists and mayOverwrite is false.
	 */
	public AbstractShapefileWriter(String filename,
								   boolean mayOverwrite) throws IOException {
		shpFile = new File(filename+".shp");
		shxFile = new File(filename+".shx");
		
		if(!(shpFile.exists() || shxFile.exists()) || mayOverwrite) {
			//Overwrite existing files
			shapeFile = new FileOutputStream(shpFile);
			indexFile = new FileOutputStream(shxFile);			
			
			recordCount = 0;
			fileOffset = 50; //File length in 16-bit words; the header is 50 words long.
		}
		else {
			throw new IllegalArgumentException("File exists");
		}
	}
	
	protected abstract byte getShapeType();
	
	/**
	 * Writes the headers to the output files. This must be
	 * called before adding any data to them.
	 * @throws IOException 
	 */
	
	public void createFile() throws IOException {
		writeHeaders(shapeFile, indexFile);
	}
	
	/**
	 * Creates a file header (to be written at the start of the
	 * file). Writes the file code, version, current length, shape type, and dummy bounds (as 0).
	 * This must be called first before adding any point or calling
	 * finaliseFile
	 */
	public void writeHeaders(OutputStream shpOS, OutputStream shxOS) throws IOException {
		// The header is 100 bytes, zero-filled so the bounding box reads as 0 until finaliseFile
		// patches it. The length at bytes 24-27 is big-endian. The version and shape type are
		// written low byte first.
		byte[] header = new byte[100];
		Arrays.fill(header,(byte)0);
    	
    	//File code
    	header[2] = 0x27;
    	header[3] = (byte)0x0A;
    	
    	//Length (24-27, updated later in finaliseFile)
    	byte[] len = EndianUtils.getBEBytes(fileOffset);
    	System.arraycopy(len,0,header,24,4);
    	
        //Version 1000 (28-31)
      	header[28] = (byte)0xE8;
      	header[29] = (byte)0x03;
      	
      	//Shape type (32-35)
      	header[32] = getShapeType();
      	
      	//Write out header to shapefile
      	shpOS.write(header);
      	
      	//Reuse len for the index file length
      	EndianUtils.getBEBytes(fileOffset,len);
      	// Both files get the length that fileOffset holds at this call, which is 50 words when no
      	// shape has been written yet.
      	System.arraycopy(len,0,header,24,4);
      	
	    //Write out header to index
      	shxOS.write(header);
	}
	
	/**
	 * Writes this shape as the next record. The shapes will be written in the order in which they are added.
		
	 * Before you call this, ensure you have called {@link #createFile()} once.
	 */
	public abstract void writeShape(ShapeRecord p) throws IOException;
	
	/**
	 * Closes the output streams and updates the file length and bounding box
	 * in the headers of the shapefile and the index.
	 * This must be called when no shapes are left to write.
	 * @throws IOException 
	 */
	public void finaliseFile() throws IOException {
		//Close streams
		shapeFile.close();
		// Both streams are closed before the headers are patched in place through
		// RandomAccessFile. Before this, min and max must have been set by writeShape.
		indexFile.close();
		
		//Last steps: rewrite headers for each file
		RandomAccessFile file = new RandomAccessFile(shpFile,"rw");
		try {
			//Update length
			file.seek(24);
			// Bytes 24-27 hold the total length in 16-bit words, as counted in fileOffset.
			file.write(EndianUtils.getBEBytes(fileOffset));
		
			//Update bbox
		  	file.seek(36);
		  	// The bounding box starts at byte 36 and holds four little-endian doubles: xmin, ymin,
		  	// xmax, ymax.
		  	file.write(EndianUtils.getLEBytes(min.getX()));
		  	file.write(EndianUtils.getLEBytes(min.getY()));
		  	file.write(EndianUtils.getLEBytes(max.getX()));
		  	file.write(EndianUtils.getLEBytes(max.getY()));
		} finally {
			file.close();
		}
		
		file = new RandomAccessFile(shxFile,"rw");
		try {
			//Update length
			file.seek(24);
			// The index length in words is the 50-word header plus 4 words (8 bytes) per record. For
			// example, 10 records give 90.
			file.write(EndianUtils.getBEBytes(50+recordCount*4));
		
			//Update bbox
		  	file.seek(36);
		  	file.write(EndianUtils.getLEBytes(min.getX()));
		  	file.write(EndianUtils.getLEBytes(min.getY()));
		  	file.write(EndianUtils.getLEBytes(max.getX()));
		  	file.write(EndianUtils.getLEBytes(max.getY()));
		} finally {
			file.close();
		}
	}
	
}
