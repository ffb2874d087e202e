/*
 * Tests EditActionBean end to end through Stripes mock roundtrips run as different users. Helpers
 * from TestUtil create a plan, and each test then checks forwards, redirects, JSON responses and
 * stored state. The assertions expect a fresh plan to be a 1000 by 1000 square from 81000,441000,
 * the gemeente user to get one BENG option, and the andere user to have no rights to it.
 */
package nl.b3p.pzh.rwbp.stripes;

import static org.junit.Assert.*;

import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.WKTReader;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import javax.imageio.ImageIO;
import javax.persistence.EntityManager;

import net.sourceforge.stripes.mock.MockRoundtrip;

import nl.b3p.imagetool.CombineImageSettings;
import nl.b3p.pzh.rwbp.entity.Bouwplan;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.stripesstuff.stripersist.Stripersist;

public class EditActionBeanTest extends TestUtil {

    /**
     * Two demolition rows: 2 in 2027 and 1 in year -1, the unknown-year row.
     */
    private static final String SLOOP = "[{\"year\":2027,\"type\":\"sloop\",\"sloop\":2},{\"year\":-1,\"type\":\"sloop\",\"sloop\":1}]";

    @Test
    public void editOpentEigenPlan() throws Exception {
        // The variables JSON is ProvincieAdditionalVariable.toJSON for this municipality, so it
        // lists only the values that municipality may pick.
        MockRoundtrip trip = trip("gemeente", "edit", "bouwplan.id", nieuwPlan());
        EditActionBean bean = trip.getActionBean(EditActionBean.class);
        assertEquals("/WEB-INF/jsp/edit.jsp", trip.getForwardUrl());
        assertEquals(3, bean.getPlantypes().size());
        assertEquals("Gepland", bean.getStatusprojecten().get(0).getNaam());
        assertTrue(bean.isCanEdit());
        assertEquals("Knelpunten en risico's", bean.getLabelMap().get("knelpunten"));
        assertEquals("[{\"additional_variable\":\"duurzaamheid\",\"values\":[\"BENG\"],\"id\":1}]", bean.getVariables());
    }

    @Test
    public void editVanAndereGemeenteSluit() throws Exception {
        String id = nieuwPlan();
        // The refused user is sent to the search page's close event, and the save and delete
        // attempts that follow must leave the plan untouched: its 1000 by 1000 square still has
        // area 1e6 within 1.
        assertTrue(trip("andere", "edit", "bouwplan.id", id).getRedirectUrl().contains("Search.action?close="));
        trip("andere", "saveGeometry", "bouwplan.id", id, "geometry", "POINT(1 1)");
        trip("andere", "deletePlan", "bouwplan.id", id);
        assertEquals(1e6, plan(id).getThe_geom().getArea(), 1);
    }

    @Test
    public void filterGemeentes() throws Exception {
        // E matches both Delft and Leiden, so the filter is expected to be a case-insensitive
        // substring match that returns names as a JSON array; no match gives an empty array.
        assertEquals("[\"Delft\",\"Leiden\"]", trip("gemeente", "filterGemeentes", "gemeente", "E").getOutputString());
        assertEquals("[]", trip("gemeente", "filterGemeentes", "gemeente", "xyz").getOutputString());
    }

    @Test
    public void saveNieuwPlanMetDetailplanning() throws Exception {
        // Building and demolition rows for the same year are expected to merge: 2027 comes back as
        // one row with gepland 5 and sloop 2, and the year -1 row keeps type sloop.
        // JSONArray.similar compares elements in order.
        String id = nieuwPlan("bouwplan.detailType", "uitgebreid", "bouwplan.detailTypeSloop", "uitgebreid", "detailDatasloop", SLOOP,
                "detailData", "[{\"year\":2027,\"type\":\"onbekend\",\"gepland\":5}]", "additionalVariables", "{\"1\":{\"id\":1,\"value\":\"BENG\"}}");
        assertTrue(new JSONArray("[{\"gepland\":5,\"sloop\":2,\"year\":2027,\"type\":\"onbekend\"},{\"sloop\":1,\"year\":-1,\"type\":\"sloop\"}]").similar(detailData(id)));
        // Additional variables come back keyed by variable id, in the shape
        // BouwplanAdditionalVariable.toJSON writes.
        assertEquals("{\"1\":{\"id\":1,\"value\":\"BENG\"}}", trip("gemeente", "edit", "bouwplan.id", id).getActionBean(EditActionBean.class).getVariableValues());
    }

    @Test
    public void saveZonderNaamOfGeometrieSlaatNietsOp() throws Exception {
        MockRoundtrip trip = save("bouwplan.naam", "");
        assertNotNull(trip.getValidationErrors().get("bouwplan.naam"));
        // A null id proves that the failed save persisted nothing.
        assertNull(trip.getActionBean(EditActionBean.class).getBouwplan().getId());
        // Both empty and unparsable WKT must be reported under the Geometrie key.
        for (String geometrie : new String[] {"", "geen wkt"}) {
            trip = save("geometry", geometrie);
            assertNotNull(trip.getValidationErrors().get("Geometrie"));
            assertNull(trip.getActionBean(EditActionBean.class).getBouwplan().getId());
        }
    }

    @Test
    public void deletePlan() throws Exception {
        String id = nieuwPlan("bouwplan.detailTypeSloop", "uitgebreid", "detailDatasloop", SLOOP);
        assertTrue(trip("gemeente", "deletePlan", "bouwplan.id", id).getRedirectUrl().endsWith("/Search.action"));
        EntityManager em = Stripersist.getEntityManager();
        assertNull(em.find(Bouwplan.class, Integer.valueOf(id)));
        // count(*) yields a Long, hence 0L; no detail rows may outlive the deleted plan.
        assertEquals(0L, em.createQuery("select count(*) from BouwplanVariable where bouwplan.id = :id").setParameter("id", Integer.valueOf(id)).getSingleResult());
    }

    @Test
    public void saveDetailDataEnRetrieveDetailData() throws Exception {
        String id = nieuwPlan("bouwplan.detailTypeSloop", "uitgebreid", "detailDatasloop", SLOOP);
        String rijen = "[{\"koop1\":3,\"gerealiseerd\":1,\"year\":2029,\"type\":\"onbekend\"}]";
        assertTrue(new JSONObject(trip("gemeente", "saveDetailData", "bouwplan.id", id, "detailData", rijen).getOutputString()).getBoolean("success"));
        // Saving detail data replaces all earlier rows, the demolition rows from SLOOP included,
        // so only the single new row remains.
        assertTrue(new JSONArray(rijen).similar(detailData(id)));
        // Without bouwplan.id the event answers with a message instead of storing rows.
        JSONObject json = new JSONObject(trip("gemeente", "saveDetailData", "detailData", rijen).getOutputString());
        assertEquals("Bouwplan nog niet opgeslagen.", json.getString("message"));
    }

    @Test
    public void saveGeometry() throws Exception {
        String id = nieuwPlan();
        String wkt = "POLYGON((83000 443000,83000 444000,84000 444000,84000 443000,83000 443000))";
        // A province user may set the geometry of a plan in its province, and the stored polygon
        // carries SRID 28992.
        assertTrue(geometrie("provincie", id, wkt).getBoolean("success"));
        assertEquals(new WKTReader().read(wkt), plan(id).getThe_geom());
        assertEquals(28992, plan(id).getThe_geom().getSRID());
    }

    @Test
    public void parseGeometry() throws Exception {
        String id = nieuwPlan();
        // A point is accepted and stored as a polygon of area 7654 within 1.
        assertTrue(geometrie("gemeente", id, "POINT(85000 445000)").getBoolean("success"));
        Polygon buffer = plan(id).getThe_geom();
        assertEquals(7654, buffer.getArea(), 1);
        assertEquals("Geometry kan niet als multipolygon worden opgeslagen", geometrie("gemeente", id, "MULTIPOLYGON(((1 1,1 2,2 2,1 1)),((3 3,3 4,4 4,3 3)))").getString("message"));
        assertEquals("Geometry kan niet worden opgeslagen", geometrie("gemeente", id, "geen wkt").getString("message"));
        // The rejected multipolygon and the bad WKT must leave the earlier polygon in place.
        assertEquals(buffer, plan(id).getThe_geom());
        // A polygon outside the municipality is refused with its own message.
        assertEquals("Geometrie niet binnen gemeente", geometrie("gemeente", id, "POLYGON((1 1,1 2,2 2,1 1))").getString("message"));
    }

    @Test
    public void bouwplanImage() throws Exception {
        String id = nieuwPlan();
        assertEquals(300, image("bouwplan.id", id, "width", "300", "height", "200").getWidth());
        // The second URL is the WMS GetMap request: the extra parameters come last, and the bbox
        // equals the plan's envelope with no margin.
        CombineImageSettings cis = EditActionBean.createCombineImageSettings(plan(id), "http://localhost/wms?map=a", "x,y", 300, 200, "transparent=true");
        assertEquals("http://localhost/wms?map=a&layers=x,y&version=1.1.1&format=image/png&srs=EPSG:28992&request=getmap&service=wms"
                + "&width=300&height=200&bbox=81000.0,441000.0,82000.0,442000.0&transparent=true", cis.getUrls().get(1).getUrl());
        // Passing the settings' hashCode as key still yields an image at the requested 120 by 80.
        BufferedImage img = image("bouwplan.id", id, "key", cis.hashCode() + "", "width", "120", "height", "80");
        assertEquals(80, img.getHeight());
        assertEquals(120, img.getWidth());
        // Without a plan an image is still drawn; its corner pixel is opaque white in ARGB.
        img = image("width", "30", "height", "20");
        assertEquals(0xFFFFFFFF, img.getRGB(29, 19));
        assertEquals(20, img.getHeight());
    }

    /**
     * detailData and plan act as the gemeente user and geometrie as the given user, while image
     * decodes the response bytes with ImageIO.
     */
    private static JSONArray detailData(String id) throws Exception {
        return new JSONObject(trip("gemeente", "retrieveDetailData", "bouwplan.id", id).getOutputString()).getJSONArray("bouwplanvariables");
    }

    private static JSONObject geometrie(String gebruiker, String id, String wkt) throws Exception {
        return new JSONObject(trip(gebruiker, "saveGeometry", "bouwplan.id", id, "geometry", wkt).getOutputString());
    }

    private static Bouwplan plan(String id) throws Exception {
        return trip("gemeente", "edit", "bouwplan.id", id).getActionBean(EditActionBean.class).getBouwplan();
    }

    private static BufferedImage image(String... params) throws Exception {
        return ImageIO.read(new ByteArrayInputStream(trip("gemeente", "bouwplanImage", params).getOutputBytes()));
    }
}
