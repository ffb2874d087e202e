/*
 * JPA entity for one row of a plan's per-year detail planning, with counts per category and a type
 * string. Its value fields are found once by reflection, and toJSON and fromJSON both walk that
 * same list. The JSON keys are therefore exactly the field names, and a field added here joins
 * both directions without further code. The owning Bouwplan is never read from JSON and must be
 * set with setBouwplan.
 */
package nl.b3p.pzh.rwbp.entity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import org.hibernate.annotations.OnDelete;
import org.hibernate.annotations.OnDeleteAction;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detailplanning van een bouwplan per jaar; jaar -1 is de rij voor een onbekend jaar.
 */
@Entity
public class BouwplanVariable {

    /**
     * Built in the static initialiser before any instance exists; getDeclaredFields gives no
     * guaranteed order, which does not matter because JSONObject keys are unordered.
     */
    private static final List<Field> WAARDEN = waarden();

    @Id @GeneratedValue
    private Integer id;
    @ManyToOne @OnDelete(action = OnDeleteAction.CASCADE)
    private Bouwplan bouwplan;
    private Integer year;
    private String type;
    private Integer gepland;
    private Integer gerealiseerd;
    private Integer koop1;
    private Integer koop2;
    private Integer koop3;
    private Integer koop4;
    private Integer kooponb;
    private Integer huur1;
    private Integer huur2;
    private Integer huur3;
    private Integer huur4;
    private Integer huuronb;
    private Integer onbekend;
    private Integer sloop;
    private Integer gerealiseerdesloop;

    public void setBouwplan(Bouwplan bouwplan) { this.bouwplan = bouwplan; }
    public Integer getYear() { return year; }
    public String getType() { return type; }
    public void setGepland(Integer gepland) { this.gepland = gepland; }
    public void setGerealiseerd(Integer gerealiseerd) { this.gerealiseerd = gerealiseerd; }
    public void setKoop1(Integer koop1) { this.koop1 = koop1; }
    public void setKoop2(Integer koop2) { this.koop2 = koop2; }
    public void setKoop3(Integer koop3) { this.koop3 = koop3; }
    public void setKoop4(Integer koop4) { this.koop4 = koop4; }
    public void setKooponb(Integer kooponb) { this.kooponb = kooponb; }
    public void setHuur1(Integer huur1) { this.huur1 = huur1; }
    public void setHuur2(Integer huur2) { this.huur2 = huur2; }
    public void setHuur3(Integer huur3) { this.huur3 = huur3; }
    public void setHuur4(Integer huur4) { this.huur4 = huur4; }
    public void setHuuronb(Integer huuronb) { this.huuronb = huuronb; }
    public void setOnbekend(Integer onbekend) { this.onbekend = onbekend; }
    public Integer getSloop() { return sloop; }
    public void setSloop(Integer sloop) { this.sloop = sloop; }
    public Integer getGerealiseerdesloop() { return gerealiseerdesloop; }
    public void setGerealiseerdesloop(Integer gerealiseerdesloop) { this.gerealiseerdesloop = gerealiseerdesloop; }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        for (Field f : WAARDEN) {
            try {
                // org.json drops a key whose value is null, so unset fields are left out: a row
                // with only koop1, gerealiseerd, year and type serialises to just those four keys.
                json.put(f.getName(), f.get(this));
            } catch (IllegalAccessException ex) {
                throw new JSONException(ex);
            }
        }
        return json;
    }

    public static BouwplanVariable fromJSON(JSONObject json) throws JSONException {
        BouwplanVariable bv = new BouwplanVariable();
        for (Field f : WAARDEN) {
            // isNull is true both for a missing key and for an explicit null, so such fields stay
            // null instead of becoming 0.
            if (!json.isNull(f.getName())) {
                try {
                    // Every field that is not a String is read with getInt, so all of them must
                    // stay Integer; a field of any other type would make set throw an
                    // IllegalArgumentException.
                    f.set(bv, f.getType() == String.class ? json.getString(f.getName()) : json.getInt(f.getName()));
                } catch (IllegalAccessException ex) {
                    throw new JSONException(ex);
                }
            }
        }
        return bv;
    }

    // de velden die in JSON onder hun eigen naam staan: alle niet-statische behalve id en bouwplan
    private static List<Field> waarden() {
        // setAccessible lets toJSON and fromJSON reach the private fields; leaving out id and
        // bouwplan keeps JSON input from choosing the row id or the owning plan.
        List<Field> waarden = new ArrayList<>();
        for (Field f : BouwplanVariable.class.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !f.getName().equals("id") && !f.getName().equals("bouwplan")) {
                f.setAccessible(true);
                waarden.add(f);
            }
        }
        return waarden;
    }
}
