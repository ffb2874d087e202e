/*
 * Abstract Stripes base bean. setContext, which Stripes calls before any handler runs, also
 * resolves gebruiker through Stripersist, so subclasses can read it in their handlers. The map
 * getters read servlet init parameters on each call.
 */
package nl.b3p.pzh.rwbp.stripes;

import java.security.Principal;
import java.util.List;

import net.sourceforge.stripes.action.ActionBean;
import net.sourceforge.stripes.action.ActionBeanContext;

import nl.b3p.pzh.rwbp.entity.Gebruiker;

import org.stripesstuff.stripersist.Stripersist;

/**
 * Basis van de ActionBeans: de context, de ingelogde gebruiker en de kaartinstellingen.
 */
public abstract class ViewerActionBean implements ActionBean {

    protected ActionBeanContext context;
    protected Gebruiker gebruiker;

    public ActionBeanContext getContext() {
        return context;
    }

    public void setContext(ActionBeanContext context) {
        this.context = context;
        Principal principal = context.getRequest().getUserPrincipal();
        if (principal != null) {
            // The lookup runs on every request by principal name; no match leaves gebruiker null,
            // several matches take the first, and without a principal the field keeps its default
            // null.
            List<Gebruiker> gebruikers = Stripersist.getEntityManager().createQuery("FROM Gebruiker WHERE naam = :naam", Gebruiker.class)
                    .setParameter("naam", principal.getName()).getResultList();
            gebruiker = gebruikers.isEmpty() ? null : gebruikers.get(0);
        }
    }

    /**
     * Each of these returns null when the context parameter is not configured.
     */
    public String getMapserverUrl() {
        return context.getServletContext().getInitParameter("mapserverUrl");
    }

    public String getLayers() {
        return context.getServletContext().getInitParameter("layers");
    }

    public String getHttpRequestParams() {
        return context.getServletContext().getInitParameter("httpRequestParams");
    }
}
