/*
 * Estimates the shaking intensity (MMI) at a building by reading MMI-versus-return-period rows for
 * the four corners of the 0.1 degree grid square around it and blending them. calculateMMI makes
 * one getMMI call per corner. Each call fetches that corner's rows through the shared data access
 * and interpolates them on a log scale of return period. Corners with no usable value drop out,
 * and the remaining bilinear weights are renormalised. Three separate formulas turn an MMI and a
 * soil, liquefaction or landslide class into an amplification value; they need no data access.
 */
package nz.pelsarix.gns.mmicalc.calc;

import com.jumbletree.utils.dataaccess.DataAccessException;

import java.util.List;

import nz.pelsarix.gns.mmicalc.da.MMICalcDataAccess;
import nz.pelsarix.gns.mmicalc.model.Building;
import nz.pelsarix.gns.mmicalc.model.ReturnPeriod;

public abstract class Calculation {

    /**
     * Set once by the constructor and used by getMMI for every corner lookup.
     */
    protected MMICalcDataAccess da;

    public Calculation(MMICalcDataAccess da) {
        this.da = da;
    }
    public static final double EPSILON = 0.005;
    public static final int CUTOFF_YEARS = 500000;

    // Corner indices of the grid square: lower/upper, left/right
    public static final int LL = 0;
    public static final int LR = 1;
    public static final int UL = 2;
    public static final int UR = 3;

    public double calculateMMI(Building building, int majorEarthquakeYears) throws DataAccessException {

        // The grid stores positive latitudes, so a building latitude must be zero or negative; a
        // positive one turns lat negative and is rejected below.
        double lat = -building.getLatitude();
        double lon = building.getLongitude();

        if (lat < 0)
            throw new IllegalArgumentException("Please specify latitude in POSITIVE degrees north");

        //Get the lats and lons of the corners of the square it lies in
        double minlat = Math.floor(lat * 10) / 10.0;
        double minlon = Math.floor(lon * 10) / 10.0;
        // Rounding removes floating error such as 41.300000000000004, because the data lookup
        // matches coordinates by equality.
        double maxlat = Math.round((minlat + 0.1) * 10) / 10.0;
        double maxlon = Math.round((minlon + 0.1) * 10) / 10.0;

        // The order must follow the LL, LR, UL, UR index constants.
        double[] cornerMMI = {
            getMMI(minlat, minlon, majorEarthquakeYears),
            getMMI(minlat, maxlon, majorEarthquakeYears),
            getMMI(maxlat, minlon, majorEarthquakeYears),
            getMMI(maxlat, maxlon, majorEarthquakeYears)
        };

        // The building's place in the 0.1 degree square, as fractions from 0 to 1.
        double dlat = (lat - minlat) * 10;
        // Continuing the example, dlat = 0.7 and dlon = 0.8.
        double dlon = (lon - minlon) * 10;

        // compute is the weighted sum of usable corner MMIs, and denom is the sum of their
        // weights.
        double compute = 0;
        double denom = 0;

        // A NaN or non-positive corner is skipped. With weights LL 0.06, LR 0.24, UL 0.14 and UR
        // 0.56, a missing UR leaves denom = 0.44, and the other three are averaged in that
        // proportion.
        if (!Double.isNaN(cornerMMI[LL]) && cornerMMI[LL] > 0) {
            compute += cornerMMI[LL] * (1 - dlat) * (1 - dlon);
            denom += (1 - dlat) * (1 - dlon);
        }
        if (!Double.isNaN(cornerMMI[LR]) && cornerMMI[LR] > 0) {
            compute += cornerMMI[LR] * (1 - dlat) * (dlon);
            denom += (1 - dlat) * (dlon);
        }
        if (!Double.isNaN(cornerMMI[UL]) && cornerMMI[UL] > 0) {
            compute += cornerMMI[UL] * (dlat) * (1 - dlon);
            denom += (dlat) * (1 - dlon);
        }
        if (!Double.isNaN(cornerMMI[UR]) && cornerMMI[UR] > 0) {
            compute += cornerMMI[UR] * (dlat) * (dlon);
            denom += (dlat) * (dlon);
        }

        // Happens when no corner is usable, or when only zero-weight corners are, e.g. a point
        // exactly on LL while LL is missing.
        if (denom == 0)
            return Double.NaN;

        return compute / denom;
    }

    /**
     * Walks the rows in mmi order and stops at the first later row whose return period is at or
     * above the request. Between that row and the one before it, MMI is interpolated linearly in
     * log10 of return period.
     */
    private double getMMI(double lat, double lon, double returnPeriod) throws DataAccessException {
        List<ReturnPeriod> row = da.getOrderedReturnPeriods(lat, lon);

        // An empty row list makes this throw IndexOutOfBoundsException.
        ReturnPeriod last = row.get(0);
        for (ReturnPeriod period : row.subList(1, row.size())) {
            double dPeriod = period.getReturnPeriod();
            if (returnPeriod <= dPeriod) {

                if (returnPeriod == dPeriod)
                    return period.getMMI();

                // Example: rows (RP 100, MMI 6) and (RP 1000, MMI 7) with a request of 316 give
                // about (6*0.5 + 7*0.5)/1 = 6.5.
                return (
                        (last.getMMI() * Math.log10(period.getReturnPeriod() / returnPeriod)) +
                        (period.getMMI() * Math.log10(returnPeriod / last.getReturnPeriod()))
                       )/  Math.log10(period.getReturnPeriod() / last.getReturnPeriod());

            }
            last = period;
        }
        // Reached when the request exceeds every later row's period, or when there is only one
        // row; calculateMMI then drops this corner.
        return Double.NaN;
    }

    /**
     * Below MMI 7 the result is 0.5 per class step from class 3. From 7 upward it falls as
     * 0.25*step*(9 - mmi), which gives the same value at 7, e.g. class 5 at MMI 8 gives 0.5.
     */
    public double calculateStandardSoilClassAmplification(double mmi, int soilClass, boolean tall) {
        soilClass = soilClass - 3; //Gives us the difference between the intended soil class and class three

        if (mmi < 7)
            return soilClass * 0.5;

        double switchPoint = tall ? 8.5 : 9.5;

        // Past the switch point (8.5 when tall, 9.5 otherwise) the amplification stops changing;
        // class 5 capped at 9.5 gives -0.25.
        if (mmi > switchPoint)
            mmi = switchPoint;

        return 0.25 * soilClass * (9 - mmi);
    }

    /**
     * Zero unless the building is low rise and MMI is above 7. The result then ramps linearly up
     * to MMI 10 with slope (liqClass-1)^3/384, so class 5 at MMI 10 gives 0.5 and class 1 always
     * gives 0.
     */
    public double calculateStandardLiquefactionAmplificiation(double mmi, int liqClass, boolean lowRise) {
        if (!lowRise || mmi <= 7)
            return 0;

        if (mmi > 10)
            mmi = 10;

        return (Math.pow(liqClass - 1, 3) / 128 / 3) * (mmi - 7);
    }

    public double calculateStandardLandslideAmplification(double mmi, int lslClass) {
        if (mmi <= 7)
            return 0;

        if (mmi > 10)
            mmi = 10;

        // Slope is (lslClass-1)^2/96, so class 5 at MMI 10 gives 3/6 = 0.5.
        return (Math.pow(lslClass - 1, 2) / 32 / 3) * (mmi - 7);
    }
}
