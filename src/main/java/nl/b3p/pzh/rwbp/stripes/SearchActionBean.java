/*
 * Handler bean with no state of its own: with no event it forwards to search.jsp, the close event
 * forwards to close.jsp, and the user lookup comes from ViewerActionBean.
 */
package nl.b3p.pzh.rwbp.stripes;

import net.sourceforge.stripes.action.DefaultHandler;
import net.sourceforge.stripes.action.ForwardResolution;
import net.sourceforge.stripes.action.Resolution;

/**
 * Zoekscherm van de bouwplannen, en het sluiten van het bewerkscherm.
 */
public class SearchActionBean extends ViewerActionBean {

    @DefaultHandler
    public Resolution search() {
        return new ForwardResolution("/WEB-INF/jsp/search.jsp");
    }

    /**
     * The edit bean redirects refused users to Search.action?close=, which selects this event.
     */
    public Resolution close() {
        return new ForwardResolution("/WEB-INF/jsp/close.jsp");
    }
}
