/*
 * JPA entity for one building plan: a flat record of descriptive strings, Integer counts, a
 * polygon in SRID 28992 and a link to its Gemeente. It holds no logic of its own. The edit screen
 * binds request parameters such as bouwplan.naam and bouwplan.detailType onto it through its
 * setters. BouwplanUtils reads its geometry and municipality for the map extent and for access
 * checks, and SolrActionBean indexes its id, naam and municipality name. BouwplanVariable and
 * BouwplanAdditionalVariable rows point at a plan and are cascaded away in the database when it is
 * deleted.
 */
package nl.b3p.pzh.rwbp.entity;

import com.vividsolutions.jts.geom.Polygon;
import java.util.Date;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class Bouwplan {

    /**
     * Generated on persist with the default strategy, so it is null on a plan that was never
     * saved; the tests treat a null id after a failed save as proof that nothing was stored.
     */
    @Id @GeneratedValue
    private Integer id;
    /**
     * Nothing here rejects an empty or null naam; the edit bean's validation reports it under
     * bouwplan.naam, and SolrActionBean indexes whatever value is present.
     */
    private String naam;
    private String referentienummer;
    private String masterplan;
    private String bestemmingsplannaam;
    /**
     * These classification fields are plain strings with no foreign key, so nothing in this class
     * ties their values to the rows of Plantype, Ontwikkelaartype, Statusproject, Woonmilieu,
     * Statusplanologisch or Gebruikgegevens, and changing those tables leaves stored plans as they
     * are.
     */
    private String plantype;
    private String imronummer;
    private String ontwikkelaartype;
    private String statusproject;
    private String woonmilieu;
    private String woonmilieuabf14;
    private String statusplanologisch;
    private String gebruikgegevens;
    private String ontwikkelaar_namelijk;
    /**
     * Integer wrappers throughout, so a year or count can be null as well as zero; code that sums
     * or compares them must check for null before unboxing.
     */
    private Integer jaar_eerste_oplevering;
    private Integer jaar_laatste_oplevering;
    private Integer restcapaciteit;
    private Integer totaalcapaciteit;
    private Integer gerealiseerdecapaciteit;
    private Integer resterendesloop;
    private Integer totaalsloop;
    private Integer gerealiseerdesloop;
    /**
     * The per-class counts and the totals below them are independent columns: no setter recomputes
     * kooptotaal from koop1 to koop4 and koopprijsonbekend, or huurtotaal from its parts, so
     * whoever writes them must keep them consistent.
     */
    private Integer koop1;
    private Integer koop2;
    private Integer koop3;
    private Integer koop4;
    private Integer koopprijsonbekend;
    private Integer kooptotaal;
    private Integer huur1;
    private Integer huur2;
    private Integer huur3;
    private Integer huur4;
    private Integer huurprijsonbekend;
    private Integer huurtotaal;
    private Integer eensgezins;
    private Integer meergezins;
    private Integer woningtypeonbekend;
    private Integer onbekendonbekend;
    private String knelpunten;
    private String opmerkingen;
    private String opmerkingenprive;
    private String opmerkingenprovincie;
    private String plaatsnaam;
    /**
     * Set by the edit form; in the tests the value uitgebreid goes together with per-year rows
     * sent as detailData and detailDatasloop, which end up as BouwplanVariable rows rather than in
     * this entity.
     */
    private String detailType;
    private String detailTypeSloop;
    /**
     * The column definition only shapes generated DDL: a typed geometry column that accepts
     * polygons in SRID 28992. The Java type is a single JTS Polygon, so a MultiPolygon can't be
     * held; the edit bean refuses those, as its test shows.
     */
    @Column(columnDefinition = "geometry(Polygon,28992)")
    private Polygon the_geom;
    /**
     * Decides who may edit the plan: BouwplanUtils.isAuthorized returns false when it is null, and
     * addSingleBouwplan reads its naam outside its try block, so a plan needs a Gemeente before it
     * is indexed.
     */
    @ManyToOne
    private Gemeente gemeente;
    /**
     * Nothing in the entity sets this on persist or update; callers must set it themselves.
     */
    private Date datumlaatstewijziging;

    /**
     * Plain accessors whose property names are the field names, underscores included, so Stripes
     * binds a parameter like bouwplan.jaar_eerste_oplevering through setJaar_eerste_oplevering;
     * renaming a field or accessor changes both the form parameter and, by default, the column
     * name.
     */
    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public String getNaam() { return naam; }
    public void setNaam(String naam) { this.naam = naam; }
    public String getReferentienummer() { return referentienummer; }
    public void setReferentienummer(String referentienummer) { this.referentienummer = referentienummer; }
    public String getMasterplan() { return masterplan; }
    public void setMasterplan(String masterplan) { this.masterplan = masterplan; }
    public String getBestemmingsplannaam() { return bestemmingsplannaam; }
    public void setBestemmingsplannaam(String bestemmingsplannaam) { this.bestemmingsplannaam = bestemmingsplannaam; }
    public String getPlantype() { return plantype; }
    public void setPlantype(String plantype) { this.plantype = plantype; }
    public String getImronummer() { return imronummer; }
    public void setImronummer(String imronummer) { this.imronummer = imronummer; }
    public String getOntwikkelaartype() { return ontwikkelaartype; }
    public void setOntwikkelaartype(String ontwikkelaartype) { this.ontwikkelaartype = ontwikkelaartype; }
    public String getStatusproject() { return statusproject; }
    public void setStatusproject(String statusproject) { this.statusproject = statusproject; }
    public String getWoonmilieu() { return woonmilieu; }
    public void setWoonmilieu(String woonmilieu) { this.woonmilieu = woonmilieu; }
    public String getWoonmilieuabf14() { return woonmilieuabf14; }
    public void setWoonmilieuabf14(String woonmilieuabf14) { this.woonmilieuabf14 = woonmilieuabf14; }
    public String getStatusplanologisch() { return statusplanologisch; }
    public void setStatusplanologisch(String statusplanologisch) { this.statusplanologisch = statusplanologisch; }
    public String getGebruikgegevens() { return gebruikgegevens; }
    public void setGebruikgegevens(String gebruikgegevens) { this.gebruikgegevens = gebruikgegevens; }
    public String getOntwikkelaar_namelijk() { return ontwikkelaar_namelijk; }
    public void setOntwikkelaar_namelijk(String ontwikkelaar_namelijk) { this.ontwikkelaar_namelijk = ontwikkelaar_namelijk; }
    public Integer getJaar_eerste_oplevering() { return jaar_eerste_oplevering; }
    public void setJaar_eerste_oplevering(Integer jaar_eerste_oplevering) { this.jaar_eerste_oplevering = jaar_eerste_oplevering; }
    public Integer getJaar_laatste_oplevering() { return jaar_laatste_oplevering; }
    public void setJaar_laatste_oplevering(Integer jaar_laatste_oplevering) { this.jaar_laatste_oplevering = jaar_laatste_oplevering; }
    public Integer getRestcapaciteit() { return restcapaciteit; }
    public void setRestcapaciteit(Integer restcapaciteit) { this.restcapaciteit = restcapaciteit; }
    public Integer getTotaalcapaciteit() { return totaalcapaciteit; }
    public void setTotaalcapaciteit(Integer totaalcapaciteit) { this.totaalcapaciteit = totaalcapaciteit; }
    public Integer getGerealiseerdecapaciteit() { return gerealiseerdecapaciteit; }
    public void setGerealiseerdecapaciteit(Integer gerealiseerdecapaciteit) { this.gerealiseerdecapaciteit = gerealiseerdecapaciteit; }
    public Integer getResterendesloop() { return resterendesloop; }
    public void setResterendesloop(Integer resterendesloop) { this.resterendesloop = resterendesloop; }
    public Integer getTotaalsloop() { return totaalsloop; }
    public void setTotaalsloop(Integer totaalsloop) { this.totaalsloop = totaalsloop; }
    public Integer getGerealiseerdesloop() { return gerealiseerdesloop; }
    public void setGerealiseerdesloop(Integer gerealiseerdesloop) { this.gerealiseerdesloop = gerealiseerdesloop; }
    public Integer getKoop1() { return koop1; }
    public void setKoop1(Integer koop1) { this.koop1 = koop1; }
    public Integer getKoop2() { return koop2; }
    public void setKoop2(Integer koop2) { this.koop2 = koop2; }
    public Integer getKoop3() { return koop3; }
    public void setKoop3(Integer koop3) { this.koop3 = koop3; }
    public Integer getKoop4() { return koop4; }
    public void setKoop4(Integer koop4) { this.koop4 = koop4; }
    public Integer getKoopprijsonbekend() { return koopprijsonbekend; }
    public void setKoopprijsonbekend(Integer koopprijsonbekend) { this.koopprijsonbekend = koopprijsonbekend; }
    public Integer getKooptotaal() { return kooptotaal; }
    public void setKooptotaal(Integer kooptotaal) { this.kooptotaal = kooptotaal; }
    public Integer getHuur1() { return huur1; }
    public void setHuur1(Integer huur1) { this.huur1 = huur1; }
    public Integer getHuur2() { return huur2; }
    public void setHuur2(Integer huur2) { this.huur2 = huur2; }
    public Integer getHuur3() { return huur3; }
    public void setHuur3(Integer huur3) { this.huur3 = huur3; }
    public Integer getHuur4() { return huur4; }
    public void setHuur4(Integer huur4) { this.huur4 = huur4; }
    public Integer getHuurprijsonbekend() { return huurprijsonbekend; }
    public void setHuurprijsonbekend(Integer huurprijsonbekend) { this.huurprijsonbekend = huurprijsonbekend; }
    public Integer getHuurtotaal() { return huurtotaal; }
    public void setHuurtotaal(Integer huurtotaal) { this.huurtotaal = huurtotaal; }
    public Integer getEensgezins() { return eensgezins; }
    public void setEensgezins(Integer eensgezins) { this.eensgezins = eensgezins; }
    public Integer getMeergezins() { return meergezins; }
    public void setMeergezins(Integer meergezins) { this.meergezins = meergezins; }
    public Integer getWoningtypeonbekend() { return woningtypeonbekend; }
    public void setWoningtypeonbekend(Integer woningtypeonbekend) { this.woningtypeonbekend = woningtypeonbekend; }
    public Integer getOnbekendonbekend() { return onbekendonbekend; }
    public void setOnbekendonbekend(Integer onbekendonbekend) { this.onbekendonbekend = onbekendonbekend; }
    public String getKnelpunten() { return knelpunten; }
    public void setKnelpunten(String knelpunten) { this.knelpunten = knelpunten; }
    public String getOpmerkingen() { return opmerkingen; }
    public void setOpmerkingen(String opmerkingen) { this.opmerkingen = opmerkingen; }
    public String getOpmerkingenprive() { return opmerkingenprive; }
    public void setOpmerkingenprive(String opmerkingenprive) { this.opmerkingenprive = opmerkingenprive; }
    public String getOpmerkingenprovincie() { return opmerkingenprovincie; }
    public void setOpmerkingenprovincie(String opmerkingenprovincie) { this.opmerkingenprovincie = opmerkingenprovincie; }
    public String getPlaatsnaam() { return plaatsnaam; }
    public void setPlaatsnaam(String plaatsnaam) { this.plaatsnaam = plaatsnaam; }
    public String getDetailType() { return detailType; }
    public void setDetailType(String detailType) { this.detailType = detailType; }
    public String getDetailTypeSloop() { return detailTypeSloop; }
    public void setDetailTypeSloop(String detailTypeSloop) { this.detailTypeSloop = detailTypeSloop; }
    /**
     * Returns the stored JTS object itself, not a copy, so changing it in place changes the
     * entity's state.
     */
    public Polygon getThe_geom() { return the_geom; }
    public void setThe_geom(Polygon the_geom) { this.the_geom = the_geom; }
    public Gemeente getGemeente() { return gemeente; }
    public void setGemeente(Gemeente gemeente) { this.gemeente = gemeente; }
    public Date getDatumlaatstewijziging() { return datumlaatstewijziging; }
    public void setDatumlaatstewijziging(Date datumlaatstewijziging) { this.datumlaatstewijziging = datumlaatstewijziging; }
}
