package nl.b3p.commons.stripes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sourceforge.stripes.action.ActionBean;
import net.sourceforge.stripes.exception.StripesJspException;
import net.sourceforge.stripes.exception.StripesRuntimeException;
import net.sourceforge.stripes.tag.DefaultPopulationStrategy;
import net.sourceforge.stripes.tag.InputTagSupport;
import net.sourceforge.stripes.tag.PopulationStrategy;

/**
 * Stand-in voor de commons-bibliotheek van de maker (PopulationStrategy.Class in web.xml):
 * vult een veld met de strategie uit @CustomPopulationStrategy van het ActionBean van het
 * formulier, anders met die van Stripes zelf.
 */
public class CustomPopulationStrategyReader extends DefaultPopulationStrategy {

    private final Map<Class<? extends PopulationStrategy>, PopulationStrategy> strategies = new ConcurrentHashMap<>();

    @Override
    public Object getValue(InputTagSupport tag) throws StripesJspException {
        ActionBean bean = tag.getActionBean();
        CustomPopulationStrategy custom = bean == null ? null : bean.getClass().getAnnotation(CustomPopulationStrategy.class);
        if (custom == null) {
            return super.getValue(tag);
        }
        return strategies.computeIfAbsent(custom.value(), type -> {
            try {
                PopulationStrategy strategy = type.getDeclaredConstructor().newInstance();
                strategy.init(getConfiguration());
                return strategy;
            } catch (Exception ex) {
                throw new StripesRuntimeException(ex);
            }
        }).getValue(tag);
    }
}
