/*
 * JPA entity for one selectable value of a ProvincieAdditionalVariable; in that variable's toJSON,
 * its usedByMunicipalities flag and region list decide which municipalities are offered it.
 */
package nl.b3p.pzh.rwbp.entity;

import java.util.ArrayList;
import java.util.List;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;

@Entity
public class ProvincieAdditionalVariableValue {

    @Id @GeneratedValue
    private Integer id;
    @ManyToOne
    private ProvincieAdditionalVariable variable;
    private String value;
    /**
     * Only consulted for municipalities that have no region.
     */
    private boolean usedByMunicipalities;
    @ManyToMany
    private List<Regio> regios = new ArrayList<>();

    public String getValue() { return value; }
    public boolean isUsedByMunicipalities() { return usedByMunicipalities; }
    public List<Regio> getRegios() { return regios; }
}
