package org.stripesstuff.stripersist;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import net.sourceforge.stripes.action.Resolution;
import net.sourceforge.stripes.config.ConfigurableComponent;
import net.sourceforge.stripes.config.Configuration;
import net.sourceforge.stripes.controller.ExecutionContext;
import net.sourceforge.stripes.controller.Interceptor;
import net.sourceforge.stripes.controller.Intercepts;
import net.sourceforge.stripes.controller.LifecycleStage;

/**
 * Stand-in voor de Stripersist-bibliotheek (in geen registry te krijgen): bouwt bij
 * het starten de EntityManagerFactory van persistence.xml, geeft elke request-thread
 * een EntityManager met een begonnen transactie en ruimt die op als de request klaar is.
 */
@Intercepts(LifecycleStage.RequestComplete)
public class Stripersist implements Interceptor, ConfigurableComponent {

    private static EntityManagerFactory emf;
    private static final ThreadLocal<EntityManager> entityManager = new ThreadLocal<>();

    @Override
    public synchronized void init(Configuration configuration) {
        if (emf == null) {
            // The unit name is fixed here, whereas the Stripersist library reads its persistence
            // units from persistence.xml.
            emf = Persistence.createEntityManagerFactory("rwbp");
        }
    }

    public static EntityManager getEntityManager() {
        EntityManager em = entityManager.get();
        if (em == null) {
            em = emf.createEntityManager();
            entityManager.set(em);
        }
        if (!em.getTransaction().isActive()) {
            em.getTransaction().begin();
        }
        return em;
    }

    @Override
    public Resolution intercept(ExecutionContext context) throws Exception {
        try {
            return context.proceed();
        } finally {
            EntityManager em = entityManager.get();
            if (em != null) {
                entityManager.remove();
                if (em.getTransaction().isActive()) {
                    em.getTransaction().rollback();
                }
                em.close();
            }
        }
    }
}
