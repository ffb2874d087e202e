package nl.b3p.pzh.rwbp.stripes;

import static org.junit.Assert.*;

import net.sourceforge.stripes.mock.MockRoundtrip;

import org.junit.Test;

public class EditActionBeanTest extends TestUtil {

    @Test
    public void editOpentEigenPlan() throws Exception {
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
        MockRoundtrip trip = trip("andere", "edit", "bouwplan.id", nieuwPlan());
        assertTrue(trip.getRedirectUrl().contains("Search.action?close="));
    }

    @Test
    public void filterGemeentes() throws Exception {
        assertEquals("[\"Delft\",\"Leiden\"]", trip("gemeente", "filterGemeentes", "gemeente", "E").getOutputString());
        assertEquals("[]", trip("gemeente", "filterGemeentes", "gemeente", "xyz").getOutputString());
    }
}
