<%@page contentType="text/html" pageEncoding="UTF-8"%>
<%@taglib prefix="stripes" uri="http://stripes.sourceforge.net/stripes.tld"%>
<html><head><title>Bouwplannen</title></head><body>
<h1>Bouwplannen</h1>
<stripes:link beanclass="nl.b3p.pzh.rwbp.stripes.EditActionBean">Nieuw bouwplan<stripes:param name="add" value="true"/></stripes:link>
<form action="Edit.action">Bouwplan nummer: <input name="bouwplan.id"/> <input type="submit" value="Openen"/></form>
</body></html>
