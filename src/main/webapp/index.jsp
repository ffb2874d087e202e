<% response.sendRedirect("Search.action"); %>
