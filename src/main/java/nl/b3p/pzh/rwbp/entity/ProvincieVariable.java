/*
 * JPA entity linking a province to a ConfigurableVariable it uses; only the variable is exposed.
 */
package nl.b3p.pzh.rwbp.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class ProvincieVariable {

    @Id @GeneratedValue
    private Integer id;
    @ManyToOne
    private Provincie provincie;
    @ManyToOne
    private ConfigurableVariable variable;

    public ConfigurableVariable getVariable() { return variable; }
}
