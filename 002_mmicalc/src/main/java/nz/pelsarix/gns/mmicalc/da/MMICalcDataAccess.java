/*
 * Defines the lookups that calculations use: return-period rows by exact grid coordinates, plus
 * soil, liquefaction and landslide values by location. The one shown implementation runs Hibernate
 * queries for the rows and spatial SQL for the other three.
 */
package nz.pelsarix.gns.mmicalc.da;

import com.jumbletree.utils.dataaccess.DataAccess;
import com.jumbletree.utils.dataaccess.DataAccessException;

import java.util.List;

import nz.pelsarix.gns.mmicalc.model.ReturnPeriod;
import nz.pelsarix.gns.mmicalc.model.SoilClass;

public interface MMICalcDataAccess extends DataAccess {

    public abstract ReturnPeriod getReturnPeriod(double lat, double lon, double mmi) throws DataAccessException;

    /**
     * Calculation needs at least one row, in ascending mmi order.
     */
    public abstract List<ReturnPeriod> getOrderedReturnPeriods(double lat, double lon) throws DataAccessException;

    /**
     * The shown implementation returns class 2 when no value is stored.
     */
    public abstract SoilClass getSoilClass(double lat, double lon) throws DataAccessException;

    public abstract Integer getLiquefactionPotential(double lat, double lon) throws DataAccessException;

    public abstract Integer getLandslidePotential(double lat, double lon) throws DataAccessException;

}
