/*
 * Builds, once at class load, a registry of datum singletons by reflecting over this class's own
 * static fields. Each field whose type is a Datum is filled with a new instance if still null. It
 * is then indexed by name, by database id and in a sorted array. Lookups then read those shared
 * tables with no further setup: by name or id, in sorted order, or by asking each registered datum
 * whether it matches an XML coordinate element. Adding a datum only needs a new static field of a
 * Datum type that has an accessible no-argument constructor.
 */
package nz.pelsarix.gns.util.map;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TreeSet;

import nz.pelsarix.gns.core.xml.XMLUtils;
import nz.pelsarix.gns.util.map.tm.Amuri;
import nz.pelsarix.gns.util.map.tm.Amuri2000;
import nz.pelsarix.gns.util.map.tm.AucklandIslandTM;
import nz.pelsarix.gns.util.map.tm.Bluff;
import nz.pelsarix.gns.util.map.tm.Bluff2000;
import nz.pelsarix.gns.util.map.tm.Buller;
import nz.pelsarix.gns.util.map.tm.Buller2000;
import nz.pelsarix.gns.util.map.tm.CampbellIslandTM;
import nz.pelsarix.gns.util.map.tm.ChathamIslandGrid;
import nz.pelsarix.gns.util.map.tm.Collingwood;
import nz.pelsarix.gns.util.map.tm.Collingwood2000;
import nz.pelsarix.gns.util.map.tm.Gawler;
import nz.pelsarix.gns.util.map.tm.Gawler2000;
import nz.pelsarix.gns.util.map.tm.Grey;
import nz.pelsarix.gns.util.map.tm.Grey2000;
import nz.pelsarix.gns.util.map.tm.HawkesBay;
import nz.pelsarix.gns.util.map.tm.HawkesBay2000;
import nz.pelsarix.gns.util.map.tm.Hokitika;
import nz.pelsarix.gns.util.map.tm.Hokitika2000;
import nz.pelsarix.gns.util.map.tm.JacksonsBay;
import nz.pelsarix.gns.util.map.tm.JacksonsBay2000;
import nz.pelsarix.gns.util.map.tm.Karamea;
import nz.pelsarix.gns.util.map.tm.Karamea2000;
import nz.pelsarix.gns.util.map.tm.LindisPeak;
import nz.pelsarix.gns.util.map.tm.LindisPeak2000;
import nz.pelsarix.gns.util.map.tm.Marlborough;
import nz.pelsarix.gns.util.map.tm.Marlborough2000;
import nz.pelsarix.gns.util.map.tm.MtEden;
import nz.pelsarix.gns.util.map.tm.MtEden2000;
import nz.pelsarix.gns.util.map.tm.MtNicholas;
import nz.pelsarix.gns.util.map.tm.MtNicholas2000;
import nz.pelsarix.gns.util.map.tm.MtPleasant;
import nz.pelsarix.gns.util.map.tm.MtPleasant2000;
import nz.pelsarix.gns.util.map.tm.MtYork;
import nz.pelsarix.gns.util.map.tm.MtYork2000;
import nz.pelsarix.gns.util.map.tm.NZMS1NthIsl;
import nz.pelsarix.gns.util.map.tm.NZMS1SthIsl;
import nz.pelsarix.gns.util.map.tm.NZTM;
import nz.pelsarix.gns.util.map.tm.NZTopo50;
import nz.pelsarix.gns.util.map.tm.NZYardNthIsl;
import nz.pelsarix.gns.util.map.tm.NZYardSthIsl;
import nz.pelsarix.gns.util.map.tm.Nelson;
import nz.pelsarix.gns.util.map.tm.Nelson2000;
import nz.pelsarix.gns.util.map.tm.NewCaledoniaTM;
import nz.pelsarix.gns.util.map.tm.NorthTaieri;
import nz.pelsarix.gns.util.map.tm.NorthTaieri2000;
import nz.pelsarix.gns.util.map.tm.ObservationPoint;
import nz.pelsarix.gns.util.map.tm.ObservationPoint2000;
import nz.pelsarix.gns.util.map.tm.Okarito;
import nz.pelsarix.gns.util.map.tm.Okarito2000;
import nz.pelsarix.gns.util.map.tm.PovertyBay;
import nz.pelsarix.gns.util.map.tm.PovertyBay2000;
import nz.pelsarix.gns.util.map.tm.Taranaki;
import nz.pelsarix.gns.util.map.tm.Taranaki2000;
import nz.pelsarix.gns.util.map.tm.Timaru;
import nz.pelsarix.gns.util.map.tm.Timaru2000;
import nz.pelsarix.gns.util.map.tm.Tuhirangi;
import nz.pelsarix.gns.util.map.tm.Tuhirangi2000;
import nz.pelsarix.gns.util.map.tm.Wairarapa;
import nz.pelsarix.gns.util.map.tm.Wairarapa2000;
import nz.pelsarix.gns.util.map.tm.Wanganui;
import nz.pelsarix.gns.util.map.tm.Wanganui2000;
import nz.pelsarix.gns.util.map.tm.Wellington;
import nz.pelsarix.gns.util.map.tm.Wellington2000;

import org.w3c.dom.Element;

public class DatumFactory {
	/**
	 * Datums keyed by whatever getDatabaseId returns; createDatum(int) finds an entry only if that
	 * key equals the boxed int it is given.
	 */
	private static Hashtable byNumber;

	/**
	 * Datums keyed by getName; a later datum with an equal name replaces an earlier one. Its
	 * values are also what getDatumFor scans.
	 */
	private static Hashtable byName;

	/**
	 * Sorting buffer used only inside the static block and set to null once datumArray is built;
	 * the TreeSet keeps one datum per group the comparator ranks equal.
	 */
	private static TreeSet orderedDatum;

	/**
	 * Datums in DatumComparator order; getOrderedDatums hands out this same array on every call.
	 */
	private static Datum datumArray[];

	/**
	 * This and each later datum field is read by the static block; a null one gets a fresh
	 * instance written back, so afterwards the field holds the registered object.
	 */
	private static NZMG nzmg;

	private static NZMS260 nzms260;

	private static NZTM nztm;

	private static NZTopo50 nzTopo50;

	private static NZGD49 nzgd49;

	private static WGS84 wgs84;

	private static NZGD2000 nzgd2000;

	private static NZYardNthIsl nzyn;

	private static NZYardSthIsl nzys;

	private static NZMS1SthIsl nzms1s;

	private static NZMS1NthIsl nzms1n;

	private static ChathamIslandDatum ccd;

	private static AucklandIslandTM auck;

	private static CampbellIslandTM camp;

	private static NewCaledoniaTM nctm;

	private static ChathamIslandGrid cig;

	private static Amuri amur;

	private static Bluff bluf;

	private static Buller bull;

	private static Collingwood coll;

	private static Gawler gawl;

	private static Grey grey;

	private static HawkesBay hawk;

	private static Hokitika hoki;

	private static JacksonsBay jack;

	private static Karamea kara;

	private static LindisPeak lind;

	private static Marlborough marl;

	private static MtEden eden;

	private static MtNicholas nich;

	private static MtPleasant plea;

	private static MtYork york;

	private static Nelson nels;

	private static NorthTaieri taie;

	private static ObservationPoint obse;

	private static Okarito okar;

	private static PovertyBay pove;

	private static Taranaki tara;

	private static Timaru tima;

	private static Tuhirangi tuhi;

	private static Wairarapa wair;

	private static Wanganui wang;

	private static Wellington well;

	private static Amuri2000 amur2000;

	private static Bluff2000 bluf2000;

	private static Buller2000 bull2000;

	private static Collingwood2000 coll2000;

	private static Gawler2000 gawl2000;

	private static Grey2000 grey2000;

	private static HawkesBay2000 hawk2000;

	private static Hokitika2000 hoki2000;

	private static JacksonsBay2000 jack2000;

	private static Karamea2000 kara2000;

	private static LindisPeak2000 lind2000;

	private static Marlborough2000 marl2000;

	private static MtEden2000 eden2000;

	private static MtNicholas2000 nich2000;

	private static MtPleasant2000 plea2000;

	private static MtYork2000 york2000;

	private static Nelson2000 nels2000;

	private static NorthTaieri2000 taie2000;

	private static ObservationPoint2000 obse2000;

	private static Okarito2000 okar2000;

	private static PovertyBay2000 pove2000;

	private static Taranaki2000 tara2000;

	private static Timaru2000 tima2000;

	private static Tuhirangi2000 tuhi2000;

	private static Wairarapa2000 wair2000;

	private static Wanganui2000 wang2000;

	private static Wellington2000 well2000;

	static {
		// getDeclaredFields also returns the Hashtable, TreeSet and array fields, which the type
		// test below skips because none is assignable to Datum. The order of the returned fields
		// is not fixed, so when names collide, which datum wins is not fixed either.
		Field field[] = DatumFactory.class.getDeclaredFields();
		// The field count is an upper bound on the number of entries.
		byNumber = new Hashtable(field.length);
		byName = new Hashtable(field.length);
		orderedDatum = new TreeSet(new DatumComparator());
		for (int i = 0; i < field.length; i++) {
			try {
				if (Datum.class.isAssignableFrom(field[i].getType())) {
					// Passing null as the instance works because the value is read from a static
					// field.
					Datum datum = (Datum) field[i].get(null);
					if (datum == null) {
						// Class.newInstance needs an accessible no-argument constructor; if it
						// throws, the catch below skips the field and leaves it null.
						datum = (Datum) (field[i].getType().newInstance());
						field[i].set(null, datum);
					}
					// Hashtable rejects null keys and values, so a datum whose name is null throws
					// here, and the catch skips it without registering it anywhere.
					byName.put(datum.getName(), datum);
					byNumber.put(datum.getDatabaseId(), datum);
					orderedDatum.add(datum);
				}
			} catch (Exception e) {
				// Ignore this
			}
		}
		// Takes the sorted order once; after this the set is dropped and never consulted again.
		datumArray = (Datum[]) orderedDatum.toArray(new Datum[0]);
		orderedDatum = null;
	}

	/**
	 * Exact, case-sensitive match on getName; returns null for an unknown name, while a null
	 * argument makes Hashtable throw NullPointerException.
	 */
	public static Datum createDatum(String datum) {
		return (Datum) byName.get(datum);
	}

	/**
	 * datumId is boxed to an Integer for the lookup; returns null if no datum has that id.
	 */
	public static Datum createDatum(int datumId) {
		return (Datum) byNumber.get(datumId);
	}

	public static Datum[] getOrderedDatums() {
		return datumArray;
	}

	/**
	 * Reads the element's tag name and the text of its first datum and coord-sys descendants, each
	 * left null if absent or empty. It returns the first registered datum whose isDatumFor accepts
	 * them. For the output of LatLongDatum.asXML, tagName is lat-long, datum is that datum's XML
	 * name and coordSys is null.
	 */
	public static Datum getDatumFor(Element coord) {
		final String tagName = coord.getTagName();
		String datum = null;
		String coordSys = null;
		try {
			datum = coord.getElementsByTagName("datum").item(0).getFirstChild()
					.getNodeValue();
		} catch (Exception e) {
		}
		try {
			coordSys = coord.getElementsByTagName("coord-sys").item(0)
					.getFirstChild().getNodeValue();
		} catch (Exception e) {
		}
		// Hashtable order is unspecified, so if two datums accept the same element, either may be
		// returned.
		Enumeration e = byName.elements();
		while (e.hasMoreElements()) {
			Datum thisDatum = (Datum) e.nextElement();
			if (thisDatum.isDatumFor(coord, tagName, datum, coordSys)) {
				return thisDatum;
			}
		}
		try {
			// No datum matched, so the whole element is reported. If it cannot be serialised, the
			// message falls back to the two extracted strings, for example Undefined datum:
			// null/null when both tags were missing.
			throw new IllegalArgumentException("Undefined datum: "
					+ XMLUtils.getXMLFragment(coord));
		} catch (IOException ioe) {
			throw new IllegalArgumentException("Undefined datum: " + datum
					+ "/" + coordSys);
		}
	}
}
