/*
 * JPA entity for a named, labelled variable definition whose kind is a VariableType;
 * ProvincieVariable links it to a province.
 */
package nl.b3p.pzh.rwbp.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

@Entity
public class ConfigurableVariable {

    @Id @GeneratedValue
    private Integer id;
    private String name;
    private String label;
    /**
     * Stored as the constant's name, so renaming a VariableType constant breaks existing rows.
     */
    @Enumerated(EnumType.STRING)
    private VariableType type;

    public String getName() { return name; }
}
