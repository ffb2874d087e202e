package nl.b3p.commons.stripes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.sourceforge.stripes.tag.PopulationStrategy;

/**
 * Stand-in voor de commons-bibliotheek van de maker: de PopulationStrategy waarmee de
 * formulieren van dit ActionBean gevuld worden; gelezen door CustomPopulationStrategyReader.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CustomPopulationStrategy {

    Class<? extends PopulationStrategy> value();
}
