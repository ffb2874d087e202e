/*
 * JPA entity for an extra variable that a province defines, with its selectable values held on the
 * inverse side of ProvincieAdditionalVariableValue.variable. toJSON turns it into the option list
 * for one municipality, keeping only the values that municipality may use.
 */
package nl.b3p.pzh.rwbp.entity;

import java.util.ArrayList;
import java.util.List;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Entity
public class ProvincieAdditionalVariable {

    @Id @GeneratedValue
    private Integer id;
    private String additional_variable;
    private boolean label;
    private boolean usedByMunicipalities;
    @ManyToOne
    private Provincie provincie;
    @ManyToMany
    private List<Regio> regios = new ArrayList<>();
    /**
     * mappedBy makes the value's variable field the owner, so adding to this list alone stores no
     * link.
     */
    @OneToMany(mappedBy = "variable")
    private List<ProvincieAdditionalVariableValue> values = new ArrayList<>();

    public Integer getId() { return id; }
    public String getAdditional_variable() { return additional_variable; }
    public List<ProvincieAdditionalVariableValue> getValues() { return values; }

    /**
     * @return id, naam en de waarden die deze gemeente mag kiezen: zonder
     * regio die voor gemeenten, anders die van haar regio
     */
    public JSONObject toJSON(Gemeente gemeente) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("additional_variable", additional_variable);
        JSONArray waarden = new JSONArray();
        for (ProvincieAdditionalVariableValue pavv : values) {
            // Without a region, values marked usedByMunicipalities pass; with one, only values
            // listing that region pass. The list is searched with equals, which Regio leaves as
            // identity, so the check relies on the persistence context returning one instance per
            // row.
            if (gemeente.getRegio() == null ? pavv.isUsedByMunicipalities() : pavv.getRegios().contains(gemeente.getRegio())) {
                waarden.put(pavv.getValue());
            }
        }
        json.put("values", waarden);
        return json;
    }
}
