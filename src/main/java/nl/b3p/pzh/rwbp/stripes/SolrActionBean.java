/*
 * Static helpers that add or remove one plan in the index; each call opens a new client and
 * commits straight after its single change.
 */
package nl.b3p.pzh.rwbp.stripes;

import net.sourceforge.stripes.controller.StripesFilter;

import nl.b3p.pzh.rwbp.entity.Bouwplan;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.impl.HttpJdkSolrClient;
import org.apache.solr.common.SolrInputDocument;

/**
 * Houdt de zoekindex (Solr op context-param solrUrl) bij; een fout wordt gelogd.
 */
public class SolrActionBean extends ViewerActionBean {

    private static final Log log = LogFactory.getLog(SolrActionBean.class);

    public static void addSingleBouwplan(Bouwplan bouwplan) {
        SolrInputDocument doc = new SolrInputDocument();
        doc.addField("id", bouwplan.getId());
        doc.addField("naam", bouwplan.getNaam());
        // This runs before the try, so a plan without a Gemeente throws to the caller instead of
        // being logged.
        doc.addField("gemeente", bouwplan.getGemeente().getNaam());
        // Creating the client inside the resource list means a missing or bad solrUrl is also
        // caught and logged, and the caller carries on.
        try (SolrClient solr = getSolrClient()) {
            solr.add(doc);
            solr.commit();
        } catch (Exception ex) {
            log.error("Fout bij toevoegen bouwplan aan zoekindex: ", ex);
        }
    }

    public static void removeSingleBouwplan(Bouwplan bouwplan) {
        try (SolrClient solr = getSolrClient()) {
            solr.deleteById(bouwplan.getId().toString());
            solr.commit();
        } catch (Exception ex) {
            log.error("Fout bij verwijderen bouwplan uit zoekindex: ", ex);
        }
    }

    private static SolrClient getSolrClient() {
        String url = StripesFilter.getConfiguration().getServletContext().getInitParameter("solrUrl");
        return new HttpJdkSolrClient.Builder(url).build();
    }
}
