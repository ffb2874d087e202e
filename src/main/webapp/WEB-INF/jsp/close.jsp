<%@page contentType="text/html" pageEncoding="UTF-8"%>
<html><head><title>Bouwplannen</title><script>window.close();</script></head><body>
<a href="Search.action">Terug naar bouwplannen</a>
</body></html>
