/*
 * Starts Stripes in a mock servlet context that is configured from the project's web.xml, seeds
 * the database once, and then runs EditActionBean events through MockRoundtrip as a named user.
 * startContext must run before trip, save or nieuwPlan, because all three use the shared static
 * context. save puts default form fields under the caller's parameters, and nieuwPlan returns the
 * id of the plan that was saved.
 */
package nl.b3p.pzh.rwbp.stripes;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import javax.persistence.EntityManager;
import javax.xml.parsers.DocumentBuilderFactory;

import net.sourceforge.stripes.controller.DispatcherServlet;
import net.sourceforge.stripes.controller.StripesFilter;
import net.sourceforge.stripes.mock.MockRoundtrip;
import net.sourceforge.stripes.mock.MockServletContext;

import org.hibernate.Session;
import org.junit.BeforeClass;
import org.stripesstuff.stripersist.Stripersist;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stripes zoals web.xml het opzet, tegen de database met stubs/seed.sql.
 */
public abstract class TestUtil {

    /**
     * Shared by every subclass in the JVM. Once it is set, startContext returns at once, so
     * web.xml is parsed and the seed file runs only once per JVM rather than once per test class.
     */
    private static MockServletContext context;

    @BeforeClass
    public static void startContext() throws Exception {
        if (context != null) {
            return;
        }
        context = new MockServletContext("rwbp");
        Map<String, String> filterParams = new HashMap<>();
        // The parent of each param-name decides where the pair goes: under a context-param it
        // becomes an init parameter of the context, and under any other element, such as an
        // init-param, it is passed to StripesFilter. The value is the text of the first
        // param-value child of that same parent.
        NodeList names = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/webapp/WEB-INF/web.xml")).getElementsByTagName("param-name");
        for (int i = 0; i < names.getLength(); i++) {
            Element param = (Element) names.item(i).getParentNode();
            String value = param.getElementsByTagName("param-value").item(0).getTextContent();
            if (param.getTagName().equals("context-param")) {
                context.addInitParameter(names.item(i).getTextContent(), value);
            } else {
                filterParams.put(names.item(i).getTextContent(), value);
            }
        }
        // Stripersist.getEntityManager below uses the factory that Stripersist.init creates, so
        // the filter and its configuration are set up before that call.
        context.addFilter(StripesFilter.class, "StripesFilter", filterParams);
        context.setServlet(DispatcherServlet.class, "DispatcherServlet", null);

        // The manager arrives with a transaction already begun. The whole seed file runs as one
        // JDBC statement and is committed, which leaves this thread's manager without an active
        // transaction until getEntityManager is called again.
        EntityManager em = Stripersist.getEntityManager();
        String seed = new String(Files.readAllBytes(Paths.get("stubs/seed.sql")), "UTF-8");
        em.unwrap(Session.class).doWork(c -> c.createStatement().execute(seed));
        em.getTransaction().commit();
    }

    /**
     * Voert event van Edit.action uit als gebruiker, met parameters als naam, waarde, ...
     */
    public static MockRoundtrip trip(String gebruiker, String event, String... params) throws Exception {
        // Each call builds a fresh request on the shared context. The principal is a lambda
        // because getName is the only abstract method of Principal, so the given user name is what
        // the bean sees as the request user.
        MockRoundtrip trip = new MockRoundtrip(context, EditActionBean.class);
        trip.getRequest().setUserPrincipal(() -> gebruiker);
        // params is read in name/value pairs: ("a","1","b","2") sets a=1 and b=2. An odd count
        // fails on the last name with ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2) {
            trip.setParameter(params[i], params[i + 1]);
        }
        trip.execute(event);
        return trip;
    }

    /**
     * Slaat als gemeentegebruiker een nieuw bouwplan binnen Delft op; params vullen aan of vervangen.
     */
    public static MockRoundtrip save(String... params) throws Exception {
        String[] velden = {"add", "true", "bouwplan.naam", "Plan", "bouwplan.plantype", "Uitbreiding", "bouwplan.statusproject", "Gepland",
            "bouwplan.statusplanologisch", "Onherroepelijk", "bouwplan.gebruikgegevens", "Openbaar", "bouwplan.jaar_eerste_oplevering", "2026",
            "bouwplan.jaar_laatste_oplevering", "2028", "bouwplan.restcapaciteit", "10", "bouwplan.totaalcapaciteit", "10",
            "bouwplan.gerealiseerdecapaciteit", "0", "bouwplan.totaalsloop", "0", "bouwplan.gerealiseerdesloop", "0",
            "bouwplan.detailType", "Geen detailplanning", "bouwplan.detailTypeSloop", "Geen detailplanning voor sloop",
            "geometry", "POLYGON((81000 441000,81000 442000,82000 442000,82000 441000,81000 441000))", "additionalVariables", "{}"};
        // The caller's params follow the defaults, and setting a name that is already set replaces
        // its value. So save("bouwplan.naam", "X") saves with naam X while all other defaults
        // stay.
        String[] alle = Arrays.copyOf(velden, velden.length + params.length);
        System.arraycopy(params, 0, alle, velden.length, params.length);
        return trip("gemeente", "save", alle);
    }

    public static String nieuwPlan(String... params) throws Exception {
        // If the plan comes back without an id, toString throws NullPointerException.
        return save(params).getActionBean(EditActionBean.class).getBouwplan().getId().toString();
    }
}
