/*
 * Serves as both the DAO factory and the data access itself. Return-period rows come through
 * Hibernate queries matched on exact coordinates. Spatial parameters come from raw JDBC
 * point-in-polygon queries, each opening and closing its own connection. A missing soil class
 * falls back to 2, while missing liquefaction or landslide values come back as null.
 */
package nz.pelsarix.gns.mmicalc.da;

import com.jumbletree.utils.dataaccess.DataAccessException;
import com.jumbletree.utils.dataaccess.hibernate.ConnectionProvider;
import com.jumbletree.utils.dataaccess.hibernate.HibernateDAOFactory;
import com.jumbletree.utils.dataaccess.hibernate.HibernateUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.naming.NamingException;

import nz.pelsarix.gns.mmicalc.model.ReturnPeriod;

import org.hibernate.Query;
import org.hibernate.Session;

public class MMICalcDAOFactory extends HibernateDAOFactory<MMICalcDataAccess> implements MMICalcDataAccess {

    /**
     * Holds the class number given at construction; it has no setter.
     */
    public static class SoilClass implements nz.pelsarix.gns.mmicalc.model.SoilClass {

        private int soilClass;

        public SoilClass(int soilClass) {
            this.soilClass = soilClass;
        }

        public int getSoilClass() {
            return soilClass;
        }

    }

    public MMICalcDAOFactory(Session session, ConnectionProvider connectionProvider) {
        super(session, connectionProvider);
    }

    @Override
    public MMICalcDataAccess getDataAccess() throws DataAccessException {
        // Returning this means every caller shares the same session and connection provider.
        return this;
    }

    public ReturnPeriod getReturnPeriod(double lat, double lon, double mmi) throws DataAccessException {
        // Coordinates and mmi are matched by equality, so they must equal the stored values
        // exactly.
        Query query = provider.createQuery("FROM ReturnPeriod WHERE latitude = :lat AND longitude = :lon AND mmi = :mmi");
        query.setDouble("lat", lat);
        query.setDouble("lon", lon);
        query.setDouble("mmi", mmi);
        return HibernateUtils.uniqueResult(query, ReturnPeriod.class);
    }

    public List<ReturnPeriod> getOrderedReturnPeriods(double lat, double lon) throws DataAccessException {
        // Ascending mmi order is what the interpolation in Calculation walks through.
        Query query = provider.createQuery("FROM ReturnPeriod WHERE latitude = :lat AND longitude = :lon ORDER BY mmi");
        query.setDouble("lat", lat);
        query.setDouble("lon", lon);
        return HibernateUtils.list(query, ReturnPeriod.class);
    }

    public SoilClass getSoilClass(double lat, double lon) throws DataAccessException {
        Integer soil = getSpatialParameter("soil_class", "soil_class", lat, lon);

        if (soil == null) {
            // Used when no soil_class polygon contains the point.
            return new SoilClass(2);
        }

        return new SoilClass(soil);
    }
    
    /**
     * Table and column names are joined into the SQL text, while the coordinates are bound
     * parameters. The point is built in SRID 4326 and transformed into SRID 27200 before
     * ST_Contains tests it against the_geom.
     */
    private Integer getSpatialParameter(String table, String column, double lat, double lon) throws DataAccessException {
        Connection conn = null;
        try {
            conn = connectionProvider.getClosableConnection();
            PreparedStatement statement = conn.prepareStatement("SELECT " + column + " FROM " + table + " WHERE ST_Contains(the_geom, ST_Transform(ST_SetSRID(ST_Point(?, ?), 4326), 27200))");
            // ST_Point takes x then y, so longitude binds first.
            statement.setDouble(1, lon);
            statement.setDouble(2, lat);

            ResultSet rs = statement.executeQuery();

            if (rs.next()) {
                // Only the first row the database returns is used, and an SQL NULL reads as 0
                // through getInt.
                return rs.getInt(1);
            }

            return null;

        } catch (SQLException | ClassNotFoundException | NamingException e) {
            throw new DataAccessException(e);
        } finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception e) {
                    //swallow ex
                }
            }
        }
    }

    public Integer getLiquefactionPotential(double lat, double lon) throws DataAccessException {        
        // Null when no polygon contains the point; no default is applied here.
        return getSpatialParameter("liquefaction_potential", "value", lat, lon);
    }

    public Integer getLandslidePotential(double lat, double lon) throws DataAccessException {
        return getSpatialParameter("landslide_potential", "value", lat, lon);
    }
}
