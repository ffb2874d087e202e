/*
 * Static helpers that turn a plan's or a user's geometry into a bbox string for the map, and
 * decide whether a user may work on a plan by comparing municipality and province ids.
 */
package nl.b3p.pzh.rwbp.stripes;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

import nl.b3p.pzh.rwbp.entity.Bouwplan;
import nl.b3p.pzh.rwbp.entity.Gebruiker;
import nl.b3p.pzh.rwbp.entity.Gemeente;

public class BouwplanUtils {

    /**
     * @return "minx,miny,maxx,maxy" van de geometrie van het bouwplan, of null
     */
    public static String makeBboxBouwplan(Bouwplan bouwplan) {
        return makeBbox(bouwplan.getThe_geom());
    }

    /**
     * @return de bbox van de gemeente van de gebruiker, anders van zijn provincie
     */
    public static String makeBbox(Gebruiker gebruiker) {
        if (gebruiker.getGemeente() != null) {
            // A user with a municipality always gets that municipality's bbox, or null when its
            // geometry is null, with no fallback to the province.
            return makeBbox(gebruiker.getGemeente().getTheGeom());
        }
        return gebruiker.getProvincie() != null ? makeBbox(gebruiker.getProvincie().getTheGeom()) : null;
    }

    private static String makeBbox(Geometry geom) {
        if (geom == null) {
            return null;
        }
        Envelope env = geom.getEnvelopeInternal();
        // Doubles are concatenated as they are, so a square from 81000,441000 to 82000,442000
        // gives 81000.0,441000.0,82000.0,442000.0.
        return env.getMinX() + "," + env.getMinY() + "," + env.getMaxX() + "," + env.getMaxY();
    }

    /**
     * @return true als het bouwplan in de gemeente of de provincie van de gebruiker ligt
     */
    public static boolean isAuthorized(Bouwplan bouwplan, Gebruiker gebruiker) {
        Gemeente gemeente = bouwplan.getGemeente();
        if (gebruiker == null || gemeente == null) {
            return false;
        }
        // && binds tighter than ||, so either a matching municipality or a matching province
        // grants access.
        return gebruiker.getGemeente() != null && gebruiker.getGemeente().getId().equals(gemeente.getId())
                || gebruiker.getProvincie() != null && gebruiker.getProvincie().getId().equals(gemeente.getProvincie().getId());
    }
}
