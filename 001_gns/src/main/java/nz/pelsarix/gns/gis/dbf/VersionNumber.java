package nz.pelsarix.gns.gis.dbf;

/**
 * Values for the first header byte. 0x83 appears under two names.
 */
public interface VersionNumber {
	public final static int FoxBase = 0x02;	
	public final static int FileWithoutDBT = 0x03; // ie an dBASE III file and no memo
	public final static int dBaseIV = 0x04;
	public final static int dBaseV = 0x05;
	public final static int VisualFoxPro = 0x30;	
	
	// VisualFoxPro, autoincrement enabled
	public final static int VisualFoxProWithAutoIncremenr = 0x31;
	
	// dBASE IV with memo
	public final static int dBaseIVwithMemo = 0x7B;
	// dBASE III+ with memo
	public final static int FileWithDBT = 0x83; // ie an dBASE III file with memo
	public final static int dBaseIIIwithMemo = 0x83;
	public final static int dBaseIVwithSQL = 0x8e;

}
