/*
 * Serves the edit page for one housing plan (Bouwplan): loading it, saving its form fields,
 * geometry, yearly planning rows and extra variables, deleting it, and streaming a map image of
 * it. Stripes drives the order of calls. createLists runs before binding and loads the plan named
 * by the request parameter bouwplan.id, so bound form values land on that managed entity. The
 * chosen event handler then writes through the shared EntityManager and commits. Afterwards,
 * retrieveVariables fills the variables, labels, edit right and bbox that the JSP reads. Every
 * write first passes isAuthorized, and each committed change to a plan is pushed to or removed
 * from the Solr index.
 */
package nl.b3p.pzh.rwbp.stripes;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.PrecisionModel;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;
import com.vividsolutions.jts.operation.buffer.BufferParameters;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.servlet.http.HttpServletResponse;

import net.sourceforge.stripes.action.After;
import net.sourceforge.stripes.action.Before;
import net.sourceforge.stripes.action.DefaultHandler;
import net.sourceforge.stripes.action.DontValidate;
import net.sourceforge.stripes.action.ErrorResolution;
import net.sourceforge.stripes.action.ForwardResolution;
import net.sourceforge.stripes.action.RedirectResolution;
import net.sourceforge.stripes.action.Resolution;
import net.sourceforge.stripes.action.StreamingResolution;
import net.sourceforge.stripes.action.StrictBinding;
import net.sourceforge.stripes.controller.LifecycleStage;
import net.sourceforge.stripes.tag.BeanFirstPopulationStrategy;
import net.sourceforge.stripes.validation.SimpleError;
import net.sourceforge.stripes.validation.Validate;
import net.sourceforge.stripes.validation.ValidateNestedProperties;
import net.sourceforge.stripes.validation.ValidationErrorHandler;
import net.sourceforge.stripes.validation.ValidationErrors;
import net.sourceforge.stripes.validation.ValidationMethod;

import nl.b3p.commons.stripes.CustomPopulationStrategy;
import nl.b3p.imagetool.Bbox;
import nl.b3p.imagetool.CombineImageSettings;
import nl.b3p.imagetool.CombineImagesHandler;
import nl.b3p.imagetool.CombineTMSUrl;
import nl.b3p.imagetool.CombineWmsUrl;
import nl.b3p.imagetool.ImageTool;
import nl.b3p.pzh.rwbp.entity.Bouwplan;
import nl.b3p.pzh.rwbp.entity.BouwplanAdditionalVariable;
import nl.b3p.pzh.rwbp.entity.BouwplanVariable;
import nl.b3p.pzh.rwbp.entity.Gebruikgegevens;
import nl.b3p.pzh.rwbp.entity.Gemeente;
import nl.b3p.pzh.rwbp.entity.Ontwikkelaartype;
import nl.b3p.pzh.rwbp.entity.Plantype;
import nl.b3p.pzh.rwbp.entity.Provincie;
import nl.b3p.pzh.rwbp.entity.ProvincieAdditionalVariable;
import nl.b3p.pzh.rwbp.entity.ProvincieAdditionalVariableValue;
import nl.b3p.pzh.rwbp.entity.ProvincieVariable;
import nl.b3p.pzh.rwbp.entity.Regio;
import nl.b3p.pzh.rwbp.entity.Statusplanologisch;
import nl.b3p.pzh.rwbp.entity.Statusproject;
import nl.b3p.pzh.rwbp.entity.VariableType;
import nl.b3p.pzh.rwbp.entity.Woonmilieu;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.stripesstuff.stripersist.Stripersist;

/**
 * ActionBean voor bekijken detailgegevens van een bouwplan.
 */
@StrictBinding
@CustomPopulationStrategy(BeanFirstPopulationStrategy.class)
public class EditActionBean extends ViewerActionBean implements ValidationErrorHandler {

    /**
     * Logger for the whole class; also used from the anonymous stream resolutions and the static
     * settings builder.
     */
    private static final Log log = LogFactory.getLog(EditActionBean.class);

    /**
     * Bound only for the save event; on other events only the id arrives, through the request
     * parameter read in createLists. With StrictBinding, any plan property not listed here cannot
     * be bound from the request.
     */
    @Validate
    @ValidateNestedProperties({
        @Validate(field = "id", on = {"save"}),
        @Validate(field = "naam", required = true, maxlength = 255, on = {"save"}),
        @Validate(field = "referentienummer", maxlength = 255, on = {"save"}),
        @Validate(field = "masterplan", maxlength = 255, on = {"save"}),
        @Validate(field = "bestemmingsplannaam", maxlength = 255, on = {"save"}),
        @Validate(field = "plantype", maxlength = 255, required = true, on = {"save"}),
        @Validate(field = "imronummer", maxlength = 255, on = {"save"}),
        @Validate(field = "ontwikkelaartype", on = {"save"}),
        @Validate(field = "statusproject", required = true, on = {"save"}),
        @Validate(field = "woonmilieu", on = {"save"}),
        @Validate(field = "woonmilieuabf14", on = {"save"}),
        @Validate(field = "statusplanologisch", required = true, on = {"save"}),
        @Validate(field = "gebruikgegevens", required = true, on = {"save"}),
        @Validate(field = "ontwikkelaar_namelijk", on = {"save"}),
        @Validate(field = "jaar_eerste_oplevering", required = true, on = {"save"}),
        @Validate(field = "jaar_laatste_oplevering", required = true, on = {"save"}),
        @Validate(field = "restcapaciteit", required = true, on = {"save"}),
        @Validate(field = "totaalcapaciteit", required = true, on = {"save"}),
        @Validate(field = "gerealiseerdecapaciteit", required = true, on = {"save"}),
        @Validate(field = "resterendesloop", on = {"save"}),
        @Validate(field = "totaalsloop", required = true, on = {"save"}),
        @Validate(field = "gerealiseerdesloop", required = true, on = {"save"}),
        @Validate(field = "koop1", on = {"save"}),
        @Validate(field = "koop2", on = {"save"}),
        @Validate(field = "koop3", on = {"save"}),
        @Validate(field = "koop4", on = {"save"}),
        @Validate(field = "koopprijsonbekend", on = {"save"}),
        @Validate(field = "kooptotaal", on = {"save"}),
        @Validate(field = "huur1", on = {"save"}),
        @Validate(field = "huur2", on = {"save"}),
        @Validate(field = "huur3", on = {"save"}),
        @Validate(field = "huur4", on = {"save"}),
        @Validate(field = "huurprijsonbekend", on = {"save"}),
        @Validate(field = "huurtotaal", on = {"save"}),
        @Validate(field = "eensgezins", on = {"save"}),
        @Validate(field = "meergezins", on = {"save"}),
        @Validate(field = "woningtypeonbekend", on = {"save"}),
        @Validate(field = "knelpunten", on = {"save"}),
        @Validate(field = "opmerkingen", on = {"save"}),
        @Validate(field = "opmerkingenprive", on = {"save"}),
        @Validate(field = "opmerkingenprovincie", on = {"save"}),
        @Validate(field = "plaatsnaam", on = {"save"}),
        @Validate(field = "detailType", on = {"save"}),
        @Validate(field = "detailTypeSloop", on = {"save"}),
        @Validate(field = "onbekendonbekend", on = {"save"})
    })
    private Bouwplan bouwplan;

    /**
     * WKT text of a newly drawn shape; null means the stored geometry stays as it is.
     */
    @Validate
    private String geometry;

    /**
     * Lookup lists for the form's select boxes, reloaded on every request by createLists.
     */
    private List<Plantype> plantypes = new ArrayList<>();
    private List<Woonmilieu> woonmilieus = new ArrayList<>();
    private List<Ontwikkelaartype> ontwikkelaartypes = new ArrayList<>();
    private List<Statusplanologisch> statusplanologisch = new ArrayList<>();
    private List<Statusproject> statusprojecten = new ArrayList<>();
    private List<Gebruikgegevens> gebruikgegevens = new ArrayList<>();
    /**
     * Map extent for the page, taken from the plan's geometry or else from the user's area in
     * retrieveVariables.
     */
    private String bbox;

    /**
     * JSON array of yearly planning rows, consumed by saveDetailData and by save when a plan is
     * new.
     */
    @Validate(on = {"saveDetailData", "save"})
    private String detailData;
    /**
     * JSON array of yearly demolition rows; save reads it only for new plans.
     */
    @Validate(on={"save"})
    private String detailDatasloop;

    /**
     * JSON object whose entries each hold an "id" of a ProvincieAdditionalVariable and a "value";
     * saveAdditionalVariables replaces all stored values with these.
     */
    @Validate
    private String additionalVariables;
    /**
     * JSON object of the plan's stored extra values keyed by variable id, or "[]" when there is no
     * stored plan or one is being added.
     */
    private String variableValues;
    /**
     * JSON array of the extra variables that apply to the plan's municipality, built in
     * retrieveVariables.
     */
    private String variables;

    /**
     * First year offered in the planning grid: the current calendar year minus two, so a clock
     * showing year Y gives Y − 2.
     */
    private int beginYear;

    @Validate
    private String gemeente;

    /**
     * Variables enabled for the province; bpOptionalVariables marks each of their names true for
     * quick lookup in the page.
     */
    private List<ProvincieVariable> optionalVariables = new ArrayList();
    private Map<String, Boolean> bpOptionalVariables = new HashMap();
    /**
     * Maps each configurable label name to the text shown for it, falling back to the name itself;
     * labelMapJSON is the same map serialised.
     */
    private Map<String, String> labelMap = new HashMap();
    private String labelMapJSON;
    /**
     * Whether the page shows edit controls; recomputed in retrieveVariables.
     */
    private boolean canEdit = false;

    /**
     * True while a new plan is being created; lets isAuthorized accept a request with no plan yet,
     * and stops retrieveVariables from loading stored values.
     */
    @Validate
    private boolean add = false;

    /**
     * Pixel size of the requested image; these defaults apply when the request binds no width or
     * height.
     */
    @Validate
    private int width = 370;

    @Validate
    private int height = 285;

    /**
     * Key of a cached CombineImageSettings, so later image requests can reuse the settings made by
     * createCombineImageSettings.
     */
    @Validate
    private String key;

    /**
     * Image settings shared by all requests, in insertion order. When the 101st entry is added,
     * the oldest one is evicted, so at most 100 are kept. The synchronized wrapper guards the map
     * itself, not the settings objects it holds.
     */
    private static Map<String, CombineImageSettings> imageSettings = Collections.synchronizedMap(new LinkedHashMap() {
        protected boolean removeEldestEntry(Map.Entry eldest) {
            return size() > 100;
        }
    });

    /**
     * Default event: shows the edit page, or sends users with no rights to the search page's close
     * event.
     */
    @DefaultHandler
    public Resolution edit() {
        boolean authorized = isAuthorized();

        if (!authorized) {
            return new RedirectResolution(SearchActionBean.class, "close");
        }

        return new ForwardResolution("/WEB-INF/jsp/edit.jsp");
    }

    /**
     * Returns every yearly planning row of the loaded plan as JSON with "success" and
     * "bouwplanvariables". A JSON failure becomes an HTTP 500 instead of a half-written body.
     */
    public Resolution retrieveDetailData() {
        try {
            JSONObject json = new JSONObject();
            json.put("success", false);

            EntityManager em = Stripersist.getEntityManager();
            // Binding the entity as the parameter filters on the plan's key; a null plan simply
            // finds no rows.
            Query q = em.createQuery("FROM BouwplanVariable where bouwplan = :bouwplan", BouwplanVariable.class)
                    .setParameter("bouwplan", bouwplan);
            List<BouwplanVariable> bvs = q.getResultList();

            JSONArray bvArray = new JSONArray();
            for (BouwplanVariable bv : bvs) {
                bvArray.put(bv.toJSON());
            }

            json.put("bouwplanvariables", bvArray);
            json.put("success", true);
            // The body is indented by 4 spaces. "success" is only true when every row converted.
            return new StreamingResolution("application/json", new StringReader(json.toString(4)));
        } catch (JSONException ex) {
            log.error("Fout met ophalen detail data: ", ex);
            return new ErrorResolution(500, "Fout bij ophalen detail data");
        }
    }

    /**
     * Stores only the drawn shape of an existing plan and answers with JSON. Whatever
     * parseGeometry puts into "success" and "message" is passed back unchanged to the editor.
     */
    public Resolution saveGeometry() {
        try {
            JSONObject json = new JSONObject();
            json.put("success", false);

            EntityManager em = Stripersist.getEntityManager();
            // Without WKT or without rights, nothing is changed and the answer keeps success
            // false.
            if (geometry != null && isAuthorized()) {
                Polygon p = parseGeometry(json);

                // The commit happens only when parsing gave a valid polygon. The index is updated
                // after the commit, so Solr never sees an uncommitted shape.
                if (p != null && json.getBoolean("success")) {
                    bouwplan.setThe_geom(p);
                    em.getTransaction().commit();
                    SolrActionBean.addSingleBouwplan(bouwplan);
                }
            }

            return new StreamingResolution("application/json", new StringReader(json.toString(4)));
        } catch (JSONException ex) {
            log.error("Fout met opslaan geometrie: ", ex);
            return new ErrorResolution(500, "Fout met opslaan geometrie");
        }
    }

    /**
     * Saves only the planning grid of a plan that already exists, replacing its rows through the
     * private saveDetailData.
     */
    public Resolution saveDetailData() {
        try {
            JSONObject json = new JSONObject();
            json.put("success", false);

            // A plan that was never stored has no id to attach rows to, so the editor gets a
            // message and nothing is written.
            if (bouwplan == null) {
                json.put("message", "Bouwplan nog niet opgeslagen.");
                return new StreamingResolution("application/json", new StringReader(json.toString(4)));
            }
            // An unauthorized call gets success false with no message.
            if (!isAuthorized()) {
                return new StreamingResolution("application/json", new StringReader(json.toString(4)));
            }

            EntityManager em = Stripersist.getEntityManager();
            // A null detailData leaves the stored rows untouched, yet the reply still reports
            // success.
            saveDetailData(bouwplan, detailData, em);

            em.getTransaction().commit();
            json.put("success", true);
            return new StreamingResolution("application/json", new StringReader(json.toString(4)));
        } catch (JSONException ex) {
            log.error("Fout met ophalen detail data: ", ex);
            return new ErrorResolution(500, "Fout bij opslaan deja...tail data");
        }
    }

    /**
     * Main form submit. It stamps the change date, gives a new plan the user's municipality, and
     * tidies or replaces detail rows. It then applies the geometry, persists the plan with its
     * extra variables, commits, and indexes the plan. A plan counts as new when its id is null,
     * that is, when createLists found no bouwplan.id.
     */
    public Resolution save() throws JSONException {
        EntityManager em = Stripersist.getEntityManager();
        bouwplan.setDatumlaatstewijziging(new Date());

        boolean nieuw = false;
        // The municipality must be set before parseGeometry runs further down, because the
        // geometry check reads the municipality's shape.
        if (bouwplan.getId() == null) {
            bouwplan.setGemeente(gebruiker.getGemeente());
            nieuw = true;
        } else {
            //save detail data
            if (bouwplan.getDetailType().equals("Geen detailplanning") && bouwplan.getDetailTypeSloop().equals("Geen detailplanning voor sloop")) {
                // With both planning kinds switched off, all yearly rows are deleted.
                removeDetailData(bouwplan, em);
            } else {
                //laatst ingevoerde planning data corresponderend met gekozen type 
                //opslaan. Hierdoor voorkom je dat de toggle data verwijderd wordt
                //en niet weer terug gezet kan worden.
                Query q = em.createQuery("FROM BouwplanVariable where bouwplan = :bouwplan", BouwplanVariable.class)
                        .setParameter("bouwplan", bouwplan);
                // Rows are kept, not deleted, so switching a kind back on still finds the old
                // figures. Only the columns of the kind that is off are cleared.
                List<BouwplanVariable> bvs = q.getResultList();

                //set alles null om toggle data boven constraint te houden.
                for (BouwplanVariable bv : bvs) {
                    // Demolition off: only the two demolition columns of each row are cleared.
                    if (bouwplan.getDetailTypeSloop().equals("Geen detailplanning voor sloop")) {
                        bv.setSloop(null);
                        bv.setGerealiseerdesloop(null);
                    }
                    // Construction off: the planned, realised, rent, buy and unknown columns are
                    // cleared, leaving the demolition figures in place.
                    if (bouwplan.getDetailType().equals("Geen detailplanning")) {
                        bv.setGepland(null);
                        bv.setGerealiseerd(null);
                        bv.setHuur1(null);
                        bv.setHuur2(null);
                        bv.setHuur3(null);
                        bv.setHuur4(null);
                        bv.setHuuronb(null);
                        bv.setKoop1(null);
                        bv.setKoop2(null);
                        bv.setKoop3(null);
                        bv.setKoop4(null);
                        bv.setKooponb(null);
                        bv.setOnbekend(null);
                    }
                    // Each changed row is re-persisted; the writes reach the database with the
                    // commit at the end of save.
                    em.persist(bv);
                }
            }
        }
        // The rights check runs after the municipality and detail rows are set, so it sees the
        // plan as it will be stored.
        if (!isAuthorized()) {
            return edit();
        }

        // A WKT that fails the checks becomes a form error on the "Geometrie" field, and the
        // source page is shown again without persisting or committing.
        if (geometry != null) {
            JSONObject json = new JSONObject();
            Polygon p = parseGeometry(json);
            if (p != null && json.optBoolean("success")) {
                bouwplan.setThe_geom(p);
            } else {
                getContext().getValidationErrors().add("Geometrie", new SimpleError(json.getString("message")));
                return getContext().getSourcePageResolution();
            }
        }

        // Persisting must come before saveAdditionalVariables and the new detail rows, since those
        // rows refer to this plan.
        em.persist(bouwplan);

        // Always runs, replacing every stored extra value with the submitted set; a JSON error
        // there is only logged.
        saveAdditionalVariables();
        
        // For a new plan, the grids are written only now because the plan had no identity before
        // persist. Which grid is written depends on which planning kinds are switched on.
        if (nieuw) {
            //save detail data if nieuw.
            if(bouwplan.getDetailType().equals("Geen detailplanning") && bouwplan.getDetailTypeSloop().equals("Geen detailplanning voor sloop")){
                // do nothing   
            }else if(bouwplan.getDetailType().equals("Geen detailplanning") || bouwplan.getDetailTypeSloop().equals("Geen detailplanning voor sloop")){
                // Exactly one kind is on: only that kind's JSON array is stored through
                // saveDetailData.
                if(!bouwplan.getDetailType().equals("Geen detailplanning")){
                    saveDetailData(bouwplan, detailData, em);
                }else if(!bouwplan.getDetailTypeSloop().equals("Geen detailplanning voor sloop")){
                    saveDetailData(bouwplan, detailDatasloop, em);
                }
            }else{
                // Both kinds on: demolition rows are indexed by year so they can be merged into
                // the planning rows of the same year.
                JSONArray sloop = new JSONArray(detailDatasloop);
                Map<Integer, BouwplanVariable> sloopByYear = new HashMap();
                for (int i = 0; i < sloop.length(); i++) {
                    BouwplanVariable bv = BouwplanVariable.fromJSON(sloop.getJSONObject(i));
                    sloopByYear.put(bv.getYear(), bv);
                }

                JSONArray planning = new JSONArray(detailData);
                for (int i = 0; i < planning.length(); i++) {
                    JSONObject bvJSON = planning.getJSONObject(i);
                    BouwplanVariable bv = BouwplanVariable.fromJSON(bvJSON);
                    bv.setBouwplan(bouwplan);
                    // Only rows of type "onbekend" take the demolition figures of their year. For
                    // example, planning row {year 2, type "onbekend"} gets the sloop and
                    // gerealiseerdesloop values of demolition row year 2. Rows of other types are
                    // stored as sent.
                    if (bv.getType().equals("onbekend")) {
                        BouwplanVariable sloopBV = sloopByYear.get(bv.getYear());

                        bv.setSloop(sloopBV.getSloop());
                        bv.setGerealiseerdesloop(sloopBV.getGerealiseerdesloop());

                    }

                    em.persist(bv);
                }

                // For detail type "uitgebreid", the demolition entry keyed by year -1 is stored as
                // a row of its own.
                if (bouwplan.getDetailType().equals("uitgebreid")) {
                    BouwplanVariable onbekend = sloopByYear.get(-1);
                    onbekend.setBouwplan(bouwplan);
                    em.persist(onbekend);
                }
            }
        }

        // One commit covers the plan, the extra values and the detail rows; the Solr update
        // follows only after it.
        em.getTransaction().commit();
        SolrActionBean.addSingleBouwplan(bouwplan);
        // Clearing add makes the following retrieveVariables load the stored values of the now
        // saved plan.
        add = false;
        return edit();
    }

    /**
     * Deletes the plan after a rights check, takes it out of the search index and returns to the
     * search page.
     */
    public Resolution deletePlan() {
        if (!isAuthorized()) {
            return edit();
        }
        EntityManager em = Stripersist.getEntityManager();
        // removeBouwplan already commits, so the Solr removal only follows a delete that was
        // stored.
        removeBouwplan(bouwplan, em);

        SolrActionBean.removeSingleBouwplan(bouwplan);

        return new RedirectResolution(SearchActionBean.class);
    }

    /**
     * Removes the plan and commits at once.
     */
    public void removeBouwplan(Bouwplan bp, EntityManager em) {
        em.remove(bp);
        em.getTransaction().commit();
    }

    /**
     * Streams a PNG map of the plan's shape, or a blank white image of the requested size when
     * there is no plan or no geometry.
     */
    public Resolution bouwplanImage() throws Exception {
        if (bouwplan != null && bouwplan.getThe_geom() != null) {

            final CombineImageSettings cis;

            // Reusing a key keeps the same background and WMS urls; only width and height are
            // changed per request.
            if (key != null) {
                // When key is set, reuse the stored settings object and only change width and height
                cis = imageSettings.get(key);
            } else {
                // Create new settings object to base this image on and put it in the settings map
                cis = createCombineImageSettings(bouwplan, getMapserverUrl(), getLayers(), width, height, getHttpRequestParams());
            }

            // The content type is left empty here; the image handler receives the mime type from
            // the settings.
            return new StreamingResolution("") {
                public void stream(HttpServletResponse response) throws IOException {

                    OutputStream out = response.getOutputStream();
                    // Settings objects can be shared between requests through imageSettings. The
                    // lock keeps one request's size from being swapped in while another is
                    // drawing. Errors are only logged, and the stream is always closed.
                    synchronized (cis) {
                        try {
                            cis.setWidth(width);
                            cis.setHeight(height);
                            // The settings' stored mime type, "image/png" from
                            // createCombineImageSettings, picks the output format.
                            CombineImagesHandler.combineImage(out, cis, cis.getMimeType(), 10000);
                        } catch (Exception e) {
                            log.error("Fout maken image:", e);
                        } finally {
                            out.close();
                        }
                    }
                }
            };
        } else {
            // Fallback: a white rectangle of width × height, for example the default 370 × 285,
            // written as PNG.
            final BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB_PRE);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, width, height);

            return new StreamingResolution("") {
                public void stream(HttpServletResponse response) throws IOException {

                    OutputStream out = response.getOutputStream();
                    try {
                        ImageTool.writeImage(img, "image/png", out);
                    } catch (Exception e) {
                        log.error("Fout maken image:", e);
                    } finally {
                        out.close();
                    }

                }
            };
        }
    }

    /**
     * Maakt het settings object voor de bouwplan afbeelding en bewaart het
     * onder zijn hashcode.
     *
     * @return de settings, of null als er geen bbox voor het bouwplan is
     */
    public static CombineImageSettings createCombineImageSettings(Bouwplan bouwplan, String mapUrl, String layers, int width, int height, String httpRequestParams) throws Exception {
        // Returns null when no bbox can be made for the plan, and caches nothing in that case.
        String bbox = BouwplanUtils.makeBboxBouwplan(bouwplan);
        if (bbox == null) {
            return null;
        }

        // The extra parameters are joined with "&" when the configured url already has a query
        // string, and with "?" otherwise.
        if (mapUrl.contains("?")) {
            mapUrl += "&";
        } else {
            mapUrl += "?";
        }
        // WMS 1.1.1 GetMap parameters for the chosen layers, size and bbox, followed by the
        // caller's extra request parameters.
        mapUrl += "layers=" + layers + "&version=1.1.1&format=image/png&srs=EPSG:28992&request=getmap&service=wms&width=" + width
                + "&height=" + height + "&bbox=" + bbox + "&" + httpRequestParams;

        String tms = "http://geodata.nationaalgeoregister.nl/tiles/service/tms/1.0.0/brtachtergrondkaart@EPSG:28992@png8/";
        // The image is made from two sources: a tiled background of 256 × 256 PNG tiles within the
        // given service bbox, and the WMS layer, which is added after it.
        CombineImageSettings cis = new CombineImageSettings();
        CombineTMSUrl ctu = new CombineTMSUrl();
        ctu.setServiceBbox(new Bbox("-285401.0,22598.0,595401.0,903401.0"));
        ctu.setTileWidth(256);
        ctu.setTileHeight(256);
        ctu.setExtension("png");
        String resolutions = "3440.64,1720.32,860.16,430.08,215.04,107.52,53.76,26.88,13.44,6.72,3.36,1.68,0.84,0.42,0.21,0.105";
        // Each comma-separated token becomes one Double, in the same order, for the tile service's
        // resolution list.
        String[] tokens = resolutions.split(",");
        Double[] res = new Double[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            res[i] = new Double(tokens[i]);
        }
        ctu.setResolutions(res);
        ctu.setUrl(tms);
        cis.addUrl(ctu);

        CombineWmsUrl cmu = new CombineWmsUrl();
        cmu.setUrl(mapUrl);
        cis.addUrl(cmu);

        cis.setBbox(bbox);
        cis.setHeight(height);
        cis.setWidth(width);
        cis.setSrid(28992);
        cis.setMimeType("image/png");

        // The settings are cached under their hashCode in decimal; that string is what a later
        // request passes as key.
        imageSettings.put(cis.hashCode() + "", cis);

        return cis;
    }

    /**
     * Runs only on save: a plan must have either a newly drawn geometry or one already stored.
     */
    @ValidationMethod(on = "save")
    public void handleGeometryValidation() {
        if (geometry == null && bouwplan.getThe_geom() == null) {
            getContext().getValidationErrors().add("Geometrie", new SimpleError("Geometrie mag niet leeg zijn. Teken een geometrie.", new Object[0]));
        }
    }

    /**
     * Met deze methode worden alle gemeentes opgehaald die voldoen aan de
     * opgegeven zoekterm.
     *
     * @return JSON array met daarin de gemeente namen
     * @throws JSONException
     */
    public Resolution filterGemeentes() throws JSONException {
        // Uses the Hibernate Session behind the EntityManager for a Criteria query.
        EntityManager em = Stripersist.getEntityManager();

        Session sess = (Session) em.getDelegate();

        Criteria criteria = sess.createCriteria(Gemeente.class);
        criteria.addOrder(Order.asc("naam"));
        // The match is case-insensitive and anywhere in the name, so a term "dam" matches any name
        // containing "dam" or "Dam". Results come back sorted by name as a plain JSON array of
        // names.
        criteria.add(Restrictions.ilike("naam", gemeente, MatchMode.ANYWHERE));

        List<Gemeente> gemeentes = criteria.list();

        JSONArray gems = new JSONArray();
        for (Gemeente gem : gemeentes) {
            gems.put(gem.getNaam());
        }

        return new StreamingResolution("application/json", new StringReader(gems.toString()));
    }

    /**
     * Creer alle te gebruiken lijsten bij het bekijken van een bouwplan.
     *
     * @throws JSONException
     */
    @Before(stages = LifecycleStage.BindingAndValidation)
    private void createLists() throws JSONException {
        // Runs before binding on every event. It loads the lookup lists and, when bouwplan.id is
        // present, the managed plan that binding will then update.
        EntityManager em = Stripersist.getEntityManager();
        plantypes = em.createQuery("from Plantype order by id").getResultList();
        woonmilieus = em.createQuery("from Woonmilieu order by type").getResultList();
        ontwikkelaartypes = em.createQuery("from Ontwikkelaartype order by id").getResultList();
        statusplanologisch = em.createQuery("from Statusplanologisch order by id").getResultList();
        statusprojecten = em.createQuery("from Statusproject order by volgorde").getResultList();
        gebruikgegevens = em.createQuery("from Gebruikgegevens order by volgorde").getResultList();

        // An empty or missing id leaves bouwplan null, which the handlers treat as a plan not
        // stored yet. A non-numeric id throws NumberFormatException.
        String id = context.getRequest().getParameter("bouwplan.id");
        if (id != null && !id.isEmpty()) {
            Integer idValue = Integer.parseInt(id);
            bouwplan = em.find(Bouwplan.class, idValue);
        }

        Calendar c = Calendar.getInstance();
        beginYear = c.get(Calendar.YEAR) - 2;
    }

    /**
     * Runs after every handler except bouwplanImage, and also from handleValidationErrors. It
     * fills the data the JSP needs: extra variables, stored values, optional variables, labels,
     * the edit right and the bbox.
     */
    @DontValidate
    @After(stages = LifecycleStage.EventHandling, on = "!bouwplanImage")
    private void retrieveVariables() throws JSONException {
        // haal overal gebruikte variabelen op
        EntityManager em = Stripersist.getEntityManager();
        // The municipality comes from the plan when it has one; otherwise it comes from the
        // logged-in user, which covers new plans.
        List<ProvincieAdditionalVariable> vars = null;
        Gemeente gemeente = null;
        if (bouwplan != null && bouwplan.getGemeente() != null) {
            gemeente = bouwplan.getGemeente();
        } else {
            gemeente = gebruiker.getGemeente();
        }
        Provincie p = gemeente.getProvincie();
        // A municipality in a region gets the non-label variables linked to that region. Without a
        // region, it gets the province's non-label variables marked as used by municipalities.
        if (gemeente.getRegio() != null) {
            vars = em.createQuery("select p FROM ProvincieAdditionalVariable p join p.regios r where p.label = false and r.id = :regio order by additional_variable", ProvincieAdditionalVariable.class).setParameter("regio", gemeente.getRegio().getId()).getResultList();
        } else {
            vars = em.createQuery("FROM ProvincieAdditionalVariable where label = false and provincie = :provincie and usedByMunicipalities = true order by additional_variable", ProvincieAdditionalVariable.class).setParameter("provincie", p).getResultList();
        }

        JSONArray ar = new JSONArray();
        for (ProvincieAdditionalVariable var : vars) {
            ar.put(var.toJSON(gemeente));
        }

        variables = ar.toString();

        // haal variabelen en waarden van bouwplan
        if (bouwplan != null && !add) {
            // Values whose variable is missing are skipped; the rest are keyed by the variable's
            // id as text.
            List<BouwplanAdditionalVariable> values = em.createQuery("FROM BouwplanAdditionalVariable WHERE bouwplan = :bouwplan").setParameter("bouwplan", bouwplan).getResultList();
            JSONObject valuesObject = new JSONObject();

            for (BouwplanAdditionalVariable var : values) {
                if (var.getVariable() != null) {
                    valuesObject.put(var.getVariable().getId().toString(), var.toJSON());
                }
            }
            variableValues = valuesObject.toString();
        } else {
            variableValues = new JSONArray().toString();
        }

        // The same province variables feed both optionalVariables and the name-to-true map.
        optionalVariables = em.createQuery("FROM ProvincieVariable WHERE provincie = :provincie", ProvincieVariable.class).setParameter("provincie", p).getResultList();
        for (ProvincieVariable provincieVariable : optionalVariables) {
            bpOptionalVariables.put(provincieVariable.getVariable().getName(), Boolean.TRUE);
        }

        // labels overschrijven
        List<String> optionalLabelVars = em.createQuery("SELECT label FROM ConfigurableVariable WHERE type = :type", String.class).setParameter("type", VariableType.LABEL).getResultList();
        List<ProvincieAdditionalVariable> labelVars = null;
        // The IN query runs only with a non-empty name list; otherwise an empty list takes its
        // place.
        if (optionalLabelVars.size() > 0) {
            labelVars = em.createQuery("FROM ProvincieAdditionalVariable WHERE label = true and additional_variable in :vars and provincie = :provincie").setParameter("vars", optionalLabelVars).setParameter("provincie", p).getResultList();
        } else {
            labelVars = new ArrayList();
        }

        labelMap = new HashMap();

        Regio regio = gemeente.getRegio();

        // For each label name, any matching province value is taken. A value used by
        // municipalities applies when the municipality has no region, and a value linked to the
        // municipality's region applies otherwise. A later match overwrites an earlier one, and
        // with no match the name itself is shown.
        for (String optionalLabelVar : optionalLabelVars) {
            String value = null;
            for (ProvincieAdditionalVariable labelVar : labelVars) {
                if (labelVar.getAdditional_variable().equals(optionalLabelVar)) {
                    for (ProvincieAdditionalVariableValue pavv : labelVar.getValues()) {
                        // voor gemeente gebruiken we de waarde van provinciegebruikers
                        if (regio == null && pavv.isUsedByMunicipalities()) {
                            value = pavv.getValue();
                        }
                        // enkel voor de juiste regio waarde gebruiken
                        if (pavv.getRegios().contains(gemeente.getRegio())) {
                            value = pavv.getValue();
                        }
                    }
                }
            }
            labelMap.put(optionalLabelVar, value != null ? value : optionalLabelVar);
        }

        labelMapJSON = new JSONObject(labelMap).toString();

        // check eigenaar en editor
        canEdit = gebruiker != null ? gebruiker.getProvincie() == null : false;
        // Without a plan, editing is open to a logged-in user who has no province, and closed when
        // no user is logged in. With a plan, BouwplanUtils decides.
        if (bouwplan != null && gebruiker != null) {
            canEdit = BouwplanUtils.isAuthorized(bouwplan, gebruiker);
        }

        // A stored geometry centres the map on the plan; otherwise the user's own area is used.
        if (bouwplan != null && bouwplan.getThe_geom() != null) {
            bbox = BouwplanUtils.makeBboxBouwplan(bouwplan);
        } else if (gebruiker != null) {
            bbox = BouwplanUtils.makeBbox(gebruiker);
        }
    }

    /**
     * Geef aan of de gebruiker deze actie mag uitvoeren op dit bouwplan.
     *
     * @return true: als de gebruiker geautoriseerd is voor het bouwplan, of
     * als er een nieuw bouwplan wordt toegevoegd door een gemeente gebruiker.
     */
    private boolean isAuthorized() {
        // Returns false when there is no plan and add is false, and also when no user is logged in
        // and a plan is being added.
        boolean authorized = false;
        if (bouwplan != null) {
            authorized = BouwplanUtils.isAuthorized(bouwplan, gebruiker);
        } else if (add) {
            authorized = gebruiker != null ? gebruiker.getGemeente() != null : false;
        }

        return authorized;
    }

    /**
     * Parse de wkt geometrie en test of de juiste data is opgegeven en of de
     * geometrie mogelijk is c.q. binnen de gemeente ligt. In een json object
     * worden foutmeldingen gezet die teruggegeven worden bij de editor.
     *
     * @param json JSONObject wat teruggegeven wordt naar eindgebruiker
     * @return de geparste polygon, of null
     * @throws JSONException
     */
    private Polygon parseGeometry(JSONObject json) throws JSONException {
        Polygon p = null;
        // WKT is read with SRID 28992, the same code used for the map images.
        WKTReader wktreader = new WKTReader(new GeometryFactory(new PrecisionModel(), 28992));
        Geometry geom = null;

        try {
            geom = wktreader.read(geometry);

            // A single clicked point becomes a round area with radius 50 map units, drawn with 4
            // segments per quarter circle, so that it can be stored as a polygon.
            if (geom.getGeometryType().equalsIgnoreCase("Point")) {
                geom = geom.buffer(50, 4, BufferParameters.CAP_ROUND);
            }

            // The municipality is read from the plan, so a new plan must already have its
            // municipality set.
            Geometry gemeenteGeom = bouwplan.getGemeente().getTheGeom();
            if (!geom.within(gemeenteGeom)) {
                json.put("message", "Geometrie niet binnen gemeente");
            }
            // Only a single Polygon can set success; a MultiPolygon or any other type leaves it
            // false and adds a message.
            if (geom.getGeometryType().equalsIgnoreCase("MultiPolygon")) {
                log.error("Geometry kan niet als multipolygon worden opgeslagen");
                json.put("message", "Geometry kan niet als multipolygon worden opgeslagen");
            } else if (geom.getGeometryType().equalsIgnoreCase("Polygon")) {
                p = (Polygon) geom;
                // buffer(0) rebuilds the polygon's outline, which often makes an invalid ring
                // valid. The second check reports the shape if it is still invalid.
                if (!p.isValid()) {
                    log.debug("Geometry is invalide. Maak valide");
                    p = (Polygon) p.buffer(0);
                }

                if (!p.isValid()) {
                    json.put("message", "Geometry is invalide. Maak valide");
                } else {
                    json.put("success", true);
                }
            } else {
                log.error("Geometry moet of als polygon zijn getekend of als multipolygon.");
                json.put("message", "Geometry moet of als polygon zijn getekend of als multipolygon.");
            }
        } catch (ParseException e) {
            log.error("Geometry kan niet worden opgeslagen");
            json.put("message", "Geometry kan niet worden opgeslagen");
        }

        return p;
    }

    /**
     * Replaces all extra values of the plan: it deletes them in bulk first, then inserts one row
     * per entry of additionalVariables.
     */
    private void saveAdditionalVariables() {
        try {
            EntityManager em = Stripersist.getEntityManager();
            // The delete runs before parsing, so a malformed JSON input leaves the plan with no
            // extra values; that JSON error is only logged.
            em.createQuery("DELETE BouwplanAdditionalVariable WHERE bouwplan = :bouwplan").setParameter("bouwplan", bouwplan).executeUpdate();

            JSONObject values = new JSONObject(additionalVariables);
            Iterator iterator = values.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                JSONObject value = values.getJSONObject(key);

                // The variable is looked up by the entry's "id". The stored value is the text form
                // of "value", so numbers and booleans are saved as strings.
                ProvincieAdditionalVariable pav = em.find(ProvincieAdditionalVariable.class, value.getInt("id"));
                BouwplanAdditionalVariable bav = new BouwplanAdditionalVariable();
                bav.setBouwplan(bouwplan);
                bav.setVariable(pav);
                bav.setVariableValue(value.get("value").toString());
                em.persist(bav);
            }
        } catch (JSONException ex) {
            log.error("Cannot save additional variables", ex);
        }
    }

    /**
     * Marks all yearly rows of the plan for deletion; the caller commits.
     */
    private void removeDetailData(Bouwplan bouwplan, EntityManager em) {
        Query q = em.createQuery("FROM BouwplanVariable where bouwplan = :bouwplan", BouwplanVariable.class).setParameter("bouwplan", bouwplan);

        List<BouwplanVariable> bvs = q.getResultList();

        for (BouwplanVariable bv : bvs) {
            em.remove(bv);
        }
    }

    /**
     * Replaces the plan's yearly rows with those in the given JSON array; a null string leaves the
     * stored rows as they are.
     */
    private void saveDetailData(Bouwplan bouwplan, String detailData, EntityManager em) throws JSONException {
        // remove existing data then save new data
        if (detailData != null) {
            // The old rows are removed first, so an empty array "[]" leaves the plan with no rows.
            removeDetailData(bouwplan, em);

            JSONArray newDetailData = new JSONArray(detailData);
            for (int i = 0; i < newDetailData.length(); i++) {
                JSONObject bv = newDetailData.getJSONObject(i);
                BouwplanVariable bouwplanVariable = BouwplanVariable.fromJSON(bv);
                bouwplanVariable.setBouwplan(bouwplan);
                em.persist(bouwplanVariable);
            }
        }
    }

    // <editor-fold desc="Getters and Setters" defaultstate="collapsed">
    public void setAdd(boolean add) {
        this.add = add;
    }

    public boolean isAdd() {
        return add;
    }

    public Bouwplan getBouwplan() {
        return bouwplan;
    }

    public void setBouwplan(Bouwplan bouwplan) {
        this.bouwplan = bouwplan;
    }

    public List<Plantype> getPlantypes() {
        return plantypes;
    }

    public void setPlantypes(List<Plantype> plantypes) {
        this.plantypes = plantypes;
    }

    public List<Ontwikkelaartype> getOntwikkelaartypes() {
        return ontwikkelaartypes;
    }

    public void setOntwikkelaartypes(List<Ontwikkelaartype> ontwikkelaartypes) {
        this.ontwikkelaartypes = ontwikkelaartypes;
    }

    public List<Statusplanologisch> getStatusplanologisch() {
        return statusplanologisch;
    }

    public void setStatusplanologisch(List<Statusplanologisch> statusplanologisch) {
        this.statusplanologisch = statusplanologisch;
    }

    public List<Statusproject> getStatusprojecten() {
        return statusprojecten;
    }

    public void setStatusprojecten(List<Statusproject> statusprojecten) {
        this.statusprojecten = statusprojecten;
    }

    public String getDetailData() {
        return detailData;
    }

    public void setDetailData(String detailData) {
        this.detailData = detailData;
    }

    public List<Woonmilieu> getWoonmilieus() {
        return woonmilieus;
    }

    public void setWoonmilieus(List<Woonmilieu> woonmilieus) {
        this.woonmilieus = woonmilieus;
    }

    public String getBbox() {
        return bbox;
    }

    public void setBbox(String bbox) {
        this.bbox = bbox;
    }

    public String getGeometry() {
        return geometry;
    }

    public void setGeometry(String geometry) {
        this.geometry = geometry;
    }

    public String getVariables() {
        return variables;
    }

    public void setVariables(String variables) {
        this.variables = variables;
    }

    public String getAdditionalVariables() {
        return additionalVariables;
    }

    public void setAdditionalVariables(String additionalVariables) {
        this.additionalVariables = additionalVariables;
    }

    public String getVariableValues() {
        return variableValues;
    }

    public void setVariableValues(String variableValues) {
        this.variableValues = variableValues;
    }

    public int getBeginYear() {
        return beginYear;
    }

    public void setBeginYear(int beginYear) {
        this.beginYear = beginYear;
    }

    public List<Gebruikgegevens> getGebruikgegevens() {
        return gebruikgegevens;
    }

    public void setGebruikgegevens(List<Gebruikgegevens> gebruikgegevens) {
        this.gebruikgegevens = gebruikgegevens;
    }

    public String getGemeente() {
        return gemeente;
    }

    public void setGemeente(String gemeente) {
        this.gemeente = gemeente;
    }

    public Map<String, Boolean> getBpOptionalVariables() {
        return bpOptionalVariables;
    }

    public void setBpOptionalVariables(Map<String, Boolean> bpOptionalVariables) {
        this.bpOptionalVariables = bpOptionalVariables;
    }

    public Map<String, String> getLabelMap() {
        return labelMap;
    }

    public void setLabelMap(Map<String, String> labelMap) {
        this.labelMap = labelMap;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLabelMapJSON() {
        return labelMapJSON;
    }

    public void setLabelMapJSON(String labelMapJSON) {
        this.labelMapJSON = labelMapJSON;
    }

    public String getDetailDatasloop() {
        return detailDatasloop;
    }

    public void setDetailDatasloop(String detailDatasloop) {
        this.detailDatasloop = detailDatasloop;
    }
    // </editor-fold>

    @Override
    public Resolution handleValidationErrors(ValidationErrors ve) throws Exception {
        // When validation fails on a new plan, the plan has no municipality yet. Giving it the
        // user's municipality lets retrieveVariables pick the right variables.
        if (bouwplan != null && bouwplan.getGemeente() == null && gebruiker != null) {
           bouwplan.setGemeente(gebruiker.getGemeente());
        }
        
        // The event handler and its After hook are skipped when validation fails, so the page data
        // is filled here instead.
        retrieveVariables();
        // Returning null leaves Stripes to its normal handling of the errors, which shows the
        // source page again.
        return null;
    }
}
