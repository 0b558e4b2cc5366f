<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>${ApplicationTitle}</title></head>
<body><h1>500</h1><p>${errorMessage}</p><pre>${stackTrace}</pre></body></html>
