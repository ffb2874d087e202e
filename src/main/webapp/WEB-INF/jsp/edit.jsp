<%@page contentType="text/html" pageEncoding="UTF-8"%>
<%@taglib prefix="stripes" uri="http://stripes.sourceforge.net/stripes.tld"%>
<%@taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions"%>
<c:set var="bp" value="${actionBean.bouwplan}"/>
<html><head><title>Bouwplan ${bp.naam}</title></head><body>
<stripes:form beanclass="nl.b3p.pzh.rwbp.stripes.EditActionBean">
<stripes:errors/>
<stripes:hidden name="bouwplan.id"/><stripes:hidden name="add"/>
<table>
<c:forTokens var="veld" delims="," items="naam,referentienummer,masterplan,bestemmingsplannaam,imronummer,woonmilieuabf14,ontwikkelaar_namelijk,plaatsnaam,jaar_eerste_oplevering,jaar_laatste_oplevering,restcapaciteit,totaalcapaciteit,gerealiseerdecapaciteit,resterendesloop,totaalsloop,gerealiseerdesloop,koop1,koop2,koop3,koop4,koopprijsonbekend,kooptotaal,huur1,huur2,huur3,huur4,huurprijsonbekend,huurtotaal,eensgezins,meergezins,woningtypeonbekend,onbekendonbekend,knelpunten,opmerkingen,opmerkingenprive,opmerkingenprovincie">
<tr><td>${empty actionBean.labelMap[veld] ? veld : actionBean.labelMap[veld]}</td><td><stripes:text name="bouwplan.${veld}"/></td></tr>
</c:forTokens>
<c:forTokens var="lijst" delims="," items="plantype:plantypes,ontwikkelaartype:ontwikkelaartypes,statusproject:statusprojecten,woonmilieu:woonmilieus,statusplanologisch:statusplanologisch,gebruikgegevens:gebruikgegevens">
<c:set var="veld" value="${fn:substringBefore(lijst, ':')}"/>
<tr><td>${empty actionBean.labelMap[veld] ? veld : actionBean.labelMap[veld]}</td><td><stripes:select name="bouwplan.${veld}">
<stripes:options-collection collection="${actionBean[fn:substringAfter(lijst, ':')]}" value="naam" label="naam"/></stripes:select></td></tr>
</c:forTokens>
<tr><td>detailType</td><td><stripes:select name="bouwplan.detailType"><stripes:option>Geen detailplanning</stripes:option><stripes:option>uitgebreid</stripes:option></stripes:select></td></tr>
<tr><td>detailTypeSloop</td><td><stripes:select name="bouwplan.detailTypeSloop"><stripes:option>Geen detailplanning voor sloop</stripes:option><stripes:option>uitgebreid</stripes:option></stripes:select></td></tr>
<tr><td>geometry (WKT, EPSG:28992)</td><td><textarea name="geometry">${empty actionBean.geometry ? bp.the_geom : actionBean.geometry}</textarea></td></tr>
<tr><td>detailData</td><td><textarea name="detailData">${empty actionBean.detailData ? '[]' : actionBean.detailData}</textarea></td></tr>
<tr><td>detailDatasloop</td><td><textarea name="detailDatasloop">${empty actionBean.detailDatasloop ? '[]' : actionBean.detailDatasloop}</textarea></td></tr>
<tr><td>additionalVariables</td><td><textarea name="additionalVariables">${actionBean.variableValues}</textarea></td><td>${actionBean.variables}</td></tr>
</table>
<c:if test="${actionBean.canEdit}"><stripes:submit name="save" value="Opslaan"/><c:if test="${!empty bp.id}"> <stripes:submit name="deletePlan" value="Verwijderen"/></c:if></c:if>
</stripes:form>
<c:if test="${!empty bp.id}"><img src="Edit.action?bouwplanImage=&amp;bouwplan.id=${bp.id}" alt="kaart ${actionBean.bbox}"/></c:if>
</body></html>
