import java.util.Map;

import org.apache.solr.embedded.JettyConfig;
import org.apache.solr.embedded.JettySolrRunner;

/**
 * Start de Solr-stand-in op poort 8983 met home/; stopt als een core niet laadt.
 */
public class SolrStart {

    public static void main(String[] args) throws Exception {
        JettySolrRunner solr = new JettySolrRunner("home", JettyConfig.builder().setPort(8983).build());
        solr.start();
        Map<String, ?> fouten = solr.getCoreContainer().getCoreInitFailures();
        if (!fouten.isEmpty()) {
            System.err.println(fouten);
            System.exit(1);
        }
    }
}
