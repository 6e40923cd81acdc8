/*
 * Maps one row of the return_period table: the MMI expected at a grid point for a given return
 * period. The id comes from RETURN_PERIOD_SEQ. Equality and hash depend on that id alone, so two
 * rows with the same coordinates and values but different ids count as different.
 */
package nz.pelsarix.gns.mmicalc.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name="return_period")
@SequenceGenerator(name="RETURN_PERIOD_SEQ", sequenceName="RETURN_PERIOD_SEQ")
public class ReturnPeriod {

    private int id;
    /**
     * The values are stored as float, while queries bind doubles and the calculation reads them as
     * doubles.
     */
    private float lat;
    private float lon;
    private float mmi;
    private float returnPeriod;

    @Id
    @GeneratedValue(strategy=GenerationType.SEQUENCE, generator="RETURN_PERIOD_SEQ")
    @Column(name="return_id")
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Column(name="latitude")
    public float getLatitude() {
        return lat;
    }

    public void setLatitude(float lat) {
        this.lat = lat;
    }

    @Column(name="longitude")
    public float getLongitude() {
        return lon;
    }

    public void setLongitude(float lon) {
        this.lon = lon;
    }

    @Column(name="mmi")
    public float getMMI() {
        return mmi;
    }

    public void setMMI(float mmi) {
        this.mmi = mmi;
    }

    /**
     * getMMI uses this value to locate a request between two rows and as the base of the log
     * interpolation.
     */
    @Column(name="return_period")
    public float getReturnPeriod() {
        return returnPeriod;
    }

    public void setReturnPeriod(float returnPeriod) {
        this.returnPeriod = returnPeriod;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof ReturnPeriod)) {
            return false;
        }

        // For two return periods to be the same thing, we say that their ID's must be the same
        ReturnPeriod other = (ReturnPeriod)o;
        // Two entities that have not been saved yet both keep id 0 and so compare equal.
        if (other.getId() == this.getId()) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Equal return periods share an ID, so the hash comes from the ID alone.
        return this.getId();
    }

    @Override
    public String toString() {
        // The coordinates and id are left out.
        return "Return Period: {RP: " + this.getReturnPeriod() + "; MMI: " + this.getMMI() + "}";
    }
}
