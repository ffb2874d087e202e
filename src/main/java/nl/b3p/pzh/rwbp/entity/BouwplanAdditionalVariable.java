/*
 * JPA entity holding one plan's chosen value for a province-defined additional variable,
 * serialised for the edit screen by toJSON.
 */
package nl.b3p.pzh.rwbp.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import org.hibernate.annotations.OnDelete;
import org.hibernate.annotations.OnDeleteAction;
import org.json.JSONException;
import org.json.JSONObject;

@Entity
public class BouwplanAdditionalVariable {

    @Id @GeneratedValue
    private Integer id;
    /**
     * OnDelete puts a cascading foreign key in the generated schema, so these rows vanish in the
     * database when their Bouwplan row is deleted.
     */
    @ManyToOne @OnDelete(action = OnDeleteAction.CASCADE)
    private Bouwplan bouwplan;
    @ManyToOne
    private ProvincieAdditionalVariable variable;
    private String variableValue;

    public void setBouwplan(Bouwplan bouwplan) { this.bouwplan = bouwplan; }
    public ProvincieAdditionalVariable getVariable() { return variable; }
    public void setVariable(ProvincieAdditionalVariable variable) { this.variable = variable; }
    public void setVariableValue(String variableValue) { this.variableValue = variableValue; }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // Writes the variable's id, not this row's id, giving {"id":1,"value":"BENG"} in the
        // tests; variable must be set before calling this.
        json.put("id", variable.getId());
        json.put("value", variableValue);
        return json;
    }
}
